/*
 * Presents a membership-privileges screen drawn edge to edge under a translucent status bar.
 * onCreate sets the window flags, then initViews pushes the top bar below the status bar, shows
 * the validity date taken from the Intent and registers this activity as the click listener of the
 * share button, five image buttons and five privilege titles. onClick dispatches by view id. The
 * image buttons open other activities with fixed extras, and each title shows or hides its
 * matching detail layout.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.FeatureFlags;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.AppUtils;

public class ChangLuActivity extends DetailActivity implements View.OnClickListener {
	private RelativeLayout topLayout;

	private TextView dateText;

	private MyTextView privilegeText1;
	private MyTextView privilegeText2;
	private MyTextView privilegeText3;
	private MyTextView privilegeText4;
	private MyTextView privilegeText5;
	private LinearLayout privilegeLayout1;
	private LinearLayout privilegeLayout2;
	private LinearLayout privilegeLayout3;
	private LinearLayout privilegeLayout4;
	private LinearLayout privilegeLayout5;
	
	// 领取激活礼品
	private ImageView activationGiftButton;
	// 领取门票
	private ImageView ticketButton;
	// 客房
	private ImageView roomButton;
	// 免费景点
	private ImageView freeSpotButton;
	// 生日优惠
	private ImageView birthdayGiftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changlu);

		// These steps must follow setContentView so the content view already holds the inflated
		// layout; the null check skips the last step when it has no child.
		Window window = getWindow();
        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Draw system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Let the content draw under the status bar
        View decorChildView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (decorChildView != null) {
            ViewCompat.setFitsSystemWindows(decorChildView, false);
        }

		initViews();
	}

	private void initViews() {
		// The right button is turned on, its clicks are routed to onClick, and its label is set
		// from the share icon string.
		setTop(false);
		setRight1Button(true);
		setRight1Button(this);
		setRight1Button(getResources().getString(R.string.ico_share));

        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        // The bar is 48dp tall, converted to pixels. Its top margin is AppUtils.statusBarHeight,
        // so it starts below the status bar that the content now draws under.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 48.0F));
        params.setMargins(0, AppUtils.statusBarHeight, 0, 0);
        topLayout.setLayoutParams(params);

		dateText = (TextView) findViewById(R.id.tv_date);

		Intent intent = getIntent();
		String date = intent.getStringExtra("date");

		// If the "date" extra is missing, getStringExtra returns null and the concatenation shows
		// the text "null".
		dateText.setText("星河权益有效期至" + date);

		// Titles and layouts are paired by number: onClick toggles layout N when title N is
		// tapped, so the view ids must stay matched one to one.
		privilegeText1 = (MyTextView) findViewById(R.id.mtv_qy_1);
		privilegeText2 = (MyTextView) findViewById(R.id.mtv_qy_2);
		privilegeText3 = (MyTextView) findViewById(R.id.mtv_qy_3);
		privilegeText4 = (MyTextView) findViewById(R.id.mtv_qy_4);
		privilegeText5 = (MyTextView) findViewById(R.id.mtv_qy_5);

		privilegeText1.setOnClickListener(this);
		privilegeText2.setOnClickListener(this);
		privilegeText3.setOnClickListener(this);
		privilegeText4.setOnClickListener(this);
		privilegeText5.setOnClickListener(this);
		

		privilegeLayout1 = (LinearLayout) findViewById(R.id.ll_qy_1);
		privilegeLayout2 = (LinearLayout) findViewById(R.id.ll_qy_2);
		privilegeLayout3 = (LinearLayout) findViewById(R.id.ll_qy_3);
		privilegeLayout4 = (LinearLayout) findViewById(R.id.ll_qy_4);
		privilegeLayout5 = (LinearLayout) findViewById(R.id.ll_qy_5);

		activationGiftButton = (ImageView) findViewById(R.id.iv_activation_gift);
		activationGiftButton.setOnClickListener(this);
		ticketButton = (ImageView) findViewById(R.id.changlu_iv_get_ticket);
		roomButton = (ImageView) findViewById(R.id.changlu_iv_get_room);
		freeSpotButton = (ImageView) findViewById(R.id.iv_freeScenicSpot);
		birthdayGiftButton = (ImageView) findViewById(R.id.iv_birthdayGift);

		ticketButton.setOnClickListener(this);
		roomButton.setOnClickListener(this);
		freeSpotButton.setOnClickListener(this);
		birthdayGiftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			// Opens WebViewActivity with a fixed page address passed in the "url" extra.
			case R.id.iv_activation_gift: {
				Intent intent = new Intent();
				intent.setClass(this, WebViewActivity.class);
				intent.putExtra("url", "https://www.travelapp.example/activity/382.html");
				startActivity(intent);
			}
			break;
			case R.id.changlu_iv_get_ticket: {
				startActivity(new Intent(ChangLuActivity.this,
						ChangLuTicketDetailActivity.class));
			}
			break;
			case R.id.changlu_iv_get_room:{
				Intent intent = new Intent();
				// productId is stored as a Long extra and partner_id as an int extra, so the
				// receiving activity has to read each one with the getter for that type.
				intent.setClass(this, ProductTicketDetailV6Activity.class);
				intent.putExtra("productId",new Long(30891L));
				intent.putExtra("partner_id", 16);
				startActivity(intent);
			}
			break;
			case R.id.iv_freeScenicSpot: {
				Intent intent = new Intent();
				intent.setClass(this, VipMoreProductActivity.class);
				intent.putExtra("vip_product_type", "free_ticket");
				// usePartner100 wins when both flags are set. If neither is set, no partner_id
				// extra is added at all.
				if (FeatureFlags.usePartner100) {
					intent.putExtra("partner_id", 100);
				} else if (FeatureFlags.usePartner10) {
					intent.putExtra("partner_id", 10);
				}
				startActivity(intent);
			}
				break;
			case R.id.iv_birthdayGift: {
				// Same flow as the free-spot branch; only the vip_product_type value,
				// "half_ticket", differs.
				Intent intent = new Intent();
				intent.setClass(this, VipMoreProductActivity.class);
				intent.putExtra("vip_product_type", "half_ticket");
				if (FeatureFlags.usePartner100) {
					intent.putExtra("partner_id", 100);
				} else if (FeatureFlags.usePartner10) {
					intent.putExtra("partner_id", 10);
				}
				startActivity(intent);
			}
				break;
			case R.id.mtv_qy_1: {
				// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE. VISIBLE
				// becomes GONE, which also frees the layout's space, so the page collapses instead
				// of leaving a gap.
				if(privilegeLayout1.getVisibility()== View.VISIBLE){
					privilegeLayout1.setVisibility(View.GONE);
				}else{
					privilegeLayout1.setVisibility(View.VISIBLE);
				}
			}
			break;
			case R.id.mtv_qy_2: {
				if(privilegeLayout2.getVisibility()== View.VISIBLE){
					privilegeLayout2.setVisibility(View.GONE);
				}else{
					privilegeLayout2.setVisibility(View.VISIBLE);
				}
			}
			break;
			case R.id.mtv_qy_3: {
				if(privilegeLayout3.getVisibility()== View.VISIBLE){
					privilegeLayout3.setVisibility(View.GONE);
				}else{
					privilegeLayout3.setVisibility(View.VISIBLE);
				}
			} break;
			case R.id.mtv_qy_4: {
				if(privilegeLayout4.getVisibility()== View.VISIBLE){
					privilegeLayout4.setVisibility(View.GONE);
				}else{
					privilegeLayout4.setVisibility(View.VISIBLE);
				}
			} break;
			case R.id.mtv_qy_5: {
				if(privilegeLayout5.getVisibility()== View.VISIBLE){
					privilegeLayout5.setVisibility(View.GONE);
				}else{
					privilegeLayout5.setVisibility(View.VISIBLE);
				}
			} break;
			// Clicks from any other view id are ignored.
			default:
				break;
		}
	}
}
