/*
 * Lets the user pick coupons for an order and returns the chosen ones as the activity result. Two
 * coupon lists come from the launching intent and are kept in two mutable lists, each shown by its
 * own adapter. The adapters' notifyDataSetChanged overrides also switch the empty and non-empty
 * layouts and update the counters, so both are called after every list change. Redeeming a code
 * posts it to the exchange endpoint; on success loadOrderPrice re-requests the order price with
 * parameters from the "coupon_params" extra and refills the unselected list.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CircusDataResult;
import com.zenmemex.travel.android.vo.OrderPriceResult;
import com.zenmemex.travel.android.vo.product.CouponParamsVo;
import com.zenmemex.travel.android.vo.product.ProductDepart;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 选择优惠券活动
 */
public class SelectCouponActivity extends DetailActivity {

    /**
     * One listener is shared by the title buttons, the exchange button and the link, and it
     * dispatches on the view id.
     */
    private ClickListener clickListener;

    private TextView couponCountView;  // 可使用的优惠劵数量显示
    private TextView selectedCountView;      // 已选择的优惠劵数量显示
    private ListView unselectedListView;  // 未选择的优惠劵列表
    private ListView selectedListView;     // 已选择的优惠劵列表

    private LinearLayout noCouponsLayout;  // 没有优惠劵的页面
    private LinearLayout hasCouponLayout;  // 有优惠劵的页面

    /**
     * Coupons shown with a use button. Both lists are read live by the adapters, and the whole
     * screen's state lives in them and in selectedCoupons.
     */
    private List<OrderPriceResult.Coupon> unselectedCoupons = new ArrayList<OrderPriceResult.Coupon>();
    /**
     * Coupons currently chosen; it is sent back as the "select_coupon" result. The use button
     * leaves one entry here, though the intent extra may start it with more.
     */
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<OrderPriceResult.Coupon>();
    private UnselectedCouponAdapter unselectedAdapter;
    private SelectedCouponAdapter selectedAdapter;

    private TextView coinQuestionLink; // '优币疑问'链接

    private EditText couponCodeInput;
    private Button exchangeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);

        // Created before initViews, because initViews attaches it to the title buttons, the link
        // and the exchange button.
        clickListener = new ClickListener();

        initViews();
    }

    /** 初始化视图和数据 */
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("选择优券");
        setLeftButton(clickListener);
        // The right title button is shown, labelled, coloured and wired here, and it acts as the
        // done button.
        setRight1Button(true);
        setRight1Button("完成");
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);

        // 初始化并绑定列表等视图
        couponCountView = (TextView) findViewById(R.id.tv_coupon);
        selectedCountView = (TextView) findViewById(R.id.tv_select_coupon);
        unselectedListView = (ListView) findViewById(R.id.lv_coupon);
        selectedListView = (ListView) findViewById(R.id.lv_selected_coupon);
        noCouponsLayout = (LinearLayout) findViewById(R.id.ll_no_coupons);
        hasCouponLayout = (LinearLayout) findViewById(R.id.ll_has_coupon);

        // 初始化并绑定“优币说明”
        coinQuestionLink = (TextView) findViewById(R.id.tv_yq);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on by the next line.
        coinQuestionLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下滑线
        coinQuestionLink.getPaint().setAntiAlias(true);  // 抗锯齿
        coinQuestionLink.setOnClickListener(clickListener);

        // 显示未选中的优惠券列表和已选中的优惠券列表
        unselectedAdapter = new UnselectedCouponAdapter();
        unselectedListView.setAdapter(unselectedAdapter);
        selectedAdapter = new SelectedCouponAdapter();
        selectedListView.setAdapter(selectedAdapter);

        // If the extra is absent the cast yields null and the unselected list stays empty.
        List<OrderPriceResult.Coupon> coupons = (List<OrderPriceResult.Coupon>) getIntent().
                getSerializableExtra("coupon_list");
        if (coupons != null) {
            unselectedCoupons.addAll(coupons);
        }
        List<OrderPriceResult.Coupon>  selectedCouponss = (List<OrderPriceResult.Coupon>) getIntent().
                getSerializableExtra("select_coupon_list");
        if (selectedCouponss != null) {
            selectedCoupons.addAll(selectedCouponss);
        }

        // 已选中的劵不再出现在未选中列表中
        List<OrderPriceResult.Coupon> removedCoupons = new ArrayList<OrderPriceResult.Coupon>();
        // Runs only when both extras exist. For example, offered ids [5, 7, 9] and selected [7]
        // collect the offered 7 object, and removeAll then leaves 5 and 9. The removed objects are
        // the same ones addAll put into unselectedCoupons.
        if (coupons != null && selectedCouponss != null) {
            for (int i = 0; i < coupons.size(); i++) {
                for (OrderPriceResult.Coupon coupon : selectedCouponss) {
                    if (coupons.get(i).getId() == coupon.getId()) {
                        removedCoupons.add(coupons.get(i));
                    }
                }
            }
        }
        unselectedCoupons.removeAll(removedCoupons);

        // Called even when nothing was passed in, so the no-coupon page and the counters are set
        // on first display.
        unselectedAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();

        // 优惠码兑换
        couponCodeInput = (EditText) findViewById(R.id.et_coupon);
        exchangeButton = (Button) findViewById(R.id.btn_exchange);
        exchangeButton.setOnClickListener(clickListener);
    }

    /** 兑换优惠券 */
    private void exchangeCoupon() {
        // An empty code shows a toast and sends no request.
        String couponCode = couponCodeInput.getText().toString();
        if (TextUtils.isEmpty(couponCode)) {
            ToastUtils.showToast(this, "请输入优码");
            return;
        }

        // The request carries the code and the session id.
        Request_Params params = new Request_Params(true);
        params.put("coupon_code", couponCode);
        params.put("zenmemex_sessid",ApplicationWeekend.getSessionId(this));
        HttpHelper.post(this, AppConfig.couponExchangeUrl, params, new LoadingResponseHandler(this, true){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                // A null parse gives a generic failure toast. A failed result shows the server's
                // message.
                RestResult<OrderPriceResult.Coupon> result =
                        (RestResult<OrderPriceResult.Coupon>) JsonHelper.fromJson(responseString,
                                new TypeToken<RestResult<OrderPriceResult.Coupon>>(){}.getType());
                if (result == null) {
                    ToastUtils.showToast(SelectCouponActivity.this.context, "兑换优码失败，请稍后重试");
                } else if (result.isSucceed()) {
                    // The redeemed coupon is not added from this response. It reaches the list
                    // only through the price reload.
                    couponCodeInput.setText("");
                    loadOrderPrice();
                } else {
                    ToastUtils.showToast(SelectCouponActivity.this.context, result.getRet_msg());
                }
            }
        });
    }

    /** 加载订单费用 */
    private void loadOrderPrice() {
        // Without the "coupon_params" extra the method returns before any request, and the lists
        // are left as they are.
        CouponParamsVo couponParams = (CouponParamsVo) getIntent().getSerializableExtra("coupon_params");
        if (couponParams == null) {
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid",ApplicationWeekend.getSessionId(this));
        // A fresh random value is sent on each request.
        params.put("nonce_str", UUID.randomUUID());
        params.put("sku_id", couponParams.getSkuId());
        OrderPriceResult.Promotion promotionCoin = couponParams.getCoin();
        if (promotionCoin != null) {
            // The coin amount sent is the smaller of the usable coins and the limit. For example,
            // 300 usable with a limit of 200 sends 200.
            params.put("coins[0].amount", Math.min(promotionCoin.getUsable_coin(), promotionCoin.getCoin_limit()));
            params.put("coins[0].rule_id", promotionCoin.getId());
        }

        List<OrderPriceResult.Promotion> promotionList = couponParams.getPromotions();
        if (promotionList != null) {
            // len counts only the promotions that pass the filter, so the indexes stay contiguous.
            // For example, matching types [1, 3, 2, 4] send promotions[0] for type 3 and
            // promotions[1] for type 4.
            int len = 0;
            for (int i = 0; i < promotionList.size(); i++) {
                OrderPriceResult.Promotion promotion = promotionList.get(i);
                if (promotion.getType() != 1 && promotion.getType() != 2 && promotion.isMatch()) {
                    params.put("promotions[" + len + "]" + ".rule_id", promotion.getId());
                    len++;
                }
            }
        }
        // Every selected coupon is sent under the same rule id, taken from the coupon promotion.
        // No coupons are sent if that promotion is missing.
        OrderPriceResult.Promotion promotionCoupon = couponParams.getCoupon();
        if (selectedCoupons.size() > 0 && promotionCoupon != null) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "]" + ".rule_id", promotionCoupon.getId());
                params.put("coupons[" + i + "]" + ".coupon_id", selectedCoupons.get(i).getId());
            }
        }
        // The base type chooses which booking fields are sent: route, the set/journey/travel
        // group, hotel, or the final branch for anything else, including null.
        String baseType = couponParams.getBaseType();
        if ("route".equals(baseType)) {//跟团游
            params.put("order_count", couponParams.getOrder_count());
            params.put("adult_count", couponParams.getAdult_count());
            params.put("child_count", couponParams.getChild_count());
            params.put("tour_date", couponParams.getTour_date());
            Map<Integer,Integer> items = couponParams.getItems();
            if (items != null) {
                int i = 0;
                // The map's iteration order sets the add_items indexes. Each index pairs a buy
                // count with the item id it belongs to.
                for (Map.Entry<Integer, Integer> integerIntegerEntry : items.entrySet()) {
                    params.put("add_items["+i+"].buy_count", integerIntegerEntry.getValue().intValue());
                    params.put("add_items["+i+"].item_id", integerIntegerEntry.getKey().intValue());
                    i++;
                }
            }
            ProductDepart depart = couponParams.getDepart();
            if (depart != null) {
                params.put("depart_id", depart.getId());
            }
        } else if ("set".equals(baseType)
                || "journey".equals(baseType) || "travel".equals(baseType)) { //通票
            params.put("order_count", couponParams.getOrder_count());
            params.put("tour_date", couponParams.getTour_date());
            Map<Long,CircusDataResult> map = couponParams.getCircusMap();
            // i grows only for non-null screenings, so the details indexes have no gaps.
            int i = 0;
            for (Long aLong : map.keySet()) {
                CircusDataResult circus = map.get(aLong);
                if (circus != null) {
                    params.put("details[" + i + "].screening_id", aLong);
                    params.put("details[" + i + "].screening_start_time", AppUtils.formatDateTime(circus.getStart()));
                    params.put("details[" + i + "].screening_end_time", AppUtils.formatDateTime(circus.getEnd()));
                    i++;
                }
            }
        } else if ("hotel".equals(baseType)) { //酒店
            params.put("order_count", couponParams.getOrder_count());
            params.put("checkin_time", couponParams.getCheckin_time());
            params.put("checkout_time", couponParams.getCheckout_time());
        } else {//其他通票
            params.put("order_count", couponParams.getOrder_count());
            params.put("tour_date", couponParams.getTour_date());
            CircusDataResult circus = couponParams.getCircus();
            if (circus != null) {
                params.put("screening_id", circus.getId());
                params.put("screening_start_time", AppUtils.formatDateTime(circus.getStart()));
                params.put("screening_end_time", AppUtils.formatDateTime(circus.getEnd()));
            }
        }
        // The price is fetched with GET. Its response replaces the offered coupons but leaves the
        // selected list untouched.
        HttpHelper.get(this, AppConfig.orderPriceUrl, params, new LoadingResponseHandler(this, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                    RestResult<OrderPriceResult> result =
                            (RestResult<OrderPriceResult>) JsonHelper.fromJson(responseString,
                                    new TypeToken<RestResult<OrderPriceResult>>(){}.getType());
                    // The list is replaced only for a successful result with data. Otherwise it
                    // keeps its old contents, though onFinish still refreshes the views.
                    if (result != null && result.isSucceed() && result.getData() != null) {
                        // The list is cleared once. Coupons from every type 1 promotion are then
                        // appended, and each pass filters the whole accumulated list against the
                        // selection.
                        unselectedCoupons.clear();
                        for (OrderPriceResult.Promotion promotion : result.getData().getPromotions()) {
                            if (promotion.getType() ==1) {
                                unselectedCoupons.addAll(promotion.getCoupons());
                                List<OrderPriceResult.Coupon> removeCoupons = new ArrayList<OrderPriceResult.Coupon>();
                                for (int i = 0; i < unselectedCoupons.size(); i++) {
                                    for (int j = 0; j < selectedCoupons.size(); j++) {
                                        OrderPriceResult.Coupon selectCoupon = selectedCoupons.get(j);
                                        if (selectCoupon.getId() == unselectedCoupons.get(i).getId()) {
                                            removeCoupons.add(unselectedCoupons.get(i));
                                        }
                                    }
                                }
                                // For example, new coupons [3, 8] with 8 selected leave only 3
                                // offered.
                                if (removeCoupons.size() > 0) {
                                    unselectedCoupons.removeAll(removeCoupons);
                                }
                            }
                        }
                    }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Refreshing here rather than in onSuccess updates the layouts and counters
                // however the request ends.
                unselectedAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
            }
        });
    }

    /** 未选择的优惠券列表适配器 */
    class UnselectedCouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter reads the activity's list directly, so each change to it must be
            // followed by notifyDataSetChanged.
            return unselectedCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return unselectedCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnselectedViewHolder holder;
            if (convertView == null) {
                holder = new UnselectedViewHolder();
                // The row is inflated with a null parent, which the InflateParams suppression
                // above covers.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_unselected, null);
                holder.useButton = (Button) convertView.findViewById(R.id.btn_use);
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
                holder.useTimeView = (TextView) convertView.findViewById(R.id.tv_use_time);
                convertView.setTag(holder);
            } else {
                holder = (UnselectedViewHolder) convertView.getTag();
            }

            // The coupon is captured as final for the click listener. The listener is reset on
            // every bind because row views are recycled.
            final OrderPriceResult.Coupon coupon = unselectedCoupons.get(position);
            holder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen coupon replaces the whole selection. For example, with selected
                    // [A], tapping B moves A back to the unselected list and leaves selected as
                    // [B].
                    unselectedCoupons.remove(coupon);  //将当前劵从未选中列表中移除
                    unselectedCoupons.addAll(selectedCoupons);  // 将原先选中的劵加入到未选中列表中
                    selectedCoupons.clear();  // 清空已选中列表中的原有使用的劵
                    selectedCoupons.add(coupon);  // 将当前劵加入到已选中列表中
                    selectedAdapter.notifyDataSetChanged();  //更新选中的列表
                    unselectedAdapter.notifyDataSetChanged(); // 更新未选中的列表
                }
            });
            // The amount is placed into the coupon_amount resource string, and the validity dates
            // are shown as yyyy.MM.dd.
            holder.amountView.setText(String.format(getResources().getString(R.string.coupon_amount),
                    String.valueOf(coupon.getAmount())));
            holder.descriptionView.setText(coupon.getDescription() == null? "" : coupon.getDescription());
            holder.useTimeView.setText(String.format(getResources().getString(R.string.coupon_use_time),
                    AppUtils.formatDate(coupon.getStart_time(), "yyyy.MM.dd"),
                    AppUtils.formatDate(coupon.getEnd_time(),"yyyy.MM.dd")));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The no-coupon page shows only when both lists are empty, so selecting every offered
            // coupon still keeps the coupon page.
            if ((unselectedCoupons == null || unselectedCoupons.size() == 0)
                    && (selectedCoupons == null || selectedCoupons.size() == 0)) {
                noCouponsLayout.setVisibility(View.VISIBLE);
                hasCouponLayout.setVisibility(View.GONE);
            } else {
                // The visibility switch happens only when coming from the hidden state. The
                // counter shows how many coupons remain unselected.
                if (hasCouponLayout.getVisibility() == View.GONE) {
                    hasCouponLayout.setVisibility(View.VISIBLE);
                    noCouponsLayout.setVisibility(View.GONE);
                }
                couponCountView.setText(String.format(getResources().getString(
                        R.string.coupons_can_use),  String.valueOf(unselectedCoupons.size()))); // 显示可用优惠券个数
            }
            // Calling super is what makes the ListView redraw its rows.
            super.notifyDataSetChanged();
        }

        class UnselectedViewHolder {
            Button useButton; // 使用按钮
            TextView amountView; //金额
            TextView descriptionView;  //优惠券说明
            TextView useTimeView;  // 优惠券使用时间
        }

    }

    /** 已选择的优惠券列表适配器 */
    class SelectedCouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows selectedCoupons live, in the same way as the other adapter.
            return selectedCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectedViewHolder holder;
            if (convertView == null) {
                holder = new SelectedViewHolder();
                // Same inflation and holder reuse as the unselected rows, but with the cancel
                // layout.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_selected, null);
                holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
                holder.useTimeView = (TextView) convertView.findViewById(R.id.tv_use_time);
                convertView.setTag(holder);
            } else {
                holder = (SelectedViewHolder) convertView.getTag();
            }
            final OrderPriceResult.Coupon coupon = selectedCoupons.get(position);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling moves the coupon to the end of the unselected list, and both
                    // adapters are refreshed so the counters and layouts follow.
                    selectedCoupons.remove(coupon);
                    selectedAdapter.notifyDataSetChanged();
                    unselectedCoupons.add(coupon);
                    unselectedAdapter.notifyDataSetChanged();
                }
            });
            holder.amountView.setText(String.format(getResources().getString(R.string.coupon_amount),
                    String.valueOf(coupon.getAmount())));
            holder.descriptionView.setText(coupon.getDescription() == null? "" : coupon.getDescription());
            holder.useTimeView.setText(String.format(getResources().getString(R.string.coupon_use_time),
                    AppUtils.formatDate(coupon.getStart_time(), "yyyy.MM.dd"),
                    AppUtils.formatDate(coupon.getEnd_time(),"yyyy.MM.dd")));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The selected-count text is hidden when nothing is chosen and is shown again with the
            // count otherwise.
            if (selectedCoupons == null || selectedCoupons.size() == 0) {
                selectedCountView.setVisibility(View.GONE);
            } else {
                if (selectedCountView.getVisibility() == View.GONE) {
                    selectedCountView.setVisibility(View.VISIBLE);
                }
                selectedCountView.setText(String.format(
                        getResources().getString(R.string.coupons_selected), String.valueOf(selectedCoupons.size())));
            }
            super.notifyDataSetChanged();
        }

        class SelectedViewHolder {
            Button cancelButton; // 取消按钮
            TextView amountView; //金额
            TextView descriptionView;  //优惠券说明
            TextView useTimeView;  // 优惠券使用时间
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                // Back and done both return the current selection with RESULT_OK, so leaving by
                // back keeps the choices made. The list is passed as Serializable, which ArrayList
                // is.
                case R.id.btn_right1:
                    Intent intent = new Intent();
                    intent.putExtra("select_coupon", (Serializable) selectedCoupons);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.btn_exchange:
                    exchangeCoupon();
                    break;
                case R.id.tv_yq:
                    // The link opens the coin explanation screen without finishing this one.
                    Intent intent1 = new Intent(SelectCouponActivity.this, CoinQuestionActivity.class);
                    startActivity(intent1);
                    break;
            }
        }
    }
}
