/*
 * A single pager page: a LinearLayout that inflates the view_multiple_img layout and shows one
 * remote image in its ImageView. MultipleImgActivity creates one per image URL and calls
 * displayImage once for each.
 */
package com.zenmemex.travel.android.activity.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;

public class ImageItemView extends LinearLayout {

    private Context context;
    private ImageView imageView;

    public ImageItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Inflates the layout without a parent, keeps its image view and adds the inflated view as
     * this layout's only child.
     */
    private void init() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_multiple_img, null);
        imageView = (ImageView) inflate.findViewById(R.id.iv_img);
        addView(inflate);
    }

    /**
     * Passes the URL through AppUtils.toHttpUrl and hands it to the shared ImageLoader with the
     * given display options.
     */
    public void displayImage(String url, float width, float height, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url), imageView, options);
    }
}
