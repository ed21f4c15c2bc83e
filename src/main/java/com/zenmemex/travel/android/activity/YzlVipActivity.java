/*
 * Shows a VIP benefits screen with an advert carousel, a row of city tabs, two four-item product
 * grids and links to partner offer pages. Each load reads the last saved JSON from the CommonVoDao
 * cache (aty "vip_activity" plus a data_type), shows it at once, then requests fresh data and
 * replaces the cached row. City loading drives ticket loading: rebuilding the tabs checks the
 * first tab, whose listener loads both grids for that city. An empty list loads them with a null
 * destination. channelId goes as partner_id with the product and advert requests and is passed on
 * to detail pages.
 */
package com.zenmemex.travel.android.activity;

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
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.vip.VipUnionpayActivity;
import com.zenmemex.travel.android.adapter.VipProductAdapter;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.navigation.VariantHelper;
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
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP 会员页
 */
public class YzlVipActivity extends ChanelActivity implements View.OnClickListener {
    
    /**
     * Holds one RadioButton per city; it is emptied and rebuilt on every showCities call.
     */
    private RadioGroup cityRadioGroup;
    
    /**
     * Each grid gets a new adapter and click listener whenever its list is shown, so listener
     * positions always match the adapter's list.
     */
    private GridView freeTicketGrid, halfTicketGrid;
    private ImageView freeTicketMore, halfTicketMore;
    /**
     * Built in initViews; showAdverts and onResume both call start on it.
     */
    private CarouselController carouselController;
    /**
     * Local cache of raw JSON responses, looked up by the aty and data_type columns; it is created
     * in onCreate after initViews and before any load uses it.
     */
    private CommonVoDao cacheDao;
    /**
     * Loaded once in onCreate and handed to the carousel and to AppUtils.openUrl when an advert is
     * tapped.
     */
    private List<UrlMappingVo> urlMappings;
    /**
     * Starts as the intent's "channel" extra, or -1 if absent, and may be replaced by the
     * package-name checks in initViews.
     */
    private int channelId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_yyt);
        
        setLeftButton(false);
        
        urlMappings = new UrlMappingDao(this).findAll();
        
        // Read before initViews, because initViews compares it with 106 to choose the banner image
        // before the package checks may replace it.
        channelId = getIntent().getIntExtra("channel", -1);
        
        // initViews must run before the loads: showCities needs cityRadioGroup and the grids, and
        // showAdverts needs carouselController.
        initViews();
        cacheDao = new CommonVoDao(context);
        loadCities();
        loadAdverts("vip_top_carousel_rf");
    }
    
    /**
     * The server reply maps advert codes to lists; only the entry under dataType is shown,
     * matching the single code sent as ccodes.
     */
    private void loadAdverts(final String dataType) {
        final Map<String, String> columns = new HashMap<String, String>();
        columns.put("aty", "vip_activity");
        columns.put("data_type", dataType);
        List<CommonVo> vos = cacheDao.findByColumns(columns);
        if (vos != null && vos.size() > 0) {
            String json = vos.get(0).getData();
            if (json != null) {
                RestResult<Map<String, List<AdvertResult>>> cacheResult = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper.fromJson(json, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (cacheResult != null && cacheResult.isSucceed()) {
                    Map<String, List<AdvertResult>> map = cacheResult.getData();
                    if (map != null) {
                        showAdverts(map.get(dataType));
                    }
                }
            }
        }
        Request_Params params = new Request_Params(false);
        // A saved city name narrows the adverts to that city; when it is empty no city parameter
        // is sent.
        String currentCity = (String) PreferencesHelper.getPreference(YzlVipActivity.this, "city_name");
        if (!StringUtils.isEmpty(currentCity)) {
            params.put("city", currentCity);
        }
        params.put("ccodes", dataType);
        // Removing first makes the request carry channelId rather than any partner_id
        // Request_Params already holds.
        params.remove("partner_id");
        params.put("partner_id", channelId);
        HttpHelper.get(this, AppConfig.advertsListUrl, params, new LoadingResponseHandler(YzlVipActivity.this, true) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The cached row is deleted before the reply is parsed, so a reply that does not
                // parse or reports failure leaves this key with no cached adverts until a later
                // success.
                cacheDao.deleteByColumns(columns);
                RestResult<Map<String, List<AdvertResult>>> result = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper.fromJson(content, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    Map<String, List<AdvertResult>> map = result.getData();
                    if (map != null) {
                        List<AdvertResult> list = map.get(dataType);
                        showAdverts(list);
                    }
                    // The raw reply text is stored, not the parsed list, which is why the cache
                    // path above parses it with the same type token.
                    CommonVo vo = new CommonVo();
                    vo.setAty("vip_activity");
                    vo.setData(content);
                    vo.setData_type(dataType);
                    cacheDao.save(vo);
                }
            }
        });
    }
    
    /**
     * An empty or missing list clears the carousel by passing null adverts and null mappings; the
     * carousel is started in both cases.
     */
    private void showAdverts(List<AdvertResult> list) {
        if (list == null || list.size() == 0) {
            ((NetworkImageIndicatorView) carouselController.getView()).setAdverts((List<AdvertResult>) null, null);
        } else {
            ((NetworkImageIndicatorView) carouselController.getView()).setAdverts(list, urlMappings);
        }
        carouselController.start();
    }
    
    /**
     * Both grids load for the same destination; a null destination comes from an empty city list.
     */
    private void loadScenicTickets(String destination) {
        loadFreeScenic(destination);
        loadHalfScenic(destination);
    }
    
    /**
     * Because the cache key is built by string concatenation, a null destination is cached under
     * "half_scenic_null".
     */
    private void loadHalfScenic(final String destination) {
        // Emptying the grid first keeps the previous city's products from staying visible while
        // this city loads or when it has no cached data.
        showHalfScenic(new ArrayList<ProductsResult>());
        
        final Map<String, String> columns = new HashMap<String, String>();
        columns.put("aty", "vip_activity");
        columns.put("data_type", "half_scenic_" + destination);
        List<CommonVo> vos = cacheDao.findByColumns(columns);
        if (vos != null && !vos.isEmpty()) {
            String json = vos.get(0).getData();
            if (json != null) {
                RestResult<SearchResultVo> cacheResult = (RestResult<SearchResultVo>) JsonHelper.fromJson(json, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                // Cached products show right away; the request below still runs and replaces them
                // on success.
                if (cacheResult != null && cacheResult.isSucceed()) {
                    showHalfScenic(cacheResult.getData().getProducts());
                }
            }
        }
        
        Request_Params params = new Request_Params(true);
        params.put("page_no", 1);
        // Only four products are requested here; the fuller list is reached through the more
        // image, which opens VipMoreProductActivity.
        params.put("page_size", 4);
        if (!StringUtils.isEmpty(destination)) {
            params.put("destination", destination);
        }
        // Half-price products are selected by two occasion ids joined with a comma, giving
        // "21,22".
        params.put("occasion_ids", String.valueOf(21) + "," + String.valueOf(22));
        params.put("partner_id", channelId);
        
        String token = ApplicationWeekend.getSessionId(context);
        // The session id is added only when one exists; without it the same search is sent with no
        // session.
        if (!TextUtils.isEmpty(token))
            params.put("zenmemex_sessid", token);
        
        HttpHelper.get(context, AppConfig.productSearchUrl, params, new LoadingResponseHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // destination is final, so the callback caches under the key of the city this
                // request was made for, even if another city has been picked since.
                cacheDao.deleteByColumns(columns);
                RestResult<SearchResultVo> result = (RestResult<SearchResultVo>) JsonHelper.fromJson(content, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<ProductsResult> productList = result.getData().getProducts();
                    showHalfScenic(productList);
                    
                    CommonVo vo = new CommonVo();
                    vo.setAty("vip_activity");
                    vo.setData(content);
                    vo.setData_type("half_scenic_" + destination);
                    cacheDao.save(vo);
                }
            }
        });
    }
    
    /**
     * Passes "2" to VipProductAdapter where the free grid passes "1"; the same list backs both the
     * adapter and the click listener.
     */
    private void showHalfScenic(List<ProductsResult> productList) {
        halfTicketGrid.setAdapter(new VipProductAdapter(YzlVipActivity.this, productList, options, "2"));
        halfTicketGrid.setOnItemClickListener(new ProductItemClickListener(productList));
    }
    
    /**
     * Same cache-then-network flow as loadHalfScenic, but with cache prefix "free_scenic_", the
     * single occasion id 1 and base_type limited to tickets.
     */
    private void loadFreeScenic(final String destination) {
        showFreeScenic(new ArrayList<ProductsResult>());
        
        final Map<String, String> columns = new HashMap<String, String>();
        columns.put("aty", "vip_activity");
        columns.put("data_type", "free_scenic_" + destination);
        List<CommonVo> vos = cacheDao.findByColumns(columns);
        if (vos != null && !vos.isEmpty()) {
            String json = vos.get(0).getData();
            if (json != null) {
                RestResult<SearchResultVo> cacheResult = (RestResult<SearchResultVo>) JsonHelper.fromJson(json, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (cacheResult != null && cacheResult.isSucceed()) {
                    showFreeScenic(cacheResult.getData().getProducts());
                }
            }
        }
        
        Request_Params params = new Request_Params(true);
        params.put("page_no", 1);
        params.put("page_size", 4);
        if (!StringUtils.isEmpty(destination)) {
            params.put("destination", destination);
        }
        
        params.put("occasion_id", String.valueOf(1));
        params.put("base_type", "ticket");// 只显示门票
        
        String token = ApplicationWeekend.getSessionId(context);
        if (!TextUtils.isEmpty(token))
            params.put("zenmemex_sessid", token);
        
        params.put("partner_id", channelId);
        
        HttpHelper.get(context, AppConfig.productSearchUrl, params, new LoadingResponseHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                cacheDao.deleteByColumns(columns);
                RestResult<SearchResultVo> result = (RestResult<SearchResultVo>) JsonHelper.fromJson(content, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<ProductsResult> productList = result.getData().getProducts();
                    showFreeScenic(productList);
                    
                    CommonVo vo = new CommonVo();
                    vo.setAty("vip_activity");
                    vo.setData(content);
                    vo.setData_type("free_scenic_" + destination);
                    cacheDao.save(vo);
                }
            }
        });
    }
    
    private void showFreeScenic(List<ProductsResult> productList) {
        freeTicketGrid.setAdapter(new VipProductAdapter(YzlVipActivity.this, productList, options, "1"));
        freeTicketGrid.setOnItemClickListener(new ProductItemClickListener(productList));
    }
    
    /**
     * Entry rows for the partner offer pages; all six are wired to onClick, and
     * VariantHelper.updateVipViews receives all but layout_yl.
     */
    private LinearLayout chinaTelecom, PICC, guangfa, chinaMobile, guangxiLayout, layout_yl;
    
    /**
     * Finds views, wires clicks, settles channelId and builds the carousel. The carousel view is
     * made in code and placed in ll_carousel, whose height is set to the same computed value so
     * the container and carousel match.
     */
    private void initViews() {
        cityRadioGroup = (RadioGroup) this.findViewById(R.id.rg_city);
        freeTicketGrid = (GridView) this.findViewById(R.id.gv_free_ticket);
        halfTicketGrid = (GridView) this.findViewById(R.id.gv_half_ticket);
        freeTicketMore = (ImageView) this.findViewById(R.id.iv_free_ticket_more);
        // 106 is checked against the intent value, before the package-name checks below can change
        // channelId.
        if (channelId == 106) {
            freeTicketMore.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_vip_part1banner1));
        } else {
            freeTicketMore.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_vip_part1banner3));
        }
        freeTicketMore.setOnClickListener(this);
        halfTicketMore = (ImageView) this.findViewById(R.id.iv_half_ticket_more);
        halfTicketMore.setOnClickListener(this);
        
        // Both grids are made non-focusable so they do not take focus from the rest of the page.
        freeTicketGrid.setFocusable(false);
        halfTicketGrid.setFocusable(false);
        
        LinearLayout activity_join_vip_ll_part3 = (LinearLayout) this.findViewById(R.id.ll_part3);
        
        chinaTelecom = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinatelecom);
        PICC = (LinearLayout) findViewById(R.id.activity_join_vip_ll_picc);
        guangfa = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangfa);
        chinaMobile = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinamobile);
        guangxiLayout = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangxi);
        layout_yl = (LinearLayout) findViewById(R.id.activity_join_vip_ll_yl);
        
        chinaTelecom.setOnClickListener(this);
        PICC.setOnClickListener(this);
        guangfa.setOnClickListener(this);
        chinaMobile.setOnClickListener(this);
        guangxiLayout.setOnClickListener(this);
        layout_yl.setOnClickListener(this);
        
        VariantHelper.updateVipViews(chinaTelecom, PICC, guangfa, chinaMobile, guangxiLayout);
        
        // When the build's package name matches one of these four, its fixed partner id replaces
        // the intent value; any other package keeps the intent value, which may be -1.
        if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(ThirdPartyConfig.packageName)) {
            channelId = 16;
        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(ThirdPartyConfig.packageName)) {
            channelId = 14;
        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)) {
            channelId = 10;
        } else if (StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName().equals(ThirdPartyConfig.packageName)) {
            channelId = 100;
        }
        this.setTitle("VIP会员权益专享");
        this.findViewById(R.id.ll_vip_desc).setOnClickListener(this);
        
        // Tapping an advert opens its click_url through AppUtils.openUrl, with urlMappings passed
        // along.
        final NetworkImageIndicatorView imageIndicatorView = new NetworkImageIndicatorView(this) {
            @Override
            public void onAdvertClick(AdvertResult advert) {
                String url = advert.getClick_url();
                AppUtils.openUrl(YzlVipActivity.this, url, urlMappings);
            }
        };
        // 720*258
        int[] imgSize = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 258);
        // Only imgSize[1] is used: it becomes the carousel's height while the width stays
        // MATCH_PARENT.
        imageIndicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgSize[1]));
        
        LinearLayout llCarouselAdvert = (LinearLayout) findViewById(R.id.ll_carousel);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llCarouselAdvert.getLayoutParams();
        params.height = imgSize[1];
        llCarouselAdvert.setLayoutParams(params);
        // Existing children of ll_carousel are removed so it holds only this carousel.
        llCarouselAdvert.removeAllViews();
        llCarouselAdvert.addView(imageIndicatorView);
        
        imageIndicatorView.setImageLoader(ImageLoader.getInstance(), options);
        carouselController = new CarouselController(imageIndicatorView);
        carouselController.setAutoPlay(true);
        // Auto play is on, with 3000 ms given for both interval arguments.
        carouselController.setInterval(3000L, 3000L);
    }
    
    @Override
    protected void onResume() {
        // Restarts the carousel each time the screen returns to the foreground; the null check
        // keeps this from failing if the controller was never built.
        super.onResume();
        if (carouselController != null) {
            carouselController.start();
        }
    }
    
    /**
     * page_size 10000 asks for the whole column in one page. With a cached list the grids load
     * twice, once from the cache and again after the reply, since each showCities call triggers a
     * ticket load.
     */
    private void loadCities() {
        final Map<String, String> columns = new HashMap<String, String>();
        columns.put("aty", "vip_activity");
        columns.put("data_type", "vip_city");
        List<CommonVo> vos = cacheDao.findByColumns(columns);
        if (vos != null && vos.size() > 0) {
            String json = vos.get(0).getData();
            if (json != null) {
                RestResult<List<ContentVo>> cacheResult = (RestResult<List<ContentVo>>) JsonHelper.fromJson(json, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                // A cached reply that does not parse or reports failure still calls
                // showCities(null), which loads tickets with no destination.
                if (cacheResult == null) {
                    showCities(null);
                } else if (!cacheResult.isSucceed()) {
                    showCities(null);
                } else {
                    showCities(cacheResult.getData());
                }
            }
        }
        
        Request_Params params = new Request_Params(true);
        params.put("column_id", "5900000");
        params.put("page_no", 1);
        params.put("page_size", 10000);
        HttpHelper.get(context, AppConfig.contentListUrl, params, new LoadingResponseHandler((Activity) context, false) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int statusCode, String content) {
                // This handler overrides the two-argument onSuccess, and the cached row is deleted
                // before super is called.
                cacheDao.deleteByColumns(columns);
                super.onSuccess(statusCode, content);
                RestResult<List<ContentVo>> result = (RestResult<List<ContentVo>>) JsonHelper.fromJson(content, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                if (result == null) {
                    showCities(null);
                } else {
                    if (result.isSucceed()) {
                        showCities(result.getData());
                    } else {
                        showCities(null);
                    }
                    // Unlike the other loads, the reply is saved whenever it parses, even when
                    // isSucceed is false; a reply that does not parse only clears the cache.
                    CommonVo vo = new CommonVo();
                    vo.setAty("vip_activity");
                    vo.setData(content);
                    vo.setData_type("vip_city");
                    cacheDao.save(vo);
                }
            }
        });
    }
    
    /**
     * 填充列表数据
     * 
     * @param cityList
     */
    private void showCities(List<ContentVo> cityList) {
        // Each call starts from an empty group, so repeated calls never leave duplicate tabs.
        cityRadioGroup.removeAllViews();
        // With no cities there is no tab to check, so tickets are loaded directly with a null
        // destination.
        if (cityList == null || cityList.size() == 0) {
            loadScenicTickets(null);
            return;
        }
        // One params object with a 16 dp left margin is shared by every tab after the first; the
        // first tab keeps default params and no margin.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = AppUtils.dpToPx(YzlVipActivity.this, 16.0F);
        for (int i = 0; i < cityList.size(); i++) {
            ContentVo item = cityList.get(i);
            RadioButton tab = new RadioButton(YzlVipActivity.this);// 初始化按钮
            // The tab is added before check is called below: RadioGroup gives a child without an
            // id a generated one when it is added, and check needs that id.
            cityRadioGroup.addView(tab);
            tab.setTag(item);
            // A BitmapDrawable with no bitmap draws nothing, so no radio circle is shown beside
            // the text.
            tab.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            tab.setBackgroundResource(R.drawable.bg_bg_city_in_vip);
            tab.setTextSize(16.0F);
            tab.setText(item.getTitle() == null ? "" : item.getTitle());
            // The listener is attached before the first tab is checked, so that check fires
            // loadScenicTickets for the first city. The city comes from the tag, and only the
            // newly checked tab starts a load.
            tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ContentVo city = (ContentVo) buttonView.getTag();
                        loadScenicTickets(city.getTitle());
                    }
                }
            });
            tab.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip));
            if (i > 0) {
                tab.setLayoutParams(params);
            } else {
                // Checking the first tab selects it and, through the listener above, loads its
                // tickets.
                cityRadioGroup.check(tab.getId());
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Partner rows open their pages with no extras; the description page gets channelId as
        // "channel", and the two more images get it as "partner_id" with the product type.
        switch (v.getId()) {
        case R.id.activity_join_vip_ll_chinatelecom:
            // 电信
            Intent intent1 = new Intent();
            intent1.setClass(YzlVipActivity.this, VipDianxinActivity.class);
            startActivity(intent1);
            break;
        case R.id.activity_join_vip_ll_yl:
            // 银联
            Intent intentyl = new Intent();
            intentyl.setClass(YzlVipActivity.this, VipUnionpayActivity.class);
            startActivity(intentyl);
            break;
        case R.id.activity_join_vip_ll_picc:
            // 参保
            Intent intent2 = new Intent();
            intent2.setClass(YzlVipActivity.this, VipRenbaoActivity.class);
            startActivity(intent2);
            break;
        case R.id.activity_join_vip_ll_guangfa:
            // 广发
            Intent intent3 = new Intent();
            intent3.setClass(YzlVipActivity.this, VipGuangfaActivity.class);
            startActivity(intent3);
            break;
        case R.id.activity_join_vip_ll_chinamobile:
            // 移动
            Intent intent4 = new Intent();
            intent4.setClass(YzlVipActivity.this, VipYidongActivity.class);
            startActivity(intent4);
            break;
        case R.id.activity_join_vip_ll_guangxi:
            // 广西
            Intent intent5 = new Intent();
            intent5.setClass(YzlVipActivity.this, VipGuangxiActivity.class);
            startActivity(intent5);
            break;
        case R.id.ll_vip_desc:
            Intent intent = new Intent();
            intent.setClass(YzlVipActivity.this, VipDescV6Activity.class);
            intent.putExtra("channel", channelId);
            startActivity(intent);
            break;
        case R.id.iv_free_ticket_more:
            Intent intent6 = new Intent();
            intent6.setClass(this, VipMoreProductActivity.class);
            intent6.putExtra("vip_product_type", "free_ticket");
            intent6.putExtra("partner_id", channelId);
            startActivity(intent6);
            break;
        case R.id.iv_half_ticket_more:
            Intent intent7 = new Intent();
            intent7.setClass(this, VipMoreProductActivity.class);
            intent7.putExtra("vip_product_type", "half_ticket");
            intent7.putExtra("partner_id", channelId);
            startActivity(intent7);
            break;
        }
    }
    
    /**
     * Keeps the list given to the grid's adapter, so a tapped position maps to the same product;
     * null entries are skipped.
     */
    class ProductItemClickListener implements AdapterView.OnItemClickListener {
        
        private List<ProductsResult> products;
        
        public ProductItemClickListener(List<ProductsResult> productList) {
            this.products = productList;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // channelId is read at tap time from the activity, not captured when the listener was
            // made.
            ProductsResult selectedProduct = this.products.get(position);
            if (selectedProduct != null)
                AppUtils.openProductDetailForPartner(YzlVipActivity.this, selectedProduct, channelId);
        }
    }
}
