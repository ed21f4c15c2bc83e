/*
 * Adds nothing to PhotoView, which supplies the zoom. The constructors pass through so the view
 * can be created in code or inflated from layouts.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * Picture view of the picture pager: pinch and double tap zoom the picture.
 */
public class ZoomImageView extends PhotoView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
