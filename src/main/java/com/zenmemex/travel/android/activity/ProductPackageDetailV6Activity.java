/*
 * Shows a package product's detail screen, filled first from a cached detail JSON and then from
 * the network. On first resume InitTask reads the intent extras and builds the cache key; then
 * initViews wires the views and initWeiboApi loads the detail, and bindProduct fills the page from
 * it. Swiping between package titles feeds SkuSwitchThread, which waits for the swiping to stop
 * and then calls selectSku on the UI thread to rebind the itinerary, the order bar and the seckill
 * view. Prices come from loadPriceCalendar, which the seckill state callback and the month buttons
 * trigger. It fills selectDate, which the order button passes on.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PackageDetailAdapter;
import com.zenmemex.travel.android.adapter.TravelEditAdapter;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.CalendarView;
import com.zenmemex.travel.android.common.CustomViewpager;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.common.ProductOrderBottomView;
import com.zenmemex.travel.android.common.ProductSeckillViewV6;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DateUtils2;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.FreeActivityVo;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.ProductActivity;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TimerVo;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.TravelNoteListResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class ProductPackageDetailV6Activity extends ShareDetailActivity implements OnClickListener {
	
	/**
	 * Set by InitTask before the background step finishes, so that later onResume calls do not
	 * start the load again. It is never reset, so coming back to the screen keeps what is already
	 * bound.
	 */
	private boolean initialized;
	/**
	 * 产品id
	 */
	private long productId;
	/**
	 * 活动id
	 */
	private long activityId;
	/**
	 * sku id列表
	 */
	private String skuIds;

	/**
	 * Local cache store shared by the detail, nearby and travel-note loaders. It is created in
	 * InitTask, so every method that uses it must run after that task.
	 */
	private CommonVoDao commonVoDao;
	/**
	 * Cache key for this product's detail, filled in InitTask. Its aty is product_detail_activity_
	 * plus activityId, and its data_id is productId. The same map is used to read and delete the
	 * cached detail, and ProductCacheUpdateTask gets it too, so its entries must match what
	 * onSuccess saves.
	 */
	private Map<String,Object> queryParams = new HashMap<String,Object>();

	/**
	 * 产品详情
	 */
	private ProductGetResult productResult;
	
	//顶部banner
	private ImageView bannerView;
	//产品编号
	private TextView productNoView;
	//已售份数
	private TextView saleCountView;

	/**
	 * Month shown in the price calendar. It starts at now and is replaced by the calendar view's
	 * own Calendar, set to day 1, whenever a month button is pressed.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * SKU whose itinerary, order bar and prices are shown. It stays null until the first debounced
	 * switch reaches selectSku, and the order, seckill and month-button handlers read it.
	 */
	private ProductSku selectedSku;

	/**
	 * Travel date in yyyy-MM-dd format that is sent to the order screen. selectSku clears it; a
	 * calendar tap, or the first bookable date a price load returns, sets it.
	 */
	private String selectDate;

	/**
	 * Created on the first full title entry and interrupted in onDestroy.
	 */
	private SkuSwitchThread skuSwitchThread;

	/**
	 * Debounces package switches coming from the title indicator. Each switch appends a SKU and a
	 * timestamp. The loop polls every 500 ms, and only once the newest timestamp is more than 500
	 * ms old does it apply the last queued SKU on the UI thread. Intermediate SKUs are dropped.
	 * The loop ends when the thread is interrupted, which onDestroy does.
	 */
	class SkuSwitchThread extends Thread{
		/**
		 * Both lists are written from the title callback and read and cleared by the polling loop
		 * and its UI runnable, hence the synchronized wrappers. Their last elements pair a SKU
		 * with the time it was queued.
		 */
		public volatile List<ProductSku> skuQueue = Collections.synchronizedList(new ArrayList<ProductSku>());
		public volatile List<Long> timeQueue = Collections.synchronizedList(new ArrayList<Long>());
		/**
		 * True from the moment a switch is scheduled until the UI runnable has run. This keeps the
		 * loop from posting the same batch twice while the runnable waits on the UI thread.
		 */
		private volatile boolean pending;
		@Override
		public void run() {
			super.run();
			while(true){
				if (!pending){
					if (skuQueue.size() > 0 && timeQueue.size() > 0){
						//0.5秒没有变化，认为用户不再滑动了，找出最后一个
						if (System.currentTimeMillis() - timeQueue.get(timeQueue.size() - 1) > 500){
							pending = true;
							final ProductSku sku = skuQueue.get(skuQueue.size() - 1);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Clearing on the UI thread, before selectSku, drops every
									// queued switch that the chosen SKU supersedes.
									skuQueue.clear();
									timeQueue.clear();
									selectSku(sku);
									pending = false;
								}
							});
						}
					}
				}

				//每0.5秒判断一次
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupt from onDestroy ends the loop here. An interrupt that arrives
					// while the thread is not sleeping leaves the flag set, so the next sleep
					// throws at once.
					return;
				}
			}
		}

		/**
		 * Callers add the SKU before its timestamp. The loop reads only when both lists are
		 * non-empty, and it takes the last entry of each.
		 */
		public void addSku(ProductSku sudId){
			skuQueue.add(sudId);
		}
		public void addTimestamp(long time){
			timeQueue.add(time);
		}

	}
	//亮点图片滚动条的左右按钮，点击后左右滚动
	private ImageView leftStrengthBtn,rightStrengthBtn;

	//喜欢次数
	private TextView favoriteCountView;
	//喜欢图标
	private MyTextView favoriteIcon;
	//底部订单栏
	private ProductOrderBottomView orderBottomView;
	//秒杀活动展示View
	private ProductSeckillViewV6 seckillView;
	//产品特色View
	private FrameLayout featureContainer;
	/**
	 * Created the first time a product without itineraries is bound, and reused for later binds.
	 */
	private WebView featureWebView;
	//产品信息
	private FrameLayout productInfoContainer;
	//购买须知
	private FrameLayout buyKnowContainer;
	//温馨提示
	private FrameLayout warmPromptContainer;
	//交通位置
	private FrameLayout trafficContainer;
	//用户评论
	private FrameLayout commentContainer;
	//周边推荐
	private FrameLayout nearContainer;
	//推荐游记
	private FrameLayout travelNoteContainer;

	/**
	 * Each section layout below is inflated once, on its first bind, and kept. Later binds only
	 * reload its content and set its visibility.
	 */
	private LinearLayout productInfoLayout;
	private LinearLayout buyKnowLayout;
	private LinearLayout warmPromptLayout;
	private LinearLayout trafficLayout;
	private LinearLayout commentLayout;
	private LinearLayout nearLayout;
	private LinearLayout travelNoteLayout;

	/**
	 * One WebView per HTML section. Each is created together with its section layout and loaded
	 * with wrapped HTML from the product detail.
	 */
	private WebView productDescWeb;
	private WebView buyKnowWeb;
	private WebView warmPromptWeb;
	private WebView trafficWeb;

	/**
	 * Cache keys for the nearby and travel-note sections, built once in bindProduct. Both hold
	 * productId as refrence_id.
	 */
	private Map<String,Object> nearByQuery;
	private Map<String,Object> travelListQuery;
	/**
	 * Created, and told to load comments, only on the first bindComments call.
	 */
	private ProductCommentListViewV6 commentListView;

	//是否有缓存详情信息
	private boolean hasCachedDetail;
	//亮点图片滚动条
	private HorizontalScrollView strengthScroll;
	//亮点图片容器
	private LinearLayout strengthContainer;
	//亮点介绍
	private TextView pointIntroView;
	private MagicIndicator magicIndicator;
	/**
	 * Holds one page per SKU. Its page changes drive the title indicator, and the indicator's
	 * title-enter callbacks drive the SKU switch.
	 */
	private CustomViewpager packageViewPager;
	//Magicindicator可提供的Navigator
	private CommonNavigator commonNavigator;
	//Magicindicator的适配器
	private CommonNavigatorAdapter indicatorAdapter;
	private LinearLayout selectDateLayout;
	private RelativeLayout selectDateRoot;
	private MyTextView selectDateIcon;
	private TextView monthTitle;
	private MyTextView lastMonthBtn;
	private MyTextView nextMonthBtn;
	private CalendarView calendarView;
	/**
	 * Shows itineraryItems through travelAdapter. Tapping a scenic item opens its info screen.
	 */
	private MyListView itemsList;
	private TravelEditAdapter travelAdapter;
	private LinearLayout pointDescLayout;


	/**
	 * Backing list of the title adapter. bindSkuPages clears and refills it rather than replacing
	 * it, because the adapter keeps this same list instance.
	 */
	private List<ProductSku> skus = new ArrayList<ProductSku>();
	/**
	 * Flat rows for the itinerary list. Each day has a Travel header, then time-slot TimerVo
	 * headers, each followed either by its items or by a FreeActivityVo placeholder.
	 */
	List<Object> itineraryItems = new ArrayList<Object>();
	/**
	 * True when the SKUs checked in bindProduct carry no itinerary. It chooses between the
	 * plain-product sections and the itinerary sections.
	 */
	boolean hasNoPoints = false;
	/**
	 * 亮点图片的宽和高
	 */
	int[] strengthSizes = null;

	/**
	 * Only sets the layout here. View lookup and loading wait for InitTask, so nothing may touch
	 * views between onCreate and that task's onPostExecute.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_package_v6);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the task only until its background step has set initialized.
		if (!initialized){
			new InitTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the debounce thread; without this its loop would keep polling after the activity
		// is gone.
		if (skuSwitchThread != null) {
			skuSwitchThread.interrupt();
		}
		super.onDestroy();
	}

	/**获取产品详情并显示
	 */
	private void initWeiboApi() {
		// Loads the product detail cache-first. A cached JSON response matching queryParams is
		// parsed now and bound when the request starts; the network response then replaces both
		// the screen and the cache. A response that is not a success, or has no data, switches to
		// the off-shelf view. This needs commonVoDao and queryParams from InitTask and the views
		// from initViews.
		hasCachedDetail = false;
		List<CommonVo> cachedResult = commonVoDao.findByColumns(queryParams);
		if (cachedResult != null && cachedResult.size() > 0){
			String data = cachedResult.get(0).getData();

			RestResult<ProductGetResult> result = JsonHelper.fromJson(data, new TypeToken<RestResult<ProductGetResult>>(){}.getType());
			if (result != null){
				productResult = result.getData();
				if (productResult != null){
					hasCachedDetail = true;
				}
			}
		}

		// The session id is added only when logged in, activity_id only when positive, and sku_ids
		// only when non-empty, so absent extras send nothing.
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(productId));
		if (ApplicationWeekend.isLoggedIn(this)){
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		if (activityId > 0){
			params.put("activity_id", activityId);
		}
		if (!TextUtils.isEmpty(skuIds)){
			params.put("sku_ids", skuIds);
		}
		HttpHelper.post(context, AppConfig.productGetUrl, params,new LoadingResponseHandler((Activity) context, true){
			@Override
			public void onStart() {
				super.onStart();
				// Binds the cached copy as soon as the request starts, so the page is filled while
				// the request runs. The response then binds again over it, which is why the
				// section layouts are built only once and reused.
				if (hasCachedDetail){
					bindProduct(productResult);
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// The old cache entry is deleted before parsing, so an off-shelf or malformed
				// response also leaves no cached detail.
				commonVoDao.deleteByColumns(queryParams);
				RestResult<ProductGetResult> result = JsonHelper.
						fromJson(content, new TypeToken<RestResult<ProductGetResult>>(){}.getType());
				if (result != null && result.isSucceed() && (productResult = result.getData()) != null) {
					//获取到产品详情 可以绑定界面了
					bindProduct(productResult);
					CommonVo commonVo = new CommonVo();
					commonVo.setData_id(productId);
					commonVo.setData(content);
					// Uses the same aty and data_id values as queryParams, so the next
					// findByColumns finds this entry.
					commonVo.setAty("product_detail_activity_" + activityId);
					commonVoDao.save(commonVo);
				}else{
					//产品下架
					showOffShelf();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String content) {
				super.onFailure(arg0, content);
				// Only a failure caused by an unresolved host leads to the no-network screen. That
				// screen gets the original intent so it can start this screen again, and this
				// activity finishes. Other failures leave any cached detail on screen.
				if (arg0 != null && arg0.getCause() instanceof UnknownHostException){
					Intent intent = new Intent(ProductPackageDetailV6Activity.this.context, NoNetActivity.class);
					intent.putExtra("intent", getIntent());
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Fills the header from a detail result, then picks between two layouts. Products whose SKUs
	 * carry no itinerary get the feature, info, comment, nearby, travel-note and traffic sections,
	 * each loaded here. Otherwise those sections are hidden and the highlights and itinerary
	 * sections are shown, filled later per SKU by selectSku. This runs once for the cache and
	 * again for the network, so every step has to survive a second run.
	 */
	private void bindProduct(ProductGetResult result) {
		//banner获取焦点
		bannerView.setFocusable(true);
		bannerView.setFocusableInTouchMode(true);
		bannerView.requestFocus();
		// SKU pages are built first; the SKU itself is selected later, through the title
		// callbacks.
		bindSkuPages(result.getSkus());
		((TextView)findViewById(R.id.tv_merchant_address)).setText(TextUtils.isEmpty(result.getMerchant_city()) ? "" : result.getMerchant_city().replaceAll("市",""));

		// Requests the banner at 720x405, the same ratio that initViews uses for the banner
		// height.
		String bannerRsurl = AppUtils.resizeImageUrl(result.getBanner_rsurl(), 720f,405f);
		ImageLoader.getInstance().displayImage(bannerRsurl, bannerView, options);
		
		//产品标题
		((TextView)findViewById(R.id.tv_product_name)).setText(result.getProduct_name() == null ? "" : result.getProduct_name());
		//产品编号
		productNoView.setText(result.getProduct_no() == null ? "" : "产品编号 " + result.getProduct_no());
		//已售份数
		saleCountView.setText("已售" + result.getSale_count() + "份");
		
		// An is_favored value of 1 means favored; any other value shows the unselected icon.
		if (result.getIs_favored() == 1) {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
		} else {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
		}
		
		favoriteCountView.setText(String.valueOf(result.getFavor_count()));
		
		// The distance line is updated only when a user location exists; without one, the view
		// keeps its current visibility.
		BDLocation location = ApplicationWeekend.getInstance().getLocation();
		double distanceInKm = 0;
		if (location != null && result != null) {
			try {
				LatLng userPoint = new LatLng(location.getLatitude(), location.getLongitude());
				if (result != null && result.getLatitude() != null && result.getLongitude() != null){
					LatLng point = new LatLng(Double.parseDouble(result.getLatitude()), Double.parseDouble(result.getLongitude()));
					// DistanceUtil returns meters. Example: 12345.6 m becomes 12.3456 km and is
					// shown as 12.35km. A coordinate that fails to parse is caught below and
					// leaves the distance at 0, which hides the line.
					distanceInKm =  DistanceUtil.getDistance(userPoint, point) / 1000;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (distanceInKm > 0) {
				findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_distance)).setText(new DecimalFormat("#.##").format(distanceInKm) + "km");
			}else {
				findViewById(R.id.ll_distance).setVisibility(View.GONE);
			}
		}
		bindBuyKnow(result);
		bindWarmPrompt(result);

		List<ProductSku> skuList = result.getSkus();
		// The loop stops at the first SKU that has an itinerary. So hasNoPoints ends false if any
		// SKU has one, and true when every SKU lacks one. A null or empty list leaves the previous
		// value.
		for (int i = 0; skuList != null && i < skuList.size(); i++) {
			ProductSku sku = skuList.get(i);
			List<TravelItinerary> itineraries = sku.getTravel_itinerarys();
			hasNoPoints = itineraries == null || itineraries.size() == 0;
			if (!hasNoPoints) break;
		}
		if (hasNoPoints) {
			findViewById(R.id.ll_feature).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_travel_point).setVisibility(View.GONE);
			findViewById(R.id.ll_travel_view).setVisibility(View.GONE);
			commentContainer.setVisibility(View.VISIBLE);
			productInfoContainer.setVisibility(View.VISIBLE);
			nearContainer.setVisibility(View.VISIBLE);
			travelNoteContainer.setVisibility(View.VISIBLE);
			trafficContainer.setVisibility(View.VISIBLE);
			//动态加载产品特色描述
			String productFeature = result.getProduct_feature();
			// Created on first need and reused, so a second bind only reloads the HTML.
			if (featureWebView == null) {
				featureWebView = new WebView(context);
				featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				featureWebView.setHorizontalScrollBarEnabled(false);
				featureWebView.setVerticalScrollBarEnabled(false);
				featureWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
				featureContainer.addView(featureWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
			featureWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(productFeature),
					"text/html; charset=UTF-8", "UTF-8", null);
			// Built only once, because bindProduct runs for both the cached and the network
			// result.
			if (nearByQuery == null) {
				nearByQuery = new HashMap<String, Object>();
				nearByQuery.put("aty","product_detail_activity");
				nearByQuery.put("refrence_id",productId);
				nearByQuery.put("data_type","product_near_by");
			}
			if (travelListQuery == null) {
				travelListQuery = new HashMap<String, Object>();
				travelListQuery.put("aty","travel_list_activity");
				travelListQuery.put("data_type","travel_list");
				travelListQuery.put("refrence_id",productId);
			}
			// Loads the recommended travel notes, cache first and then network. It needs
			// travelListQuery, which is built just above.
			saveIconToCache();
			bindComments();
			//获取周边推荐列表
			loadNearbyProducts(result.getLongitude(), result.getLatitude());
			bindProductInfo(result);
			bindTraffic(result);
		}else {
			findViewById(R.id.ll_feature).setVisibility(View.GONE);
			findViewById(R.id.ll_travel_point).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_travel_view).setVisibility(View.VISIBLE);
			commentContainer.setVisibility(View.GONE);
			productInfoContainer.setVisibility(View.GONE);
			nearContainer.setVisibility(View.GONE);
			travelNoteContainer.setVisibility(View.GONE);
			trafficContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * On the first call, inflates the shared info layout with its title and a WebView; later calls
	 * only set visibility and reload. Empty buy-know text hides the whole section.
	 */
	private void bindBuyKnow(ProductGetResult result) {
		if (buyKnowLayout == null) {
			buyKnowLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_product_common_info_v6, buyKnowContainer, false);
			((TextView) buyKnowLayout.findViewById(R.id.tv_info_text)).
					setText("须知");
			buyKnowContainer.addView(buyKnowLayout);
			LinearLayout contentLayout = (LinearLayout) buyKnowLayout.findViewById(R.id.ll_content);
			buyKnowWeb = new WebView(this);
			buyKnowWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			buyKnowWeb.setHorizontalScrollBarEnabled(false);
			buyKnowWeb.setVerticalScrollBarEnabled(false);
			contentLayout.addView(buyKnowWeb,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		String buyKnow = result.getBuy_know();
		if (TextUtils.isEmpty(buyKnow)) {
			buyKnowContainer.setVisibility(View.GONE);
		}else {
			buyKnowContainer.setVisibility(View.VISIBLE);
			// Loads the HTML that AppUtils.wrapHtmlDocument wrapped, with a null base URL and the
			// UTF-8 charset named in both the MIME type and the encoding.
			buyKnowWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(buyKnow),
					"text/html; charset=UTF-8", "UTF-8", null);
		}
	}

	/**
	 * Uses the same once-only layout and WebView as bindBuyKnow, for the warm-prompt text. Empty
	 * text hides the section.
	 */
	private void bindWarmPrompt(ProductGetResult result) {
		if (warmPromptLayout == null) {
			warmPromptLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_product_common_info_v6, warmPromptContainer, false);
			((TextView) warmPromptLayout.findViewById(R.id.tv_info_text)).
					setText("温馨提示");
			warmPromptContainer.addView(warmPromptLayout);
			LinearLayout contentLayout = (LinearLayout) warmPromptLayout.findViewById(R.id.ll_content);
			warmPromptWeb = new WebView(this);
			warmPromptWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			warmPromptWeb.setHorizontalScrollBarEnabled(false);
			warmPromptWeb.setVerticalScrollBarEnabled(false);
			contentLayout.addView(warmPromptWeb,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		String warmPrompt = result.getWarm_prompt();
		if (TextUtils.isEmpty(warmPrompt)) {
			warmPromptContainer.setVisibility(View.GONE);
		}else {
			warmPromptContainer.setVisibility(View.VISIBLE);
			warmPromptWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(warmPrompt),
					"text/html; charset=UTF-8", "UTF-8", null);
		}
	}

	/**
	 * 读取缓存的推荐游记，再从网络获取并缓存
	 */
	private void saveIconToCache() {
		// Adds page number 1 to the shared key, so both the lookup and the delete in onSuccess hit
		// only the first-page entry saved below. The key then holds aty, data_type, refrence_id
		// and data_page_no, the same four fields the saved CommonVo sets.
		travelListQuery.put("data_page_no",1);
		List<CommonVo> iconCaches = commonVoDao.findByColumns(travelListQuery);
		if (iconCaches != null && iconCaches.size() > 0) {
			String iconCacheStr = iconCaches.get(0).getData();
			if (iconCacheStr != null){
				RestResult<List<TravelNoteListResult>> result = JsonHelper.
						fromJson(iconCacheStr, new TypeToken<RestResult<List<TravelNoteListResult>>>(){}.getType());
				if (result != null && result.isSucceed()){
					bindTravelNotes(result.getData());
				}
			}
		}
		Request_Params params = new Request_Params(true);
		// Asks for the first three travel notes of this product.
		params.put("page_size", 3);
		params.put("page_no",1);
		params.put("product_id", productId);
		HttpHelper.post(this, AppConfig.travelNotesListUrl, params, new LoadingResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The cache is deleted before the result is checked, so a response that is not a
				// success also removes it.
				commonVoDao.deleteByColumns(travelListQuery);
				RestResult<List<TravelNoteListResult>> travelNoteListResult = JsonHelper.
						fromJson(content, new TypeToken<RestResult<List<TravelNoteListResult>>>(){}.getType());
				if (travelNoteListResult != null && travelNoteListResult.isSucceed()){
					List<TravelNoteListResult> travelNotes = travelNoteListResult.getData();
					bindTravelNotes(travelNotes);
					CommonVo commonVo = new CommonVo();
					commonVo.setData_page_no(1L);
					commonVo.setAty("travel_list_activity");
					commonVo.setData(content);
					commonVo.setData_type("travel_list");
					commonVo.setRefrence_id(productId);
					commonVoDao.save(commonVo);
				}
			}
		});


	}

	/**
	 * Binds cached nearby products first. Then, only when the product has both coordinates, it
	 * fetches two products near them and replaces the cache. Without coordinates, any cached list
	 * stays as it is.
	 */
	private void loadNearbyProducts(String logiutude, String latitude) {
		//读取缓存并添加到layouts, 然后显示出来
		List<CommonVo> cachedResult = commonVoDao.findByColumns(nearByQuery);
		if (cachedResult != null && cachedResult.size() > 0){
			String nearbyCacheStr = cachedResult.get(0).getData();
			if (nearbyCacheStr != null){
				RestResult<List<ProductsResult>> result = JsonHelper.
						fromJson(nearbyCacheStr, new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
				if (result != null && result.isSucceed()){
					bindNearby(result.getData());
				}
			}
		}

		if (!TextUtils.isEmpty(logiutude) && !TextUtils.isEmpty(latitude)){
			Request_Params params = new Request_Params(true);
			params.put("page_no", "1");
			// First page, two products.
			params.put("page_size", 2);
			params.put("longitude", logiutude);
			params.put("latitude", latitude);
			HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					commonVoDao.deleteByColumns(nearByQuery);
					RestResult<List<ProductsResult>> result = JsonHelper.fromJson(content, new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
					if (result != null && result.isSucceed()){
						List<ProductsResult> nearByProducts = result.getData();
						bindNearby(nearByProducts);
						//保存至缓存
						CommonVo commonVo = new CommonVo();
						// These key fields match nearByQuery, which has no page number.
						commonVo.setAty("product_detail_activity");
						commonVo.setData(content);
						commonVo.setRefrence_id(productId);
						commonVo.setData_type("product_near_by");
						commonVoDao.save(commonVo);
					}
				}
			});
		}

	}

	/**
	 * Uses the same once-only pattern for the product description. The text shown is product_desc,
	 * even though the local variable is named productFeature.
	 */
	private void bindProductInfo(ProductGetResult result) {
		if (productInfoLayout == null) {
			productInfoLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_product_common_info_v6, productInfoContainer, false);
			((TextView) productInfoLayout.findViewById(R.id.tv_info_text)).
					setText("产品信息");
			productInfoContainer.addView(productInfoLayout);
			LinearLayout contentLayout = (LinearLayout) productInfoLayout.findViewById(R.id.ll_content);
			productDescWeb = new WebView(this);
			productDescWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			productDescWeb.setHorizontalScrollBarEnabled(false);
			productDescWeb.setVerticalScrollBarEnabled(false);
			contentLayout.addView(productDescWeb,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		String productFeature = result.getProduct_desc();
		if (TextUtils.isEmpty(productFeature)) {
			productInfoContainer.setVisibility(View.GONE);
		}else {
			productInfoContainer.setVisibility(View.VISIBLE);
			productDescWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(productFeature),
					"text/html; charset=UTF-8", "UTF-8", null);
		}
	}


	/**
	 * Rebuilds the travel-note rows on each call, since it runs once with cached data and again
	 * with the network result. Each banner's size comes from AppUtils.computeScaledSize at 16:9,
	 * targeting a third of the screen width less 20dp. Example: a 1080 px screen at density 3
	 * gives (1080 - 60) / 3 = 340. The image is logo_rsurl if present, else the first image, else
	 * an empty URL.
	 */
	private void bindTravelNotes(List<TravelNoteListResult> travelNotes) {
		if (travelNoteLayout == null) {
			travelNoteLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_product_common_info_v6, travelNoteContainer, false);
			((TextView) travelNoteLayout.findViewById(R.id.tv_info_text)).
					setText("推荐游记");
			travelNoteContainer.addView(travelNoteLayout);
		}
		LinearLayout contentLayout = (LinearLayout) travelNoteLayout.findViewById(R.id.ll_content);
		// Clearing first keeps a second call from appending duplicate rows.
		contentLayout.removeAllViews();
		int[] widthAndHeight = null;
		if (travelNotes != null && travelNotes.size() > 0) {
			travelNoteContainer.setVisibility(View.VISIBLE);
			int availableWidth = AppUtils.screenWidth - AppUtils.dpToPx(this,20);
			int width = AppUtils.screenWidth;
			widthAndHeight = AppUtils.computeScaledSize(width,availableWidth / 3,16,9);
		}else{
			travelNoteContainer.setVisibility(View.GONE);
		}
		for (int i = 0; travelNotes != null && i < travelNotes.size(); i++) {
			final TravelNoteListResult note = travelNotes.get(i);
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_product_travel_note_v6,
					contentLayout, false);
			ImageView iv_banner = (ImageView) item.findViewById(R.id.iv_banner);
			LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) iv_banner.getLayoutParams();
			bannerParams.width = widthAndHeight[0];
			bannerParams.height = widthAndHeight[1];
			iv_banner.setLayoutParams(bannerParams);
			TextView tv_note_title = (TextView) item.findViewById(R.id.tv_note_title);
			String logoUrl = "";
			if (note.getLogo_rsurl() != null){
				logoUrl = AppUtils.resizeImageUrl(note.getLogo_rsurl(), (float) widthAndHeight[0],(float) widthAndHeight[1]);
			}else{
				if (note.getImages() != null && note.getImages().size() > 0){
					logoUrl = AppUtils.resizeImageUrl(note.getImages().get(0).getUrl(), (float) widthAndHeight[0],(float) widthAndHeight[1]);
				}
			}
			ImageLoader.getInstance().displayImage(logoUrl, iv_banner, options);
			tv_note_title.setText(note.getTitle() == null ? "" : note.getTitle());
			contentLayout.addView(item);
			// Tapping opens the note's detail screen with the note's id.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("travel_note_id", note.getId());
					intent.setClass(ProductPackageDetailV6Activity.this, TravelDetailActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Uses the same once-only pattern for the traffic information.
	 */
	private void bindTraffic(ProductGetResult result) {
		if (trafficLayout == null) {
			trafficLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_product_common_info_v6, trafficContainer, false);
			((TextView) trafficLayout.findViewById(R.id.tv_info_text)).
					setText("交通位置");
			trafficContainer.addView(trafficLayout);
			LinearLayout contentLayout = (LinearLayout) trafficLayout.findViewById(R.id.ll_content);
			trafficWeb = new WebView(this);
			trafficWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			trafficWeb.setHorizontalScrollBarEnabled(false);
			trafficWeb.setVerticalScrollBarEnabled(false);
			contentLayout.addView(trafficWeb,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		String trafficInfo = result.getTraffic_info();
		if (TextUtils.isEmpty(trafficInfo)) {
			trafficContainer.setVisibility(View.GONE);
		}else {
			trafficContainer.setVisibility(View.VISIBLE);
			trafficWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(trafficInfo),
					"text/html; charset=UTF-8", "UTF-8", null);
		}
	}

	/**
	 * Builds the nearby section once, then refills its rows on each call, first from cache and
	 * then from the network. A null or empty list hides the section.
	 */
	private void bindNearby(List<ProductsResult> nearByProducts) {
		if (nearLayout == null) {
			nearLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_product_common_info_v6, nearContainer, false);
			((TextView) nearLayout.findViewById(R.id.tv_info_text)).
					setText("周边推荐");
			nearContainer.addView(nearLayout);
		}
		if (nearByProducts != null && nearByProducts.size() > 0) {
			nearContainer.setVisibility(View.VISIBLE);
		}else {
			nearContainer.setVisibility(View.GONE);
		}
		LinearLayout contentLayout = (LinearLayout) nearLayout.findViewById(R.id.ll_content);
		contentLayout.removeAllViews();
		for (int i = 0; nearByProducts != null && i < nearByProducts.size(); i++) {
			final ProductsResult result = nearByProducts.get(i);
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_product_near_v6,
							contentLayout, false);
			ImageView iv_banner = (ImageView) item.findViewById(R.id.iv_banner);
			TextView tv_product_name = (TextView) item.findViewById(R.id.tv_product_name);
			TextView tv_product_price = (TextView) item.findViewById(R.id.tv_product_price);
			TextView tv_product_type = (TextView) item.findViewById(R.id.tv_product_type);
			String bannerRsurl = AppUtils.resizeImageUrl(result.getBanner_rsurl(), 720f,405f);
			ImageLoader.getInstance().displayImage(bannerRsurl, iv_banner, options);
			tv_product_name.setText(result.getProduct_name() == null ? "" : result.getProduct_name());
			// A missing sale price shows the no-price string instead of a number.
			tv_product_price.setText(result.getSale_price() == null ? getResources().getString(R.string.product_no_price) : result.getSale_price().toString());
			tv_product_type.setText(AppUtils.getProductTypeName(result.getBase_type()));
			contentLayout.addView(item);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the tapped product through AppUtils.openProductDetail.
					AppUtils.openProductDetail(ProductPackageDetailV6Activity.this, result);
				}
			});
		}
	}

	/**
	 * Unlike the other sections, comments are set up and requested only on the first call; a
	 * second bindProduct leaves the existing list as it is.
	 */
	private void bindComments() {
		if (commentLayout == null) {
			commentLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_product_common_info_v6, commentContainer, false);
			((TextView) commentLayout.findViewById(R.id.tv_info_text)).
					setText("用户评论");
			commentContainer.addView(commentLayout);
			LinearLayout comment_container = (LinearLayout) commentLayout.findViewById(R.id.ll_content);
			commentListView = new ProductCommentListViewV6(this);
			commentListView.setProductId(productId);
			commentListView.setOptions(options);
			comment_container.addView(commentListView);
			commentListView.getComment();
		}
	}


	/**
	 * Looks up and wires every view, so it must run before any bind method; InitTask calls it just
	 * before initWeiboApi. It also opens the calendar on the current month and installs the
	 * listeners for calendar taps, ordering and seckill state.
	 */
	private void initViews() {
		setTitle("产品详情");
		setRight1Button(true);
		setRight1Button(this);
		setRight1Button(getResources().getString(R.string.ico_share));
		
		strengthContainer = (LinearLayout) findViewById(R.id.ll_strengths);
		strengthScroll = (HorizontalScrollView) findViewById(R.id.hsv_strengths);
		magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		packageViewPager = (CustomViewpager) findViewById(R.id.package_view_pager);
		selectDateRoot = (RelativeLayout) findViewById(R.id.rl_select_date);
		selectDateLayout = (LinearLayout) findViewById(R.id.ll_select_date);
		selectDateRoot.setOnClickListener(this);
		selectDateIcon = (MyTextView) findViewById(R.id.tv_ico_select_date);
		monthTitle = (TextView) findViewById(R.id.txt_select_month);
		lastMonthBtn = (MyTextView) findViewById(R.id.img_select_last_month);
		nextMonthBtn = (MyTextView) findViewById(R.id.img_select_next_month);
		calendarView = (CalendarView) findViewById(R.id.calendarView);
		lastMonthBtn.setOnClickListener(this);
		nextMonthBtn.setOnClickListener(this);
		itemsList = (MyListView) findViewById(R.id.lv_travel_items);
		// Only navigation is acted on; the replace, delete and add callbacks are left empty here.
		travelAdapter = new TravelEditAdapter(context, itineraryItems, new TravelEditAdapter.ItineraryListener() {
			@Override
			public void onReplace(int item) {

			}

			@Override
			public void onDelete(TravelItinerary.Item item) {

			}

			@Override
			public void onAdd(int day) {

			}

			@Override
			public void onNavigate(TravelItinerary.Item item) {
				Intent intent = new Intent(context, LocationActivity.class);
				intent.putExtra("lat", item.getLatitude());
				intent.putExtra("lng", item.getLongitude());
				intent.putExtra("address", "");
				intent.putExtra("title", "导航");
				intent.putExtra("has_bottom",false);
				// aboveLat and aboveLng are set in bindItinerary from the previous itinerary item,
				// and are passed only when both are non-empty.
				if (item.getAboveLng() != null && !"".equals(item.getAboveLng()) && item.getAboveLat() != null && !"".equals(item.getAboveLat())) {
					intent.putExtra("aboveLat",item.getAboveLat());
					intent.putExtra("aboveLng",item.getAboveLng());
				}
				startActivity(intent);
			}
		});
		itemsList.setAdapter(travelAdapter);
		itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof TravelItinerary.Item){
					TravelItinerary.Item item1 = (TravelItinerary.Item) item;
					Intent intent = new Intent(ProductPackageDetailV6Activity.this, ScenicSpotInfoActivity.class);
					intent.putExtra("travel_item",item1);
					startActivity(intent);
				}
			}
		});

		// Passes the zero-based Calendar month together with that month's day count.
		calendarView.showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),DateUtils2.daysInMonth(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)));
		monthTitle.setText(calendarView.getDate());
		calendarView.setOnClickDate(new CalendarView.OnClickListener() {
			@Override
			public void onClickDateListener(PriceListResult priceResult, int year, int month, int day) {
				// A tapped date becomes the order date, and its price is shown in the order bar.
				selectDate = AppUtils.formatDate(priceResult.getDate(), "yyyy-MM-dd");
				orderBottomView.setPrice(priceResult);
			}
		});

		//banner图片
		bannerView = (ImageView) findViewById(R.id.iv_banner);
		// The banner height is the second element of the size computed for a 720:405 ratio at full
		// screen width.
		int[] value = AppUtils.computeScaledSize(AppUtils.screenWidth,AppUtils.screenWidth, 720, 405);
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)bannerView.getLayoutParams();
		params.height = value[1];
		bannerView.setLayoutParams(params);
		//产品编号
		productNoView = (TextView) findViewById(R.id.tv_product_no);
		//已售数量
		saleCountView = (TextView) findViewById(R.id.tv_sale_count);
		FrameLayout leftLayout = (FrameLayout) findViewById(R.id.fl_left_strength);
		FrameLayout rightLayout = (FrameLayout) findViewById(R.id.fl_right_strength);
		leftStrengthBtn = (ImageView) findViewById(R.id.btn_left_strength);
		rightStrengthBtn = (ImageView) findViewById(R.id.btn_right_strength);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		//产品特色描述
		featureContainer = (FrameLayout) findViewById(R.id.fl_feature);
		pointIntroView = (TextView) findViewById(R.id.tv_point_intro);
		pointDescLayout = (LinearLayout) findViewById(R.id.ll_point_desc);
		pointDescLayout.setOnClickListener(this);

		favoriteCountView = (TextView) findViewById(R.id.tv_favorite_count);
		favoriteIcon = (MyTextView) findViewById(R.id.mtv_favorite);
		findViewById(R.id.ll_favorite).setOnClickListener(this);
		orderBottomView = (ProductOrderBottomView) findViewById(R.id.pobv_order);
		orderBottomView.setOnClickListener(new ProductOrderBottomView.OnClickListener() {
			@Override
			public void onClick(String activityId) {
				// Reads productResult, so ordering assumes the detail has been bound.
				// checkReservationAccess decides from sales_occasion_id whether the order screen
				// may open.
				int sales_occasion_id = productResult.getSales_occasion_id();
				if(DialogHelper.checkReservationAccess(ProductPackageDetailV6Activity.this, sales_occasion_id)) {
					Intent intent = new Intent();
					intent.putExtra("sku_id",selectedSku.getId());
					intent.setClass(context, ProductPackageOrderActivity.class);
					// select_date may be null when no bookable date was found or chosen.
					intent.putExtra("select_date",selectDate);
					if (!TextUtils.isEmpty(activityId)){
						// The activity id arrives from the order bar as a string and is parsed to
						// a long only when non-empty.
						intent.putExtra("activity_id",Long.parseLong(activityId));
					}
					startActivity(intent);
				}
			}
		});
		seckillView = (ProductSeckillViewV6) findViewById(R.id.psv_seckill);
		seckillView.setProductId(productId);
		seckillView.setOnSeckillViewListener(new ProductSeckillViewV6.SeckillStateListener() {
			@Override
			public void onSeckillStateChanged(int state) {
				// State 1 turns the calendar's price display off; any other state turns it on.
				// Each state change reloads prices for the selected SKU in the month currently
				// shown.
				calendarView.setHasPrice(state != 1);
				loadPriceCalendar(selectedSku.getId(), calendar);
			}
		});
		buyKnowContainer = (FrameLayout) findViewById(R.id.fl_product_buy_know);
		warmPromptContainer = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);
		productInfoContainer = (FrameLayout) findViewById(R.id.fl_product_info);
		trafficContainer = (FrameLayout) findViewById(R.id.fl_product_traffic_info);
		commentContainer = (FrameLayout) findViewById(R.id.fl_product_comment);
		nearContainer = (FrameLayout) findViewById(R.id.fl_product_near);
		travelNoteContainer = (FrameLayout) findViewById(R.id.fl_product_travel_note);
	}

	/**
	 * Turns one itinerary into flat list rows. Days are sorted by cur_day, and each day gets five
	 * time slots (morning, noon, afternoon, dusk, evening) as header-plus-placeholder pairs. A
	 * slot's first item takes the placeholder's place, and later items follow the slot's earlier
	 * ones. Empty slots before the first filled one or after the last one are removed. Each placed
	 * item records the previous item's coordinates, across days, for navigation.
	 */
	private void bindItinerary(TravelItinerary itinerary) {
		bindStrengths(itinerary);
		//点击查看全部亮点的描述
		if (TextUtils.isEmpty(itinerary.getPoint_desc())) {
			pointDescLayout.setVisibility(View.GONE);
			findViewById(R.id.v_line_point).setVisibility(View.GONE);
			// The tag holds the text that the point-description click hands to XieyiInfoActivity;
			// a null tag makes that click do nothing.
			pointDescLayout.setTag(null);
		}else {
			pointDescLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.v_line_point).setVisibility(View.VISIBLE);
			pointDescLayout.setTag(itinerary.getPoint_desc());
		}
		
		if (TextUtils.isEmpty(itinerary.getPoint_intro())) {
			pointIntroView.setVisibility(View.GONE);
		}else {
			pointIntroView.setVisibility(View.VISIBLE);
			pointIntroView.setText(itinerary.getPoint_intro());
		}
		// Cleared before rebuilding, so switching SKU does not stack itineraries on top of each
		// other.
		itineraryItems.clear();
		if (itinerary != null) {
			List<TravelItinerary.Travel> travels = itinerary.getTravels();
			//按天数排序
			Collections.sort(travels, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					int left = ((TravelItinerary.Travel) lhs).getCur_day();
					int right = ((TravelItinerary.Travel) rhs).getCur_day();
					if(left < right) {
						return -1;
					} else if(left > right) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			//写入itineraryItems集合
			//上一个行程项，跨天延续，用于导航时的上一地点
			TravelItinerary.Item upItem= null;
			// upItem is declared outside the day loop, so the first item of a day gets the last
			// item of the previous day as its starting point.
			for (int i = 0;  i < travels.size(); i++) {
				TravelItinerary.Travel travel = travels.get(i);
				List<TravelItinerary.Item> items = travel.getItems();
				itineraryItems.add(travel);

				// Five header/placeholder pairs are made for each day, paired by the timer label.
				// The day value is the index i after sorting, not cur_day.
				TimerVo timerVo1=new TimerVo();
				timerVo1.setDay(i);
				timerVo1.setTimer("上午");
				FreeActivityVo vo1 = new FreeActivityVo();
				vo1.setDay(i);
				vo1.setTimer("上午");
				TimerVo timerVo2=new TimerVo();
				timerVo2.setDay(i);
				timerVo2.setTimer("中午");
				FreeActivityVo vo2 = new FreeActivityVo();
				vo2.setDay(i);
				vo2.setTimer("中午");
				TimerVo timerVo3=new TimerVo();
				timerVo3.setDay(i);
				timerVo3.setTimer("下午");
				FreeActivityVo vo3 = new FreeActivityVo();
				vo3.setDay(i);
				vo3.setTimer("下午");
				TimerVo timerVo4=new TimerVo();
				timerVo4.setDay(i);
				timerVo4.setTimer("傍晚");
				FreeActivityVo vo4 = new FreeActivityVo();
				vo4.setDay(i);
				vo4.setTimer("傍晚");
				TimerVo timerVo5=new TimerVo();
				timerVo5.setDay(i);
				timerVo5.setTimer("晚上");
				FreeActivityVo vo5 = new FreeActivityVo();
				vo5.setDay(i);
				vo5.setTimer("晚上");

				// Slot 1's pair is always added; slots 2 to 5 are added only when the day has
				// items. So an empty day shows one morning header with its free-activity
				// placeholder.
				itineraryItems.add(timerVo1);
				itineraryItems.add(vo1);
				if (items.size()>0) {
					itineraryItems.add(timerVo2);
					itineraryItems.add(vo2);
					itineraryItems.add(timerVo3);
					itineraryItems.add(vo3);
					itineraryItems.add(timerVo4);
					itineraryItems.add(vo4);
					itineraryItems.add(timerVo5);
					itineraryItems.add(vo5);
				}

				// Keeps only items whose label exactly matches a slot label, with early morning
				// counted as morning, and gives each its slot number from 1 to 5. Items with any
				// other label are left out.
				List<TravelItinerary.Item> itemList= new ArrayList<>();
				for (TravelItinerary.Item item : items) {
					String s = item.getTimer();
					if (s.equals("上午") || s.equals("早上")) {
						item.setTimer_index(1);
						itemList.add(item);
					}else if (s.equals("中午")) {
						item.setTimer_index(2);
						itemList.add(item);
					}else if (s.equals("下午")) {
						item.setTimer_index(3);
						itemList.add(item);
					}else if (s.equals("傍晚")) {
						item.setTimer_index(4);
						itemList.add(item);
					}else if (s.equals("晚上")) {
						item.setTimer_index(5);
						itemList.add(item);
					}
				}
					// A stable sort by slot number, so items within one slot keep their server
					// order.
					Collections.sort(itemList, new Comparator() {
						@Override
						public int compare(Object lhs, Object rhs) {
							int left = ((TravelItinerary.Item) lhs).getTimer_index();
							int right = ((TravelItinerary.Item) rhs).getTimer_index();
							if(left < right) {
								return -1;
							} else if(left > right) {
								return 1;
							} else {
								return 0;
							}
						}
					});
				//按时段把行程项写入itineraryItems集合，并移除前面没有行程的时段占位
				boolean isfirst1=true;
				// isfirstN stays true until slot N receives an item. numsN counts the items
				// already placed in slot N, so the next one goes at the header's index plus that
				// count.
				boolean isfirst2=true;
				boolean isfirst3=true;
				boolean isfirst4=true;
				boolean isfirst5=true;
				int nums1=0;
				int nums2=0;
				int nums3=0;
				int nums4=0;
				int nums5=0;
				for (TravelItinerary.Item item : itemList) {
					if (item.getTimer().trim().equals("上午") || item.getTimer().trim().equals("早上")) {
						if(isfirst1){
							// Example: slot 1 holds items a and b. a replaces vo1 at its index,
							// and b goes at indexOf(timerVo1) + 2, right after a.
							int index = itineraryItems.indexOf(vo1);
							itineraryItems.remove(vo1);
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index,item);
							isfirst1=false;
							nums1 = 1;
						}else {
							int index = itineraryItems.indexOf(timerVo1);
							nums1++;
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index+nums1,item);
						}
					}else if(item.getTimer().trim().equals("中午")){

						// If the morning slot is still empty when a noon item arrives, its header
						// and placeholder are removed, so the day starts at noon.
						if (isfirst1){
							if (itineraryItems.contains(timerVo1))itineraryItems.remove(timerVo1);
							if (itineraryItems.contains(vo1))itineraryItems.remove(vo1);
						}
						if(isfirst2){
							int index = itineraryItems.indexOf(vo2);
							itineraryItems.remove(vo2);
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index,item);
							isfirst2=false;
							nums2 = 1;
						}else {
							int index = itineraryItems.indexOf(timerVo2);
							nums2++;
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index+nums2,item);
						}

					}else if(item.getTimer().trim().equals("下午")){
						// Empty earlier slots are removed only while they lead the day: slot 2 is
						// removed only when slot 1 is empty too.
						if (isfirst1){
							if (itineraryItems.contains(timerVo1))itineraryItems.remove(timerVo1);
							if (itineraryItems.contains(vo1))itineraryItems.remove(vo1);
							if (isfirst2){
								if (itineraryItems.contains(timerVo2))itineraryItems.remove(timerVo2);
								if (itineraryItems.contains(vo2))itineraryItems.remove(vo2);
							}
						}

						if(isfirst3){
							int index = itineraryItems.indexOf(vo3);
							itineraryItems.remove(vo3);
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index,item);
							isfirst3=false;
							nums3 = 1;
						}else {
							int index = itineraryItems.indexOf(timerVo3);
							nums3++;
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index+nums3,item);
						}
					}else if(item.getTimer().trim().equals("傍晚")){
						// With slot 1 filled, slot 3 is removed here only when slots 2 and 3 are
						// both still empty. So items in slots 1 and 4 remove slot 3's pair and
						// leave slot 2's placeholder.
						if (isfirst1){
							if (itineraryItems.contains(timerVo1))itineraryItems.remove(timerVo1);
							if (itineraryItems.contains(vo1))itineraryItems.remove(vo1);
							if (isfirst2){
								if (itineraryItems.contains(timerVo2))itineraryItems.remove(timerVo2);
								if (itineraryItems.contains(vo2))itineraryItems.remove(vo2);
								if (isfirst3){
									if (itineraryItems.contains(timerVo3))itineraryItems.remove(timerVo3);
									if (itineraryItems.contains(vo3))itineraryItems.remove(vo3);
								}
							}
						}else {
							if (isfirst2){
							if (isfirst3){
								if (itineraryItems.contains(timerVo3))itineraryItems.remove(timerVo3);
								if (itineraryItems.contains(vo3))itineraryItems.remove(vo3);
							}}
						}
						if(isfirst4){
							int index = itineraryItems.indexOf(vo4);
							itineraryItems.remove(vo4);
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index,item);
							isfirst4=false;
							nums4 = 1;
						}else {
							int index = itineraryItems.indexOf(timerVo4);
							nums4++;
							if (upItem!=null){
								item.setAboveLng(upItem.getLongitude());
								item.setAboveLat(upItem.getLatitude());
							}
							itineraryItems.add(index+nums4,item);
						}
					}else if(item.getTimer().trim().equals("晚上")){
						// The same leading-slot removal as above, for an evening item, extended to
						// slot 4.
						if (isfirst1){
							if (itineraryItems.contains(timerVo1))itineraryItems.remove(timerVo1);
							if (itineraryItems.contains(vo1))itineraryItems.remove(vo1);
							if (isfirst2){
								if (itineraryItems.contains(timerVo2))itineraryItems.remove(timerVo2);
								if (itineraryItems.contains(vo2))itineraryItems.remove(vo2);
								if (isfirst3){
									if (itineraryItems.contains(timerVo3))itineraryItems.remove(timerVo3);
									if (itineraryItems.contains(vo3))itineraryItems.remove(vo3);
									if (isfirst4){
										if (itineraryItems.contains(timerVo4))itineraryItems.remove(timerVo4);
										if (itineraryItems.contains(vo4))itineraryItems.remove(vo4);
									}
								}
							}else {
								if (isfirst3){
									if (isfirst4){
										if (itineraryItems.contains(timerVo4))itineraryItems.remove(timerVo4);
										if (itineraryItems.contains(vo4))itineraryItems.remove(vo4);
									}
								}
							}
						}else {
							if (isfirst2){
								if (isfirst3){
									if (itineraryItems.contains(timerVo3))itineraryItems.remove(timerVo3);
									if (itineraryItems.contains(vo3))itineraryItems.remove(vo3);
								}
							}else {
								if (isfirst3){
									if (isfirst4){
										if (itineraryItems.contains(timerVo4))itineraryItems.remove(timerVo4);
										if (itineraryItems.contains(vo4))itineraryItems.remove(vo4);
									}
								}
							}
						}
							// The first evening item takes vo5's position; later evening items
							// follow it, after timerVo5.
							if(isfirst5){
								int index = itineraryItems.indexOf(vo5);
								Object o = itineraryItems.get(index - 1);
								if(o instanceof TimerVo){
									TimerVo o1 = (TimerVo) o;
								}
								itineraryItems.remove(vo5);
								if (upItem!=null){
									item.setAboveLng(upItem.getLongitude());
									item.setAboveLat(upItem.getLatitude());
								}
								itineraryItems.add(index,item);
								nums5 = 1;
								isfirst5=false;
							}else {
								int index = itineraryItems.indexOf(timerVo5);
								nums5++;
								if (upItem!=null){
									item.setAboveLng(upItem.getLongitude());
									item.setAboveLat(upItem.getLatitude());
								}
								itineraryItems.add(index+nums5,item);
							}
					}else {
						item = upItem;
					}
					// Each placed item becomes the navigation starting point for the next one.
					upItem = item;
				}
				// Removes trailing empty slots from evening backwards, stopping at the first
				// filled slot; slot 1 is never removed here. Example: items only in the afternoon
				// leave the day header, the afternoon header and its items, because noon and
				// morning were removed when the first afternoon item was placed.
				if (isfirst5) {
					if (itineraryItems.contains(timerVo5)) itineraryItems.remove(timerVo5);
					if (itineraryItems.contains(vo5)) itineraryItems.remove(vo5);
					if (isfirst4) {
						if (itineraryItems.contains(timerVo4)) itineraryItems.remove(timerVo4);
						if (itineraryItems.contains(vo4)) itineraryItems.remove(vo4);
						if (isfirst3) {
							if (itineraryItems.contains(timerVo3)) itineraryItems.remove(timerVo3);
							if (itineraryItems.contains(vo3)) itineraryItems.remove(vo3);
							if (isfirst2) {
								if (itineraryItems.contains(timerVo2)) itineraryItems.remove(timerVo2);
								if (itineraryItems.contains(vo2)) itineraryItems.remove(vo2);
							}
						}
					}
				}
			}
		}
		// The adapter reads itineraryItems directly, so one notify after rebuilding refreshes the
		// list.
		travelAdapter.notifyDataSetChanged();
	}

	/**
	 * Creates one pager page per SKU, showing its name and two detail lists, and points the title
	 * indicator at the same SKUs. The navigator and its adapter are created once; later calls
	 * refill the shared skus list and notify. The page listener is cleared and added again, so
	 * repeated binds do not forward each scroll twice.
	 */
	private void bindSkuPages(List<ProductSku> skuList) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < skuList.size(); i++) {
			ProductSku sku = skuList.get(i);
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_package_detail_in_detail,packageViewPager,false);
			((TextView)view.findViewById(R.id.tv_sku_name)).setText(sku.getSku_name() == null ? "" : sku.getSku_name());
			((MyListView)view.findViewById(R.id.lv_package_details)).setAdapter(new PackageDetailAdapter(sku.getDetails()));
			((MyListView)view.findViewById(R.id.lv_virtual_details)).setAdapter(new PackageDetailAdapter(sku.getVirtuals()));
			views.add(view);
			packageViewPager.addPageView(view,i);
		}
		// A new pager adapter is set on each bind, holding the freshly inflated pages.
		packageViewPager.setAdapter(new ViewPagerAdapter(views));
		if (commonNavigator == null) {
			commonNavigator = new CommonNavigator(this);
		}
		skus.clear();
		skus.addAll(skuList);
		if (indicatorAdapter == null) {
			indicatorAdapter = new PackageTitleAdapter(skus);
		}
		if (commonNavigator.getAdapter() == null) {
			commonNavigator.setAdapter(indicatorAdapter);
		} else {
			commonNavigator.getAdapter().notifyDataSetChanged();
		}
		if (magicIndicator.getNavigator() == null) {
			magicIndicator.setNavigator(commonNavigator);
		}
		packageViewPager.clearOnPageChangeListeners();
		// Forwarding scroll and selection to the indicator moves the titles and fires their enter
		// callbacks, which queue the SKU switch.
		packageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				packageViewPager.setCurrentPosition(position);
				magicIndicator.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				magicIndicator.onPageScrollStateChanged(state);
			}
		});
	}

	/**
	 * Applies a SKU chosen through the debounce thread. The old date is dropped so an order cannot
	 * carry a date from another SKU. Prices are marked as shown again, and the order bar and
	 * seckill view get the new SKU. Prices are not loaded here; loadPriceCalendar runs from the
	 * seckill state callback and the month buttons. Only the first itinerary is bound, and a SKU
	 * without itineraries leaves the previous list.
	 */
	private void selectSku(ProductSku sku) {
		selectDate = null;
		selectedSku = sku;
		calendarView.setHasPrice(true);
		orderBottomView.setSku(sku);
		seckillView.setSku(selectedSku);
		List<TravelItinerary> itineraries = sku.getTravel_itinerarys();
		if (itineraries != null && itineraries.size() > 0) {
			bindItinerary(itineraries.get(0));
		}
	}

	/**
	 * Shows up to three highlight images for the itinerary in the horizontal strip, and lines the
	 * scroll buttons up with them.
	 */
	private void bindStrengths(TravelItinerary itinerary) {
		if (itinerary.getPoints() != null && itinerary.getPoints().size() != 0) {
			strengthScroll.setVisibility(View.VISIBLE);
		}else {
			strengthScroll.setVisibility(View.GONE);
		}
		strengthContainer.removeAllViews();
		LinearLayout.LayoutParams params;
		if(strengthSizes == null) {
			// Computed only once. The target width is a third of the screen less 32dp of margins,
			// at 4:3. Example: a 1080 px screen at density 3 gives (1080 - 96) / 3 = 328.
			strengthSizes = AppUtils.computeScaledSize(AppUtils.screenWidth, (int) ((AppUtils.screenWidth - AppUtils.dpToPx(this,4 * 2 * 4)) / 3f), 4, 3);
		}
		//根据设施图片的实际高度，居中显示左右滑动按钮
		int margin = (strengthSizes[1] - AppUtils.dpToPx(this,25)) / 2;
		// The top margin centres the 25dp scroll buttons on the image height: (image height -
		// 25dp) / 2.
		FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftStrengthBtn.getLayoutParams();
		leftParams.topMargin = margin;
		leftStrengthBtn.setLayoutParams(leftParams);
		
		FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightStrengthBtn.getLayoutParams();
		rightParams.topMargin = margin;
		rightStrengthBtn.setLayoutParams(rightParams);
		
		for (int j = 0; itinerary.getPoints() != null && j < 3 && j < itinerary.getPoints().size(); j++) {
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_strengths_in_detail, null);
			ImageView iv_strength = (ImageView) item.findViewById(R.id.iv_strength);
			TextView tv_strength = (TextView) item.findViewById(R.id.tv_strength);
			params = new LinearLayout.LayoutParams(strengthSizes[0], strengthSizes[1]);
			LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) tv_strength.getLayoutParams();
			textParams.width = strengthSizes[0];
			// With at most three items, every one gets the 8dp right gap.
			if (j < 4){
				//设置item间的间距
				params.rightMargin = AppUtils.dpToPx(this,8);
				textParams.rightMargin = AppUtils.dpToPx(this,8);
			}
			iv_strength.setLayoutParams(params);
			tv_strength.setLayoutParams(textParams);
			strengthContainer.addView(item);
			TravelItinerary.Point point = itinerary.getPoints().get(j);
			String points = AppUtils.resizeImageUrl(point.getBanner_rsurl(), (float)strengthSizes[0],(float)strengthSizes[1]);
			ImageLoader.getInstance().displayImage(points, iv_strength, options);
		}
	}
	
	/**
	 * Requests the price list for one SKU from a start date over a number of days, then updates
	 * the calendar and the order bar. In the current month it starts today and asks for the rest
	 * of the month. Example: in a 31-day month on the 10th, it asks from today with day_limit 21.
	 * A later year, or a month number not before today's, starts at selectedCal with the whole
	 * month. Anything else, such as an earlier month of this year, returns without a request.
	 */
	private void loadPriceCalendar(final long skuId, Calendar selectedCal) {
		int days = DateUtils2.daysInMonth(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH));
		Calendar today = Calendar.getInstance();
		final String startDate;
		if (today.get(Calendar.YEAR) == selectedCal.
				get(Calendar.YEAR) && today.get(Calendar.MONTH) == selectedCal.get(Calendar.MONTH)) {
			days -= today.get(Calendar.DAY_OF_MONTH);
			startDate = AppUtils.formatCalendarDate(today);
		}else{
			if (today.get(Calendar.YEAR) < selectedCal.get(Calendar.YEAR)
					|| today.get(Calendar.MONTH) <= selectedCal.get(Calendar.MONTH)){
				startDate = AppUtils.formatCalendarDate(selectedCal);
			}
			else {
				return;
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("sku_id", skuId);
		params.put("tour_date", startDate);
		params.put("day_limit", days);
		HttpHelper.post(this, AppConfig.orderPriceListUrl, params, new LoadingResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				RestResult<List<PriceListResult>> result = JsonHelper.fromJson(content, new TypeToken<RestResult<List<PriceListResult>>>(){}.getType());
				if (result != null && !result.isFailed()){
					List<PriceListResult> selectDates = new ArrayList<PriceListResult>();
					// Only the first salable date with a positive count is preselected. It sets
					// the order bar price and selectDate and becomes the single selected date. The
					// whole list still goes to the calendar as the optional dates.
					for (PriceListResult item : result.getData()) {
						if (item.isSalable() && item.getCount() > 0){
							selectDates.add(item);
							orderBottomView.setPrice(item);
							selectDate = AppUtils.formatDate(item.getDate(),"yyyy-MM-dd");
							break;
						}
					}
					// When no date is bookable the order bar price is cleared, and selectDate
					// keeps whatever it held.
					if (selectDates.size() == 0){
						orderBottomView.setPrice(null);
					}
					calendarView.setSelectedDates(selectDates);
					calendarView.setOptionalDate(result.getData());
				}else{
					// A failed result clears the price and both calendar lists.
					orderBottomView.setPrice(null);
					calendarView.setSelectedDates(new ArrayList<PriceListResult>());
					calendarView.setOptionalDate(new ArrayList<PriceListResult>());
				}
			}

			@Override
			public void onFailure(Throwable arg0, String content) {
				super.onFailure(arg0, content);
				orderBottomView.setPrice(null);
				calendarView.setSelectedDates(new ArrayList<PriceListResult>());
				calendarView.setOptionalDate(new ArrayList<PriceListResult>());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches clicks on the views registered with this activity, by id. The share button id
		// belongs to the right button that setRight1Button configures.
		switch (v.getId()) {
		case R.id.img_select_last_month:
		{
			calendarView.showPreviousMonth();
			monthTitle.setText(calendarView.getDate());
			// The view's calendar is taken and set to the 1st, so loadPriceCalendar starts a later
			// month at its first day.
			calendar = calendarView.getCalendar();
			calendar.set(Calendar.DATE,1);
			Logger.logInfo("last calendar: " + AppUtils.formatCalendarDate(calendar));
			loadPriceCalendar(selectedSku.getId(), calendar);
			break;
		}
		case R.id.img_select_next_month:
		{
			calendarView.showNextMonth();
			monthTitle.setText(calendarView.getDate());
			calendar = calendarView.getCalendar();
			calendar.set(Calendar.DATE,1);
			Logger.logInfo("last calendar: " + AppUtils.formatCalendarDate(calendar));
			loadPriceCalendar(selectedSku.getId(), calendar);
			break;
		}
		case R.id.fl_left_strength:
		{
			// The left frame scrolls the strip forward by one image. It scrolls only while scrollX
			// is at most the container width minus three images and two gaps, and it snaps to the
			// next image boundary. Example: image 328 px, gap 24 px, step 352; scrollX 100 goes to
			// 352.
			int scrollX = strengthScroll.getScrollX();
			int spacing = AppUtils.dpToPx(this,8);
			int gap = strengthSizes[0] + spacing;
			//已滚动到末尾时不再滚动
			if (scrollX <= strengthContainer.getWidth() - strengthSizes[0] * 3 - spacing * 2){
				int n = scrollX / gap;
				strengthScroll.smoothScrollTo((n + 1) * gap, strengthScroll.getScrollY());
			}
			break;
		}
		case R.id.fl_right_strength:
		{
			// Scrolls back to an image boundary. A partly scrolled position snaps back to the
			// start of the current image, an exact boundary moves one image back, and at 0 nothing
			// happens. Example with step 352: scrollX 400 goes to 352, and scrollX 704 also goes
			// to 352.
			int scrollX = strengthScroll.getScrollX();
			int spacing = AppUtils.dpToPx(this,8);
			int gap = strengthSizes[0] + spacing;
			int n = scrollX / gap;
			if (n == 0 && scrollX % gap == 0) break;
			if ((scrollX % gap) > 0){
				gap *= n;
			}else{
				gap *= (n - 1);
			}
			strengthScroll.smoothScrollTo(gap >= 0 ? gap : 0, strengthScroll.getScrollY());
			break;
		}
		case R.id.ll_point_desc:
		{
			// The text comes from the tag set in bindItinerary.
			String contentStr = (String)v.getTag();
			if (!TextUtils.isEmpty(contentStr)){
				Intent intent = new Intent(context, XieyiInfoActivity.class);
				intent.putExtra("content", contentStr);
				intent.putExtra("only_content", true);
				intent.putExtra("title", "全部亮点");
				startActivity(intent);
			}
			break;
		}
		case R.id.rl_select_date:
		{
			// Toggles the date panel and swaps the arrow icon to match.
			if (selectDateLayout.getVisibility() == View.VISIBLE){
				selectDateLayout.setVisibility(View.GONE);
				selectDateIcon.setText(getResources().getString(R.string.ico_arrows_down));
			}else{
				selectDateLayout.setVisibility(View.VISIBLE);
				selectDateIcon.setText(getResources().getString(R.string.ico_arrows_up));
			}
			break;
		}
		case R.id.ll_favorite:
		{
			toggleFavorite();
			break;
		}
		case R.id.btn_right1:
		{
			// Sharing waits until a detail is bound. The URL fills AppConfig.detailUrl with the
			// base type and the id.
			if (productResult != null) {
				String shareUrl = String.format(AppConfig.detailUrl, productResult.getBase_type(), productResult.getId());
				showShareMenu(shareUrl, productResult.getProduct_name(), productResult.getProduct_feature(), productResult.getLogo_rsurl());
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 喜欢或取消喜欢
	 */
	private void toggleFavorite() {
		// A logged-out user goes to the login screen with flag 200; otherwise the current
		// is_favored value decides between add and remove. On success the shown count is parsed,
		// moved by one and written back to productResult; for example, 12 becomes 13 after a new
		// favorite. The change is posted on the event bus, and the cached detail is rewritten on a
		// new thread with queryParams as its key. Nothing happens if the detail has not loaded.
		if (!ApplicationWeekend.isLoggedIn(context)) {
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			intent.putExtra("trunFlag", 200);
			startActivity(intent);
		}else if (productResult != null) {
			FavoriteToggler.toggleFavorite(productResult.getIs_favored() == 1, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
				@Override
				public void onFavoriteChanged(boolean success, boolean isFavored) {
					if (success) {
						int count;
						if (isFavored) {
							favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
							count = Integer.parseInt(favoriteCountView.getText().toString());
							count += 1;
							productResult.setFavor_count(count);
							favoriteCountView.setText(String.valueOf(count));
						}else {
							favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
							count = Integer.parseInt(favoriteCountView.getText().toString());
							count -= 1;
							productResult.setFavor_count(count);
							favoriteCountView.setText(String.valueOf(count));
						}
						productResult.setIs_favored((isFavored ? 1 : 0));
						BusEvent.FavorEvent event = new BusEvent.FavorEvent();
						event.setAdd(isFavored);
						event.setProductId(productId);
						Bus.getDefault().post(event);
						new Thread(new ProductCacheUpdateTask(productResult,commonVoDao,queryParams)).start();
					}
				}
			});
		}
	}
	
	/**
	 * Replaces the content with the off-shelf panel and hides the share button. It runs for any
	 * response that is not a success with data, even after a cached detail was shown.
	 */
	private void showOffShelf() {
		setTitle("产品下架");
		setRight1Button(false);
		findViewById(R.id.rl_content).setVisibility(View.GONE);
		findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}

	/**
	 * Title adapter for the package indicator: one title per SKU, labelled by letter with its
	 * price per person count, changing colour on selection. When a title fully enters the selected
	 * position, its SKU is queued with the debounce thread.
	 */
	class PackageTitleAdapter extends CommonNavigatorAdapter {
		private List<ProductSku> skuList;
		public PackageTitleAdapter(List<ProductSku> skuList) {
			super();
			this.skuList = skuList;
		}

		@Override
		public int getCount() {
			return skuList.size();
		}

		@Override
		public IPagerTitleView getTitleView(Context context, final int index) {
			final CommonPagerTitleView titleView = new CommonPagerTitleView(ProductPackageDetailV6Activity.this);
			titleView.setContentView(R.layout.item_packagev6_indicator);
			final TextView titleText = (TextView) titleView.findViewById(R.id.tv_title);
			final TextView priceText = (TextView) titleView.findViewById(R.id.tv_price);
			final View lineView = titleView.findViewById(R.id.v_line);
			final ProductSku sku = skuList.get(index);
			// Titles are lettered by index: 0 gives A, and 2 gives C.
			titleText.setText("套餐" + (char)('A' + index));
			boolean hasDoActivity = false;
			List<ProductActivity> activities = sku.getActivitys();
			//取最后一个类型为31或32的活动
			ProductActivity selectedA = null;
			// Keeps the last activity of type 31 or 32; hasDoActivity turns true if any of them
			// has do_activity 1.
			for (int i = 0; activities != null && i < activities.size(); i++) {
				ProductActivity activity = activities.get(i);
				if ("31".equals(String.valueOf(activity.getType())) ||
						"32".equals(String.valueOf(activity.getType()))) {
					if (activity.getDo_activity() == 1) {
						hasDoActivity = true;
					}
					selectedA = activity;
				}
			}
			if (hasDoActivity) {
				// The price line is the renminbi string, the price, then "/" and the adult plus
				// child count with the person suffix. Example: price 299 with 2 adults and 1 child
				// gives the symbol followed by 299/3人. A null price shows nothing.
				priceText.setText(selectedA.getActivity_price() == null ? "" : getResources().getString(R.string.renminbi) + selectedA.getActivity_price().toString() + "/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) +"人");
			}else {
				priceText.setText(sku.getSale_price() == null ? "" : getResources().getString(R.string.renminbi) + sku.getSale_price().toString() + "/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) +"人");
			}
			
			titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

				@Override
				public void onSelected(int index, int totalCount) {
					titleView.setBackgroundColor(ProductPackageDetailV6Activity.this.getResources().getColor(R.color.green));
					titleText.setTextColor(ProductPackageDetailV6Activity.this.getResources().getColor(R.color.white));
					priceText.setTextColor(ProductPackageDetailV6Activity.this.getResources().getColor(R.color.white));
					lineView.setVisibility(View.GONE);
				}

				@Override
				public void onDeselected(int index, int totalCount) {
					titleView.setBackgroundColor(ProductPackageDetailV6Activity.this.getResources().getColor(R.color.white));
					titleText.setTextColor(ProductPackageDetailV6Activity.this.getResources().getColor(R.color.black));
					priceText.setTextColor(ProductPackageDetailV6Activity.this.getResources().getColor(R.color.black));
					lineView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {

				}

				@Override
				public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
					// Only a full entry (percent 1) queues a switch, so partial scroll frames do
					// not. The class lock makes sure the thread is created once even if callbacks
					// overlap.
					if (percent == 1) {
						synchronized (ProductPackageDetailV6Activity.class) {
							Logger.logInfo("i: " + index + " i1: " + totalCount + " v: " + percent + " b: " + leftToRight);
							if (skuSwitchThread == null){
								skuSwitchThread = new SkuSwitchThread();
								skuSwitchThread.start();
							}
							skuSwitchThread.addSku(sku);
							skuSwitchThread.addTimestamp(System.currentTimeMillis());
						}
					}
				}
			});
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jumps to the page without animation. The page listener then moves the
					// indicator, which fires onEnter and queues the SKU.
					packageViewPager.setCurrentItem(index,false);
				}
			});
			return titleView;
		}

		@Override
		public IPagerIndicator getIndicator(Context context) {
			// No indicator is supplied, so selection shows only through the title colours.
			return null;
		}
	}
	/**
	 * Reads the intent extras and prepares the cache on a background thread, then wires the views
	 * and loads the detail on the UI thread. productId and activity_id are read as longs, 0 if
	 * absent, and sku_ids as a string.
	 */
	class InitTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			initialized = true;
			productId = getIntent().getLongExtra("productId", 0);
			activityId = getIntent().getLongExtra("activity_id", 0);
			skuIds = getIntent().getStringExtra("sku_ids");
			commonVoDao = new CommonVoDao(context);
			// Same key shape as the CommonVo saved in initWeiboApi: aty with the activity id
			// appended, plus data_id.
			queryParams.put("aty", "product_detail_activity" + "_" + activityId);
			queryParams.put("data_id",productId);
			return null;
		}

		@Override
		protected void onPostExecute(Void Void) {
			super.onPostExecute(Void);
			onPostInit(Void);
		}

		/**
		 * initViews must come first, since initWeiboApi's callbacks bind into the views it looks
		 * up.
		 */
		protected void onPostInit(Void aVoid){
			initViews();
			initWeiboApi();
		}
	}
}
