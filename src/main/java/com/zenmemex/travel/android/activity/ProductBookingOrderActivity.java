/*
 * Runs the booking screen, where a user redeems proof numbers against a product SKU. It loads the
 * SKU whose id came in the launching intent, then lays out the form by the SKU's reserve target
 * type. Type 0 books that SKU itself with a quantity selector; type 1 lists other target SKUs for
 * the user to pick from. The travel date, an optional show session, per-child dates for "set"
 * SKUs, the entered proof numbers and the contact rows are all held in fields and views, and the
 * shared click listener reads them to validate the form and build the reserve request. Picked
 * dates and contacts come back through onActivityResult under the request codes declared near the
 * end. A successful reserve call opens the order confirmation screen.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.BookingProductAdapter;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.CheckableButton;
import com.zenmemex.travel.android.common.FlowLayout;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.popup.ShowTimePopupWindow;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogFactory;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CircusDataResult;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约下单
 */
public class ProductBookingOrderActivity extends DetailActivity {
    /**
     * The button text also serves as the chosen travel date: the first ten characters of the tour
     * date picked in SelectDateActivity, or empty when none has been picked. Validation, child
     * date windows, the session cache key and the request all read it from here.
     */
    private Button sellDateButton;//请选择出游时间

    /**
     * Shows the target SKUs when the reserve target type is 1; its container stays hidden for type
     * 0.
     */
    private MyListView productListView;

    /**
     * Backed by the targetSkus list object itself. The list is changed in place and then
     * notifyDataSetChanged is called, so the field must keep the same list instance for the
     * adapter to see new rows.
     */
    private BookingProductAdapter productAdapter;

    /**
     * Receives one CheckableButton per proof number entered through addProofNo.
     */
    private FlowLayout proofNoLayout;

    private EditText proofNoInput;

    private TextView differencePriceView;

    /**
     * Created empty in initViews and filled only once the SKU load succeeds with reserve target
     * type 1.
     */
    private List<ProductSku> targetSkus;

    private LinearLayout contactsContainer;

    private AddAndSubView numberSelector;

    /**
     * Holds the proof numbers whose buttons are checked: checking a button adds its text and
     * unchecking removes one matching entry. Entering the same number twice gives two buttons and
     * two entries. validateBooking requires at least one entry.
     */
    private List<String> proofNos = new ArrayList<>();

    private Button submitButton;

    /**
     * Read from the "sku_id" extra, defaulting to 0. It is sent as "sku_id" when loading and
     * reserving, and also as "rev_sku_id" when the reserve target type is not 1.
     */
    private Long skuId;

    /**
     * Last selection returned by the contact picker. It is passed back to the picker on the next
     * visit.
     */
    private List<ContactsVo> contacts = new ArrayList<>();

    /**
     * Null until the load callback parses a SKU. onFinish enables submit only when this is
     * non-null, and most handlers branch on its reserve target type.
     */
    private ProductSku mainSku;

    private LinearLayout otherSkuLayout;

    private LinearLayout amountLayout;

    private TextView skuNameView;

    private TextView explainView;

    private TextView productNameView;

    /**
     * Target SKU picked from the list. It is only set for reserve type 1, so submitBooking uses a
     * null value to take the branch that reads mainSku's details.
     */
    private ProductSku selectedSku;


    private BigDecimal salePrice = null;//选中日期的价格

    /**
     * Maps each child detail of a set SKU to the TextView that shows its chosen date.
     * showChildProducts rebuilds it, and validateBooking and submitBooking read it. Lookups use
     * the same detail objects taken from the active SKU's details list.
     */
    private Map<SkuDetail, TextView> childDateViews = new HashMap<>();//套餐子项时间

    private LinearLayout childProductContainer;//套餐子项容器

    /**
     * Maps detail id to continuous day count for hotel details of the active SKU. The non-set
     * branches of submitBooking use it to derive the checkout date from the travel date.
     */
    private Map<Long, Integer> checkoutDaysMap;

    /**
     * Session lists keyed by the travel date string. The map is recreated whenever a SKU needing
     * sessions becomes active, so lists fetched for another SKU are not reused.
     */
    private Map<String, List<CircusDataResult>> circusCache;

    /**
     * Session picked in the popup. It is reset to null when a new travel date comes back, and
     * validateBooking requires it when the current detail needs sessions.
     */
    private CircusDataResult selectedCircus;

    private LinearLayout showTimeLayout;

    private Button showTimeButton;

    /**
     * First detail of the active SKU. Its is_screening flag decides whether a session is required,
     * and its id is sent as sku_detail_id for every tourist row.
     */
    private SkuDetail currentDetail;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_product_booking_order);
        skuId = getIntent().getLongExtra("sku_id", 0);
        // Views must be bound before loading starts, because the load callback writes straight
        // into them.
        initViews();
        loadSkuDetail(skuId);
    }

    private void loadSkuDetail(Long skuId) {
        Request_Params request_params = new Request_Params(true);
        request_params.put("id", skuId);
        // The session id is added only when logged in, so anonymous users can still load the SKU.
        if (ApplicationWeekend.isLoggedIn(this)) {
            request_params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        HttpHelper.post(this, AppConfig.skuGetUrl, request_params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Submit stays disabled while the loaded response is handled, so the form cannot
                // be sent before mainSku is in place.
                submitButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs once the request ends. Enabling depends only on whether a SKU was
                // parsed, so a failed or empty load leaves submit disabled.
                submitButton.setEnabled(mainSku != null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                // The TypeToken keeps the generic type so Gson can build the ProductSku inside
                // RestResult. A null result means the response could not be parsed.
                RestResult<ProductSku> result = (RestResult<ProductSku>) JsonHelper.fromJson(response, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                if (result == null) {
                    ToastUtils.showToast(ProductBookingOrderActivity.this.context, "获取套餐详情失败，请稍后重试！");
                } else {
                    if (result.isSucceed()) {
                        mainSku = result.getData();
                        if (mainSku != null) {
                            // Reserve target type 0 books this same SKU: it shows the SKU name and
                            // the quantity row and hides the target SKU list.
                            if (mainSku.getReserve_target_type() == 0) {
                                skuNameView.setVisibility(View.VISIBLE);
                                amountLayout.setVisibility(View.VISIBLE);
                                otherSkuLayout.setVisibility(View.GONE);
                                skuNameView.setText(mainSku.getSku_name() == null ? "" : mainSku.getSku_name());


                                // The map is rebuilt from this SKU's hotel details only; other
                                // detail types never get an entry.
                                checkoutDaysMap = new HashMap<>();
                                for (SkuDetail detail : mainSku.getDetails()) {
                                    if ("hotel".equals(detail.getBase_type())) {
                                        checkoutDaysMap.put(detail.getId(), detail.getContinuous_day_num());
                                    }
                                }

                                // Only the first detail decides whether a session is needed. The
                                // details list must hold at least one entry here, or get(0)
                                // throws.
                                currentDetail = mainSku.getDetails().get(0);
                                if (currentDetail.getIs_screening() == 1) {//需要选择场次
                                    showTimeLayout.setVisibility(View.VISIBLE);
                                    // The session button is looked up here and in the SKU
                                    // selection listener, not in initViews, so showTimeButton
                                    // stays null unless a SKU needing sessions has been shown.
                                    showTimeButton = (Button) findViewById(R.id.btn_show_time);
                                    setRightDrawable(R.string.ico_arrows_right, showTimeButton, 16, R.color.green);
                                    showTimeButton.setOnClickListener(clickListener);
                                    // A fresh cache per SKU keeps session lists from another SKU's
                                    // detail out of the date lookup.
                                    circusCache = new HashMap<>();
                                } else {
                                    showTimeLayout.setVisibility(View.GONE);
                                }
                            } else if (mainSku.getReserve_target_type() == 1) {
                                skuNameView.setVisibility(View.GONE);
                                amountLayout.setVisibility(View.GONE);
                                otherSkuLayout.setVisibility(View.VISIBLE);
                                productNameView.setText(mainSku.getProduct_name());
                                List<ProductSku> otherSkus = mainSku.getTarget_skus();
                                if (otherSkus != null && otherSkus.size() > 0) {
                                    // addAll appends to the adapter's list. The load runs once per
                                    // onCreate, so the list starts out empty here.
                                    targetSkus.addAll(otherSkus);
                                    productAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        if (mainSku != null) {
                            explainView.setText(mainSku.getReserve_explain());
                        }
                        // No travel date exists yet at this point, so every child row gets an
                        // empty allowed date list. The rows are rebuilt once a date comes back
                        // under REQUEST_PRICE.
                        if (mainSku != null && "set".equals(mainSku.getBase_type())) {
                            showChildProducts(mainSku.getDetails());
                        }
                    } else {
                        ToastUtils.showToast(ProductBookingOrderActivity.this.context, "获取套餐详情失败，请稍后重试！");
                    }
                }
            }
        });
    }

    private void initViews() {
        setTitle("预约信息");
        // Same view as submitButton below; this reference is only used to set the label.
        Button submitBtn = ((Button) findViewById(R.id.btn_submit));
        submitBtn.setText("提交预约");
        // Both the order price area and the price detail link are hidden on this screen.
        findViewById(R.id.fl_order_price).setVisibility(View.GONE);
        numberSelector = (AddAndSubView) findViewById(R.id.aas_num);
        numberSelector.setButtonTexts(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        // Each quantity change resizes the contact rows through NumChangeHandler.
        numberSelector.setButtonClickInterface(new NumChangeHandler());

        productListView = (MyListView) findViewById(R.id.lv_product);
        targetSkus = new ArrayList<>();
        productAdapter = new BookingProductAdapter(targetSkus, this);
        productAdapter.setListener(new BookingProductAdapter.OnSkuSelectListener() {
            @Override
            public void onSkuSelected(ProductSku sku) {
                super.onSkuSelected(sku);

                // Picking a target SKU redoes the setup that the load path does for type 0: hotel
                // day counts, the session requirement and the child rows, all taken from the newly
                // picked SKU.
                selectedSku = sku;
                // Clearing the date text forces a new date pick for this SKU. It also makes
                // buildDatePriceList return empty lists for the child rows built below.
                sellDateButton.setText("");
                checkoutDaysMap = new HashMap<>();
                for (SkuDetail detail : selectedSku.getDetails()) {
                    if ("hotel".equals(detail.getBase_type())) {
                        checkoutDaysMap.put(detail.getId(), detail.getContinuous_day_num());
                    }
                }

                currentDetail = selectedSku.getDetails().get(0);
                if (currentDetail.getIs_screening() == 1) {//需要选择场次
                    showTimeLayout.setVisibility(View.VISIBLE);
                    showTimeButton = (Button) findViewById(R.id.btn_show_time);
                    setRightDrawable(R.string.ico_arrows_right, showTimeButton, 16, R.color.green);
                    showTimeButton.setOnClickListener(clickListener);
                    circusCache = new HashMap<>();
                } else {
                    showTimeLayout.setVisibility(View.GONE);
                }

                if ("set".equals(selectedSku.getBase_type())) {
                    showChildProducts(selectedSku.getDetails());
                } else {
                    // Null removes the child rows left over from a previously picked set SKU.
                    showChildProducts(null);
                }
            }
        });
        productListView.setAdapter(productAdapter);

        // Both the row and the button open the date picker through the same case.
        findViewById(R.id.ll_sell_date).setOnClickListener(clickListener);

        sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        sellDateButton.setOnClickListener(clickListener);
        setRightDrawable(R.string.ico_arrows_right, sellDateButton, 16, R.color.green);
        proofNoLayout = (FlowLayout) findViewById(R.id.flow_layout);
        proofNoInput = (EditText) findViewById(R.id.et_proof_no);
        differencePriceView = (TextView) findViewById(R.id.tv_difference_price);

        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);

        findViewById(R.id.tv_price_detail).setVisibility(View.GONE);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_passenger).setOnClickListener(clickListener);

        contactsContainer = (LinearLayout) findViewById(R.id.ll_contacts);

        skuNameView = (TextView) findViewById(R.id.tv_sku_name);
        amountLayout = (LinearLayout) findViewById(R.id.activity_product_booking_order_ll_amount);
        otherSkuLayout = (LinearLayout) findViewById(R.id.ll_sku_other);
        showTimeLayout = (LinearLayout) findViewById(R.id.ll_show_time);

        productNameView = (TextView) findViewById(R.id.tv_product_name);
        explainView = (TextView) findViewById(R.id.tv_booking_illustration);

        childProductContainer = (LinearLayout) findViewById(R.id.ll_child_product);

        // Starts with one contact row. Later quantity changes adjust the row count from here.
        setContactsCount(1);//初始化联系人
        numberSelector.setMaxStr("最多可预约%d份");
    }

    /**
     * 展示套餐子项
     *
     * @param details 子项列表
     */
    private void showChildProducts(List<SkuDetail> details) {
        // Old rows and map entries are cleared first, so repeated calls after a SKU or date change
        // do not stack rows. Any child dates picked earlier are dropped.
        childProductContainer.removeAllViews();
        childDateViews.clear();

        if (null != details && details.size() > 0) {
            for (int i = 0; i < details.size(); i++) {
                SkuDetail detail = details.get(i);
                LinearLayout childView = (LinearLayout) getLayoutInflater().inflate(R.layout.item_booking_child_product, childProductContainer, false);
                MyTextView ico = (MyTextView) childView.findViewById(R.id.mtv_ico);
                TextView name = (TextView) childView.findViewById(R.id.tv_product_name);
                TextView dateTitle = (TextView) childView.findViewById(R.id.tv_date_title);
                TextView date = (TextView) childView.findViewById(R.id.tv_date);
                // Each date view carries its allowed date list as its tag, computed from the
                // travel date at build time. ChildProductDateOnClickListener reads it back when
                // the view is tapped.
                date.setTag(buildDatePriceList(detail));
                date.setOnClickListener(new ChildProductDateOnClickListener(date));
                childDateViews.put(detail, date);
                // Hotel children use check-in wording and the building icon. Every other type gets
                // the icon AppUtils maps from its base type.
                if ("hotel".equals(detail.getBase_type())) {
                    ico.setText(getResources().getString(R.string.ico_building));
                    dateTitle.setText("入住日期");
                    date.setText("选择入住日期");
                } else {
                    ico.setText(AppUtils.getIconForType(getResources(), detail.getBase_type()));
                    dateTitle.setText("游玩日期");
                    date.setText("选择游玩日期");
                }
                name.setText(detail.getGoods_name());
                childProductContainer.addView(childView);
            }
        }
    }

    /**
     * Builds the days a child item may use as a window from start to end: start begins at today
     * and end has no bound. Each limit whose fields are present narrows the window, then days
     * listed as unusable are dropped. The result is empty when the travel date is not valid, no
     * limit supplied an end, or the window is empty.
     */
    private List<PriceListResult> buildDatePriceList(SkuDetail childSku) {
        String selectedDate = sellDateButton.getText().toString();
        List<PriceListResult> dateList = new ArrayList<>();
        if (AppUtils.isValidDate(selectedDate)) {
            Calendar selectedCalendar = AppUtils.parseCalendarDate(selectedDate);
            if (null != selectedCalendar) {
                // Formatting and parsing today keeps only its day, so the day count below works
                // from a day boundary.
                Calendar startCalendar = AppUtils.parseCalendarDate(AppUtils.formatCalendarDate(Calendar.getInstance()));
                Calendar endCalendar = null;
                Date useStartDate = childSku.getUse_start_date();
                Date useEndDate = childSku.getUse_end_date();
                // The validity window applies only when both dates exist: start moves up to the
                // use start date if that is later, and end becomes the use end date.
                if (null != useStartDate && null != useEndDate) {//过滤预售/有效期
                    if (useStartDate.after(startCalendar.getTime())) {
                        startCalendar = Calendar.getInstance();
                        startCalendar.setTime(useStartDate);
                    }
                    endCalendar = Calendar.getInstance();
                    endCalendar.setTime(useEndDate);
                }
                Integer beforeDays = childSku.getUse_start_days();
                Integer afterDays = childSku.getUse_end_days();
                // Both offsets are added to the travel date as given. Start becomes the later of
                // itself and travel date plus beforeDays, and end the earlier of itself and travel
                // date plus afterDays. Example: travel day T with offsets -1 and 2 limits the
                // window to T-1 through T+2.
                if (null != beforeDays && null != afterDays) {//过滤提前、延后
                    Calendar beforeCalendar = Calendar.getInstance();
                    Calendar afterCalendar = Calendar.getInstance();
                    beforeCalendar.setTime(selectedCalendar.getTime());
                    afterCalendar.setTime(selectedCalendar.getTime());
                    beforeCalendar.add(Calendar.DATE, beforeDays);
                    afterCalendar.add(Calendar.DATE, afterDays);
                    if (startCalendar.before(beforeCalendar)) {
                        startCalendar = beforeCalendar;
                    }
                    if (null == endCalendar || endCalendar.after(afterCalendar)) {
                        endCalendar = afterCalendar;
                    }
                }
                Integer conti = childSku.getSold_valid_days();
                // The sold-valid-days limit keeps the window within today through today plus that
                // many days, for example today to today+3 when it is 3.
                if (null != conti) {//过滤连票
                    Calendar startC = AppUtils.parseCalendarDate(AppUtils.formatCalendarDate(Calendar.getInstance()));
                    Calendar endC = AppUtils.parseCalendarDate(AppUtils.formatCalendarDate(Calendar.getInstance()));
                    endC.add(Calendar.DATE, conti);
                    if (startCalendar.before(startC)) {
                        startCalendar = startC;
                    }
                    if (null == endCalendar || endCalendar.after(endC)) {
                        endCalendar = endC;
                    }
                }
                // A missing end bound or an end before start produces no dates at all.
                if (null != endCalendar && !endCalendar.before(startCalendar)) {
                    Logger.logError("end: " + endCalendar.getTimeInMillis() + " " + AppUtils.formatCalendarDate(endCalendar) + " start: " + startCalendar.getTimeInMillis() + " " + AppUtils.formatCalendarDate(startCalendar));
                    // Whole days between the two times, plus one so both ends count. For example,
                    // start at day 1 midnight and end at day 3 midnight gives 172800000 / 86400000
                    // + 1 = 3. Integer division drops any partial day when end carries a time of
                    // day.
                    int between = (int) ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24)) + 1;
                    Logger.logError("day: " + between);
                    String unableDate = childSku.getUnusable_date();
                    for (int i = 0; i < between; i++) {
                        // The unusable dates are matched as a substring of that field against the
                        // yyyy-MM-dd form of each day. A null field allows every day.
                        if (unableDate == null || !unableDate.contains(AppUtils.formatDate(startCalendar.getTime(), "yyyy-MM-dd"))) {
                            PriceListResult price = new PriceListResult();
                            price.setSalable(true);
                            price.setDate(startCalendar.getTime());
                            dateList.add(price);
                        }
                        // Advances start in place. Start may be the same object as one of the
                        // local calendars above, and all of them are discarded after this method.
                        startCalendar.add(Calendar.DATE, 1);
                    }
                }
            }
        }
        return dateList;
    }

    @SuppressLint("InflateParams")
    private void setContactsCount(int count) {
        int childCount = contactsContainer.getChildCount();
        if (childCount > count) {
            for (int i = childCount; i > count; i--) {
                contactsContainer.removeViewAt(i - 1);
            }
            ((LinearLayout) contactsContainer.getChildAt(count - 1)).findViewById(R.id.v_contacts_line).setVisibility(View.GONE);
        } else {
            for (int i = childCount; i < count; i++) {
                // Inflated without a parent, hence the lint suppression, so addView supplies the
                // layout params.
                View view = LayoutInflater.from(context).inflate(R.layout.item_contacts, null);
                contactsContainer.addView(view, i);
                if (i == count - 1) {
                    if (i - 1 >= 0) {
                        contactsContainer.getChildAt(i - 1).findViewById(R.id.v_contacts_line).setVisibility(View.VISIBLE);
                    }
                    view.findViewById(R.id.v_contacts_line).setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * One listener serves the page buttons and both buttons of the confirm dialog, so the dialog's
     * clicks also arrive in this switch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Created on the first valid submit and reused afterwards.
        private Dialog confirmDialog;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_sell_date:
                case R.id.btn_sell_date:
                    Intent intent = new Intent();
                    intent.setClass(context, SelectDateActivity.class);

                    // sku_id for the picker is the picked target SKU for type 1, and a missing
                    // pick stops here with a toast. For other types it is the launch id. When
                    // mainSku has not loaded, no sku_id is added at all.
                    if (null != mainSku) {
                        if (mainSku.getReserve_target_type() == 1) {
                            if (null == selectedSku) {
                                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约产品");
                                return;
                            }
                            intent.putExtra("sku_id", selectedSku.getId());
                        } else {
                            intent.putExtra("sku_id", skuId);
                        }
                    }

                    // The current date text lets the picker start from the existing choice. The
                    // flag key is used with the spelling shown.
                    intent.putExtra("current_date", sellDateButton.getText().toString());
                    intent.putExtra("booking_orrder", true);
                    startActivityForResult(intent, REQUEST_PRICE);
                    break;

                case R.id.btn_show_time:
                    // Sessions are cached per travel date. A hit opens the popup directly; a miss
                    // or an empty list refetches using the first detail of the active SKU.
                    // circusCache exists only when the active SKU needs sessions, and only then is
                    // this button shown and wired.
                    List<CircusDataResult> cDataList = circusCache.get(sellDateButton.getText().toString());
                    if (null == cDataList || cDataList.size() == 0) {
                        if (mainSku.getReserve_target_type() == 0) {
                            currentDetail = mainSku.getDetails().get(0);
                        } else {
                            if (null == selectedSku) {
                                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约产品");
                                return;
                            }
                            currentDetail = selectedSku.getDetails().get(0);
                        }
                        fetchCircusTimes(currentDetail, sellDateButton);
                    } else {
                        showCircusPopup(cDataList);
                    }
                    break;

                case R.id.btn_confirm:
                    addProofNo();
                    break;

                case R.id.btn_submit:
                    // Logged-out users go to login with request code 105 instead of submitting.
                    if (!ApplicationWeekend.isLoggedIn(ProductBookingOrderActivity.this)) {
                        Intent intentLogin = new Intent();
                        intentLogin.setClass(ProductBookingOrderActivity.this, LoginActivity.class);
                        intentLogin.putExtra("trunFlag", 105);
                        startActivityForResult(intentLogin, 105);
                    } else {
                        // The confirmation dialog is shown only after validation passes. Its left
                        // view confirms and submits; its right view only dismisses.
                        if (validateBooking()) {
                            if (null == confirmDialog) {
                                confirmDialog = DialogFactory.createMessageDialog(ProductBookingOrderActivity.this, "预约号一经兑换使用后,不设退换!", "确认", "取消", R.color.green, R.color.content_text_color);
                                confirmDialog.findViewById(R.id.tv_left).setOnClickListener(this);
                                confirmDialog.findViewById(R.id.tv_right).setOnClickListener(this);
                            }
                            confirmDialog.show();
                        }
                    }
                    break;

                case R.id.btn_passenger:
                    if (!ApplicationWeekend.isLoggedIn(ProductBookingOrderActivity.this)) {
                        Intent intentLogin = new Intent();
                        intentLogin.setClass(ProductBookingOrderActivity.this, LoginActivity.class);
                        intentLogin.putExtra("trunFlag", 105);
                        startActivityForResult(intentLogin, 105);
                    } else {
                        // The picker receives the current quantity as "count" and the previous
                        // selection so it can start from them.
                        intent = new Intent();
                        intent.setClass(context, SelectCommonInfoActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("title", "选择游客");
                        intent.putExtra("count", numberSelector.getNum());
                        intent.putExtra("contacts", (Serializable) contacts);
                        startActivityForResult(intent, REQUEST_CONTACTS);
                    }
                    break;

                case R.id.tv_left:
                    confirmDialog.dismiss();
                    submitBooking();
                    break;

                case R.id.tv_right:
                    confirmDialog.dismiss();
                    break;
            }
        }

        // Checks run in this order and stop at the first failure with a toast: target SKU picked
        // for type 1, at least one checked proof number, travel date, session when required, a
        // valid date on every child row, then a name and mobile on every contact row.
        private boolean validateBooking() {
            if (null != mainSku && mainSku.getDetails().size() > 0) {
                if (mainSku.getReserve_target_type() == 1 && null == selectedSku) {
                    ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约产品");
                    return false;
                }
            }
            if (proofNos.size() < 1) {
                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约号");
                return false;
            }

            if (StringUtils.isEmpty(sellDateButton.getText().toString())) {
                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择出游时间");
                return false;
            }

            if (currentDetail.getIs_screening() == 1 && null == selectedCircus) {//需要选择场次
                ToastUtils.showToast(context, "请选择大马戏场次");
                return false;
            }

            // Each child row must hold a parsable date rather than its placeholder text, which is
            // how an unpicked child is detected.
            if (childDateViews.size() > 0) {
                for (Map.Entry<SkuDetail, TextView> entry : childDateViews.entrySet()) {
                    if (!AppUtils.isValidDate(entry.getValue().getText().toString())) {
                        ToastUtils.showToast(context, "请选择'" + entry.getKey().getGoods_name() + "'日期");
                        return false;
                    }
                }
            }

            int contactsCount = contactsContainer.getChildCount();
            for (int i = 0; i < contactsCount; i++) {
                View contacts = contactsContainer.getChildAt(i);
                String contactsName = ((EditText) contacts.findViewById(R.id.et_name)).getText().toString();
                if (StringUtils.isEmpty(contactsName)) {
                    ToastUtils.showToast(context, "第" + (i + 1) + "位游客姓名不能为空");
                    return false;
                }
                String contactsMobile = ((EditText) contacts.findViewById(R.id.et_mobile)).getText().toString();
                if (StringUtils.isEmpty(contactsMobile)) {
                    ToastUtils.showToast(context, "第" + (i + 1) + "位游客联系手机不能为空");
                    return false;
                }
            }
            return true;
        }

        // Builds indexed form parameters, for example two contact rows give tourists[0].* and
        // tourists[1].*. Each tourist gets the current detail id and id card type "1". Proof
        // numbers follow as proof_nos[i].
        private void submitBooking() {
            if (null != mainSku) {
                String date = sellDateButton.getText().toString();
                int count = contactsContainer.getChildCount();
                Request_Params request_params = new Request_Params(true);
                request_params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(ProductBookingOrderActivity.this));
                for (int i = 0; i < count; i++) {
                    View contact = contactsContainer.getChildAt(i);
                    String contactsName = ((EditText) contact.findViewById(R.id.et_name)).getText().toString();
                    request_params.put("tourists[" + i + "].name", contactsName);
                    String contactsMobile = ((EditText) contact.findViewById(R.id.et_mobile)).getText().toString();
                    request_params.put("tourists[" + i + "].mobile", contactsMobile);
                    request_params.put("tourists[" + i + "].sku_detail_id", currentDetail.getId());
                    request_params.put("tourists[" + i + "].id_card_type", "1");
                }
                for (int i = 0; i < proofNos.size(); i++) {
                    request_params.put("proof_nos[" + i + "]", proofNos.get(i).toString());
                }
                // sku_id is always the launch id. rev_sku_id is the picked target SKU for type 1,
                // or the launch id otherwise.
                request_params.put("sku_id", skuId);
                if (null != mainSku) {
                    if (mainSku.getReserve_target_type() == 1) {//1-其它sku产品
                        if (null != selectedSku) {
                            request_params.put("rev_sku_id", selectedSku.getId());
                        }
                    } else {
                        request_params.put("rev_sku_id", skuId);
                    }
                }
                // Detail parameters come from the picked SKU when there is one, and otherwise from
                // mainSku. Set SKUs send each child's own date from childDateViews, and a hotel
                // checkout is its check-in plus that child's continuous days. Non-set SKUs send
                // the single travel date for every detail.
                if (null != selectedSku) {//套餐子单项
                    if (null != selectedSku.getDetails()) {
                        if ("set".equals(selectedSku.getBase_type())) {//是套餐
                            for (int i = 0; i < selectedSku.getDetails().size(); i++) {
                                SkuDetail skuDetail = selectedSku.getDetails().get(i);
                                request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                if (childDateViews.containsKey(skuDetail)) {
                                    TextView dateView = childDateViews.get(skuDetail);
                                    if ("hotel".equals(skuDetail.getBase_type())) {
                                        request_params.put("details[" + i + "].checkin_time", dateView.getText().toString());
                                        request_params.put("details[" + i + "].checkout_time", AppUtils.addDaysToDate(dateView.getText().toString(), skuDetail.getContinuous_day_num()));
                                    } else {
                                        request_params.put("details[" + i + "].tour_date", dateView.getText().toString());
                                    }
                                }
                            }
                        } else {//非套餐
                            for (int i = 0; i < selectedSku.getDetails().size(); i++) {
                                SkuDetail skuDetail = selectedSku.getDetails().get(i);
                                request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                if ("hotel".equals(skuDetail.getBase_type())) {
                                    request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                    request_params.put("details[" + i + "].checkin_time", date);
                                    // Hotel checkout uses the day count stored for this detail id
                                    // when the SKU was loaded or picked.
                                    if (null != checkoutDaysMap) {
                                        request_params.put("details[" + i + "].checkout_time", AppUtils.addDaysToDate(date, checkoutDaysMap.get(skuDetail.getId())));
                                    }
                                } else {
                                    request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                    request_params.put("details[" + i + "].tour_date", date);
                                }
                            }
                        }
                    }
                } else {
                    if (null != mainSku.getDetails()) {//子单项
                        if ("set".equals(mainSku.getBase_type())) {//是套餐
                            for (int i = 0; i < mainSku.getDetails().size(); i++) {
                                SkuDetail skuDetail = mainSku.getDetails().get(i);
                                request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                if (childDateViews.containsKey(skuDetail)) {
                                    TextView dateView = childDateViews.get(skuDetail);
                                    if ("hotel".equals(skuDetail.getBase_type())) {
                                        request_params.put("details[" + i + "].checkin_time", dateView.getText().toString());
                                        request_params.put("details[" + i + "].checkout_time", AppUtils.addDaysToDate(dateView.getText().toString(), skuDetail.getContinuous_day_num()));
                                    } else {
                                        request_params.put("details[" + i + "].tour_date", dateView.getText().toString());
                                    }
                                }
                            }
                        } else {//非套餐
                            for (int i = 0; i < mainSku.getDetails().size(); i++) {
                                SkuDetail skuDetail = mainSku.getDetails().get(i);
                                request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                if ("hotel".equals(skuDetail.getBase_type())) {
                                    request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                    request_params.put("details[" + i + "].checkin_time", date);
                                    if (null != checkoutDaysMap) {
                                        request_params.put("details[" + i + "].checkout_time", AppUtils.addDaysToDate(date, checkoutDaysMap.get(skuDetail.getId())));
                                    }
                                } else {
                                    // Only this branch, a non-set mainSku with a non-hotel detail,
                                    // sends the selector quantity as order_count.
                                    request_params.put("details[" + i + "].order_count", numberSelector.getNum());
                                    request_params.put("details[" + i + "].sku_detail_id", skuDetail.getId());
                                    request_params.put("details[" + i + "].tour_date", date);
                                }
                            }
                        }
                    }
                }

                // Submit is disabled from request start to finish so repeated taps cannot send the
                // booking twice. On success the confirmation screen is told which screen it came
                // from. An unparsable response shows nothing.
                HttpHelper.get(ProductBookingOrderActivity.this, AppConfig.orderReserveUrl, request_params, new LoadingResponseHandler(ProductBookingOrderActivity.this, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        RestResult result = (RestResult) JsonHelper.fromJson(responseString, new TypeToken<RestResult<?>>() {
                        }.getType());
                        if (result != null) {
                            if (result.isSucceed()) {
                                Intent intent = new Intent(ProductBookingOrderActivity.this, OrderConfirmActivity.class);
                                intent.putExtra("from", ProductBookingOrderActivity.class.getSimpleName());
                                startActivity(intent);
                            } else {
                                ToastUtils.showToast(ProductBookingOrderActivity.this, StringUtils.isEmpty(result.getRet_msg()) ? "预约失败" : result.getRet_msg());
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        submitButton.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        submitButton.setEnabled(true);
                    }
                });
            }
        }
    };

    /**
     * 获取演出场次
     */
    private void fetchCircusTimes(SkuDetail sku, Button view) {
        // A valid travel date is required before fetching. It is captured final so the cache key
        // below is the date the request was made for, even if the user changes it meanwhile.
        final String date = view.getText().toString();
        if (!AppUtils.isValidDate(date)) {
            ToastUtils.showToast(context, "请选择出游时间");
            return;
        }
        Request_Params request_params = new Request_Params(true);
        request_params.put("sku_detail_id", sku.getId());
        request_params.put("date", date);
        HttpHelper.post(this, AppConfig.screeningListUrl, request_params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                RestResult<List<CircusDataResult>> result = (RestResult<List<CircusDataResult>>) JsonHelper.fromJson(responseString, new TypeToken<RestResult<List<CircusDataResult>>>() {
                }.getType());
                if (null == result || !result.isSucceed()) {
                    ToastUtils.showToast(ProductBookingOrderActivity.this.context, null == result ? "获取场次信息失败，请稍后重试" : result.getRet_msg());
                } else {
                    List<CircusDataResult> cDataList = result.getData();
                    if (cDataList == null || cDataList.size() == 0) {
                        ToastUtils.showToast(ProductBookingOrderActivity.this.context, "无场次可选择，请选择其它日期");
                    } else {
                        // Only non-empty lists are cached, so a date with no sessions is asked for
                        // again on the next tap.
                        circusCache.put(date, cDataList);
                        showCircusPopup(cDataList);
                    }
                }
            }
        });
    }

    /**
     * 展示演出场次选择
     */
    private void showCircusPopup(List<CircusDataResult> cDataList) {
        // The current selection is handed to the popup, and the callback writes into
        // showTimeButton.
        ShowTimePopupWindow popupWindow = new ShowTimePopupWindow(context, cDataList, new CircusSelectCallback(showTimeButton), selectedCircus);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setWindowAlpha(context, 1f);
            }
        });
        // Shown centered over the content view. The window is dimmed to 0.75 alpha while the popup
        // is open, and onDismiss restores it to 1.
        popupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        AppUtils.setWindowAlpha(context, 0.75f);
    }

    private void addProofNo() {
        // Input is trimmed, and blank entries stop with a toast before any button is created.
        final String proofNo = proofNoInput.getText().toString().trim();
        if (StringUtils.isEmpty(proofNo)) {
            ToastUtils.showToast(ProductBookingOrderActivity.this, "请输入预约号");
            return;
        }
        // The input is cleared so the next number can be typed at once.
        proofNoInput.setText("");
        final CheckableButton flowButton = new CheckableButton(ProductBookingOrderActivity.this);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(context, 36));
        // The right and bottom margins are raw pixels, while the 36 height above was converted
        // from dp.
        layoutParams.setMargins(0, 0, 30, 30);
        flowButton.setLayoutParams(layoutParams);
        flowButton.setGravity(Gravity.CENTER);
        flowButton.setTextSize(14);
        flowButton.setTextColor(getResources().getColor(R.color.portion_text));
        flowButton.setBackgroundResource(R.drawable.checkable_background);
        flowButton.setText(proofNo);
        // The listener is attached before setChecked(true), so the initial checked state can reach
        // proofNos through it.
        flowButton.setOnCheckedChangeWidgetListener(new CheckableButton.OnCheckedChangeWidgetListener() {
            @Override
            public void onCheckedChanged(CheckableButton buttonView, boolean isChecked) {
                if (isChecked) proofNos.add(proofNo);
                else proofNos.remove(proofNo);
            }
        });
        flowButton.setChecked(true);
        proofNoLayout.addView(flowButton);

    }

    /**
     * Request codes that tell onActivityResult which picker returned. Login uses the literal 105
     * instead.
     */
    private final int REQUEST_CONTACTS = 102;
    private final int REQUEST_DIFFERENCE = 103;
    private final int REQUEST_PRICE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONTACTS:
                if (resultCode == RESULT_OK && data != null) {
                    // Rows are filled in order from the chosen list. Rows past its end are
                    // blanked, and extra contacts beyond the row count are kept in contacts only.
                    // Example: 3 rows and 2 chosen fill rows 0 and 1 and blank row 2.
                    List<ContactsVo> chooseContacts = (List<ContactsVo>) data.getSerializableExtra("contacts");
                    if (chooseContacts != null) {
                        contacts.clear();
                        contacts.addAll(chooseContacts);
                        int childCount = contactsContainer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View view = contactsContainer.getChildAt(i);
                            TextView name = (TextView) view.findViewById(R.id.et_name);
                            TextView mobile = (TextView) view.findViewById(R.id.et_mobile);
                            if (i < chooseContacts.size()) {
                                ContactsVo contactsVo = chooseContacts.get(i);
                                name.setText(contactsVo.getName());
                                mobile.setText(contactsVo.getMobile());
                            } else {
                                name.setText("");
                                mobile.setText("");
                            }
                        }
                    }
                }
                break;

            case REQUEST_PRICE:
                if (resultCode == RESULT_OK && data != null) {
                    PriceListResult price = (PriceListResult) data.getSerializableExtra("date");
                    // The first ten characters of the tour date become the travel date shown on
                    // the button.
                    String date = price.getTour_date().substring(0, 10);
                    salePrice = price.getSale_price();
                    sellDateButton.setText(date);
                    // Sessions depend on the date, so the old choice is dropped and the button
                    // goes back to its prompt.
                    if (currentDetail.getIs_screening() == 1) {
                        selectedCircus = null;
                        showTimeButton.setText("选择场次");
                    }
                    // Rebuilding the child rows recomputes each allowed window from the new travel
                    // date and clears dates picked earlier. Type 1 needs a picked SKU here; the
                    // date button enforces that before the picker opens.
                    if (mainSku.getReserve_target_type() == 0) {
                        if ("set".equals(mainSku.getBase_type())) {
                            showChildProducts(mainSku.getDetails());
                        }
                    } else if (mainSku.getReserve_target_type() == 1) {
                        if ("set".equals(selectedSku.getBase_type())) {
                            showChildProducts(selectedSku.getDetails());
                        }
                    }
                }
                break;

            case REQUEST_DIFFERENCE:
                if (resultCode == RESULT_OK && data != null) {
                    // The picked child date is written to the view remembered when its picker was
                    // opened.
                    PriceListResult price = (PriceListResult) data.getSerializableExtra("date");
                    String date = price.getTour_date().substring(0, 10);
                    if (date != null && selectedDateView != null) {
                        selectedDateView.setText(date);
                    }

                }
                break;
        }
    }

    /**
     * 选择场次后更新场次按钮
     */
    class CircusSelectCallback implements ShowTimePopupWindow.ShowTimeListener {
        private Button button;

        public CircusSelectCallback(Button button) {
            this.button = button;
        }

        @Override
        public void onShowTimeSelected(String time, CircusDataResult data) {
            button.setTextColor(Color.parseColor("#5EB462"));
            button.setText(time);
            selectedCircus = data;
        }

    }

    /**
     * Reads the selector's current number rather than the callback argument, and resizes the
     * contact rows to match it.
     */
    class NumChangeHandler implements AddAndSubView.NumChangeListener {

        @SuppressLint("InflateParams")
        @Override
        public void onButtonClick(int newNum, boolean isMax) {
            setContactsCount(numberSelector.getNum());
        }
    }

    /**
     * Date view of the child row whose picker is open. It is set when the picker starts and read
     * when REQUEST_DIFFERENCE returns.
     */
    TextView selectedDateView;

    /**
     * Opens the date picker limited to the list stored in the row's tag, but only once a valid
     * travel date exists. The list may be empty if the child's window has no days.
     */
    class ChildProductDateOnClickListener implements View.OnClickListener {
        private TextView dateView;

        public ChildProductDateOnClickListener(TextView dateView) {
            this.dateView = dateView;
        }

        @Override
        public void onClick(View v) {
            List<PriceListResult> dateList = (List<PriceListResult>) dateView.getTag();
            if (AppUtils.isValidDate(sellDateButton.getText().toString())) {
                Intent intent = new Intent();
                intent.setClass(context, SelectDateActivity.class);
                intent.putExtra("date_list", (Serializable) dateList);
                startActivityForResult(intent, REQUEST_DIFFERENCE);
                selectedDateView = dateView;
            } else {
                ToastUtils.showToast(context, "请选择出游时间");
            }
        }
    }
}
