/*
 * Shows a full-screen, swipeable run of intro images and leaves through a button on the last page.
 * onCreate reads the optional "from" extra, loads the image resource ids from VariantHelper and
 * hands them to IntroPagerAdapter, which builds each page on demand. The adapter reads two pieces
 * of activity state: buttonWidth, to size the enter button, and from, to decide on click whether
 * to open MainV6Activity before finishing or only to finish.
 */
package com.zenmemex.travel.android.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.utils.StringUtils;

/**
 * 介绍页面
 */
public class IntrosActivity extends DetailActivity {

    private IntroPagerAdapter adapter;
    private int[] introImages;
    private ViewPager pager;
    private String from;
    /**
     * Width of the enter button in pixels, 45% of the screen width; instantiateItem reads it, so
     * it must hold its value before the last page is built.
     */
    private int buttonWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_pic);
        setTop(false);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        pager = (ViewPager) findViewById(R.id.viewpager);

        introImages = VariantHelper.getVariantImages();

        adapter = new IntroPagerAdapter(introImages);

        pager.setAdapter(adapter);

        buttonWidth = getResources().getDisplayMetrics().widthPixels;
        // The cast truncates toward zero: on a 1080-pixel-wide screen this gives 486, and the
        // button height below becomes (int) (486 * 0.268) = 130.
        buttonWidth = (int) (buttonWidth * 0.45);
    }


    public class IntroPagerAdapter extends PagerAdapter {
        private int[] images;

        public IntroPagerAdapter(int[] imageUrls) {
            this.images = imageUrls;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough to match a page to its view.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without attaching so the pager can add it explicitly below and the same
            // view can be returned as the page key.
            final FrameLayout view = (FrameLayout) LayoutInflater.from(IntrosActivity.this).inflate(R.layout.item_intros, container, false);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            iv.setImageResource(images[position]);
            // Only the final page sets up the enter button; on every other page this code leaves
            // it as the layout defines it.
            if (position == images.length - 1) {
                final Button enterButton = (Button) view.findViewById(R.id.btn_enter);
                enterButton.getLayoutParams().width = buttonWidth;
                enterButton.getLayoutParams().height = (int) (buttonWidth * 0.268);

                // 最后一页显示按钮实现动画
                enterButton.setAlpha(0.0f);
                enterButton.setScaleX(0.0f);
                enterButton.setScaleY(0.0f);
                enterButton.setVisibility(View.VISIBLE);
                // Pops in from invisible and zero size to full opacity and 120% scale over 600 ms,
                // then settles back to 100% in onAnimationEnd.
                enterButton.animate().alpha(1.0f).scaleX(1.2f).scaleY(1.2f).setDuration(600).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator keeps its listener between animations, so clearing it here
                        // stops the 200 ms settle animation from calling onAnimationEnd again and
                        // restarting itself.
                        enterButton.animate().setListener(null).scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no "from" value the main screen is opened next; with one, finishing
                        // alone returns to the activity beneath.
                        if (StringUtils.isEmpty(from)) {
                            Intent intent = new Intent(IntrosActivity.this, MainV6Activity.class);
                            startActivity(intent);
                        }

                        finish();
                    }
                });
            }

            ((ViewPager) container).addView(view);

            return view;
        }
    }


}
