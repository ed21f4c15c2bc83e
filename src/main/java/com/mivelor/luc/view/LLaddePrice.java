/*
 * Draws a price-ladder strip: a rounded bar across the full width, with one circle per BeanVo
 * spaced evenly along it and that item's top and bottom text centred on the circle. Colours and
 * bar height come from styled attributes looked up by name through LVResource. Bar height then
 * sets the text size, the drawn height and the measured height. Data comes from setLadderPriceList
 * or setList_, and onDraw reads it on every pass.
 */
package com.mivelor.luc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mivelor.luc.utils.LVResource;
import com.mivelor.luc.utils.LVResource.ResourcesType;

import java.io.Serializable;
import java.util.List;

public class LLaddePrice extends View {
	private int barColor = Color.BLACK;// 轨道颜色
	private int circleColor = Color.DKGRAY;// 圆圈默认的颜色
	private int viewWidth;
	private float viewHeight;
	private float barHeight = 6;// 轨道矩形框的高度(用这个高度得到圆圈的直径以及矩形的位置)
	private TextPaint textPaint;
	private float textSize;
	private List<BeanVo> ladderPrices;
	private float scale = 2;// 字符大小与轨道高度的比例
	private int defaultSpacing = 3;
	private int bottomTextOffset = 4;// 下面文字的偏移位置

	public LLaddePrice(Context context) {
		super(context);
	}

	public LLaddePrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, 0);
	}

	public LLaddePrice(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, defStyle);

	}

	/**
	 * Reads circle colour, bar colour and bar height, keeping the field defaults when the
	 * TypedArray is null or an attribute is absent. Each index is resolved by name at call time.
	 * The bar height is truncated to a whole number, so 6.5 becomes 6.
	 */
	public void readAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray arr = LVResource.obtainAttributes(getContext(), attrs,
				defStyle);
		if (arr != null) {
			try {
				circleColor = arr.getColor(
						(Integer) LVResource.lookupResource(getContext(),
								"LCompoments_priceCircleColor", ResourcesType.styleable),
						circleColor);

				barColor = arr.getColor(
                        (Integer) LVResource.lookupResource(getContext(),
								"LCompoments_priceBarColor", ResourcesType.styleable),
						barColor);

				barHeight = (int) arr.getDimension(
                        (Integer) LVResource.lookupResource(getContext(),
								"LCompoments_priceBarHeight", ResourcesType.styleable),
						barHeight);
			} finally {
				if (arr != null)
					arr.recycle();
			}

		}
	}

	/**
	 * 设置参数的信息
	 * 
	 */
	public void setLadderPriceList(List<BeanVo> ladderPrices) {
		// Keeps the caller's list itself, so later changes to it show on the next draw, which
		// invalidate schedules.
		this.ladderPrices = ladderPrices;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 以轨道高度乘以比例来设置字符大小
		textSize = barHeight * scale;
		// 获取控件宽度
		viewWidth = getWidth();
		// With bar height 6 and scale 2 the drawn height is 6 × 5 = 30 and the text size is 12; a
		// non-positive bar height falls back to the view's real height.
		if (barHeight > 0) {// 设置了轨道的高度
			viewHeight = (int) (barHeight * (scale * 2 + 1));
		} else {
			viewHeight = getHeight();
		}
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}

		// The paint is created once and reused; size and colour are set again on each draw because
		// the circle pass changes its colour.
		if (textPaint == null) {
			textPaint = new TextPaint();
		}
		textPaint.setAntiAlias(true);// 抗锯齿
		textPaint.setTextSize(textSize);
		textPaint.setColor(barColor);
		// 绘制颜色深度的横线
		drawBar(canvas);
		drawCirclesAndLabels(canvas);
	}

	/**
	 * 绘制中间线区域
	 * 
	 * @param canvas
	 */
	private void drawBar(Canvas canvas) {
		// 绘制颜色深度的横线
		textPaint.setStyle(Paint.Style.FILL);
		// 画横线长度
		textPaint.setColor(barColor);

		// Centres the bar vertically: with height 30 and bar height 6 it spans y 12 to 18.
		float top = (viewHeight - barHeight) / 2;
		float right = viewWidth;
		float bottom = (viewHeight + barHeight) / 2;
		RectF rectF = new RectF(0, top, right, bottom);

		canvas.drawRoundRect(rectF, 10, 8, textPaint);
	}

	/**
	 * 绘制文字和圆圈的区域
	 * 
	 * @param canvas
	 */
	private void drawCirclesAndLabels(Canvas canvas) {
		// 画圆圈
		float point_y = viewHeight / 2;	
		if (ladderPrices == null || ladderPrices.size() == 0) {// 没有数据
			return;
		}
		// 每个圆圈之间的间距
		int step = viewWidth / (ladderPrices.size() + 1);
		for (int i = 0; i < ladderPrices.size(); i++) {
			BeanVo bean = ladderPrices.get(i);
			int point_x = step * (i + 1);
			textPaint.setColor(circleColor);
			// 绘制圆圈
			canvas.drawCircle(point_x, point_y, barHeight / 2,
					textPaint);
			String topText = bean.getTopText();
			String bottomText = bean.getBottomText();
			textPaint.setColor(barColor);
			if (!TextUtils.isEmpty(topText)) {
				// Text is centred on its circle by subtracting half its measured width; the top
				// baseline sits one bar height above centre (y 9 by default) and the bottom one
				// bottomTextOffset below the drawn height (y 34).
				canvas.drawText(
						topText,
						point_x - textPaint.measureText(topText) / 2,
						viewHeight / 2 - barHeight, textPaint);
			}
			if (!TextUtils.isEmpty(bottomText)) {
				canvas.drawText(
						bottomText,
						point_x - textPaint.measureText(bottomText) / 2,
						viewHeight + bottomTextOffset, textPaint);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * 设置控件的宽度
	 * 
	 * @param widthMeasureSpec
	 */
	private int measureWidth(int widthMeasureSpec) {

		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		// An exact width is taken as given; otherwise the offered size less horizontal padding is
		// used, or the whole size when padding would exceed it.
		if (specMode == MeasureSpec.EXACTLY) {// 精确的宽度值
			result = specSize;
		} else {
			if (specSize < getPaddingLeft() + getPaddingRight()) {
				result = specSize;
			} else {
				result = specSize - getPaddingLeft() - getPaddingRight();
			}
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * 设置控件的高度
	 * 
	 * @param heightMeasureSpec
	 */
	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Measure the height(即算上圆圈的高度，也算其中的文字)
			result = (int) (barHeight * (scale * 3 + 1)) + bottomTextOffset;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

    public int getCircleColor_() {
        return circleColor;
    }

    /**
     * These underscore setters only store the value; the change appears on the next draw.
     */
    public void setCircleColor_(int circleColor) {
        this.circleColor = circleColor;
    }

    public float getBarHeight_() {
        return barHeight;
    }

    public void setBarHeight_(float barHeight) {
        this.barHeight = barHeight;
    }

    public List<BeanVo> getList_() {
        return ladderPrices;
    }

    public void setList_(List<BeanVo> list) {
        this.ladderPrices = list;
    }

    /**
     * This is a static nested class, so instances need no enclosing LLaddePrice. The getters return
     * "" for null text.
     */
    public static class BeanVo implements Serializable {
        private static final long serialVersionUID = 7350036825540571179L;
        /**
         * Null or empty text reads back as an empty string, which drawCirclesAndLabels skips.
         */
        private String topText;
        private String bottomText;

        public String getTopText() {
            return TextUtils.isEmpty(topText) ? "" : topText;
        }

        public void setTopText(String topText) {
            this.topText = topText;
        }

        public String getBottomText() {
            return TextUtils.isEmpty(bottomText) ? "" : bottomText;
        }

        public void setBottomText(String bottomText) {
            this.bottomText = bottomText;
        }
    }
}
