/*
 * Draws the TextView's text itself from getLayout(), without calling super.onDraw, stretching each
 * line except the last and those ending in a newline so it spans the measured width. onDraw walks
 * the layout's lines and moves a baseline down by a line height built from font metrics and the
 * layout's spacing. drawJustifiedLine draws a leading indent of two spaces or two full-width
 * spaces at natural width, then places the remaining characters one at a time with equal extra
 * gaps.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Description：对齐方式
 */

@SuppressLint("AppCompatCustomView")
public class JustifyTextView extends TextView {
    /**
     * Both are set in onDraw before each line and read by drawJustifiedLine, so that method must
     * only run from onDraw.
     */
    private int viewWidth;
    private int yOffset;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int b) {
        super.onLayout(changed, left, top, right, b);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = this.getPaint();//获取显示在TextView里的TextPaint
        textPaint.setColor(this.getCurrentTextColor());//设置textpaint颜色为textview里字体颜色
        textPaint.drawableState = this.getDrawableState();
        viewWidth = this.getMeasuredWidth();//得到控件的宽度
        String text = this.getText().toString();//得到textview里的文字
        yOffset = 0;//用于后期y轴坐标增量
        // drawText positions by baseline, and the first baseline is taken as the text size.
        yOffset += this.getTextSize();//加上字体大小
        Layout layout = this.getLayout();//获取实例
        if (layout != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();// 文本测量属性
            // With ascent -30 and descent 8, the height is 38; with a spacing multiplier of 1.2
            // and add of 0, each line advances 45 px.
            int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
            textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineStart = layout.getLineStart(i);//获取每一行的开始
                int lineEnd = layout.getLineEnd(i);//获取每一行的结束
                // The natural width covers the whole line slice, including any trailing space.
                float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());//StaticLayout测量每一行的宽度
                String line = text.substring(lineStart, lineEnd);//获取每一行的文字
                if (i < layout.getLineCount() - 1) {//判断是否是最后一行
                    if (shouldJustify(line))//判断是否需要两端自动对齐
                        drawJustifiedLine(canvas, lineStart, line, width);//开始两端对齐
                    else {//不满足需要居左
                        canvas.drawText(line, 0, yOffset, textPaint);
                    }
                } else {//最后一行文字居左
                    canvas.drawText(line, 0, yOffset, textPaint);
                }
                yOffset += textHeight;//下一行
            }
        }
    }

    /**
     * 两端对齐的实现 ，并padding文字段落前面换两个空格
     */
    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float lineWidth) {
        float srcTextX = 0; // 需要开始的X轴坐标
        if (hasIndent(lineStart, line)) {//如果段落首行是以两个空格开头，需要把这个两个空格加上
            canvas.drawText("  ", srcTextX, yOffset, getPaint());
            srcTextX += StaticLayout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
        }
        int index = 0; // 用于存取中文全角空格，也可以用于字符计数
        // The spare width is shared among the gaps between characters: viewWidth 500, lineWidth
        // 440 and 11 characters give 6 px after each character.
        float d = (viewWidth - lineWidth) / (line.length() - 1);//剩下的空间除以每一个字符的间隔得出平均间隔
        // Two leading full-width spaces are drawn at natural width and skipped, but still count in
        // the gap divisor above.
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            String tmp = line.substring(0, 2);//取出前面两个中文全角空格
            index = 2;//从下标开始绘制
            float wc = StaticLayout.getDesiredWidth(tmp, getPaint()); //测量宽度
            canvas.drawText(tmp, srcTextX, yOffset, getPaint());// 绘制
            srcTextX += wc;//叠加两个中文全角空格的宽度
        }
        while (index < line.length()) {
            String current = String.valueOf(line.charAt(index));
            float cw = StaticLayout.getDesiredWidth(current, getPaint());
            canvas.drawText(current, srcTextX, yOffset, getPaint());// 绘制
            // Each character advances by its own width plus the gap, so the last one ends near the
            // right edge.
            srcTextX += cw + d;//宽度叠加
            index++;//往下继续循环
        }
    }

    /**
     * * 判断段前空格
     */
    private boolean hasIndent(int lineStart, String line) {
        // An indent is two ASCII spaces at the start of a line longer than three characters.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean shouldJustify(String line) {
        if (line == null || line.length() == 0)
            return false;
        // A line ending in a newline closes a paragraph and is drawn left-aligned.
        if (line.charAt(line.length() - 1) == '\n')
            return false;
        return true;
    }
}
