/*
 * Shows one ticket product across three pager pages: a summary page with SKU groups, nearby and
 * set products, an HTML description page and a comments page. On the first onResume, InitTask
 * reads the product id and the no_cache flag from the intent and fills three cache query maps. Its
 * onPostExecute then builds the views in initWeiboApi and starts loading in saveIconToCache.
 * saveIconToCache binds any cached product as the request starts, then binds the server result
 * again, and each bindProduct call also loads set products and nearby products, again cache first,
 * then server. Views must exist before any bind, so initWeiboApi has to run before
 * saveIconToCache.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductAdapter3;
import com.zenmemex.travel.android.adapter.TabPageChangeListener;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentView;
import com.zenmemex.travel.android.common.TimeTextView1;
import com.zenmemex.travel.android.common.TimeTextView1.SnappState;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 景点门票产品详情
 */
public class ProductSticketDetailActivty extends ShareDetailActivity {
	
	/**
	 * Assigned only when the popup is first inflated, so setFavorite must not run before the right
	 * button has been tapped once.
	 */
	private MyTextView favoritesView;//收藏
	/**
	 * Scrolled back to the top after each nearby-list update, and hidden entirely by
	 * showProductOff.
	 */
	private ScrollView detailScrollView;
	// 附近和套票酒店相关view
	private LinearLayout nearByLayout, hotelTicketLayout;
	/**
	 * Passed as the entity type in every loadComments call, both at setup and in bindProduct.
	 */
	private static final long commentType = StateConst.CommentEntityType.PRODUCT.getValue();

	
	/**
	 * stickDetailView is pager page 0 and detailView is page 1; most summary widgets are looked up
	 * inside stickDetailView rather than the activity layout.
	 */
	private View stickDetailView, detailView;
	private View commentView;
	/**
	 * detailWebView lives in the description page and shows product_desc; knowWebView lives in the
	 * summary page and shows the purchase notes.
	 */
	private WebView detailWebView, knowWebView;
	/**
	 * Holds the three pages in the order summary, description, comments; the tab click cases rely
	 * on indexes 0, 1 and 2.
	 */
	private ViewPager viewPager;
	private TextView topProductView, topDetailView, topCommentView;//顶部切换产品和详情信息
	private View topProductLine,topDetailLine, topCommentLine;
	private RelativeLayout knowLayout;//购买须知布局
	private LinearLayout knowContentLayout;//购买须知内容布局
	private MyTextView knowIconView;
	/**
	 * Created in InitTask.doInBackground; every cache read and write in this class goes through
	 * it.
	 */
	private CommonVoDao cacheDb;
    // 商品的ID
    private long productId;
    // 商品的详情
    private ProductGetResult product;
    /**
     * One shared listener instance, created in InitTask before initWeiboApi registers it on the
     * tabs, buttons and rows.
     */
    private ClickListener clickListener;

	/**
	 * Inflated lazily on the first right-button tap and reused afterwards.
	 */
	private LTriangleWindow popupWindow;
	/**
	 * Set at the start of InitTask, so onResume starts no second InitTask once the first one has
	 * begun.
	 */
	private boolean initialized; // 是否初始化
	/**
	 * True only when a cached product record parsed to a non-null object; it drives the early bind
	 * in onStart and blocks the offline redirect in onFailure.
	 */
	private boolean cachedLoaded; // 是否已加载过缓存
	/**
	 * Read from the "no_cache" extra; it skips reading and saving the product record only, while
	 * the nearby and set caches are still used.
	 */
	private boolean noCache; // 不使用缓存
	
	private ImageView bannerView; // banner图片
	private TextView productNameView; // 商品标题标签
	private LinearLayout tagsLayout; // 特性
	private Button addressButton; // 地址
	private Button phoneButton; // 电话
	private TextView salePriceView;//销售价
    /**
     * Cleared and rebuilt on every showSkuGroups call, so binding twice leaves no duplicate
     * groups.
     */
    private LinearLayout skuGroupLayout; // 产品sku分组
    private TextView baseTypeView;
    private TextView typeView; // 产品类型标签
    private TextView biNumView; // 返多少币数量标签
    private TextView biMsgView; // 返多少币，文字说明标签
    private LinearLayout topLayout;//最顶部布局
    // 套票中的商品及酒店
    private RelativeLayout ticketHotelRow; // 管理酒店和门票点击事件
    /**
     * Its text doubles as the expand state: the down-arrow icon means collapsed and the up-arrow
     * icon means expanded.
     */
    private MyTextView ticketHotelTagView; // 点击展开尖头或向上尖头字样
    private LinearLayout ticketHotelLayout; // 套票中的商品及酒店
    // 注意：这些view在内层的详情view中，而不在这个view中
    private LinearLayout coinLayout;
    /**
     * Lives inside the banner's top layout; bindProduct brings it to the front so it draws over
     * the banner.
     */
    private TextView productNoView;

    // 附近热卖资源
    private List<ProductsResult> nearbyProducts = new ArrayList<ProductsResult>();
    /**
     * Wraps nearbyProducts directly, so clearing or filling that list and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private ProductAdapter3 nearbyAdapter;
    private MyListView nearbyListView;
    // 顶部tips
    private TextView productTipsView;
    // 限时秒杀
    private TimeTextView1 seckillTimer;
    /**
     * Maps each seckill SKU to its order button; created lazily in showSkuGroups and read in
     * onActivityResult to re-enable buttons after a login.
     */
    private Map<ProductSku, Button> seckillButtons;
    // 缓存查询
    private Map<String, Object> productCacheQuery = new HashMap<String, Object>();
    /**
     * Keys aty, refrence_id and data_type match the fields set on the CommonVo saved after a
     * successful nearby request, so a later lookup finds that record.
     */
    private Map<String, Object> nearbyCacheQuery = new HashMap<String, Object>();
    /**
     * Same layout as the nearby query, told apart only by data_type.
     */
    private Map<String, Object> ticketHotelCacheQuery = new HashMap<String, Object>();

	/**
	 * Only the content view is set here; field setup and view binding wait for InitTask on the
	 * first resume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		// onResume runs on every return to the screen; the initialized flag keeps setup and the
		// first load to a single pass.
		super.onResume();
		// 只初始化一次
		if (!initialized)
			new InitTask().execute();
	}
	
	/**
	 * doInBackground only fills fields and maps off the UI thread; onPostExecute then runs on the
	 * UI thread, where views can be touched.
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Set before anything else so a quick second onResume sees it.
			initialized = true;
			clickListener = new ClickListener();

			// 产品绑定主键
			productId = getIntent().getLongExtra("productId", 0l);
			noCache = getIntent().getBooleanExtra("no_cache", false);
			
			// 缓存Db
			cacheDb = new CommonVoDao(context);
			// The product record is found by aty plus data_id, the same two fields saveIconToCache
			// sets when it stores a response.
			productCacheQuery.put("aty", "product_detail_activity");
			productCacheQuery.put("data_id", productId);
			nearbyCacheQuery.put("aty", "product_detail_activity");
			nearbyCacheQuery.put("refrence_id", productId);
			nearbyCacheQuery.put("data_type", "product_near_by");
			ticketHotelCacheQuery.put("aty", "product_detail_activity");
			ticketHotelCacheQuery.put("refrence_id", productId);
			ticketHotelCacheQuery.put("data_type", "product_ticket_hotel");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Views and clickListener must exist before saveIconToCache, because its onStart can
			// call bindProduct at once with cached data.
			initWeiboApi();

			// 加载远程数据
			saveIconToCache();
		}
	}
	
	
	/**
	 * 获取附近
	 */
	private void loadNearbyProducts(String longitude,String latitude) {
		// 从缓存获取
		List<CommonVo> commonVos = cacheDb.findByColumns(nearbyCacheQuery);
		// Only the first matching cached record is read.
		if (commonVos != null && commonVos.size() > 0) {
			String cache = commonVos.get(0).getData();
			if (cache != null) {
				RestResult restResult = (RestResult) JsonHelper.fromJson(cache, new TypeToken<RestResult<List<ProductsResult>>>() {
				}.getType());
				// The list is replaced only when the cached result parsed and reports success;
				// otherwise the list keeps its current contents.
				if (restResult != null && restResult.isSucceed()) {
					nearbyProducts.clear();
					List<ProductsResult> productsResultsCache = (List<ProductsResult>) restResult.getData();
					if (productsResultsCache != null) {
						nearbyProducts.addAll(productsResultsCache);
					}

					nearbyAdapter.notifyDataSetChanged();
					// Filling the list can change the page height, so the summary page is scrolled
					// back to the top.
					detailScrollView.smoothScrollTo(0, 0);
				}
			}
		}

		// 从服务器获取
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
			Request_Params params = new Request_Params(true);
			// Asks for the first page of four items.
			params.put("page_no", "1");
			params.put("page_size", "4");
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					
					// The old record is deleted before the new content is parsed, so a failed or
					// unparsable response leaves no nearby cache for the next visit.
					cacheDb.deleteByColumns(nearbyCacheQuery);
					RestResult restResult = (RestResult) JsonHelper.fromJson(content, new TypeToken<RestResult<List<ProductsResult>>>() {
					}.getType());
					if (restResult != null && restResult.isSucceed()) {
						nearbyProducts.clear();
						List<ProductsResult> productsResultsCache = (List<ProductsResult>) restResult.getData();
						if (productsResultsCache != null) {
							nearbyProducts.addAll(productsResultsCache);
						}
						
						CommonVo commonVo = new CommonVo();
						commonVo.setAty("product_detail_activity");
						commonVo.setData(content);
						commonVo.setRefrence_id(productId);
						commonVo.setData_type("product_near_by");
						// The raw response text is cached, not the parsed list, so the cache
						// branch above parses it with the same TypeToken.
						cacheDb.save(commonVo);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success or failure; after a failure the list still holds whatever
					// the cache supplied.
					nearbyAdapter.notifyDataSetChanged();
					detailScrollView.smoothScrollTo(0, 0);
				}
			});
		}
	}
	
	/**
	 * Dispatches by view id. A fresh Intent is created on every tap, but only the branches that
	 * open another screen use it.
	 */
	class ClickListener implements OnClickListener {

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.btn_supplier_address:// 商家地址
				// The map screen opens only when both coordinates are present; the address text
				// alone is not enough.
				if (product != null && product.getLatitude() != null && product.getLongitude() != null) {
					intent.setClass(context, LocationActivity.class);
					intent.putExtra("lat", product.getLatitude());
					intent.putExtra("lng", product.getLongitude());
					intent.putExtra("address", product.getMerchant_address());
					startActivity(intent);
				}
				break;
			case R.id.btn_phone_number:// 商家电话
				// Blank or missing phone numbers do nothing, so the dialer never opens with an
				// empty "tel:" URI.
				if (product != null && !StringUtils.isBlank(product.getMerchant_mobile())) {
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + product.getMerchant_mobile()));
					context.startActivity(intent);
				}
				break;
			case R.id.btn_right1:
				// The menu is not offered until a product, cached or from the server, has been
				// bound.
				if (product == null) {
					break;
				}
				// The favorite icon is set only when the popup is first built; after that it
				// changes only through setFavorite in the toggle callback.
				if (null == popupWindow) {
					popupWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow, null);
					popupWindow.setRadio(5);
					popupWindow.setPad(10);
					favoritesView = (MyTextView) popupWindow.findViewById(R.id.tv_favorites);
					favoritesView.setOnClickListener(this);
					popupWindow.findViewById(R.id.tv_share).setOnClickListener(this);
					// is_favored 1 means favored; any other value shows the unfavored icon.
					setFavorite(product.getIs_favored() == 1 ? true : false);
				}
				popupWindow.show(view);
				break;
			case R.id.tv_favorites:// 收藏、取消
				// Logged-out users go to login with flag 200 through startActivity, so no result
				// comes back here and the toggle must be tapped again.
				if (!ApplicationWeekend.isLoggedIn(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 200);
					startActivity(intent);
				} else {
					// The current state is passed in, and the callback reports the new state,
					// which is then written into the icon and the model.
					FavoriteToggler.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context,
							new FavoriteToggler.FavoriteCallback() {
								@Override
								public void onFavoriteChanged(boolean success, boolean favored) {
									// On success the icon and product.is_favored are updated, and
									// a FavorEvent with the new state and productId is posted on
									// the default Bus.
									if (success) {
										setFavorite(favored);
										product.setIs_favored(favored ? 1 : 0);
										
										BusEvent.FavorEvent favorEvent = new BusEvent.FavorEvent();
										favorEvent.setAdd(favored);
										favorEvent.setProductId(productId);
										Bus.getDefault().post(favorEvent);
										
										// 更新收藏信息缓存
										Thread thread = new Thread(new ProductCacheUpdateTask(product, cacheDb, productCacheQuery));
										thread.start();
									}
								}
							});
				}
				// The popup closes right after the tap, in both the login and the toggle branch,
				// without waiting for the callback.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share:// 分享
				if (product != null) {
                    rightButtonResId = R.string.ico_till;
					// The share link fills AppConfig.detailUrl with the product's base_type and
					// id, in that order.
					showShareMenu(String.format(AppConfig.detailUrl, product.getBase_type(), product.getId()),
							product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				break;
			case R.id.rl_know: //展开和收起购买须知
				// Expanding shows the notes content and switches the icon to the up arrow;
				// collapsing reverses both.
				if (knowContentLayout.getVisibility() == View.GONE) {
					knowContentLayout.setVisibility(View.VISIBLE);
					knowIconView.setText(getResources().getString(
							R.string.ico_arrows_up));
				} else {
					knowContentLayout.setVisibility(View.GONE);
					knowIconView.setText(getResources().getString(
							R.string.ico_arrows_down));
				}
				break;
			case R.id.rl_ticket_hotel: // 展开和收起套票中的门票和酒店详情
				// State is read from the icon text: the down arrow expands and the up arrow
				// collapses. If the text matches neither, symbol stays empty, visibility is
				// untouched and the tag is blanked.
				String knowChiled = ticketHotelTagView.getText().toString();
				String symbol = "";
				if (getResources().getString(R.string.ico_arrows_down).equals(knowChiled)) {
					symbol = getResources().getString(
							R.string.ico_arrows_up);
					ticketHotelLayout.setVisibility(View.VISIBLE);
				} else if(getResources().getString(R.string.ico_arrows_up).equals(knowChiled)){
					symbol = getResources().getString(
							R.string.ico_arrows_down);
					ticketHotelLayout.setVisibility(View.GONE);
				}
				ticketHotelTagView.setText(symbol);
				break;

			case R.id.tv_top_product: //切换到产品				
				// Page indexes follow the order pages were added to viewlist in initWeiboApi.
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail: //切换到详情
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment: //切换到点评
				viewPager.setCurrentItem(2);
				break;
			// This case is reached only for logged-out users, because updateSeckillViews binds
			// tv_seckill_login to clickListener only then; request code 105 is handled in
			// onActivityResult.
			case R.id.tv_seckill_login://前往登录秒杀
				if (!ApplicationWeekend.isLoggedIn(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					startActivityForResult(intent, 105);
				}
				break;
			default:
				break;

			}
		}

	}
	
	
	/**
	 * 初始化顶部栏和各页面视图
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" }) private void initWeiboApi() {
		// Swaps the title bar for the three-tab bar and sets up the right-hand menu button, which
		// clickListener handles as btn_right1.
		View view = replaceTop(R.layout.view_product_top);
		setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_till));
        setRight1Button(clickListener);
        
        topProductView = (TextView) view.findViewById(R.id.tv_top_product);
        topDetailView = (TextView) view.findViewById(R.id.tv_top_detail);
        topCommentView = (TextView) view.findViewById(R.id.tv_top_comment);
        topProductLine= view.findViewById(R.id.v_top_product);
        topDetailLine= view.findViewById(R.id.v_top_detail);
        topCommentLine= view.findViewById(R.id.v_top_comment);

        topProductView.setOnClickListener(clickListener);
        topDetailView.setOnClickListener(clickListener);
        topCommentView.setOnClickListener(clickListener);
        
        // The lines and titles follow the page order, so TabPageChangeListener can match a page
        // index to its tab.
        List<View> tabLines = new ArrayList<View>();
        tabLines.add(topProductLine);
        tabLines.add(topDetailLine);
        tabLines.add(topCommentLine);
        
        List<TextView> tabTitles = new ArrayList<TextView>();
        tabTitles.add(topProductView);
        tabTitles.add(topDetailView);
        tabTitles.add(topCommentView);
        
        stickDetailView = getLayoutInflater().inflate(R.layout.activity_product_sticket_detail, null);
        detailView = getLayoutInflater().inflate(R.layout.view_product_detail, null);
        // Comments load at once with the intent's productId; bindProduct loads them again with the
        // bound product's id.
        commentView = new ProductCommentView(this);
        ((ProductCommentView)commentView).loadComments(productId, commentType);
        
        detailWebView = (WebView) detailView.findViewById(R.id.wv_product_detail);
        knowWebView = (WebView) stickDetailView.findViewById(R.id.wv_product_know);
        knowLayout = (RelativeLayout) stickDetailView.findViewById(R.id.rl_know);
        knowLayout.setOnClickListener(clickListener);
        knowContentLayout = (LinearLayout) stickDetailView.findViewById(R.id.ll_know);
        knowIconView = (MyTextView) stickDetailView.findViewById(R.id.tv_ico_know);
        
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<View> viewlist = new ArrayList<View>();
        viewlist.add(stickDetailView);
        viewlist.add(detailView);
        viewlist.add(commentView);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(viewlist);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive, so WebView content and comments are not
        // rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        
        TabPageChangeListener tabPageChangeListener = new TabPageChangeListener(this, tabLines, tabTitles);
        viewPager.setOnPageChangeListener(tabPageChangeListener);
        
		topLayout = (LinearLayout) stickDetailView.findViewById(R.id.layout_product_top);
		bannerView = (ImageView) topLayout.findViewById(R.id.iv_banner);
		// The banner height is taken from the second element returned for the 720 by 405 reference
		// size at screen width.
		int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720,405);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		params.height = size[1];
		bannerView.setLayoutParams(params);
		
		productNameView = (TextView) stickDetailView.findViewById(R.id.tv_product_name);
		tagsLayout = (LinearLayout) stickDetailView.findViewById(R.id.ll_tags);
		addressButton = (Button) stickDetailView.findViewById(R.id.btn_supplier_address);
		setRightDrawable(R.string.ico_arrows_right,  addressButton, 16, R.color.icon);
		addressButton.setOnClickListener(clickListener);
		phoneButton = (Button) stickDetailView.findViewById(R.id.btn_phone_number);
		setRightDrawable(R.string.ico_arrows_right, phoneButton, 16, R.color.icon);
		phoneButton.setOnClickListener(clickListener);
		salePriceView =  (TextView) stickDetailView.findViewById(R.id.tv_sale_price);
		baseTypeView = (TextView) stickDetailView.findViewById(R.id.tv_base_type);
		typeView = (TextView) stickDetailView.findViewById(R.id.tv_type);
		setLeftDrawable(R.string.ico_location_sel, stickDetailView.findViewById(R.id.tv_address), 16, R.color.icon);
		setLeftDrawable(R.string.ico_telephone, stickDetailView.findViewById(R.id.mtv_phone), 16, R.color.icon);
		biNumView = (TextView) stickDetailView.findViewById(R.id.tv_bi_num);
		biMsgView = (TextView) stickDetailView.findViewById(R.id.tv_bi_msg);
		coinLayout = (LinearLayout) stickDetailView.findViewById(R.id.ll_can_use_coin);
        
        // The base-type label is fixed text and is not taken from the product.
        baseTypeView.setText("自助游");
        
    	productNoView = (TextView) topLayout.findViewById(R.id.tv_product_no);
        skuGroupLayout = (LinearLayout) stickDetailView.findViewById(R.id.ll_sku_group);
        // 套票中的商品及酒店
        ticketHotelLayout = (LinearLayout) stickDetailView.findViewById(R.id.ll_ticket_hotel);
        ticketHotelRow = (RelativeLayout) stickDetailView.findViewById(R.id.rl_ticket_hotel);
        ticketHotelRow.setOnClickListener(clickListener);
        ticketHotelTagView = (MyTextView) stickDetailView.findViewById(R.id.tv_ticket_hotel_tag);
        
        nearByLayout = (LinearLayout) stickDetailView.findViewById(R.id.ll_near_by);
        hotelTicketLayout = (LinearLayout) stickDetailView.findViewById(R.id.ll_hotel_ticket_layout);
        nearbyListView = (MyListView) stickDetailView.findViewById(R.id.lv_nearby_product);

		nearbyListView.setOnItemClickListener(new NearbyItemClickListener());
		
		// The adapter also receives nearByLayout along with the shared list, image loader and
		// display options.
		nearbyAdapter = new ProductAdapter3(this, nearbyProducts, ImageLoader.getInstance(), options, nearByLayout);
		nearbyListView.setAdapter(nearbyAdapter);
		detailScrollView = (ScrollView) stickDetailView.findViewById(R.id.sv_detail);
		
		productTipsView = (TextView) stickDetailView.findViewById(R.id.tv_product_tips);
		
		// One timer is shared by every seckill SKU on the page.
		seckillTimer = (TimeTextView1) stickDetailView.findViewById(R.id.ttv);
	}
	
	/**
	 * 设置Sku字段信息
	 */
    @SuppressLint("InflateParams")
	protected void showSkuGroups(final ProductGetResult result) {
        skuGroupLayout.removeAllViews();
        SparseArray<List<ProductSku>> skus = result.getSkuByGroup();
        // The divider above the SKU groups is shown only when at least one group exists.
        if(skus.size() > 0){
        	stickDetailView.findViewById(R.id.v_detail).setVisibility(View.VISIBLE);
		} else {
			stickDetailView.findViewById(R.id.v_detail).setVisibility(View.GONE);
		}
        // SparseArray entries are visited by index with valueAt, which follows ascending group-key
        // order.
        for (int i = 0; i < skus.size(); i++) {
            // Inflated against skuGroupLayout for layout params but not attached; it is added only
            // after its rows are built.
            LinearLayout detailLayout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.view_tickets_sku_group, skuGroupLayout, false);
            TextView nameView = (TextView) detailLayout.findViewById(R.id.tv_group_name);
            final LinearLayout productLayout = (LinearLayout) detailLayout.findViewById(R.id.ll_ticket_product);
			final List<ProductSku> data = skus.valueAt(i);
			// 是否展开
			RelativeLayout rl_ticket = ((RelativeLayout) detailLayout.findViewById(R.id.rl_ticket));
			rl_ticket.setOnClickListener(clickListener);
			final MyTextView arrowView = ((MyTextView) detailLayout.findViewById(R.id.tv_ticket_tag) );
			// Same arrow-text toggle as the set-product row, applied to this group's rows only.
			rl_ticket.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String sku_tag = arrowView.getText().toString();
					String symbol = "";
					if (getResources().getString(R.string.ico_arrows_down).equals(sku_tag)) {
						symbol = getResources().getString(
								R.string.ico_arrows_up);
						productLayout.setVisibility(View.VISIBLE);
					} else if(getResources().getString(R.string.ico_arrows_up).equals(sku_tag)){
						symbol = getResources().getString(
								R.string.ico_arrows_down);
						productLayout.setVisibility(View.GONE);
					}
					arrowView.setText(symbol);
				}
			});
			
			for (int j = 0; j < data.size(); j++) {
				// One row per SKU; null entries in the list get no row.
				View skuLayout = LayoutInflater.from(context).inflate(R.layout.item_sticket_product, null);
				TextView nameInfosView = (TextView) skuLayout.findViewById(R.id.tv_product_name);
				TextView priceView = (TextView) skuLayout.findViewById(R.id.tv_product_price);
				Button orderButton = (Button) skuLayout.findViewById(R.id.btn_order);
				final ProductSku sku = data.get(j);
				if (sku != null) {
					// The group title comes from the first SKU, so a null first entry leaves the
					// title as inflated.
					if(j == 0){
						nameView.setText(sku.getGroup_name());
					}
					nameInfosView.setText(sku.getSku_name());
					BigDecimal sale_price = sku.getSale_price();
					// A null price hides the currency icon and shows the no-price text.
					if (sale_price != null) {
						skuLayout.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
						priceView.setText(sale_price.toString());
					} else {
						skuLayout.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
						priceView.setText(getResources().getString(R.string.product_no_price));
					}
					
					// 设置购买可用
					orderButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reservation access is checked against the product's occasion id
							// before the order screen opens.
							int occ = result.getSales_occasion_id();
							if(DialogHelper.checkReservationAccess(ProductSticketDetailActivty.this, occ)){
								Intent intent = new Intent();
								intent.setClass(context, ProductSingleOrderActivty.class);
								intent.putExtra("occasion_id", occ);
								intent.putExtra("sku_id", sku.getId());
								
								// 根据第一个明细判断是否为酒店
								boolean is_hotel = "hotel".equals(sku.getDetails().get(0).getBase_type());
								intent.putExtra("is_hotel", is_hotel);
								startActivity(intent);
							}
						}
					});
					
					
					// Seckill SKUs hide the tag row, show the countdown and switch the coin area
					// to the seckill prompt.
					if(sku.getIs_seckill() == 1) { // 限时秒杀
						updateSeckillViews(true);
						tagsLayout.setVisibility(View.GONE);
						seckillTimer.setVisibility(View.VISIBLE);
						if(seckillButtons == null) 
							seckillButtons = new HashMap<ProductSku, Button>();
						// The map is cleared when the first SKU of a group is a seckill SKU, so
						// entries from earlier groups or an earlier bind are dropped at that
						// point.
						if(j == 0){
							seckillButtons.clear();
						}
						seckillButtons.put(sku, orderButton);
						
						// The device's current time, formatted like the start and end times, is
						// passed as the server-time argument.
						String serverTime = AppUtils.formatDateTime(new Date());
						String seckillStartTime = AppUtils.formatDateTime(sku.getSeckill_start_time());
						String seckillEndTime = AppUtils.formatDateTime(sku.getSeckill_end_time());
						// 设置倒计时
						boolean isBuyable = seckillTimer.updateCountdown(serverTime, seckillStartTime, seckillEndTime);
						
						// Each seckill SKU creates its own listener holding its button and SKU and
						// hands it to the shared timer.
						SeckillStateListener stateListenr = new SeckillStateListener(orderButton, sku);
						seckillTimer.setListener(stateListenr);
						// 启动计时器
						if(!seckillTimer.isRunning()) {
							seckillTimer.run();
						}
						
						// 设置按钮的可用和不可用
						AppUtils.setBookButtonState(orderButton, sku.isSalable() && isBuyable, true, "预订");
					} else if(sku.getIs_need_reserve() == 1){	// 预售
						// Pre-sale SKUs get the green background and the pre-sale label;
						// salability alone decides whether they are enabled.
						orderButton.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
						// 设置按钮的可用和不可用
						AppUtils.setBookButtonState(orderButton, sku.isSalable(), false, "预售");
					} else {	// 普通商品
						// 设置按钮的可用和不可用
						AppUtils.setBookButtonState(orderButton, sku.isSalable(), false, "预订");
					}
					// Rows go into the group's own collapsible container, not straight into
					// skuGroupLayout.
					productLayout.addView(skuLayout);
				}
			}
			skuGroupLayout.addView(detailLayout);
		}
    }
	
	/**
	 * 切换秒杀模块和购币模块的显示
	 * @param isLoginAndSeckill 是否为秒杀商品
	 */
	private void updateSeckillViews(boolean isLoginAndSeckill) {
		// 已登录：VIP会员隐藏购币入口，普通会员提示开通VIP；未登录：提示登录
		if(ApplicationWeekend.isLoggedIn(context)) {
			// For logged-in users on a seckill product, VIP members lose the coin area and others
			// see the VIP prompt in the seckill row.
			if(isLoginAndSeckill) {
				if(ApplicationWeekend.isVipMember()) {
					coinLayout.setVisibility(View.GONE);
				} else {
					coinLayout.setVisibility(View.VISIBLE);
					stickDetailView.findViewById(R.id.ll_seckill).setVisibility(View.VISIBLE);
					stickDetailView.findViewById(R.id.ll_coin).setVisibility(View.GONE);
					((TextView) stickDetailView.findViewById(R.id.tv_seckill_redmine)).setText("本活动仅限VIP会员参与，立即");
					TextView tv_seckill_login = ((TextView) stickDetailView.findViewById(R.id.tv_seckill_login));
					tv_seckill_login.setText("开通VIP");
					// 开通vip会员
					tv_seckill_login.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							VariantHelper.startVipActivity(ProductSticketDetailActivty.this);
						}
					});
				}
			} else {
				// For a logged-in user on a non-seckill product, only the row visibility changes;
				// coinLayout keeps whatever visibility bindProduct gave it.
				stickDetailView.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
				stickDetailView.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			}
		} else {
			// For logged-out users the coin area is always shown, with either the seckill prompt
			// or the coin row.
			coinLayout.setVisibility(View.VISIBLE);
			if(isLoginAndSeckill) {
				stickDetailView.findViewById(R.id.ll_seckill).setVisibility(View.VISIBLE);
				stickDetailView.findViewById(R.id.ll_coin).setVisibility(View.GONE);
				// The prompt uses clickListener, whose tv_seckill_login case opens login with
				// request code 105.
				stickDetailView.findViewById(R.id.tv_seckill_login).setOnClickListener(clickListener);
			} else {
				stickDetailView.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
				stickDetailView.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 根据商家id获取套票中的商品及酒店
	 */
	private void loadTicketHotels(long merchant_id) {
		//缓存获取酒店资源信息
		List<CommonVo> commonVos = cacheDb.findByColumns(ticketHotelCacheQuery);
		// Cached set products are shown first, if the stored result parsed and reports success.
		if(commonVos !=null && commonVos.size() > 0){
			String data = commonVos.get(0).getData();
			if(data !=null){
				RestResult rest = (RestResult) JsonHelper.fromJson(data,
						new TypeToken<RestResult<List<ProductGetResult>>>(){}.getType());
				if(rest != null && rest.isSucceed()){
					showTicketHotels((List<ProductGetResult>) rest.getData());
				}
				
			}
		}
		
		// 服务器获取酒店资源信息
		Request_Params params = new Request_Params(false);
		params.put("page_size", "10");
		params.put("merchant_id", String.valueOf(merchant_id));
		params.put("base_type", "set");
		
		HttpHelper.post(context, AppConfig.productListUrl, params, new LoadingResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// The old record is deleted before parsing, so an unsuccessful response leaves the
				// cached list removed but the shown list unchanged.
				cacheDb.deleteByColumns(ticketHotelCacheQuery);
				RestResult rest = (RestResult) JsonHelper.fromJson(content, 
						new TypeToken<RestResult<List<ProductGetResult>>>(){}.getType());
				if(rest != null && rest.isSucceed()){
					// The list is rebuilt from the server data, replacing any rows from the cache,
					// and the raw response is then cached.
					showTicketHotels((List<ProductGetResult>) rest.getData());
					CommonVo commonVo = new CommonVo();
					commonVo.setAty("product_detail_activity");
					commonVo.setData(content);
					commonVo.setRefrence_id(productId);
					commonVo.setData_type("product_ticket_hotel");
					cacheDb.save(commonVo);
				}
			}
		});
	}

	/**
	 * 显示套票中的商品及酒店
	 */
	@SuppressLint("InflateParams")
	private void showTicketHotels(List<ProductGetResult> productGetResults) {
		
		// A null or empty list hides the whole section; the loop condition also guards against
		// null.
		if(productGetResults != null && productGetResults.size() > 0)
			hotelTicketLayout.setVisibility(View.VISIBLE);
		else
			hotelTicketLayout.setVisibility(View.GONE);
		
		// Old rows are removed first, so a cache bind followed by a server bind shows a single
		// copy.
		ticketHotelLayout.removeAllViews();
		for(int i = 0; productGetResults != null && i < productGetResults.size(); i++){
			View detailLayout = LayoutInflater.from(context).inflate(R.layout.item_hotel_and_ticket, null);

			ImageView logoView = (ImageView) detailLayout.findViewById(R.id.iv_logo);
			TextView nameView = (TextView) detailLayout.findViewById(R.id.tv_name);
			TextView priceView = (TextView) detailLayout.findViewById(R.id.tv_price);
			// 酒店也显示用券
			TextView coinView = (TextView) detailLayout.findViewById(R.id.tv_coin);
			detailLayout.findViewById(R.id.tv_price_tag).setVisibility(View.VISIBLE);

			final ProductGetResult item = productGetResults.get(i);
			
			// The banner URL goes through AppUtils.toHttpUrl before loading.
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(item.getBanner_rsurl()), logoView, options);
			String name = item.getProduct_name();
			// A null name becomes empty text.
			if(name == null)
				name = "";
			nameView.setText(name);

			BigDecimal sale_price = item.getSale_price();
			if (sale_price != null) {
				
				detailLayout.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
				priceView.setText(sale_price.toString());
			} else {
				detailLayout.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
				priceView.setText(getResources().getString(R.string.product_no_price));
			}
			
			// 酒店也显示用券信息
			int coin = 0;
			if (ApplicationWeekend.isLoggedIn(context)) {
				if (ApplicationWeekend.isVipMember()) {
					coin = item.getVip_coin_limit();
				} else {
					coin = item.getMem_coin_limit();
				}
			} else {
				coin = item.getVip_coin_limit();
			}
			// A limit of 0 or less hides the coin text.
			if (coin > 0) {
				coinView.setVisibility(View.VISIBLE);
				coinView.setText("优币减" + coin);
			} else {
				coinView.setVisibility(View.GONE);
			}
			
			
			
			
			// 跳转到产品详情
			detailLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Each row opens the package detail screen with that item's own id.
					intent.setClass(context, ProductPackageDetailV6Activity.class);
					intent.putExtra("productId", item.getId());
					startActivity(intent);
				}
			});
			ticketHotelLayout.addView(detailLayout);
		}
	}
	
	
	/**
	 * 关注
	 */
	public void setFavorite(boolean is){
		// Only switches the popup's icon text; it does not change the model or the server state.
		if(is){
			favoritesView.setText(context.getResources().getString(R.string.ico_favorites_sel));
		} else {
			favoritesView.setText(context.getResources().getString(R.string.ico_favorites));
		}
	}
	
	
	/** 
	 * 读取远程服务器数据,缓存数据
	 */
	private void saveIconToCache() {
		// Reset each time so a stale true from an earlier call cannot trigger an early bind.
		cachedLoaded = false;
		
		// With noCache set, the screen stays empty until the server answers.
		if (!noCache) {
			// 尝试从缓存读取
			List<CommonVo> commonVos = cacheDb.findByColumns(productCacheQuery);
			if (commonVos != null && commonVos.size() > 0) {
				String cacheData = commonVos.get(0).getData();
				RestResult restResult = (RestResult) JsonHelper.fromJson(cacheData, new TypeToken<RestResult<ProductGetResult>>() {
				}.getType());
				// The cached record is accepted without an isSucceed check; any non-null data
				// object counts as loaded.
				if (restResult != null) {
					product = (ProductGetResult) restResult.getData();
					if (product != null) {
						cachedLoaded = true;
					}
				}
			}
		}

		// 获取基本信息
		Request_Params params = new Request_Params(true);
		// The session id is sent only when logged in, alongside the product id.
		params.put("id", String.valueOf(productId));
		//有jsessionId
		if (ApplicationWeekend.isLoggedIn(this)) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		
		HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity)context, true) {
			@Override
			public void onStart() {
				super.onStart();

				// Binding cached data in onStart fills the screen before the response arrives; the
				// server result then binds over it.
				if (cachedLoaded)
					bindProduct(product);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);

				// The product record is deleted even when noCache is set; it is saved again only
				// when noCache is false.
				cacheDb.deleteByColumns(productCacheQuery);
				RestResult restResult = (RestResult) JsonHelper.fromJson(content, new TypeToken<RestResult<ProductGetResult>>() {
				}.getType());
				if (restResult != null && restResult.isSucceed()) {
					product = (ProductGetResult) restResult.getData();
					if (product != null) {
						// Second bind, if a cached product was shown; bindProduct and its helpers
						// clear their containers before refilling them.
						bindProduct(product);
						
						if (!noCache) {
							// 保存到缓存
							CommonVo commonVo = new CommonVo();
							commonVo.setData_id(productId);
							commonVo.setData(content);
							commonVo.setAty("product_detail_activity");
							cacheDb.save(commonVo);
						}
					} else {
						// Both a null data object and an unsuccessful result show the off-shelf
						// state.
						showProductOff();
					}
				} else {
					showProductOff();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Only an unknown-host cause with no cached product leads to the offline screen,
				// which gets the original intent and replaces this one; other failures leave the
				// screen as it is.
				if (error != null && error.getCause() instanceof UnknownHostException && !cachedLoaded) {
					Intent offline = new Intent(context, NoNetActivity.class);
					offline.putExtra("intent", getIntent());
					startActivity(offline);
					finish();
				}
			}
		});
	}
	
	
	
	
	/**
	 * Fills every page from one product. Each call also starts set-product, nearby and comment
	 * loads, so a cached bind followed by a server bind sends those requests twice.
	 */
	private void bindProduct(ProductGetResult info) {

		// 套票中的商品及酒店
		loadTicketHotels(info.getMerchant_id());

		// 获取附近
		loadNearbyProducts(info.getLongitude(), info.getLatitude());
		
		((ProductCommentView)commentView).loadComments(info.getId(), commentType);
		
		// The banner URL is resized for 720 by 405, the same reference size used for the banner
		// height.
		String image_url = AppUtils.resizeImageUrl(info.getBanner_rsurl(), 720.0F, 405.0F);
        ImageLoader.getInstance().displayImage(image_url, bannerView, options);
        //产品名称
        productNameView.setText(info.getProduct_name() == null ? "" : info.getProduct_name());
        
        // 标签
        if(info.getTags() == null){
        	tagsLayout.setVisibility(View.GONE);
        } else {
        	tagsLayout.setVisibility(View.VISIBLE);
        	tagsLayout.removeAllViews();
        	String[] tags = info.getTags().split(",");
        	for(int i = 0; i< tags.length && i < 3; i++){
    			TextView tagView = new TextView(this);
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			params.setMargins(0, 0, 10, 0);
    			tagView.setLayoutParams(params);
    			tagView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
    			tagView.setText(tags[i]);
    			
    			tagsLayout.addView(tagView);
    		}
        }
		
		addressButton.setText(info.getMerchant_address() == null ? "" : info.getMerchant_address());
		phoneButton.setText(info.getMerchant_mobile() == null ? "" : info.getMerchant_mobile());
		
		BigDecimal sale_price = info.getSale_price();
		if(sale_price == null){
			stickDetailView.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
			salePriceView.setText(getResources().getString(R.string.product_no_price));
		} else {
			stickDetailView.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
			salePriceView.setText(sale_price.toString());
		}
		
		//base_type
		typeView.setText(StateConst.ProductType.value(info.getBase_type()).getName());
		
		
		// Same coin-limit choice as for set products: the VIP limit for VIP members and logged-out
		// users, the member limit otherwise.
		int coin = 0;
		if (ApplicationWeekend.isLoggedIn(context)) {
			if (ApplicationWeekend.isVipMember()) {
				coin = info.getVip_coin_limit();
			} else {
				coin = info.getMem_coin_limit();
			}
		} else {
			coin = info.getVip_coin_limit();
		}
		
		// This shows the coin row and hides the seckill row; showSkuGroups runs afterwards and can
		// switch back to the seckill prompt for seckill SKUs.
		if (coin > 0) {
			coinLayout.setVisibility(View.VISIBLE);
			stickDetailView.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			stickDetailView.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			biNumView.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(coin)));
			biMsgView.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(coin)));
		} else {
			coinLayout.setVisibility(View.GONE);
		}
		
		// The product number is prefixed with a fixed label.
		productNoView.setText("产品编号：" + info.getProduct_no());
		// 设置图标在图片之上
		 productNoView.bringToFront();

        // sku 分组
        showSkuGroups(info);
        
        
        //产品详情
		String productDesc = info.getProduct_desc() == null ? "" : info.getProduct_desc();
        // Sets UTF-8 as the default encoding so the Chinese text in the HTML renders correctly.
        detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The charset is also given in the MIME type passed to loadDataWithBaseURL.
        detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{productDesc}),
                "text/html; charset=UTF-8", "UTF-8", null);
		
		String buy_know = info.getBuy_know() == null ? "" : info.getBuy_know();
		String cost_explain= info.getCost_explain() == null ? "" : info.getCost_explain();
		String warm_prompt = info.getWarm_prompt() == null ? "" : info.getWarm_prompt();
        //购买须知
        knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The notes page combines three parts in the order cost_explain, buy_know, warm_prompt,
        // with nulls turned into empty strings.
        String knowData = AppUtils.wrapHtmlDocument(new String[]{cost_explain, buy_know, warm_prompt});
        knowWebView.loadDataWithBaseURL(null, knowData,
                "text/html; charset=UTF-8", "UTF-8", null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the seckill login (105) and the comment-writing (110) requests are handled.
		switch (requestCode) {
		case 105:// 从当前页登陆，秒杀逻辑
			// Nothing happens unless the login succeeded and at least one seckill SKU has been
			// bound.
			if(resultCode == Activity.RESULT_OK && seckillButtons != null) {
				if(ApplicationWeekend.isLoggedIn(this)) { // 已登录
					updateSeckillViews(true);
					// Only VIP members get their seckill buttons re-enabled, and each only while
					// the timer is IS_DOING and its SKU is salable; others see the VIP prompt from
					// updateSeckillViews.
					if(ApplicationWeekend.isVipMember()) { // VIP会员
						Set<ProductSku> seckillSkus = seckillButtons.keySet();
						for(ProductSku sku : seckillSkus) {
							// 设置按钮的可用和不可用
							AppUtils.setBookButtonState(seckillButtons.get(sku), seckillTimer != null 
									&& seckillTimer.getCurrentState() == SnappState.IS_DOING && sku.isSalable(), true, "预订");
						}
					}
				}
			}
			break;
		case 110: // 当前页去点评
			// A successful return from writing a comment reloads the comment list.
			if (resultCode == Activity.RESULT_OK) {
				((ProductCommentView)commentView).refreshComments();
			}
			break;
		}
	}
	
	/**
	 * 显示暂时无产品
	 */
	private void showProductOff() {
		// Hides the menu button and the summary scroll view and shows the off-shelf notice in
		// their place.
		this.setTitle("无产品");
		setRight1Button(false);
		detailScrollView.setVisibility(View.GONE);
		stickDetailView.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reacts to the end of a countdown phase for one seckill row, using the button and SKU it was
	 * built with.
	 */
	class SeckillStateListener implements TimeTextView1.TimeTextView1Listener {
		private Button button;
		private ProductSku sku; 

		public SeckillStateListener(Button button, ProductSku sku) {
			this.button = button;
			this.sku = sku;
		}

		@Override
		public void onCountdownEnd(SnappState currentState) {
			// The end of the IS_DOING phase means the sale window closed: the button is disabled
			// and the timer moves to END.
			if (currentState == SnappState.IS_DOING) {
				// 停止预订按钮
				if (button != null) {
					AppUtils.setBookButtonState(button, false, true, "预订");
				}
				
				// 到达结束时间，倒计时也设置为0
				seckillTimer.setCurrentState(SnappState.END);
				if(!seckillTimer.isRunning()) {
					seckillTimer.run();
				}
			} else if (currentState == SnappState.NOT_BEGIN) {
				// 开始抢的倒计时
				seckillTimer.showRemaining();
				seckillTimer.setCurrentState(SnappState.IS_DOING);
				
				// 到达开始时间，仅为可售的VIP会员启用预订按钮
				if(ApplicationWeekend.isVipMember() && sku.isSalable()) {
					AppUtils.setBookButtonState(button, true, true, "预订");
				}

				// 启动计时器
				if(!seckillTimer.isRunning()) {
					seckillTimer.run();
				}
			}
			
		}
		
	}
}
