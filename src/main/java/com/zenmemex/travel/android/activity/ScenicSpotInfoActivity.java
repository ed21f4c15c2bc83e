/*
 * Shows one itinerary item passed in the intent as "travel_item": banner, title, address, fee,
 * level, opening time, duration, description and HTML content. onCreate first looks up the views
 * (initViews) and then fills them (bindItem), so bindItem depends on every field initViews sets.
 * Rows whose value is missing are hidden rather than left blank. The navigation controls carry the
 * item as their view tag, and onClick reads it back to open LocationActivity with the item's
 * coordinates, while the ll_service row opens the dialer with VariantHelper's service number.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

/**
 * 景点信息
 */
public class ScenicSpotInfoActivity extends DetailActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView bannerView;
    private LinearLayout addressLayout;
    private TextView addressView;
    private ImageView navigationButton;
    private MyTextView navigationTextView;
    private View dividerView;
    private LinearLayout ticketLayout;
    private LinearLayout infoLayout;
    private TextView freeOrNotView;
    private LinearLayout levelLayout;
    private TextView levelView;
    private LinearLayout openTimeLayout;
    private TextView openTimeView;
    private LinearLayout durationLayout;
    private TextView durationView;
    private TextView baseInfoView;

    private float textSize = 14;
    private WebView contentWebView;
    private LinearLayout navigateLayout;
    private double latitude = 0;
    private double longitude = 0;

    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_diy_loc_green);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_spot_info);
        initViews();
        bindItem();
    }

    private void bindItem() {
        // Without this extra nothing is bound, and the views keep their layout defaults with no
        // tags set.
        TravelItinerary.Item item = (TravelItinerary.Item) getIntent().getSerializableExtra("travel_item");
        if (item != null) {
            // The banner loads only for a non-empty URL, converted by AppUtils.toHttpUrl. The
            // options field is not declared in this class and comes from the superclass.
            if (item.getBanner_rsurl() != null && !"".equals(item.getBanner_rsurl())) {
                ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(item.getBanner_rsurl()), bannerView, options);
            }

            titleView.setText(item.getTitle() == null ? "" : item.getTitle());

            // The address falls back from stra4 to the SKU's address. With neither, the whole
            // address row is hidden. An empty stra4 is still shown.
            if (item.getStra4() != null) {
                addressView.setText(item.getStra4());
            } else {
                if (item.getSku() != null && item.getSku().getAddress() != null) {
                    addressView.setText(item.getSku().getAddress());
                } else {
                    addressLayout.setVisibility(View.GONE);
                }
            }


            // A null bool1 is shown as free, and true is shown as charged.
            if (item.getBool1() != null) {
                freeOrNotView.setText(item.getBool1() ? "收费" : "免费");
            } else {
                freeOrNotView.setText("免费");
            }

            // Each optional row below is hidden only when its field is null. An empty string is
            // still shown as an empty row.
            if (item.getStra3() != null) {
                levelView.setText(item.getStra3());
            } else {
                levelLayout.setVisibility(View.GONE);
            }

            if (item.getStra2() != null) {
                openTimeView.setText(item.getStra2());
            } else {
                openTimeLayout.setVisibility(View.GONE);
            }

            if (item.getStra() != null) {
                durationView.setText(item.getStra());
            } else {
                durationLayout.setVisibility(View.GONE);
            }

            if (item.getRemark() != null) {
                baseInfoView.setText(item.getRemark());
            }

            // The divider and the info block stay visible only for items whose theme is "ticket".
            if (!"ticket".equals(item.getTheme())) {
                dividerView.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getContent())) {
                String content = AppUtils.wrapHtmlDocument(new String[]{item.getContent()});
                // The WebView is created once and added to ll_content with 8dp side margins. Later
                // loads reuse it.
                if (contentWebView == null) {
                    contentWebView = new WebView(this);
                    contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                    contentWebView.setHorizontalScrollBarEnabled(false);
                    contentWebView.setVerticalScrollBarEnabled(false);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = lp.rightMargin = AppUtils.dpToPx(this, 8);
                    LinearLayout layout = (LinearLayout) findViewById(R.id.ll_content);
                    layout.addView(contentWebView, lp);
                }
                contentWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{content}), "text/html; charset=UTF-8", "UTF-8", null);
            }

            // Without both coordinates the ll_go row is hidden and gets no listener. The other two
            // navigation controls still get the item tag and rely on the check in onClick.
            if (TextUtils.isEmpty(item.getLongitude()) || TextUtils.isEmpty(item.getLatitude())) {
                navigateLayout.setVisibility(View.GONE);
            } else {
                navigateLayout.setOnClickListener(this);
                navigateLayout.setTag(item);
            }

            navigationButton.setTag(item);
            navigationTextView.setTag(item);
        }
    }

    private void initViews() {
        setTitle("详情");
        titleView = (TextView) findViewById(R.id.tv_ss_title);
        bannerView = (ImageView) findViewById(R.id.iv_banner);
        // The banner spans the parent's width. Its height is the second value computeScaledSize
        // returns for the screen width against a 750x400 reference size.
        int[] sz = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 750, 400);
        bannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sz[1]));
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        addressView = (TextView) findViewById(R.id.tv_address);
        navigationButton = (ImageView) findViewById(R.id.btn_navigation);
        navigationButton.setOnClickListener(this);
        navigationTextView = (MyTextView) findViewById(R.id.mtv_navigation);
        navigationTextView.setOnClickListener(this);
        dividerView = findViewById(R.id.line_1);
        ticketLayout = (LinearLayout) findViewById(R.id.ll_ticket);
        levelLayout = (LinearLayout) findViewById(R.id.ll_ss_level);
        openTimeLayout = (LinearLayout) findViewById(R.id.ll_open_time);
        durationLayout = (LinearLayout) findViewById(R.id.ll_duration);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        freeOrNotView = (TextView) findViewById(R.id.tv_free_or_not);
        levelView = (TextView) findViewById(R.id.tv_ss_level);
        openTimeView = (TextView) findViewById(R.id.tv_open_time);
        durationView = (TextView) findViewById(R.id.tv_duration);
        baseInfoView = (TextView) findViewById(R.id.tv_base_info);

        findViewById(R.id.ll_service).setOnClickListener(this);
        navigateLayout = (LinearLayout) findViewById(R.id.ll_go);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_go:
            case R.id.btn_navigation:
            case R.id.mtv_navigation:
                // The item is the tag set in bindItem. All three navigation ids share this branch.
                TravelItinerary.Item item = (TravelItinerary.Item) v.getTag();
                // A null or empty coordinate makes the click do nothing.
                if (item.getLatitude() == null || "".equals(item.getLatitude()) || item.getLongitude() == null || "".equals(item.getLongitude())) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ScenicSpotInfoActivity.this, LocationActivity.class);
                // The coordinates are passed on as the item's strings, not parsed to numbers.
                intent.putExtra("lat", item.getLatitude());
                intent.putExtra("lng", item.getLongitude());
                intent.putExtra("address", "");
                intent.putExtra("title", "导航");
                intent.putExtra("has_bottom", false);
                startActivity(intent);
                break;
            case R.id.ll_service:
                Intent callInetnt = new Intent();
                callInetnt.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                callInetnt.setData(Uri.parse("tel:".concat(VariantHelper.getServicePhone())));
                startActivity(callInetnt);
                break;
        }
    }
}
