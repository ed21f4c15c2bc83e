/*
 * A ListView that overrides overScrollBy but forwards every argument unchanged. The limits
 * maxOverScrollX and maxOverScrollY, which bound how far past each edge the list may move,
 * therefore reach ListView exactly as given.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MListView extends ListView {

	public MListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MListView(Context context) {
		super(context);

	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}

}
