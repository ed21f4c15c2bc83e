/*
 * A GridView that draws light grey dividers between its cells after the children are drawn, and
 * that measures itself tall enough to show every row. The column count comes from the grid width
 * divided by the first child's width.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/** 
 * 描述: 带分割线的GridView.
 */

public class LineGridView extends GridView {

	public LineGridView(Context context) {
		super(context);

	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View localView = getChildAt(0);
		if (localView != null) {
			// A 300 px grid with 100 px cells gives 3 columns; this assumes every cell is as wide
			// as the first one.
			int col = getWidth() / localView.getWidth(); // 计算列数
			int count = getChildCount();
			Paint localPaint = new Paint();
			localPaint.setStyle(Paint.Style.STROKE);
			localPaint.setColor(Color.parseColor("#EFEFF4")); // 分割线颜色
			for (int i = 0; i < count; i++) {
				View cellView = getChildAt(i);
				// With 7 cells in 3 columns, cells 3 and 6 get only a bottom line. Cell 7 lies
				// past 7 - 7 % 3 = 6, so it gets only a right line. The rest get both.
				if ((i + 1) % col == 0) { // 如果是每行最后一个
					canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
							cellView.getRight(), cellView.getBottom(),
							localPaint); // 画下方的分割线,下同
				} else if ((i + 1) > (count - (count % col))) { // 如果是最后一行，则只需要画右边的分割线
					canvas.drawLine(cellView.getRight(), cellView.getTop(),
							cellView.getRight(), cellView.getBottom(),
							localPaint);
				} else { // 画右边和下边的
					canvas.drawLine(cellView.getRight(), cellView.getTop(),
							cellView.getRight(), cellView.getBottom(),
							localPaint);
					canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
							cellView.getRight(), cellView.getBottom(),
							localPaint);
				}
			}

			// 为不满一行的剩余空位补全分割线
			if ((count % col) != 0) {
				// With 7 cells in 3 columns this draws 2 vertical lines, stepping one cell width
				// right each time from the last cell's right edge, to mark the empty slots.
				for (int j = 0; j < (col - (count % col)); j++) {
					View lastView = getChildAt(count - 1);
					canvas.drawLine(lastView.getRight() + lastView.getWidth()
							* j, lastView.getTop(), lastView.getRight()
							+ lastView.getWidth() * j, lastView.getBottom(),
							localPaint);
				}
			}

		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of Integer.MAX_VALUE >> 2 lets GridView measure itself as the total
		// height of all its rows; the shift keeps the value within the size bits a MeasureSpec
		// holds.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}

}
