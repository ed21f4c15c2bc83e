/*
 * Draws a dashed vertical line down the view's left edge, with dash and gap lengths in pixels;
 * setLineStyle changes the lengths and colour and then redraws.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 
 * 描述: 竖线View.
 */

public class LineView extends View {

	Paint paint;

	int lineLength = 8;

	int gapLength = 8;

	int lineColor = Color.BLACK;

	public LineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LineView(Context context) {
		super(context);

		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.0f);
		paint.setColor(lineColor);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int measuredHeight = getHeight();
		int count = 0;
		// Rounds the dash count up so that a partial period at the bottom still gets a dash: a
		// height of 40 with lengths 8 and 8 gives 40 / 16 + 1 = 3.
		if (measuredHeight % (lineLength + gapLength) == 0) {
			count = measuredHeight / (lineLength + gapLength);
		} else {
			count = measuredHeight / (lineLength + gapLength) + 1;
		}

		if (count > 0) {
			// Holds four floats per segment (x0, y0, x1, y1), with every x left at 0. For 8 and 8,
			// the segments span y 0–8, 16–24 and 32–40.
			float[] pts = new float[4 * count];
			pts[1] = lineLength;

			for (int i = 1; i < count; i++) {

				pts[i * 4 + 1] = (lineLength + gapLength) * i + lineLength;
				pts[i * 4 + 3] = (lineLength + gapLength) * i;
			}

			canvas.drawLines(pts, paint);
		}

		super.onDraw(canvas);
	}

	public void setLineStyle(int length, int gapLength, int color) {
		this.lineLength = length;
		this.gapLength = gapLength;
		this.lineColor = color;
		paint.setColor(color);
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}

}
