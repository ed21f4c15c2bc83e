/*
 * Passes a tap on a scroll view item to ImageShowClickListener with the URL at the same index, so
 * the full picture grows from the tapped view.
 */
package com.zenmemex.travel.android.listener;

import android.app.Activity;
import android.view.View;

import com.zenmemex.travel.android.common.GalleryHorizontalScrollView;

import java.util.List;

/**
 * Opens the full picture of the tapped image of a GalleryHorizontalScrollView.
 */
public class HScrollViewOnItemListener implements GalleryHorizontalScrollView.OnItemClickListener {

    private final Activity activity;
    private final List<String> imageUrls;

    public HScrollViewOnItemListener(Activity activity, List<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    @Override
    public void onItemClick(View view, int position) {
        // imageUrls must follow the order of the scroll view's items; a position past the end of
        // the list throws IndexOutOfBoundsException.
        new ImageShowClickListener(activity, imageUrls.get(position)).onClick(view);
    }
}
