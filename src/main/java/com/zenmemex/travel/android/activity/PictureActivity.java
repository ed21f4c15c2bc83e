/*
 * Full-screen host that supplies pictures to PictureViewFragment through the PictureProvider
 * interface. It hides the title bar, reads the starting "position" extra, and returns the static
 * bitmaps list along with that position when asked.
 */
package com.zenmemex.travel.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zenmemex.travel.android.R;

import java.util.List;

public class PictureActivity extends FragmentActivity implements PictureViewFragment.PictureProvider {

    /**
     * A shared static list that the caller must fill before starting this activity; getPictures
     * returns the list itself.
     */
    public static List<Bitmap> bitmaps;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The intent must carry extras, or getExtras() returns null. A missing "position" key
        // reads as 0.
        position = getIntent().getExtras().getInt("position");
        setContentView(R.layout.activity_picture);
    }

    @Override
    public List<Bitmap> getPictures() {
        return bitmaps;
    }

    @Override
    public int getCurrentIndex() {
        return position;
    }
}
