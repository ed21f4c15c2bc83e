/*
 * Builds the VIP benefits page: a top advert carousel, a row of city radio buttons, and two
 * four-item ticket grids (free and half-price) filtered by the chosen city. Every data set follows
 * the same path: read a cached JSON row from CommonVoDao keyed by aty "vip_activity" plus a
 * data_type, render it, then post to the server and, on success, replace the cached row and render
 * again. handleBackPress must run before loadCities and loadAdverts, because it binds the views
 * and creates carouselController, which their results write into. Choosing a city sets
 * currentDestination, and late ticket responses compare their own destination against it before
 * drawing.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipGuangfaActivity;
import com.zenmemex.travel.android.activity.VipGuangxiActivity;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.activity.VipYidongActivity;
import com.zenmemex.travel.android.adapter.VipProductAdapter;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.LineView;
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
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP会员权益页
 */
public class VipGfyytActivity extends ChanelActivity implements View.OnClickListener {

	/**
	 * Holds one RadioButton per city and is emptied and rebuilt on every showCities call.
	 */
	private RadioGroup cityGroup;
	private GridView freeTicketGrid;
	private GridView halfTicketGrid;
	private ImageView freeTicketMoreButton;
	private ImageView halfTicketMoreButton;
	private CommonVoDao commonDao;
	/**
	 * Read once in onCreate and shared by the carousel's setAdverts call and its click handler's
	 * openUrl call.
	 */
	private List<UrlMappingVo> urlMappings;
	/**
	 * Created in handleBackPress; both showAdverts and onResume call start on it, so it must exist
	 * before any advert result arrives.
	 */
	private CarouselController carouselController;
	/**
	 * Destination most recently passed to loadScenicTickets; ticket callbacks draw only when their
	 * own destination still equals it.
	 */
	private String currentDestination;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_gfyyt);
		UrlMappingDao urlMappingDao = new UrlMappingDao(this);
		urlMappings = urlMappingDao.findAll();
		// Binds every view field and builds the carousel, so it has to come before the two loaders
		// below, whose cached results are drawn synchronously.
		handleBackPress();
		commonDao = new CommonVoDao(context);
		// Always ends in loadScenicTickets through showCities, with either the first city's title
		// or null.
		loadCities();
		loadAdverts("vip_top_carousel_rf");
	}

	/**
	 * Cache first, then network: dataType is the cache key, the "ccodes" request value and the key
	 * read out of the returned map, e.g. "vip_top_carousel_rf" maps to its advert list.
	 */
	private void loadAdverts(final String dataType) {
		//从本地加载
		final Map<String, String> filter = new HashMap<String, String>();
		filter.put("aty", "vip_activity");
		filter.put("data_type", dataType);
		List<CommonVo> adTops = commonDao.findByColumns(filter);
		// Only the first matching cached row is used.
		if (adTops != null && adTops.size() > 0) {
			String adTopStr = adTops.get(0).getData();
			if (adTopStr != null) {
				RestResult<Map<String, List<AdvertResult>>> adTopDataResult = JsonHelper
						.fromJson(
								adTopStr,
								new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
								}.getType());
				if (adTopDataResult != null && adTopDataResult.isSucceed()) {
					Map<String, List<AdvertResult>> adTopDataMap = adTopDataResult
							.getData();
					if (adTopDataMap != null) {
						List<AdvertResult> tops = adTopDataMap.get(dataType);
						showAdverts(tops);
					}
				}
			}
		}

		//从服务器加载
		Request_Params params = new Request_Params(false);
		// The saved city name is sent only when non-empty; otherwise the request carries no city.
		String cityName = (String) PreferencesHelper.getPreference(this,
				"city_name");
		if (!StringUtils.isEmpty(cityName)) {
			params.put("city", cityName);
		}
		params.put("ccodes", dataType);
		HttpHelper.post(this, AppConfig.advertsListUrl, params,
				new LoadingResponseHandler(this, true) {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// The old row is removed before parsing, and a new one is saved only when
						// the result succeeds, so a failed or unparsable response leaves no cached
						// adverts.
						commonDao.deleteByColumns(filter);
						RestResult<Map<String, List<AdvertResult>>> restResult = JsonHelper
								.fromJson(
										response,
										new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
										}.getType());
						if (restResult != null && restResult.isSucceed()) {
							Map<String, List<AdvertResult>> adTopDataMap = restResult
									.getData();
							if (adTopDataMap != null) {
								List<AdvertResult> tops = adTopDataMap
										.get(dataType);
								showAdverts(tops);
							}
							// The raw response is stored whole, which lets the cache path above
							// parse it with the same TypeToken.
							CommonVo adTopCommon = new CommonVo();
							adTopCommon.setAty("vip_activity");
							adTopCommon.setData(response);
							adTopCommon.setData_type(dataType);
							commonDao.save(adTopCommon);
						}
					}
				});
	}

	/**
	 * A null or empty list clears the carousel by passing null for both adverts and mappings;
	 * start is called in both cases.
	 */
	private void showAdverts(List<AdvertResult> adverts) {
		NetworkImageIndicatorView carousel = (NetworkImageIndicatorView) carouselController
				.getView();
		if (adverts == null || adverts.size() == 0) {
			carousel.setAdverts((List<AdvertResult>) null,
					(List<UrlMappingVo>) null);
		} else {
			carousel.setAdverts(adverts, urlMappings);
		}
		carouselController.start();
	}

	/**
	 * currentDestination is set before either request is sent, so both callbacks can detect a
	 * later city change.
	 */
	private void loadScenicTickets(final String destination) {
		currentDestination = destination;
		loadFreeScenicTickets(destination);
		loadHalfScenicTickets(destination);
	}

	private void loadHalfScenicTickets(final String destination) {
		// The grid is reset to an empty list first, so the previous city's tickets don't stay
		// visible while the cache and server are read.
		List<ProductsResult> products = new ArrayList<ProductsResult>();
		showHalfTickets(products);
		
		//优先从本地加载
		final Map<String, String> filter = new HashMap<String, String>();
		filter.put("aty", "vip_activity");
		// One cache row per destination; a null destination yields the key "half_scenic_null"
		// through string concatenation.
		filter.put("data_type", "half_scenic_" + destination);
		List<CommonVo> commonList = commonDao.findByColumns(filter);
		if (commonList != null && !commonList.isEmpty()) {
			CommonVo commonVo = commonList.get(0);
			String jsonData = commonVo.getData();
			if (jsonData != null) {
				RestResult<SearchResultVo> restResult = JsonHelper
						.fromJson(
								jsonData,
								new TypeToken<RestResult<SearchResultVo>>() {
								}.getType());
				if (restResult != null && restResult.isSucceed()) {
					SearchResultVo productsData = restResult.getData();
					// Drawn without the destination check, since this runs synchronously right
					// after currentDestination was set.
					showHalfTickets(productsData.getProducts());
				}
			}
		}
	
		//再从服务器加载
		Request_Params params = new Request_Params(true);
		params.put("page_no", 1);
		// Requests only the first page of four items.
		params.put("page_size", 4);
		if (!StringUtils.isEmpty(destination)) {
			params.put("destination", destination);
		}
		// Sends occasion ids 21 and 22 as the single string "21,22"; the free-ticket request sends
		// "1" instead.
		params.put("occasion_id",String.valueOf(21) + "," + String.valueOf(22));
		params.put("base_type", "ticket");
		String sessionId = ApplicationWeekend.getSessionId(context);
		// The session id is attached only when one is available.
		if (!TextUtils.isEmpty(sessionId)) {
			params.put("zenmemex_sessid", sessionId);
		}

		HttpHelper.post(context, AppConfig.productSearchUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						commonDao.deleteByColumns(filter);
						RestResult<SearchResultVo> result = JsonHelper
								.fromJson(
										response,
										new TypeToken<RestResult<SearchResultVo>>() {
										}.getType());
						if (result != null && result.isSucceed()) {
							SearchResultVo resultVo = result.getData();
							List<ProductsResult> products = resultVo
									.getProducts();
							// Skips drawing if another city was picked meanwhile, but the response
							// is still cached under the destination it was requested for.
							if (TextUtils.equals(destination, currentDestination)) {
								showHalfTickets(products);
							}
							CommonVo commonVo = new CommonVo();
							commonVo.setAty("vip_activity");
							commonVo.setData(response);
							commonVo.setData_type("half_scenic_" + destination);
							commonDao.save(commonVo);
						}
					}
				});
	}

	/**
	 * A new adapter is built on every call, with "2" marking the half-price grid; the click
	 * listener gets the same list so positions line up with the shown items.
	 */
	private void showHalfTickets(List<ProductsResult> products) {
		halfTicketGrid.setAdapter(new VipProductAdapter(this,
				products, options, "2"));
		halfTicketGrid
				.setOnItemClickListener(new ProductClickListener(products));
	}

	/**
	 * Mirrors loadHalfScenicTickets, differing only in the "free_scenic_" cache prefix, occasion
	 * id "1" and the grid it fills.
	 */
	private void loadFreeScenicTickets(final String destination) {
		List<ProductsResult> products = new ArrayList<ProductsResult>();
		showFreeTickets(products);
		
		//优先从本地加载
		final Map<String, String> filter = new HashMap<String, String>();
		filter.put("aty", "vip_activity");
		filter.put("data_type", "free_scenic_" + destination);
		List<CommonVo> commonList = commonDao.findByColumns(filter);
		if (commonList != null && !commonList.isEmpty()) {
			CommonVo commonVo = commonList.get(0);
			String jsonData = commonVo.getData();
			if (jsonData != null) {
				RestResult<SearchResultVo> restResult = JsonHelper
						.fromJson(
								jsonData,
								new TypeToken<RestResult<SearchResultVo>>() {
								}.getType());
				if (restResult != null && restResult.isSucceed()) {
					SearchResultVo productsData = restResult.getData();
					showFreeTickets(productsData.getProducts());
				}
			}
		}
		
		//再从服务器加载
		Request_Params params = new Request_Params(true);
		params.put("page_no", 1);
		params.put("page_size", 4);
		if (!StringUtils.isEmpty(destination)) {
			params.put("destination", destination);
		}
		params.put("occasion_id", String.valueOf(1));
		params.put("base_type", "ticket");
		String sessionId = ApplicationWeekend.getSessionId(context);
		if (!TextUtils.isEmpty(sessionId)) {
			params.put("zenmemex_sessid", sessionId);
		}
		HttpHelper.post(context, AppConfig.productSearchUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						commonDao.deleteByColumns(filter);
						RestResult<SearchResultVo> result = JsonHelper
								.fromJson(
										response,
										new TypeToken<RestResult<SearchResultVo>>() {
										}.getType());
						if (result != null && result.isSucceed()) {
							SearchResultVo resultVo = result.getData();
							List<ProductsResult> products = resultVo
									.getProducts();
							if (TextUtils.equals(destination, currentDestination)) {
								showFreeTickets(products);
							}
							CommonVo commonVo = new CommonVo();
							commonVo.setAty("vip_activity");
							commonVo.setData(response);
							commonVo.setData_type("free_scenic_" + destination);
							commonDao.save(commonVo);
						}
					}
				});

	}

	/**
	 * Same as showHalfTickets, but passes "1" to the adapter for the free grid.
	 */
	private void showFreeTickets(List<ProductsResult> products) {
		freeTicketGrid.setAdapter(new VipProductAdapter(this,
				products, options, "1"));
		freeTicketGrid
				.setOnItemClickListener(new ProductClickListener(products));
	}

	/**
	 * Sets the title and left button, binds the grids, more-buttons and partner entries to this
	 * activity's onClick, and builds the carousel and its controller.
	 */
	private void handleBackPress() {
		setTitle("会员权益");
		setLeftButton(false);
		cityGroup = (RadioGroup) findViewById(R.id.rg_city);
		freeTicketGrid = (GridView) findViewById(R.id.gv_free_ticket);
		halfTicketGrid = (GridView) findViewById(R.id.gv_half_ticket);
		freeTicketMoreButton = (ImageView) findViewById(R.id.iv_free_ticket_more);
		freeTicketMoreButton.setOnClickListener(this);
		halfTicketMoreButton = (ImageView) findViewById(R.id.iv_half_ticket_more);
		halfTicketMoreButton.setOnClickListener(this);
		freeTicketGrid.setFocusable(false);
		halfTicketGrid.setFocusable(false);

		LinearLayout dianxin = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinatelecom);
		LinearLayout renbao = (LinearLayout) findViewById(R.id.activity_join_vip_ll_picc);
		LinearLayout guangfa = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangfa);
		LinearLayout yidong = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinamobile);
		LinearLayout guangxi = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangxi);
		dianxin.setOnClickListener(this);
		renbao.setOnClickListener(this);
		guangfa.setOnClickListener(this);
		yidong.setOnClickListener(this);
		guangxi.setOnClickListener(this);

		VariantHelper.updateVipViews(dianxin, renbao, guangfa, yidong, guangxi);
		findViewById(R.id.ll_vip_desc).setOnClickListener(this);

		// 中间一根线

		LineView lineFangshi = (LineView) findViewById(R.id.v_line_fangshi);
		lineFangshi.setLineStyle(4, 4, Color.WHITE);

		NetworkImageIndicatorView carousel = new NetworkImageIndicatorView(this) {
			@Override
			public void onAdvertClick(AdvertResult advert) {
				String url = advert.getClick_url();
				AppUtils.openUrl(VipGfyytActivity.this, url, urlMappings);
			}
		};
		// The returned height sizes[1] is applied both to the carousel and to its container so the
		// two match.
		int[] sizes = AppUtils.computeScaledSize(AppUtils.screenWidth,
				AppUtils.screenWidth, 720, 258);
		carousel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, sizes[1]));
		LinearLayout carouselLl = (LinearLayout) findViewById(R.id.ll_carousel);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) carouselLl
				.getLayoutParams();
		params.height = sizes[1];
		carouselLl.setLayoutParams(params);
		// Clears the container so it holds only this new carousel.
		carouselLl.removeAllViews();
		carouselLl.addView(carousel);
		carousel.setImageLoader(ImageLoader.getInstance(), options);
		carouselController = new CarouselController(carousel);
		carouselController.setAutoPlay(true);
		carouselController.setInterval(3000, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (carouselController != null) {
			carouselController.start();
		}
	}

	/**
	 * Same cache-then-network pattern, fetching column 5900000 with a page size of 10000 so every
	 * city comes back in one page. With both a cached row and a successful response, showCities
	 * runs twice, rebuilding the buttons and reloading tickets each time.
	 */
	private void loadCities() {
		final Map<String, String> filter = new HashMap<String, String>();
		filter.put("aty", "vip_activity");
		filter.put("data_type", "vip_city");
		List<CommonVo> commonList = commonDao.findByColumns(filter);
		if (commonList != null && commonList.size() > 0) {
			CommonVo commonVo = commonList.get(0);
			String jsonData = commonVo.getData();
			if (jsonData != null) {
				RestResult<List<ContentVo>> cityResult = JsonHelper
						.fromJson(jsonData,
								new TypeToken<RestResult<List<ContentVo>>>() {
								}.getType());
				// A cached row that fails to parse or reports failure still triggers
				// showCities(null), so the ticket grids load with no destination.
				if (cityResult == null) {
					showCities((List<ContentVo>) null);
				} else if (cityResult.isSucceed()) {
					List<ContentVo> contents = cityResult.getData();
					showCities(contents);
				} else {
					showCities((List<ContentVo>) null);
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("column_id", "5900000");
		params.put("page_no", 1);
		params.put("page_size", 10000);
		HttpHelper.post(context, AppConfig.contentListUrl, params,
				new LoadingResponseHandler((Activity) context, false) {
					@Override
					public void onSuccess(int statusCode, String response) {
						// The cached cities are deleted before the response is examined.
						commonDao.deleteByColumns(filter);
						super.onSuccess(statusCode, response);
						RestResult<List<ContentVo>> cityResult = JsonHelper
								.fromJson(
										response,
										new TypeToken<RestResult<List<ContentVo>>>() {
										}.getType());
						// An unparsable response saves nothing, while a parsed but unsuccessful
						// one is still cached and will again show no cities when read back.
						if (cityResult == null) {
							showCities((List<ContentVo>) null);
						} else {
							if (cityResult.isSucceed()) {
								List<ContentVo> contents = cityResult.getData();
								showCities(contents);
							} else {
								showCities((List<ContentVo>) null);
							}
							CommonVo commonVo = new CommonVo();
							commonVo.setAty("vip_activity");
							commonVo.setData(response);
							commonVo.setData_type("vip_city");
							commonDao.save(commonVo);
						}
					}
				});
	}

	/**
	 * An empty or null list loads tickets for a null destination; otherwise the first button is
	 * checked, which fires its listener and loads that city's tickets.
	 */
	private void showCities(List<ContentVo> contents) {
		cityGroup.removeAllViews();
		if (contents == null || contents.size() == 0) {
			loadScenicTickets((String) null);
		} else {
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			// The 16dp left margin goes only to buttons after the first, so the first sits flush.
			params.leftMargin = AppUtils.dpToPx(this, 16);
			for (int i = 0; i < contents.size(); i++) {
				ContentVo content = contents.get(i);
				RadioButton radioButton = new RadioButton(this);
				// Added to the group before its id is read, since a RadioGroup assigns an id to
				// children added without one, and check at the bottom needs that id.
				cityGroup.addView(radioButton);
				radioButton.setTag(content);
				// An empty bitmap drawable replaces the radio circle, leaving only the text and
				// background.
				radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
				radioButton
						.setBackgroundResource(R.drawable.bg_bg_city_in_vip);
				radioButton.setTextSize(16);
				radioButton.setText(content.getTitle() == null ? "" : content
						.getTitle());
				radioButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									ContentVo content = (ContentVo) buttonView
											.getTag();
									// The city title is used as the destination, both in the
									// request and in the ticket cache keys.
									loadScenicTickets(content.getTitle());
								}
							}
						});
				radioButton.setTextColor(getResources().getColorStateList(
						R.color.text_color_city_in_vip));
				if (i > 0) {
					radioButton.setLayoutParams(params);
				} else {
					// The listener is already attached at this point, so checking the first button
					// starts its ticket load.
					cityGroup.check(radioButton.getId());
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_join_vip_ll_chinatelecom:
			Intent dianxin = new Intent();
			dianxin.setClass(this, VipDianxinActivity.class);
			startActivity(dianxin);
			break;
		case R.id.activity_join_vip_ll_picc:
			Intent renbao = new Intent();
			renbao.setClass(this, VipRenbaoActivity.class);
			startActivity(renbao);
			break;
		case R.id.activity_join_vip_ll_guangfa:
			Intent guangfa = new Intent();
			guangfa.setClass(this, VipGuangfaActivity.class);
			startActivity(guangfa);
			break;

		case R.id.activity_join_vip_ll_chinamobile:
			Intent yidong = new Intent();
			yidong.setClass(this, VipYidongActivity.class);
			startActivity(yidong);
			break;

		case R.id.activity_join_vip_ll_guangxi:
			Intent guangxi = new Intent();
			guangxi.setClass(this, VipGuangxiActivity.class);
			startActivity(guangxi);
			break;
		case R.id.ll_vip_desc:
			Intent vipDesc = new Intent();
			vipDesc.setClass(this, VipDescV6Activity.class);
			startActivity(vipDesc);
			break;
		case R.id.iv_free_ticket_more: {
			Intent freeTicketIntent = new Intent();
			freeTicketIntent.setClass(this, VipMoreProductActivity.class);
			freeTicketIntent.putExtra("vip_product_type", "free_ticket");
			startActivity(freeTicketIntent);
			break;
		}
		case R.id.iv_half_ticket_more: {
			Intent halfTicketIntent = new Intent();
			halfTicketIntent.setClass(this, VipMoreProductActivity.class);
			halfTicketIntent.putExtra("vip_product_type",
					"half_ticket");
			startActivity(halfTicketIntent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Keeps the exact list handed to the grid's adapter, so a clicked position indexes the shown
	 * product; null entries are ignored.
	 */
	class ProductClickListener implements AdapterView.OnItemClickListener {
		private List<ProductsResult> products;

		public ProductClickListener(List<ProductsResult> products) {
			this.products = products;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ProductsResult product = products.get(position);
			if (product != null) {
				AppUtils.openProductDetail(VipGfyytActivity.this, product);
			}
		}
	}
}
