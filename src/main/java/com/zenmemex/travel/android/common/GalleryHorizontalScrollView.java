/*
 * Puts a horizontal LinearLayout inside a HorizontalScrollView and fills it from an adapter in one
 * pass. setAdapter builds every item view at once, without recycling, and wires each view to
 * report its index. setViewCount must be called before setAdapter for the widths to be shared out.
 * The scroll bar is hidden.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.adapter.AbstractItemAdapter;

/**
 * Horizontally scrolling strip that shows one view per adapter item (comment images).
 */
public class GalleryHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The scroll view's only direct child, since a HorizontalScrollView may hold just one.
     */
    private final LinearLayout container;
    private OnItemClickListener itemClickListener;
    private int viewCount;

    public GalleryHorizontalScrollView(Context context) {
        this(context, null);
    }

    public GalleryHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Number of items that share the screen width. Item views without a width of their own are
     * given that share.
     */
    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Replaces the strip's views with one per adapter item and scrolls back to the start. */
    public void setAdapter(AbstractItemAdapter adapter) {
        container.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int position = i;
            // No convert view is passed, so each call builds a fresh view.
            View item = adapter.getView2(i, null, container);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            // Only negative widths, meaning MATCH_PARENT or WRAP_CONTENT, are replaced. Views
            // without layout params keep what the container gives them. For example, a 1080px
            // screen with viewCount 3 gives each item 360px.
            if (viewCount > 0 && params != null && params.width < 0) {
                params.width = getResources().getDisplayMetrics().widthPixels / viewCount;
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is fixed when the strip is built.
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            container.addView(item);
        }
        // Returns to the left edge so that a new set of items does not open part-way scrolled.
        scrollTo(0, 0);
    }
}
