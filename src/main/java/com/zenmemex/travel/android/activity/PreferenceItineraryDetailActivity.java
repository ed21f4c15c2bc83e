/*
 * Shows one product's detail page: a banner, the name, highlights, a day-by-day itinerary, notes,
 * a SKU list with per-date sale status, and a strip of eight date buttons. onResume starts
 * ProductDetailLoadTask once. Its background step reads the intent extras and builds the cache
 * key, and its post-execute step calls initViews and then saveIconToCache. That method renders a
 * cached product as the request starts and renders again from the network reply. renderProduct
 * fills the sections from the first SKU, lays out the date strip and calls loadSalableStatus,
 * which marks each SKU salable or not for one day. The click handlers and adapters read the shared
 * fields skus, productResult, selectedSku and adapterItems.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.TravelEditAdapter;
import com.zenmemex.travel.android.adapter.ProductSkuAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.common.ProductOrderBottomView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.FreeActivityVo;
import com.zenmemex.travel.android.vo.TimerVo;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuSalable;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定制行程产品详情页
 */
public class PreferenceItineraryDetailActivity extends ShareDetailActivity implements View.OnClickListener {

    /**
     * Filled from the "subTitle" intent extra in onCreate.
     */
    private String subTitle;//小标题
    /**
     * Filled from the "firstSalableDate" intent extra in onCreate. The date strip does not read
     * it; it starts from firstDate, which comes from the first SKU.
     */
    private String firstSalableDate;//首售时间

    /**
     * Scrolls the eight date buttons sideways. After a date is picked on the calendar screen it is
     * moved back to its left edge.
     */
    private HorizontalScrollView dateScrollView;
    /**
     * Its check-change listener turns the checked button's Date tag into a sale-status request for
     * that day.
     */
    private RadioGroup dateRadioGroup;
    private LinearLayout choiceLayout;//选择日期
    private LinearLayout brightPointLayout;//亮点主体
    private TextView pointIntroView;//亮点简介
    private LinearLayout allPointLayout;//全部亮点
    private ImageView pointBannerView1;
    private ImageView pointBannerView2;
    private ImageView pointBannerView3;
    private TextView pointTitleView1;
    private TextView pointTitleView2;
    private TextView pointTitleView3;
    private LinearLayout itineraryLayout;//行程主体
    private MyListView itineraryListView;
    /**
     * Draws the shared adapterItems list. Its replace, delete and add callbacks are empty here, so
     * only navigation and row taps do anything.
     */
    private TravelEditAdapter itineraryAdapter;
    private TextView productNameView;
    /**
     * Shows the selected SKU in a VIP or normal form; tapping it scrolls the page to just below
     * the banner section.
     */
    private ProductOrderBottomView orderBottomView;
    /**
     * Kept in a field so the close button's listener can dismiss it. Each call to
     * showTicketExplainDialog replaces it with a new dialog.
     */
    private Dialog ticketDialog;
    private ScrollView rootScrollView;
    private LinearLayout bannerAndPoiLayout;
    RoutePlanSearch routePlanSearch;
    /**
     * Defaults to 0 when the "productId" extra is absent. It is sent as "id" and is part of the
     * cache key.
     */
    private long productId;//产品ID
    /**
     * Sent to the server only when greater than 0, but it always forms part of the cache key, for
     * example "product_detail_activity_0".
     */
    private long activityId;//活动ID
    /**
     * -1 means no partner, and then "partner_id" is left out of the request.
     */
    private int partnerId;//合作方ID
    /**
     * Set at the start of the background task, so onResume triggers only one load per activity
     * instance; later resumes do not fetch again.
     */
    private boolean dataLoaded;//是否读过数据
    /**
     * When true, the cache is neither read nor written, though onSuccess still deletes matching
     * rows.
     */
    private boolean noCache;//无缓存
    /**
     * Created inside the background task. saveIconToCache runs in onPostExecute, after that step,
     * so the store exists before it is used.
     */
    private CommonVoDao commonVoStore;
    private ImageView bannerView;
    /**
     * Column filter with "aty" set to "product_detail_activity_" plus activityId and "data_id" set
     * to productId. onSuccess saves new rows with the same two values, so read, delete and save
     * all address the same rows.
     */
    private Map<String, Object> cacheParams = new HashMap<>();
    /**
     * Reset at each call of saveIconToCache. It decides whether onStart renders the cached copy
     * and whether a failed lookup opens the no-network screen.
     */
    private boolean fromCache;//是否已从缓存读到产品
    /**
     * Set first from the cache, then replaced by the network reply. The share and booking handlers
     * do nothing while it is null.
     */
    private ProductGetResult productResult;//产品对象
    private FrameLayout buyKnowLayout;//购买须知
    private FrameLayout warmPromptLayout;//温馨提示
    private LinearLayout buyKnowInfoView;//购买须知
    private LinearLayout warmPromptInfoView;//温馨提示
    private WebView buyKnowWebView;//购买须知
    private WebView warmPromptWebView;//温馨提示
    private ProductCommentListViewV6 commentListView;//游客评论
    /**
     * Always the first SKU of the list. renderProduct sets it, and each sale-status reply sets it
     * again so the bottom view shows the updated salable flag.
     */
    private ProductSku selectedSku;//选中的日期对应的sku
    private MyListView skuListView;//sku列表
    private ProductSkuAdapter skuAdapter;
    /**
     * The same list instance is handed to ProductSkuAdapter. renderProduct therefore clears and
     * refills it in place, and loadSalableStatus updates the flags on these objects.
     */
    private List<ProductSku> skus;//sku列表

    /**
     * Button ids in display order. Button i shows the start date plus i days, and the array length
     * drives the loops in initViews and updateDateButtons.
     */
    private int[] dateRadioIds = new int[]{R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6, R.id.rb_7, R.id.rb_8};
    /**
     * Parallel to dateRadioIds and filled in initViews. Each button's tag later holds its Date.
     */
    private RadioButton[] dateRadioButtons = new RadioButton[dateRadioIds.length];
    /**
     * Starts as the current moment. It stays that way for the date strip when the first SKU has no
     * first salable date.
     */
    private Date firstDate = new Date();//首次发售时间

    //ListView Adapter
    List<Object> adapterItems = new ArrayList<>();


    /**
     * Only sets the layout and reads two extras. View lookup waits for initViews in the load task,
     * so the view fields are null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_itinerary_detail);
        subTitle = getIntent().getStringExtra("subTitle");
        firstSalableDate = getIntent().getStringExtra("firstSalableDate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dataLoaded is true from the first run of the task onward, so returning to this screen
        // keeps what is already rendered.
        if (!dataLoaded) {
            // The work is split so that reading extras and opening the cache store run off the
            // main thread, while view setup and the request run in onPostExecute on the main
            // thread.
            new ProductDetailLoadTask().execute();
        }
    }


    /**
     * Must run before renderProduct or loadSalableStatus, because it creates the SKU list and both
     * adapters and looks up every view they touch.
     */
    private void initViews() {
        setTitle("产品详情");
        setRight1Button(true);
        // This activity is the right button's listener; onClick handles R.id.btn_right1 by opening
        // the share menu.
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));
        bannerView = (ImageView) findViewById(R.id.iv_banner);
        //按720x405比例设置banner高度
        int[] sizes = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth,
                720, 405);
        // The cast relies on the banner sitting inside a RelativeLayout. Only the height changes,
        // and it is taken from the second element of the computed size.
        RelativeLayout.LayoutParams bannerImageParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        bannerImageParams.height = sizes[1];
        bannerView.setLayoutParams(bannerImageParams);

        productNameView = (TextView) findViewById(R.id.tv_product_name);
        brightPointLayout = (LinearLayout) findViewById(R.id.ll_bright_point);
        pointIntroView = (TextView) findViewById(R.id.tv_point_intro);
        allPointLayout = (LinearLayout) findViewById(R.id.ll_all_point);
        // onClick reads this view's tag, which showPointIntro sets to the full highlight
        // description.
        allPointLayout.setOnClickListener(this);
        pointBannerView1 = (ImageView) findViewById(R.id.iv_banner_1);
        pointBannerView2 = (ImageView) findViewById(R.id.iv_banner_2);
        pointBannerView3 = (ImageView) findViewById(R.id.iv_banner_3);
        pointTitleView1 = (TextView) findViewById(R.id.tv_title_1);
        pointTitleView2 = (TextView) findViewById(R.id.tv_title_2);
        pointTitleView3 = (TextView) findViewById(R.id.tv_title_3);

        itineraryLayout = (LinearLayout) findViewById(R.id.ll_travel_itinerary);
        itineraryListView = (MyListView) findViewById(R.id.lv_travel_items);
        // The adapter holds adapterItems itself, so buildItineraryList changes what it draws by
        // rebuilding that same list instead of passing a new one.
        itineraryAdapter = new TravelEditAdapter(context, adapterItems, new TravelEditAdapter.ItineraryListener() {


            @Override
            public void onReplace(int day) {
            }

            @Override
            public void onDelete(TravelItinerary.Item item) {
            }

            @Override
            public void onAdd(int day) {
            }


            @Override
            public void onNavigate(TravelItinerary.Item item) {

                // Opens the map screen at the item's own coordinates. The empty "address" and
                // false "has_bottom" extras go with it.
                Intent intent = new Intent(context, LocationActivity.class);
                intent.putExtra("lat", item.getLatitude());
                intent.putExtra("lng", item.getLongitude());
                intent.putExtra("address", "");
                intent.putExtra("title", "导航");
                intent.putExtra("has_bottom", false);
                // buildItineraryList copied the previous stop's coordinates into aboveLat and
                // aboveLng. They are passed on only when both are non-null and non-empty, so the
                // first stop of the whole trip goes without them.
                if (item.getAboveLng() != null && !"".equals(item.getAboveLng()) && item.getAboveLat() != null && !"".equals(item.getAboveLat())) {
                    intent.putExtra("aboveLat", item.getAboveLat());
                    intent.putExtra("aboveLng", item.getAboveLng());
                }
                startActivity(intent);
            }
        });
        itineraryListView.setAdapter(itineraryAdapter);
        itineraryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list mixes day headers, time-slot rows, free-activity rows and itinerary
                // items. Only an item row opens the detail screen; taps on the other rows are
                // ignored.
                Adapter adapter = parent.getAdapter();
                Object object = adapter.getItem(position);
                if (object instanceof TravelItinerary.Item) {
                    TravelItinerary.Item item = (TravelItinerary.Item) object;
                    Intent it = new Intent(PreferenceItineraryDetailActivity.this, ScenicSpotInfoActivity.class);
                    it.putExtra("travel_item", item);
                    startActivity(it);
                }
            }
        });
        dateScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        dateRadioGroup = (RadioGroup) findViewById(R.id.rg_date);
        for (int i = 0; i < dateRadioIds.length; i++) {
            // Button i is bound to dateRadioIds[i], which keeps index i tied to offset i in
            // updateDateButtons.
            dateRadioButtons[i] = (RadioButton) this.findViewById(dateRadioIds[i]);
        }
        choiceLayout = (LinearLayout) findViewById(R.id.ll_choice);
        choiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferenceItineraryDetailActivity.this, OnlySelectDateActivity.class);
                // Request code 102 is matched in onActivityResult, which reads the "select_date"
                // result.
                startActivityForResult(intent, 102);
            }
        });
        skuListView = (MyListView) findViewById(R.id.lv_sku);
        // Created empty here, before any product is loaded. renderProduct and loadSalableStatus
        // both rely on it being non-null.
        skus = new ArrayList<>();
        skuAdapter = new ProductSkuAdapter(skus, this, new ProductSkuAdapter.ProductSkuCallback() {
            @Override
            public void onBookClick(ProductSku sku) {
                // Nothing happens until the product has loaded. The product's base_type picks the
                // order screen; for example "hotel" opens the single-item order screen with the
                // is_hotel flag set.
                if (productResult != null && sku != null) {
                    String baseType = productResult.getBase_type();
                    Intent intent = new Intent();
                    // "set", "journey" and "travel" all go to the package order screen.
                    if ("set".equals(baseType) || "journey".equals(baseType) || "travel".equals(baseType)) {
                        //包团，定制
                        intent.setClass(context, ProductPackageOrderActivity.class);
                    } else if ("route".equals(baseType)) {
                        intent.setClass(context, ProductPTourOrderActivity.class);
                    } else if ("hotel".equals(baseType)) {
                        intent.putExtra("is_hotel", true);//酒店标识
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    } else {
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    }
                    // The order screen gets only the SKU id, plus the hotel flag when it applies.
                    intent.putExtra("sku_id", sku.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onExplainClick(ProductSku sku) {
                // Opens the explanation dialog for this SKU, and the dialog has its own booking
                // button.
                showTicketExplainDialog(sku);
            }
        });
        skuListView.setAdapter(skuAdapter);
        buyKnowLayout = (FrameLayout) findViewById(R.id.fl_product_buy_know);
        warmPromptLayout = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);
        //切换日期
        dateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The date stays null when checkedId matches none of the eight buttons, for
                // example -1 when the group is cleared, and then no request is made.
                Date date = null;
                switch (checkedId) {
                    case R.id.rb_1:
                        date = (Date) dateRadioButtons[0].getTag();
                        break;
                    case R.id.rb_2:
                        date = (Date) dateRadioButtons[1].getTag();
                        break;
                    case R.id.rb_3:
                        date = (Date) dateRadioButtons[2].getTag();
                        break;
                    case R.id.rb_4:
                        date = (Date) dateRadioButtons[3].getTag();
                        break;
                    case R.id.rb_5:
                        date = (Date) dateRadioButtons[4].getTag();
                        break;
                    case R.id.rb_6:
                        date = (Date) dateRadioButtons[5].getTag();
                        break;
                    case R.id.rb_7:
                        date = (Date) dateRadioButtons[6].getTag();
                        break;
                    case R.id.rb_8:
                        date = (Date) dateRadioButtons[7].getTag();
                        break;
                }

                if (date != null) {
                    // Each change of the checked button asks for the salable flags of all SKUs on
                    // that single day.
                    loadSalableStatus(date);
                }
            }
        });
        orderBottomView = (ProductOrderBottomView) findViewById(R.id.pobv_order);
        orderBottomView.setOnClickListener(new ProductOrderBottomView.OnClickListener() {
            @Override
            public void onClick(String type) {
                // Scrolls so that the top of the window sits at the bottom of the banner section.
                // rootScrollView and bannerAndPoiLayout are assigned a few lines below, before any
                // click can happen.
                rootScrollView.scrollTo(0, bannerAndPoiLayout.getHeight());
            }
        });
        rootScrollView = (ScrollView) findViewById(R.id.sv);
        bannerAndPoiLayout = (LinearLayout) findViewById(R.id.ll_banner_and_poi);
        // Creates the route search instance; nothing else in this class uses it.
        routePlanSearch = RoutePlanSearch.newInstance();
    }

    /*显示门票说明弹框*/
    private void showTicketExplainDialog(final ProductSku sku) {
        // Builds a new dialog on each call. The previous one is dropped from the field, not
        // dismissed.
        ticketDialog = new Dialog(context, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View ticketExplainView = inflater.inflate(R.layout.view_ticket_explain_dialog, null);
        WebView webView = (WebView) ticketExplainView.findViewById(R.id.wv_content);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // -1 is MATCH_PARENT for the width; the height is half the screen height.
        webView.setLayoutParams(new LinearLayout.LayoutParams(-1, AppUtils.screenHeight / 2));
        String html = AppUtils.wrapHtmlDocument(sku.getSku_desc());
        // Loads the SKU description wrapped as a full HTML document, with UTF-8 declared and no
        // base URL.
        webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        MyTextView mdel = (MyTextView) ticketExplainView.findViewById(R.id.mtv_del);
        TextView bottomPrice = (TextView) ticketExplainView.findViewById(R.id.tv_bottom_price);
        Button bookingBtn = (Button) ticketExplainView.findViewById(R.id.btn_booking);
        // Shows an empty price when the SKU has no sale price.
        bottomPrice.setText(sku.getSale_price() == null ? "" : sku.getSale_price().toString());
        bookingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes to an order screen by the same base_type rules as onBookClick, so a
                // change to one needs the same change in the other.
                if (productResult != null && sku != null) {
                    String baseType = productResult.getBase_type();
                    Intent intent = new Intent();
                    if ("set".equals(baseType) || "journey".equals(baseType) || "travel".equals(baseType)) {
                        //包团，定制
                        intent.setClass(context, ProductPackageOrderActivity.class);
                    } else if ("route".equals(baseType)) {
                        intent.setClass(context, ProductPTourOrderActivity.class);
                    } else if ("hotel".equals(baseType)) {
                        intent.putExtra("is_hotel", true);//酒店标识
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    } else {
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    }
                    intent.putExtra("sku_id", sku.getId());
                    startActivity(intent);
                }
            }
        });
        //关闭弹框
        mdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is showing.
                if (ticketDialog.isShowing()) {
                    ticketDialog.dismiss();
                }
            }

        });
        //能否预定
        if (sku.isSalable()) {
            bookingBtn.setEnabled(true);
        } else {
            bookingBtn.setEnabled(false);
        }
        ticketDialog.setContentView(ticketExplainView);
        // Only the close button dismisses the dialog; touching outside it does not.
        ticketDialog.setCanceledOnTouchOutside(false);
        Window window = ticketDialog.getWindow();
        // The wrap-content size and centred gravity are written into the window's attribute object
        // before show.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置显示位置
        layoutParams.gravity = Gravity.CENTER;
        ticketDialog.show();

    }

    /*更新日期按钮*/
    private void updateDateButtons(Date date) {
        // Example: with a start of 30 March the buttons read 03月30日 through 04月06日. Calendar
        // carries the month, and each label adds the weekday name on a second line.
        for (int i = 0; i < dateRadioIds.length; i++) {
            // A fresh Calendar set to the same base date each time keeps the offsets from adding
            // up, so button i is exactly the base plus i days.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            Date tabDate = calendar.getTime();
            calendar.setTime(tabDate);
            dateRadioButtons[i].setText(AppUtils.formatDate(tabDate, "MM月dd日") + "\n" + AppUtils.getWeekdayName(calendar));
            // The tag is the Date that the group's check listener reads back.
            dateRadioButtons[i].setTag(tabDate);
        }
        // If button 1 was not yet checked, checking it fires the group listener, which also calls
        // loadSalableStatus for this start date.
        dateRadioButtons[0].setChecked(true);
    }

    /*加载sku可售状态*/
    private void loadSalableStatus(Date date) {
        Request_Params params = new Request_Params(false);
        // The session id is sent only for a logged-in user.
        if (ApplicationWeekend.isLoggedIn(PreferenceItineraryDetailActivity.this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(PreferenceItineraryDetailActivity.this));
        }
        String skuIds = "";
        // Joins the SKU ids with commas. For SKUs 11, 12 and 13 the value is "11,12,13"; an empty
        // list sends an empty string.
        if (skus.size() > 0) {
            for (int i = 0; i < skus.size(); i++) {
                if (i == 0) {
                    skuIds += skus.get(i).getId();
                }
                if (i > 0) {
                    skuIds += "," + skus.get(i).getId();
                }
            }
        }
        params.put("sku_ids", skuIds);//多个skuid用逗号分隔
        // Start and end are the same formatted day, such as "2024-03-30", so the server is asked
        // about one day.
        String startDate = AppUtils.formatDate(date, "yyyy-MM-dd");
        params.put("start_date", startDate);
        params.put("end_date", startDate);
        HttpHelper.post(context, AppConfig.skuSalableUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                super.onSuccess(i, headers, s);
                // The TypeToken keeps the generic type RestResult<List<SkuSalable>> through Gson's
                // type erasure.
                RestResult<List<SkuSalable>> restResult = JsonHelper.fromJson(s, new TypeToken<RestResult<List<SkuSalable>>>() {
                }.getType());
                // An unparseable reply returns early, so the flags keep their old values and the
                // adapter is not refreshed.
                if (restResult == null) return;
                List<SkuSalable> salableList = restResult.getData();
                // Each SKU takes the flag of the entry with a matching sku_id. SKUs missing from
                // the reply keep their earlier flag.
                if (skus.size() > 0) {
                    for (int ii = 0; ii < skus.size(); ii++) {
                        ProductSku productSku = skus.get(ii);
                        if (salableList != null) {
                            for (int j = 0; j < salableList.size(); j++) {
                                if (productSku.getId() == salableList.get(j).getSku_id()) {
                                    productSku.setSalable(salableList.get(j).isSalable());
                                }
                            }
                        }
                    }
                    // Reselects the first SKU so the bottom view picks up its new salable flag.
                    setSelectedSku(skus.get(0));
                }
                // Refreshes the SKU list so the book buttons reflect the new flags.
                skuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }


    /*先读缓存，再请求产品详情并写入缓存*/
    private void saveIconToCache() {
        // Starts each load as "not from cache" until a cached product has actually been parsed.
        fromCache = false;
        if (!noCache) {
            // Reads the cache only when caching is allowed, and only the first matching row is
            // used.
            List<CommonVo> commonVoList = commonVoStore.findByColumns(cacheParams);
            if (commonVoList != null && commonVoList.size() > 0) {
                String data = commonVoList.get(0).getData();
                RestResult<ProductGetResult> restResult = JsonHelper.fromJson(data, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                if (restResult != null) {
                    // A cached row is used only when its envelope parses and holds product data;
                    // otherwise fromCache stays false.
                    productResult = restResult.getData();
                    if (productResult != null) {
                        fromCache = true;
                    }
                }
            }
        }

        // Builds the product request: "id", the session for logged-in users, "activity_id" when
        // positive and "partner_id" unless it is -1.
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLoggedIn(PreferenceItineraryDetailActivity.this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(PreferenceItineraryDetailActivity.this));
        }
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }
        HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
                // Renders the cached copy as the request starts, so the page appears before the
                // reply. onSuccess renders again over it.
                if (fromCache) {
                    renderProduct(productResult);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                super.onSuccess(i, headers, s);
                // Old rows are dropped before the reply is parsed, so an unusable reply leaves no
                // cached copy for the next visit.
                commonVoStore.deleteByColumns(cacheParams);
                RestResult<ProductGetResult> restResult = JsonHelper.fromJson(s, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // The page counts as available only when the envelope parses, reports success and
                // carries data; every other case shows the offline view.
                if (restResult != null && restResult.isSucceed()) {
                    productResult = restResult.getData();
                    if (productResult != null) {
                        // Rendering a second time is expected: the SKU list is cleared and
                        // refilled, and the note WebViews are reused.
                        renderProduct(productResult);
                        if (!noCache) {
                            CommonVo commonVo = new CommonVo();
                            commonVo.setData_id(productId);
                            // Stores the raw reply string, which is the same envelope format the
                            // cache reader parses at the start of this method.
                            commonVo.setData(s);
                            // The aty and data_id written here match the cacheParams filter, so
                            // the next visit with the same product and activity finds this row.
                            commonVo.setAty("product_detail_activity_" + activityId);
                            commonVoStore.save(commonVo);
                        }
                    } else {
                        showProductUnavailable();
                    }
                } else {
                    showProductUnavailable();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only a failed host lookup with no cached copy leaves this screen. Other failures
                // keep whatever is already shown.
                if (error != null && error.getCause() instanceof UnknownHostException) {
                    if (!fromCache) {
                        Intent intent = new Intent(context, NoNetActivity.class);
                        // Hands this screen's own launch intent to NoNetActivity as the "intent"
                        // extra, then closes this screen.
                        intent.putExtra("intent", getIntent());
                        startActivity(intent);
                        finish();
                    }
                }

            }
        });
    }

    /*设置选中的sku,并判断是否是vip产品*/
    private void setSelectedSku(ProductSku productSku) {
        selectedSku = productSku;
        // A null is_need_claim counts as 0. Only the value 1 shows the SKU in VIP form; for
        // example 0 or 2 use the normal form.
        int isVip = 0;
        if (selectedSku.getIs_need_claim() != null) {
            isVip = selectedSku.getIs_need_claim();
        }
        if (isVip == 1) {
            orderBottomView.setSkuForVIP(selectedSku);//是否vip产品
        } else {
            orderBottomView.setSku(selectedSku);
        }
    }

    /*渲染产品*/
    private void renderProduct(ProductGetResult result) {
        // Makes the banner at the top of the page focusable and requests focus for it.
        bannerView.setFocusable(true);
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();
        // Asks for a 720 by 405 version of the banner image, matching the height set in initViews.
        String bannerUrl = AppUtils.resizeImageUrl(result.getBanner_rsurl(), 720f, 405f);//图片缩放
        ImageLoader.getInstance().displayImage(bannerUrl, bannerView, options);
        productNameView.setText(result.getProduct_name() == null ? "" : result.getProduct_name());

        // Refills the shared list in place so ProductSkuAdapter keeps its reference. A product
        // without SKUs leaves it empty.
        skus.clear();
        if (result.getSkus() != null) {
            skus.addAll(result.getSkus());
        }
        skuAdapter.notifyDataSetChanged();

        // Each note section hides itself when its text is empty.
        showBuyKnow(result);
        showWarmPrompt(result);

        //初始化选中的日期
        //多规格只取第一个
        if (result.getSkus() != null && result.getSkus().size() > 0) {
            // Only the first SKU supplies the itinerary, the highlights and the first sale date.
            // Other SKUs appear only in the list.
            ProductSku sku = result.getSkus().get(0);
            setSelectedSku(result.getSkus().get(0));
            //行程
            if (sku.getTravel_itinerarys() != null && sku.getTravel_itinerarys().size() > 0) {
                // Only the first itinerary of that SKU is shown.
                showPointIntro(sku.getTravel_itinerarys().get(0));
                buildItineraryList(sku.getTravel_itinerarys().get(0));
            }
            // Without a first sale date the strip keeps its previous firstDate, which is the load
            // time on the first render.
            if (sku.getFirst_salable_date() != null) {
                firstDate = sku.getFirst_salable_date();
            }
        }
        // Lays out the eight days, then fetches their sale status. The first button's listener may
        // already have requested the same day.
        updateDateButtons(firstDate);
        loadSalableStatus(firstDate);
    }

    private void showPointIntro(TravelItinerary itinerary) {
        // With an empty or null intro the method does nothing, so earlier content and visibility
        // stay as they were.
        if (itinerary.getPoint_intro() != null && !"".equals(itinerary.getPoint_intro())) {
            brightPointLayout.setVisibility(View.VISIBLE);
            pointIntroView.setText(itinerary.getPoint_intro());
            // onClick reads this tag to open the full description; a null description makes the
            // tap do nothing.
            allPointLayout.setTag(itinerary.getPoint_desc());
            if (itinerary.getPoints() != null && itinerary.getPoints().size() > 0) {
                TravelItinerary.Point point = itinerary.getPoints().get(0);
                String url = point.getBanner_rsurl();
                // A missing or empty banner URL hides that image but still sets its title.
                if (url == null || "".equals(url)) {
                    pointBannerView1.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url), pointBannerView1, options);
                }
                pointTitleView1.setText(point.getTitle() == null ? "" : point.getTitle());
                // Up to three highlights are shown. For example, with two points, banners 1 and 2
                // are filled and banner 3 is hidden; title 3 is not changed.
                if (itinerary.getPoints().size() > 1) {
                    point = itinerary.getPoints().get(1);
                    url = point.getBanner_rsurl();
                    if (url == null || "".equals(url)) {
                        pointBannerView2.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url), pointBannerView2, options);
                    }
                    pointTitleView2.setText(point.getTitle() == null ? "" : point.getTitle());
                } else {
                    pointBannerView2.setVisibility(View.GONE);
                }
                if (itinerary.getPoints().size() > 2) {
                    point = itinerary.getPoints().get(2);
                    url = point.getBanner_rsurl();
                    if (url == null || "".equals(url)) {
                        pointBannerView3.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url), pointBannerView3, options);
                    }
                    pointTitleView3.setText(point.getTitle() == null ? "" : point.getTitle());
                } else {
                    pointBannerView3.setVisibility(View.GONE);
                }
            } else {
                pointBannerView1.setVisibility(View.GONE);
                pointBannerView2.setVisibility(View.GONE);
                pointBannerView3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds adapterItems from scratch. Each day adds a header and up to five time-slot pairs,
     * each a slot label plus a free-activity placeholder. Each item then takes the placeholder's
     * place or goes right after earlier items of its slot. Empty slots before the first used slot
     * and after the last used slot are removed, and an empty slot between two used ones keeps its
     * placeholder.
     */
    private void buildItineraryList(TravelItinerary itinerary) {
        itineraryLayout.setVisibility(View.VISIBLE);
        // Clearing first means calling this again, for example from the network render after the
        // cached one, does not duplicate rows.
        adapterItems.clear();
        if (itinerary != null) {
            //按天排序
            List<TravelItinerary.Travel> travels = itinerary.getTravels();
            // Sorts the itinerary's own list in place by cur_day, for example 3, 1, 2 becomes 1,
            // 2, 3. The loop index i, which starts at 0, numbers the days in that order.
            Collections.sort(travels, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    TravelItinerary.Travel a = (TravelItinerary.Travel) o1;
                    TravelItinerary.Travel b = (TravelItinerary.Travel) o2;
                    return compareTravels(a, b);
                }

                public int compareTravels(TravelItinerary.Travel a, TravelItinerary.Travel b) {
                    int a_key = a.getCur_day();
                    int b_key = b.getCur_day();
                    //升序
                    return a_key < b_key ? -1 : (a_key > b_key ? 1 : 0);
                }
            });
            //上一个行程项，用于设置导航起点坐标，跨天保留
            TravelItinerary.Item last_ = null;
            for (int i = 0; i < travels.size(); i++) {
                TravelItinerary.Travel travel = travels.get(i);
                List<TravelItinerary.Item> items = travel.getItems();
                //天数
                adapterItems.add(travel);
                //生成时间
                TimerVo morning = new TimerVo();
                // Each slot row and placeholder records the zero-based loop index as its day.
                morning.setDay(i);
                morning.setTimer("上午");
                FreeActivityVo morning_A = new FreeActivityVo();
                morning_A.setDay(i);
                morning_A.setTimer("上午");
                TimerVo noon = new TimerVo();
                noon.setDay(i);
                noon.setTimer("中午");
                FreeActivityVo noon_A = new FreeActivityVo();
                noon_A.setDay(i);
                noon_A.setTimer("中午");
                TimerVo afternoon = new TimerVo();
                afternoon.setDay(i);
                afternoon.setTimer("下午");
                FreeActivityVo afternoon_A = new FreeActivityVo();
                afternoon_A.setDay(i);
                afternoon_A.setTimer("下午");
                TimerVo evening = new TimerVo();
                evening.setDay(i);
                evening.setTimer("傍晚");
                FreeActivityVo evening_A = new FreeActivityVo();
                evening_A.setDay(i);
                evening_A.setTimer("傍晚");
                TimerVo night = new TimerVo();
                night.setDay(i);
                night.setTimer("晚上");
                FreeActivityVo night_A = new FreeActivityVo();
                night_A.setDay(i);
                night_A.setTimer("晚上");
                adapterItems.add(morning);
                //启动上午自由活动
                adapterItems.add(morning_A);
                // A day without items gets only the morning pair. Cleanup never removes that pair,
                // so the day shows as header, morning, free activity.
                if (items.size() > 0) {
                    //添加中午,下午,傍晚,晚上时间
                    //启动中午自由活动
                    adapterItems.add(noon);
                    adapterItems.add(noon_A);
                    //启动下午自由活动
                    adapterItems.add(afternoon);
                    adapterItems.add(afternoon_A);
                    //启动傍晚自由活动
                    adapterItems.add(evening);
                    adapterItems.add(evening_A);
                    //启动晚上自由活动
                    adapterItems.add(night);
                    adapterItems.add(night_A);
                }
                // Only the five known timer texts are kept. "早上" counts as the morning slot, and
                // items with any other text are dropped from the list.
                List<TravelItinerary.Item> aitems = new ArrayList<>();
                for (TravelItinerary.Item new_item : items) {
                    String timer = new_item.getTimer();
                    // This match is exact; the placement loop below compares trimmed text.
                    if (timer.equals("上午") || timer.equals("早上")) {
                        new_item.setTimer_index(1);
                        aitems.add(new_item);
                    } else if (timer.equals("中午")) {
                        new_item.setTimer_index(2);
                        aitems.add(new_item);
                    } else if (timer.equals("下午")) {
                        new_item.setTimer_index(3);
                        aitems.add(new_item);
                    } else if (timer.equals("傍晚")) {
                        new_item.setTimer_index(4);
                        aitems.add(new_item);
                    } else if (timer.equals("晚上")) {
                        new_item.setTimer_index(5);
                        aitems.add(new_item);
                    }
                }
                //时间进行排序
                Collections.sort(aitems, new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        TravelItinerary.Item a = (TravelItinerary.Item) obj1;
                        TravelItinerary.Item b = (TravelItinerary.Item) obj2;
                        return compareItems(a, b);
                    }

                    // Orders items by slot index 1 to 5. Collections.sort is stable, so items in
                    // the same slot keep their server order.
                    public int compareItems(TravelItinerary.Item a, TravelItinerary.Item b) {
                        int a_key = a.getTimer_index();
                        int b_key = b.getTimer_index();
                        //升序
                        return a_key < b_key ? -1 : (a_key > b_key ? 1 : 0);
                    }
                });
                //标识该时段是否还没有添加过行程项
                boolean first_morning = true;
                // Each flag stays true until the first item of that slot is placed, and the
                // removal rules below test it.
                boolean first_noon = true;
                boolean first_afternoon = true;
                boolean first_evening = true;
                boolean first_night = true;
                //重置下位置
                int morning_i = 0;
                // Counts the items placed so far in the slot, used as the offset from the slot
                // label for the next insert.
                int noon_i = 0;
                int afternoon_i = 0;
                int evening_i = 0;
                int night_i = 0;
                // Items arrive in slot order. Example for one day starting at position p: p
                // header, p+1 morning label, p+2 morning placeholder. The first morning item takes
                // p+2 and the second goes to p+1 plus 2 = p+3.
                for (TravelItinerary.Item new_item : aitems) {
                    if (new_item.getTimer().trim().equals("上午") || new_item.getTimer().trim().equals("早上")) {
                        if (first_morning) {
                            // The first item takes the placeholder's exact index, so it sits
                            // directly under the slot label.
                            int last = adapterItems.indexOf(morning_A);
                            //先移除上午自由活动，再在其位置插入行程项
                            adapterItems.remove(morning_A);
                            // Copies the previous placed item's coordinates as this item's start
                            // point for navigation, across day boundaries too.
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            //现在标识为false
                            adapterItems.add(last, new_item);
                            first_morning = false;
                            morning_i = 1;
                        } else {
                            // Later items go at the label's index plus the running count, which
                            // puts them after the items already placed in the slot.
                            int last = adapterItems.indexOf(morning);
                            morning_i++;
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last + morning_i, new_item);

                        }
                    } else if (new_item.getTimer().trim().equals("中午")) {
                        //此判断为判断前面是否有上午,并且移除上午相关的对象
                        if (first_morning) {
                            // A noon item with no morning items removes the whole morning pair, so
                            // the day starts at noon.
                            if (adapterItems.contains(morning)) {
                                //移除list中已存在的morning对象
                                adapterItems.remove(morning);
                            }
                            if (adapterItems.contains(morning_A)) {
                                //移除list中已存在的morning_A对象
                                adapterItems.remove(morning_A);
                            }

                        }
                        if (first_noon) {
                            int last = adapterItems.indexOf(noon_A);
                            adapterItems.remove(noon_A);
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last, new_item);
                            first_noon = false;
                            noon_i = 1;
                        } else {
                            int last = adapterItems.indexOf(noon);
                            noon_i++;
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last + noon_i, new_item);
                        }
                    } else if (new_item.getTimer().trim().equals("下午")) {
                        //此判断为判断前面是否有上午,并且移除上午相关的对象
                        if (first_morning) {
                            // An afternoon item removes the morning pair if the morning is empty,
                            // and the noon pair only when morning and noon are both empty. With a
                            // morning item but no noon item, the noon placeholder stays.
                            if (adapterItems.contains(morning)) {
                                //移除list中已存在的morning对象
                                adapterItems.remove(morning);
                            }
                            if (adapterItems.contains(morning_A)) {
                                //移除list中已存在的morning_A对象
                                adapterItems.remove(morning_A);
                            }
                            //此判断为判断前面是否有中午,并且移除中午相关的对象
                            if (first_noon) {
                                if (adapterItems.contains(noon)) {
                                    //移除list中已存在的noon对象
                                    adapterItems.remove(noon);
                                }
                                if (adapterItems.contains(noon_A)) {
                                    //移除list中已存在的noon_A对象
                                    adapterItems.remove(noon_A);
                                }
                            }
                        }
                        // First afternoon item replaces the afternoon placeholder; later ones
                        // follow it.
                        if (first_afternoon) {
                            int last = adapterItems.indexOf(afternoon_A);
                            adapterItems.remove(afternoon_A);
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last, new_item);
                            first_afternoon = false;

                            afternoon_i = 1;
                        } else {
                            int last = adapterItems.indexOf(afternoon);
                            afternoon_i++;
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last + afternoon_i, new_item);
                        }
                    } else if (new_item.getTimer().trim().equals("傍晚")) {
                        //此判断为判断前面是否有上午,并且移除上午相关的对象
                        if (first_morning) {
                            // With an empty morning, each earlier empty slot is removed only while
                            // every slot before it is also empty.
                            if (adapterItems.contains(morning)) {
                                //移除list中已存在的morning对象
                                adapterItems.remove(morning);
                            }
                            if (adapterItems.contains(morning_A)) {
                                //移除list中已存在的morning_A对象
                                adapterItems.remove(morning_A);
                            }
                            //此判断为判断前面是否有中午,并且移除中午相关的对象
                            if (first_noon) {
                                if (adapterItems.contains(noon)) {
                                    //移除list中已存在的noon对象
                                    adapterItems.remove(noon);
                                }
                                if (adapterItems.contains(noon_A)) {
                                    //移除list中已存在的noon_A对象
                                    adapterItems.remove(noon_A);
                                }
                                //此判断为判断前面是否有下午,并且移除下午相关的对象
                                if (first_afternoon) {
                                    if (adapterItems.contains(afternoon)) {
                                        //移除list中已存在的afternoon对象
                                        adapterItems.remove(afternoon);
                                    }
                                    if (adapterItems.contains(afternoon_A)) {
                                        //移除list中已存在的afternoon_A对象
                                        adapterItems.remove(afternoon_A);
                                    }
                                }
                            }
                        } else if (first_noon && first_afternoon) {
                            // Reached when the morning has items but noon and afternoon do not:
                            // only the afternoon pair is removed, and the noon placeholder stays.
                            if (adapterItems.contains(afternoon)) {
                                adapterItems.remove(afternoon);
                            }
                            if (adapterItems.contains(afternoon_A)) {
                                adapterItems.remove(afternoon_A);
                            }
                        }
                        // First evening item replaces the evening placeholder; later ones follow
                        // it.
                        if (first_evening) {
                            int last = adapterItems.indexOf(evening_A);
                            adapterItems.remove(evening_A);
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last, new_item);
                            first_evening = false;
                            evening_i = 1;
                        } else {
                            int last = adapterItems.indexOf(evening);
                            evening_i++;
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last + evening_i, new_item);
                        }
                    } else if (new_item.getTimer().trim().equals("晚上")) {
                        //此判断为判断前面是否有上午,并且移除上午相关的对象
                        if (first_morning) {
                            // A night item with an empty morning removes the leading empty slots
                            // in order, stopping at the first slot that has items.
                            if (adapterItems.contains(morning)) {
                                //移除list中已存在的morning对象
                                adapterItems.remove(morning);
                            }
                            if (adapterItems.contains(morning_A)) {
                                //移除list中已存在的morning_A对象
                                adapterItems.remove(morning_A);
                            }
                            //此判断为判断前面是否有中午,并且移除中午相关的对象
                            if (first_noon) {
                                if (adapterItems.contains(noon)) {
                                    //移除list中已存在的noon对象
                                    adapterItems.remove(noon);
                                }
                                if (adapterItems.contains(noon_A)) {
                                    //移除list中已存在的noon_A对象
                                    adapterItems.remove(noon_A);
                                }
                                //此判断为判断前面是否有下午,并且移除下午相关的对象
                                if (first_afternoon) {
                                    if (adapterItems.contains(afternoon)) {
                                        //移除list中已存在的afternoon对象
                                        adapterItems.remove(afternoon);
                                    }
                                    if (adapterItems.contains(afternoon_A)) {
                                        //移除list中已存在的afternoon_A对象
                                        adapterItems.remove(afternoon_A);
                                    }
                                    //此判断为判断前面是否有傍晚,并且移除傍晚相关的对象
                                    if (first_evening) {
                                        if (adapterItems.contains(evening)) {
                                            //移除list中已存在的evening对象
                                            adapterItems.remove(evening);
                                        }
                                        if (adapterItems.contains(evening_A)) {
                                            //移除list中已存在的evening_A对象
                                            adapterItems.remove(evening_A);
                                        }
                                    }
                                }
                            } else if (first_afternoon && first_evening) {
                                // Morning empty, noon used, afternoon and evening empty: only the
                                // evening pair is removed, and the afternoon placeholder stays.
                                if (adapterItems.contains(evening)) {
                                    adapterItems.remove(evening);
                                }
                                if (adapterItems.contains(evening_A)) {
                                    adapterItems.remove(evening_A);
                                }
                            }
                        } else if (first_noon) {
                            // Morning used, noon empty: an empty afternoon pair is removed, while
                            // the noon and evening pairs stay.
                            if (first_afternoon) {
                                if (adapterItems.contains(afternoon)) {
                                    adapterItems.remove(afternoon);
                                }
                                if (adapterItems.contains(afternoon_A)) {
                                    adapterItems.remove(afternoon_A);
                                }
                            }
                        } else if (first_afternoon && first_evening) {
                            // Morning and noon used, afternoon and evening empty: the evening pair
                            // is removed and the afternoon placeholder stays.
                            if (adapterItems.contains(evening)) {
                                adapterItems.remove(evening);
                            }
                            if (adapterItems.contains(evening_A)) {
                                adapterItems.remove(evening_A);
                            }
                        }
                        // First night item replaces the night placeholder; later ones follow it.
                        if (first_night) {
                            int last = adapterItems.indexOf(night_A);
                            Object former = adapterItems.get(last - 1);
                            if (former instanceof TimerVo) {
                                TimerVo tmp = (TimerVo) former;
                            }
                            adapterItems.remove(night_A);
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last, new_item);
                            night_i = 1;
                            first_night = false;
                        } else {
                            int last = adapterItems.indexOf(night);
                            night_i++;
                            if (last_ != null) {
                                new_item.setAboveLng(last_.getLongitude());
                                new_item.setAboveLat(last_.getLatitude());
                            }
                            adapterItems.add(last + night_i, new_item);
                        }
                    } else {
                        new_item = last_;
                    }
                    // The placed item becomes the start point for the next item, in this day or
                    // the next one.
                    last_ = new_item;
                }
                // Trailing cleanup removes empty slots from night backwards and stops at the first
                // used slot. Example: a day with morning and afternoon items ends as header,
                // morning, item, noon, placeholder, afternoon, item.
                if (first_night) {
                    if (adapterItems.contains(night)) {
                        //移除list中的night对象
                        adapterItems.remove(night);
                    }
                    if (adapterItems.contains(night_A)) {
                        //移除list中的night_A对象
                        adapterItems.remove(night_A);
                    }
                    if (first_evening) {
                        if (adapterItems.contains(evening)) {
                            //移除list中的evening对象
                            adapterItems.remove(evening);
                        }
                        if (adapterItems.contains(evening_A)) {
                            //移除list中的evening_A对象
                            adapterItems.remove(evening_A);
                        }
                        if (first_afternoon) {
                            if (adapterItems.contains(afternoon)) {
                                //移除list中的afternoon对象
                                adapterItems.remove(afternoon);
                            }
                            if (adapterItems.contains(afternoon_A)) {
                                //移除list中的afternoon_A对象
                                adapterItems.remove(afternoon_A);
                            }
                            if (first_noon) {
                                if (adapterItems.contains(noon)) {
                                    //移除list中的noon对象
                                    adapterItems.remove(noon);
                                }
                                if (adapterItems.contains(noon_A)) {
                                    //移除list中的noon_A对象
                                    adapterItems.remove(noon_A);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /*显示购买须知*/
    private void showBuyKnow(ProductGetResult result) {

        // The section is built once and the same WebView is reused, since renderProduct can run
        // twice: once for the cached copy and once for the reply.
        if (buyKnowInfoView == null) {
            LayoutInflater inflater = getLayoutInflater();
            buyKnowInfoView = (LinearLayout) inflater.inflate(R.layout.view_product_common_info_v6, buyKnowLayout, false);
            TextView buyKnowTitleView = (TextView) buyKnowInfoView.findViewById(R.id.tv_info_text);
            buyKnowTitleView.setText("须知");
            buyKnowLayout.addView(buyKnowInfoView);
            LinearLayout contentLayout = (LinearLayout) buyKnowInfoView.findViewById(R.id.ll_content);
            buyKnowWebView = new WebView(this);
            buyKnowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWebView.setHorizontalScrollBarEnabled(false);
            buyKnowWebView.setVerticalScrollBarEnabled(false);
            // Full width (-1) and content height (-2), so the notes grow inside the page's scroll
            // view.
            contentLayout.addView(buyKnowWebView, new LinearLayout.LayoutParams(-1, -2));
        }
        String buyKnow = result.getBuy_know();
        // A null or empty text hides the whole frame.
        if (TextUtils.isEmpty(buyKnow)) {
            buyKnowLayout.setVisibility(View.GONE);
        } else {
            buyKnowLayout.setVisibility(View.VISIBLE);
            String html = AppUtils.wrapHtmlDocument(buyKnow);
            buyKnowWebView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        }

    }

    /*显示温馨提示*/
    private void showWarmPrompt(ProductGetResult result) {
        // Built once, like the buy-notes section, and reused on later renders.
        if (warmPromptInfoView == null) {
            LayoutInflater inflater = getLayoutInflater();
            warmPromptInfoView = (LinearLayout) inflater.inflate(R.layout.view_product_common_info_v6, warmPromptLayout, false);
            TextView buyKnowTitleView = (TextView) warmPromptInfoView.findViewById(R.id.tv_info_text);
            buyKnowTitleView.setText("温馨提示");
            warmPromptLayout.addView(warmPromptInfoView);
            LinearLayout contentLayout = (LinearLayout) warmPromptInfoView.findViewById(R.id.ll_content);
            warmPromptWebView = new WebView(this);
            warmPromptWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWebView.setHorizontalScrollBarEnabled(false);
            warmPromptWebView.setVerticalScrollBarEnabled(false);
            contentLayout.addView(warmPromptWebView, new LinearLayout.LayoutParams(-1, -2));
        }
        String warmPrompt = result.getWarm_prompt();
        // A null or empty text hides the whole frame.
        if (TextUtils.isEmpty(warmPrompt)) {
            warmPromptLayout.setVisibility(View.GONE);
        } else {
            warmPromptLayout.setVisibility(View.VISIBLE);
            String html = AppUtils.wrapHtmlDocument(warmPrompt);
            warmPromptWebView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        }

    }

    /*显示产品不可用，产品下线*/
    private void showProductUnavailable() {
        // Hides the share button and the content and shows the offline view.
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.product_ticket_ll_xiajia).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //选择出游日期
            case 102:
                // Goes ahead when the result is OK or when any data came back, then reads
                // "select_date" from that data.
                if (resultCode == Activity.RESULT_OK || data != null) {
                    String selected = data.getStringExtra("select_date");
                    if (!TextUtils.isEmpty(selected)) {
                        // The picked day becomes the first of the eight buttons. The strip is
                        // scrolled back to its start and sale status is loaded for that day.
                        Calendar selectCalendar = AppUtils.parseCalendarDate(selected);
                        updateDateButtons(selectCalendar.getTime());//更改为选择的日期
                        dateScrollView.scrollTo(0, 0);//重置
                        loadSalableStatus(selectCalendar.getTime());
                    }
                }
                break;
            // Image results for the comment list are passed through only when OK and carrying
            // data.
            case 111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Intent inputIntent = data;
                    commentListView.handleImageResult(inputIntent);
                }
                break;
            case 105:
                // An OK result from request 105 reloads the comments.
                if (resultCode == Activity.RESULT_OK) {
                    commentListView.refreshComments();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_right1:

                // Shares only after the product has loaded. The link fills AppConfig.detailUrl
                // with base_type, then id, in that order.
                if (productResult != null) {
                    String webUrl = String.format(AppConfig.detailUrl, productResult.getBase_type(), productResult.getId());
                    showShareMenu(webUrl, productResult.getProduct_name(), productResult.getProduct_feature(), productResult.getLogo_rsurl());
                }
                break;
            case R.id.ll_all_point:
                // The tag holds the full highlight description set by showPointIntro; an empty or
                // null value opens nothing.
                String pointDesc = (String) v.getTag();
                if (!TextUtils.isEmpty(pointDesc)) {
                    intent = new Intent(context, XieyiInfoActivity.class);
                    intent.putExtra("content", pointDesc);
                    intent.putExtra("only_content", true);
                    intent.putExtra("title", "全部亮点");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Inner task, so it writes the activity's fields directly; onPostExecute runs on the main
     * thread after those writes.
     */
    class ProductDetailLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Set first, so a second onResume that arrives while the task is still running does
            // not start another load.
            dataLoaded = true;
            // 加载参数
            productId = getIntent().getLongExtra("productId", 0L);

            // Reads "no_cache", false by default, so caching is on unless the caller turns it off.
            noCache = getIntent().getBooleanExtra("no_cache", false);
            //活动ID
            activityId = getIntent().getLongExtra("activity_id", 0);
            // A missing "partner_id" gives -1, which keeps it out of the product request.
            partnerId = getIntent().getIntExtra("partner_id", -1);

            commonVoStore = new CommonVoDao(context);
            // The key must match what onSuccess writes: "aty" is "product_detail_activity_" plus
            // activityId, and "data_id" is productId.
            cacheParams.put("aty", "product_detail_activity_" + activityId);
            cacheParams.put("data_id", productId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //初始化视图并绑定事件
            initViews();
            // Runs after initViews because rendering and the SKU requests use the views, adapters
            // and sku list created there.
            saveIconToCache();
        }
    }


}
