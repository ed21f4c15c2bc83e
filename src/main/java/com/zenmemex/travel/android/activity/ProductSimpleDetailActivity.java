/*
 * Shows one product in three swipeable pages: a summary page, an HTML detail page and a comments
 * view, each reachable from a tab in the top bar. On first resume a background task reads the
 * product id and the no_cache flag from the intent and builds the two cache filters. Then
 * initWeiboApi inflates and wires every view, and saveIconToCache binds any cached product JSON
 * before fetching fresh data from the server and caching it again. bindProduct fills every page
 * and starts the nearby-product and travel-note loads. A single ClickListener, dispatching on view
 * id, handles tabs, the booking-notice toggle, the supplier list, SKU ordering and the popup menu
 * for favorite and share.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductAdapter3;
import com.zenmemex.travel.android.adapter.TabPageChangeListener;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSimpleDetailActivity extends ShareDetailActivity {

	/**
	 * Entity type handed to ProductCommentView, so comments are loaded as product comments rather
	 * than comments on another entity kind.
	 */
	private static final long COMMENT_ENTITY_TYPE = StateConst.CommentEntityType.PRODUCT.getValue();

	private View productPage;
	private View detailPage;
	private View commentPage;

	private ViewPager viewPager;

	private TextView topProductTab;
	private TextView topDetailTab;
	private TextView topCommentTab;

	private View topProductIndicator;
	private View topDetailIndicator;
	private View topCommentIndicator;

	private ClickListener clickListener;
	/**
	 * True only while a product parsed from the local cache is held in product; saveIconToCache
	 * sets it, and onFailure reads it to decide whether to leave for the no-network screen.
	 */
	private boolean hasCache;

	/**
	 * One SkuDetail per merchant id, keeping the first detail seen for each merchant while
	 * renderSkus walks the SKUs; cleared on each render and sent whole to SupplierInfoActivity.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, SkuDetail> supplierMap = new HashMap<Long, SkuDetail>();
	private List<ProductsResult> nearbyProducts = new ArrayList<ProductsResult>();
	/**
	 * Column filters for CommonVoDao: the detail filter matches rows saved with aty and data_id,
	 * the nearby filter matches rows saved with aty, refrence_id and data_type, mirroring the
	 * fields set on the CommonVo rows that are saved later.
	 */
	private Map<String, Object> detailCacheQuery = new HashMap<String, Object>();
	private Map<String, Object> nearbyCacheQuery = new HashMap<String, Object>();
	@SuppressLint("UseSparseArrays")
	private Map<String, Integer> tabIndexes = new HashMap<String, Integer>();

	private CommonVoDao cacheDao;

	private long productId;
	private ProductGetResult product;

	private LinearLayout topLayout;
	private ImageView bannerView;
	private TextView productNoView;
	private TextView nameView;
	private LinearLayout tagsLayout;
	private TextView salePriceView;
	private TextView baseTypeView;
	private LinearLayout skuGroupLayout;
	private MyListView nearbyListView;
	private ProductAdapter3 nearbyAdapter;
	private ScrollView scrollView;
	private TextView tipsView;
	private LinearLayout nearByLayout;
	
	/**
	 * Guards onResume so the load task and all view setup run once per activity instance, not on
	 * every return to the screen.
	 */
	private boolean isInitialized;

	/**
	 * From the no_cache intent extra; when true the detail cache is neither read nor written, so
	 * the page waits for the server.
	 */
	private boolean noCache;

	/**
	 * Created lazily on the first press of the right button and then reused; favoriteIcon is only
	 * set at that point.
	 */
	private LTriangleWindow popupWindow;

	// 收藏（心/星）的Icon
	private MyTextView favoriteIcon;
	private RelativeLayout supplierLayout;

	private MyTextView featureIcon;
	private LinearLayout featureLayout;
	private WebView featureWebView;

	private WebView detailWebView;
	private WebView knowWebView;
	private RelativeLayout knowLayout;
	private LinearLayout knowContent;
	private MyTextView knowIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// LoadProductTask chains into initWeiboApi and saveIconToCache, so view setup and data
		// loading start only after the fields it prepares are set.
		if(!isInitialized) new LoadProductTask().execute();
	}

	/**
	 * Prepares ids, listener, DAO and cache filters off the main thread; every view access waits
	 * for onPostExecute, which runs on the UI thread.
	 */
	class LoadProductTask extends AsyncTask<Void, Void , Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			isInitialized = true;
			// A missing productId extra gives 0, which is then used as the request id and cache
			// key.
			productId = getIntent().getLongExtra("productId", 0L);
			noCache = getIntent().getBooleanExtra("no_cache", false);
			clickListener = new ClickListener();
			cacheDao = new CommonVoDao(context);
			detailCacheQuery.put("aty", "product_detail_activity");
			detailCacheQuery.put("data_id", productId);
			nearbyCacheQuery.put("aty", "product_detail_activity");
			// The nearby cache is keyed by this product's id under refrence_id, with data_type
			// telling it apart from the detail row.
			nearbyCacheQuery.put("refrence_id", productId);
			nearbyCacheQuery.put("data_type", "product_near_by");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Order matters: saveIconToCache can bind a cached product at once, and bindProduct
			// writes to views that initWeiboApi looks up.
			initWeiboApi();
			saveIconToCache();
		}
	}

	/**
	 * Replaces the top bar with the three-tab layout, sets up the right menu button, and builds
	 * the three pager pages, holding on to every view the binding methods later fill. Comments
	 * start loading here by product id, before any product data is bound.
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@SuppressWarnings("unchecked")
	private void initWeiboApi(){
		View rightLayout = replaceTop(R.layout.view_product_top);
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_till));
		setRight1Button(clickListener);

		// Tab bars
		topProductTab = (TextView) rightLayout.findViewById(R.id.tv_top_product);
		topDetailTab = (TextView) rightLayout.findViewById(R.id.tv_top_detail);
		topCommentTab = (TextView) rightLayout.findViewById(R.id.tv_top_comment);

		topProductIndicator = rightLayout.findViewById(R.id.v_top_product);
		topDetailIndicator = rightLayout.findViewById(R.id.v_top_detail);
		topCommentIndicator = rightLayout.findViewById(R.id.v_top_comment);

		topProductTab.setOnClickListener(clickListener);
		topDetailTab.setOnClickListener(clickListener);
		topCommentTab.setOnClickListener(clickListener);

		// The indicator and tab lists follow the same order as the pages added to viewList, so
		// TabPageChangeListener can match page position i to tab i.
		List<View> indicators = new ArrayList<View>();
		indicators.add(topProductIndicator);
		indicators.add(topDetailIndicator);
		indicators.add(topCommentIndicator);

		List<TextView> tabs = new ArrayList<TextView>();
		tabs.add(topProductTab);
		tabs.add(topDetailTab);
		tabs.add(topCommentTab);

		// Load layouts into view pager
		productPage = getLayoutInflater().inflate(R.layout.activity_product_simple_detail, null);
		detailPage = getLayoutInflater().inflate(R.layout.view_product_detail, null);
		commentPage = new ProductCommentView(this);
		((ProductCommentView) commentPage).loadComments(productId, COMMENT_ENTITY_TYPE);

		detailWebView = (WebView) detailPage.findViewById(R.id.wv_product_detail);
		knowWebView = (WebView) productPage.findViewById(R.id.wv_product_know);

		knowLayout = (RelativeLayout) productPage.findViewById(R.id.rl_know);
		knowLayout.setOnClickListener(clickListener);
		knowContent = (LinearLayout) productPage.findViewById(R.id.ll_know);
		knowIcon = (MyTextView) productPage.findViewById(R.id.tv_ico_know);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<View> viewList = new ArrayList<View>();
		viewList.add(productPage);
		viewList.add(detailPage);
		viewList.add(commentPage);
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		// With three pages, a limit of 3 keeps all of them alive, so the WebViews and comment view
		// keep their state when the user swipes between tabs.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this, indicators, tabs));

		// Main Screen
		topLayout = (LinearLayout) productPage.findViewById(R.id.layout_product_top);
		bannerView = (ImageView) topLayout.findViewById(R.id.iv_banner);
		// The banner height is element 1 of computeScaledSize for the full screen width against a
		// 720x405 reference, the same 720x405 size used when bindProduct resizes the banner URL.
		int[] wh = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		lp.height = wh[1];
		bannerView.setLayoutParams(lp);

		nameView = (TextView) productPage.findViewById(R.id.tv_product_name);
		tagsLayout = (LinearLayout) productPage.findViewById(R.id.ll_tags);
		salePriceView = (TextView) productPage.findViewById(R.id.tv_sale_price);
		baseTypeView = (TextView) productPage.findViewById(R.id.tv_base_type);
		skuGroupLayout = (LinearLayout) productPage.findViewById(R.id.ll_sku_group);

		MyTextView flagIcon = (MyTextView) productPage.findViewById(R.id.tv_ico_flag);
		flagIcon.setText(getResources().getString(R.string.ico_ticket));
		productPage.findViewById(R.id.ll2).setVisibility(View.GONE);

		baseTypeView.setText("推荐");

		productNoView = (TextView) topLayout.findViewById(R.id.tv_product_no);
		productNoView.bringToFront();
		
		// 供应商
		supplierLayout = (RelativeLayout) productPage.findViewById(R.id.rl_supplier_info);
		supplierLayout.setOnClickListener(clickListener);
		
		// 产品特性
		featureLayout = (LinearLayout) productPage.findViewById(R.id.ll_feature);
		featureIcon = (MyTextView) productPage.findViewById(R.id.tv_feature_ico);
		featureIcon.setText(getResources().getString(R.string.ico_zan) + " 悠然推荐");
		// The feature WebView is built in code and added under the feature icon with full width
		// and content height, so its height follows the HTML loaded in bindProduct.
		featureWebView = new WebView(context);
		featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		featureWebView.setHorizontalScrollBarEnabled(false);
		featureWebView.setVerticalScrollBarEnabled(false);
		featureLayout.addView(featureWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 旁边的产品
		nearByLayout = (LinearLayout) productPage.findViewById(R.id.ll_near_by);
		nearbyListView = (MyListView) productPage.findViewById(R.id.lv_nearby_product);
		nearbyListView.setOnItemClickListener(new NearbyItemClickListener());
		// The adapter wraps the nearbyProducts list itself, so loadNearbyProducts only clears and
		// refills that list and then calls notifyDataSetChanged.
		nearbyListView.setAdapter(nearbyAdapter = new ProductAdapter3(this, nearbyProducts, ImageLoader.getInstance(), options, nearByLayout));
		scrollView = (ScrollView) productPage.findViewById(R.id.sv_detail);

		// Product Tips
		tipsView = (TextView) productPage.findViewById(R.id.tv_product_tips);
	}

	/**
	 * Rebuilds the SKU area from scratch: one inflated group per key of getSkuByGroup and, inside
	 * it, one row per SKU with price, name, letter label and order button. Also refills
	 * supplierMap and sets the page-level sale price.
	 */
	@SuppressLint("InflateParams")
	private void renderSkus(ProductGetResult product) {
		skuGroupLayout.removeAllViews();
		supplierMap.clear();
		SparseArray<List<ProductSku>> skuByGroup = product.getSkuByGroup();
		for (int i = 0; i < skuByGroup.size(); i++) {
			LinearLayout groupLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_package_sku_group, skuGroupLayout, false);
			TextView groupNameView = (TextView) groupLayout.findViewById(R.id.tv_group_name);
			LinearLayout goodsLayout = (LinearLayout) groupLayout.findViewById(R.id.ll_item_package);
			List<ProductSku> skuList = skuByGroup.valueAt(i);
			for (int j = 0; j < skuList.size(); j++) {
				ProductSku sku = skuList.get(j);
				// The group header takes its name from the first SKU of the group; an empty list
				// leaves the header at its layout default.
				if (j == 0) {
					groupNameView.setText(sku.getGroup_name());
				}
				SkuDetail detail = null;
				// Only the first detail of a SKU is used, both for supplierMap; SKUs with no
				// details add no supplier.
				if (sku.getDetails() != null && sku.getDetails().size() > 0) {
					detail = sku.getDetails().get(0);
				}
				
				View goodsItem = LayoutInflater.from(context).inflate(R.layout.item_simple_view, null);

				TextView salePriceView = (TextView) goodsItem.findViewById(R.id.tv_package_sale_price);
				TextView packageNoView = (TextView) goodsItem.findViewById(R.id.tv_package_no);
				TextView nameView = (TextView) goodsItem.findViewById(R.id.tv_name);
				Button orderButton = (Button) goodsItem.findViewById(R.id.btn_item_order);
				
				// When is_need_reserve is 1, the button gets the green background and the preorder
				// label; in both cases setBookButtonState receives the SKU's salable flag.
				if(sku.getIs_need_reserve() == 1){
					orderButton.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
					AppUtils.setBookButtonState(orderButton, sku.isSalable(), false, "    预售    ");
				} else {
					AppUtils.setBookButtonState(orderButton, sku.isSalable(), false, null);
				}
				
				// The SKU travels on the button tag so the shared ClickListener can tell which row
				// was pressed and read its id for the order screen.
				orderButton.setTag(sku);
				orderButton.setOnClickListener(clickListener);

				// containsKey keeps the first detail per merchant; later SKUs from the same
				// merchant do not replace it.
				if (detail != null && !supplierMap.containsKey(detail.getMerchant_id())) {
					supplierMap.put(detail.getMerchant_id(), detail);
				}
				// Labels rows by position within the group: j=0 gives 产品A, j=1 gives 产品B, since 65
				// is the char code of 'A'.
				packageNoView.setText("产品" + (char) (j + 65));
				BigDecimal salePrice = sku.getSale_price();
				// A null price hides the currency icon and shows the no-price string instead of a
				// number.
				if (salePrice == null) {
					goodsItem.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
					salePriceView.setText(getResources().getString(R.string.product_no_price));
				} else {
					goodsItem.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
					salePriceView.setText(salePrice.toString());
				}
				
				nameView.setText(sku.getSku_name() == null ? "" : sku.getSku_name());
				goodsLayout.addView(goodsItem, j);
			}
			skuGroupLayout.addView(groupLayout);
		}

		// salePriceView here is the page-level field again, because the same name inside the loop
		// was a local scoped to each row.
		BigDecimal salePrice = product.getSale_price();
		if (salePrice == null) {
			productPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
			salePriceView.setText(getResources().getString(R.string.product_no_price));
		} else {
			productPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
			salePriceView.setText(salePrice.toString());
		}
	}

	/**
	 * Shows cached nearby products first, then, if both coordinates are present, asks the product
	 * list URL for page 1 with 4 items near them and replaces the list and the cache with the
	 * answer.
	 */
	@SuppressWarnings("unchecked")
	private void loadNearbyProducts(String longitude, String latitude){
		List<CommonVo> vos = cacheDao.findByColumns(nearbyCacheQuery);
		// The cache row holds the raw response JSON, so it is parsed the same way as a live
		// response and shown only if it reports success.
		if(vos != null && vos.size() > 0){
			String data = vos.get(0).getData();
			if(data != null){
				RestResult<List<ProductsResult>> result = (RestResult<List<ProductsResult>>) JsonHelper.fromJson(data, new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
				if(result != null && result.isSucceed()){
					nearbyProducts.clear();
					List<ProductsResult> _nearbyProducts = result.getData();
					if(_nearbyProducts != null) nearbyProducts.addAll(_nearbyProducts);
					nearbyAdapter.notifyDataSetChanged();
					scrollView.smoothScrollTo(0, 0);
				}
			}
		}
		// Without both coordinates no request is sent, so the list stays as the cache left it, or
		// empty.
		if(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) return;
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "4");
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		HttpHelper.post(this, AppConfig.productListUrl , params, new LoadingResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The old nearby row is deleted before parsing, so an unsuccessful response leaves
				// no cached nearby list; a successful one is saved again with the same aty,
				// refrence_id and data_type the query matches.
				cacheDao.deleteByColumns(nearbyCacheQuery);
				RestResult<List<ProductsResult>> result = (RestResult<List<ProductsResult>>) JsonHelper.fromJson(content, new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
				if(result != null && result.isSucceed()){
					nearbyProducts.clear();
					List<ProductsResult> _nearbyProducts = result.getData();
					if(_nearbyProducts != null) nearbyProducts.addAll(_nearbyProducts);
					CommonVo vo = new CommonVo();
					vo.setAty("product_detail_activity");
					vo.setData(content);
					vo.setRefrence_id(productId);
					vo.setData_type("product_near_by");
					cacheDao.save(vo);
				}
			};

			@Override
			public void onFinish() {
				super.onFinish();
				nearbyAdapter.notifyDataSetChanged();
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 110 with RESULT_OK reloads the comment list; any other code or
		// result is ignored.
		switch (requestCode) {
		case 110:
			if (resultCode == Activity.RESULT_OK) {
				((ProductCommentView)commentPage).refreshComments();
			}
			break;
		default:
			break;
		}
	}

	// 加载最新的数据,并保存到缓存
	@SuppressWarnings("unchecked")
	private void saveIconToCache() {
		// Loads the product: when caching is allowed, the first cached detail row is parsed into
		// product and marks hasCache, then the detail URL is requested with the id and, if logged
		// in, the session id. A successful response is bound and, unless noCache, stored as the
		// new cache row.
		hasCache = false;
		// The cached row is taken without checking isSucceed, only that a non-null product came
		// out of it.
		if (!noCache) {
			List<CommonVo> cacheList = cacheDao.findByColumns(detailCacheQuery);
			if (cacheList != null && cacheList.size() > 0) {
				RestResult<ProductGetResult> productRestResult = (RestResult<ProductGetResult>) JsonHelper.fromJson(cacheList.get(0).getData(), new TypeToken<RestResult<ProductGetResult>>() {}.getType());
				if (productRestResult != null) {
					product = productRestResult.getData();
					if (product != null) {
						hasCache = true;
					}
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(productId));
		// The session id is sent only for a logged-in user, so the server can fill per-user fields
		// such as is_favored.
		if (ApplicationWeekend.isLoggedIn(this)) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(ProductSimpleDetailActivity.this));
		}

		HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
			@Override
			public void onStart() {
				super.onStart();
				// Binding the cached product when the request starts shows stored content while
				// the network call is pending; the fresh result binds again over it.
				if (hasCache) {
					bindProduct(product);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// The cached row is removed before the response is parsed, so an unsuccessful or
				// empty result leaves no cached product and falls through to showNoProduct.
				cacheDao.deleteByColumns(detailCacheQuery);
				RestResult<ProductGetResult> productRestResult = (RestResult<ProductGetResult>) JsonHelper.fromJson(content, new TypeToken<RestResult<ProductGetResult>>() {}.getType());
				if (productRestResult != null && productRestResult.isSucceed()) {
					product = productRestResult.getData();
					if (product != null) {
						bindProduct(product);
						if (!noCache) {
							CommonVo vo = new CommonVo();
							vo.setData_id(productId);
							vo.setData(content);
							vo.setAty("product_detail_activity");
							cacheDao.save(vo);
						}
					} else {
						showNoProduct();
					}
				} else {
					showNoProduct();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Only an UnknownHostException cause with no cached product sends the user to
				// NoNetActivity, passing this activity's intent under "intent" and closing this
				// one; other failures leave the page as it is.
				if (error != null && error.getCause() instanceof UnknownHostException) {
					if (!hasCache) {
						Intent intent = new Intent(context, NoNetActivity.class);
						intent.putExtra("intent", getIntent());
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	// 拿到产品对象后，绑定到页面
	private void bindProduct(ProductGetResult product) {
		// 加载附近的产品
		loadNearbyProducts(product.getLongitude(), product.getLatitude());
		((ProductCommentView)commentPage).loadTravelNotes(product.getId());
		// 绑定数据到界面
		String imageUrl = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720.0F, 405.0F);
		// Binding starts the nearby-product and travel-note loads, then fills each page; it runs
		// once from the cache and again for a fresh response, so each view here is overwritten
		// rather than appended to. The banner URL is resized to the same 720x405 reference as the
		// banner height.
		ImageLoader.getInstance().displayImage(imageUrl, bannerView, options);
		nameView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
		if (product.getTags() == null) {
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagsLayout.setVisibility(View.VISIBLE);
			tagsLayout.removeAllViews();
			String[] tags = product.getTags().split(",");
			// Tags come from a comma-separated string and at most three are shown: "a,b,c,d" gives
			// a, b and c; removeAllViews above stops a second bind from doubling them.
			for (int i = 0; i < tags.length && i < 3; i++) {
				TextView tag = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 10, 0);
				tag.setLayoutParams(lp);
				tag.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				tag.setText(tags[i]);
				tagsLayout.addView(tag);
			}
		}

		productNoView.setText("产品编号：" + product.getProduct_no());
		
		TextView coinNum = (TextView) productPage.findViewById(R.id.tv_bi_num);
		TextView coinMsg = (TextView) productPage.findViewById(R.id.tv_bi_msg);
		LinearLayout coinLayout = (LinearLayout) productPage.findViewById(R.id.ll_can_use_coin);
		int coinLimit;
		// Chooses which coin limit to show: a logged-in VIP gets vip_coin_limit, a logged-in
		// non-VIP gets mem_coin_limit, and a guest also sees vip_coin_limit.
		if (ApplicationWeekend.isLoggedIn(context)) {
			if (ApplicationWeekend.isVipMember()) {
				coinLimit = product.getVip_coin_limit();
			} else {
				coinLimit = product.getMem_coin_limit();
			}
		} else {
			coinLimit = product.getVip_coin_limit();
		}
		// A positive limit shows the coin rows with the number put into both format strings; zero
		// or less hides them, and the seckill row is hidden either way.
		if (coinLimit > 0) {
			coinLayout.setVisibility(View.VISIBLE);
			productPage.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			productPage.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			coinNum.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(coinLimit)));
			coinMsg.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(coinLimit)));
		} else {
			coinLayout.setVisibility(View.GONE);
			productPage.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			productPage.findViewById(R.id.ll_coin).setVisibility(View.GONE);
		}

		String feature = product.getProduct_feature();
		// The feature text is passed to wrapHtmlDocument as is, while the detail and notice texts
		// below are replaced with "" when null.
		featureWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{feature}), "text/html; charset=UTF-8", "UTF-8", null);
		
		// 加载SKU
		renderSkus(product);

		// 产品详情
		String detail = product.getProduct_desc() == null ? "" : product.getProduct_desc();
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The encoding is set on the settings as well as in the MIME type passed to loadDataWithBaseURL.
		detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{detail}), "text/html; charset=UTF-8", "UTF-8", null);
		
		// 预定须知
		String costExplain = product.getCost_explain() == null ? "" : product.getCost_explain();
		String buyKnow = product.getBuy_know() == null ? "" : product.getBuy_know();
		String warmPrompt = product.getWarm_prompt() == null ? "" : product.getWarm_prompt();
		knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		knowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{costExplain, buyKnow, warmPrompt}), "text/html; charset=UTF-8", "UTF-8", null);

	}

	/**
	 * One listener for every clickable view of the screen and of the popup menu, dispatching on
	 * view id; the order and favorite branches read product, which saveIconToCache sets.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		@SuppressLint("InflateParams")
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.rl_know:
				if (knowContent.getVisibility() == View.GONE) {
					knowContent.setVisibility(View.VISIBLE);
					knowIcon.setText(getResources().getString(R.string.ico_arrows_up));
				} else {
					knowContent.setVisibility(View.GONE);
					knowIcon.setText(getResources().getString(R.string.ico_arrows_down));
				}
				break;
			case R.id.tv_top_product:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment:
				viewPager.setCurrentItem(2);
				break; 
			case R.id.rl_supplier_info:
				intent = new Intent();
				intent.setClass(ProductSimpleDetailActivity.this, SupplierInfoActivity.class);
				// The map goes through the intent as one Serializable extra, so the supplier
				// screen gets every merchant collected by renderSkus.
				intent.putExtra("all_supplier", (Serializable) supplierMap);
				startActivity(intent);
				break;
			case R.id.btn_item_order:
				ProductSku sku = (ProductSku) v.getTag();
				if (sku == null) {
					return;
				}
				Intent orderIntent = new Intent();
				orderIntent.setClass(ProductSimpleDetailActivity.this, ProductSingleOrderActivty.class);
				orderIntent.putExtra("sku_id", sku.getId());
				// The order screen is told it is a hotel only when the product's base type is
				// exactly "hotel".
				orderIntent.putExtra("is_hotel", "hotel".equals(product.getBase_type()));
				startActivity(orderIntent);
				break;

				// icon pressed
			case R.id.tv_favorites:
				if (!ApplicationWeekend.isLoggedIn(context)) {
					Intent intentNotLogin = new Intent();
					intentNotLogin.setClass(context, LoginActivity.class);
					intentNotLogin.putExtra("trunFlag", 200);
					startActivity(intentNotLogin);
				} else {
					// The current favored flag decides the direction: 1 means the toggle cancels
					// the favorite, anything else adds it.
					boolean isCancelFavorite = product.getIs_favored() == 1;
					FavoriteToggler.toggleFavorite(isCancelFavorite,
							Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
								@Override
								public void onFavoriteChanged(boolean success, boolean favored) {
									if (success) {
										setFavoriteIcon(favored);
										product.setIs_favored(favored ? 1 : 0);
										BusEvent.FavorEvent event = new BusEvent.FavorEvent();
										event.setAdd(favored);
										event.setProductId(productId);
										Bus.getDefault().post(event);
										// On success the icon, the in-memory flag, a bus event for
										// other screens and, on a new thread, the cached detail
										// row are all updated so each matches the new state.
										new Thread(new ProductCacheUpdateTask(product, cacheDao, detailCacheQuery)).start();
									}
								}
							});
				}
				// Whether the user was sent to login or the toggle started, the popup closes and
				// the right button goes back to the default icon.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// 改回原图标
				setRight1Button(getResources().getString(R.string.ico_till));
				break;

			case R.id.tv_share:
				if (product != null) {
					// 默认是...图标
					rightButtonResId = R.string.ico_till;
					// The share link is detailUrl formatted with the base type and product id, in
					// that order.
					String shareUrl = String.format(AppConfig.detailUrl, product.getBase_type(), product.getId());
					showShareMenu(shareUrl, product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				break;

			case R.id.btn_right1:
				if (product == null) {
					break;
				}
				// The popup is built only once product is loaded, since the favorite icon's first
				// state is read from product.
				if (popupWindow == null) {
					popupWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow, null);
					popupWindow.setRadio(5);
					popupWindow.setPad(10);

					favoriteIcon = (MyTextView) popupWindow.findViewById(R.id.tv_favorites);
					favoriteIcon.setOnClickListener(this);

					popupWindow.findViewById(R.id.tv_share).setOnClickListener(this);
					setFavoriteIcon(product.getIs_favored() == 1);
				}
				popupWindow.show(v);
				break;

			default:
				break;
			}
		}
	}

	// 显示红心/星
	public void setFavoriteIcon(boolean isFavor) {
		// Needs favoriteIcon, which exists only after the popup menu has been built by the
		// right-button click.
		if (isFavor) {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
		} else {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
		}
	}

	/**
	 * Shown when the server reports failure or returns no product: the title changes, the menu
	 * button is disabled, and the product scroll view is swapped for the no-product layout.
	 */
	private void showNoProduct() {
		setTitle("无产品");
		setRight1Button(false);
		scrollView.setVisibility(View.GONE);
		productPage.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}

}
