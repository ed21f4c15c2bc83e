/*
 * Toggles one collapsible group of views on a package detail screen, with one listener per group.
 * Each click reads the group's first view and switches every view in the list to the opposite
 * state. It then swaps the arrow glyph and adjusts the shared divider for a lone group or for the
 * last group. The activity supplies resources and context. The divider layout params object is
 * changed in place and applied again.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.AppUtils;

import java.util.List;

/**
 * Expands or collapses one group of views. The first view's visibility decides the direction, so
 * the list must be non-empty.
 */
class GroupToggleClickListener implements View.OnClickListener {
    final MyTextView arrowView;
    final int index;
    final int count;
    final View dividerView;
    final List<View> views;
    final RelativeLayout.LayoutParams dividerParams;
    final ProductPackageDetailV6Activity activity;

    GroupToggleClickListener(ProductPackageDetailV6Activity activity, MyTextView arrowView, int index, int count, View dividerView, List<View> views, RelativeLayout.LayoutParams dividerParams) {
        this.activity = activity;
        this.arrowView = arrowView;
        this.index = index;
        this.count = count;
        this.dividerView = dividerView;
        this.views = views;
        this.dividerParams = dividerParams;
    }

    @Override
    public void onClick(View v) {
        // The first view stands for the whole group, and the other views are forced to the
        // opposite of its state. INVISIBLE counts as collapsed, so a click on that state expands
        // the group.
        if (this.views.get(0).getVisibility() == View.VISIBLE) {
            for (View tv : this.views) {
                tv.setVisibility(View.GONE);
            }
            this.arrowView.setText(this.activity.getResources().getString(R.string.ico_arrows_down));
            // A single group hides its divider together with the group. The last of several groups
            // gets a 64dp bottom margin on its divider while collapsed, and 0 when expanded.
            if (this.index == 0 && this.count == 1) {
                this.dividerView.setVisibility(View.GONE);
            } else if (this.index == this.count - 1) {
                // Worked example: index 2 of count 3 is the last group, so its margin becomes 64dp
                // in pixels. Index 1 of 3 leaves the divider untouched.
                this.dividerParams.bottomMargin = AppUtils.dpToPx(this.activity.context, 64.0f);
                // The params are applied again so the changed margin takes effect in the next
                // layout.
                this.dividerView.setLayoutParams(this.dividerParams);
            }
        } else {
            for (View tv : this.views) {
                tv.setVisibility(View.VISIBLE);
            }
            this.arrowView.setText(this.activity.getResources().getString(R.string.ico_arrows_up));
            if (this.index == 0 && this.count == 1) {
                this.dividerView.setVisibility(View.VISIBLE);
            } else if (this.index == this.count - 1) {
                this.dividerParams.bottomMargin = 0;
                this.dividerView.setLayoutParams(this.dividerParams);
            }
        }
    }
}
