/*
 * Builds the membership-benefits screen: a top carousel, three product sections (free tickets,
 * half-price hotels, half-price tickets) and a row of partner entry tiles. onCreate wires the
 * views in initViews, then handleBackPress starts four loaders. Each loader first paints from a
 * row cached in CommonVoDao under aty "vip_activity" and its own data_type, then posts a request.
 * On success it repaints and replaces that row with the raw response. The bind methods reset their
 * slots, fill up to two or three tiles and store each ProductsResult as the tile's tag, which the
 * shared ClickListener later reads to open product details.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.ThirdPartyConfig;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses context, options and setRightDrawable, which are not declared here and so come from
 * ChanelActivity or its ancestors.
 */
public class VipNewActivity extends ChanelActivity {

	/**
	 * Drives the carousel's auto-play. It is created in initViews, so showCarousel relies on
	 * initViews having run before any carousel data arrives.
	 */
	private CarouselController carouselController;

	private MyTextView ticketMoreText;

	private MyTextView hotelMoreText;

	private MyTextView supplierMoreText;

	/**
	 * Seven image slots: three free tickets, two half-price hotels, and two "supplier" slots that
	 * bindHalfTickets fills with the half-price ticket section.
	 */
	private ImageView ticketImage1, ticketImage2, ticketImage3, hotelImage1,
			hotelImage2, supplierImage1, supplierImage2;

	private TextView ticketTitle1, ticketTitle2, ticketTitle3, hotelTitle1,
			hotelTitle2,hotelPrice1,hotelPrice2, supplierTitle1,supplierTitle2,supplierPrice1,supplierPrice2;
	
	/**
	 * Each tile layout carries its product as a tag; the price layouts are hidden per tile when
	 * that product has no sale price.
	 */
	private LinearLayout  ticketLayout1, ticketLayout2, ticketLayout3, hotelLayout1,
			hotelLayout2,hotelPriceLayout1,hotelPriceLayout2, supplierLayout1,supplierLayout2,supplierPriceLayout1,supplierPriceLayout2;



	/**
	 * One instance serves every clickable view on the screen and dispatches by view id.
	 */
	private ClickListener clickListener;
	/**
	 * Loaded once in onCreate and never refreshed; passed to the carousel and to AppUtils.openUrl
	 * so advert links can be mapped.
	 */
	private List<UrlMappingVo> urlMappings;
	/**
	 * Local store for the last successful response of each section, keyed by aty plus data_type.
	 */
	private CommonVoDao commonVoDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_new);
		// Must exist before initViews, which registers this listener on every tile and link.
		clickListener = new ClickListener();

		commonVoDao = new CommonVoDao(context);
		UrlMappingDao urlMappingDao = new UrlMappingDao(this);
		// Read before the loads start because showCarousel and the advert click handler both use
		// it.
		urlMappings = urlMappingDao.findAll();
		
		// Views must be bound before the loaders run, since a cached result is bound synchronously
		// and writes straight into these fields.
		initViews();
		
		// Starts the carousel and section loads; each paints cached data immediately and then
		// waits for the network.
		handleBackPress();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts auto-play when the screen returns to the foreground; the guard covers the case
		// where the controller was never built.
		if (carouselController != null) {
			carouselController.start();
		}
	}

	/**
	 * 页面初始化数据查询
	 */
	private void handleBackPress() {
		// Read once and passed to the three product loaders; loadCarousel reads the same
		// preference again on its own.
		String cityName = (String) PreferencesHelper.getPreference(this,
				"city_name");
		/**
		 * 轮转
		 */
		loadCarousel("vip_top_carousel");
		/**
		 * 查询免费门票
		 */
		loadFreeTickets(cityName);
		/**
		 * 半价酒店
		 */
		loadHalfHotels(cityName);
		/**
		 * 半价门票
		 */
		loadHalfTickets(cityName);
	}

	/**
	 * 轮转信息
	 * 
	 * @param dataType
	 */
	private void loadCarousel(String dataType) {

		// 从本地获取广告数据
		Map<String, Object> query = new HashMap<String, Object>();
		// The same aty and data_type pair is used for the cache lookup, the delete on success and
		// the saved row, so the three must stay in step.
		query.put("aty", "vip_activity");
		query.put("data_type", dataType);
		List<CommonVo> commons = commonVoDao.findByColumns(query);
		// Only the first matching row is used; the success path deletes before saving, which keeps
		// one row per data type.
		if (commons != null && commons.size() > 0) {
			CommonVo commonVo = commons.get(0);
			String content = commonVo.getData();
			if (content != null) {
				RestResult<Map<String, List<AdvertResult>>> result = JsonHelper
						.fromJson(
								content,
								new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
								}.getType());
				if (result != null && result.isSucceed()) {
					Map<String, List<AdvertResult>> resultMap = result
							.getData();
					if (resultMap != null) {
						// The response map is keyed by the requested data type, so
						// "vip_top_carousel" is looked up under that same key.
						List<AdvertResult> adverts = resultMap.get(dataType);
						showCarousel(adverts);
					}
				}
			}
		}

		// The city is optional; without it the request carries only ccodes.
		Request_Params params = new Request_Params(false);
		String cityName = (String) PreferencesHelper.getPreference(
				this, "city_name");
		if (!StringUtils.isEmpty(cityName)) {
			params.put("city", cityName);
		}
		// The value sent as ccodes is the key later read back from the response map.
		params.put("ccodes", dataType);

		HttpHelper.post(this, AppConfig.advertsListUrl, params,
				new LoadingResponseHandler(this, true) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The cached row is deleted before the response is checked, so a response
						// that fails to parse or reports failure leaves no cache for the next
						// visit.
						commonVoDao.deleteByColumns(query);

						RestResult<Map<String, List<AdvertResult>>> result = JsonHelper
								.fromJson(
										content,
										new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
										}.getType());
						if (result != null) {
							if (result.isSucceed()) {
								Map<String, List<AdvertResult>> resultMap = result
										.getData();
								if (resultMap != null) {
									List<AdvertResult> adverts = resultMap
											.get(dataType);
									showCarousel(adverts);
								}

								// Stores the raw response text, so the cached path above parses it
								// with the same TypeToken as the live path.
								CommonVo commonVo = new CommonVo();
								commonVo.setAty("vip_activity");
								commonVo.setData(content);
								commonVo.setData_type(dataType);

								commonVoDao.save(commonVo);
							}
						}
					}
				});
	}
	
	/**
	 * 
	 * 展示轮转信息
	 * @param adverts
	 */
	private void showCarousel(List<AdvertResult> adverts){
		// An empty or missing list clears the carousel by passing null adverts and mappings
		// instead of leaving the previous images.
		if(adverts==null||adverts.size()==0){
			((NetworkImageIndicatorView)carouselController.getView()).setAdverts((List<AdvertResult>)null,(List<UrlMappingVo>)null);
		}else{
			((NetworkImageIndicatorView) carouselController.getView())
					.setAdverts(adverts, urlMappings);
		}
		// Called for the cached result and again for the network result, so auto-play may be
		// restarted twice per visit.
		carouselController.start();
	}

	/**
	 * 半价门票
	 */
	private void loadHalfTickets(String cityName) {
		// 从本地获取半价门票数据
		Map<String, Object> query = new HashMap<String, Object>();
		// Cache key for the half-price ticket section.
		query.put("aty", "vip_activity");
		query.put("data_type", "half_scenic");
		List<CommonVo> commons = commonVoDao.findByColumns(query);
		if (commons != null && !commons.isEmpty()) {
			CommonVo commonVo = commons.get(0);
			String content = commonVo.getData();
			if (content != null) {
				RestResult<List<ProductsResult>> result = JsonHelper.fromJson(
						content,
						new TypeToken<RestResult<List<ProductsResult>>>() {
						}.getType());
				if (result != null && result.isSucceed()) {
					List<ProductsResult> products = result.getData();
					bindHalfTickets(products);
				}
			}
		}

		Request_Params params = new Request_Params(true);
		// Asks for page 1 with 2 items, matching the two slots bindHalfTickets can show; extra
		// items would be ignored.
		params.put("page_no", 1);
		params.put("page_size", 2);
		if (!StringUtils.isEmpty(cityName)) {
			params.put("current_city", cityName);
		}
		// Half-price hotels send the same occasion_id and differ only in base_type ("hotel" versus
		// "ticket").
		params.put("occasion_id", String.valueOf(2));
		params.put("base_type", "ticket");
		String sessionId = ApplicationWeekend.getSessionId(this.context);
		if (!TextUtils.isEmpty(sessionId)) {
			// The session id is added only when one exists.
			params.put("zenmemex_sessid", sessionId);
		}
		HttpHelper.post(this.context, AppConfig.productListUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// As in the carousel loader, the cache is cleared before the result is
						// checked.
						commonVoDao.deleteByColumns(query);

						RestResult<List<ProductsResult>> result = JsonHelper
								.fromJson(
										content,
										new TypeToken<RestResult<List<ProductsResult>>>() {
										}.getType());

						if (result != null && result.isSucceed()) {
							List<ProductsResult> productsResults = result
									.getData();
							bindHalfTickets(productsResults);

							// Saved only when the result succeeded, with the same data_type used
							// in the lookup.
							CommonVo commonVo = new CommonVo();
							commonVo.setAty("vip_activity");
							commonVo.setData(content);
							commonVo.setData_type("half_scenic");

							commonVoDao.save(commonVo);
						}
					}
				});
	}
	/**
	 * 绑定半价门票数据
	 * @param products
	 */
	private void bindHalfTickets(List<ProductsResult> products) {
		
		// 01
		supplierImage1.setImageBitmap(null);
		supplierTitle2.setText("");
		supplierPrice1.setText("");
		// Tags are cleared first so an empty slot never opens a product left over from the cached
		// bind.
		supplierLayout1.setTag(null);
		// 02
		supplierImage2.setImageBitmap(null);
		supplierTitle2.setText("");
		supplierPrice2.setText("");
		supplierLayout2.setTag(null);
		
		// INVISIBLE rather than GONE keeps an unfilled slot's space in the row, so a single
		// product does not stretch across it.
		supplierLayout1.setVisibility(View.INVISIBLE);
		supplierLayout2.setVisibility(View.INVISIBLE);

		// A null or empty list hides the whole half-price ticket section instead of showing blank
		// tiles.
		if (products != null && products.size() != 0) {
			findViewById(R.id.ll_all_half_ticket).setVisibility(View.VISIBLE);
			supplierLayout1.setVisibility(View.VISIBLE);
			// 01
			ProductsResult product = products.get(0);
			// The banner path is turned into an HTTP URL before loading; options control how the
			// image loader displays it.
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()),
					supplierImage1, options);
			supplierTitle1.setText(product.getProduct_name());
			// A missing sale price hides the whole price row rather than showing an empty one.
			if(product.getSale_price()==null){
				supplierPriceLayout1.setVisibility(View.GONE);
			}else{
				supplierPriceLayout1.setVisibility(View.VISIBLE);
				supplierPrice1.setText(product.getSale_price().toString());
			}
			// The tag is what ClickListener reads to open the product detail.
			supplierLayout1.setTag(product);

			// With one product, slot 2 stays invisible with a null tag, so a click on it does
			// nothing.
			if (products.size() > 1) {
				supplierLayout2.setVisibility(View.VISIBLE);
				// 02
				product = products.get(1);
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()),
						supplierImage2, options);
				supplierTitle2.setText(product.getProduct_name());
				if(product.getSale_price()==null){
					supplierPriceLayout2.setVisibility(View.GONE);
				}else{
					supplierPriceLayout2.setVisibility(View.VISIBLE);
					supplierPrice2.setText(product.getSale_price().toString());
				}
				supplierLayout2.setTag(product);
			}
			
		} else {
			findViewById(R.id.ll_all_half_ticket).setVisibility(View.GONE);
		}
	}

	/**
	 * 半价酒店
	 */
	private void loadHalfHotels(String cityName) {
		// 从本地获取半价酒店数据
		Map<String, Object> query = new HashMap<String, Object>();
		// Cache key for the half-price hotel section.
		query.put("aty", "vip_activity");
		query.put("data_type", "half_hotel");
		List<CommonVo> commons = commonVoDao.findByColumns(query);
		if (commons != null && !commons.isEmpty()) {
			CommonVo commonVo = commons.get(0);
			String content = commonVo.getData();
			if (content != null) {
				RestResult<List<ProductsResult>> result = JsonHelper.fromJson(
						content,
						new TypeToken<RestResult<List<ProductsResult>>>() {
						}.getType());
				if (result != null && result.isSucceed()) {
					List<ProductsResult> products = result.getData();
					bindHalfHotels(products);
				}
			}
		}

		Request_Params params = new Request_Params(true);
		// Page 1 with 2 items, one per hotel slot.
		params.put("page_no", 1);
		params.put("page_size", 2);
		if (!StringUtils.isEmpty(cityName)) {
			params.put("current_city", cityName);
		}
		params.put("occasion_id", String.valueOf(2));
		// Same request as the half-price tickets except base_type "hotel".
		params.put("base_type", "hotel");
		String sessionId = ApplicationWeekend.getSessionId(this.context);
		if (!TextUtils.isEmpty(sessionId)) {
			params.put("zenmemex_sessid", sessionId);
		}
		HttpHelper.post(this.context, AppConfig.productListUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Cache cleared before the result is checked, as in the other loaders.
						commonVoDao.deleteByColumns(query);

						RestResult<List<ProductsResult>> result = JsonHelper
								.fromJson(
										content,
										new TypeToken<RestResult<List<ProductsResult>>>() {
										}.getType());

						if (result != null && result.isSucceed()) {
							List<ProductsResult> productsResults = result
									.getData();
							bindHalfHotels(productsResults);

							CommonVo commonVo = new CommonVo();
							commonVo.setAty("vip_activity");
							commonVo.setData(content);
							commonVo.setData_type("half_hotel");

							commonVoDao.save(commonVo);
						}
					}
				});
	}
	
	/**
	 * 绑定半价数据
	 * @param products
	 */
	private void bindHalfHotels(List<ProductsResult> products) {
		
		// 01
		hotelImage1.setImageBitmap(null);
		hotelTitle1.setText("");
		hotelPrice1.setText("");
		// Both hotel slots are blanked and untagged before binding, so a list shorter than the
		// last one leaves no stale product behind.
		hotelLayout1.setTag(null);
		// 02
		hotelImage2.setImageBitmap(null);
		hotelTitle2.setText("");
		hotelPrice2.setText("");
		hotelLayout2.setTag(null);
		
		// Hidden with INVISIBLE so the second slot keeps its width when only one hotel comes back.
		hotelLayout1.setVisibility(View.INVISIBLE);
		hotelLayout2.setVisibility(View.INVISIBLE);

		// Null or empty input hides the whole hotel section.
		if (products != null && products.size() != 0) {
			findViewById(R.id.ll_all_half_hotel).setVisibility(View.VISIBLE);
			hotelLayout1.setVisibility(View.VISIBLE);
			// 01
			ProductsResult product = products.get(0);
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()),
					hotelImage1, options);
			hotelTitle1.setText(product.getProduct_name());
			// Hotels without a sale price lose the price row but keep title and image.
			if(product.getSale_price()==null){
				hotelPriceLayout1.setVisibility(View.GONE);
			}else{
				hotelPriceLayout1.setVisibility(View.VISIBLE);
				hotelPrice1.setText(product.getSale_price().toString());
			}
			hotelLayout1.setTag(product);

			// A second hotel is shown only when the list has at least two entries; further entries
			// are ignored.
			if (products.size() > 1) {
				hotelLayout2.setVisibility(View.VISIBLE);
				// 02
				product = products.get(1);
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()),
						hotelImage2, options);
				hotelTitle2.setText(product.getProduct_name());
				if(product.getSale_price()==null){
					hotelPriceLayout2.setVisibility(View.GONE);
				}else{
					hotelPriceLayout2.setVisibility(View.VISIBLE);
					hotelPrice2.setText(product.getSale_price().toString());
				}
				hotelLayout2.setTag(product);
			}
		} else {
			findViewById(R.id.ll_all_half_hotel).setVisibility(View.GONE);
		}
	}

	/**
	 * 免费门票
	 */
	private void loadFreeTickets(String cityName) {
		// 从本地获取门票免费数据
		Map<String, Object> query = new HashMap<String, Object>();
		// Cache key for the free ticket section.
		query.put("aty", "vip_activity");
		query.put("data_type", "free_scenic");
		List<CommonVo> commons = commonVoDao.findByColumns(query);
		if (commons != null && !commons.isEmpty()) {
			CommonVo commonVo = commons.get(0);
			String content = commonVo.getData();
			if (content != null) {
				RestResult<List<ProductsResult>> result = JsonHelper.fromJson(
						content,
						new TypeToken<RestResult<List<ProductsResult>>>() {
						}.getType());
				if (result != null && result.isSucceed()) {
					List<ProductsResult> products = result.getData();
					bindFreeTickets(products);
				}
			}
		}

		Request_Params params = new Request_Params(true);
		params.put("page_no", 1);
		// Page size 3 matches the three ticket slots; occasion_id 1 separates this list from the
		// half-price lists, which use 2.
		params.put("page_size", 3);
		if (!StringUtils.isEmpty(cityName)) {
			params.put("current_city", cityName);
		}
		params.put("occasion_id", String.valueOf(1));
		params.put("base_type", "ticket");
		String sessionId = ApplicationWeekend.getSessionId(this.context);
		if (!TextUtils.isEmpty(sessionId)) {
			params.put("zenmemex_sessid", sessionId);
		}
		HttpHelper.post(this.context, AppConfig.productListUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Cache cleared before the result is checked, as in the other loaders.
						commonVoDao.deleteByColumns(query);

						RestResult<List<ProductsResult>> result = JsonHelper
								.fromJson(
										content,
										new TypeToken<RestResult<List<ProductsResult>>>() {
										}.getType());

						if (result != null && result.isSucceed()) {
							List<ProductsResult> productsResults = result
									.getData();
							bindFreeTickets(productsResults);

							CommonVo commonVo = new CommonVo();
							commonVo.setAty("vip_activity");
							commonVo.setData(content);
							commonVo.setData_type("free_scenic");

							commonVoDao.save(commonVo);
						}
					}
				});
	}

	
	/**
	 * 绑定免费门票信息
	 * @param products
	 */
	private void bindFreeTickets(List<ProductsResult> products) {
		// 01
		ticketImage1.setImageBitmap(null);
		ticketTitle1.setText("");
		// Free tickets have no price views, so only image, title and tag are reset per slot.
		ticketLayout1.setTag(null);
		// 02
		ticketImage2.setImageBitmap(null);
		ticketTitle2.setText("");
		ticketLayout2.setTag(null);
		// 03
		ticketImage3.setImageBitmap(null);
		ticketTitle3.setText("");
		ticketLayout3.setTag(null);
		
		// All three slots start INVISIBLE so missing tickets keep their space in the row.
		ticketLayout1.setVisibility(View.INVISIBLE);
		ticketLayout2.setVisibility(View.INVISIBLE);
		ticketLayout3.setVisibility(View.INVISIBLE);

		// Null or empty input hides the whole free ticket section.
		if (products != null && products.size() != 0) {
			findViewById(R.id.ll_all_free_ticket).setVisibility(View.VISIBLE);
			ticketLayout1.setVisibility(View.VISIBLE);
			// 01
			ProductsResult product = products.get(0);
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()),
					ticketImage1, options);
			ticketTitle1.setText(product.getProduct_name());
			ticketLayout1.setTag(product);

			// Slots fill in list order: with two products, slots 1 and 2 show and slot 3 stays
			// invisible with a null tag.
			if (products.size() > 1) {
				ticketLayout2.setVisibility(View.VISIBLE);
				// 02
				product = products.get(1);
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()),
						ticketImage2, options);
				ticketTitle2.setText(product.getProduct_name());
				ticketLayout2.setTag(product);
			}
			// Checked separately from the size > 1 case; any list longer than three is cut at
			// three.
			if (products.size() > 2) {
				ticketLayout3.setVisibility(View.VISIBLE);
				// 03
				product = products.get(2);
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()),
						ticketImage3, options);
				ticketTitle3.setText(product.getProduct_name());
				ticketLayout3.setTag(product);
			}
		} else {
			findViewById(R.id.ll_all_free_ticket).setVisibility(View.GONE);
		}
	}


	private void initViews() {

		// Sets the screen title, 会员权益.
		setTitle("会员权益");

		// Anonymous subclass so that tapping an advert opens its click URL through the URL
		// mappings loaded in onCreate.
		NetworkImageIndicatorView carousel = new NetworkImageIndicatorView(
				VipNewActivity.this) {
			@Override
			public void onAdvertClick(AdvertResult four) {
				String url = four.getClick_url();
				AppUtils.openUrl(VipNewActivity.this, url, urlMappings);
			}
		};

		// 轮播图 1000 * 538
		int[] carouselScaledSize = AppUtils.computeScaledSize(
				AppUtils.screenWidth, AppUtils.screenWidth, 1000, 538);

		// The carousel is full width; index 1 of the scaled size for a 1000 by 538 image is used
		// as its height.
		carousel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, carouselScaledSize[1]));

		LinearLayout carouselLayout = (LinearLayout) findViewById(R.id.ll_carousel);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) carouselLayout
				.getLayoutParams();
		// The container gets the same height so it wraps the carousel exactly.
		layoutParams.height = carouselScaledSize[1];
		carouselLayout.setLayoutParams(layoutParams);

		// Existing children are removed so only the carousel created here sits in the container.
		carouselLayout.removeAllViews();
		carouselLayout.addView(carousel);

		carousel.setImageLoader(ImageLoader.getInstance(), options);
		// The controller wraps this view; showCarousel later casts getView() back to
		// NetworkImageIndicatorView to set adverts.
		carouselController = new CarouselController(carousel);
		carouselController.setAutoPlay(true);
		carouselController.setInterval(3000L, 3000L);

		ticketImage1 = (ImageView) findViewById(R.id.iv_ticket_01);
		ticketImage2 = (ImageView) findViewById(R.id.iv_ticket_02);
		ticketImage3 = (ImageView) findViewById(R.id.iv_ticket_03);

		hotelImage1 = (ImageView) findViewById(R.id.iv_hotel_01);
		hotelImage2 = (ImageView) findViewById(R.id.iv_hotel_02);

		supplierImage1 = (ImageView) findViewById(R.id.iv_supplier_01);
		supplierImage2 = (ImageView) findViewById(R.id.iv_supplier_02);

		ticketTitle1 = (TextView) findViewById(R.id.tv_ticket_01);
		ticketTitle2 = (TextView) findViewById(R.id.tv_ticket_02);
		ticketTitle3 = (TextView) findViewById(R.id.tv_ticket_03);
		
		ticketLayout1 = (LinearLayout) findViewById(R.id.ll_ticket_01);
		// Ticket tiles are clickable even when empty; the handler ignores them because their tag
		// is null.
		ticketLayout1.setOnClickListener(clickListener);
		ticketLayout2 = (LinearLayout) findViewById(R.id.ll_ticket_02);
		ticketLayout2.setOnClickListener(clickListener);
		ticketLayout3 = (LinearLayout) findViewById(R.id.ll_ticket_03);
		ticketLayout3.setOnClickListener(clickListener);


		hotelTitle1 = (TextView) findViewById(R.id.tv_hotel_01);
		hotelTitle2 = (TextView) findViewById(R.id.tv_hotel_02);
		hotelPrice1 = (TextView) findViewById(R.id.tv_hotel_price_01);
		hotelPrice2 = (TextView) findViewById(R.id.tv_hotel_price_02);
		
		hotelLayout1 = (LinearLayout) findViewById(R.id.ll_hotel_01);
		hotelLayout2 = (LinearLayout) findViewById(R.id.ll_hotel_02);
		hotelPriceLayout1 = (LinearLayout) findViewById(R.id.ll_hotel_price_01);
		hotelPriceLayout2 = (LinearLayout) findViewById(R.id.ll_hotel_price_02);
		hotelLayout1.setOnClickListener(clickListener);
		hotelLayout2.setOnClickListener(clickListener);


		supplierTitle1 = (TextView) findViewById(R.id.tv_supplier_01);
		supplierTitle2 = (TextView) findViewById(R.id.tv_supplier_02);
		supplierPrice1 = (TextView) findViewById(R.id.tv_supplier_price_01);
		supplierPrice2 = (TextView) findViewById(R.id.tv_supplier_price_02);
		supplierLayout1 = (LinearLayout) findViewById(R.id.ll_supplier_01);
		supplierLayout2 = (LinearLayout) findViewById(R.id.ll_supplier_02);
		supplierPriceLayout1 = (LinearLayout) findViewById(R.id.ll_supplier_price_01);
		supplierPriceLayout2 = (LinearLayout) findViewById(R.id.ll_supplier_price_02);
		supplierLayout1.setOnClickListener(clickListener);
		supplierLayout2.setOnClickListener(clickListener);


		// 3个门票都是4:3显示
		int walid = (int) ((AppUtils.screenWidth - AppUtils.dpToPx(this, 48f))
				/ 3f);
		// Three tickets share the width left after 48dp of margins: on a 1080px screen where 48dp
		// is 144px, (1080 - 144) / 3 = 312 is passed as the target width for a 4:3 image.
		int[] scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth,
				walid, 4, 3);

		int ticketWidth = scaledSize[0];
		int ticketHeight = scaledSize[1];

		// One LayoutParams object is set on all three ticket images, so they share its width and
		// height.
		LinearLayout.LayoutParams ticketLayouts = (LinearLayout.LayoutParams) ticketImage1
				.getLayoutParams();
		ticketLayouts.width = ticketWidth;
		ticketLayouts.height = ticketHeight;

		ticketImage1.setLayoutParams(ticketLayouts);
		ticketImage2.setLayoutParams(ticketLayouts);
		ticketImage3.setLayoutParams(ticketLayouts);

		// 酒店两个都是16:9显示
		walid = (int) ((AppUtils.screenWidth - AppUtils.dpToPx(this, 36f)) / 2f);
		// Two hotels split the width left after 36dp: with 36dp as 108px on a 1080px screen, (1080
		// - 108) / 2 = 486 is the target width for 16:9.
		scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth, walid,
				16, 9);
		int hotelWidth = scaledSize[0];
		int hotelHeight = scaledSize[1];

		LinearLayout.LayoutParams hotelLayouts = (LinearLayout.LayoutParams) hotelImage1
				.getLayoutParams();
		hotelLayouts.width = hotelWidth;
		hotelLayouts.height = hotelHeight;

		hotelImage1.setLayoutParams(hotelLayouts);
		hotelImage2.setLayoutParams(hotelLayouts);
		// The half-price ticket images reuse the hotel LayoutParams, so they are also 16:9 and the
		// same size as the hotel images.
		supplierImage1.setLayoutParams(hotelLayouts);
		supplierImage2.setLayoutParams(hotelLayouts);

		ticketMoreText = (MyTextView) findViewById(R.id.tv_ticket_more);
		hotelMoreText = (MyTextView) findViewById(R.id.tv_hotel_more);
		supplierMoreText = (MyTextView) findViewById(R.id.tv_supplier_more);

		// 更多右边的圆箭头

		setRightDrawable(R.string.ico_arrows_right, ticketMoreText, 14,
				R.color.green);
		setRightDrawable(R.string.ico_arrows_right, hotelMoreText, 14,
				R.color.green);
		setRightDrawable(R.string.ico_arrows_right, supplierMoreText, 14,
				R.color.green);

		// Each "more" link opens the full list for its section; the ids are handled in
		// ClickListener.
		ticketMoreText.setOnClickListener(clickListener);
		hotelMoreText.setOnClickListener(clickListener);
		supplierMoreText.setOnClickListener(clickListener);

		// Partner tiles, one per entry activity opened in ClickListener.
		LinearLayout layout_telecom = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinatelecom);
		LinearLayout layout_renbao = (LinearLayout) findViewById(R.id.activity_join_vip_ll_picc);
		LinearLayout layout_guangfa= (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangfa);
		LinearLayout layout_chinamoblie = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinamobile);
		LinearLayout layout_guangxi = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangxi);

		layout_telecom.setOnClickListener(clickListener);
		layout_renbao.setOnClickListener(clickListener);
		layout_guangfa.setOnClickListener(clickListener);
		layout_chinamoblie.setOnClickListener(clickListener);
		layout_guangxi.setOnClickListener(clickListener);

		// Argument order decides which view each package rule affects: telecom, renbao and guangfa
		// are the three fixed views, while chinamobile and guangxi are the varargs.
		applyPackageVisibility(layout_telecom, layout_renbao, layout_guangfa, layout_chinamoblie, layout_guangxi);
		
	}
	
	/**
	 * Each known package shows only its own entry, or all entries for ZENMEMEX_WEEKEND. For any other
	 * package name, nothing is changed and the views keep their layout visibility.
	 */
	public void applyPackageVisibility(View addView1,View addView2,View addView3,View...addViews){
		
		// For example, when the configured package is ZENMEMEX_GUANGFA, only the third view
		// (guangfa) stays visible and every other tile is hidden.
		if(StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(ThirdPartyConfig.packageName)){
			addView3.setVisibility(View.VISIBLE);
			addView1.setVisibility(View.GONE);
			addView2.setVisibility(View.GONE);
			for(View addView:addViews){
				addView.setVisibility(View.GONE);
			}
		}else if(StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(ThirdPartyConfig.packageName)){
			// ZENMEMEX_RENBAO keeps only the second view visible.
			addView1.setVisibility(View.GONE);
			addView3.setVisibility(View.GONE);
			addView2.setVisibility(View.VISIBLE);
			for(View addView:addViews){
				addView.setVisibility(View.GONE);
			}
		}else if(StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)){
			// ZENMEMEX_YZL keeps only the first view visible.
			addView1.setVisibility(View.VISIBLE);
			addView3.setVisibility(View.GONE);
			addView2.setVisibility(View.GONE);
			for(View addView:addViews){
				addView.setVisibility(View.GONE);
			}
		}else if(StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName().equals(ThirdPartyConfig.packageName)){
			
			// ZENMEMEX_WEEKEND shows every tile, including those passed as varargs.
			addView3.setVisibility(View.VISIBLE);
			addView1.setVisibility(View.VISIBLE);
			addView2.setVisibility(View.VISIBLE);
			for(View addView:addViews){
				addView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inner class so it can start activities and read tags with VipNewActivity.this as the
	 * context.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The switch uses resource ids as case labels; ids with no case, such as a carousel
			// view, are ignored.
			switch (v.getId()) {
			case R.id.activity_join_vip_ll_chinatelecom:
				// Each partner tile opens its own activity with no extras.
				Intent intent = new Intent();
				intent.setClass(VipNewActivity.this,
						VipDianxinActivity.class);
				startActivity(intent);
				break;
			case R.id.activity_join_vip_ll_picc:
				intent = new Intent();
				intent.setClass(VipNewActivity.this,
						VipRenbaoActivity.class);
				startActivity(intent);
				break;
			case R.id.activity_join_vip_ll_guangfa:
				intent = new Intent();
				intent.setClass(VipNewActivity.this,
						VipGuangfaActivity.class);
				startActivity(intent);
				break;
			case R.id.activity_join_vip_ll_chinamobile:
				intent = new Intent();
				intent.setClass(VipNewActivity.this,
						VipYidongActivity.class);
				startActivity(intent);
				break;
			case R.id.activity_join_vip_ll_guangxi:
				intent = new Intent();
				intent.setClass(VipNewActivity.this,
						VipGuangxiActivity.class);
				startActivity(intent);
				break;

			case R.id.tv_ticket_more:
				intent = new Intent();
				intent.setClass(VipNewActivity.this, FreeScenicActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_ticket_01:
			case R.id.ll_ticket_02:
			case R.id.ll_ticket_03:
			case R.id.ll_supplier_01:
			case R.id.ll_supplier_02:
			case R.id.ll_hotel_01: 
			case R.id.ll_hotel_02:
				
				// The tag is the ProductsResult stored by the bind methods; slots left empty hold
				// null and are skipped.
				ProductsResult product = (ProductsResult) v.getTag();
				if (product != null) {
					AppUtils.openProductDetail(VipNewActivity.this, product);
				}
				break;
			case R.id.tv_supplier_more:
				intent = new Intent();
				// Half-price tickets and half-price hotels open the same list activity, told apart
				// by "type": 1 for tickets, 0 for hotels.
				intent.putExtra("type", 1);
				intent.setClass(VipNewActivity.this, HalfPriceScenicActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_hotel_more:
				intent = new Intent();
				intent.putExtra("type", 0);
				intent.setClass(VipNewActivity.this, HalfPriceScenicActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
