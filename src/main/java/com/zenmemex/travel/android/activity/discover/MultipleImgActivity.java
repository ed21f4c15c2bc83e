/*
 * Shows a swipeable set of images above a text block, both taken from the starting Intent.
 * onCreate reads the extras, computes an image size from the screen width and then calls init.
 * init builds one ImageItemView per URL for the ViewPager and strips HTML tags from the content
 * before showing it.
 */
package com.zenmemex.travel.android.activity.discover;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MultipleImgActivity extends DetailActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter2 adapter;
    private String[] imgs;
    private TextView contentView;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_img);
        // The "imgs" extra must hold a String[]; when it is null or empty, no pager adapter is
        // set.
        imgs = (String[]) getIntent().getSerializableExtra("imgs");
        content = getIntent().getStringExtra("content");

        // Only the first two entries of the computed size array are used, as the image width and
        // height; they are stored before init runs.
        int[] sizes = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth - AppUtils.dpToPx(context, 16f), 16, 8);
        imageWidth = sizes[0];
        imageHeight = sizes[1];
        init();
    }

    private int imageWidth;
    private int imageHeight;
    // matches HTML tags so they can be stripped from the text
    private String tagPattern = "<[^>]*>";

    /**
     * One ImageItemView per image URL, in the same order as imgs, so index i in views matches
     * imgs[i].
     */
    private List<View> views = new ArrayList<View>();

    private void init() {
        setTitle("发现精彩");
        if (imgs != null && imgs.length > 0) {
            for (int i = 0; i < imgs.length; i++) {
                ImageItemView v = new ImageItemView(this);
                views.add(v);
            }
            adapter = new ViewPagerAdapter2(views);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            // Loads each URL into its matching view after the adapter is attached to the pager.
            for (int i = 0; i < views.size(); i++) {
                ((ImageItemView) views.get(i)).displayImage(imgs[i], imageWidth, imageHeight, options);
            }
        }

        contentView = (TextView) findViewById(R.id.tv_content);
        // Removes every tag-like run between angle brackets, so "<p>Hi <b>you</b></p>" becomes "Hi
        // you".
        String trim = content.replaceAll(tagPattern, "");
        contentView.setText(trim);
    }
}
