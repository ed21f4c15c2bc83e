/*
 * Builds the VIP benefits screen: an advert carousel, a list of VIP activities, a grid of benefit
 * channels marked from the stored member profile, and the VIP card price. onCreate loads the URL
 * mappings before initViews, because advert clicks and showCarousel read them. It creates
 * commonDao before loadActivityData, which shows cached carousel JSON at once and then replaces it
 * with a network reply that is written back to the cache. loadProductPrice fetches the card
 * product on its own and fills the price text. Taps on the partner rows, the buttons and the
 * description are routed through onClick by view id to separate screens.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.Constants;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.vip.VipActivityActivity;
import com.zenmemex.travel.android.activity.vip.VipUnionpayActivity;
import com.zenmemex.travel.android.activity.vip.VipYytActivity;
import com.zenmemex.travel.android.adapter.BenefitChannelAdapter;
import com.zenmemex.travel.android.adapter.VipActivityAdapter;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ActivityResult;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.BenefitChannelVo;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * vip特权专享页面
 *
 */
public class VipV6Activity extends ChanelActivity implements View.OnClickListener {

	/**
	 * Local cache of raw JSON replies, looked up by the aty and data_type columns; it must exist
	 * before loadActivityData runs.
	 */
	private CommonVoDao commonDao;
	
	/**
	 * Loaded once in onCreate and handed both to the carousel and to AppUtils.openUrl so that
	 * advert click URLs can be resolved.
	 */
	private List<UrlMappingVo> urlMappings;

	/**
	 * Drives the auto-playing advert view built in initViews; it is started again after each
	 * showCarousel and in onResume.
	 */
	private CarouselController carouselController;

	private MyListView activityListView;
	private List<ActivityResult> activityResults = new ArrayList<ActivityResult>();
	private VipActivityAdapter activityAdapter;

	private MyGridView channelGridView;
	/**
	 * Fixed set of channels built in initViews; each entry's available flag and expiry date come
	 * from the member identity with the same partner id.
	 */
	private List<BenefitChannelVo> channelList;
	private BenefitChannelAdapter channelAdapter;
	
	/**
	 * Set to the sale price once loadProductPrice succeeds; otherwise it keeps its layout text.
	 */
	private TextView priceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_v6);
		
		// Must run before initViews, whose carousel click handler uses urlMappings.
		urlMappings = new UrlMappingDao(this).findAll();

		initViews();

		// Created after initViews but before loadActivityData, which reads it straight away.
		commonDao = new CommonVoDao(context);
		loadActivityData("vip_top_carousel");
		
		// The price is loaded independently of the advert data.
		loadProductPrice();
	}
	
	/**
	 * Fills the carousel for one advert code in two stages: cached JSON first, then a fresh
	 * request. The same type string serves as request code, cache key and map key; for example,
	 * vip_top_carousel is sent as ccodes and read back with resultData.get("vip_top_carousel").
	 */
	private void loadActivityData(final String type) {
		Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("aty", "vip_activity");
		columns.put("data_type", type);
		// Only the first cached row is used.
		List<CommonVo> commonVos = commonDao.findByColumns(columns);
		if (commonVos != null && commonVos.size() > 0) {
			CommonVo commonVo = commonVos.get(0);
			String data = commonVo.getData();
			if (data != null) {
				// The cache holds the whole raw reply, so it is parsed with the same type as the
				// network reply.
				RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJson(data, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
				}.getType());
				if (result != null && result.isSucceed()) {
					Map<String, List<AdvertResult>> resultData = result.getData();
					if (resultData != null) {
						List<AdvertResult> items = resultData.get(type);
						showCarousel(items);
					}
				}
			}
		}
		// The request is made even when cached adverts were shown, so the carousel is refreshed
		// with current data.
		Request_Params params = new Request_Params(false);
		// The city filter is optional: a missing or empty city name leaves it out of the request.
		String city = (String) PreferencesHelper.getPreference(this, "city_name");
		if (!StringUtils.isEmpty(city)) {
			params.put("city", city);
		}
		params.put("ccodes", type);
		HttpHelper.post(this, AppConfig.advertsListUrl, params, new LoadingResponseHandler(this, true) {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);

				// Old rows for this aty and type are removed on every reply, before parsing; a
				// reply that does not parse or is not successful leaves the cache empty and saves
				// nothing.
				commonDao.deleteByColumns(columns);

				RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJson(s, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
				}.getType());
				if (result != null && result.isSucceed()) {
					Map<String, List<AdvertResult>> resultData = result.getData();
					if (resultData != null) {
						List<AdvertResult> items = resultData.get(type);
						showCarousel(items);
					}
					// Only a successful reply is cached, stored as the raw string s so that the
					// next load can parse it the same way.
					CommonVo commonVo = new CommonVo();
					commonVo.setAty("vip_activity");
					commonVo.setData(s);
					commonVo.setData_type(type);
					commonDao.save(commonVo);
				}
			}
		});

	}

	/**
	 * A null or empty list clears the carousel by passing null for both adverts and mappings; the
	 * controller is started in both cases.
	 */
	private void showCarousel(List<AdvertResult> items) {
		if (items == null || items.size() == 0) {
			((NetworkImageIndicatorView) carouselController.getView()).setAdverts((List<AdvertResult>) null, (List<UrlMappingVo>) null);
		} else {
			((NetworkImageIndicatorView) carouselController.getView()).setAdverts(items, urlMappings);
		}
		carouselController.start();
	}

	/** 初始化视图 **/
	private void initViews() {
		setTitle("VIP会员权益专享");
		setLeftButton(false);

		LinearLayout llChinatelecom = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinatelecom);
		LinearLayout llPicc = (LinearLayout) findViewById(R.id.activity_join_vip_ll_picc);
		LinearLayout llGuangfa = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangfa);
		LinearLayout llChinamobile = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinamobile);
		LinearLayout llGuangxi = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangxi);
		llChinatelecom.setOnClickListener(this);
		llPicc.setOnClickListener(this);
		llGuangfa.setOnClickListener(this);
		llChinamobile.setOnClickListener(this);
		llGuangxi.setOnClickListener(this);
		// The yl row is wired inline and is not among the rows passed to
		// VariantHelper.updateVipViews.
		findViewById(R.id.activity_join_vip_ll_yl).setOnClickListener(this);
		priceText=(TextView)findViewById(R.id.tv_card_price);
		VariantHelper.updateVipViews(llChinatelecom, llPicc, llGuangfa, llChinamobile, llGuangxi);

		findViewById(R.id.ll_vip_desc).setOnClickListener(this);

		// Advert taps go through AppUtils.openUrl using the mappings loaded in onCreate.
		NetworkImageIndicatorView imageIndicatorView = new NetworkImageIndicatorView(this) {
			@Override
			public void onAdvertClick(AdvertResult advert) {
				String url = advert.getClick_url();
				AppUtils.openUrl(VipV6Activity.this, url, urlMappings);
			}
		};
		final int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 258);
		// Only size[1], the computed height, is used; the indicator view and its container both
		// get that height so the view fills the container.
		imageIndicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size[1]));
		LinearLayout llCarousel = (LinearLayout) findViewById(R.id.ll_carousel);
		LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) llCarousel.getLayoutParams();
		llParams.height = size[1];
		llCarousel.setLayoutParams(llParams);
		// Removes existing children so the carousel is the container's only child.
		llCarousel.removeAllViews();
		llCarousel.addView(imageIndicatorView);
		imageIndicatorView.setImageLoader(ImageLoader.getInstance(), options);
		carouselController = new CarouselController(imageIndicatorView);
		carouselController.setAutoPlay(true);
		// Auto-play uses 3000 ms for both interval arguments.
		carouselController.setInterval(3000L, 3000L);

		activityListView = (MyListView) findViewById(R.id.lv_activity);
		// The list is made non-focusable so it does not take focus when the page is shown.
		activityListView.setFocusable(false);
		activityAdapter = new VipActivityAdapter(this, activityResults);
		activityListView.setAdapter(activityAdapter);
		activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked activity's index URL opens in WebViewActivity, which appends
				// partner_id to it before loading.
				ActivityResult activityResult = (ActivityResult) parent.getAdapter().getItem(position);
				Intent inWeb = new Intent(VipV6Activity.this, WebViewActivity.class);
				inWeb.putExtra("url", activityResult.getIndex_url());
				startActivity(inWeb);
			}
		});
		findViewById(R.id.btn_more_activity).setOnClickListener(this);

		channelGridView = (MyGridView) findViewById(R.id.gv_channel);
		// Channels are added in a fixed order that the grid follows; each carries a channel id
		// that is matched against partner ids below.
		channelList = new ArrayList<BenefitChannelVo>();
		BenefitChannelVo dianxin = new BenefitChannelVo();
		dianxin.setChannelId(10);
		dianxin.setLogo(R.drawable.img_quanyi_dx);
		dianxin.setChannelName("云程行");
		channelList.add(dianxin);
		BenefitChannelVo guangfa = new BenefitChannelVo();
		guangfa.setChannelId(16);
		guangfa.setLogo(R.drawable.img_quanyi_gf);
		guangfa.setChannelName("华盛畅途卡");
		channelList.add(guangfa);
		
		BenefitChannelVo yl = new BenefitChannelVo();
		yl.setChannelId(106);
		yl.setLogo(R.drawable.img_quanyi_yl);
		yl.setChannelName("金桥畅途卡");
		channelList.add(yl);
		
		BenefitChannelVo renbao = new BenefitChannelVo();
		renbao.setChannelId(14);
		renbao.setLogo(R.drawable.img_quanyi_rb);
		renbao.setChannelName("安信畅途卡");
		channelList.add(renbao);
		BenefitChannelVo liantong = new BenefitChannelVo();
		liantong.setChannelId(18);
		liantong.setLogo(R.drawable.img_quanyi_lt);
		liantong.setChannelName("讯达畅途");
		channelList.add(liantong);
		BenefitChannelVo zenmemex = new BenefitChannelVo();
		zenmemex.setChannelId(100);
		zenmemex.setLogo(R.drawable.img_quanyi_zenmemex);
		zenmemex.setChannelName("畅途卡");
		channelList.add(zenmemex);
		// The member profile is stored as a serialized RestResult JSON string; if it is missing or
		// empty, every channel keeps its default availability and has no expiry date.
		String memberInfo = (String) PreferencesHelper.getPreference(context, "member_info");
		if (memberInfo != null && !"".equals(memberInfo)) {
			RestResult<MemberInfoMode> restResult = JsonHelper.fromJson(memberInfo, new TypeToken<RestResult<MemberInfoMode>>() {
			}.getType());
			MemberInfoMode member = restResult.getData();
			if (member != null) {
				List<LoginResult.PartnerType> partnerTypes = member.getIdentities();
				if (partnerTypes != null && partnerTypes.size() > 0) {
					// Nested scan: for every channel, each identity whose partner_id parses to the
					// channel id sets availability from is_vip (1 means available) and, when
					// invalid_time is present, an expiry date formatted as yyyy-MM-dd. If several
					// identities share a partner id, the last one wins; for example, partner_id 16
					// with is_vip 1 marks the channel with id 16 available.
					for (int i = 0; i < channelList.size(); i++) {
						for (int j = 0; j < partnerTypes.size(); j++) {
							// partner_id is converted through toString and Integer.valueOf, so a
							// non-numeric value throws NumberFormatException.
							if (channelList.get(i).getChannelId() == Integer.valueOf(partnerTypes.get(j).getPartner_id()
									.toString())) {
								if (partnerTypes.get(j).getIs_vip() == 1) {
									channelList.get(i).setAvailable(true);
								} else {
									channelList.get(i).setAvailable(false);
								}
								if (partnerTypes.get(j).getInvalid_time() != null) {
									// invalid_time is passed to new Date, so it is read as epoch
									// milliseconds.
									channelList.get(i).setExpirationDate(
											AppUtils.formatDate(new Date(partnerTypes.get(j).getInvalid_time()), "yyyy-MM-dd"));
								}
							}
						}
					}
				}
			}
		}
		channelAdapter = new BenefitChannelAdapter(context, channelList);
		channelGridView.setAdapter(channelAdapter);
		channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every channel opens VipYytActivity; the screens differ only in the channel id
				// extra.
				BenefitChannelVo sub = (BenefitChannelVo) parent.getAdapter().getItem(position);
				Intent i = new Intent();
				i.setClass(VipV6Activity.this, VipYytActivity.class);
				i.putExtra("channel", sub.getChannelId());
				startActivity(i);
			}
		});
		findViewById(R.id.btn_buy).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts auto-play each time the page returns to the foreground.
		if (carouselController != null) {
			carouselController.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Each case starts a separate screen; only the buy, free ticket and half ticket cases pass
		// extras.
		switch (v.getId()) {
		case R.id.btn_buy:
			Intent iCardDetail = new Intent();
			iCardDetail.setClass(VipV6Activity.this, ProductCardDetailV6Activity.class);
			// Uses the same product id that loadProductPrice requests, passed as a Long extra.
			iCardDetail.putExtra("productId", Long.valueOf(Constants.VIP_CARD_PRODUCT_ID));
			startActivity(iCardDetail);
			break;
		case R.id.activity_join_vip_ll_chinatelecom:
			Intent iDianxin = new Intent();
			iDianxin.setClass(VipV6Activity.this, VipDianxinActivity.class);
			startActivity(iDianxin);
			break;
		case R.id.activity_join_vip_ll_picc:
			Intent iRenbao = new Intent();
			iRenbao.setClass(VipV6Activity.this, VipRenbaoActivity.class);
			startActivity(iRenbao);
			break;
		case R.id.activity_join_vip_ll_guangfa:
			Intent iGuangfa = new Intent();
			iGuangfa.setClass(VipV6Activity.this, VipGuangfaActivity.class);
			startActivity(iGuangfa);
			break;
		case R.id.activity_join_vip_ll_chinamobile:
			Intent iYidong = new Intent();
			iYidong.setClass(VipV6Activity.this, VipYidongActivity.class);
			startActivity(iYidong);
			break;
		case R.id.activity_join_vip_ll_guangxi:
			Intent iGuangxi = new Intent();
			iGuangxi.setClass(VipV6Activity.this, VipGuangxiActivity.class);
			startActivity(iGuangxi);
			break;
		case R.id.ll_vip_desc:
			Intent iDesc = new Intent();
			iDesc.setClass(VipV6Activity.this, VipDescV6Activity.class);
			startActivity(iDesc);
			break;
		case R.id.iv_free_ticket_more:
			Intent iFree = new Intent();
			iFree.setClass(VipV6Activity.this, VipMoreProductActivity.class);
			iFree.putExtra("vip_product_type", "free_ticket");
			startActivity(iFree);
			break;
		case R.id.iv_half_ticket_more:
			Intent iHalf = new Intent();
			iHalf.setClass(VipV6Activity.this, VipMoreProductActivity.class);
			iHalf.putExtra("vip_product_type", "half_ticket");
			startActivity(iHalf);
			break;
		case R.id.btn_more_activity:
			Intent iActivity = new Intent();
			iActivity.setClass(VipV6Activity.this, VipActivityActivity.class);
			startActivity(iActivity);
			break;
		case R.id.activity_join_vip_ll_yl:
			Intent iYl = new Intent();
			iYl.setClass(VipV6Activity.this, VipUnionpayActivity.class);
			startActivity(iYl);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the VIP card product, adding the session id only when logged in, and writes
	 * sale_price into priceText on a successful reply; a failure leaves the price text unchanged.
	 */
	private void loadProductPrice() {
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(Long.valueOf(Constants.VIP_CARD_PRODUCT_ID)));
		//user info
		if(ApplicationWeekend.isLoggedIn(this)){
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity)context, false){
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				
				RestResult<ProductGetResult> result = JsonHelper.fromJson(content, new TypeToken<RestResult<ProductGetResult>>(){}.getType());
				// Both the success flag and non-null data are required before the price is shown.
				if(result!=null&&result.isSucceed() && result.getData()!=null){
					priceText.setText(result.getData().getSale_price().toString());
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

}
