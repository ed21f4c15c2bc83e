/*
 * A GridView that passes GridView.onMeasure an AT_MOST height spec with a very large bound in
 * place of the parent's height spec, so the grid measures the full height of its rows.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 功能描述：自定义GridView 允许scroll view报错 因为在scroll view中默认gridview
 * 显示一项目 需要重写onMeasure函数
 */
public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = View.MeasureSpec.makeMeasureSpec(536870911,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
