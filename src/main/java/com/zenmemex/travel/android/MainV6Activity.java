/*
 * Builds and runs the home screen: a pull-to-refresh product list whose header holds a carousel,
 * two entry grids, a flash-sale card with a countdown, scrolling headlines, a paged destination
 * strip and a row of city buttons. Most section loaders first bind the last response cached in
 * CommonVoDao under an aty/data_type key. They then post a network request, and a successful reply
 * replaces both the views and the cached row. loadAllData runs every loader. reloadData resets the
 * list and the top bar before calling it again; a pull-down, a city returned from
 * SelectCityActivity, or an accepted location-based city switch triggers it. After products
 * arrive, a delayed handler starts one driving-route search per product that has coordinates and
 * writes the formatted distance back into that product.
 */
package com.zenmemex.travel.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.CustomizationTravelActivity;
import com.zenmemex.travel.android.activity.DestinationActivity;
import com.zenmemex.travel.android.activity.FlashSaleActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.HeadlineActivity;
import com.zenmemex.travel.android.activity.HeadlineDetailActivity;
import com.zenmemex.travel.android.activity.PreferenceItineraryDetailActivity;
import com.zenmemex.travel.android.activity.SearchActivity;
import com.zenmemex.travel.android.activity.SelectCityActivity;
import com.zenmemex.travel.android.activity.TravelDetailActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.driving.DrivingActivityActivity;
import com.zenmemex.travel.android.activity.yuexiangxing.YueXiangXingActivity;
import com.zenmemex.travel.android.adapter.AdvertAdapter;
import com.zenmemex.travel.android.adapter.DestinationBannerAdapter;
import com.zenmemex.travel.android.adapter.RouteListAdapter;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.TimeDownV6;
import com.zenmemex.travel.android.common.VerticalTextview;
import com.zenmemex.travel.android.common.mygallery.AutoScroller;
import com.zenmemex.travel.android.common.mygallery.MyNetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.receiver.Zenmemex_Service;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.DialogFactory;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.UpdateUtils;
import com.zenmemex.travel.android.vo.ActivityDetailResult;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 *
 */
public class MainV6Activity extends ChanelActivity implements View.OnClickListener {

	/**
	 * Flash-sale card views, looked up on the activity layout in handleBackPress and filled by
	 * bindSeckill from the first product of the first module that has products.
	 */
	private ImageView bannerImage;
	private TextView productNameText;
	private TextView productPriceText;
	private TextView quotaText;
	private ImageView seckillBannerImage;
	private TextView seckillNameText;
	private TextView seckillPriceText;
	private Button seckillBuyButton;

	
	/**
	 * Cycles the three yueImageIds drawables every 5 seconds; a click on it opens
	 * YueXiangXingActivity through onClick.
	 */
	private ViewFlipper yueXiangXingFlipper;
	
	/**
	 * Wraps the carousel indicator view. bindAdverts and clearAdverts cast getView() back to
	 * MyNetworkImageIndicatorView to swap its data, then call start(); onResume also calls
	 * start().
	 */
	private AutoScroller carouselController;

	// 产品列表
	private MPullToRefreshListView refreshList;
	/**
	 * Built over displayProducts itself, so clearing or filling that list and then calling
	 * notifyDataSetChanged is how the visible rows change.
	 */
	private RouteListAdapter productsAdapter;
    /**
     * recommendProducts receives each successful product response and is copied into
     * displayProducts. reloadData clears both before a new load, so after a reload they hold the
     * same items.
     */
    private List<ProductsResult> recommendProducts = new ArrayList<ProductsResult>();
	private List<ProductsResult> displayProducts = new ArrayList<ProductsResult>();
	private VerticalTextview scrollText;
	private LinearLayout seckillLayout;
	private Button seckillOrderButton;
	private LinearLayout drivingLayout;
	/**
	 * Countdown for the flash sale; bindSeckill feeds it the server time and the next start and
	 * end times, and its state listener toggles the order button.
	 */
	private TimeDownV6 seckillTimer;
	private MyGridView advertGrid4;
	private MyGridView advertGrid2;
	/**
	 * Backing list of advertAdapter4. bindAdverts only appends to it, so clearAdverts must empty
	 * it before each bind or entries would pile up.
	 */
	private List<AdvertResult> centerAdverts = new ArrayList<AdvertResult>();
	/**
	 * Holds the two fixed entries created in handleBackPress; the grid's click handler treats
	 * index 0 specially and opens the other entry's click_url.
	 */
	private List<AdvertResult> topAdverts = new ArrayList<AdvertResult>();
	/**
	 * These aty/data_type maps are the CommonVoDao lookup keys. Each loader's save step writes a
	 * CommonVo with the same aty and data_type, and a mismatch would leave the cache never found
	 * and never deleted.
	 */
	private Map<String, Object> advertParams = new HashMap<String, Object>();
	private Map<String, Object> seckillParams = new HashMap<String, Object>();
	private Map<String, Object> headlineParams = new HashMap<String, Object>();
    Map<String, Object> themeParams = new HashMap<String, Object>();
    Map<String, Object> destinationParams = new HashMap<String, Object>();
    Map<String, Object> cityParams = new HashMap<String, Object>();
	/**
	 * Added to the flipper in this order, so the first drawable is shown first.
	 */
	int[] yueImageIds = new int[]{R.drawable.img_home_yue1, R.drawable.img_home_yue2, R.drawable.img_home_yue3};
    private AdvertResult selectedAdvert = null;
	private CommonVoDao commonVoDao;
	/**
	 * Loaded once in onCreate and passed to every AppUtils.openUrl call in this class, which uses
	 * it to map a URL onto an in-app action.
	 */
	private List<UrlMappingVo> urlMappings;
    ViewPager destinationPager;
    LinearLayout indicatorLayout;
    LinearLayout destinationCityLayout;
    /**
     * Height in pixels of one destination tile, computed in handleBackPress and reused for the
     * pager height, the arrow offsets and each DestinationBannerAdapter.
     */
    int destinationItemHeight;
    RelativeLayout recommendLayout;
    FrameLayout leftArrow;
    FrameLayout rightArrow;
    private ImageView carImage;
    private AdvertAdapter advertAdapter4;
    private AdvertAdapter advertAdapter2;
	private int pageState;
	/**
	 * Kept in a final field so the same instance registered in onCreate is the one removed in
	 * onDestroy.
	 */
	private final BDListener locationListener = new BDListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the DAOs and key maps must exist and handleBackPress must have built the
		// views before loadAllData, because each loader binds cached data synchronously.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_v6);
		// Reading the mappings here makes them available to every click handler created later in
		// handleBackPress.
		urlMappings = new UrlMappingDao(this).findAll();
		commonVoDao = new CommonVoDao(this);

		// The key maps are filled before loadAllData; the cache lookups and deletes in every
		// loader use them.
		advertParams.put("aty", "main_activity");
		advertParams.put("data_type", "main_advert");
		seckillParams.put("aty", "main_activity");
		seckillParams.put("data_type", "main_activity");
        themeParams.put("aty", "main_activity");
        themeParams.put("data_type", "main_activity_theme");
		headlineParams.put("aty", "main_activity");
		headlineParams.put("data_type", "main_toutiao");
        destinationParams.put("aty", "main_activity");
        destinationParams.put("data_type", "main_recommend_desnation");
        cityParams.put("aty", "main_activity");
        cityParams.put("data_type", "main_recommend_desnation_city");
		// Sets up the top bar, the product list and every header view. loadAllData relies on
		// carouselController, advertAdapter4, scrollText, indicatorLayout and the other views
		// created here.
		handleBackPress();

		// If a city was stored earlier, it is shown on the left button and geocoded; the callback
		// stores the coordinates under lng_selected_city and lat_selected_city.
		String cityName = (String) PreferencesHelper.getPreference(this, "city_name");
		if (!StringUtils.isEmpty(cityName)) {
			setLeftButton("我在" + cityName);
            AccountUtils.geocodeAddress(context, cityName, new AccountUtils.GeocodeListener(){
                    @Override
                    public void onLocated(String lng, String lat) {
                        PreferencesHelper.putStrings(context, new String[]{ "lng_selected_city", lng});
                        PreferencesHelper.putStrings(context, new String[]{ "lat_selected_city", lat});
                    }
                });
		}

		((ApplicationWeekend) getApplication()).setLocationCallback(locationListener);

		// BIND_AUTO_CREATE creates Zenmemex_Service if needed and keeps it alive while this activity
		// stays bound. The connection callbacks are empty.
		bindService(new Intent(this, Zenmemex_Service.class), zenmemexServiceConnection, BIND_AUTO_CREATE);
		
		UpdateUtils.checkUpdate(this, false);

		// Section loading starts before initPush. initPush ends by handling the launch intent, so
		// a push-supplied target is opened on top of a home screen that is already loading.
		loadAllData();
		initPush();
    }

	private void handleBackPress() {
		// The top bar starts with white text and icons to match the transparent background;
		// ScrollAlphaListener switches them to the icon colour once the list scrolls far enough.
		setLeft2ButtonForR(R.string.ico_arrows_s_down, this);
        setTitleColor(R.color.white);
        setLeft2ButtonColor(R.color.white);
        setLeftButtonColor(R.color.white);
        setLeftButton(this);
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_iconfont_kefu));
        setRight1ButtonColor(R.color.white);

        // The right button dials the service number and the left buttons open city selection; both
        // are routed through onClick.
        setRight1Button(this);
		setRight2Button(false);

		// Inflated without a parent and added as the list's header view, so the header scrolls
		// with the products; the header's children are found through headerView.
		View headerView = getLayoutInflater().inflate(R.layout.view_main_top_v6, null);
		ImageView headlineImage = (ImageView) headerView.findViewById(R.id.iv_toutiao);
		headlineImage.setOnClickListener(this);

		refreshList = (MPullToRefreshListView) findViewById(R.id.prl_product);
		refreshList.getRefreshableView().addHeaderView(headerView);
		// The adapter shares displayProducts by reference; see the notes on that field.
		productsAdapter = new RouteListAdapter(this, displayProducts, options);
		refreshList.setAdapter(productsAdapter);
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshList.setOnItemClickListener(new ProductItemClickListener());
		refreshList.setOnRefreshListener(new RefreshListener());
		refreshList.setEmptyView(null);
		// Receives the top-bar copy of the section from getLayoutBztj() and the copy inside the
		// header; reloadData hides the top-bar copy again.
		refreshList.setOnScrollListener(new ScrollAlphaListener(getLayoutBztj(), (LinearLayout) headerView.findViewById(R.id.layout_main_bztj)));
		refreshList.setPullToRefreshOverScrollEnabled(false);

		// 顶部轮播图
        MyNetworkImageIndicatorView indicatorView = new MyNetworkImageIndicatorView(this){
                @Override
                public void onAdvertClick(AdvertResult advert) {
                    String url = advert.getClick_url();
                    AppUtils.openUrl(MainV6Activity.this, url, urlMappings);
                }
            };
		// Element [1] of the scaled size becomes the carousel height, sized from the screen width
		// and a 1000 by 515 reference size.
		int[] scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 1000, 515);
        indicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaledSize[1]));

        LinearLayout imageLayout = (LinearLayout) headerView.findViewById(R.id.ll_carousel);
        // Clears the placeholder container so the indicator view is its only child.
        imageLayout.removeAllViews();
		imageLayout.addView(indicatorView);
        indicatorView.setImageLoader(ImageLoader.getInstance(), options);
        // Auto-play is configured with a 3 second interval, but scrolling is started only by
        // onResume and by the advert bind and clear steps.
        carouselController = new AutoScroller(indicatorView);
        carouselController.setAutoPlay(true);
        carouselController.setInterval(3 * 1000L, 3 * 1000L);
        
        // 分类入口6个按钮
        advertGrid4 = (MyGridView) headerView.findViewById(R.id.gv_main_advert4);
        advertAdapter4 = new AdvertAdapter(this, centerAdverts,  4);
		advertGrid4.setAdapter(advertAdapter4);
		advertGrid4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid has no header, so the position indexes centerAdverts directly.
					AdvertResult advert = (AdvertResult) parent.getAdapter().getItem(position);
					String url = advert.getClick_url();
					AppUtils.openUrl(MainV6Activity.this, url, urlMappings);
				}
			});

        // 广告2
        advertGrid2 = (MyGridView) headerView.findViewById(R.id.gv_main_advert2);
        // Two fixed entries. file_rsurl carries a drawable resource id as a string rather than a
        // URL, and only the second entry gets a click_url.
        AdvertResult car = new AdvertResult();
        car.setDescribe("有吃有喝有玩有趣儿");
        car.setContent("爆款自驾");
        car.setFile_rsurl(String.valueOf(R.drawable.img_home_car1));
        topAdverts.add(car);
		AdvertResult ins = new AdvertResult();
        ins.setDescribe("参与活动赠送保险");
        ins.setContent("加入俱乐部");
        ins.setClick_url(AppConfig.clubUrl);
        ins.setFile_rsurl(String.valueOf(R.drawable.img_home_car2));
        topAdverts.add(ins);
        advertAdapter2 = new AdvertAdapter(this, topAdverts, 2);
        advertGrid2.setAdapter(advertAdapter2);
        advertGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AdvertResult advert = (AdvertResult) parent.getAdapter().getItem(position);
                    // Index 0, the fixed self-drive entry, opens GridContentActivity filtered by
                    // the 自驾游 tag; any other index opens its click_url.
                    if (position == 0) {
                        Intent intent = new Intent(MainV6Activity.this, GridContentActivity.class);
                        intent.putExtra("tags", "自驾游");
                        startActivity(intent);
                    } else {
                        String url = advert.getClick_url();
                        AppUtils.openUrl(MainV6Activity.this, url, urlMappings);
                    }

                }
            });
        
        // 自驾游
        drivingLayout = (LinearLayout) headerView.findViewById(R.id.ll_self_driving);
        drivingLayout.setOnClickListener(this);

		// 秒杀
		seckillLayout = (LinearLayout) headerView.findViewById(R.id.ll_seckill);
		seckillLayout.setOnClickListener(this);
		seckillOrderButton = (Button) headerView.findViewById(R.id.btn_seckill_order);
		seckillOrderButton.setOnClickListener(this);
		// Sets the layout and the message shown for each countdown state: running, not yet started
		// and ended.
		seckillTimer = (TimeDownV6) headerView.findViewById(R.id.td_time_down);
		seckillTimer.setLayout(R.layout.view_time_down_in_main);
		seckillTimer.setIsDoingMsg("距结束仅剩");
		seckillTimer.setIsNotBeginMsg("距离开始");
		seckillTimer.setIsEndMsg("本场已结束");

		// 秒杀下面滚动文本 TITLE
		scrollText = (VerticalTextview) findViewById(R.id.tv_scroll);
		// Each headline stays 3 seconds with a 0.5 second transition; scrolling is started in
		// onResume and stopped in onPause.
		scrollText.setTextStyle(16.0f, AppUtils.dpToPx(this, 10.0f), Color.BLACK);
		scrollText.setTextStillTime(3000L);
		scrollText.setAnimTime(500L);
		scrollText.setOnItemClickListener(new VerticalTextview.OnItemClickListener() {
				@Override
				public void onItemClick(ContentVo vo, int position) {
					// Travel notes (column 游记) open TravelDetailActivity with travel_note_id;
					// every other column opens HeadlineDetailActivity with the content id and the
					// column name.
					if (vo.getColumn_name().equals("游记")) {
						Intent travelNoteList = new Intent();
						travelNoteList.setClass(context,TravelDetailActivity.class);

						travelNoteList.putExtra("travel_note_id", vo.getContent_id());

						((Activity) context).startActivity(travelNoteList);
					} else {
						Intent intent = new Intent(context, HeadlineDetailActivity.class);
						intent.putExtra("contentId", vo.getContent_id());
						intent.putExtra("columnName", vo.getColumn_name());
						((Activity) context).startActivity(intent);
					}
				}
			});

		// 约相行
		yueXiangXingFlipper = (ViewFlipper) headerView.findViewById(R.id.vf_yyx);
		yueXiangXingFlipper.setOnClickListener(this);
        // One full-size image view per drawable, in array order.
        for (int i = 0; i < yueImageIds.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(yueImageIds[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            yueXiangXingFlipper.addView(imageView);
        }
        Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.home_alpha_in);
        yueXiangXingFlipper.setInAnimation(rInAnim);
        yueXiangXingFlipper.setFlipInterval(5000);
        yueXiangXingFlipper.setAutoStart(true);

        // setAutoStart only makes the flipper start once it is attached to a window; this check
        // starts flipping now unless it is already running.
        if (yueXiangXingFlipper.isAutoStart() && !yueXiangXingFlipper.isFlipping()) {
            yueXiangXingFlipper.startFlipping();
        }


        // 车动画效果
        carImage=(ImageView)headerView.findViewById(R.id.car);
        AnimationSet animSetCar = new AnimationSet(true);
        // Slides the car in from one view-width to the left to its resting place over 2 seconds,
        // overshooting slightly; fillAfter keeps it at the end position.
        TranslateAnimation carAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        carAnimation.setInterpolator(new OvershootInterpolator());
        carAnimation.setDuration(2000L);
        animSetCar.setFillAfter(true);
        animSetCar.addAnimation(carAnimation);
        carImage.startAnimation(animSetCar)  ;
        carAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        // Flash-sale card views looked up on the activity layout rather than through headerView.
        bannerImage = (ImageView) findViewById(R.id.iv_aty_banner);
        productNameText = (TextView) findViewById(R.id.tv_aty_name);
        productPriceText = (TextView) findViewById(R.id.tv_aty_price);
        quotaText = (TextView) findViewById(R.id.tv_quota_count);
        seckillBannerImage = (ImageView) findViewById(R.id.iv_sd_banner);
        seckillNameText = (TextView) findViewById(R.id.tv_sd_name);
        seckillPriceText = (TextView) findViewById(R.id.tv_sd_price);
        seckillBuyButton = (Button) findViewById(R.id.btn_sd_buy);
        seckillBuyButton.setOnClickListener(this);

        ImageView imageDIY = (ImageView) headerView.findViewById(R.id.iv_diy);
        // 打造行程
        imageDIY.setOnClickListener(this);

        // 旅游目的地
        destinationPager = (ViewPager) headerView.findViewById(R.id.vp_destination);
        leftArrow = (FrameLayout) headerView.findViewById(R.id.fl_left_destination);
        rightArrow = (FrameLayout) headerView.findViewById(R.id.fl_right_destination);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        indicatorLayout = (LinearLayout) headerView.findViewById(R.id.ll_indicator);
        destinationCityLayout = (LinearLayout) headerView.findViewById(R.id.ll_destination_city);

        RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) destinationPager.getLayoutParams();
        // Splits the screen width minus 32dp into three columns and gives each a 16:9 height,
        // using integer division at each step. Example: a 1080 px screen with dpToPx(32) = 96
        // gives 984 / 3 = 328, then 328 / 16 = 20, then 20 * 9 = 180.
        destinationItemHeight = (AppUtils.screenWidth - AppUtils.dpToPx(this, 32.0f)) / 3 / 16 * 9;
        // The pager is as tall as one tile plus 8dp and 16sp.
        pagerParams.height = destinationItemHeight + AppUtils.dpToPx(this, 8.0f) + AppUtils.spToPx(this, 16.0f);
        destinationPager.setLayoutParams(pagerParams);

        ImageView leftArrowImg = (ImageView) findViewById(R.id.iv_left_destination);
        ImageView rightArrowImg = (ImageView) findViewById(R.id.iv_right_destination);
        // Centres the 25dp arrow images on a tile. Example: a tile of 180 px with dpToPx(25) = 75
        // gives a top margin of (180 - 75) / 2 = 52.
        int topMargin = (destinationItemHeight - AppUtils.dpToPx(this, 25.0f)) / 2;
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftArrowImg.getLayoutParams();
        leftParams.topMargin = topMargin;
        leftArrowImg.setLayoutParams(leftParams);
        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightArrowImg.getLayoutParams();
        rightParams.topMargin = topMargin;
        rightArrowImg.setLayoutParams(rightParams);
        
        recommendLayout = (RelativeLayout) headerView.findViewById(R.id.rl_recommend_destination);
	}

	private void loadAllData() {
		this.pageState = 1;
		// Each code is both a key in the advert response map and a branch in bindAdverts and
		// clearAdverts.
		loadMainAdverts("search_breakout_words", "index_top_carousel", "index_center_six");
		loadSeckill();
		loadHeadlines();
		loadDestinationPager();
        loadDestinationCities();
        // Products have no cache step, so the list stays empty until the request returns.
        loadProducts();
	}

	private void loadDestinationPager() {
		// Only the first cached row is used; the save step deletes older rows before writing, so
		// at most one is expected.
		List<CommonVo> voList = commonVoDao.findByColumns(destinationParams);
		if (voList != null && voList.size() > 0) {
			CommonVo vo = voList.get(0);
			String json = vo.getData();
			if (json != null) {
				RestResult<List<ContentVo>> ret = JsonHelper.fromJson(
					json, new TypeToken<RestResult<List<ContentVo>>>(){}.getType());
				if (ret != null && ret.isSucceed()) {
					List<ContentVo> contentVos = ret.getData();
					bindDestinationPager(contentVos);
				}
			}
		}

		// A page size of 999 asks for every destination in one page; bindDestinationPager does its
		// own paging.
		Request_Params params = new Request_Params(true);
		params.put("column_id", "6100000");
		params.put("page_no", 1);
		params.put("page_size", 999);
		HttpHelper.post(this, AppConfig.contentListUrl, params, new LoadingResponseHandler((Activity) context, false) {
				@Override
				public void onSuccess(int statusCode, String content) {
					// The cached row is deleted before the reply is parsed. A reply that fails to
					// parse or reports failure leaves no cache but keeps the views bound from the
					// old cache.
					commonVoDao.deleteByColumns(destinationParams);
					RestResult<List<ContentVo>> ret = JsonHelper.fromJson(
						content, new TypeToken<RestResult<List<ContentVo>>>(){}.getType());
					if (ret != null && ret.isSucceed()) {
						List<ContentVo> contentVos = ret.getData();
						bindDestinationPager(contentVos);
						// The raw body is stored so the cached path can parse it with the same
						// TypeToken.
						CommonVo vo = new CommonVo();
						vo.setAty("main_activity");
						vo.setData(content);
						vo.setData_type("main_recommend_desnation");
						commonVoDao.save(vo);
					}
				}
			});
	}

	private void bindDestinationPager(List<ContentVo> contentVoList) {
		// Null becomes an empty list: the section is hidden, no pages are built and the pager gets
		// an empty adapter.
		if (contentVoList == null) contentVoList = new ArrayList<ContentVo>();
		indicatorLayout.removeAllViews();
        if (contentVoList == null || contentVoList.size() == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
        }
        // Arrows appear only when there are more than three items, that is, more than one page.
        if (contentVoList.size() > 3) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
		int padding = AppUtils.dpToPx(this, 4.0f);
		LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		indicatorParams.setMargins(padding, 0, padding, 0);

		List<View> views = new ArrayList<View>();
		// 每页显示 3 个目的地
        for (int i = 0; i < contentVoList.size()/3 + (contentVoList.size() % 3 == 0 ? 0 : 1); i++) {
			// Math.min clamps the last page; subList gives a view of contentVoList rather than a
			// copy.
			List<ContentVo> subContentVos = contentVoList.subList(i * 3, Math.min((i + 1) * 3, contentVoList.size()));
			// Inflated against the pager for layout params but not attached; ViewPagerAdapter2
			// receives the views.
			MyGridView view = (MyGridView) getLayoutInflater().inflate(R.layout.item_main_recommend_destination, destinationPager, false);
			views.add(i, view);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ContentVo contentVo = (ContentVo) parent.getAdapter().getItem(position);
						if (contentVo != null) {
                            AppUtils.openUrl(MainV6Activity.this, contentVo.getUrl(), urlMappings);
						}
					}
				});
			view.setAdapter(new DestinationBannerAdapter(this, subContentVos, options, destinationItemHeight));

			ImageView img = new ImageView(this);
			img.setLayoutParams(indicatorParams);
			// The first dot starts selected because a new adapter begins at page 0; dots and pages
			// are created in the same loop, so dot i matches page i.
			if (i == 0) {
				img.setBackgroundResource(R.drawable.main_pager_indicator_selected);
			} else {
				img.setBackgroundResource(R.drawable.main_pager_indicator);
			}
			indicatorLayout.addView(img, i);
		}

		// A new adapter and listener replace the previous ones each time, which is why the
		// indicator row was emptied at the start.
		destinationPager.setAdapter(new ViewPagerAdapter2(views));
		destinationPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
                    // Recolours every dot so only the one at the selected page index is
                    // highlighted.
                    int childCount = indicatorLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        if (i == position) {
                            indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.main_pager_indicator_selected);
                        } else {
                            indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.main_pager_indicator);
                        }
                    }
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
	}

	private void loadDestinationCities() {
		List<CommonVo> voList = commonVoDao.findByColumns(cityParams);
		if (voList != null && voList.size() > 0) {
			CommonVo vo = voList.get(0);
			String json = vo.getData();
			if (json != null) {
				RestResult<List<ContentVo>> ret = JsonHelper.fromJson(
						json, new TypeToken<RestResult<List<ContentVo>>>(){}.getType());
				if (ret != null && ret.isSucceed()) {
					List<ContentVo> contentVos = ret.getData();
					bindCityList(contentVos);
				}
			}
		}
		
		// Requests up to four cities; bindCityList appends a 更多 entry, giving at most five
		// buttons, which matches the width / 5 sizing there.
		Request_Params params = new Request_Params(true);
		params.put("column_id", "5600000");
		params.put("page_no", 1);
		params.put("page_size", 4);
		HttpHelper.post(this, AppConfig.contentListUrl, params,
				new LoadingResponseHandler((Activity) context, false) {
			@Override
			public void onSuccess(int statusCode, String content) {
				
				// Cache deleted before parsing; it is rewritten only for a successful result.
				commonVoDao.deleteByColumns(cityParams);
				
				RestResult<List<ContentVo>> ret = JsonHelper.fromJson(
						content, new TypeToken<RestResult<List<ContentVo>>>() {}
								.getType());
				if (ret != null && ret.isSucceed()) {
					List<ContentVo> contentVos = ret.getData();
					bindCityList(contentVos);
					
					CommonVo vo = new CommonVo();
					vo.setAty("main_activity");
					vo.setData(content);
					vo.setData_type("main_recommend_desnation_city");
					commonVoDao.save(vo);
					// The base handler's onSuccess is called only on the success branch.
					super.onSuccess(statusCode, content);
				}
			}
		});
	}

	private void loadSeckill() {
		List<CommonVo> voList = commonVoDao.findByColumns(seckillParams);
		if (voList != null && voList.size() > 0) {
			CommonVo vo = voList.get(0);
			String json = vo.getData();
			if (json != null) {
				// The cached row is the whole activity response (see below): its first module
				// with products is bound, as for a fresh response.
				RestResult<ActivityDetailResult> ret = JsonHelper.fromJson(
					json, new TypeToken<RestResult<ActivityDetailResult>>(){}.getType());
				if (ret != null && ret.isSucceed()) {
					// The first module with a non-empty product list is bound, the same rule the
					// network path applies.
					for (ActivityDetailResult.ActivityModule module : ret.getData().getModules()) {
						if (module.getProducts() != null && module.getProducts().size() > 0) {
							bindSeckill(module.getProducts());
							break;
						}
					}
				}
			}
		}

		// The activity id sent here is the same AppConfig.panicActivityId that onClick attaches to
		// the order intent.
		Request_Params params = new Request_Params(false);
		params.put("id", AppConfig.panicActivityId);
		HttpHelper.post(this, AppConfig.activityGetUrl, params,
			new LoadingResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					// The old cache is removed first; a new row is saved only when the reply
					// succeeds and contains at least one module.
					commonVoDao.deleteByColumns(seckillParams);
					RestResult<ActivityDetailResult> ret = JsonHelper.fromJson(
						responseString, new TypeToken<RestResult<ActivityDetailResult>>(){}.getType());
					if (ret != null && ret.isSucceed()) {
						if (ret.getData().getModules() != null && ret.getData().getModules().size() > 0) {
							// 取第一个有商品的模块
							for (int i = 0; i < ret.getData().getModules().size(); i++) {
								if (ret.getData().getModules().get(i).getProducts() != null && ret.getData().getModules().get(i).getProducts().size() > 0) {
									List<ActivityProductResult> products = ret.getData().getModules().get(i).getProducts();
									bindSeckill(products);

									break;
								}
								
							}

							CommonVo vo = new CommonVo();
							vo.setAty("main_activity");
							vo.setData(responseString);
							vo.setData_type("main_activity");
							commonVoDao.save(vo);
						}

					}

				}

			});
	}

	private void bindSeckill(List<ActivityProductResult> products) {
		// An empty or null list hides the whole card and leaves the button tag untouched.
		if (products == null || products.size() == 0) {
			seckillLayout.setVisibility(View.GONE);
			return;
		}

		// Only the first product of the module is shown.
		final ActivityProductResult product = products.get(0);
		if (product == null) {
			seckillOrderButton.setTag(null);
			seckillLayout.setVisibility(View.GONE);
		} else {
			seckillLayout.setVisibility(View.VISIBLE);

			// onClick reads this tag to build the order intent; a null tag turns that click into a
			// no-op.
			seckillOrderButton.setTag(product);

			// Both next-window times are required; without them the countdown and the order button
			// are hidden while the rest of the card still shows.
			if ((product != null && product.getNext_seckill_start_time() != null && product.getNext_seckill_end_time() != null)) {
				final Date currentTime = product.getCurrent_system_time();
				final Date nextStart = product.getNext_seckill_start_time();
				final Date nextEnd = product.getNext_seckill_end_time();

				// The countdown is driven by the server's current time rather than the device
				// clock.
				seckillTimer.updateCountdown(currentTime, nextStart, nextEnd);
				// Fires on countdown state changes. The button is enabled only while the sale is
				// running, and its label changes for the running and not-begun states.
				seckillTimer.setOnStateListener(new TimeDownV6.StateChangeListener() {

					@Override
					public void onStateChanged(TimeDownV6.State state, View view) {
						seckillOrderButton.setEnabled(state == TimeDownV6.State.IS_DOING);
						if (state == TimeDownV6.State.IS_DOING) {
							seckillOrderButton.setText("立即抢购");
						} else if (state == TimeDownV6.State.NOT_BEGIN) {
							seckillOrderButton.setText("即将开抢");
						}
						
						// The day comparison uses the currentTime captured at bind time, not the
						// time of the state change. Example: current day 5 and start day 6 means a
						// not-begun sale hides the countdown and the button.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentTime);
						int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
						calendar.setTime(nextStart);
						int nextStartDay = calendar.get(Calendar.DAY_OF_MONTH);
						if (state == TimeDownV6.State.IS_DOING) {
							seckillTimer.setVisibility(View.VISIBLE);
							seckillOrderButton.setVisibility(View.VISIBLE);
						} else if (state == TimeDownV6.State.NOT_BEGIN && (currentDay == nextStartDay)) {
							seckillTimer.setVisibility(View.VISIBLE);
							seckillOrderButton.setVisibility(View.VISIBLE);
						} else {
							seckillTimer.setVisibility(View.GONE);
							seckillOrderButton.setVisibility(View.GONE);
						}
					}
				});
				
				// Sets the initial look directly from the three times. Strictly between start and
				// end, the button is enabled with 立即抢购. Before a start on the same day of the
				// month, it is disabled with 即将开抢. Otherwise both views are hidden.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentTime);
				int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.setTime(nextStart);
				int nextStartDay = calendar.get(Calendar.DAY_OF_MONTH);
				if (currentTime.after(nextStart) && currentTime.before(nextEnd)) {
					seckillTimer.setVisibility(View.VISIBLE);
					seckillOrderButton.setVisibility(View.VISIBLE);
					seckillOrderButton.setEnabled(true);
					seckillOrderButton.setText("立即抢购");
				} else if (currentTime.before(nextStart) && (currentDay == nextStartDay)) {
					seckillTimer.setVisibility(View.VISIBLE);
					seckillOrderButton.setVisibility(View.VISIBLE);
					seckillOrderButton.setEnabled(false);
					seckillOrderButton.setText("即将开抢");
				} else {
					seckillTimer.setVisibility(View.GONE);
					seckillOrderButton.setVisibility(View.GONE);
				}
				
				// The run is started only if it is not already running, so binding the cache and
				// then the network reply does not start it twice.
				if (!seckillTimer.isRunning()) {
					seckillTimer.run();
				}
	
			} else {
				seckillTimer.setVisibility(View.GONE);
				seckillOrderButton.setVisibility(View.GONE);
			}
			
			// Counts above 9999 hide the quota line; for example, 500 shows 仅限500份.
			if (product.getTotal_count() > 9999) {
				quotaText.setVisibility(View.GONE);
			} else {
				quotaText.setVisibility(View.VISIBLE);
				quotaText.setText("仅限" + product.getTotal_count() + "份");
			}
			
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()), bannerImage, options);
			productNameText.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
			// A missing sale price shows the product_no_price string instead of a number.
			if (product.getSale_price() != null) {
				productPriceText.setText(product.getSale_price().toString());
			} else {
				productPriceText.setText(getResources().getString(R.string.product_no_price));
			}
		}
	}

	private void loadHeadlines() {
		List<CommonVo> voList = commonVoDao.findByColumns(headlineParams);
		if (voList != null && voList.size() > 0) {
			CommonVo vo = voList.get(0);
			String json = vo.getData();
			if (json != null) {
				// Cached headlines are shown at once; the network reply replaces them.
				showHeadlines(json);
			}
		}

		// Three column ids are sent as indexed keys; the reply is a map keyed by the same ids.
		Request_Params params = new Request_Params(false);
		params.put("column_id[0]", "3100000");
		params.put("column_id[1]", "5820000");
		params.put("column_id[2]", "5830000");
		params.put("page_no", 1);
		params.put("page_size", 4);
		HttpHelper.post(context, AppConfig.contentBatchListUrl, params, new LoadingResponseHandler() {
	
			@Override
			public void onSuccess(int statusCode, String content) {
				// Unlike the other loaders, this one shows and caches every body reaching
				// onSuccess; a body reporting failure is logged by showHeadlines and leaves the
				// current text in place.
				showHeadlines(content);
				commonVoDao.deleteByColumns(headlineParams);
				CommonVo vo = new CommonVo();
				vo.setAty("main_activity");
				vo.setData(content);
				vo.setData_type("main_toutiao");
				commonVoDao.save(vo);
				super.onSuccess(statusCode, content);
			}
		});
	}

	private void showHeadlines(String json) {
		RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJson(
			json, 
			new TypeToken<RestResult<Map<String, List<ContentVo>>>>(){}.getType());
		// A body that does not parse changes nothing.
		if (result != null) {
			if (result.isFailed()) {
				Logger.logInfo("失败： " + result.getRet_msg());
			} else {
				// Items are concatenated in a fixed column order regardless of map order; a
				// missing or empty column is skipped.
				List<ContentVo> contentVos = new ArrayList<ContentVo>();
				List<ContentVo> vos = result.getData().get("3100000");
				if (vos != null && vos.size() > 0) {
					contentVos.addAll(vos);
				}
				List<ContentVo> vos2 = result.getData().get("5820000");
				if (vos2 != null && vos2.size() > 0) {
					contentVos.addAll(vos2);
				}
				List<ContentVo> vos3 = result.getData().get("5830000");
				if (vos3 != null && vos3.size() > 0) {
					contentVos.addAll(vos3);
				}
				scrollText.setTextList(contentVos);
			}
		}
	}

	private void loadProducts() {
		// Fetches up to 100 products tagged 优选行程 in a single page; the list has no paging.
		Request_Params params = new Request_Params(false);
		params.put("page_size", 100);
		params.put("page_no", 1);
		params.put("tags", "优选行程");
		
		HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler((Activity) context, false) {
	
					@Override
					public void onSuccess(int statusCode, String response) {
						RestResult<List<ProductsResult>> ret = JsonHelper.fromJson(response, new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
						if (ret != null && ret.getData() != null && ret.isSucceed()) {
							// displayProducts is cleared and refilled from recommendProducts, so
							// the adapter shows exactly what recommendProducts holds.
							displayProducts.clear();
							recommendProducts.addAll(ret.getData());
		                    
		                    displayProducts.addAll(recommendProducts);
					        // The handler posts to the looper of the thread running this callback.
					        // Location is read when the message is handled, 2 seconds later, not
					        // when the response arrives.
					        Handler tempHandler = new Handler(new Handler.Callback() {
					                @Override
					                public boolean handleMessage(Message msg) {
					                    BDLocation curLocation = ApplicationWeekend.getInstance().getLocation();
					                    
					                    for (int i = 0; i < displayProducts.size(); i++) {
					                        ProductsResult product = displayProducts.get(i);
						                    // A route is requested only with a known location
						                    // whose longitude is not Double.MIN_VALUE and a
						                    // product with non-empty latitude and longitude
						                    // strings; other products keep no distance.
						                    if (curLocation != null 
						                    	&& curLocation.getLongitude() != Double.MIN_VALUE 
						                    	&& product.getLatitude() != null 
						                    	&& !"".equals(product.getLatitude())
							                    && product.getLongitude() != null
							                    && !"".equals(product.getLongitude())) {
							                    requestDrivingDistance(curLocation.getLatitude(), curLocation.getLongitude(), Double.parseDouble(product.getLatitude()), Double.parseDouble(product.getLongitude()), product,0);
						                    }
					                    }

					                    // Returning false leaves the message unconsumed for any
					                    // further handling; nothing else handles it here.
					                    return false;
					                }
					            });
					        // 根据两点坐标，算出两位置的距离
					        tempHandler.sendEmptyMessageDelayed(0, 2000L);

						}
					}
	
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
	
					@Override
					public void onFinish() {
						super.onFinish();
						// The adapter refresh and the end of the pull indicator sit in the finish
						// callback rather than in onSuccess.
						productsAdapter.notifyDataSetChanged();
	                    
						refreshList.onRefreshComplete();
					}
				});
	}
	/**
     * 计算两点之间的驾车距离，结果写入 product
     * @param currLatitude 当前位置纬度
     * @param currLongitude 当前位置经度
     * @param destineLatitude 目标纬度
     * @param destineLongitude 目标经度
     * @param product 距离写入的产品
     * @param position 未使用
     */
    private void requestDrivingDistance(double currLatitude,double currLongitude,final double destineLatitude,
                final double destineLongitude,final ProductsResult product,int position) {

        // Each search gets its own listener holding its product, so each asynchronous result is
        // written to the right row.
        OnGetRoutePlanResultListener listener = new RoutePlanListener(product);

        // A separate search object is created per product. Example: 10 products with coordinates
        // start 10 searches, each answering independently.
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(listener);
        DrivingRoutePlanOption drOption = new DrivingRoutePlanOption();
        PlanNode stNode = PlanNode.withLocation(new LatLng(currLatitude, currLongitude));
        PlanNode enNode = PlanNode.withLocation(new LatLng(destineLatitude, destineLongitude));

        drOption.from(stNode);
        drOption.to(enNode);
        // The result arrives later in RoutePlanListener.onGetDrivingRouteResult.
        search.drivingSearch(drOption);
    }

	private void reloadData() {
		// Restores the top-bar look of an unscrolled list: the top copy of the section and the
		// divider are hidden and the bar turns transparent.
		getLayoutBztj().setVisibility(View.GONE);
		layoutTop.findViewById(R.id.v_main_top_line).setVisibility(View.GONE);
		
		setTopBarTransparent();

		// Old products disappear at once rather than when the new response lands.
		displayProducts.clear();
		productsAdapter.notifyDataSetChanged();
        
		recommendProducts.clear();
		// An empty list clears the scrolling headlines until new ones are bound.
		List<ContentVo> list = new ArrayList<ContentVo>();
		scrollText.setTextList(list);
		
		loadAllData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (carouselController != null) {
            // The carousel is restarted on every resume; the null check covers a resume before the
            // header was built.
            carouselController.start();
        }
		scrollText.startScrolling();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scrollText.stopScrolling();
	}

	@Override
	protected void onDestroy() {
		// The location callback registered in onCreate is removed here so the application no
		// longer calls into this activity.
		super.onDestroy();
		((ApplicationWeekend) getApplication()).clearLocationCallback(locationListener);
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
			case R.id.fet_search: {
				Intent intent = new Intent();
				intent.setClass(context, SearchActivity.class);
				intent.putExtra("do_content", true);
				startActivity(intent);
				break;
			}
			case R.id.btn_seckill_order: {
				// Set by bindSeckill; it holds the first flash-sale product, or null.
				ActivityProductResult product = (ActivityProductResult) view.getTag();
				if (product != null) {
					String skuIds = product.getSku_ids();
					long productId = product.getId();
					String baseType = product.getBase_type();
					// A minimal product with only id and base_type is enough for
					// openProductDetailWithIntent; the SKU ids and the activity id travel as
					// extras.
					ProductsResult ret = new ProductsResult();
					ret.setId(productId);
					ret.setBase_type(baseType);
					Intent intent = new Intent();
					// 参数
					intent.putExtra("sku_ids", skuIds);
					intent.putExtra("activity_id", AppConfig.panicActivityId);
					AppUtils.openProductDetailWithIntent(intent, context, ret);
				}

				break;
			}
			case R.id.btn_left:
			case R.id.btn_left2: {
				Intent intent = new Intent();
				intent.setClass(context, SelectCityActivity.class);
				// Request code 102 is matched in onActivityResult to apply the chosen city.
				startActivityForResult(intent, 102);
				break;
			}
			case R.id.ll_seckill: {
				Intent intent = new Intent();
				intent.setClass(context, FlashSaleActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.btn_right1: {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				intent.setData(Uri.parse("tel:".concat(VariantHelper.getServicePhone())));
				startActivity(intent);
				break;
			}
			case R.id.iv_toutiao: {
				Intent intent = new Intent();
				intent.setClass(context, HeadlineActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.iv_diy: {
				Intent intent = new Intent();
				intent.setClass(context, CustomizationTravelActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.vf_yyx: {
				Intent intent = new Intent();
				intent.setClass(context, YueXiangXingActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.ll_self_driving:
				if (selectedAdvert != null) {
					Intent intent = new Intent();
					intent.setClass(context, DrivingActivityActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_sd_buy:
				ToastUtils.showToast(context, "buy...");
				break;
            case R.id.fl_left_destination:
                // ViewPager clamps indexes outside the page range, so pressing an arrow on an edge
                // page stays on that page.
                destinationPager.setCurrentItem(destinationPager.getCurrentItem() - 1);
                break;
            case R.id.fl_right_destination:
                destinationPager.setCurrentItem(destinationPager.getCurrentItem() + 1);
                break;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is handled, and the returned intent's cityName extra is read.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 102:
					// The label is updated and the sections reload at once; the coordinates are
					// stored only when geocoding calls back, after the reload has started.
					String city = data.getStringExtra("cityName");
    				setLeftButton("我在" + city);
					reloadData();
                    AccountUtils.geocodeAddress(context, city, new AccountUtils.GeocodeListener(){
    						@Override
    						public void onLocated(String lng, String lat) {
                                PreferencesHelper.putStrings(context, new String[]{ "lng_selected_city", lng});
                                PreferencesHelper.putStrings(context, new String[]{ "lat_selected_city", lat});
                            }
    					});
					break;
			}
		}
	}

	/**
	 * Both callbacks are empty; the connection exists to satisfy bindService in onCreate.
	 */
	ServiceConnection zenmemexServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	private void initPush() {
		// Push registration uses the api_key value from the app's manifest metadata.
		PushManager.startWork(this, 0,
			AppUtils.getMetaData(this, "api_key"));

        // Tags are the member id when logged in, then IMEI and IMSI when available, then the
        // version code, which is always added. Example: a logged-out device with only an IMEI
        // sends [imei, versionCode].
        List<String> tags = new ArrayList<>();
        String imei = DeviceInfo.getDeviceId2(this);
        String imsi = DeviceInfo.getSubscriberId2(this);
        if (ApplicationWeekend.isLoggedIn(this) && ApplicationWeekend.getCurrentMember() != null) {
            String memberId = ApplicationWeekend.getCurrentMember().getId() + "";
            if (!TextUtils.isEmpty(memberId)) {
                tags.add(memberId); // 用户ID
            }
        }
        if (!TextUtils.isEmpty(imei)) {
            tags.add(imei); // 手机IMEI
        }
        if (!TextUtils.isEmpty(imsi)) {
            tags.add(imsi); // 手机IMSI
        }
        tags.add(String.valueOf(DeviceInfo.getVersionCode(this).intValue()));
        Logger.logError(tags.toString());
        PushManager.setTags(this, tags);
        // The launch intent is handled only after push setup, and only once per creation; later
        // intents come through onNewIntent.
        handleLaunchIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to the running instance opens its target the same way as at launch.
		handleLaunchIntent(intent);
	}

    private void handleLaunchIntent(Intent intent) {
        Logger.logError("bundleIntent is null? " + (intent == null));
        // All targets live in the launchBundle extra; without it nothing happens.
        final Bundle bundleIntent = intent.getBundleExtra("launchBundle");
        if (bundleIntent != null) {
            final String target_base_type = bundleIntent.getString("base_type");
            final int target_product_id = bundleIntent.getInt("product_id");
            final String target_url = bundleIntent.getString("target_url");
            // The product target wins when base_type is non-empty and product_id is positive.
            // Bundle.getInt returns 0 for a missing key, so an absent id falls through to the URL
            // path.
            if (!TextUtils.isEmpty(target_base_type) && target_product_id > 0) {
                ProductsResult ret = new ProductsResult();
                ret.setId(target_product_id);
                ret.setBase_type(target_base_type);
                AppUtils.openProductDetail(context, ret);
            } else if (!TextUtils.isEmpty(target_url)) {
                // A fresh mapping list is read here rather than using the urlMappings field.
                UrlMappingDao urlDao = new UrlMappingDao(this);
                List<UrlMappingVo> mappingVoList = urlDao.findAll();
                // A URL with a mapping runs its in-app action; any other URL opens in
                // WebViewActivity.
                UrlMappingVo mappingVo = UrlMappingVo.getUrlAction(mappingVoList, target_url);
                if (mappingVo != null) {
                    AppUtils.handleUrlAction(this, null, null, target_url, mappingVo, mappingVoList);
                } else {
                    Intent targetIntent = new Intent(this, WebViewActivity.class);
                    targetIntent.putExtra("url", target_url);
                    startActivity(targetIntent);
                }
            }
        }
    }

    private void loadMainAdverts(String... ccs) {
        Request_Params params = new Request_Params(false);
        // The stored city, when set, is sent so the server can pick city-specific adverts.
        String cityName = (String) PreferencesHelper.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(cityName)) {
            params.put("city", cityName);
        }
        // Builds a comma-joined code list with a trailing comma, for example
        // search_breakout_words,index_top_carousel,index_center_six, for the three codes
        // loadAllData passes.
        String ccodes = "";
        for (int i = 0; i < ccs.length; i++) {
            ccodes += ccs[i].concat(",");
			// Each section is cleared before the cached data is bound, because the centre grid
			// appends to centerAdverts.
			clearAdverts(ccs[i]);
        }

        params.put("ccodes", ccodes);

		// Cached adverts are bound per code; a code missing from the map gets a null list, which
		// clears that section.
		List<CommonVo> voList = commonVoDao.findByColumns(advertParams);
		if (voList != null && voList.size() > 0) {
			CommonVo vo = voList.get(0);
			String json = vo.getData();
			if (json != null) {
				RestResult<Map<String, List<AdvertResult>>> ret = JsonHelper.fromJson(
					json, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>(){}.getType());
				if (ret != null && ret.isSucceed()) {
					Map<String, List<AdvertResult>> retMap = ret.getData();
					if (retMap != null) {
						for (int i = 0; i < ccs.length; i++) {
							List<AdvertResult> adverts = retMap.get(ccs[i]);
							bindAdverts(adverts, ccs[i]);
						}
					}
				}
			}
		}

        HttpHelper.post(this, AppConfig.advertsListUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
				// The sections are cleared again before binding the reply; without this the centre
				// grid would show the cached entries followed by the fresh ones.
				commonVoDao.deleteByColumns(advertParams);
				for (int i = 0; i < ccs.length; i++) {
					clearAdverts(ccs[i]);
				}
                RestResult<Map<String, List<AdvertResult>>> ret = JsonHelper.fromJson(
                        responseString, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {	}.getType());
                if (ret != null && !ret.isFailed()) {
                    Map<String, List<AdvertResult>> retMap = ret.getData();
					if (retMap != null) {
	                    for (int i = 0; i < ccs.length; i++) {
	                        List<AdvertResult> adverts = retMap.get(ccs[i]);
	                        bindAdverts(adverts, ccs[i]);
	                    }
					}
					// The reply is cached whenever it is not reported as failed, even if its map
					// is null.
					CommonVo vo = new CommonVo();
					vo.setAty("main_activity");
					vo.setData(responseString);
					vo.setData_type("main_advert");
					commonVoDao.save(vo);
                }
            }
        });
    }

    private void bindAdverts(List<AdvertResult> advertResults, String inCode) {
        // A null or empty list for a code clears that section instead.
        if (advertResults != null && advertResults.size() != 0) {
            if ("search_breakout_words".equals(inCode)) { // 顶部搜索
				if (advertResults != null && advertResults.size() > 0) {
					AdvertResult result = advertResults.get(0);
				}
            } else if ("index_top_carousel".equals(inCode)) { // 轮播图
                if (advertResults != null) {
                    // The carousel view is replaced with the new adverts and scrolling is
                    // restarted.
                    MyNetworkImageIndicatorView indicatorView = (MyNetworkImageIndicatorView) carouselController.getView();
                    indicatorView.setAdvertData(advertResults, urlMappings);
                    carouselController.start();
                }
            } else if ("index_center_six".equals(inCode)) { // 6个按钮分启入口，最多取 5 个
                if (advertResults != null) {
					// At most five entries are appended. Example: 7 adverts add indexes 0 to 4; 3
					// adverts add all three.
					if (advertResults.size() > 5) {
						for (int i = 0; i < 5; i++) {
							centerAdverts.add(advertResults.get(i));
						}
					} else {
						centerAdverts.addAll(advertResults);
					}
				}
				advertAdapter4.notifyDataSetChanged();
            }
        } else {
			clearAdverts(inCode);
        }
    }

	/**
	 * Resets one section by code; search words need nothing and unknown codes are ignored.
	 */
	private void clearAdverts(String inCode) {
		if ("search_breakout_words".equals(inCode)) {
			// 顶部搜索：无需处理
		} else if ("index_top_carousel".equals(inCode)) {
			// 轮播图
			MyNetworkImageIndicatorView indicatorView = (MyNetworkImageIndicatorView) carouselController.getView();
			// Passing null empties the carousel before it is restarted.
			indicatorView.setAdvertData(null, urlMappings);
			carouselController.start();
		} else if ("index_center_six".equals(inCode)) {
			// 6个按钮分启入口
			centerAdverts.clear();
			advertAdapter4.notifyDataSetChanged();
		}
	}

    private void bindCityList(List<ContentVo> contentVoList) {
        // Old buttons are removed first, so a rebind replaces rather than appends, and an empty
        // result leaves the row empty.
        destinationCityLayout.removeAllViews();
        if (contentVoList == null || contentVoList.size() == 0) {
            return;
        }
        ContentVo moreVo = new ContentVo();
        moreVo.setTitle("更多");
        // The 更多 entry is appended to the list passed in, so four cities produce five buttons with
        // 更多 last.
        contentVoList.add(moreVo);
        int padding = AppUtils.dpToPx(this, 8.0f);
        for (int i = 0; i < contentVoList.size(); i++) {
            // Each button is one fifth of the screen width after six paddings. Example: 1080 px
            // with padding 24 gives (1080 - 144) / 5 = 187.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (AppUtils.screenWidth - padding * 6)/5,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the last button has no right margin.
            if (i < contentVoList.size() - 1) {
                params.rightMargin = padding;
            } else {
                params.rightMargin = 0;
            }
            ContentVo vo = contentVoList.get(i);
            TextView cityView;
            cityView = new TextView(this);
            destinationCityLayout.addView(cityView);
            cityView.setTag(vo);
            cityView.setGravity(Gravity.CENTER);

            cityView.setBackgroundResource(R.drawable.bg_destination_city_in_main);
            cityView.setTextSize(14.0f);
            cityView.setText(vo.getTitle());
            cityView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ContentVo vo = (ContentVo) v.getTag();
                        // The 更多 entry is recognised by its title and opens DestinationActivity;
                        // every other city opens its URL.
                        if ("更多".equals(vo.getTitle())) {
                            Intent intent = new Intent(MainV6Activity.this.context, DestinationActivity.class);
                            startActivity(intent);
                        } else {
                            AppUtils.openUrl(MainV6Activity.this, vo.getUrl(), urlMappings);
                        }

                    }
                });
            cityView.setTextColor(getResources().getColorStateList(R.color.black));
            cityView.setLayoutParams(params);
        }
    }

	class ProductItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView wraps its adapter when a header is present, so getItem takes the raw
			// position, header included.
			ProductsResult product = (ProductsResult) parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.setClass(context, PreferenceItineraryDetailActivity.class);
			// The detail screen receives the product id and sub-name as extras.
			intent.putExtra("productId", product.getId());
			intent.putExtra("subTitle",product.getProduct_sub_name());

			startActivity(intent);
		}
	}

	class RefreshListener extends OnRefreshListener<MListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<MListView> refreshView) {
            // A pull-down reloads every section, not only the product list.
            reloadData();
		}
	}

	class ScrollAlphaListener implements AbsListView.OnScrollListener {

		private LinearLayout bztjLayout;
		private LinearLayout bztjInfoLayout;
		private View topLine;
		/**
		 * 0 until the first scroll past the list's first row, then 1 while the bar fades and 2
		 * once it is solid; it stops the colours being reapplied on every scroll event.
		 */
		private int scrollState;

		public ScrollAlphaListener(LinearLayout layoutBztj, LinearLayout productListBztj) {
			this.bztjLayout = layoutBztj;
			this.bztjInfoLayout = productListBztj;
			this.topLine = layoutTop.findViewById(R.id.v_main_top_line);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Only the first two positions change the bar; deeper scrolling keeps whatever state
			// was last applied.
			if (firstVisibleItem == 0) {
				layoutTop.setAlpha(1.0f);
			} else if (firstVisibleItem == 1) {
				// The distance that the first visible child has moved above the list's top edge.
				float bottom = -refreshList.getRefreshableView().getChildAt(0).getTop();
				float topBottom = layoutTop.getHeight() * 3.0f;
				// 滚动距离在顶栏高度 3 倍以内时渐变透明，超过后显示实色顶栏
				if (bottom <= topBottom) {
					if (scrollState != 1) {
						scrollState = 1;
						setTopBarTransparent();
					}
					// Alpha falls linearly with that distance. Example: a 100 px bar gives a 300
					// px threshold; scrolling 150 px gives alpha 0.5, and 300 px gives 0.
					float alpha = (float) (1.0 - bottom / topBottom);
					layoutTop.setAlpha(alpha);
					if (topLine.getVisibility() == View.VISIBLE) {
						topLine.setVisibility(View.GONE);
					}
				} else {
					// Past the threshold the bar becomes solid with icon-coloured controls and a
					// visible divider.
					if (scrollState != 2) {
						scrollState = 2;
						layoutTop.setBackgroundResource(R.color.column);
						setTitleColor(R.color.icon);
						setLeftButtonColor(R.color.icon);
						setLeft2ButtonColor(R.color.icon);
						setRight1ButtonColor(R.color.icon);
						layoutTop.setAlpha(1.0f);
						if (topLine.getVisibility() == View.GONE) {
							topLine.setVisibility(View.VISIBLE);
						}
					}

				}
			}

		}
	}

	@SuppressLint("ResourceAsColor")
	private void setTopBarTransparent() { // 设置顶部为透明色
		layoutTop.setBackgroundResource(R.color.transparent);
		setTitleColor(R.color.white);
		setLeftButtonColor(R.color.white);
		setLeft2ButtonColor(R.color.white);
		setLeftButtonColor(R.color.white);
		setRight1ButtonColor(R.color.white);
	}

	class BDListener implements ApplicationWeekend.LocationCallback {
		/**
		 * The city from the latest location, kept for the dialog's switch button.
		 */
		private String cityName;

		private Dialog dialog;

		private boolean located = false;

		@Override
		public void onLocation(BDLocation location) {
            // Location updates stop at the first callback, whichever path follows.
            if (ApplicationWeekend.getInstance().locationClient != null) {
                ApplicationWeekend.getInstance().locationClient.stop();
            }
			// Only the first location seen by this listener is compared; later callbacks do
			// nothing.
			if (!located) {
				located = true;
				String last_city = (String) PreferencesHelper.getPreference(MainV6Activity.this, "city_name");
				String curr_city_name = location.getCity();
				// The 市 suffix is dropped, for example 杭州市 becomes 杭州, so it can be compared with
				// the stored name.
				if (curr_city_name != null) curr_city_name = curr_city_name.replace("市", "");
				// The dialog appears only when the detected city differs from the stored one;
				// equalsNullSafe also covers a stored value that is missing.
				if (curr_city_name != null && !StringUtils.equalsNullSafe(last_city, (curr_city_name))) {
					String reloadStr = "你当前城市为" + last_city + "，现定位为" + curr_city_name
						+ "<br/>是否切换 ？";
					cityName = curr_city_name;
					// Built once and reused; the message text is fixed at first creation.
					if (dialog == null) {
						dialog = DialogFactory.createMessageDialog(MainV6Activity.this, reloadStr, "以后再说", "立即切换", R.color.content_text_color, R.color.green);
						dialog.findViewById(R.id.tv_left).setOnClickListener(new DialogClickListener());
						dialog.findViewById(R.id.tv_right).setOnClickListener(new DialogClickListener());
					}
					dialog.show();
				}
			}
		}

		private class DialogClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_left: {
						dialog.dismiss();
						break;
					}
					case R.id.tv_right: {
						// Switching stores the city, updates the label, reloads every section and
						// then stores the geocoded coordinates when they arrive.
						PreferencesHelper.putStrings(MainV6Activity.this, new String[]{"city_name", cityName});
        				setLeftButton("我在" + cityName);
						dialog.dismiss();
						reloadData();
						AccountUtils.geocodeAddress(context, cityName, new AccountUtils.GeocodeListener(){
                                @Override
                                public void onLocated(String lng, String lat) {
                                    PreferencesHelper.putStrings(context, new String[]{ "lng_selected_city", lng});
                                    PreferencesHelper.putStrings(context, new String[]{ "lat_selected_city", lat});
                                }
                            });
						break;
					}
				}
			}
		}
	}
	
	class RoutePlanListener implements OnGetRoutePlanResultListener {
        /**
         * The product whose distance field this search fills.
         */
        private ProductsResult product;

        public RoutePlanListener(ProductsResult product){
            this.product = product;
        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

            // Any error code ends the callback without touching the product.
            if (drivingRouteResult != null && drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }

            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){

                //起终点或途经点地址有岐义

                return;
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {

                // Uses the first route line. Under 1000 the value is shown as whole metres, for
                // example 850M; above it is shown in kilometres with up to two decimals, for
                // example 1500 becomes 1.5KM.
                if (drivingRouteResult.getRouteLines().size()>0){
                    //获取驾车线路规划结果
                    DrivingRouteLine drivingRouteLine = drivingRouteResult.getRouteLines().get(0);
                    int disStance = drivingRouteLine.getDistance();
                    String disTip = "";
                    if (disStance < 1000) {
                        disTip =disStance+"M";
                    } else if (disStance > 1000) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        disTip = df.format((double) disStance / 1000) + "KM";
                    }
                    this.product.setDistance(disTip);
                    // The adapter is refreshed for each completed search, so distances appear one
                    // by one.
                    productsAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

}
