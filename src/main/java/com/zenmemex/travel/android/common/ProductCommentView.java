/*
 * Holds two swipeable pages, a product comment list and a travel note list, under a pair of tabs
 * with a sliding indicator. Each list reports its count through a listener that writes "(n)" into
 * its tab. Tapping a tab selects its page. Paging highlights a tab and moves the indicator in step
 * with the swipe. Loading is passed through to the two lists.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentView extends LinearLayout {

    private LinearLayout commentTab;
    private LinearLayout travelNoteTab;
    private ClickListener tabClickListener;
    private MyTextView commentIcon;
    private TextView commentLabel;
    private TextView commentCountText;
    private MyTextView travelNoteIcon;
    private TextView travelNoteLabel;
    private TextView travelNoteCountText;
    private LinearLayout tabIndicator;
    private ColorStateList selectedColor;
    private ColorStateList normalColor;

    private View rootView;
    private ViewPager viewPager;
    private ProductCommentListView commentListView; //评论列表
    private ProductTravelNoteListView travelNoteListView;    //游记列表

    public ProductCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public ProductCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductCommentView(Context context) {
        this(context, null);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated with no parent and added at the end of initViews, so every lookup below runs
        // against this detached view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_product_comment, null);
        tabClickListener = new ClickListener();

        commentTab = (LinearLayout) rootView.findViewById(R.id.ll_comment);
        travelNoteTab = (LinearLayout) rootView.findViewById(R.id.ll_travel_note);
        commentTab.setOnClickListener(tabClickListener);
        travelNoteTab.setOnClickListener(tabClickListener);
        commentIcon = (MyTextView) rootView.findViewById(R.id.tv_ico_comment);
        commentLabel = (TextView) rootView.findViewById(R.id.tv_tab_comment);
        commentCountText = (TextView) rootView.findViewById(R.id.tv_tab_comment_count);
        travelNoteIcon = (MyTextView) rootView.findViewById(R.id.tv_ico_travel_note);
        travelNoteLabel = (TextView) rootView.findViewById(R.id.tv_tab_travel_note);
        travelNoteCountText = (TextView) rootView.findViewById(R.id.tv_tab_travel_note_count);

        selectedColor = getContext().getResources().getColorStateList(R.color.green);
        normalColor = getContext().getResources().getColorStateList(R.color.content_text_color);

        tabIndicator = (LinearLayout) rootView.findViewById(R.id.ll_tab_indicator);
        RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        // The indicator is half the screen wide, one slot per tab; onPageScrolled moves it by
        // changing only its left margin.
        indicatorLayoutParams.width = AppUtils.screenWidth / 2;
        tabIndicator.setLayoutParams(indicatorLayoutParams);

        List<View> pageViews = new ArrayList<>();

        commentListView = new ProductCommentListView(getContext());
        commentListView.setCountListener(new ProductCommentListView.CountListener() {
            @Override
            public void onCountChanged(long newCount) {
                // Each list's count callback writes its total in brackets next to its tab label,
                // e.g. 12 becomes "(12)".
                commentCountText.setText("(" + newCount + ")");
            }
        });
        pageViews.add(commentListView);

        travelNoteListView = new ProductTravelNoteListView(getContext());
        travelNoteListView.setCountListener(new ProductTravelNoteListView.CountListener() {
            @Override
            public void onCountChanged(long newCount) {
                travelNoteCountText.setText("(" + newCount + ")");
            }
        });
        pageViews.add(travelNoteListView);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_comment_travel_note);
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        // A limit of 2 keeps both pages alive when off screen, so neither list is rebuilt while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new PageChangeListener()); // 为viewpager设置滑动监听器，主要用来实现tapIndicator联动

        addView(rootView);
    }

    // 点击标签监听
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Comment tab maps to page 0 and travel-note tab to page 1, the order in which
                // pageViews was filled.
                switch (v.getId()) {
                    case R.id.ll_comment:
                        // 点击评论
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.ll_travel_note:
                        // 点击游记
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, so the first page selection highlights the travel-note tab.
         */
        private int selectedTab;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
            // Left margin follows the swipe: with a 1080-pixel screen, position 0 and offset 0.5
            // give (0 + 0.5) × 1080 / 2 = 270 pixels.
            layoutParams.leftMargin = (int) ((arg0 + arg1) * AppUtils.screenWidth / 2.0f);
            tabIndicator.setLayoutParams(layoutParams);
        }

        @Override
        public void onPageSelected(int arg0) {
            // The highlight is chosen from selectedTab, not from the selected page index. It swaps
            // the green colour to the other tab, records that tab and moves the pager to its page.
            if (selectedTab == 1) {
                commentIcon.setTextColor(selectedColor);
                commentLabel.setTextColor(selectedColor);
                travelNoteIcon.setTextColor(normalColor);
                travelNoteLabel.setTextColor(normalColor);
                selectedTab = 0;
                viewPager.setCurrentItem(0);
            } else if (selectedTab == 0) {
                travelNoteIcon.setTextColor(selectedColor);
                travelNoteLabel.setTextColor(selectedColor);
                commentIcon.setTextColor(normalColor);
                commentLabel.setTextColor(normalColor);
                selectedTab = 1;
                viewPager.setCurrentItem(1);
            }
        }
    }

    public void loadComments(long entityId, long entityTypeId) {
        // Passes the entity to the comment list; per the method name, loading starts there.
        commentListView.setEntity(entityId, entityTypeId);
    }

    public void loadTravelNotes(long productId) {
        // Travel notes are looked up by product id alone.
        travelNoteListView.loadByProductId(productId);
    }

    public void refreshComments() {
        // Reloading is left to the comment list; the travel-note page is not touched.
        commentListView.reload();
    }
}
