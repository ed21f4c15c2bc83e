/*
 * Shopping cart screen that turns an itinerary passed in the launching intent into cart rows,
 * saves that itinerary to the server, and lets the user select rows, remove them, change
 * quantities and dates, and then place an order. initModes reads the itinerary items, keeps
 * salable ones, merges repeated SKUs into one row by raising its buy count, and puts hotel rows
 * ahead of all other rows. initViews hands the row list to the adapter together with a Handler
 * whose messages drive the row edits below. Most edits end in refreshPrice, which asks the server
 * to price the selected rows and keeps the reply in tradePrice. submitOrder sends the same order
 * data plus the matched promotions from that reply, then opens the next screen chosen by the order
 * state the server returns.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ShoppingCartAdapter;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.TradePriceResult;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Relies on members not declared here, such as context, setTitle and setLeftButton, so they come
 * from DetailActivity; the activity is its own click listener for the settle button, the
 * select-all box and the left title button.
 */
public class ShoppingCartActivity extends DetailActivity implements View.OnClickListener {

    private ListView listView;
    private ShoppingCartAdapter adapter;
    /**
     * Cart rows in display order, hotel rows first and then every other type; the same list is
     * passed to the adapter, and each edit here is followed by notifyDataSetChanged so the list
     * view redraws.
     */
    private List<ShoppingMode> modes = new ArrayList<ShoppingMode>();
    private Calendar calendar = Calendar.getInstance();

    private TextView totalPriceView;
    private MyCheckBox selectAllBox;

    private double total = 0;
    /**
     * Index of the row whose date picker was opened last; it stays -1 until a picker is opened,
     * and onActivityResult ignores picked dates while it is -1.
     */
    private int selectedPosition = -1;
    /**
     * Last successful pricing reply from refreshPrice; null until one arrives, and submitOrder
     * reads its promotions.
     */
    private TradePriceResult tradePrice;

    /**
     * Mixed list from the intent holding travel headers and itinerary items; saveTravel uses the
     * headers to number the days, and initModes uses only the items.
     */
    private List<Object> travelData;
    private long travelId;
    /**
     * Sum of the buy counts of the selected rows, rebuilt by refreshPrice and submitOrder and
     * passed to the payment screen as order_count.
     */
    private int totalCount;

    private String distance;
    private String tags;
    private String setupDate;
    /**
     * When true the save request leaves out the id, so the itinerary is sent without travelId;
     * when false it is sent with travelId.
     */
    private boolean save;
    private String title;

    /**
     * One cart row: the itinerary item with its SKU, whether it is selected, whether it shows its
     * group header, the quantity, the start and end dates as yyyy-MM-dd strings with weekday
     * names, the price shown for it, and the night count for hotels.
     */
    public class ShoppingMode implements Serializable {
        private TravelItinerary.Item item;
        private boolean isSelect;
        private boolean isShowType;
        /**
         * Starts at 1; initModes raises it to the SKU's minimum order count when that is above 1,
         * and adds one for each repeat of the same SKU.
         */
        private int buyCount = 1;
        private String tour_date;
        private String tour_week;
        private String date_end;
        private String week_end;
        /**
         * Starts as the SKU sale price and is overwritten by the server's per-SKU total each time
         * a pricing reply matches this row's SKU id.
         */
        private double price;
        private String logo_rsurl;
        /**
         * Set from the first SKU detail's continuous day count, or from the whole days between the
         * start and end date the user picks.
         */
        private int nightCount = 1;

        public int getNightCount() {
            return nightCount;
        }

        public void setNightCount(int nightCount) {
            this.nightCount = nightCount;
        }

        public String getTour_date() {
            return tour_date;
        }

        public void setTour_date(String tour_date) {
            this.tour_date = tour_date;
        }

        public String getTour_week() {
            return tour_week;
        }

        public void setTour_week(String tour_week) {
            this.tour_week = tour_week;
        }

        public String getDate_end() {
            return date_end;
        }

        public void setDate_end(String date_end) {
            this.date_end = date_end;
        }

        public String getWeek_end() {
            return week_end;
        }

        public void setWeek_end(String week_end) {
            this.week_end = week_end;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getLogo_rsurl() {
            return logo_rsurl;
        }

        public void setLogo_rsurl(String logo_rsurl) {
            this.logo_rsurl = logo_rsurl;
        }

        public boolean isShowType() {
            return isShowType;
        }

        public void setShowType(boolean isShowType) {
            this.isShowType = isShowType;
        }

        public TravelItinerary.Item getItem() {
            return item;
        }

        public void setItem(TravelItinerary.Item item) {
            this.item = item;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public int getBuyCount() {
            return buyCount;
        }

        public void setBuyCount(int buyCount) {
            this.buyCount = buyCount;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be read before initModes, because saveTravel runs inside it and reads
        // distance, tags, setupDate, save and title; initViews comes last because the adapter and
        // the first price refresh need the finished rows.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shopping_cart);
        this.distance = getIntent().getStringExtra("distance");
        this.tags = getIntent().getStringExtra("tags");
        this.setupDate = getIntent().getStringExtra("setupDate");
        this.save = getIntent().getBooleanExtra("save", false);
        this.title = getIntent().getStringExtra("title");
        this.initModes();
        this.initViews();
    }

    /**
     * Builds the rows from the intent extras and also fires the save request before any row
     * exists.
     */
    private void initModes() {
        this.travelData = (List<Object>) this.getIntent().getSerializableExtra("travelData");
        this.travelId = getIntent().getLongExtra("travelId", 0);
        if (this.travelData != null) {
            // The save goes out when the cart opens; its reply only shows a toast and does not
            // affect the rows.
            this.saveTravel(this.travelData);
        }
        List<ShoppingMode> hotelModes = new ArrayList<ShoppingMode>();
        List<ShoppingMode> restaurantModes = new ArrayList<ShoppingMode>();
        if (this.travelData != null) {
            for (int i = 0; i < this.travelData.size(); i++) {
                Object travelObject = this.travelData.get(i);
                if (travelObject instanceof TravelItinerary.Item) {
                    ShoppingMode mode = new ShoppingMode();
                    TravelItinerary.Item item = (TravelItinerary.Item) travelObject;
                    mode.setItem(item);
                    mode.setSelect(true);
                    TravelItinerary.Sku sku = item.getSku();
                    // Items without a SKU, or whose SKU is not salable, never become rows.
                    if (sku != null && sku.getSalable()) {
                        // A missing sale price becomes 0.0 until the first pricing reply replaces
                        // it.
                        mode.setPrice(sku.getSale_price() != null ? sku.getSale_price().doubleValue() : 0.0);
                        // The start date defaults to the SKU's first salable date, formatted as
                        // yyyy-MM-dd so the date helpers and later requests can use it.
                        if (sku.getFirst_salable_date() != null) {
                            String first_salable_date = AppUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
                            mode.setTour_date(first_salable_date);
                            mode.setTour_week(AppUtils.getWeekdayName(AppUtils.parseCalendarDate(first_salable_date)));
                            if ("hotel".equals(sku.getBase_type())) {
                                if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                                    // For hotels the end date is the start date plus the first
                                    // detail's continuous day count, so a two-night detail ends
                                    // two days after the first salable date; the night count comes
                                    // from the same value.
                                    mode.setNightCount(sku.getDetails().get(0).getContinuous_day_num());
                                    String end_day = AppUtils.addDaysToDate(first_salable_date, sku.getDetails().get(0).getContinuous_day_num());
                                    mode.setDate_end(end_day);
                                    mode.setWeek_end(AppUtils.getWeekdayName(AppUtils.parseCalendarDate(end_day)));
                                }
                            }
                        }
                        mode.setLogo_rsurl(sku.getLogo_rsurl());
                        // Quantity honours the minimum order count: a minimum of 3 gives 3, while
                        // a missing minimum or one of 0 or 1 gives 1.
                        if (sku.getMin_order_count() != null && sku.getMin_order_count() > 1) {
                            mode.setBuyCount(sku.getMin_order_count());
                        } else {
                            mode.setBuyCount(1);
                        }
                        // Items whose SKU has no base type are dropped here, after the fields
                        // above were filled.
                        if (sku.getBase_type() != null) {
                            if (sku.getBase_type().equals("hotel")) {//酒店产品
                                // Only the first row added to the hotel group shows the group
                                // header.
                                if (hotelModes.size() < 1) {
                                    mode.setShowType(true);
                                }
                                // Repeats are found by SKU id; each repeat adds exactly 1 to the
                                // existing row and the new row is discarded, so a hotel SKU with
                                // minimum 2 listed three times ends as one row with quantity 2 + 1
                                // + 1 = 4.
                                boolean exists = false;
                                for (int j = 0; j < hotelModes.size(); j++) {
                                    ShoppingMode mode1 = hotelModes.get(j);
                                    if (mode1.getItem().getSku().getId().longValue() == sku.getId().longValue()) {
                                        mode1.setBuyCount(mode1.getBuyCount() + 1);
                                        exists = true;
                                    }
                                }
                                if (!exists) {
                                    //判断hotel是否是同一个，是同一个，增加购买数量
                                    hotelModes.add(mode);
                                }
                            } else {// 其他产品类型 （非酒店的当做餐厅显示，都放在一起）
                                // Every non-hotel type shares this one group and one header flag.
                                if (restaurantModes.size() < 1) {
                                    mode.setShowType(true);
                                }
                                boolean exists = false;
                                for (int j = 0; j < restaurantModes.size(); j++) {
                                    ShoppingMode mode1 = restaurantModes.get(j);
                                    if (mode1.getItem().getSku().getId().longValue() == sku.getId().longValue()) {
                                        mode1.setBuyCount(mode1.getBuyCount() + 1);
                                        exists = true;
                                    }
                                }
                                if (!exists) {
                                    //判断产品是否是同一个，是同一个，增加购买数量
                                    restaurantModes.add(mode);
                                }
                            }
                        }
                    }
                }

            }
            // Hotels are added first, so each header flag set above lands on the first row of its
            // group in the combined list.
            this.modes.addAll(hotelModes);
            this.modes.addAll(restaurantModes);
        }
    }

    /**
     * Binds the rows to the list and the controls, then fetches the first price.
     */
    private void initViews() {
        this.setTitle("购物车");
        this.listView = (ListView) findViewById(R.id.sc_lv_product);
        // Row events arrive as messages on this handler, which is given to the adapter, and are
        // routed by CartMessageCallback.
        Handler handler = new Handler(new CartMessageCallback());
        this.adapter = new ShoppingCartAdapter(this.context, this.modes, handler);
        this.listView.setAdapter(this.adapter);
        this.findViewById(R.id.sc_btn_settle_accounts).setOnClickListener(this);
        this.selectAllBox = (MyCheckBox) findViewById(R.id.sc_cbox_select_all);
        // Starts checked because initModes marks every row selected.
        this.selectAllBox.setChecked(true);
        this.selectAllBox.setOnClickListener(this);
        this.setLeftButton(this);
        this.totalPriceView = (TextView) findViewById(R.id.sc_tv_total_price);
        // Asks the server for the starting total, since the rows so far hold only SKU sale prices.
        this.refreshPrice();
    }

    /**
     * Sends the itinerary as flat indexed parameters: each travel header starts a new day index
     * and resets the item index, so [header, item, item, header, item] becomes
     * travel_notes[0].items[0], travel_notes[0].items[1] and travel_notes[1].items[0].
     */
    private void saveTravel(List<Object> travelData) {
        Request_Params params = new Request_Params(true);
        // The session id is sent only when the user is logged in, here and in the pricing and
        // order requests.
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (!this.save) {
            params.put("id", this.travelId);
        }
        if (this.distance != null) {
            params.put("distance", this.distance);
        }
        if (this.tags != null) {
            params.put("tags", this.tags);
        }
        if (this.setupDate != null) {
            params.put("tour_date", this.setupDate);
        }
        if (this.title != null) {
            params.put("title", this.title);
        }
        int travelCount = 0;
        int itemCount = 0;
        for (int i = 0; i < travelData.size(); i++) {
            Object travelObject = this.travelData.get(i);
            if (travelObject instanceof TravelItinerary.Travel) {
                travelCount++;
                itemCount = 0;
            }
            if (travelObject instanceof TravelItinerary.Item) {
                TravelItinerary.Item item = (TravelItinerary.Item) travelObject;
                // Each item sends its id and timer, plus its SKU id when it has a SKU.
                params.put(String.format("travel_notes[%1$s].items[%2$s].id", (travelCount - 1), itemCount), item.getId());
                params.put(String.format("travel_notes[%1$s].items[%2$s].timer", (travelCount - 1), itemCount), item.getTimer());
                if (item.getSku() != null) {
                    params.put(String.format("travel_notes[%1$s].items[%2$s].sku_id", (travelCount - 1), itemCount), item.getSku().getId());
                }
                itemCount++;
            }
        }
        // On success a toast confirms only when the reply parses and reports success; on failure
        // the error text is shown as a toast after the base handler runs.
        HttpHelper.get(this, AppConfig.travelSaveUrl, params, new LoadingResponseHandler((Activity) this.context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult restResult = JsonHelper.fromJson(content, new TypeToken<RestResult>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    ToastUtils.showToast(ShoppingCartActivity.this.context, "保存成功");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(ShoppingCartActivity.this.context, error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Handles the settle button, the select-all box and the left title button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_btn_settle_accounts:
                // Settling needs at least one selected row; otherwise only a toast is shown and
                // nothing is sent.
                boolean unSelect = true;

                for (ShoppingMode shoppingMode : this.modes) {
                    if (shoppingMode.isSelect) {
                        unSelect = false;
                        break;
                    }
                }
                if (!unSelect) {
                    this.submitOrder();
                } else {
                    ToastUtils.showToast(this, "请选择要购物的产品");
                }
                break;
            case R.id.sc_cbox_select_all:
                // Applies the box's current checked state to every row and then reprices, so
                // clearing it shows a total of 0 without a request.
                boolean checked = this.selectAllBox.isChecked();
                for (int i = 0; i < this.modes.size(); i++) {
                    if (checked) {
                        this.modes.get(i).setSelect(true);
                    } else {
                        this.modes.get(i).setSelect(false);
                    }
                }
                this.adapter.notifyDataSetChanged();
                this.refreshPrice();
                break;
            case R.id.btn_left:
                // The left button opens a prompt dialog rather than leaving the screen directly.
                DialogHelper.showWarmPromptDialog(this);
                break;
        }
    }

    /**
     * Routes row messages by their what code: 0 removes, 1 toggles selection, 2 sets the quantity,
     * 3 and 4 open the start-date picker, and 5 opens the end-date picker; other codes are
     * ignored.
     */
    class CartMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://删除
                    removeItem(msg);
                    break;
                case 1://选中/取消选中
                    toggleSelect(msg);
                    break;
                case 2://修改购买数量
                    updateBuyCount(msg);
                    break;
                case 3://选择开始日期
                    openStartDatePicker(msg);
                    break;
                case 4://选择开始日期
                    openStartDatePicker(msg);
                    break;
                case 5://选择结束日期
                    openEndDatePicker(msg);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Handler.Callback defines.
            return false;
        }
    }

    /**
     * Expects msg.obj to be the SKU id as a Long and arg1 to be the row position; the position is
     * kept so the result of request code 1 can be written back to that row.
     */
    private void openStartDatePicker(Message msg) {
        Long skuId = (Long) msg.obj;
        selectedPosition = Integer.valueOf(msg.arg1);
        Intent intent = new Intent();
        intent.setClass(this, SelectDateActivity.class);
        intent.putExtra("sku_id", skuId);
        startActivityForResult(intent, 1);
    }

    /**
     * Same message layout as the start picker, but uses request code 2 and flags the picker as
     * choosing an end date.
     */
    private void openEndDatePicker(Message msg) {
        Long skuId = (Long) msg.obj;
        selectedPosition = Integer.valueOf(msg.arg1);
        Intent intent = new Intent();
        intent.setClass(this, SelectDateActivity.class);
        intent.putExtra("sku_id", skuId);
        intent.putExtra("is_end_date", true);
        TravelItinerary.Sku sku = this.modes.get(selectedPosition).getItem().getSku();
        // Suggests an end date equal to the row's start date plus the first detail's continuous
        // day count, so a start date with a 2-day detail suggests the day two days later; without
        // details no suggested date is sent.
        if (sku.getDetails() != null && sku.getDetails().size() > 0) {
            //计算结束日期
            String current_date = AppUtils.addDaysToDate(this.modes.get(selectedPosition).getTour_date(),
                    sku.getDetails().get(0).getContinuous_day_num());
            intent.putExtra("current_date", current_date);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Expects msg.obj to hold the row position.
     */
    private void removeItem(Message msg) {
        int itemPosition = (int) msg.obj;
        ShoppingMode modeMode = this.modes.get(itemPosition);
        // When the removed row carried the group header, the row after it takes the flag so the
        // header stays visible; nothing moves when it was the last row.
        if (modeMode.isShowType) {
            if (this.modes.size() > itemPosition + 1) {
                this.modes.get(itemPosition + 1).setShowType(true);
            }
        }
        this.modes.remove(itemPosition);
        this.adapter.notifyDataSetChanged();
        // Only selected rows count toward the price, so removing an unselected row needs no new
        // request.
        if (modeMode.isSelect()) {
            this.refreshPrice();
        }
    }

    /**
     * Expects msg.obj to be the row position and arg1 the new quantity; the quantity is taken as
     * given.
     */
    private void updateBuyCount(Message msg) {
        int itemPosition = (int) msg.obj;
        ShoppingMode modeMode = this.modes.get(itemPosition);
        modeMode.setBuyCount(msg.arg1);
        this.adapter.notifyDataSetChanged();
        if (modeMode.isSelect()) {
            this.refreshPrice();
        }
    }

    /**
     * Flips one row's selection, then keeps the select-all box in step and always reprices.
     */
    private void toggleSelect(Message msg) {
        int itemPosition = (int) msg.obj;
        boolean isSelected = this.modes.get(itemPosition).isSelect;
        this.modes.get(itemPosition).setSelect(!isSelected);
        // Clearing any row clears select-all; it is set again only when the count below shows
        // every row selected.
        if (isSelected) {
            this.selectAllBox.setChecked(false);
        }
        int number = 0;
        for (int i = 0; i < this.modes.size(); i++) {
            if (this.modes.get(i).isSelect()) {
                number++;
            }
        }
        if (number == this.modes.size()) {
            this.selectAllBox.setChecked(true);
        }
        this.adapter.notifyDataSetChanged();
        this.refreshPrice();
    }

    /**
     * Prices only the selected rows; the orders index counts selected rows, so if rows 0 and 2 are
     * selected they are sent as orders[0] and orders[1].
     */
    private void refreshPrice() {
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // A fresh random nonce is sent with every pricing request.
        params.put("nonce_str", UUID.randomUUID());
        this.totalCount = 0;
        List<ShoppingMode> selectedModes = new ArrayList<ShoppingMode>();
        for (int i = 0; i < this.modes.size(); i++) {
            if (this.modes.get(i).isSelect) {
                selectedModes.add(this.modes.get(i));
            }
        }
        if (selectedModes.size() == 0) {
            // With nothing selected the total shows 0 and no request is made, and tradePrice keeps
            // its previous reply.
            this.totalPriceView.setText("0");
        } else {
            for (int i = 0; i < selectedModes.size(); i++) {
                ShoppingMode selectedMode = selectedModes.get(i);
                TravelItinerary.Sku sku = selectedMode.getItem().getSku();
                this.totalCount += selectedMode.getBuyCount();
                params.put("orders[" + i + "].sku_id", sku.getId());
                params.put("orders[" + i + "].order_count", selectedMode.getBuyCount());
                params.put("orders[" + i + "].tour_date", selectedMode.getTour_date());
                // Each SKU detail is sent with the row's start date, and hotel details also carry
                // check-in as the start date and check-out as the end date.
                if (sku.getDetails() != null) {
                    for (int j = 0; j < sku.getDetails().size(); j++) {
                        SkuDetail skuDetail = sku.getDetails().get(j);
                        params.put("orders[" + i + "].details[" + j + "].sku_detail_id", skuDetail.getId());
                        params.put("orders[" + i + "].details[" + j + "].tour_date", selectedMode.getTour_date());
                        if ("hotel".equals(sku.getBase_type())) {
                            params.put("orders[" + i + "].details[" + j + "].checkin_time", selectedMode.getTour_date());
                            params.put("orders[" + i + "].details[" + j + "].checkout_time", selectedMode.getDate_end());
                        }
                    }
                }
            }
            HttpHelper.get(this, AppConfig.tradePriceUrl, params, new LoadingResponseHandler((Activity) this.context, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    RestResult<TradePriceResult> restResult = JsonHelper.fromJson(content, new TypeToken<RestResult<TradePriceResult>>() {
                    }.getType());
                    // A successful reply sets the total text and overwrites the price of each row
                    // whose SKU id matches a per-SKU entry, compared as long values; rows missing
                    // from the reply keep their old price.
                    if (restResult != null && restResult.isSucceed()) {
                        if (restResult.getData() != null) {
                            tradePrice = restResult.getData();
                            totalPriceView.setText("" + tradePrice.getTotal_price());
                            for (int i = 0; i < modes.size(); i++) {
                                ShoppingMode mode = modes.get(i);
                                for (int j = 0; j < tradePrice.getPrices().size(); j++) {
                                    TradePriceResult.PricesBean pricesBean = tradePrice.getPrices().get(j);
                                    if (mode.getItem().getSku().getId().longValue() == Long.valueOf(pricesBean.getSku_id()).longValue()) {
                                        mode.setPrice(pricesBean.getTotal_price());
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Writes a date picked in SelectDateActivity back to the row saved in selectedPosition; a
     * result code of -1 is Activity.RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == -1) {
                    if (data != null) {
                        PriceListResult date = (PriceListResult) data.getSerializableExtra("date");
                        // Only the first ten characters are kept, the yyyy-MM-dd part of the
                        // picked tour date.
                        String currentDate = date.getTour_date().substring(0, 10);
                        if (selectedPosition != -1 && !TextUtils.isEmpty(currentDate)) {
                            // Request code 1 sets a new start date together with its weekday name.
                            Calendar c = AppUtils.parseCalendarDate(currentDate);
                            String week = AppUtils.getWeekdayName(c);
                            this.modes.get(selectedPosition).setTour_date(currentDate);
                            this.modes.get(selectedPosition).setTour_week(week);
                            //计算类型为hotel的结束日期
                            if (this.modes.get(selectedPosition).getItem().getSku().getBase_type().equals("hotel")) {
                                // For hotels the end date and night count are recomputed from the
                                // first detail's continuous day count, the same rule initModes
                                // uses, so moving the start keeps the stay length.
                                TravelItinerary.Sku sku = this.modes.get(selectedPosition).getItem().getSku();
                                if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                                    this.modes.get(selectedPosition).setNightCount(sku.getDetails().get(0).getContinuous_day_num());
                                    String end_day = AppUtils.addDaysToDate(currentDate, sku.getDetails().get(0).getContinuous_day_num());
                                    this.modes.get(selectedPosition).setDate_end(end_day);
                                    Calendar calendar = AppUtils.parseCalendarDate(end_day);
                                    this.modes.get(selectedPosition).setWeek_end(AppUtils.getWeekdayName(calendar));
                                }
                            }
                            this.adapter.notifyDataSetChanged();
                            this.refreshPrice();
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == -1) {
                    if (data != null) {
                        PriceListResult date = (PriceListResult) data.getSerializableExtra("date");
                        String currentDate = date.getTour_date().substring(0, 10);
                        if (selectedPosition != -1 && !TextUtils.isEmpty(currentDate)) {
                            Calendar c = AppUtils.parseCalendarDate(currentDate);
                            String week = AppUtils.getWeekdayName(c);
                            // Request code 2 changes only the end date and its weekday name; the
                            // start date stays as it was.
                            this.modes.get(selectedPosition).setDate_end(currentDate);
                            this.modes.get(selectedPosition).setWeek_end(week);
                            //计算住几晚
                            long t = AppUtils.parseCalendarDate(currentDate).getTimeInMillis() - AppUtils.parseCalendarDate(this.modes.get(selectedPosition).getTour_date()).getTimeInMillis();
                            // Nights are whole days between the two dates in milliseconds: an end
                            // three days after the start gives 259200000 / 86400000 = 3, and
                            // integer division drops any part of a day.
                            int dd = (int) (t / (1000 * 60 * 60 * 24));
                            this.modes.get(selectedPosition).setNightCount(dd);
                            this.adapter.notifyDataSetChanged();
                            this.refreshPrice();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Places the order for the selected rows with the same order parameters as refreshPrice and
     * recomputes totalCount for the payment screen.
     */
    private void submitOrder() {
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("nonce_str", UUID.randomUUID());
        this.totalCount = 0;
        List<ShoppingMode> selectedModes = new ArrayList<ShoppingMode>();
        for (int i = 0; i < this.modes.size(); i++) {
            if (this.modes.get(i).isSelect) {
                selectedModes.add(this.modes.get(i));
            }
        }
        for (int i = 0; i < selectedModes.size(); i++) {
            ShoppingMode selectedMode = selectedModes.get(i);
            TravelItinerary.Sku sku = selectedMode.getItem().getSku();
            this.totalCount += selectedMode.getBuyCount();
            params.put("orders[" + i + "].sku_id", sku.getId());
            params.put("orders[" + i + "].order_count", selectedMode.getBuyCount());
            params.put("orders[" + i + "].tour_date", selectedMode.getTour_date());
            if (sku.getDetails() != null) {
                for (int j = 0; j < sku.getDetails().size(); j++) {
                    SkuDetail skuDetail = sku.getDetails().get(j);
                    params.put("orders[" + i + "].details[" + j + "].sku_detail_id", skuDetail.getId());
                    params.put("orders[" + i + "].details[" + j + "].tour_date", selectedMode.getTour_date());
                    if ("hotel".equals(sku.getBase_type())) {
                        params.put("orders[" + i + "].details[" + j + "].checkin_time", selectedMode.getTour_date());
                        params.put("orders[" + i + "].details[" + j + "].checkout_time", selectedMode.getDate_end());
                    }
                }
            }
        }
        // Promotions come from the last stored pricing reply, and none are sent while it is null.
        if (this.tradePrice != null) {
            int j = 0;
            // Only matched promotions whose type is neither 1 nor 2 are sent, indexed without
            // gaps: types 1, 3 matched, 4 unmatched and 5 matched send promotions[0] for the type
            // 3 rule and promotions[1] for the type 5 rule.
            for (int i = 0; i < this.tradePrice.getPromotions().size(); i++) {
                TradePriceResult.Promotion promotion = this.tradePrice.getPromotions().get(i);
                //提交类型不为1、2且已匹配的优惠
                if (promotion.getType() != 1 && promotion.getType() != 2) {
                    if (promotion.isMatch()) {
                        params.put("promotions[" + j + "].rule_id", promotion.getId());
                        j++;
                    }
                }
            }
        }
        HttpHelper.get(this, AppConfig.tradeAddUrl, params, new LoadingResponseHandler((Activity) this.context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // An empty body is ignored, and a reply that is not successful shows the server's
                // ret_msg.
                if (content != null && !content.equals("")) {
                    RestResult<OrderAddResult> restResult = JsonHelper.fromJson(content, new TypeToken<RestResult<OrderAddResult>>() {
                    }.getType());
                    if (restResult != null) {
                        if (restResult.isSucceed()) {
                            OrderAddResult addResult = restResult.getData();
                            // The order state selects the next screen: 1 opens order confirmation,
                            // 2 with a positive pay price opens payment, and 2 with no or zero pay
                            // price, 3, 4 and 50 open the payment-success screen marked
                            // NoPayPrice.
                            int state = addResult.getState();
                            Intent intent = new Intent();
                            intent.putExtra("trade_id", addResult.getId());
                            if (state == 1) {
                                intent.putExtra("is_diy", true);
                                intent.setClass(ShoppingCartActivity.this, OrderConfirmActivity.class);
                            } else if (state == 2) {
                                if (addResult.getPay_price() != null && addResult.getPay_price() > 0) {
                                    intent.putExtra("addResult", addResult);
                                    intent.putExtra("no_getOrderResult", true);
                                    intent.putExtra("order_count", totalCount);
                                    intent.putExtra("is_diy", true);
                                    intent.setClass(ShoppingCartActivity.this, PayForActivity.class);
                                } else {
                                    intent.putExtra("from", "NoPayPrice");
                                    intent.setClass(ShoppingCartActivity.this, PaySuccessActivity.class);
                                }
                            } else if (state == 3 || state == 4 || state == 50) {
                                intent.putExtra("from", "NoPayPrice");
                                intent.setClass(ShoppingCartActivity.this, PaySuccessActivity.class);
                            }
                            ShoppingCartActivity.this.startActivity(intent);
                            // The cart closes after the next screen is started, so going back does
                            // not return to a cart whose order was already placed.
                            ShoppingCartActivity.this.finish();
                        } else {
                            ToastUtils.showToast(ShoppingCartActivity.this, restResult.getRet_msg());
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
