/*
 * Gives the home carousel its own view type and listener name; all behaviour, click handling
 * included, comes from ImageIndicatorView.
 */
package com.zenmemex.travel.android.common.mygallery;

import android.content.Context;
import android.util.AttributeSet;

import com.zenmemex.travel.android.common.ImageIndicatorView;

/**
 * The home screen's carousel: an ImageIndicatorView.
 */
public class MyImageIndicatorView extends ImageIndicatorView {

    /**
     * Adds no methods, so any OnItemClickListener works here unchanged.
     */
    public interface ItemClickListener extends OnItemClickListener {
    }

    public MyImageIndicatorView(Context context) {
        super(context);
    }

    public MyImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
