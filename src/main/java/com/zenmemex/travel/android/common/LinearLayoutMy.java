/*
 * A LinearLayout whose constructors and onMeasure hand everything straight to LinearLayout, so it
 * measures and lays out its children exactly as a plain LinearLayout does.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutMy extends LinearLayout {

	public LinearLayoutMy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public LinearLayoutMy(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public LinearLayoutMy(Context context) {
		super(context);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
