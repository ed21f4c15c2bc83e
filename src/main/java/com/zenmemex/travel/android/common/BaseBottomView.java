/*
 * Draws a bottom tab bar of equally wide items directly on a canvas. Each item has a primary text
 * line above a secondary caption; the item at position is tinted in the selected color, and items
 * whose dotVisible flag is set get a red dot. The constructor reads sizes, colors, the item count
 * and both text arrays from styled attributes, and falls back to a fixed five-item set when the
 * arrays are missing or don't match the count. onMeasure sets itemWidth, which onDraw and
 * onTouchEvent both use to map items to x ranges, and lifting a finger reports the tapped index to
 * the ItemClickListener.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;

/**
 * 应用的基础数据页面的底部按钮
 */

public class BaseBottomView extends View{

    /**
     * Field defaults in dp or sp, converted to pixels; the styled attributes in the constructor
     * can override them.
     */
    private int dotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
    private int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());

    private Paint primaryPaint;
    private Paint secondaryPaint;
    private Paint dotPaint;

    private Paint.FontMetrics primaryMetrics;
    private Paint.FontMetrics secondaryMetrics;

    private int primaryTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
    private int secondaryTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

    //图标正常的颜色
    private int normalColor = this.getResources().getColor(R.color.icon);
    //图标选中的颜色
    private int selectedColor = this.getResources().getColor(R.color.green);

    private int itemCount;
    private int itemSpacing;
    private int itemWidth;

    private int position;

    private CharSequence[] titles;
    private CharSequence[] subtitles;

    /**
     * One flag per item, all false at first; nothing in this class sets them, so callers in the
     * package write entries to show dots.
     */
    boolean[] dotVisible;

    public BaseBottomView(Context context) {
        this(context, null);
    }


    public BaseBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = null;//存储所有自定义属性
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.BaseBottomView);
            dotRadius = a.getDimensionPixelSize(7, dotRadius);
            gap = a.getDimensionPixelSize(6, gap);
            primaryTextSize = a.getDimensionPixelSize(3, primaryTextSize);
            secondaryTextSize = a.getDimensionPixelSize(4, secondaryTextSize);
            normalColor = a.getColor(1, normalColor);
            selectedColor = a.getColor(2, selectedColor);
            itemCount = a.getInt(0, itemCount);
            itemSpacing = a.getDimensionPixelSize(5, itemSpacing);
            titles = a.getTextArray(8);
            subtitles = a.getTextArray(9);
        } finally {
            if (a != null) {
                a.recycle();//回收
            }
        }
        // The fallback replaces titles, subtitles and itemCount together, so the three always
        // agree in length and onDraw never indexes past an array.
        if (null == subtitles || null == titles || itemCount != subtitles.length || itemCount != titles.length) {
            subtitles = new String[]{"主题", "目的地", "发现", "优游通", "我的"};
            titles = new String[]{getResources().getString(R.string.ico_zhuti), getResources().getString(R.string.ico_mudidi),
                    getResources().getString(R.string.ico_faxian), getResources().getString(R.string.ico_vip), getResources().getString(R.string.ico_user)};
            itemCount = 5;
        }
        dotVisible = new boolean[itemCount];
        initPaints();

    }

    private void initPaints() {
        primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        primaryPaint.setTextAlign(Paint.Align.CENTER);
        primaryPaint.setTypeface(ApplicationWeekend.getInstance().getTypeface());
        secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint.setTextAlign(Paint.Align.CENTER);
        secondaryPaint.setTypeface(ApplicationWeekend.getInstance().getTypeface());
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.red));
        dotPaint.setTextAlign(Paint.Align.CENTER);

        primaryPaint.setTextSize(primaryTextSize);
        secondaryPaint.setTextSize(secondaryTextSize);

        // Metrics are cached once here, so later changes to the text sizes would not be seen by
        // onMeasure or onDraw.
        primaryMetrics = primaryPaint.getFontMetrics();//字体宽高等
        secondaryMetrics = secondaryPaint.getFontMetrics();//字体宽高等
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Minimum height is both text line heights plus the gap between them and itemSpacing above
        // and below; a taller measured height is kept.
        int contentHeight = (int) (itemSpacing * 2 + gap + (primaryMetrics.bottom - primaryMetrics.top) + (secondaryMetrics.bottom - secondaryMetrics.top));

        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), contentHeight));

        // Integer division leaves leftover pixels unused at the right; for example, a width of
        // 1080 with 5 items gives 216 each.
        itemWidth = getMeasuredWidth() / itemCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < itemCount; i++) {
            int left = itemWidth * i;
            int top = 0;

            // Secondary text is laid out below the primary line.
            String primary = titles[i].toString();
            String secondary = subtitles[i].toString();

            if (position == i) {
                primaryPaint.setColor(selectedColor);
                secondaryPaint.setColor(selectedColor);
            } else {
                primaryPaint.setColor(normalColor);
                secondaryPaint.setColor(normalColor);
            }

            //先用控件的高度减去主副标题的总高度，剩下的就是间距的高度，除以2，就是上和下各自的间距的高度，再加上top值就是文字显示位置的高度值,最后应该在加上text的ascent的偏移量
            int y1 = top + (int) ((getHeight() - (primaryMetrics.bottom - primaryMetrics.top) -
                    (secondaryMetrics.bottom - secondaryMetrics.top) - gap) / 2f);
            //item控件的宽度值itemWidth / 2是文字居中显示，加上view的left值，就是文本居中显示的左边位移值，上面也一样
            canvas.drawText(primary, left + itemWidth / 2, y1 - primaryMetrics.ascent, primaryPaint);
            // Second line starts below the first line's full height plus gap, and subtracting the
            // negative ascent turns each top into a baseline.
            int y2 = (int) (y1 + (primaryMetrics.bottom - primaryMetrics.top) + gap);
            canvas.drawText(secondary, left + itemWidth / 2, y2 - secondaryMetrics.ascent, secondaryPaint);

            if (dotVisible[i]) {
                Rect bounds1 = new Rect();
                primaryPaint.getTextBounds(primary, 0, primary.length(), bounds1);
                Rect bounds2 = new Rect();
                secondaryPaint.getTextBounds(secondary, 0, secondary.length(), bounds2);
                int width = Math.max(bounds1.width(), bounds2.width());
                int itemLeft = itemWidth * i + itemWidth / 2;
                // Dot center is to the right of the wider of the two texts by two radii, at the
                // top of the primary line; for example, an item center at 108, text width 40 and
                // radius 8 put it at x 144.
                canvas.drawCircle(itemLeft + width / 2 + dotRadius * 2, y1, dotRadius, dotPaint);
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
        // invalidate only schedules a redraw; onDraw then tints the new position.
        this.invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Integer division maps the lift point to an item; for example, x 500 with itemWidth
            // 216 gives index 2.
            int position = (int) event.getX() / itemWidth;
            //手指在控件外抬起时忽略
            if (position >= 0 && position < itemCount && itemClickListener != null) {
                itemClickListener.onItemClick(this, position, dotVisible[position]);
            }
        }
        // Returning true for every action keeps the gesture with this view, so the later ACTION_UP
        // arrives here.
        return true;
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(BaseBottomView bottomView, int position, boolean showDot);
    }
}
