/*
 * Records the tapped view's on-screen bounds and the URL in a SmallPicInfo and passes them as the
 * pic_info extra. The thumbnail bitmap goes to PictureDetailActivity through its static field. The
 * detail screen starts with no window animation, so its own growth from those bounds is the only
 * visible transition.
 */
package com.zenmemex.travel.android.listener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zenmemex.travel.android.activity.PictureDetailActivity;
import com.zenmemex.travel.android.utils.SmallPicInfo;

/**
 * Opens the tapped thumbnail's full picture in PictureDetailActivity, which grows it from the
 * thumbnail's place on the screen.
 */
public class ImageShowClickListener implements View.OnClickListener {

    private final Activity activity;
    private final String url;

    public ImageShowClickListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        int[] location = new int[2];
        // Screen coordinates rather than coordinates in the parent, because the detail screen is a
        // separate window.
        view.getLocationOnScreen(location);
        SmallPicInfo picInfo = new SmallPicInfo();
        picInfo.url = url;
        picInfo.left = location[0];
        picInfo.top = location[1];
        picInfo.width = view.getWidth();
        picInfo.height = view.getHeight();

        // The thumbnail is shown while the full picture loads.
        Bitmap thumbnail = null;
        // Only an ImageView showing a BitmapDrawable gives a thumbnail; otherwise the field is set
        // to null, so a bitmap from an earlier tap isn't shown.
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                thumbnail = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        PictureDetailActivity.thumbnailBitmap = thumbnail;

        Intent intent = new Intent(activity, PictureDetailActivity.class);
        intent.putExtra("pic_info", picInfo);
        activity.startActivity(intent);
        // Must follow startActivity; 0 and 0 turn off both the enter and exit animations.
        activity.overridePendingTransition(0, 0);
    }
}
