package com.zenmemex.travel.android.common.mygallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenmemex.travel.android.common.ImageIndicatorView;

/**
 * The home screen's carousel: an ImageIndicatorView whose pages are added with addView and laid
 * out with layoutContentsDone().
 */
public class MyImageIndicatorView extends ImageIndicatorView {

    public interface ItemClickListener extends OnItemClickListener {
    }

    public MyImageIndicatorView(Context context) {
        super(context);
    }

    public MyImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a page (not a child of this layout). */
    public void addView(ImageView page) {
        addViewItem(page);
    }

    public void layoutContentsDone() {
        show();
    }
}
