/*
 * Shows the detail screen for a group-tour product, organised as three swipeable pages: product,
 * detail HTML and comments. On the first onResume, LoadTask reads the product id and the no_cache
 * flag from the launch intent, opens the CommonVoDao cache and fills the two query maps. It then
 * builds every view on the UI thread in initWeiboApi and starts the product load in
 * saveIconToCache. That load shows a cached copy first, then requests the product from the
 * network. showProduct fills all pages and triggers the nearby-product load, and ClickListener
 * drives the popup menu, favorites, sharing, ordering, dialing and tab switching.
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
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductDepart;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行程单跟团游详情页面
 */
public class ProductTourDetailActivty extends ShareDetailActivity {

	/**
	 * Passed with productId to the comment view, so the comments it loads belong to the product
	 * entity type.
	 */
	private final static long COMMENT_ENTITY_TYPE = StateConst.CommentEntityType.PRODUCT.getValue();

	/**
	 * Set from the cached response or from a successful network response, and stays null until
	 * then; the menu, share, order, address and phone cases check it before use.
	 */
	private ProductGetResult product;
	private View detailView;
	private View commentView;
	private View singleDetailView;
	private ImageView bannerImage;
	private TextView nameText;
	private LinearLayout tagsLayout;
	private Button supplierAddressButton;
	private Button phoneButton;
	private TextView salePriceText;
	private TextView baseTypeText;
	private TextView departCityText;
	private LinearLayout topLayout;
	
	private Button orderButton;   //预订按钮
	private TextView addressText;  //集中地

	private ProductAdapter3 nearByAdapter;
	private List<ProductsResult> products;
	private WebView detailWebView;
	private WebView knowWebView;
	private LTriangleWindow menuWindow;
	private long productId;
	private ViewPager pager;
	private ClickListener clickListener;

	private TextView productTab;  //产品Tab
	private TextView detailTab;   //详情Tab
	private TextView commentTab;  //点评Tab

	private View productTabLine;  //产品Tab线
	private View detailTabLine;
	private View commentTabLine;

	private CommonVoDao cache;
	
	/**
	 * True only when the cached detail parsed to a non-null product. It decides whether onStart
	 * shows that copy at once and whether an unknown-host failure leaves for NoNetActivity.
	 */
	private boolean hasCache;
	/**
	 * Taken from the "no_cache" intent extra; when true, the cached detail is neither read nor
	 * written, though the old entry is still deleted on success.
	 */
	private boolean noCache;
	/**
	 * Set inside LoadTask so that later onResume calls do not rebuild the views or reload the
	 * product.
	 */
	private boolean started;
	/**
	 * Column/value keys for CommonVoDao lookups and deletes: aty plus data_id. They match the
	 * fields set on the CommonVo saved after a successful detail response.
	 */
	private Map<String, Object> detailQuery;
	/**
	 * Keys aty, refrence_id and data_type, matching the fields set on the nearby-list CommonVo
	 * saved in loadNearByProducts.
	 */
	private Map<String, Object> nearByQuery;
	private MyTextView favoriteIcon;

	private LinearLayout nearByLayout;
	private MyListView nearByListView;

	private ScrollView detailScroll;
	private TextView tipsText;

	private WebView featureWebView;

	private TextView productNoText;  //产品编号
	private TextView biNumText;   //意富币
	private TextView biMsgText;
	private LinearLayout coinLayout; //是VIP或有用币额度显示
	private Button serviceButton;

	private RelativeLayout knowLayout;
	private LinearLayout knowContent;
	private MyTextView knowArrow;

	/**
	 * Creates the collections before LoadTask fills them. products is handed to the nearby adapter
	 * by reference, so it is only cleared and refilled, never reassigned.
	 */
	public ProductTourDetailActivty(){
		products = new ArrayList<>();
		detailQuery = new HashMap<>();
		nearByQuery = new HashMap<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here. The views are looked up later in LoadTask.onPostExecute, so
		// the view fields are null until that has run.
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the load only once per instance, since LoadTask sets started.
		if (!started)
			new LoadTask().execute();
	}

	/** 动态增加集合地点 */
	@SuppressLint("InflateParams")
	private void addDepartViews(List<ProductDepart> resultDeparts) {
		if(resultDeparts != null){
			LinearLayout llDepart = (LinearLayout)this.singleDetailView.findViewById(R.id.ll_depart);
			llDepart.setVisibility(View.VISIBLE);
			LinearLayout llGather = (LinearLayout)this.singleDetailView.findViewById(R.id.ll_gather);
			// Cleared first because showProduct can run twice (cached product, then network
			// product); without this the rows would be duplicated.
			llGather.removeAllViews();
			for(int i = 0;i < resultDeparts.size();i++){
				ProductDepart depart = resultDeparts.get(i);

				LayoutInflater inflater = LayoutInflater.from(context);
				// Inflated against llGather without attaching, so the parent's layout params
				// apply; the row is added explicitly at the end of the loop.
				View view = inflater.inflate(R.layout.item_gather, llGather, false);
				/**设置控件*/
				RelativeLayout rlGatherCity = (RelativeLayout)view.findViewById(R.id.rl_gather);
				final LinearLayout llGatherDetail = (LinearLayout)view.findViewById(R.id.ll_gather_detail);

				final MyTextView arrowView = (MyTextView)view.findViewById(R.id.tv_arrows);
				TextView tvGatherCity = (TextView)view.findViewById(R.id.tv_gather_city);
				TextView tvGatherTime = (TextView)view.findViewById(R.id.tv_gather_time);
				TextView tvGatherAddress = (TextView)view.findViewById(R.id.tv_gather_address);
				TextView tvGobackSite = (TextView)view.findViewById(R.id.tv_goback_site);
				TextView tvGatherExplain = (TextView)view.findViewById(R.id.tv_gather_explain);
				TextView tvGatherDesc = (TextView)view.findViewById(R.id.tv_gather_desc);

				String gatherCity = depart.getDepart_city_name();
				String gatherTime = depart.getGather_time();
				String gatherAddress = depart.getGather_address();
				String gobackAddress = depart.getGoback_address();
				String gatherExplain = depart.getGather_explain();
				String gatherDesc = depart.getRemarks();

				// Each of the six fields below follows the same rule: null or empty hides its
				// whole row container instead of showing an empty label.
				if(TextUtils.isEmpty(gatherCity)){
					View rlCity = view.findViewById(R.id.rl_gather_city);
					rlCity.setVisibility(View.GONE);
				}else{
					tvGatherCity.setText(gatherCity);
				}

				if(TextUtils.isEmpty(gatherTime)){
					View rlTime = view.findViewById(R.id.rl_gather_time);
					rlTime.setVisibility(View.GONE);
				}else{
					tvGatherTime.setText(gatherTime);
				}
				if(TextUtils.isEmpty(gatherAddress)){
					View rlAddress = view.findViewById(R.id.rl_gather_address);
					rlAddress.setVisibility(View.GONE);
				}else{
					tvGatherAddress.setText(gatherAddress);
				}

				if(TextUtils.isEmpty(gobackAddress)){
					View rlGobackSite = view.findViewById(R.id.rl_goback_site);
					rlGobackSite.setVisibility(View.GONE);
				}else{
					tvGobackSite.setText(gobackAddress);
				}

				if(TextUtils.isEmpty(gatherExplain)){
					View rlExplain = view.findViewById(R.id.rl_gather_explain);
					rlExplain.setVisibility(View.GONE);
				}else{
					tvGatherExplain.setText(gatherExplain);
				}

				if(TextUtils.isEmpty(gatherDesc)){
					View rlDesc = view.findViewById(R.id.rl_gather_desc);
					rlDesc.setVisibility(View.GONE);
				}else{
					tvGatherDesc.setText(gatherDesc);
				}

				rlGatherCity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The toggle reads the current visibility, so the starting expanded or
						// collapsed state comes from the item_gather layout.
						if(llGatherDetail.getVisibility() == View.VISIBLE){
							llGatherDetail.setVisibility(View.GONE);
							arrowView.setText(getResources().getString(R.string.ico_arrows_up));
						}else{
							llGatherDetail.setVisibility(View.VISIBLE);
							arrowView.setText(getResources().getString(R.string.ico_arrows_down));
						}
					}
				});
				
				// Compares against size()-1 so that only the final row loses its separator line.
				if(i == (resultDeparts.size()-1)){
					View line = view.findViewById(R.id.item_line);
					line.setVisibility(View.GONE);
				}

				llGather.addView(view);
			}
		}
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initWeiboApi() {
		clickListener = new ClickListener();
		// Returns the inflated header, from which the tab labels and their underline views are
		// found.
		View topView = replaceTop(R.layout.view_product_top);
	
		setRight1Button(true);
		this.setRight1Button(this.getResources().getString(R.string.ico_till));
		this.setRight1Button(clickListener);
		
		productTab = (TextView) topView.findViewById(R.id.tv_top_product);
		detailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
		commentTab = (TextView) topView.findViewById(R.id.tv_top_comment);
		productTabLine = topView.findViewById(R.id.v_top_product);
		detailTabLine = topView.findViewById(R.id.v_top_detail);
		commentTabLine = topView.findViewById(R.id.v_top_comment);

		productTab.setOnClickListener(clickListener);
		detailTab.setOnClickListener(clickListener);
		commentTab.setOnClickListener(clickListener);

		// The underline and label lists follow pager page order (0 product, 1 detail, 2 comment).
		// TabPageChangeListener and the tab cases in ClickListener rely on these same indices.
		List<View> listLineView = new ArrayList<View>();
		listLineView.add(productTabLine);
		listLineView.add(detailTabLine);
		listLineView.add(commentTabLine);

		List<TextView> listTextView = new ArrayList<TextView>();
		listTextView.add(productTab);
		listTextView.add(detailTab);
		listTextView.add(commentTab);

		LayoutInflater inflater = getLayoutInflater();
		singleDetailView = inflater.inflate(R.layout.activity_product_single_detail, null);
		detailView = inflater.inflate(R.layout.view_product_detail, null);
		commentView = new ProductCommentView(this);
		((ProductCommentView) commentView).loadComments(productId, COMMENT_ENTITY_TYPE);
		this.detailWebView = (WebView) detailView.findViewById(R.id.wv_product_detail);
		this.knowWebView = (WebView) singleDetailView.findViewById(R.id.wv_product_know);
		this.knowLayout = (RelativeLayout)singleDetailView.findViewById(R.id.rl_know);
		this.knowLayout.setOnClickListener(clickListener);
		this.knowContent = (LinearLayout)singleDetailView.findViewById(R.id.ll_know);
		this.knowArrow = (MyTextView)singleDetailView.findViewById(R.id.tv_ico_know);


		pager = (ViewPager) findViewById(R.id.viewpager);
		List<View> listViews = new ArrayList<View>();

		listViews.add(singleDetailView);
		listViews.add(detailView);
		listViews.add(commentView);
		pager.setAdapter(new ViewPagerAdapter(listViews));
		// A limit of 3 covers all three pages, so the web views and comment view stay alive while
		// swiping.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new TabPageChangeListener(this, listLineView, listTextView));
		addressText = (TextView) singleDetailView.findViewById(R.id.tv_address);
		addressText.setText("集中地");
		this.orderButton = (Button) singleDetailView
				.findViewById(R.id.btn_order);
		orderButton.setOnClickListener(clickListener);
		this.topLayout = (LinearLayout) singleDetailView
				.findViewById(R.id.layout_product_top);
		this.bannerImage = (ImageView) this.topLayout
				.findViewById(R.id.iv_banner);
		// The banner height comes from size[1], computed from the screen width against the 720x405
		// reference; showProduct requests the banner image at the same 720x405 size.
		int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.bannerImage.getLayoutParams();
		layoutParams.height = size[1];
		this.bannerImage.setLayoutParams(layoutParams);
		this.nameText = (TextView) singleDetailView
				.findViewById(R.id.tv_product_name);
		this.tagsLayout = (LinearLayout) singleDetailView.findViewById(R.id.ll_tags);
		this.supplierAddressButton = (Button) singleDetailView.findViewById(R.id.btn_supplier_address);
		supplierAddressButton.setOnClickListener(clickListener);
		this.phoneButton = (Button) singleDetailView.findViewById(R.id.btn_phone_number);
		phoneButton.setOnClickListener(clickListener);
		this.salePriceText = (TextView) singleDetailView
				.findViewById(R.id.tv_sale_price);
		this.baseTypeText = (TextView) singleDetailView
				.findViewById(R.id.tv_base_type);
		this.departCityText = (TextView) singleDetailView
				.findViewById(R.id.tv_type);
		this.biNumText = (TextView)singleDetailView.findViewById(R.id.tv_bi_num); //赠币数量
		this.biMsgText = (TextView)singleDetailView.findViewById(R.id.tv_bi_msg); //使用意币提示信息
		this.coinLayout = (LinearLayout)singleDetailView.findViewById(R.id.ll_can_use_coin); //是VIP或有用币额度显示

		// This screen always shows the group-tour type label and hides the ll_jzd_dh block and the
		// supplier divider.
		baseTypeText.setText("跟团游");
		singleDetailView.findViewById(R.id.ll_jzd_dh).setVisibility(View.GONE);
		singleDetailView.findViewById(R.id.v_line_supplier).setVisibility(View.GONE);

		serviceButton = (Button)singleDetailView.findViewById(R.id.btn_service);
		serviceButton.setOnClickListener(clickListener);
		this.productNoText = (TextView)singleDetailView.findViewById(R.id.tv_product_no);
		// Moves the product-number view above its siblings in the same parent so it is drawn on
		// top.
		productNoText.bringToFront();
		nearByLayout = (LinearLayout) singleDetailView.findViewById(R.id.ll_near_by);
		nearByListView = (MyListView) singleDetailView.findViewById(R.id.lv_nearby_product);
		nearByListView.setOnItemClickListener(new NearbyItemClickListener());
		// The adapter shares the products list and also receives nearByLayout; new data appears
		// only after the list is mutated and notifyDataSetChanged is called.
		nearByListView.setAdapter(nearByAdapter = new ProductAdapter3(this,
				products, ImageLoader.getInstance(), options, nearByLayout));
		detailScroll = (ScrollView) singleDetailView.findViewById(R.id.sv_detail);  //滚动布局
		this.tipsText = (TextView) singleDetailView.findViewById(R.id.tv_product_tips);
		LinearLayout llFeature = (LinearLayout)singleDetailView.findViewById(R.id.ll_feature);
		// Created in code and added with wrap_content height inside the scroll view; its own
		// scrollbars are turned off so the outer ScrollView does the scrolling.
		featureWebView = new WebView(context);
        featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		featureWebView.setHorizontalScrollBarEnabled(false);
		featureWebView.setVerticalScrollBarEnabled(false);
		
		llFeature.addView(featureWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Works in two phases. First, any cached nearby response is shown immediately if it parsed as
	 * succeeded. Then, only when both coordinates are non-empty, it posts page 1 with 4 items. On
	 * success the old cache entry is replaced with the raw response. With a missing coordinate,
	 * only the cached list (if any) is shown.
	 */
	private void loadNearByProducts(String longitude, String latitude) {
		List<CommonVo> caches = cache.findByColumns(nearByQuery);
		if (caches != null && caches.size() > 0) {
			CommonVo vo = caches.get(0);
			String data = vo.getData();
			if (data != null) {
				Type type = new TypeToken<RestResult<List<ProductsResult>>>() {
				}.getType();
				RestResult<List<ProductsResult>> result = JsonHelper
						.fromJson(data, type);
				if (result != null && result.isSucceed()) {
					products.clear();
					List<ProductsResult> nbProducts = result.getData();
					if (nbProducts != null) {
						products.addAll(nbProducts);
					}
					nearByAdapter.notifyDataSetChanged();
					// Returns the detail page to its top after the list content changes.
					detailScroll.smoothScrollTo(0, 0);
				}
			}
		}

		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			return;
		}

		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "4");
		params.put("longitude", longitude);
		params.put("latitude", latitude);

		HttpHelper.post(this, AppConfig.productListUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The old entry is deleted before parsing, so a failed or unparsable
						// response removes the cached list, while the on-screen items stay as they
						// were.
						cache.deleteByColumns(nearByQuery);
						Type type = new TypeToken<RestResult<List<ProductsResult>>>() {
						}.getType();
						RestResult<List<ProductsResult>> result = JsonHelper.fromJson(content, type);
						if (result != null && result.isSucceed()) {
							products.clear();
							List<ProductsResult> nbProducts = result.getData();
							if (nbProducts != null) {
								products.addAll(nbProducts);
							}
							// The saved fields match nearByQuery, so the next findByColumns call
							// returns this row.
							CommonVo vo = new CommonVo();
							vo.setAty("product_detail_activity");
							vo.setData(content);
							vo.setRefrence_id(productId);
							vo.setData_type("product_near_by");
							cache.save(vo);
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the adapter is
						// refreshed in either case.
						nearByAdapter.notifyDataSetChanged();
						detailScroll.smoothScrollTo(0, 0);
					}
				});
	}

	/**
	 * Loads the product detail. Unless noCache is set, it parses the cached response for
	 * detailQuery into product. It then posts the product id, plus the session id when logged in,
	 * to productGetUrl. The callbacks show the cached copy, then the fresh one, or the no-product
	 * state.
	 */
	private void saveIconToCache() {
		// Reset on every call, so a stale flag from an earlier run cannot count as a cache hit.
		hasCache = false;
		if (!noCache) {
			List<CommonVo> caches = cache.findByColumns(detailQuery);
			if (caches != null && caches.size() > 0) {
				CommonVo vo = caches.get(0);
				String data = vo.getData();
				Type type = new TypeToken<RestResult<ProductGetResult>>() {}.getType();
				RestResult<ProductGetResult> result = JsonHelper.fromJson(data, type);
				// A cached response is accepted whenever its data is non-null; its succeed flag is
				// not checked, unlike the network response.
				if (result != null) {
					product = result.getData();
					if (product != null) {
						hasCache = true;
					}
				}
			}
		}

		final Request_Params params = new Request_Params(true);
		params.put("id", productId);
		boolean isLoggedIn = ApplicationWeekend.isLoggedIn(this);
		if (isLoggedIn) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}

		HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
			@Override
			public void onStart() {
				super.onStart();
				// Shows the cached product as soon as the request starts, so content appears
				// before the network reply; a successful reply then runs showProduct a second
				// time.
				if (hasCache) {
					showProduct(product);
				}
			}

			@Override
			public void onSuccess(int code, Header[] headers, String content) {
				super.onSuccess(code, headers, content);
				// The entry is deleted even when noCache is true; in that case no replacement is
				// saved.
				cache.deleteByColumns(detailQuery);
				Type type = new TypeToken<RestResult<ProductGetResult>>() {}.getType();
				RestResult<ProductGetResult> result = JsonHelper.fromJson(content, type);
				if (result != null && result.isSucceed()) {
					product = result.getData();
					if (product != null) {
						showProduct(product);
						if (!noCache) {
							CommonVo vo = new CommonVo();
							// Keyed by data_id and aty so that detailQuery finds it next time.
							vo.setData_id(productId);
							vo.setData(content);
							vo.setAty("product_detail_activity");
							cache.save(vo);
						}
					}else{
						// A null product or a non-success result switches to the no-product view,
						// even if a cached copy was already displayed.
						showNoProduct();
					}
				}else{
					showNoProduct();
				}
			}


			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (error != null) {
					Throwable cause = error.getCause();
					// Only a failure caused by UnknownHostException with no cached product leaves
					// the screen. It passes this screen's launch intent under the "intent" extra
					// and finishes; any other failure is left to the base handler.
					if (cause instanceof UnknownHostException && !hasCache) {
						Intent intent = new Intent(context, NoNetActivity.class);
						intent.putExtra("intent", getIntent());
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Fills all three pages from one product and starts the nearby-list and travel-note loads. It
	 * reads the first SKU and its first detail by index 0, so it requires the product to have at
	 * least one SKU with at least one detail.
	 */
	private void showProduct(ProductGetResult product) {
		loadNearByProducts(product.getLongitude(),product.getLatitude());
		((ProductCommentView) commentView).loadTravelNotes(product.getId());
		String imageUrl = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720, 405);
		ImageLoader.getInstance().displayImage(imageUrl, bannerImage, options);
		
		String nameStr = "";
		if (product.getProduct_name() != null) {
			nameStr = product.getProduct_name();
		}
		this.nameText.setText(nameStr);
		ProductSku sku = product.getSkus().get(0);
		SkuDetail detail = sku.getDetails().get(0);
		
		// An is_need_reserve value of 1 gives the button a green background and a pre-sale label;
		// any other value passes a null label.
		if(sku.getIs_need_reserve() == 1){   //是预售
			this.orderButton.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
			AppUtils.setBookButtonState(orderButton, sku.isSalable(), false, "    预售    ");
		}else{
			AppUtils.setBookButtonState(orderButton, sku.isSalable(), false, null);
		}

		if (product.getTags() == null) {
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagsLayout.setVisibility(View.VISIBLE);
			tagsLayout.removeAllViews();
			// Tags are comma-separated and at most the first 3 are shown: "a,b,c,d" gives three
			// labels a, b, c. An empty tags string yields one empty label.
			String[] tags = product.getTags().split(",");
			for (int i = 0; i < tags.length && i < 3; i++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 10, 0);
				tv.setLayoutParams(layoutParams);
				tv.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				tv.setText(tags[i]);
				tagsLayout.addView(tv);
			}
		}

		supplierAddressButton.setText(product.getMerchant_address()==null?"":product.getMerchant_address());
		phoneButton.setText(product.getMerchant_mobile()==null?"":product.getMerchant_mobile());
		
		String desc = product.getProduct_feature();
		// Loaded with a null base URL and the description wrapped into an HTML document by
		// AppUtils.
		featureWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc), "text/html; charset=UTF-8", "UTF-8", null);

		BigDecimal price = sku.getSale_price();
		// A null price hides the currency icon and shows the product_no_price text instead of a
		// number.
		if(price == null){
			singleDetailView.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
			salePriceText.setText(getResources().getString(R.string.product_no_price));
		}else{
			singleDetailView.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
			salePriceText.setText(price.toString());
		}

		
		String departCityStr = product.getSkus().get(0).getDepart_city();
		if(departCityStr!=null){
			// Every 市 becomes 出发, so "杭州市" is shown as "杭州出发". A null depart city leaves the label
			// unchanged.
			departCityStr = departCityStr.replaceAll("市", "出发");
			departCityText.setText(departCityStr);
		}
		
		/** 如果用户为会员或有管理员设置，都要显示意币一栏 */
		int usecoinlimit = 0;
		if(ApplicationWeekend.isLoggedIn(context)){
			if(ApplicationWeekend.isVipMember()){
				usecoinlimit = product.getVip_coin_limit();
			}else{
				usecoinlimit = product.getMem_coin_limit();
			}
		}else{
			usecoinlimit = product.getVip_coin_limit();
		}

		// A positive limit shows the coin rows, hides ll_seckill and formats the limit into two
		// strings; zero or a negative value hides the coin rows.
		if (usecoinlimit > 0) {
			this.coinLayout.setVisibility(View.VISIBLE);
			singleDetailView.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			singleDetailView.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			biNumText.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(usecoinlimit)));
			biMsgText.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(usecoinlimit)));
		}else{
			this.coinLayout.setVisibility(View.GONE);
			singleDetailView.findViewById(R.id.ll_coin).setVisibility(View.GONE);
		}

		productNoText.setText("产品编号："+product.getProduct_no());
		
		List<ProductDepart> resultDeparts = product.getDeparts();
		addDepartViews(resultDeparts);
		
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		String detailHtml = product.getProduct_desc()==null?"":product.getProduct_desc();
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(detailHtml), "text/html; charset=UTF-8", "UTF-8", null);

		// Each null section becomes "", and the three are wrapped into one HTML document in the
		// order cost, buying notes, prompt.
		String costExplain = product.getCost_explain()==null?"":product.getCost_explain();
		String buyKnow = product.getBuy_know()==null?"":product.getBuy_know();
		String warmPrompt = product.getWarm_prompt()==null?"":product.getWarm_prompt();
		knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		knowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(costExplain,buyKnow,warmPrompt), "text/html; charset=UTF-8", "UTF-8", null);
	}

	/**
	 * One listener shared by the header tabs, the page buttons, the know header and the popup menu
	 * items, dispatched on view id. The Intent created first is reused or replaced by individual
	 * cases.
	 */
	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.btn_right1:
				if (product == null) {
					break;
				}
				// The popup menu is inflated on the first tap and reused. Its favorite icon is set
				// from is_favored only here; after that it changes only through the toggle
				// callback.
				if (menuWindow == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					menuWindow = (LTriangleWindow) inflater
							.inflate(R.layout.lvtrianglewindow, null);
					menuWindow.setRadio(5);
					menuWindow.setPad(10);

					favoriteIcon = (MyTextView) menuWindow
							.findViewById(R.id.tv_favorites);
					// The popup items use this same listener, so their clicks come back into this
					// switch.
					favoriteIcon.setOnClickListener(this);
					View shareButton = menuWindow
							.findViewById(R.id.tv_share);
					shareButton.setOnClickListener(this);

					setFavoriteIcon(product.getIs_favored() == 1);
				}
				menuWindow.show(view);
				break;

			case R.id.tv_favorites:
				// Logged-out users are sent to LoginActivity with trunFlag 200 instead of
				// toggling.
				if (!ApplicationWeekend.isLoggedIn(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 200);
					startActivity(intent);
				} else {
					FavoriteToggler
							.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId),
							context, new FavoriteToggler.FavoriteCallback() {
								@Override
								public void onFavoriteChanged(boolean success, boolean favored) {
									if (success) {
										setFavoriteIcon(favored);
										// Keeps the in-memory flag in step, so the next toggle
										// sends the right current state.
										product.setIs_favored(favored ? 1 : 0);
										
										BusEvent.FavorEvent event = new BusEvent.FavorEvent();
										event.setAdd(favored);
										event.setProductId(productId);
										// Posts a FavorEvent with the product id and the added or
										// removed flag on the default bus.
										Bus.getDefault().post(event);
										
										// Rewrites the cached detail on a background thread with
										// the updated product, so a later cached load shows the
										// new favorite state.
										new Thread(new ProductCacheUpdateTask(product, cache, detailQuery)).start();
										
									}
								}
							});
				}
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				// Restores the right-button icon after the menu closes.
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share:
				if(product != null){
					// Sets the inherited rightButtonResId to ico_till before opening the share
					// menu.
					rightButtonResId = R.string.ico_till;
					// The share link is detailUrl formatted with the base type and the product id;
					// the name, feature and logo URL are the share content.
					showShareMenu(
							String.format(AppConfig.detailUrl,
									product.getBase_type(),
									product.getId()), 
							product.getProduct_name(),
							product.getProduct_feature(),
							product.getLogo_rsurl());
					if (menuWindow != null) {
						menuWindow.dismiss();
					}
				}
				break;
			case R.id.btn_order:
				if (product != null) {
					intent.setClass(context, ProductPTourOrderActivity.class);
					// Ordering always uses the first SKU's id.
					intent.putExtra("sku_id", product.getSkus().get(0).getId());
					startActivity(intent);
				}
				break;
            case R.id.tv_seckill_login:
                boolean isLoggedIn = ApplicationWeekend.isLoggedIn(context);
                if (!isLoggedIn) {
                    intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("trunFlag", 105);
                    // Opens login for a result with request code 105 and trunFlag 105.
                    startActivityForResult(intent, 105);
                } else {
                    ToastUtils.showToast(context, "您已登录！");
                }
                break;
            case R.id.btn_supplier_address:
            	if(product != null){
            		// Returns without opening the map when either coordinate is null.
            		if(product.getLongitude() == null || product.getLatitude() == null){
            			return;
            		}

					intent = new Intent(ProductTourDetailActivty.this, LocationActivity.class);
					intent.putExtra("lat", product.getLatitude());
					intent.putExtra("lng", product.getLongitude());
					intent.putExtra("address", product.getMerchant_address());
                    startActivity(intent);
            	}
            	break;
            case R.id.btn_phone_number:
            	// Returns when there is no product or the merchant number is blank; otherwise
            	// opens the dialer, which does not place the call itself.
            	if(product == null || StringUtils.isBlank(product.getMerchant_mobile())){
            		return;
            	}
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + product.getMerchant_mobile()));
                context.startActivity(intent);
                break;
            case R.id.btn_service:
            	intent.setAction(Intent.ACTION_DIAL);
    			intent.setData(Uri.parse("tel:" + "4000000000"));
    			context.startActivity(intent);
                break;
			// The tab indices match the pager page order set up in initWeiboApi.
			case R.id.tv_top_product:
				pager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail:
				pager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment:
				pager.setCurrentItem(2);
				break;
			case R.id.rl_know:
				// Toggles the notes section; the starting state comes from the layout.
				if(knowContent.getVisibility() == View.GONE){
					knowContent.setVisibility(View.VISIBLE);
					knowArrow.setText(getResources().getString(R.string.ico_arrows_up));
				}else{
					knowContent.setVisibility(View.GONE);
					knowArrow.setText(getResources().getString(R.string.ico_arrows_down));
				}
                break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 110 with RESULT_OK refreshes the comment list; every other request code is
			// ignored.
			case 110:
				if (resultCode == RESULT_OK) {
					((ProductCommentView) commentView).refreshComments();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Requires favoriteIcon, which exists only after the popup menu has been created on the first
	 * right-button tap.
	 */
	public void setFavoriteIcon(boolean isFavored) {
		if (isFavored) {
			favoriteIcon.setText(context.getResources().getString(
					R.string.ico_favorites_sel));
		} else {
			favoriteIcon.setText(context.getResources().getString(
					R.string.ico_favorites));
		}
	}

	/**
	 * doInBackground reads the intent extras, creates the cache DAO and fills both query maps;
	 * productId defaults to 0 when the extra is missing. onPostExecute, on the UI thread, then
	 * builds the views before loading the product. That order matters because the load uses the
	 * cache, the queries and the view fields.
	 */
	class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void ... params) {
			started = true;
			productId = getIntent().getLongExtra("productId", 0l);
			noCache = getIntent().getBooleanExtra("no_cache", false);
			cache = new CommonVoDao(context);
			detailQuery.put("aty", "product_detail_activity");
			detailQuery.put("data_id", productId);

			nearByQuery.put("aty", "product_detail_activity");
			nearByQuery.put("refrence_id", productId);
			nearByQuery.put("data_type", "product_near_by");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			initWeiboApi();
			saveIconToCache();
		}
	}

	/**
	 * Sets the title, hides the right button so the menu cannot open, and replaces the detail
	 * container with the ll_product_xiajia panel.
	 */
	private void showNoProduct() {
		setTitle("无产品");
		setRight1Button(false);
		
		this.singleDetailView.findViewById(R.id.rl_product_single_detail).setVisibility(View.GONE);
		this.singleDetailView.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}
}
