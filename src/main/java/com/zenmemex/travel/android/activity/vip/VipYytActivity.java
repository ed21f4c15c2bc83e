/*
 * Shows a membership page for the partner channel given in the intent's "channel" extra: an advert
 * carousel, a row of city radio buttons and two ticket grids of up to four products each. Each
 * section follows one pattern. It reads a cached server response from CommonVoDao, keyed by aty
 * "vip_activity" and a data_type, and renders it. It then posts a request, and when a reply
 * arrives it replaces the cache and renders again. Building the city list checks its first button,
 * so the ticket loads are started by showCities rather than by onCreate. The channel value picks
 * the title, the visible join block and the partner_id sent with the requests.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipGuangfaActivity;
import com.zenmemex.travel.android.activity.VipGuangxiActivity;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.activity.VipYidongActivity;
import com.zenmemex.travel.android.adapter.VipProductAdapter;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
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
 * Uses context and options without declaring them; both come from DetailActivity and are passed to
 * DAOs, HTTP calls and image adapters.
 */
public class VipYytActivity extends DetailActivity implements View.OnClickListener {
	private CarouselController carouselController;
	private RadioGroup cityRadioGroup;
	private GridView freeTicketGrid;
	private GridView halfTicketGrid;

	private ImageView freeTicketMore;
	private ImageView halfTicketMore;

	/**
	 * One DAO serves as the cache for adverts, cities and both ticket grids; their rows are told
	 * apart only by the aty and data_type columns.
	 */
	private CommonVoDao commonVoDao;
	/**
	 * Loaded once in onCreate and then reused by the carousel adverts and by the advert click
	 * handler.
	 */
	private List<UrlMappingVo> urlMappings;
	/**
	 * Partner channel from the intent, or -1 when the extra is absent; it selects the title, the
	 * banner and the join block, and is sent as partner_id.
	 */
	private int channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_yyt);
		// urlMappings and channel must be set before initViews, which reads channel for the title
		// and banner and captures urlMappings in the carousel click handler.
		urlMappings = new UrlMappingDao(this).findAll();
		channel = getIntent().getIntExtra("channel", -1);
		initViews();
		// The DAO has to exist before loadCities and loadAdverts, because both read the cache
		// synchronously before they post any request.
		commonVoDao = new CommonVoDao(context);
		// Ticket grids are not loaded here directly; showCities triggers them once the city list,
		// or its empty state, is known.
		loadCities();
		final String dataType = "vip_top_carousel_rf";
		loadAdverts(dataType);
	}

	// Shows the cached data first, then refreshes it from the server.
	private void loadAdverts(final String dataType) {
		// This map is the cache key both for the read below and for the delete in the response
		// handler.
		final Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("aty", "vip_activity");
		columns.put("data_type", dataType);
		List<CommonVo> commonVos = commonVoDao.findByColumns(columns);
		if (commonVos != null && commonVos.size() > 0) {
			CommonVo commonVo = commonVos.get(0);
			String data = commonVo.getData();
			if (data != null) {
				RestResult<Map<String, List<AdvertResult>>> restResult = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper
						.fromJson(data,
								new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {

								}.getType());

				if (restResult != null) {
					if (restResult.isSucceed()) {
						Map<String, List<AdvertResult>> restData = restResult.getData();
						if (restData != null) {
							List<AdvertResult> adverts = restData.get(dataType);
							showAdverts(adverts);
						}
					}
				}
			}
		}
		Request_Params params = new Request_Params(false);

		// A saved city name narrows the adverts to that city; with no saved name the request omits
		// the city parameter.
		String cityName = (String) PreferencesHelper.getPreference(this, "city_name");
		if (!StringUtils.isEmpty(cityName)) {
			params.put("city", cityName);
		}
		params.put("ccodes", dataType);

		// Any partner_id already present is removed first, so the value sent is always this
		// activity's channel.
		params.remove("partner_id");
		params.put("partner_id", channel);
		HttpHelper.post(this, AppConfig.advertsListUrl, params, new LoadingResponseHandler(this, true) {
			@Override public void onSuccess(String content) {
				super.onSuccess(content);
				// The cached row is removed as soon as a reply arrives, and a new row is saved
				// only when the result reports success, so an unsuccessful reply leaves no cached
				// adverts behind.
				commonVoDao.deleteByColumns(columns);
				RestResult<Map<String, List<AdvertResult>>> restResult = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper
						.fromJson(content,
								new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {

								}.getType());

				if (restResult != null) {
					if (restResult.isSucceed()) {
						Map<String, List<AdvertResult>> restData = restResult.getData();
						if (restData != null) {
							List<AdvertResult> adverts = restData.get(dataType);
							showAdverts(adverts);
						}

						// The raw response text is stored rather than the parsed list, so the
						// cache branch above can parse it with the same type token.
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

	private void showAdverts(List<AdvertResult> adverts) {
		// A null or empty list clears the carousel by passing null for both the adverts and the
		// mappings.
		if (adverts == null || adverts.size() == 0) {
			((NetworkImageIndicatorView) carouselController.getView()).setAdverts((List<AdvertResult>) null,
					(List<UrlMappingVo>) null);
		} else {
			((NetworkImageIndicatorView) carouselController.getView()).setAdverts(adverts, this.urlMappings);
		}
		// The carousel is started on every call, and a single load can call this twice: once with
		// cached data and once with the network reply.
		carouselController.start();
	}

	/**
	 * Called from the city listener with the checked city's title, or with null when no cities are
	 * known.
	 */
	private void loadTickets(String cityName) {
		loadFreeScenicTickets(cityName);
		loadHalfScenicTickets(cityName);
	}

	private void loadHalfScenicTickets(final String destination) {
		// Clearing the grid first stops the previous city's products from showing while this
		// city's cache lookup and request are still pending.
		showHalfTickets(new ArrayList<ProductsResult>());
		final Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("aty", "vip_activity");
		// The cache key embeds the destination. City "X" gives "half_scenic_X", and a null
		// destination gives "half_scenic_null" through string concatenation.
		columns.put("data_type", "half_scenic_" + destination);
		List<CommonVo> commonVos = commonVoDao.findByColumns(columns);
		if (commonVos != null && !commonVos.isEmpty()) {
			CommonVo commonVo = commonVos.get(0);
			String cacheData = commonVo.getData();
			if (cacheData != null) {
				RestResult<SearchResultVo> restResult = (RestResult<SearchResultVo>) JsonHelper.fromJson(cacheData,
						new TypeToken<RestResult<SearchResultVo>>() {
						}.getType());
				if (restResult != null) {
					if (restResult.isSucceed()) {
						SearchResultVo restData = restResult.getData();
						List<ProductsResult> products = restData.getProducts();
						showHalfTickets(products);
					}
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("page_no", 1);
		// Only the first page of four products is fetched; the more button opens a separate screen
		// that passes vip_product_type and partner_id.
		params.put("page_size", 4);
		// With no destination the search is not limited to a city.
		if (!StringUtils.isEmpty(destination)) {
			params.put("destination", destination);
		}
		params.put("occasion_ids", String.valueOf(21) + "," + String.valueOf(22));
		params.put("partner_id", channel);
		String sessionId = ApplicationWeekend.getSessionId(context);
		if (!TextUtils.isEmpty(sessionId)) {
			params.put("zenmemex_sessid", sessionId);
		}
		HttpHelper.post(context, AppConfig.productSearchUrl, params, new LoadingResponseHandler() {
			@Override public void onSuccess(String content) {
				super.onSuccess(content);
				// As with the adverts, the cache row is deleted before parsing and rewritten only
				// on a successful result.
				commonVoDao.deleteByColumns(columns);
				RestResult<SearchResultVo> restResult = (RestResult<SearchResultVo>) JsonHelper.fromJson(content,
						new TypeToken<RestResult<SearchResultVo>>() {
						}.getType());
				if (restResult != null) {
					if (restResult.isSucceed()) {
						SearchResultVo restData = restResult.getData();
						List<ProductsResult> products = restData.getProducts();
						showHalfTickets(products);
						CommonVo commonVo = new CommonVo();
						commonVo.setAty("vip_activity");
						commonVo.setData(content);
						commonVo.setData_type("half_scenic_" + destination);
						commonVoDao.save(commonVo);
					}
				}
			}
		});
	}

	/**
	 * The listener receives the same list as the adapter, so a grid position always maps to the
	 * product that cell displays.
	 */
	private void showHalfTickets(List<ProductsResult> products) {
		// The last adapter argument is the only difference from the free grid: "2" here and "1"
		// there.
		halfTicketGrid.setAdapter(new VipProductAdapter(this, products, options, "2"));
		halfTicketGrid.setOnItemClickListener(new ProductItemClickListener(products));
	}

	private void loadFreeScenicTickets(final String destination) {
		// Mirrors the half-ticket loader: the grid is emptied first, and the cache key is
		// "free_scenic_" plus the destination, so null becomes "free_scenic_null".
		showFreeTickets(new ArrayList<ProductsResult>());
		final Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("aty", "vip_activity");
		columns.put("data_type", "free_scenic_" + destination);
		List<CommonVo> commonVos = commonVoDao.findByColumns(columns);
		if (commonVos != null && !commonVos.isEmpty()) {
			CommonVo commonVo = commonVos.get(0);
			String cacheData = commonVo.getData();
			if (cacheData != null) {
				RestResult<SearchResultVo> restResult = (RestResult<SearchResultVo>) JsonHelper.fromJson(cacheData,
						new TypeToken<RestResult<SearchResultVo>>() {
						}.getType());
				if (restResult != null) {
					if (restResult.isSucceed()) {
						SearchResultVo restData = restResult.getData();
						List<ProductsResult> products = restData.getProducts();
						showFreeTickets(products);
					}
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("page_no", 1);
		params.put("page_size", 4);
		if (!StringUtils.isEmpty(destination)) {
			params.put("destination", destination);
		}

		// Unlike the half-ticket search, which sends occasion_ids as a comma-joined pair, this one
		// sends a single occasion_id and also restricts base_type to ticket.
		params.put("occasion_id", String.valueOf(1));
		params.put("base_type", "ticket");

		String sessionId = ApplicationWeekend.getSessionId(context);
		if (!TextUtils.isEmpty(sessionId)) {
			params.put("zenmemex_sessid", sessionId);
		}

		params.put("partner_id", channel);
		HttpHelper.post(context, AppConfig.productSearchUrl, params, new LoadingResponseHandler() {
			@Override public void onSuccess(String content) {
				super.onSuccess(content);
				commonVoDao.deleteByColumns(columns);
				RestResult<SearchResultVo> restResult = (RestResult<SearchResultVo>) JsonHelper.fromJson(content,
						new TypeToken<RestResult<SearchResultVo>>() {
						}.getType());
				if (restResult != null) {
					if (restResult.isSucceed()) {
						SearchResultVo restData = restResult.getData();
						List<ProductsResult> products = restData.getProducts();
						showFreeTickets(products);
						CommonVo commonVo = new CommonVo();
						commonVo.setAty("vip_activity");
						commonVo.setData(content);
						commonVo.setData_type("free_scenic_" + destination);
						commonVoDao.save(commonVo);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the adapter and the click listener together on every call, so cached and fresh
	 * results each replace the whole grid.
	 */
	private void showFreeTickets(List<ProductsResult> products) {
		freeTicketGrid.setAdapter(new VipProductAdapter(this, products, options, "1"));
		freeTicketGrid.setOnItemClickListener(new ProductItemClickListener(products));
	}

	private void initViews() {

		cityRadioGroup = (RadioGroup) findViewById(R.id.rg_city);
		freeTicketGrid = (GridView) findViewById(R.id.gv_free_ticket);
		halfTicketGrid = (GridView) findViewById(R.id.gv_half_ticket);
		freeTicketMore = (ImageView) findViewById(R.id.iv_free_ticket_more);
		// Channel 106 gets its own banner on the free-ticket more button; every other channel,
		// including the -1 default, gets the other image.
		if (channel == 106) {
			freeTicketMore.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_vip_part1banner1));
		} else {
			freeTicketMore.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_vip_part1banner3));
		}

		freeTicketMore.setOnClickListener(this);
		halfTicketMore = (ImageView) findViewById(R.id.iv_half_ticket_more);
		halfTicketMore.setOnClickListener(this);

		freeTicketGrid.setFocusable(false);
		halfTicketGrid.setFocusable(false);

		LinearLayout ll_part3 = (LinearLayout) findViewById(R.id.ll_part3);
		LinearLayout activity_join_vip_ll_chinatelecom = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinatelecom);
		LinearLayout activity_join_vip_ll_picc = (LinearLayout) findViewById(R.id.activity_join_vip_ll_picc);
		LinearLayout activity_join_vip_ll_guangfa = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangfa);
		LinearLayout activity_join_vip_ll_chinamobile = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinamobile);
		LinearLayout activity_join_vip_ll_guangxi = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangxi);
		LinearLayout activity_join_vip_ll_yl = (LinearLayout) findViewById(R.id.activity_join_vip_ll_yl);
		// Listeners go on all join blocks, but the switch below changes visibility for only some
		// of them.
		activity_join_vip_ll_chinatelecom.setOnClickListener(this);
		activity_join_vip_ll_picc.setOnClickListener(this);
		activity_join_vip_ll_guangfa.setOnClickListener(this);
		activity_join_vip_ll_chinamobile.setOnClickListener(this);
		activity_join_vip_ll_guangxi.setOnClickListener(this);
		activity_join_vip_ll_yl.setOnClickListener(this);
		// A channel with no case, such as the -1 default, keeps the empty title and changes no
		// block's visibility.
		String title = "";
		switch (channel) {
		case 10:
			activity_join_vip_ll_chinatelecom.setVisibility(View.VISIBLE);
			title = "星程假日";
			break;
		case 14:
			activity_join_vip_ll_picc.setVisibility(View.VISIBLE);
			title = "安泰畅行卡";
			break;
		case 16:
			activity_join_vip_ll_guangfa.setVisibility(View.VISIBLE);
			title = "恒信畅行卡";
			break;
		case 18:
			activity_join_vip_ll_chinamobile.setVisibility(View.VISIBLE);
			title = "远讯乐畅行";
			break;
		case 106:
			activity_join_vip_ll_yl.setVisibility(View.VISIBLE);
			title = "汇付畅行卡";
			break;
		// Channel 100 hides the whole ll_part3 section instead of showing one join block.
		case 100:
			ll_part3.setVisibility(View.GONE);
			title = "畅行卡";
			break;
		default:
			break;
		}
		setTitle(title);

		findViewById(R.id.ll_vip_desc).setOnClickListener(this);

		// An advert click opens that advert's click URL through AppUtils, passing the mappings
		// loaded in onCreate.
		NetworkImageIndicatorView carouseView = new NetworkImageIndicatorView(this) {
			@Override public void onAdvertClick(AdvertResult advert) {
				String clickUrl = advert.getClick_url();
				AppUtils.openUrl(VipYytActivity.this, clickUrl, urlMappings);
			}
		};

		// dims[1] becomes the height of both the carousel view and its container, so the two stay
		// the same size.
		int[] dims = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 258);

		carouseView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dims[1]));

		LinearLayout ll_carousel = (LinearLayout) findViewById(R.id.ll_carousel);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_carousel.getLayoutParams();
		params.height = dims[1];
		ll_carousel.setLayoutParams(params);

		// Emptying the container first leaves the new carousel as its only child.
		ll_carousel.removeAllViews();
		ll_carousel.addView(carouseView);
		carouseView.setImageLoader(ImageLoader.getInstance(), options);

		// Kept in a field because showAdverts and onResume both start it again later.
		this.carouselController = new CarouselController(carouseView);
		carouselController.setAutoPlay(true);
		carouselController.setInterval(3000L, 3000L);

	}

	/**
	 * Starts the carousel again whenever the activity returns to the foreground; the null check
	 * covers a controller that was never assigned.
	 */
	@Override protected void onResume() {
		super.onResume();
		if (carouselController != null) {
			carouselController.start();
		}
	}

	private void loadCities() {
		final Map<String, Object> columns = new HashMap<String, Object>();
		columns.put("aty", "vip_activity");
		columns.put("data_type", "vip_city");
		List<CommonVo> commonVos = commonVoDao.findByColumns(columns);
		if (commonVos != null && commonVos.size() > 0) {
			CommonVo commonVo = commonVos.get(0);
			String data = commonVo.getData();
			if (data != null) {
				RestResult<List<ContentVo>> restResult = (RestResult<List<ContentVo>>) JsonHelper.fromJson(data,
						new TypeToken<RestResult<List<ContentVo>>>() {
						}.getType());

				if (restResult == null) {
					showCities((List<ContentVo>) null);
				} else {
					if (restResult.isSucceed()) {
						List<ContentVo> es = restResult.getData();
						showCities(es);
					} else {
						showCities((List<ContentVo>) null);
					}
				}
			}
		}
		// The column id is sent as it stands; a page size of 10000 asks for the whole city list in
		// a single page.
		Request_Params params = new Request_Params(true);
		String type1 = "5900000";
		params.put("column_id", type1);
		params.put("page_no", 1);
		params.put("page_size", 10000);

		HttpHelper.post(context, AppConfig.contentListUrl, params,
				new LoadingResponseHandler((Activity) context, false) {
					@Override public void onSuccess(int statusCode, String content) {
						// The cache row is deleted before the base handler runs and before the
						// reply is parsed.
						commonVoDao.deleteByColumns(columns);
						super.onSuccess(statusCode, content);
						RestResult<List<ContentVo>> restResult = (RestResult<List<ContentVo>>) JsonHelper
								.fromJson(content, new TypeToken<RestResult<List<ContentVo>>>() {
								}.getType());

						// A reply that cannot be parsed shows the empty state and is not cached. A
						// parsed reply is cached even when it does not report success, unlike the
						// advert and ticket handlers.
						if (restResult == null) {
							showCities((List<ContentVo>) null);
						} else {
							if (restResult.isSucceed()) {
								List<ContentVo> es = restResult.getData();
								showCities(es);
							} else {
								showCities((List<ContentVo>) null);
							}
							CommonVo commonVo = new CommonVo();
							commonVo.setAty("vip_activity");
							commonVo.setData(content);
							commonVo.setData_type("vip_city");
							commonVoDao.save(commonVo);
						}
					}
				});
	}

	private void showCities(List<ContentVo> es) {
		// Every call rebuilds the buttons from scratch, so a cache render followed by a network
		// render does not duplicate them.
		cityRadioGroup.removeAllViews();
		if (es == null || es.size() == 0) {
			// With no cities, both grids still load with a null destination, so the searches are
			// not limited to a city.
			loadTickets((String) null);
			return;
		}

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		// One params object is shared by all buttons after the first, giving each a 16 dp left
		// gap; the first button keeps the group's default params and sits flush.
		params.leftMargin = AppUtils.dpToPx(this, 16.0F);
		for (int i = 0; i < es.size(); i++) {
			ContentVo vo = es.get(i);
			RadioButton rb = new RadioButton(this);
			// The button is added before check is called below, because RadioGroup gives a child
			// without an id a generated id when it is added, and check needs that id.
			this.cityRadioGroup.addView(rb);
			rb.setTag(vo);
			// An empty bitmap drawable hides the radio indicator, so only the background and the
			// text color show the checked state.
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			rb.setBackgroundResource(R.drawable.bg_bg_city_in_vip);
			rb.setTextSize(16);
			rb.setText(vo.getTitle() == null ? "" : vo.getTitle());
			// The city is read back from the tag, and unchecks are ignored, so switching cities
			// loads tickets once for the new selection only.
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						ContentVo vo = (ContentVo) buttonView.getTag();
						loadTickets(vo.getTitle());
					}
				}
			});
			rb.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip));
			if (i > 0) {
				rb.setLayoutParams(params);
			} else {
				// The listener is already attached, so checking the first button fires it and
				// starts the ticket loads for that city.
				this.cityRadioGroup.check(rb.getId());
			}
		}
	}

	@Override public void onClick(View v) {
		// Join blocks open their own screens without extras. The description screen gets channel
		// under "channel", and both more buttons get it under "partner_id".
		switch (v.getId()) {

		case R.id.activity_join_vip_ll_chinatelecom:
			Intent vipDianxinActivity = new Intent();
			vipDianxinActivity.setClass(this, VipDianxinActivity.class);
			startActivity(vipDianxinActivity);
			break;
		case R.id.activity_join_vip_ll_picc:
			Intent JoinVipRenbaoActivity = new Intent();
			JoinVipRenbaoActivity.setClass(this, VipRenbaoActivity.class);
			startActivity(JoinVipRenbaoActivity);
			break;
		case R.id.activity_join_vip_ll_guangfa:
			Intent JoinVipGuangfaActivity = new Intent();
			JoinVipGuangfaActivity.setClass(this, VipGuangfaActivity.class);
			startActivity(JoinVipGuangfaActivity);
			break;
		case R.id.activity_join_vip_ll_chinamobile:
			Intent JoinVipYidongActivity = new Intent();
			JoinVipYidongActivity.setClass(this, VipYidongActivity.class);
			startActivity(JoinVipYidongActivity);
			break;
		case R.id.activity_join_vip_ll_guangxi:
			Intent JoinVipGuangxiActivity = new Intent();
			JoinVipGuangxiActivity.setClass(this, VipGuangxiActivity.class);
			startActivity(JoinVipGuangxiActivity);
			break;
		case R.id.ll_vip_desc:
			Intent JoinVipDescActivity = new Intent();
			JoinVipDescActivity.setClass(this, VipDescV6Activity.class);
			JoinVipDescActivity.putExtra("channel", channel);
			startActivity(JoinVipDescActivity);
			break;
		case R.id.iv_free_ticket_more:
			Intent intent2 = new Intent();
			intent2.setClass(this, VipMoreProductActivity.class);
			// Both more buttons open the same screen class; this extra tells it whether the free
			// or the half list was requested.
			intent2.putExtra("vip_product_type", "free_ticket");
			intent2.putExtra("partner_id", channel);
			startActivity(intent2);
			break;
		case R.id.iv_half_ticket_more:
			Intent intent3 = new Intent();
			intent3.setClass(this, VipMoreProductActivity.class);
			intent3.putExtra("vip_product_type", "half_ticket");
			intent3.putExtra("partner_id", channel);
			startActivity(intent3);
			break;

		case R.id.activity_join_vip_ll_yl:
			Intent JoinVipUnionpayActivity = new Intent();
			JoinVipUnionpayActivity.setClass(this, VipUnionpayActivity.class);
            startActivity(JoinVipUnionpayActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a grid position to the product in the list it was built with; null entries are ignored.
	 */
	class ProductItemClickListener implements AdapterView.OnItemClickListener {

		private List<ProductsResult> products;

		public ProductItemClickListener(List<ProductsResult> products) {
			this.products = products;
		}

		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProductsResult product = products.get(position);
			if (product != null) {
				// The channel is passed along so the detail screen opens for this partner.
				AppUtils.openProductDetailForPartner(VipYytActivity.this, product, channel);
			}
		}

	}
}
