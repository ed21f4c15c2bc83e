/*
 * Shows a member promotion screen whose content is fetched per province and split into up to three
 * product modules, plus an HTML description. initViews must run before loadActivityDetail, because
 * it builds the hard-coded province list and the default selection whose code the request sends.
 * The response handler fills each module's preview and full lists, binds the first product of
 * module 0 as a featured banner with a buy button, and starts one FlashSaleTimer per module that
 * has all three times. Picking another province through the popup clears every list, cancels the
 * running timers and loads again. The list fields, the timers and selectedProduct are shared state
 * that every load rewrites.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.adapter.ProductListAdapter;
import com.zenmemex.travel.android.common.FlashSaleTimer;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.popup.PartnerListPopupWindow;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ActivityDetailResult;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.ProductsResult;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the province selector, the buy button and the three "more"
 * links; onClick tells them apart by view id.
 */
public class MemberActivityActivity extends ChanelActivity implements View.OnClickListener {

    /**
     * The province whose code is sent with each load; it starts as the first entry of partnerList
     * and is replaced by PartnerSelectHandler.
     */
    private LoginResult.PartnerType selectedPartner;
    /**
     * The fixed choices shown in the province popup, filled once by initViews in the order they
     * are added.
     */
    private List<LoginResult.PartnerType> partnerList = new ArrayList<LoginResult.PartnerType>();
    private LinearLayout llProvince;//省份选择
    private TextView tvProvince;//省份名称
    private LinearLayout mondayLayout;
    private RoundedImageView bannerImage;
    private TextView productNameText;
    private TextView vipPriceText;
    private MyTextView marketPriceText;
    private Button buyButton;
    private MyGridView moduleOneGrid;
    private ProductListAdapter moduleOneAdapter;
    /**
     * The three *Items lists are the ones the adapters display, so each adapter sees any change to
     * them once it is notified; they hold at most four entries until the matching "more" link is
     * tapped.
     */
    private List<ActivityProductResult> moduleOneItems = new ArrayList<ActivityProductResult>();
    private List<ActivityProductResult> moduleTwoItems = new ArrayList<ActivityProductResult>();
    private List<ActivityProductResult> moduleThreeItems = new ArrayList<ActivityProductResult>();
    /**
     * The three *AllItems lists keep every product a module returned (for module 0, all but the
     * featured one) so a "more" tap can copy them into the displayed list.
     */
    private List<ActivityProductResult> moduleOneAllItems = new ArrayList<ActivityProductResult>();
    private List<ActivityProductResult> moduleTwoAllItems = new ArrayList<ActivityProductResult>();
    private List<ActivityProductResult> moduleThreeAllItems = new ArrayList<ActivityProductResult>();
    private LinearLayout preferentialLayout;
    private MyGridView moduleTwoGrid;
    private ProductListAdapter moduleTwoAdapter;
    private MyGridView moduleThreeGrid;
    private ProductListAdapter moduleThreeAdapter;
    /**
     * The featured product of module 0 that the buy button opens; it is null until a load returns
     * a non-empty first module, and the button does nothing while it is null.
     */
    private ActivityProductResult selectedProduct;

    private LinearLayout moduleOneMoreLayout;
    private LinearLayout moduleTwoMoreLayout;
    private LinearLayout moduleThreeMoreLayout;

    private WebView productExplainWeb;
    /** The sale timers of the loaded province, cancelled before another loads and when the screen goes. */
    private List<FlashSaleTimer> flashSaleTimers = new ArrayList<FlashSaleTimer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_activity);
        setTop(false);
        initViews();
        // Runs after initViews because the request reads selectedPartner, which initViews creates.
        loadActivityDetail();
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled before the superclass teardown so none of their callbacks outlive
        // the screen.
        cancelFlashSaleTimers();
        super.onDestroy();
    }

    /**
     * Cancels every timer from the last load and empties the list, so a new load starts with no
     * timers from the previous province.
     */
    private void cancelFlashSaleTimers() {
        for (FlashSaleTimer timer : flashSaleTimers) {
            timer.cancel();
        }
        flashSaleTimers.clear();
    }

//获取详情里面的会员详情
    private void loadActivityDetail() {
        Request_Params httpParams = new Request_Params(false);
        // The activity id comes from AppConfig, and the same value is attached as "activity_id" to
        // every product-detail intent this screen opens.
        httpParams.put("id", AppConfig.panicActivityId);
        // The province code is the selected entry's extend value, so a null selectedPartner would
        // fail here.
        httpParams.put("province_code", selectedPartner.getExtend());
        // The handler is built with the current context and true; its super.onSuccess is called
        // first in onSuccess below.
        HttpHelper.post(this, AppConfig.activityGetUrl, httpParams, new LoadingResponseHandler(((Activity) context), true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                //转换后台数据
                RestResult<ActivityDetailResult> result = (RestResult<ActivityDetailResult>) JsonUtils.fromJson(responseString, new TypeToken<RestResult<ActivityDetailResult>>() {
                }.getType());

                if (result != null && result.isSucceed()) {
                    // The module position decides how it is shown: index 0 is the featured sale
                    // module, 1 the preferential module, 2 the third grid, and any module past
                    // index 2 is skipped.
                    if (result.getData().getModules() != null && result.getData().getModules().size() > 0) {
                        for (int i = 0; i < result.getData().getModules().size(); i++) {
                            // A module whose product list is null is skipped entirely, so its
                            // layout keeps whatever visibility it had before this load.
                            if (result.getData().getModules().get(i).getProducts() != null) {
                                ActivityDetailResult.ActivityModule module = result.getData().getModules().get(i);
                                List<ActivityProductResult> list = module.getProducts();
                                if (i == 0) { //第一种模块
                                    if (list.size() > 0) {
                                        mondayLayout.setVisibility(View.VISIBLE);
                                        // The first product becomes the banner and the buy-button
                                        // target; bindProduct also uses the module times to decide
                                        // whether buying is open.
                                        selectedProduct = list.get(0);
                                        bindProduct(selectedProduct, module.getCurrent_system_time(), module.getNext_seckill_start_time(), module.getNext_seckill_end_time());
                                        // Removing the featured product from the list also changes
                                        // the list the parsed module holds, so it is not shown
                                        // again in the grid. For example, 7 products give 1 banner
                                        // and 6 grid items.
                                        list.remove(0);
                                        moduleOneAllItems.addAll(list);
                                        // When more than four products remain, only the first four
                                        // are shown and the "more" link appears. With 6 remaining,
                                        // items 0 to 3 are shown and all 6 go to the full list.
                                        if (list.size() > 4) {
                                            moduleOneMoreLayout.setVisibility(View.VISIBLE);
                                            for (int j = 0; j < 4; j++) {
                                                moduleOneItems.add(list.get(j));
                                            }
                                        } else {
                                            moduleOneMoreLayout.setVisibility(View.GONE);
                                            moduleOneItems.addAll(list);
                                        }
                                        // State display stays off until the module's timer reports
                                        // a state; the times are given to the adapter so it can
                                        // label its items.
                                        moduleOneAdapter.setShowState(false);
                                        moduleOneAdapter.setModuleIndex(i);
                                        moduleOneAdapter.setCurrentTime(module.getCurrent_system_time());
                                        moduleOneAdapter.setStartTime(module.getNext_seckill_start_time());
                                        moduleOneAdapter.setEndTime(module.getNext_seckill_end_time());
                                        moduleOneAdapter.notifyDataSetChanged();

                                        // A timer starts only when all three times are present;
                                        // otherwise the adapter never switches to state display
                                        // for this module.
                                        if (module.getCurrent_system_time() != null && module.getNext_seckill_start_time() != null && module.getNext_seckill_end_time() != null) {
                                            startFlashSaleTimerOne(module.getCurrent_system_time(), module.getNext_seckill_start_time(), module.getNext_seckill_end_time());
                                        }
                                    } else {
                                        mondayLayout.setVisibility(View.GONE);
                                    }

                                } else if (i == 1) {//第二种模块
                                    // Same preview and full-list rule as module 0, but every
                                    // product goes into the grid because this module has no
                                    // featured product.
                                    if (list.size() > 0) {
                                        preferentialLayout.setVisibility(View.VISIBLE);
                                        moduleTwoAllItems.addAll(list);
                                        if (list.size() > 4) {
                                            moduleTwoMoreLayout.setVisibility(View.VISIBLE);
                                            for (int j = 0; j < 4; j++) {
                                                moduleTwoItems.add(list.get(j));
                                            }
                                        } else {
                                            moduleTwoMoreLayout.setVisibility(View.GONE);
                                            moduleTwoItems.addAll(list);
                                        }
                                        moduleTwoAdapter.setShowState(false);
                                        moduleTwoAdapter.setModuleIndex(i);
                                        moduleTwoAdapter.setCurrentTime(module.getCurrent_system_time());
                                        moduleTwoAdapter.setStartTime(module.getNext_seckill_start_time());
                                        moduleTwoAdapter.setEndTime(module.getNext_seckill_end_time());
                                        moduleTwoAdapter.notifyDataSetChanged();

                                        if (module.getCurrent_system_time() != null && module.getNext_seckill_start_time() != null && module.getNext_seckill_end_time() != null) {
                                            startFlashSaleTimerTwo(module.getCurrent_system_time(), module.getNext_seckill_start_time(), module.getNext_seckill_end_time());
                                        }
                                    } else {
                                        // An empty second module hides the preferential section.
                                        preferentialLayout.setVisibility(View.GONE);
                                    }

                                } else if (i == 2) { //第三种模块
                                    // The third module has no section of its own to hide, so when
                                    // its list is empty only the "more" link is hidden and the
                                    // grid is left with no items.
                                    moduleThreeAllItems.addAll(list);
                                    if (list.size() > 4) {
                                        moduleThreeMoreLayout.setVisibility(View.VISIBLE);
                                        for (int j = 0; j < 4; j++) {
                                            moduleThreeItems.add(list.get(j));
                                        }
                                    } else {
                                        moduleThreeMoreLayout.setVisibility(View.GONE);
                                        moduleThreeItems.addAll(list);
                                    }
                                    moduleThreeAdapter.setShowState(false);
                                    moduleThreeAdapter.setModuleIndex(i);
                                    moduleThreeAdapter.setCurrentTime(module.getCurrent_system_time());
                                    moduleThreeAdapter.setStartTime(module.getNext_seckill_start_time());
                                    moduleThreeAdapter.setEndTime(module.getNext_seckill_end_time());
                                    moduleThreeAdapter.notifyDataSetChanged();

                                    if (module.getCurrent_system_time() != null && module.getNext_seckill_start_time() != null && module.getNext_seckill_end_time() != null) {
                                        startFlashSaleTimerThree(module.getCurrent_system_time(), module.getNext_seckill_start_time(), module.getNext_seckill_end_time());
                                    }
                                }
                            }
                        }
                    }

                    // The description is put in a one-element array for AppUtils.wrapHtmlDocument,
                    // and the result is loaded into the WebView as UTF-8 HTML with no base URL.
                    String[] paraString = {result.getData().getIntro()};
                    String newContents = AppUtils.wrapHtmlDocument(paraString);
                    // This runs on every successful result, even one with no modules, so the
                    // description is refreshed each time a province loads.
                    productExplainWeb.loadDataWithBaseURL(null, newContents, "text/html; charset=UTF-8", "UTF-8", null);
                }
            }
        });
    }

    //给控件赋值
    private void bindProduct(ActivityProductResult product, Date currentTime, Date startTime, Date endTime) {
        // A product with an empty banner path shows the none_img drawable instead of loading an
        // image.
        String img = product.getBanner_rsurl();
        if (StringUtils.isEmpty(img)) {
            bannerImage.setImageResource(R.drawable.none_img);
        } else {
            // The banner path is turned into an http URL by AppUtils.toHttpUrl and loaded with the
            // inherited display options.
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(img), bannerImage, options);
        }
        productNameText.setText(product.getProduct_name());
        // Both prices are shown through toString, so a null sale or market price would throw here.
        vipPriceText.setText(product.getSale_price().toString());
        // The market price gets a "原价" prefix and the currency sign from resources, and is then
        // struck through as the old price.
        marketPriceText.setText("原价" + getResources().getString(R.string.renminbi) + product.getMarket_price().toString());
        marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Buying opens only when the product is salable and the current time is strictly inside
        // the sale window. Example: with a window from 10:00 to 12:00, a time of 11:00 enables the
        // button, while exactly 10:00 or 12:00 disables it.
        if (product.isSalable()) {
            if (currentTime != null && startTime != null && endTime != null && currentTime.after(startTime) && currentTime.before(endTime)) {
                buyButton.setEnabled(true);
                buyButton.setText("立即抢购");
            } else {
                buyButton.setEnabled(false);
                buyButton.setText("已抢光");
            }
        } else {
            buyButton.setEnabled(false);
            buyButton.setText("已抢光");
        }
    }

    /**
     * Looks up the views, builds the province list and wires the three grids. It must run before
     * loadActivityDetail.
     */
    private void initViews() {
        llProvince = (LinearLayout) findViewById(R.id.activity_member_activity_llProvince);
        llProvince.setOnClickListener(this);

        productExplainWeb = (WebView) findViewById(R.id.activity_member_activity_wvProductExplain);

        // 可选省份及其省份编码
        selectedPartner = new LoginResult.PartnerType();
        // Each entry pairs a partner id, compared by the popup to mark the current choice, with
        // the extend code sent as province_code.
        selectedPartner.setPartner_id(Long.parseLong("100"));
        selectedPartner.setExtend("0049004400000000");
        selectedPartner.setPartner_name("广东");
        // The first entry is also the default selection, so the first load uses its code.
        partnerList.add(selectedPartner);

        LoginResult.PartnerType partnerType2 = new LoginResult.PartnerType();
        partnerType2.setPartner_id(Long.parseLong("200"));
        partnerType2.setExtend("0049004300000000");
        partnerType2.setPartner_name("湖南");
        partnerList.add(partnerType2);

        LoginResult.PartnerType partnerType3 = new LoginResult.PartnerType();
        partnerType3.setPartner_id(Long.parseLong("300"));
        partnerType3.setExtend("0049004500000000");
        partnerType3.setPartner_name("广西");
        partnerList.add(partnerType3);

        LoginResult.PartnerType partnerType4 = new LoginResult.PartnerType();
        partnerType4.setPartner_id(Long.parseLong("400"));
        partnerType4.setExtend("0049003500000000");
        partnerType4.setPartner_name("福建");
        partnerList.add(partnerType4);

        LoginResult.PartnerType partnerType5 = new LoginResult.PartnerType();
        partnerType5.setPartner_id(Long.parseLong("500"));
        partnerType5.setExtend("0049003600000000");
        partnerType5.setPartner_name("江西");
        partnerList.add(partnerType5);

        LoginResult.PartnerType partnerType6 = new LoginResult.PartnerType();
        partnerType6.setPartner_id(Long.parseLong("600"));
        partnerType6.setExtend("0049004200000000");
        partnerType6.setPartner_name("湖北");
        partnerList.add(partnerType6);

        LoginResult.PartnerType partnerType7 = new LoginResult.PartnerType();
        partnerType7.setPartner_id(Long.parseLong("700"));
        partnerType7.setExtend("0049003300000000");
        partnerType7.setPartner_name("浙江");
        partnerList.add(partnerType7);

        LoginResult.PartnerType partnerType8 = new LoginResult.PartnerType();
        partnerType8.setPartner_id(Long.parseLong("800"));
        partnerType8.setExtend("0049004100000000");
        partnerType8.setPartner_name("河南");
        partnerList.add(partnerType8);

        tvProvince = (TextView) findViewById(R.id.activity_member_activity_tvProvince);
        // The label shows the default province before any response arrives.
        tvProvince.setText(selectedPartner.getPartner_name());

        moduleOneMoreLayout = (LinearLayout) findViewById(R.id.activity_member_activity_llMoreOne);
        moduleOneMoreLayout.setOnClickListener(this);

        moduleTwoMoreLayout = (LinearLayout) findViewById(R.id.activity_member_activity_llMoreTwo);
        moduleTwoMoreLayout.setOnClickListener(this);

        moduleThreeMoreLayout = (LinearLayout) findViewById(R.id.activity_member_activity_llMoreThree);
        moduleThreeMoreLayout.setOnClickListener(this);

        mondayLayout = (LinearLayout) findViewById(R.id.activity_member_activity_llMonday);
        preferentialLayout = (LinearLayout) findViewById(R.id.activity_member_activity_llPreferential);

        bannerImage = (RoundedImageView) findViewById(R.id.activity_member_activity_ivBanner);
        productNameText = (TextView) findViewById(R.id.activity_member_activity_tvProductName);
        vipPriceText = (TextView) findViewById(R.id.activity_member_activity_tvVipPrice);
        marketPriceText = (MyTextView) findViewById(R.id.activity_member_activity_tvMarketPrice);
        buyButton = (Button) findViewById(R.id.activity_member_activity_btnBuy);
        buyButton.setOnClickListener(this);

        moduleOneGrid = (MyGridView) findViewById(R.id.activity_member_activity_gvModuleOne);
        moduleTwoGrid = (MyGridView) findViewById(R.id.activity_member_activity_gvModuleTwo);
        moduleThreeGrid = (MyGridView) findViewById(R.id.activity_member_activity_gvModuleThree);

        // The three grid adapters use the same click handling: a tapped item becomes a
        // ProductsResult that carries only its id and base_type, and its sku_ids and the activity
        // id go in as intent extras for AppUtils.openProductDetailWithIntent.
        moduleOneAdapter = new ProductListAdapter(context, moduleOneItems, new ProductListAdapter.ProductClickListener() {
            @Override
            public void onProductClick(ActivityProductResult item) {
                // Null items are ignored, so a tap on an empty cell opens nothing.
                if (item != null) {
                    String sku_ids = item.getSku_ids();
                    long id = item.getId();
                    String base_type = item.getBase_type();
                    ProductsResult product = new ProductsResult();
                    product.setId(id);
                    product.setBase_type(base_type);

                    Intent intent = new Intent();
                    intent.putExtra("sku_ids", sku_ids);
                    intent.putExtra("activity_id", AppConfig.panicActivityId);
                    AppUtils.openProductDetailWithIntent(intent, context, product);
                }
            }
        });
        moduleOneGrid.setAdapter(moduleOneAdapter);

        // The second adapter displays moduleTwoItems; its click path is the same as the first
        // grid's.
        moduleTwoAdapter = new ProductListAdapter(context, moduleTwoItems, new ProductListAdapter.ProductClickListener() {
            @Override
            public void onProductClick(ActivityProductResult item) {
                if (item != null) {
                    String sku_ids = item.getSku_ids();
                    long id = item.getId();
                    String base_type = item.getBase_type();
                    ProductsResult product = new ProductsResult();
                    product.setId(id);
                    product.setBase_type(base_type);

                    Intent intent = new Intent();
                    intent.putExtra("sku_ids", sku_ids);
                    intent.putExtra("activity_id", AppConfig.panicActivityId);
                    AppUtils.openProductDetailWithIntent(intent, context, product);
                }
            }
        });
        moduleTwoGrid.setAdapter(moduleTwoAdapter);

        // The third adapter displays moduleThreeItems and opens the product detail the same way.
        moduleThreeAdapter = new ProductListAdapter(context, moduleThreeItems, new ProductListAdapter.ProductClickListener() {
            @Override
            public void onProductClick(ActivityProductResult item) {
                if (item != null) {
                    String sku_ids = item.getSku_ids();
                    long id = item.getId();
                    String base_type = item.getBase_type();
                    ProductsResult product = new ProductsResult();
                    product.setId(id);
                    product.setBase_type(base_type);

                    Intent intent = new Intent();
                    intent.putExtra("sku_ids", sku_ids);
                    intent.putExtra("activity_id", AppConfig.panicActivityId);
                    AppUtils.openProductDetailWithIntent(intent, context, product);
                }
            }
        });
        moduleThreeGrid.setAdapter(moduleThreeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_member_activity_llProvince://省份选择
                // The popup gets the current partner id so it can tell which entry is selected;
                // its choice comes back through PartnerSelectHandler.
                PartnerListPopupWindow partnerPopupWindow = new PartnerListPopupWindow(this, partnerList, selectedPartner.getPartner_id());
                partnerPopupWindow.setPartnerSelectListener(new PartnerSelectHandler());
                // The x offset centres the popup under the selector, and the y offset lifts it by
                // half the selector's height. Example: a 400 px wide selector and a 300 px popup
                // give an x offset of 50.
                partnerPopupWindow.showAsDropDown(v, v.getWidth() / 2 - partnerPopupWindow.getWidth() / 2, -v.getHeight() / 2);
                break;
            case R.id.activity_member_activity_btnBuy:
                // The buy button opens the featured product with the same extras the grid taps
                // use.
                if (selectedProduct != null) {
                    String sku_ids = selectedProduct.getSku_ids();
                    long id = selectedProduct.getId();
                    String base_type = selectedProduct.getBase_type();
                    ProductsResult product = new ProductsResult();
                    product.setId(id);
                    product.setBase_type(base_type);

                    Intent intent = new Intent();
                    intent.putExtra("sku_ids", sku_ids);
                    intent.putExtra("activity_id", AppConfig.panicActivityId);
                    AppUtils.openProductDetailWithIntent(intent, context, product);
                }
                break;
            case R.id.activity_member_activity_llMoreOne:
                // Each "more" case replaces the four-item preview with the full list, notifies its
                // adapter and hides its link, so the link can't add items a second time.
                moduleOneItems.clear();
                moduleOneItems.addAll(moduleOneAllItems);
                moduleOneAdapter.notifyDataSetChanged();
                moduleOneMoreLayout.setVisibility(View.GONE);
                break;

            case R.id.activity_member_activity_llMoreTwo:
                moduleTwoItems.clear();
                moduleTwoMoreLayout.setVisibility(View.GONE);
                moduleTwoItems.addAll(moduleTwoAllItems);
                moduleTwoAdapter.notifyDataSetChanged();
                break;

            case R.id.activity_member_activity_llMoreThree:
                moduleThreeMoreLayout.setVisibility(View.GONE);
                moduleThreeItems.clear();
                moduleThreeItems.addAll(moduleThreeAllItems);
                moduleThreeAdapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * Receives the province chosen in the popup and reloads the screen for it.
     */
    class PartnerSelectHandler implements PartnerListPopupWindow.PartnerSelectListener {

        @Override
        public void onPartnerSelected(LoginResult.PartnerType partner) {
            // Only the selection is replaced; partnerList keeps its entries and order.
            selectedPartner = partner;
            tvProvince.setText(selectedPartner.getPartner_name());

            // All six lists are cleared before the reload because the response handler only adds
            // to them, so without this the products of two provinces would pile up.
            moduleOneAllItems.clear();
            moduleTwoAllItems.clear();
            moduleThreeAllItems.clear();
            moduleOneItems.clear();
            moduleTwoItems.clear();
            moduleThreeItems.clear();
            moduleOneAdapter.notifyDataSetChanged();
            moduleTwoAdapter.notifyDataSetChanged();
            moduleThreeAdapter.notifyDataSetChanged();

            // The first two sections are hidden until the new response shows them again.
            mondayLayout.setVisibility(View.GONE);
            preferentialLayout.setVisibility(View.GONE);

            // Old timers are cancelled before new ones start, so no timer from the previous
            // province can still update the shared buttons or adapters.
            cancelFlashSaleTimers();
            // This uses the selectedPartner set above, so the request carries the new province
            // code.
            loadActivityDetail();
        }
    }

    /**
     * Creates a timer over the first module's window and keeps it in flashSaleTimers so it can be
     * cancelled later.
     */
    private void startFlashSaleTimerOne(Date currentTime, Date startTime, Date endTime) {

        FlashSaleTimer flashSaleTimer = new FlashSaleTimer();
        // The timer is added to the list before it starts, so cancelFlashSaleTimers reaches it
        // even if starting fails.
        flashSaleTimers.add(flashSaleTimer);
        flashSaleTimer.setTimeRange(currentTime, startTime, endTime);
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTime(currentTime);
        int currentDay = calCurrent.get(Calendar.DAY_OF_MONTH);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(startTime);
        int endDay = calEnd.get(Calendar.DAY_OF_MONTH);

        // The listener is set before the timer runs, so the first state it reports reaches the
        // button and the grid.
        flashSaleTimer.setListener(new FlashSaleTimer.StateListener() {
            @Override
            public void onStateChanged(FlashSaleTimer.State state) {

                // Only the IS_DOING state enables buying. Any other state disables the button,
                // which replaces the state bindProduct set when the data loaded.
                if (state == FlashSaleTimer.State.IS_DOING) {
                    buyButton.setEnabled(true);
                    buyButton.setText("立即抢购");
                } else {
                    buyButton.setEnabled(false);
                    buyButton.setText("已抢光");
                }
                // From the first callback on, the adapter shows the timer's state on its items
                // instead of the plain list.
                moduleOneAdapter.setShowState(true);
                moduleOneAdapter.setState(state);
                moduleOneAdapter.notifyDataSetChanged();
            }
        });

        // The timer starts only if it reports that it is not already running.
        if (!flashSaleTimer.isRunning()) {
            flashSaleTimer.run();
        }
    }

    //特惠
    private void startFlashSaleTimerTwo(Date currentTime, Date startTime, Date endTime) {

        // The second module's timer works the same way but drives only its grid, never the buy
        // button.
        FlashSaleTimer flashSaleTimer = new FlashSaleTimer();
        flashSaleTimers.add(flashSaleTimer);
        flashSaleTimer.setTimeRange(currentTime, startTime, endTime);
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTime(currentTime);
        int currentDay = calCurrent.get(Calendar.DAY_OF_MONTH);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(startTime);
        int endDay = calEnd.get(Calendar.DAY_OF_MONTH);

        flashSaleTimer.setListener(new FlashSaleTimer.StateListener() {
            @Override
            public void onStateChanged(FlashSaleTimer.State state) {
                moduleTwoAdapter.setShowState(true);
                moduleTwoAdapter.setState(state);
                moduleTwoAdapter.notifyDataSetChanged();
            }
        });

        if (!flashSaleTimer.isRunning()) {
            flashSaleTimer.run();
        }
    }

    /**
     * The third module's timer is kept in the same list and likewise updates only its own adapter.
     */
    private void startFlashSaleTimerThree(Date currentTime, Date startTime, Date endTime) {

        FlashSaleTimer flashSaleTimer = new FlashSaleTimer();
        flashSaleTimers.add(flashSaleTimer);
        flashSaleTimer.setTimeRange(currentTime, startTime, endTime);
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTime(currentTime);
        int currentDay = calCurrent.get(Calendar.DAY_OF_MONTH);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(startTime);
        int endDay = calEnd.get(Calendar.DAY_OF_MONTH);

        flashSaleTimer.setListener(new FlashSaleTimer.StateListener() {
            @Override
            public void onStateChanged(FlashSaleTimer.State state) {
                // Each state change turns on state display for the third grid and redraws it with
                // the new state.
                moduleThreeAdapter.setShowState(true);
                moduleThreeAdapter.setState(state);
                moduleThreeAdapter.notifyDataSetChanged();
            }
        });

        if (!flashSaleTimer.isRunning()) {
            flashSaleTimer.run();
        }
    }
}
