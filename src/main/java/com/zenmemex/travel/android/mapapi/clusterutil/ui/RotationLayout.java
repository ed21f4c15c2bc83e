/*
 * Adds no behaviour to FrameLayout, only the two constructors; the one taking an AttributeSet is
 * the one used when inflating from layout XML.
 */
package com.zenmemex.travel.android.mapapi.clusterutil.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the text bubble layout (text_bubble) that BubbleGenerator draws; the generator turns
 * the drawing itself, so the frame only holds the bubble's text view.
 */
public class RotationLayout extends FrameLayout {

    public RotationLayout(Context context) {
        super(context);
    }

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
