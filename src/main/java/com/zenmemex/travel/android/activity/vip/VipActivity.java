/*
 * Builds the member benefits screen. onCreate inflates the layout and hands off to initViews,
 * which finds eight image entries and registers the activity as the click listener for all of
 * them. onClick branches on the clicked view's id and starts a different screen for each entry,
 * passing extras where the target needs them. The two product entries share one target and differ
 * only by a type extra. The two web entries share WebViewActivity and differ only by URL.
 */
package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenmemex.travel.android.FeatureFlags;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.Constants;
import com.zenmemex.travel.android.UrlConfig;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.ProductCardDetailV6Activity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

/**
 * Vip 会员
 */
public class VipActivity extends ChanelActivity implements
		android.view.View.OnClickListener {

	/**
	 * 免费门票
	 */
	private ImageView freeScenicSpotView;
	/**
	 * 生日礼物
	 */
	private ImageView birthdayGiftView;
	/**
	 * 会员说明
	 */
	private ImageView vipIllustrateView;
	/**
	 * 卡产品
	 */
	private ImageView zenmemexCardView;
	/**
	 * 合作网页入口
	 */
	private ImageView clView;
	/**
	 * 合作网页入口
	 */
	private ImageView gfView;
	/**
	 * 合作活动入口
	 */
	private ImageView dxView;
	/**
	 * 合作活动入口
	 */
	private ImageView rbView;
	private List<UrlMappingVo> urlMappings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there searches this
		// content view and would return null otherwise.
		setContentView(R.layout.activity_vip);
		setTop(false);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Loads every URL mapping through the DAO, using the context field inherited from
		// ChanelActivity, and keeps the list in urlMappings.
		urlMappings = new UrlMappingDao(context).findAll();
		// 绑定免费门票监听
		freeScenicSpotView = (ImageView) findViewById(R.id.activity_vip_iv_freeScenicSpot);
		freeScenicSpotView.setOnClickListener(this);
		// 绑定生日礼物监听
		birthdayGiftView = (ImageView) findViewById(R.id.activity_vip_iv_birthdayGift);
		birthdayGiftView.setOnClickListener(this);
		// 绑定会员说明监听
		vipIllustrateView = (ImageView) findViewById(R.id.activity_vip_iv_vip_illustrate);
		vipIllustrateView.setOnClickListener(this);
		// 绑定卡产品监听
		zenmemexCardView = (ImageView) findViewById(R.id.activity_vip_iv_zenmemexCard);
		zenmemexCardView.setOnClickListener(this);
		// 绑定合作网页入口监听
		clView = (ImageView) findViewById(R.id.activity_vip_iv_cl);
		clView.setOnClickListener(this);
		// 绑定合作网页入口监听
		gfView = (ImageView) findViewById(R.id.activity_vip_iv_gf);
		gfView.setOnClickListener(this);
		// 绑定合作活动入口监听
		dxView = (ImageView) findViewById(R.id.activity_vip_iv_dx);
		dxView.setOnClickListener(this);
		// 绑定合作活动入口监听
		rbView = (ImageView) findViewById(R.id.activity_vip_iv_rb);
		rbView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id not listed below matches no case, so the click does nothing.
		switch (v.getId()) {
		case R.id.activity_vip_iv_freeScenicSpot:
			// 免费门票
			Intent freeTicketIntent = new Intent();
			freeTicketIntent.setClass(this, VipMoreProductActivity.class);
			// This entry and the birthday entry both open VipMoreProductActivity; only this extra
			// tells them apart, "free_ticket" here and "half_ticket" below.
			freeTicketIntent.putExtra("vip_product_type", "free_ticket");
			
			// partner_id is added only when the build is not standalone and is a partner channel;
			// in every other configuration the extra is absent.
			if(!FeatureFlags.isStandalone && FeatureFlags.isPartnerChannel ){
				freeTicketIntent.putExtra("partner_id", 10);//分销商渠道/分公司
			}
			startActivity(freeTicketIntent);
			break;
		case R.id.activity_vip_iv_birthdayGift:
			// 生日礼物
			Intent birthdayIntent = new Intent();
			birthdayIntent.setClass(this, VipMoreProductActivity.class);
			birthdayIntent.putExtra("vip_product_type", "half_ticket");
			if(!FeatureFlags.isStandalone && FeatureFlags.isPartnerChannel ){
				birthdayIntent.putExtra("partner_id", 10);//分销商渠道/分公司
			}
			startActivity(birthdayIntent);
			break;
		case R.id.activity_vip_iv_vip_illustrate:
			// 会员说明
			Intent vipIllustrateIntent = new Intent();
			vipIllustrateIntent.setClass(this, VipDescV6Activity.class);
			startActivity(vipIllustrateIntent);
			break;
		case R.id.activity_vip_iv_zenmemexCard:
			// 卡产品
			Intent intent = new Intent();
			intent.setClass(this, ProductCardDetailV6Activity.class);
			// The card screen always gets the same product, the Constants id, under "productId" as
			// a Long.
			intent.putExtra("productId", Long.valueOf(Constants.VIP_CARD_PRODUCT_ID));
			startActivity(intent);
			break;
		case R.id.activity_vip_iv_cl:
			// intent was declared in the card case, and switch cases share one scope, so each
			// later case must assign a fresh Intent before using it.
			intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			// The cl and gf entries differ only in which UrlConfig address goes into the "url"
			// extra.
			intent.putExtra("url", UrlConfig.CL_URL);
			startActivity(intent);
			break;
		case R.id.activity_vip_iv_gf:
			intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", UrlConfig.GF_URL);
			startActivity(intent);
			break;
		case R.id.activity_vip_iv_dx:
			intent = new Intent();
			// The dx and rb entries open their own activities with no extras.
			intent.setClass(this, VipDianxinActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_vip_iv_rb:
			intent = new Intent();
			intent.setClass(this, VipRenbaoActivity.class);
			startActivity(intent);
			break;
		}
	}
}
