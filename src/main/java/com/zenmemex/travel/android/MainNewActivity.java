/*
 * Runs the home screen: a pull-to-refresh product list whose header holds an auto-playing
 * carousel, a paged icon grid, a four-slot and a three-slot advert block, and a search hint fed by
 * advert data. onCreate prepares the DAOs and URL mappings, builds the views in initViews, then
 * loadData fills adverts and products from the local database at once and again from the server,
 * caching each server reply. A reload comes from pulling down, from picking a city or from
 * accepting the location prompt. Paging comes from reaching the last row while hasMore is set and
 * loading is clear. Clicks on adverts, list rows and push launch bundles go through the URL
 * mapping table or open in WebViewActivity.
 */
package com.zenmemex.travel.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.mivelor.luc.view.LCountImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.SearchActivity;
import com.zenmemex.travel.android.activity.SelectCityActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.adapter.ProductAdapter;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.common.MainAdvertPagerView;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.ProductDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.receiver.Zenmemex_Service;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.DialogFactory;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.UpdateUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses members inherited from ChanelActivity, such as layoutTop, context, options, getLayoutBztj
 * and the title-bar setters.
 */
public class MainNewActivity extends ChanelActivity  {

	/**
	 * Image views for the advert blocks: 41 to 44 form the four-slot block and 31 to 33 the
	 * three-slot block, in the order fillAdvertSlot assigns adverts by index.
	 */
	LCountImageView advertImage41;
	LCountImageView advertImage42;
	LCountImageView advertImage43;
	LCountImageView advertImage44;
	LCountImageView advertImage31;
	LCountImageView advertImage32;
	LCountImageView advertImage33;
	
	/**
	 * Shows the content of the first "search_breakout_words" advert, and ClickListener passes this
	 * text on to SearchActivity.
	 */
	private TextView searchText;// 搜索控件
	private TextView title41Text;// 广告标题
	private TextView content41Text;// 亮点
	private TextView title42Text;
	private TextView content42Text;
	private TextView title43Text;
	private TextView content43Text;
	private TextView title44Text;
	private TextView content44Text;
	private TextView title31Text;
	private TextView title32Text;
	private TextView title33Text;
	
	/**
	 * Each layout's tag holds its slot's click URL; clearAdvertSlot resets it to "" so that
	 * ClickListener ignores clicks on an empty slot.
	 */
	private LinearLayout layoutAdvert41;// 广告布局
	private RelativeLayout layoutAdvert42;
	private LinearLayout layoutAdvert43;
	private LinearLayout layoutAdvert44;
	private LinearLayout layoutAdvert31;
	private LinearLayout layoutAdvert32;
	private LinearLayout layoutAdvert33;
	
	private MPullToRefreshListView productList;
	private CommonVoDao commonDao;// 公共缓存数据dao
	private ProductDao productDao;
	private ProductAdapter productAdapter;
	/**
	 * Loaded once in onCreate; decides whether a clicked URL maps to an in-app action or falls
	 * back to WebViewActivity.
	 */
	private List<UrlMappingVo> urlMappings;
	private CarouselController carouselController;
	private ViewPager advertPager;
	private LinearLayout pagerIndicator;
	/**
	 * Scaled sizes computed in initViews, with index 0 used as width and index 1 as height, both
	 * for layout params and for resizing image URLs; advertSize43 serves the third and the fourth
	 * four-slot image.
	 */
	private int[] advertSize4;
	private int[] advertSize41;
	private int[] advertSize43;
	private int[] advertSize31;
	/**
	 * Next 1-based page to read from the local product cache; loadData resets it to 1.
	 */
	private int pageIndex = 1;// 当前页
	/**
	 * Column values that identify the single cached advert reply, used for both lookup and
	 * deletion.
	 */
	private Map<String, Object> advertQuery = new HashMap<String, Object>();// 广告查询条件
	/**
	 * The same list object given to ProductAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<ProductsResult> products = new ArrayList<ProductsResult>();// 本次视图中显示的产品
	/**
	 * Collects every server page since the last first-page reply; each reply rebuilds products
	 * from it, which drops rows that came only from the cache.
	 */
	private List<ProductsResult> loadedProducts = new ArrayList<ProductsResult>();// 已加载的
	/**
	 * Decides whether the server request repeats the cached page just shown or fetches the page
	 * the cache lacked.
	 */
	private boolean pageEmpty;// 本地缓存中此页为空
	/**
	 * hasMore turns false once a server page brings fewer than 10 rows, and loading stays true
	 * from request until onFinish; LastItemListener needs hasMore true and loading false.
	 */
	private boolean hasMore;
	private boolean loading;
	/**
	 * Final so that the instance registered in onCreate is the same one cleared in onDestroy.
	 */
	private final BDListener locationListener = new BDListener();
	/**
	 * Page number sent to the server by the latest loadProducts call.
	 */
	private int pageNo;
	/**
	 * Bound with BIND_AUTO_CREATE in onCreate; both callbacks are empty, so the binding only keeps
	 * the service created while it lasts.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The DAOs and urlMappings must exist before initViews and loadData, because advert clicks
		// and both loaders read them.
		productDao = new ProductDao(this);
		UrlMappingDao urlMappingDao = new UrlMappingDao(this);
		urlMappings = urlMappingDao.findAll();
		commonDao = new CommonVoDao(this);
		
		advertQuery.put("aty", "main_activity");
		advertQuery.put("data_type", "main_advert");
		
		// The label is set only when a city is stored, for example "我在" followed by the saved
		// name.
		String cityName = (String) PreferencesHelper.getPreference(this,"city_name");
		if(!StringUtils.isEmpty(cityName))
			setLeftButton("我在" + cityName);
		
		((ApplicationWeekend) getApplication()).setLocationCallback(locationListener);
		this.bindService(new Intent(this, Zenmemex_Service.class), serviceConnection, BIND_AUTO_CREATE);
		
		//判断是否有新版本需要更新
		UpdateUtils.checkUpdate(this, false);
		
		// Must run before loadData, since loadAdverts clears and fills the header views that are
		// looked up here.
		initViews();
		
		loadData();
		
		// Runs last and ends by handling any launch bundle carried by the starting intent.
		initPush();
	}

	@SuppressLint({"ResourceAsColor","InflateParams"})
	private void initViews() {
		
		// One listener serves the title-bar buttons, the search box and all seven advert layouts,
		// switching on the view id.
		ClickListener clickListener = new ClickListener();
		// 导航条titlebar
		setLeft2ButtonForR(R.string.ico_arrows_s_down, clickListener);
		setLeft2ButtonColor(R.color.white);
		setLeftButtonColor(R.color.white);
		setLeftButton(clickListener);
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_iconfont_kefu));
		setRight1ButtonColor(R.color.white);
		setRight1Button(clickListener);
		setRight2Button(false);
		
		searchText = (TextView)findViewById(R.id.fet_search);// 函数查找并获取构件对象
		searchText.setVisibility(View.VISIBLE);
		setRightDrawable(R.string.ico_search, searchText, 14, R.color.icon);
		searchText.setOnClickListener(clickListener);
		
		// The header is inflated without a parent and added as a list header, so the advert blocks
		// scroll together with the products.
		final View topLayout = getLayoutInflater().inflate(R.layout.view_new_main_top, null);
		productList = (MPullToRefreshListView)findViewById(R.id.prl_product);
		productList.getRefreshableView().addHeaderView(topLayout);
		productAdapter = new ProductAdapter(this, products, ImageLoader.getInstance(), options);
		productList.setAdapter(productAdapter);
		// Both pull directions are enabled, but RefreshListener implements only pull-down; further
		// pages come from LastItemListener.
		productList.setMode(PullToRefreshBase.Mode.BOTH);
		productList.setOnItemClickListener(new ItemClickListener());
		productList.setOnRefreshListener(new RefreshListener());
		productList.setOnLastItemVisibleListener(new LastItemListener());
		productList.setEmptyView(null);
		// The title-bar bar from getLayoutBztj is shown or hidden depending on where the header's
		// layout_main_bztj block sits while scrolling.
		productList.setOnScrollListener(new ScrollListener(getLayoutBztj(),
				(LinearLayout) topLayout.findViewById(R.id.layout_main_bztj)));
		productList.setPullToRefreshOverScrollEnabled(false);
		
		//位置、广告轮播
		NetworkImageIndicatorView indicatorView = new NetworkImageIndicatorView(this){
			@Override
			public void onAdvertClick(AdvertResult advert) {
				// A carousel click opens the advert's click URL through AppUtils.openUrl, using
				// the mapping table.
				String action = advert.getClick_url();
				AppUtils.openUrl(MainNewActivity.this, action, urlMappings);
			}
		};
		// The carousel height is sizes[1] from computeScaledSize on the screen width with 1000 and
		// 538; the view and its ll_carousel container get the same height, and the container's old
		// children are removed first.
		int[] sizes = AppUtils.computeScaledSize(AppUtils.screenWidth,AppUtils.screenWidth, 1000, 538);
		indicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizes[1]));
		LinearLayout flippreLayout = (LinearLayout) topLayout.findViewById(R.id.ll_carousel);//flippreLayout：轮播条广告
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flippreLayout.getLayoutParams();
		layoutParams.height = sizes[1];
		flippreLayout.setLayoutParams(layoutParams);
		flippreLayout.removeAllViews();
		flippreLayout.addView(indicatorView);
		//广告图片滚动默认显示图片
		indicatorView.setImageLoader(ImageLoader.getInstance(), options);
		// The controller drives the indicator view; it is started again in onResume and each time
		// carousel adverts are cleared or set.
		carouselController = new CarouselController(indicatorView);
		carouselController.setAutoPlay(true);
		carouselController.setInterval(3000, 3000);
		
		//四格与三格广告图片
		advertImage41 = (LCountImageView) topLayout.findViewById(R.id.iv_advert4_01);
		advertImage42 = (LCountImageView) topLayout.findViewById(R.id.iv_advert4_02);
		advertImage43 = (LCountImageView) topLayout.findViewById(R.id.iv_advert4_03);
		advertImage44 = (LCountImageView) topLayout.findViewById(R.id.iv_advert4_04);
		advertImage31 = (LCountImageView) topLayout.findViewById(R.id.iv_advert3_01);
		advertImage32 = (LCountImageView) topLayout.findViewById(R.id.iv_advert3_02);
		advertImage33 = (LCountImageView) topLayout.findViewById(R.id.iv_advert3_03);
		//height:345,width:1000
		advertSize4 = AppUtils.computeScaledSize(1000, 345, 4, 3);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advertImage41.getLayoutParams();
		params.width = advertSize4[0];
		params.height = advertSize4[1];
		advertImage41.setLayoutParams(params);
		//height:289,width:1000
		advertSize41 = AppUtils.computeScaledSize(1000, 289, 16, 9);
		// The second image sits in a RelativeLayout, so its params are cast to
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) advertImage42.getLayoutParams();
		rl.width = advertSize41[0];
		rl.height = advertSize41[1];
		advertImage42.setLayoutParams(rl);
		//height:229,width:1000
		advertSize43 = AppUtils.computeScaledSize(1000, 229, 16, 10);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) advertImage43.getLayoutParams();
		params1.width = advertSize43[0];
		params1.height = advertSize43[1];
		advertImage43.setLayoutParams(params1);
		// The third and fourth images share one params object and so get the same size.
		advertImage44.setLayoutParams(params1);
		//width:(AppUtils.screenWidth-AppUtils.dpToPx(this, 40))/3
		advertSize31 = AppUtils.computeScaledSize(AppUtils.screenWidth, (int)((AppUtils.screenWidth - AppUtils.dpToPx(this, 40.0F)) / 3.0F), 4, 3);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) advertImage31.getLayoutParams();
		params2.width = advertSize31[0];
		params2.height = advertSize31[1];
		advertImage31.setLayoutParams(params2);
		advertImage32.setLayoutParams(params2);
		advertImage33.setLayoutParams(params2);
		
		// The icon pager starts with an empty list, which the adapter keeps and refills through
		// setAdverts; PageChangeListener keeps the indicator dots in step with the page.
		advertPager = (ViewPager)topLayout.findViewById(R.id.vp_advert_pager);
		pagerIndicator = (LinearLayout)topLayout.findViewById(R.id.ll_advert_pager_indicator);
		List<AdvertResult> adverts = new ArrayList<AdvertResult>();
		advertPager.setAdapter(new AdvertPagerAdapter(adverts));
		advertPager.setOnPageChangeListener(new PageChangeListener());
		
		title41Text = (TextView) topLayout.findViewById(R.id.tv_advert4_01_title);
		content41Text=(TextView) topLayout.findViewById(R.id.tv_advert4_01_content);
		title42Text=(TextView) topLayout.findViewById(R.id.tv_advert4_02_title);
		content42Text=(TextView) topLayout.findViewById(R.id.tv_advert4_02_content);
		title43Text=(TextView) topLayout.findViewById(R.id.tv_advert4_03_title);
		content43Text=(TextView) topLayout.findViewById(R.id.tv_advert4_03_content);
		title44Text=(TextView) topLayout.findViewById(R.id.tv_advert4_04_title);
		content44Text=(TextView) topLayout.findViewById(R.id.tv_advert4_04_content);
		title31Text=(TextView) topLayout.findViewById(R.id.tv_advert3_01_title);
		title32Text=(TextView) topLayout.findViewById(R.id.tv_advert3_02_title);
		title33Text=(TextView) topLayout.findViewById(R.id.tv_advert3_03_title);
		
		layoutAdvert41 = (LinearLayout)topLayout.findViewById(R.id.ll_advert4_01);
		layoutAdvert42 = (RelativeLayout)topLayout.findViewById(R.id.rl_advert4_02);//topLayout item布局
		layoutAdvert43 = (LinearLayout)topLayout.findViewById(R.id.ll_advert4_03);
		layoutAdvert44 = (LinearLayout)topLayout.findViewById(R.id.ll_advert4_04);
		layoutAdvert31 = (LinearLayout)topLayout.findViewById(R.id.ll_advert3_01);
		layoutAdvert32 = (LinearLayout)topLayout.findViewById(R.id.ll_advert3_02);
		layoutAdvert33 = (LinearLayout)topLayout.findViewById(R.id.ll_advert3_03);
		
		layoutAdvert41.setOnClickListener(clickListener);
		layoutAdvert42.setOnClickListener(clickListener);
		layoutAdvert43.setOnClickListener(clickListener);
		layoutAdvert44.setOnClickListener(clickListener);
		layoutAdvert31.setOnClickListener(clickListener);
		layoutAdvert32.setOnClickListener(clickListener);
		layoutAdvert33.setOnClickListener(clickListener);
	}

	/**
	 * Resets paging to the first page, then requests all five advert codes and the first product
	 * page. Each call shows cached data at once and updates again when the server answers.
	 */
	private void loadData() {
		pageIndex = 1;
		loadAdverts("search_breakout_words","index_top_carousel", "index_center_icon", "index_center_four", "index_center_three");// 加载广告
		loadProducts();// 加载产品
	}

	/**
	 * Hides the bottom bar and the top line and restores the first title-bar style before emptying
	 * both product lists, so the reload starts from page 1 with a blank list.
	 */
	private void refreshData() {
		getLayoutBztj().setVisibility(View.GONE);
		layoutTop.findViewById(R.id.v_main_top_line).setVisibility(View.GONE);
		resetTopStyle();
		products.clear();
		// The adapter is notified right after the list is cleared, so it stops drawing rows that
		// no longer exist.
		productAdapter.notifyDataSetChanged();
		loadedProducts.clear();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the carousel again each time the screen returns to the foreground.
		if(carouselController != null)
			carouselController.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the image loader's memory cache whenever the screen is left, so images are loaded
		// again when next shown.
		if(productAdapter != null){
			ImageLoader imageLoader = productAdapter.getImageLoader();
			if(imageLoader != null) imageLoader.clearMemoryCache();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the setLocationCallback call in onCreate, so location results stop reaching this
		// activity once it is destroyed.
		if(productAdapter != null) productAdapter.unregisterBus();
		((ApplicationWeekend) getApplication()).clearLocationCallback(locationListener);
	}

	private void loadProducts(){
		// The empty query reads cached products without a filter, 10 per page.
		Map<String,Object> query = new HashMap<String,Object>();
		
		// Example: with pageIndex 1 and a cached page, its rows show at once, pageIndex becomes 2
		// and pageNo is 1, so the server reloads page 1. With no cached page, pageEmpty is set,
		// pageNo is 1, and pageIndex advances only when the server reply arrives.
		List<ProductsResult> list = productDao.findPage(query, pageIndex, 10L);
		pageEmpty = false;
		if(list != null && list.size() > 0){
			products.addAll(list);
			productAdapter.notifyDataSetChanged();
			// Ends the pull indicator 200 ms after the cached rows are shown; the server callbacks
			// end it again.
			productList.postDelayed(new Runnable() {
				@Override
				public void run() {
					productList.onRefreshComplete();
				}
			}, 200);
			pageIndex++;
		}else{
			pageEmpty = true;
		}
		
		String url = AppConfig.productListUrl;
		final Request_Params params = new Request_Params(true);
		if(!pageEmpty)
			pageNo = pageIndex - 1;
		else
			pageNo = pageIndex;
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(10));
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		String cityName = (String) PreferencesHelper.getPreference(this,"city_name");
		if(!StringUtils.isEmpty(cityName))
			params.put("current_city", cityName);
		
		//加载广告
		params.put("has_advert", "1");
		
		// These copies tie the reply to the page that was requested, since the fields can change
		// before the response arrives, for example through another refreshData.
		final int requestPageNo = pageNo;
		final boolean requestPageEmpty = pageEmpty;
		// loading stays true until onFinish, which blocks a second load from LastItemListener in
		// the meantime.
		hasMore = true;
		loading = true;
		// The handler's second argument is true only for first-page requests.
		HttpHelper.post(MainNewActivity.this,url,params,new LoadingResponseHandler(this, pageNo == 1){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String response) {
				super.onSuccess(statusCode, headers, response);
				Type type = new TypeToken<RestResult<List<ProductsResult>>>() {}.getType();
				RestResult<List<ProductsResult>> restResult = (RestResult<List<ProductsResult>>) JsonHelper.fromJson(response,type);
				if(restResult != null && !restResult.isFailed()){
					// This local list shadows the field, hence MainNewActivity.this.products
					// below.
					List<ProductsResult> products = restResult.getData();
					// Example: a reply of 10 rows keeps hasMore true; 7 rows or a null list sets
					// it false.
					hasMore = products != null && products.size() >= 10;
					if(products != null){
						// A first-page reply replaces the accumulated rows, and later pages are
						// appended.
						if(requestPageNo == 1)
							loadedProducts.clear();// 清除已经查询的产品
						loadedProducts.addAll(products);
						// The displayed list is rebuilt from loadedProducts, so cached rows shown
						// earlier give way to server rows.
						MainNewActivity.this.products.clear();
						MainNewActivity.this.products.addAll(loadedProducts);
						productAdapter.notifyDataSetChanged();
						productList.onRefreshComplete();
						// Stores the page in the database so that later findPage calls can show it
						// before the network answers.
						productDao.save(products);// 保存到数据库
						
						// pageIndex advances here only when the cache page was empty; a cached
						// page already advanced it before the request.
						if(requestPageEmpty)
							pageIndex++;
					}
				}
			}
			
			@Override
			public void onFinish() {
				// Runs after success or failure, clearing loading so that paging can resume and
				// stopping the pull indicator.
				super.onFinish();
				loading = false;
				productList.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Shows cached advert data at once, then replaces it with the server reply and caches that raw
	 * reply under advertQuery.
	 */
	private void loadAdverts(final String ... codes){
		final Request_Params params = new Request_Params(false);
		
		String cityName = (String) PreferencesHelper.getPreference(this,"city_name");
		if(!StringUtils.isEmpty(cityName))
			params.put("city", cityName);
		
		// Each code is followed by a comma, so two codes give
		// "search_breakout_words,index_top_carousel,".
		String ccodes = "";
		for(int i = 0; i < codes.length; i++){
			ccodes += codes[i].concat(",");
			// Every slot is emptied first, so content from an earlier load is not left on screen.
			clearAdvertSlot(codes[i]);// 清除广告数据
		}
		params.put("ccodes", ccodes);
		
		// Only the first matching cached row is read, and it fills the slots before the request is
		// sent.
		List<CommonVo> list = commonDao.findByColumns(advertQuery);
		if(list != null && list.size() > 0){
			String data = list.get(0).getData();
			if(data != null){
				Type type = new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {}.getType();
				RestResult<Map<String, List<AdvertResult>>> result = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper.fromJson(data, type);
				if(result != null && result.isSucceed()){
					Map<String, List<AdvertResult>> mapAdvert = result.getData();
					if(mapAdvert != null)
						for(int i = 0; i < codes.length; i++){
							// A code missing from the map gives null, and fillAdvertSlot then
							// clears that slot.
							List<AdvertResult> adverts = mapAdvert.get(codes[i]);// 查看广告里是否包含了该广告位的数据
							fillAdvertSlot(adverts, codes[i]);
						}
				}
			}
		}
		
		String url = AppConfig.advertsListUrl;
		HttpHelper.post(MainNewActivity.this,url,params,new LoadingResponseHandler(this, true){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String response) {
				super.onSuccess(statusCode, headers, response);
				// On a successful HTTP reply the cached row is deleted and the slots are cleared
				// before parsing. A reply that parses to null or reports failure therefore leaves
				// the slots empty and nothing cached.
				commonDao.deleteByColumns(advertQuery);// 清除原始广告数据
				for(int i = 0; i < codes.length; i++)
					clearAdvertSlot(codes[i]);
				
				Type type2 = new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {}.getType();
				RestResult<Map<String, List<AdvertResult>>> result = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper.fromJson(response, type2);
				if(result != null && !result.isFailed()){
					Map<String, List<AdvertResult>> mapAdvert = result.getData();
					if(mapAdvert != null)
						for(int i = 0; i < codes.length; i++){
							List<AdvertResult> adverts = mapAdvert.get(codes[i]);// 查看广告里是否包含了该广告位的数据
							fillAdvertSlot(adverts, codes[i]);
						}
					
					// The raw response string is stored, so the cache path parses it with the same
					// type token used here.
					CommonVo commonVo = new CommonVo();
					commonVo.setAty("main_activity");
					commonVo.setData(response);
					commonVo.setData_type("main_advert");
					commonDao.save(commonVo);// 保存广告数据
				}
			}
		});
	}
	
	/**
	 * Empties the views of one advert code; any other code does nothing. For the pager this also
	 * rebuilds the indicators, and the carousel gets a null list and is restarted.
	 */
	private void clearAdvertSlot(String code){
		if("search_breakout_words".equals(code)){
			searchText.setText("");
		}else if("index_center_icon".equals(code)){
			setPagerAdverts(null);
		}else if("index_center_four".equals(code)){
			advertImage41.setImageDrawable(null);
			title41Text.setText("");
			content41Text.setText("");
			layoutAdvert41.setTag("");
			
			advertImage42.setImageDrawable(null);
			title42Text.setText("");
			content42Text.setText("");
			layoutAdvert42.setTag("");
			
			advertImage43.setImageDrawable(null);
			title43Text.setText("");
			content43Text.setText("");
			layoutAdvert43.setTag("");
			
			advertImage44.setImageDrawable(null);
			title44Text.setText("");
			content44Text.setText("");
			layoutAdvert44.setTag("");
			
		}else if("index_center_three".equals(code)){
			advertImage31.setImageDrawable(null);
			title31Text.setText("");
			layoutAdvert31.setTag("");
			
			advertImage32.setImageDrawable(null);
			title32Text.setText("");
			layoutAdvert32.setTag("");
			
			advertImage33.setImageDrawable(null);
			title33Text.setText("");
			layoutAdvert33.setTag("");
		}else if("index_top_carousel".equals(code)){
			((NetworkImageIndicatorView)carouselController.getView()).setAdverts(null, urlMappings);
			carouselController.start();
		}
	}
	
	/**
	 * A null or empty list falls through to clearAdvertSlot for the same code.
	 */
	private void fillAdvertSlot(List<AdvertResult> adverts,String code){
		if(adverts != null && adverts.size() != 0){
			if("search_breakout_words".equals(code)){
				if(adverts != null && adverts.size() > 0){
					AdvertResult advert = adverts.get(0);
					searchText.setText(advert.getContent() == null ? "" : advert.getContent());
				}
			}else if("index_center_icon".equals(code)){
				setPagerAdverts(adverts);
			}else if("index_center_four".equals(code)){
				// Fills up to four slots by index and stops early when fewer adverts arrive; for
				// example, 2 adverts fill 41 and 42 while 43 and 44 keep the empty state set by
				// clearAdvertSlot.
				for(int i = 0; i < 4; i++){
					if(i >= adverts.size())
						break;
					AdvertResult advert = adverts.get(i);
					if(i == 0){
						// The image URL is resized to the width and height computed for this slot
						// in initViews.
						String imageUrl = AppUtils.resizeImageUrl(advert.getFile_rsurl(), advertSize4[0], advertSize4[1]);
						ImageLoader.getInstance().displayImage(imageUrl, advertImage41,options);
						title41Text.setText(advert.getContent());
						content41Text.setText(advert.getDescribe());
						layoutAdvert41.setTag(advert.getClick_url());
					}else if(i == 1){
						String imageUrl = AppUtils.resizeImageUrl(advert.getFile_rsurl(), advertSize41[0], advertSize41[1]);
						ImageLoader.getInstance().displayImage(imageUrl, advertImage42,options);
						title42Text.setText(advert.getContent());
						content42Text.setText(advert.getDescribe());
						layoutAdvert42.setTag(advert.getClick_url());
					}else if(i == 2){
						String imageUrl = AppUtils.resizeImageUrl(advert.getFile_rsurl(), advertSize43[0], advertSize43[1]);
						ImageLoader.getInstance().displayImage(imageUrl, advertImage43,options);
						title43Text.setText(advert.getContent());
						content43Text.setText(advert.getDescribe());
						layoutAdvert43.setTag(advert.getClick_url());
					}else if(i == 3){
						String imageUrl = AppUtils.resizeImageUrl(advert.getFile_rsurl(), advertSize43[0], advertSize43[1]);
						ImageLoader.getInstance().displayImage(imageUrl, advertImage44,options);
						title44Text.setText(advert.getContent());
						content44Text.setText(advert.getDescribe());
						layoutAdvert44.setTag(advert.getClick_url());
					}
				}
			}else if("index_center_three".equals(code)){
				// All three slots share one size, so the resized URL is built once before choosing
				// the slot.
				for(int i = 0; i < 3; i++){
					if(i >= adverts.size())
						break;
					AdvertResult advert = adverts.get(i);
					String imageUrl = AppUtils.resizeImageUrl(advert.getFile_rsurl(), advertSize31[0], advertSize31[1]);
					if(i == 0){
						ImageLoader.getInstance().displayImage(imageUrl, advertImage31,options);
						title31Text.setText(advert.getContent());
						layoutAdvert31.setTag(advert.getClick_url());
					}else if(i == 1){
						ImageLoader.getInstance().displayImage(imageUrl, advertImage32,options);
						title32Text.setText(advert.getContent());
						layoutAdvert32.setTag(advert.getClick_url());
					}else if(i == 2){
						ImageLoader.getInstance().displayImage(imageUrl, advertImage33,options);
						title33Text.setText(advert.getContent());
						layoutAdvert33.setTag(advert.getClick_url());
					}
				}
			}else if("index_top_carousel".equals(code)){
				// Hands the list and the mapping table to the carousel view, then restarts
				// playback.
				if(adverts != null){
					((NetworkImageIndicatorView)carouselController.getView()).setAdverts(adverts,urlMappings);
					carouselController.start();
				}
			}
		}else{
			clearAdvertSlot(code);
		}
	}
	
	/**
	 * Passing null empties the adapter's list. The offscreen limit equals the page count, so every
	 * page stays created, and the pager goes back to page 0 to match the first dot selected by
	 * refreshIndicators.
	 */
	private void setPagerAdverts(List<AdvertResult> adverts){
		AdvertPagerAdapter adapter = (AdvertPagerAdapter)advertPager.getAdapter();
		adapter.setAdverts(adverts);
		advertPager.setOffscreenPageLimit(adapter.getCount());// 设置缓存个数
		advertPager.setCurrentItem(0);// 重置
	}

	/**
	 * Restores the first title-bar look, the bg drawable with white title and buttons; used by
	 * refreshData and when scrolling comes back into the fade range.
	 */
	@SuppressLint("ResourceAsColor")
	private void resetTopStyle(){
		layoutTop.setBackgroundResource(R.drawable.bg);
		setTitleColor(R.color.white);
		setLeftButtonColor(R.color.white);
		setLeft2ButtonColor(R.color.white);
		setLeftButtonColor(R.color.white);
		setRight1ButtonColor(R.color.white);
	}
	
	/**
	 * 初始化百度推送服务
	 */
	private void initPush() {
		// Starts the push service with the "api_key" value from the app metadata, then registers
		// tags for this device.
		PushManager.startWork(this, 0, AppUtils.getMetaData(this, "api_key"));
		List<String> tagList = new ArrayList<String>();
		String deviceId = DeviceInfo.getDeviceId2(this);
		String subscriberId = DeviceInfo.getSubscriberId2(this);
		
		// The member id tag is added only when a member is logged in and known.
		if(ApplicationWeekend.isLoggedIn(this) && ApplicationWeekend.getCurrentMember() != null){
			String memberId = ApplicationWeekend.getCurrentMember().getId() + "";
			if(!TextUtils.isEmpty(memberId))
				tagList.add(memberId);
		}
		if(!TextUtils.isEmpty(deviceId))
			tagList.add(deviceId);
		if(!TextUtils.isEmpty(subscriberId))
			tagList.add(subscriberId);
		// The version code is always added, so the tag list is never empty.
		tagList.add(String.valueOf(DeviceInfo.getVersionCode(this).intValue()));// 版本号
		Logger.logError(tagList.toString());
		PushManager.setTags(this, tagList);// 设置百度推送tags
		
		//处理推送进入的动作
		handleLaunchIntent(getIntent());
	}
	
	/**
	 * Handles launch bundles that arrive while this activity already exists.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleLaunchIntent(intent);
	}
	
	/**
	 * Opens a product detail page or a target URL carried in the "launchBundle" extra; an intent
	 * without that bundle does nothing.
	 */
	private void handleLaunchIntent(Intent intent){
		Logger.logError("bundleIntent is null? " + (intent == null ));
		Bundle bundle = intent.getBundleExtra("launchBundle");
		if(bundle != null){
			String baseType = bundle.getString("base_type");
			int productId = bundle.getInt("product_id");
			String targetUrl = bundle.getString("target_url");
			// The product branch needs both a non-empty base_type and a product_id above 0; getInt
			// returns 0 for a missing key, so such bundles fall through to target_url.
			if(!TextUtils.isEmpty(baseType) && productId > 0){
				ProductsResult product = new ProductsResult();
				product.setId(productId);
				product.setBase_type(baseType);
				AppUtils.openProductDetail(context, product);
			}else if(!TextUtils.isEmpty(targetUrl)){
				//处理消息内容
				UrlMappingDao urlMappingDao = new UrlMappingDao(this);
				// Reads the mappings afresh from the database instead of using the urlMappings
				// field.
				List<UrlMappingVo> mappings = urlMappingDao.findAll();
				UrlMappingVo urlMapping = UrlMappingVo.getUrlAction(mappings, targetUrl);
				if(urlMapping != null){
					AppUtils.handleUrlAction(this, null, null, targetUrl, urlMapping, mappings);
				}else{
					Intent webIntent = new Intent(this,WebViewActivity.class);
					webIntent.putExtra("url", targetUrl);
					startActivity(webIntent);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){
			// 102 is the request code ClickListener uses for SelectCityActivity; the label comes
			// from the "cityName" extra, then everything reloads.
			case 102:// 选择完成
				setLeftButton("我在" +data.getStringExtra("cityName"));// 设置城市
				refreshData();
				break;
			}
		}
	}

	
	/**
	 * Receives location results, and when the located city differs from the saved one, offers to
	 * switch to it.
	 */
	class BDListener implements ApplicationWeekend.LocationCallback {
		private boolean located = false;
		private String cityName;
		private Dialog dialog;
		
		@Override
		public void onLocation(BDLocation bdLocation) {
			// Location updates are stopped on every callback.
			if(ApplicationWeekend.getInstance().locationClient != null)
				ApplicationWeekend.getInstance().locationClient.stop();
			
			// The located flag allows at most one prompt per listener, that is, per activity
			// instance.
			if(!located){
				located = true;
				
				String localCity = (String) PreferencesHelper.getPreference(MainNewActivity.this,"city_name");
				String cityName = bdLocation.getCity();
				// Strips "市" so that a located "杭州市" compares equal to a saved "杭州".
				if(cityName != null)
					cityName = cityName.replace("市", "");
				
				// The prompt appears only when a city was located and it differs from the saved
				// one, compared null-safely.
				if(cityName != null && !StringUtils.equalsNullSafe(localCity, cityName)){
					String msg = "你当前城市为"+ localCity + "，现定位为" + cityName +"<br/>是否切换 ？"; 
					this.cityName = cityName;
					
					// The dialog is built once and reused; both buttons share DialogClickListener,
					// which switches on the view id.
					if(dialog == null){
						dialog = DialogFactory.createMessageDialog(MainNewActivity.this, msg, "以后再说", 
								"立即切换",R.color.content_text_color,R.color.green);
						dialog.findViewById(R.id.tv_left).setOnClickListener(new DialogClickListener());;
						dialog.findViewById(R.id.tv_right).setOnClickListener(new DialogClickListener());;
					}
					dialog.show();
				}
			}
		}

		/**
		 * The left button only dismisses. The right one saves the located city, updates the label,
		 * dismisses and reloads all data.
		 */
		private class DialogClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.tv_left:
					dialog.dismiss();
					break;
				case R.id.tv_right:
					PreferencesHelper.putStrings(MainNewActivity.this, new String[]{"city_name", cityName});// 保存城市名
					setLeftButton("我在" +cityName);
					dialog.dismiss();
					refreshData();
					break;
				}
			}
		}
	}

	/**
	 * Pulling down reloads adverts and products from page 1.
	 */
	class RefreshListener extends OnRefreshListener<MListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<MListView> refreshView) {
			refreshData();
		}
	}

	class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener{
		@Override
		public void onLastItemVisible() {
			// Loads the next page only when the last reply was full and no request is in flight.
			if(hasMore && !loading)
				loadProducts();
		}
	}

	/**
	 * Opens what a clicked row points to, and does nothing when the position gives no product.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ProductsResult product = (ProductsResult)parent.getAdapter().getItem(position);
			if(product != null){
				// Rows of view type 0 route their target_url through the mapping table or
				// WebViewActivity; other types open the product detail page.
				if(parent.getAdapter().getItemViewType(position) == 0){
					String action = product.getTarget_url();
					if(action != null){
						UrlMappingVo vo = UrlMappingVo.getUrlAction(urlMappings, action);
						if(vo != null){
							AppUtils.handleUrlAction(MainNewActivity.this, null, null, action, vo, urlMappings);
						}else{
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url",action);
							startActivity(intent);
						}
					}
				}else{
					// 打开产品详情
					AppUtils.openProductDetail(context, product);
				}
			}
		}
	}

	/**
	 * Fades the title bar over the header as it scrolls, switches to a solid style past that
	 * range, and shows the bottom bar once the header block reaches it.
	 */
	class ScrollListener implements AbsListView.OnScrollListener {
		private View topLine;
		private LinearLayout bottomBar;
		private LinearLayout bottomLayout;
		/**
		 * 0 at start, 1 in the fade range, 2 in the solid range; it stops the style from being
		 * applied again on every scroll event.
		 */
		private int scrollState;
		
		public ScrollListener(LinearLayout bottomBar,LinearLayout bottomLayout){
			this.bottomBar = bottomBar;
			this.bottomLayout = bottomLayout;
			this.topLine = layoutTop.findViewById(R.id.v_main_top_line);
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int arg1) {
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// At the very top the bar is fully opaque; at positions past 1 nothing changes, so the
			// last state stays.
			if(firstVisibleItem == 0){
				layoutTop.setAlpha(1.0f);
			}else if(firstVisibleItem == 1){
				
				// The top of child 0 gives the scroll distance in pixels.
				View child = productList.getRefreshableView().getChildAt(0);
				float y = child.getTop();
				float height = layoutTop.getHeight();
				
				int scroll = (int)-y;
				if(scroll <= 3 * height){
					if(this.scrollState != 1){
						this.scrollState = 1;
						resetTopStyle();//重置样式
					}
					// Example: with a title bar 150 high and a scroll of 225, alpha is 1 - 225 /
					// 450 = 0.5; past 450 the solid style takes over.
					float alpha = (float) (1.0 - (float)scroll / (3 * height));
					layoutTop.setAlpha(alpha);
					
					if(topLine.getVisibility() == View.VISIBLE)
						topLine.setVisibility(View.GONE);
				}else{
					// The solid colours and the top line are applied only once, on entering this
					// state.
					if(this.scrollState != 2){
						this.scrollState = 2;
						layoutTop.setBackgroundResource(R.color.column);
						setTitleColor(R.color.green);
						setLeftButtonColor(R.color.green);
						setLeft2ButtonColor(R.color.green);
						setRight1ButtonColor(R.color.green);
						layoutTop.setAlpha(1.0f);
						
						if(topLine.getVisibility() == View.GONE)
							topLine.setVisibility(View.VISIBLE);
					}
				}
				
				int listHeight = child.getHeight();
				// Example: with a child 1200 high, bottomLayout 100 high and a bar 150 high, the
				// bottom bar shows once the scroll reaches 950 px.
				if((-y) + this.bottomLayout.getHeight() + height >= listHeight){
					this.bottomBar.setVisibility(View.VISIBLE);
				}else{
					this.bottomBar.setVisibility(View.GONE);
				}
			}
		}
	}
	
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.btn_right1:
					// ACTION_DIAL opens the dialer with the service number filled in; no call is
					// placed.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:".concat(VariantHelper.getServicePhone())));
					startActivity(intent);
					break;
				// Passes the current search hint, the breakout word from the adverts, as
				// "main_tags".
				case R.id.fet_search:
					intent.setClass(context, SearchActivity.class);
					intent.putExtra("do_content",true);
					intent.putExtra("main_tags", searchText.getText().toString());
					
					startActivity(intent);
					break;
				// Both left buttons open the city picker; 102 matches the case in
				// onActivityResult.
				case R.id.btn_left:
				case R.id.btn_left2:
					intent.setClass(context, SelectCityActivity.class);
					startActivityForResult(intent, 102);
					break;
				case R.id.ll_advert4_01:
				case R.id.rl_advert4_02:
				case R.id.ll_advert4_03:
				case R.id.ll_advert4_04:
				case R.id.ll_advert3_01:
				case R.id.ll_advert3_02:
				case R.id.ll_advert3_03:
					// The tag is set by fillAdvertSlot; the "" left by clearAdvertSlot makes the
					// click return early.
					Object action = v.getTag();
					if(action != null){
						String url = action.toString();
						if(TextUtils.isEmpty(url))
							return;
						UrlMappingVo vo = UrlMappingVo.getUrlAction(urlMappings, url);
						if(vo != null){
							AppUtils.handleUrlAction(MainNewActivity.this, null, null, url, vo, urlMappings);
						}else{
							Intent webIntent = new Intent(context, WebViewActivity.class);
							webIntent.putExtra("url",url);
							startActivity(webIntent);
						}
					}
					break;
			}
		}
	}
	
	/**
	 * Shows the icon adverts five to a page and keeps its own list, which setAdverts refills.
	 */
	public class AdvertPagerAdapter extends PagerAdapter{
		private int pageCount;
		private List<AdvertResult> adverts;
		private int indicatorMargin;
		
		/**
		 * Keeps the given list itself rather than a copy; indicatorMargin is 4 dp converted by
		 * dpToPx.
		 */
		public AdvertPagerAdapter(List<AdvertResult> adverts){
			this.adverts = adverts;
			this.indicatorMargin = AppUtils.dpToPx(MainNewActivity.this, 4.0F);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is built fresh and added to the container, and the view itself is the
			// key returned to the pager.
			View convertView = createPage(position);
			container.addView(convertView);
			return convertView;
		}

		/**
		 * Removes the page view added in instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Rounds up to whole pages of five and also stores the result in pageCount: 7 adverts
			// give 2 pages, 10 give 2, and 0 give 0.
			pageCount = adverts.size() / 5;
			if(adverts.size() % 5 > 0)
				pageCount++;
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * Copies the results into the kept list, and null leaves it empty; the indicators are
		 * rebuilt before the pager is notified.
		 */
		public void setAdverts(List<AdvertResult> results){
			this.adverts.clear();
			if(results != null)
				this.adverts.addAll(results);
			refreshIndicators();
			super.notifyDataSetChanged();
		}
		
		/**
		 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		 * replaced adverts show at once.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;//不缓存所有的item
		}
		
		private View createPage(int position) {
			List<AdvertResult> list = new ArrayList<AdvertResult>();
			// A short last page is padded by wrapping to the start: with 7 adverts, page 1 takes
			// items 5 and 6, then items 0 to 2, giving five.
			list.addAll(adverts.subList(position * 5, Math.min((position + 1) * 5, adverts.size())));
			while(list != null && list.size() < 5){
				list.addAll(adverts.subList(0, Math.min(adverts.size(), (5 - list.size()))));
			}
			
			// A click on an icon opens GridContentActivity with the advert's content as "tags".
			return new MainAdvertPagerView(context, list, ImageLoader.getInstance(),new MainAdvertPagerView.OnItemClickListener() {
						@Override
						public void onClick(View v, int position, Object vo) {
							AdvertResult result = (AdvertResult)vo;
							if(result != null){
								Intent intent = new Intent();
								intent.setClass(context, GridContentActivity.class);
								intent.putExtra("tags", result.getContent());
								startActivity(intent);
							}
						}
					});
		}
		
		/**
		 * Adds one dot per page, with the first one selected to match setCurrentItem(0) in
		 * setPagerAdverts.
		 */
		private void refreshIndicators(){
			pagerIndicator.removeAllViews();
			for(int i = 0; i < getCount(); i++){
				ImageView imageView = new ImageView(MainNewActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(indicatorMargin, 0, indicatorMargin, 0);
				imageView.setLayoutParams(params);
				if(i == 0){
					imageView.setBackgroundResource(R.drawable.main_pager_indicator_selected);
				}else{
					imageView.setBackgroundResource(R.drawable.main_pager_indicator);
				}
				pagerIndicator.addView(imageView, i);
			}
		}
	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			// Marks only the dot whose index equals the selected page.
			for(int i = 0; i < pagerIndicator.getChildCount(); i++){
				if(i == position){
					pagerIndicator.getChildAt(i).setBackgroundResource(R.drawable.main_pager_indicator_selected);
				}else{
					pagerIndicator.getChildAt(i).setBackgroundResource(R.drawable.main_pager_indicator);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

}
