/*
 * Draws a corner ribbon: a filled triangle with a centred line of text, rotated 45 degrees either
 * way so it fits into a corner. The constructor reads the styled attributes, builds the paints and
 * measures the text. onMeasure turns the text height plus the three paddings into the triangle
 * size, and onDraw then draws with that size. setText remeasures and redraws, while setNum and
 * setBackGroundColor only redraw.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zenmemex.travel.android.R;

/**
 * 自定义角标
 * 
 */

public class LabelView extends View {

	// 背景色画笔
	Paint backgroundPaint;

	// 文字画笔
	Paint textPaint;

	// 文字，默认为Top
	String text = "Top";

	// 编号，默认为01
	String number = "01";

	// 文字绘制的偏移距离top
	float paddingTop;
	// 文字绘制的偏移距离bottom
	float paddingBottom;
	// 文字绘制的偏移距离left,right
	float paddingSide;

	// 背景色
	int backgroundColor;
	// 文字色
	int textColor;
	// 文字大小
	float textSize;
	// 字体
	int fontStyle;

	// 旋转角度
	float angle;

	// 文字占据画布的宽度
	float textWidth;
	// 文字占据画布的高度
	float textHeight;
	// 三角形的宽度
	int ribbonWidth;

	// 三角形的高度
	int ribbonHeight;

	/**
	 * Order matters here: measureText reads textPaint, so initTextPaint must run before it, and
	 * both paints copy fields that have to be read from the attributes first.
	 */
	public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.LabelTextView);

		// Defaults are converted from dp or sp with the display density, so at density 2 the top
		// padding defaults to 14 px.
		paddingTop = mTypedArray.getDimension(7, dpToPx(7));
		paddingBottom = mTypedArray.getDimension(8, dpToPx(3));
		paddingSide = mTypedArray.getDimension(9, dpToPx(3));
		backgroundColor = mTypedArray.getColor(0,
				Color.parseColor("#66000000"));
		textColor = mTypedArray.getColor(1, Color.WHITE);
		textSize = mTypedArray.getDimension(6, spToPx(8));
		String labelText = mTypedArray.getString(3);
		if (labelText != null) {
			text = labelText;
		}
		number = mTypedArray.getString(4);

		fontStyle = mTypedArray.getInt(11, 0);

		// Only -45 and 45 cause a rotation in onDraw; any other value draws the triangle upright.
		angle = mTypedArray.getInt(12, 45);

		mTypedArray.recycle();

		initTextPaint();

		initBackgroundPaint();

		measureText();

	}

	public LabelView(Context context) {
		this(context, null);
	}

	public LabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setNum(String number) {
		this.number = number;
		invalidate();

	}

	public void setText(String text) {
		this.text = text;
		measureText();
		invalidate();

	}

	public void setBackGroundColor(int backgroundColor) {

		// Only the paint changes; the backgroundColor field keeps the value read from the
		// attributes.
		backgroundPaint.setColor(backgroundColor);

		invalidate();
	}

	private void initTextPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);

		// 1 selects sans serif and 2 bold; any other value keeps the paint's default typeface.
		if (fontStyle == 1) {
			textPaint.setTypeface(Typeface.SANS_SERIF);
		} else if (fontStyle == 2) {
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	private void initBackgroundPaint() {
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(backgroundColor);
	}

	/**
	 * 得到文字在画布中的宽高，也就是文字占据的宽高
	 * 
	 */
	private void measureText() {
		Rect textRect = new Rect();
		// Gives tight glyph bounds rather than font ascent and descent, so textHeight depends on
		// the actual letters in text.
		textPaint.getTextBounds(text, 0, text.length(), textRect);
		textWidth = textRect.width();
		textHeight = textRect.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.save();

		// 移动画布，以控制摆放位置
		canvas.translate(0, (float) (ribbonHeight * Math.sqrt(2) - ribbonHeight));

		// 按角度旋转
		if (angle == -45) {
			// Pivots on the triangle's bottom-left corner for -45 and its bottom-right corner for
			// 45, so the base swings toward that corner.
			canvas.rotate(angle, 0, ribbonHeight);
		} else if (angle == 45) {
			canvas.rotate(angle, ribbonWidth, ribbonHeight);
		}

		Path ribbonPath = new Path();

		ribbonPath.moveTo(0, ribbonHeight);
		ribbonPath.lineTo(ribbonWidth / 2, 0);
		ribbonPath.lineTo(ribbonWidth, ribbonHeight);
		ribbonPath.close();
		canvas.drawPath(ribbonPath, backgroundPaint);

		// The paint is centre-aligned, so x is the triangle's middle; the baseline sits textHeight
		// below paddingTop.
		canvas.drawText(text, ribbonWidth / 2, paddingTop + textHeight,
				textPaint);

		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size ignores the parent's specs. For example, paddings of 14, 6 and 6 with a text
		// height of 10 give a ribbonHeight of 36, a width of 72 and a measured height of (int)(36
		// × 1.414) = 50.
		ribbonHeight = (int) (paddingTop + paddingBottom + paddingSide + textHeight);
		ribbonWidth = ribbonHeight * 2;

		int size = (int) (ribbonHeight * Math.sqrt(2));

		setMeasuredDimension(ribbonWidth, size);
	}

	/**
	 * dp转px
	 */
	public int dpToPx(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);

	}

	/**
	 * sp转px
	 */
	public float spToPx(float spValue) {
		final float fontScale = getContext().getResources()
				.getDisplayMetrics().scaledDensity;

		return spValue * fontScale;
	}

}
