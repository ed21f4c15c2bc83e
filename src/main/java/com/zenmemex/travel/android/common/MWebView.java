/*
 * A WebView that still lets WebView process each touch and logs what it returned, but then reports
 * the touch as not consumed.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MWebView extends WebView {

	public MWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MWebView(Context context) {
		super(context);

	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {

		Log.d("touchevent", "touchevent" + super.onTouchEvent(arg0));

		// Returning false for ACTION_DOWN means the rest of that gesture is not delivered to this
		// view.
		return false;
	}

}
