/*
 * Shows one order fetched from the server and lets the user act on it: pay, cancel, book a
 * reserved order, dial the service line or open the product page. onCreate sets the layout and
 * calls init, which reads the session and the "from"/"id" intent extras. initViews sets up the
 * title bar and the multi-state container, then calls loadOrderDetail; on success that stores the
 * response in order and calls bindOrderData, which fills the screen along one of two paths: a
 * diff_price order or a product order. A single ClickListener routes clicks by view id, and any
 * unlisted id reloads the order. A successful cancel sets cancelled and goes through
 * finishWithRefresh, which updates the local trade rows and posts a bus event before finishing.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.TradeDao;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.OrderGetResult;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TradeResult;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order detail screen built on DetailActivity. Most fields stay null until a later step fills
 * them: order after a successful load, cancelButton in bindOrderData, and messageView,
 * bottomButtons and tradeDao on first use.
 */
public class OrderDetailsNewActivity extends DetailActivity {
    /**
     * Null until loadOrderDetail gets a successful response with data; bindOrderData and the click
     * handlers all read it.
     */
    private OrderGetResult order;
    /**
     * Taken from the "id" extra and sent as the request id for both load and cancel;
     * finishWithRefresh also parses it with Long.parseLong, so that path needs a decimal string.
     */
    private String orderId;
    /**
     * Compared in finishWithRefresh with MemberOrderNewActivity's simple class name; only then are
     * local trade rows updated and a bus event posted.
     */
    private String fromActivity;    //从哪个类中过来
    /**
     * Set in init; a null value stops the screen before any view is set up or any request is made.
     */
    private String userSessionId;
    /**
     * Assigned only in the non-diff_price branch of bindOrderData; cancelOrder disables it while
     * the request runs, and onFinish enables it again.
     */
    private Button cancelButton;

    /**
     * Becomes true only after the server confirms a cancel; finishWithRefresh checks it before
     * touching the local trade rows.
     */
    private boolean cancelled = false;
    /**
     * Looked up lazily from view_msg on the first cancel and reused for later progress and error
     * messages.
     */
    MessageView messageView = null;
    /**
     * Bound lazily to ll_bottom_buttons by cancelOrder; the local bottomButtons in bindOrderData
     * is a different view (ll_bottom).
     */
    private View bottomButtons;
    /**
     * Created on first use in finishWithRefresh.
     */
    private TradeDao tradeDao;
    /**
     * One instance shared by the title-bar button, the refresh view and most buttons, so every
     * click goes through the same id switch.
     */
    private ClickListener clickListener;
    private MultiStateView multiStateView;
    /**
     * Holds the extra-cost rows added in bindOrderData; it is hidden when no cost has type 4 or 5.
     */
    private LinearLayout costsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because initViews and everything after it call
        // findViewById on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_new);
        init();
    }

    private void init() {
        // If there is no session, the only result is a toast: no views are initialised and no
        // request is sent.
        this.userSessionId = ApplicationWeekend.getSessionId(this);
        if (userSessionId == null) {
            ToastUtils.showToast(context, "请先登录!");
        } else {
            // Both extras are read only after a session is found; orderId is needed by every
            // request this screen makes.
            fromActivity = getIntent().getStringExtra("from");
            orderId = getIntent().getStringExtra("id");
            initViews();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("订单详情");

        // The right title button shows the service icon in green, and its clicks reach
        // ClickListener, whose btn_right1 case opens the dialer.
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        clickListener = new ClickListener();
        setRight1Button(clickListener);

        multiStateView = (MultiStateView) findViewById(R.id.view_multiState);
        // Clicks on the refresh view go to ClickListener; an id without its own case falls to the
        // default branch, which calls loadOrderDetail again.
        multiStateView.setRefreshListener(clickListener);
        costsLayout = (LinearLayout) findViewById(R.id.ll_costs_detail);

        // The first load happens here, so every later step depends on the session and extras read
        // in init.
        loadOrderDetail();
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        // The order request uses the Request_Params(true) constructor, while cancelOrder uses the
        // no-argument one; the session id and order id are the only parameters.
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", userSessionId);
        params.put("id", orderId);
        // The handler gets false as its second argument here and true in cancelOrder; the loading
        // display comes from multiStateView in onStart.
        HttpHelper.post(this, AppConfig.orderGetUrl, params, new LoadingResponseHandler((Activity) context, false) {

            @Override
            public void onStart() {
                // The loading state is shown before the base class handles the start.
                multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The body is parsed into RestResult<OrderGetResult>; a null result counts as
                // failure, just like a result that reports failure.
                RestResult<OrderGetResult> result = JsonHelper.fromJson(content,
                        new TypeToken<RestResult<OrderGetResult>>() {
                        }.getType());

                if (result == null) {
                    multiStateView.showErrorState(1, "获取订单详情信息失败");
                } else if (result.isFailed()) {
                    // The server's ret_msg is shown when it is present; otherwise the fixed
                    // load-failure text is used.
                    String msg = StringUtils.isEmpty(result.getRet_msg()) ? "获取订单详情信息失败" : result.getRet_msg();
                    multiStateView.showErrorState(1, msg);
                } else {
                    // The content state is shown even when data is null, but bindOrderData runs
                    // only for a non-null order, so an empty payload leaves the layout's default
                    // content.
                    order = result.getData();
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    if (OrderDetailsNewActivity.this.order != null)
                        bindOrderData();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any transport failure switches to the no-network state, whose refresh view
                // reloads through the default branch of ClickListener.
                multiStateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * 给页面控件赋值
     */
    private void bindOrderData() {
        // Fills the loaded order into the layout. A diff_price order gets the state and cost
        // fields, a payment bar only in state 2, and a styled title. Every other type gets the
        // receiver, remark and per-type sections, the pay/cancel bar, and either the reservation
        // block or one row per order detail.
        LinearLayout productDetails = (LinearLayout) findViewById(R.id.ll_product_details);
        productDetails.setOnClickListener(clickListener);

        // These views are shared by both branches below; pay_state holds the product name in both.
        TextView order_no = (TextView) findViewById(R.id.tv_order_no);
        TextView receiver_mobile = (TextView) findViewById(R.id.tv_receiver_mobile);
        TextView receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        TextView tv_member_message = (TextView) findViewById(R.id.tv_member_message);
        TextView order_time = (TextView) findViewById(R.id.tv_order_time);
        TextView pay_state = (TextView) findViewById(R.id.tv_product_name);     //产品标题
        MyTextView mtv_link = (MyTextView) findViewById(R.id.mtv_link);
        ImageView mImageView_product_logo= (ImageView) findViewById(R.id.iv_product_logo);

        //收货地址
        if (TextUtils.isEmpty(order.getReceiver_address()))
            findViewById(R.id.ll_receiver_address).setVisibility(View.GONE);
        else {
            findViewById(R.id.ll_receiver_address).setVisibility(View.VISIBLE);

            TextView textView = (TextView) findViewById(R.id.tv_receiver_address);
            textView.setText(order.getReceiver_address());
        }

        // Puts the passenger icon, 16 in size, left of the contact label; the branches below only
        // change the label's text.
        setLeftDrawable(R.string.ico_passenger,mtv_link, 16, R.color.icon);

        // The logo loads only for a non-empty resource URL; AppUtils.toHttpUrl turns the stored
        // value into the address that is loaded.
        if (!StringUtils.isEmpty(order.getLogo_rsurl()))
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(order.getLogo_rsurl()), mImageView_product_logo, options);

        order_no.setText(order.getOrder_no());
        // A null order time shows as an empty string rather than a formatted date.
        order_time.setText(order.getOrder_time() == null ? "" : AppUtils.formatDateTime(order.getOrder_time()));

        String base_type = order.getBase_type();
        //差价单
        if ("diff_price".equals(base_type)) {
            // Price-difference order: the block that other types use is hidden, and this branch
            // fills the shared state and price views itself.
            findViewById(R.id.ll_not_diff_price).setVisibility(View.GONE);
            LinearLayout bottomButtons = (LinearLayout) findViewById(R.id.ll_bottom);
            // Only state 2 gets the payment bar; for any other state ll_bottom is hidden.
            if (order.getState() != null && order.getState().intValue() == 2) {
                //订单状态为2：表示需要支付，显示出支付按钮
                bottomButtons.removeAllViews();
                // With attachToRoot true, inflate returns ll_bottom itself, so the lookups below
                // search the views just added (the old children were removed first).
                View bottom = getLayoutInflater().inflate(R.layout.view_order_submit, bottomButtons, true);
                TextView price_left = (TextView) bottom.findViewById(R.id.tv_price_detail);

                price_left.setVisibility(View.GONE);
                Button btn_submit = (Button) bottom.findViewById(R.id.btn_submit);
                btn_submit.setText("立即付款");
                // The submit button shares the btn_pay case in ClickListener, so it opens
                // PayForActivity with the order id.
                btn_submit.setOnClickListener(clickListener);

                TextView btn_total = (TextView) bottom.findViewById(R.id.btn_price_total);
                // The bar total is the pay price, not the total price; null shows as an empty
                // string.
                btn_total.setText(order.getPay_price() == null ? "" : order.getPay_price().toString());
            } else {
                //隐藏掉底部支付条目
                bottomButtons.setVisibility(View.GONE);
            }

            TextView state = (TextView) findViewById(R.id.tv_state);
            TextView order_count = (TextView) findViewById(R.id.tv_order_count);
            TextView total_price = (TextView) findViewById(R.id.tv_total_price);
            TextView pay_price = (TextView) findViewById(R.id.tv_pay_price);

            state.setText(order.getState_label());
            order_count.setText(order.getOrder_count() == null ? "" : order.getOrder_count().toString());
            total_price.setText(order.getTotal_price() == null ? "" : order.getTotal_price().toString());
            pay_price.setText(order.getPay_price() == null ? "" : order.getPay_price().toString());
            // Only costs whose type is 4 or 5 are kept. For example, costs with types 1, 4 and 5
            // give two rows, and a null or empty list gives none and hides costsLayout.
            List<OrderGetResult.CostDetail> costDetailList = order.getCosts();
            List<OrderGetResult.CostDetail> cds = new ArrayList<>();
            if (costDetailList != null && costDetailList.size() > 0) {
                for (OrderGetResult.CostDetail cd : costDetailList) {
                    if (cd.getCost_type().equals(4) || cd.getCost_type().equals(5))
                        cds.add(cd);
                }
            }

            if (cds.size() > 0) {
                costsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < cds.size(); i++) {
                    // Inflated against costsLayout with attachToRoot false, so the row gets that
                    // parent's layout params and is added once by addView.
                    LinearLayout cost = (LinearLayout) getLayoutInflater().inflate(R.layout.item_costs_detail, costsLayout, false);
                    ((TextView) cost.findViewById(R.id.tv_cost_type_label)).setText(cds.get(i).getCost_type_label());
                    ((TextView) cost.findViewById(R.id.tv_cost_name)).setText(cds.get(i).getCost_name());
                    ((TextView) cost.findViewById(R.id.tv_cost_price)).setText(cds.get(i).getCost_price().toString());
                    costsLayout.addView(cost);
                }
            } else {
                costsLayout.setVisibility(View.GONE);
            }

            String titleKey = "订单详情";
            String titleSuffix = "|差价单|";
            // The title is the 4-character key followed by the 5-character suffix, 9 characters in
            // all, and both spans cover indices 4 to 9. Only the suffix is red at 12sp;
            // SPAN_EXCLUSIVE_INCLUSIVE would also stretch the spans over any text appended later.
            String titleString = titleKey.concat(titleSuffix);
            SpannableStringBuilder builder = new SpannableStringBuilder(titleString);
            ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
            builder.setSpan(titleColorSpan, titleKey.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan titleSizeSpan = new AbsoluteSizeSpan(AppUtils.spToPx(OrderDetailsNewActivity.this, 12));
            builder.setSpan(titleSizeSpan, titleKey.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            setTitle(builder);

            pay_state.setText(order.getProduct_name());

            // The original-order button is shown only for diff_price orders and goes to the
            // btn_see_original_order case of ClickListener.
            Button originalOrderButton = (Button) findViewById(R.id.btn_see_original_order);
            originalOrderButton.setVisibility(View.VISIBLE);
            originalOrderButton.setOnClickListener(clickListener);
        } else {
            //具体产品
            pay_state.setText(order.getProduct_name());
            receiver_mobile.setText(order.getReceiver_mobile());
            receiver_name.setText(order.getReceiver_name());
            // An empty member message hides its whole row instead of showing a blank value.
            if (StringUtils.isEmpty(order.getMember_message()))
                findViewById(R.id.ll_member_message).setVisibility(View.GONE);
            else
                tv_member_message.setText(order.getMember_message());
            // The remark row is made visible only when there is text, so it keeps the layout's
            // default visibility otherwise.
            if (!StringUtils.isEmpty(order.getOrder_remark())) {
                findViewById(R.id.ll_order_remark).setVisibility(View.VISIBLE);
                TextView tv_order_remark = (TextView) findViewById(R.id.tv_order_remark);
                tv_order_remark.setText(order.getOrder_remark());
            }

            if (!StringUtils.isEmpty(base_type) && "route".equals(base_type) || "travel".equals(base_type)) {
                // Route and travel orders label the contact block as contact information and show
                // the tour block instead of the trade-info block.
                mtv_link.setText("联系人信息");

                //出游信息
                findViewById(R.id.ll_tour_order_info).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_trade_info).setVisibility(View.GONE);

                TextView tv_state = (TextView) findViewById(R.id.tv_tour_state);
                TextView total_price = (TextView) findViewById(R.id.tv_tour_total_price);
                TextView tv_tour_details = (TextView) findViewById(R.id.tv_tour_details);
                // A separate ClickListener is used here; it reads the same activity fields as the
                // shared one, so the behaviour is the same.
                tv_tour_details.setOnClickListener(new ClickListener());

                tv_state.setText(order.getState_label());
                total_price.setText(order.getTotal_price() == null ? "" : order.getTotal_price().toString());

                // The right arrow shows that the tour-details text opens CostDetailsActivity.
                setRightDrawable(R.string.ico_arrows_right, tv_tour_details, 12, R.color.icon);

                //出游人信息
                List<OrderGetResult.Tourist> tourists = order.getTourists();
                // The tourist header is shown only when there is at least one tourist.
                if (tourists != null && tourists.size() > 0) {
                    findViewById(R.id.ll_tourist_top).setVisibility(View.VISIBLE);
                    LinearLayout llTourist = (LinearLayout) findViewById(R.id.ll_tourist);
                    setLeftDrawable(R.string.ico_passenger, findViewById(R.id.mtv_passenger), 16, R.color.icon);

                    // Old rows are removed first so a second bind does not repeat the tourist
                    // list.
                    llTourist.removeAllViews();
                    for (int i = 0; i < tourists.size(); i++) {
                        OrderGetResult.Tourist tourist = tourists.get(i);
                        View convertView = LayoutInflater.from(this.context).inflate(R.layout.item_order_tourist, null);

                        TextView tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        TextView tv_card_number = (TextView) convertView.findViewById(R.id.tv_card_number);
                        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
                        LinearLayout ll_no_tourist = (LinearLayout) convertView.findViewById(R.id.ll_no_tourist);
                        MyTextView mtv_id = (MyTextView) convertView.findViewById(R.id.mtv_id);

                        // Labels are numbered from 1, so the third tourist (index 2) is labelled
                        // passenger 3.
                        tv_id.setText("旅客" + (i + 1));
                        tv_name.setText(tourist.getName());
                        tv_card_number.setText(StringUtils.isEmpty(tourist.getId_card_number()) ? "" : tourist.getId_card_number());


                        // Only the first row hides its top spacer, so the rows are spaced from
                        // each other but not from the header.
                        if (i == 0)
                            convertView.findViewById(R.id.view_space).setVisibility(View.GONE);

                        llTourist.addView(convertView);
                        // Each row's ll toggles its own ll_no_tourist section and its mtv_id arrow
                        // through OnClickListenerFold.
                        ll.setOnClickListener(new OnClickListenerFold(ll_no_tourist, mtv_id));
                    }
                }
            } else {
                // Types other than route and travel fill the same state, count, price and cost
                // views as the diff_price branch, with the same type 4/5 cost filter.
                TextView state = (TextView) findViewById(R.id.tv_state);
                TextView order_count = (TextView) findViewById(R.id.tv_order_count);
                TextView total_price = (TextView) findViewById(R.id.tv_total_price);
                TextView pay_price = (TextView) findViewById(R.id.tv_pay_price);

                state.setText(order.getState_label());
                order_count.setText(order.getOrder_count() == null ? "" : order.getOrder_count().toString());
                total_price.setText(order.getTotal_price() == null ? "" : order.getTotal_price().toString());
                pay_price.setText(order.getPay_price() == null ? "" : order.getPay_price().toString());
                List<OrderGetResult.CostDetail> costDetailList = order.getCosts();
                List<OrderGetResult.CostDetail> cds = new ArrayList<>();
                if (costDetailList != null && costDetailList.size() > 0) {
                    for (OrderGetResult.CostDetail cd : costDetailList) {
                        if (cd.getCost_type().equals(4) || cd.getCost_type().equals(5))
                            cds.add(cd);
                    }
                }

                if (cds.size() > 0) {
                    costsLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < cds.size(); i++) {
                        LinearLayout cost = (LinearLayout) getLayoutInflater().inflate(R.layout.item_costs_detail, costsLayout, false);
                        ((TextView) cost.findViewById(R.id.tv_cost_type_label)).setText(cds.get(i).getCost_type_label());
                        ((TextView) cost.findViewById(R.id.tv_cost_name)).setText(cds.get(i).getCost_name());
                        ((TextView) cost.findViewById(R.id.tv_cost_price)).setText(cds.get(i).getCost_price().toString());
                        costsLayout.addView(cost);
                    }
                } else {
                    costsLayout.setVisibility(View.GONE);
                }

                // Ticket types label the contact block as ticket-holder information and hotel as
                // contact information; for any other type the label keeps its layout text.
                if ("ticket".equals(base_type) || "sticket".equals(base_type))
                    mtv_link.setText("取票人信息");
                else if ("hotel".equals(base_type))
                    mtv_link.setText("联系人信息");
                //产品标签
                LinearLayout ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
                // Only a null tag string hides the tag row.
                if (order.getProduct_tags() == null)
                    ll_tags.setVisibility(View.GONE);
                else {
                    ll_tags.setVisibility(View.VISIBLE);
                    ll_tags.removeAllViews();
                    // Tags are split on commas and at most three are shown: "a,b,c,d" shows a, b
                    // and c. Each tag gets a 10px right margin and the rounded outline background.
                    String[] tag = order.getProduct_tags().split(",");
                    for (int i = 0; i < tag.length; i++) {
                        if (i > 2) // 最多显示3个标签
                            break;
                        TextView tview = new TextView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 10, 0);
                        tview.setLayoutParams(layoutParams);
                        tview.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
                        tview.setText(tag[i]);
                        tview.setTextColor(getResources().getColor(R.color.portion_text));
                        ll_tags.addView(tview);
                    }
                }
            }


            // ll_bottom holds the pay and cancel buttons for product orders; the diff_price branch
            // uses the same id for its payment bar instead.
            LinearLayout bottom = (LinearLayout) findViewById(R.id.ll_bottom);
            Button pay_button = (Button) findViewById(R.id.btn_pay);
            Button cancel_button = (Button) findViewById(R.id.btn_cancel_order);
            // Kept so cancelOrder can disable the button during the request and onFinish can
            // enable it again.
            cancelButton = cancel_button;

            // Pay and cancel are offered only in states 1 and 2, and only when pay_state is 1. In
            // state 1 only cancel is enabled; in state 2 both are. With any other pay_state both
            // are disabled.
            if (order.getState() != null && (order.getState().intValue() == 1 || order.getState().intValue() == 2)) {
                if (order != null && order.getPay_state().intValue() == 1) {
                    if (order.getState().intValue() == 1)
                        pay_button.setEnabled(false);
                    else {
                        pay_button.setEnabled(true);
                        pay_button.setOnClickListener(clickListener);
                    }
                    cancel_button.setEnabled(true);
                    cancel_button.setOnClickListener(clickListener);
                } else {
                    pay_button.setEnabled(false);
                    cancel_button.setEnabled(false);
                }

                // The bar is hidden when neither button is enabled. For example, state 1 with
                // pay_state 0 disables both and hides the bar, while state 2 with pay_state 1
                // shows it.
                if (!cancel_button.isEnabled() && !pay_button.isEnabled())
                    bottom.setVisibility(View.GONE);
                else
                    bottom.setVisibility(View.VISIBLE);
            } else {
                bottom.setVisibility(View.GONE);
            }

            // State 3 shows the reservation window instead of the per-detail rows; the else branch
            // below renders detail rows only for other states.
            if (order.getState() != null && order.getState().intValue() == 3) {
                findViewById(R.id.ll_reserve).setVisibility(View.VISIBLE);
                TextView reserve_time = (TextView) findViewById(R.id.tv_reserve_time);
                // The window is shown as two yyyy-MM-dd dates joined by the "to" character.
                reserve_time.setText(AppUtils.formatDate(order.getReserve_start_time(), "yyyy-MM-dd") + "至" + AppUtils.formatDate(order.getReserve_end_time(), "yyyy-MM-dd"));


                Date now = new Date();
                // Booking is possible only while now lies within the start and end times, both
                // inclusive. Before the start or after the end, the button is disabled and gets no
                // listener.
                if (now.before(order.getReserve_start_time()) || now.after(order.getReserve_end_time())) {
                    Button btn_reserve = (Button) findViewById(R.id.btn_reserve);
                    btn_reserve.setEnabled(false);
                } else
                    findViewById(R.id.btn_reserve).setOnClickListener(clickListener);
            } else {
                List<OrderGetResult.OrderDetail> ods = order.getDetails();
                // Each detail becomes a collapsible row under ll_order_details. Route and travel
                // details are skipped; only the first one, at index 0, sets the tour date. Set and
                // journey details are skipped entirely.
                if (ods.size() > 0) {
                    LinearLayout orderDetails = (LinearLayout) findViewById(R.id.ll_order_details);
                    for (int i = 0; i < ods.size(); i++) {
                        OrderGetResult.OrderDetail od = ods.get(i);

                        String a_type = od.getBase_type();
                        if ("route".equals(a_type) || "travel".equals(a_type)) {
                            if (i == 0) {
                                TextView tourDate = (TextView) findViewById(R.id.tv_tour_date);
                                tourDate.setText("出游日期：" + AppUtils.formatDate(od.getDepart_date(), "yyyy-MM-dd"));
                            }
                            continue;
                        }

                        if ("set".equals(a_type) || "journey".equals(a_type))
                            continue;

                        // Inflated with no parent and added to orderDetails at the end of the
                        // loop, after any type-specific content has been filled.
                        View convertView = LayoutInflater.from(this.context).inflate(R.layout.view_order_single, null);
                        RelativeLayout titleLayout = (RelativeLayout) convertView.findViewById(R.id.ll_single);
                        // Tapping the row title (ll_single) shows or hides ll_gone_single and
                        // flips the mtv_single_top arrow.
                        titleLayout.setOnClickListener(new OnClickListenerFold((LinearLayout) convertView.findViewById(R.id.ll_gone_single), (MyTextView) convertView.findViewById(R.id.mtv_single_top)));
                        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        TextView tv_total_product_count = (TextView) convertView.findViewById(R.id.tv_total_product_count);
                        TextView tv_state_label = (TextView) convertView.findViewById(R.id.tv_state_label);
                        tv_name.setText(od.getSku_detail_name());
                        // Adding an empty string turns the count into text; a null count shows as
                        // "null".
                        tv_total_product_count.setText(od.getTotal_product_count() + "");
                        tv_state_label.setText(od.getState_label());

                        if ("ticket".equals(a_type)) {
                            LinearLayout ll_no_bills = (LinearLayout) convertView.findViewById(R.id.ll_no_bills);
                            TextView tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
                            TextView tv_bill_name = (TextView) convertView.findViewById(R.id.tv_bill_name);
                            TextView tv_bill_no = (TextView) convertView.findViewById(R.id.tv_bill_no);
                            TextView tv_product_count = (TextView) convertView.findViewById(R.id.tv_product_count);
                            TextView tv_valid_time = (TextView) convertView.findViewById(R.id.tv_valid_time);
                            LinearLayout ll_bills_data = (LinearLayout) convertView.findViewById(R.id.ll_bills_data);
                            MyTextView mtv_bill_name = (MyTextView) convertView.findViewById(R.id.mtv_bill_name);
                            TextView tv_bill = (TextView) convertView.findViewById(R.id.tv_bill);
                            TextView tv_service_telephone = (TextView) convertView.findViewById(R.id.tv_service_telephone);
                            // The validity end date is shown in brackets after the valid-until
                            // label; billName below adds a fixed label in front of the sku detail
                            // name.
                            String endDate = "(有效时间至：".concat(AppUtils.formatDate(od.getBill_end_date(), "yyyy-MM-dd")) + ")";
                            tv_end_time.setText(endDate);

                            String billName = "券号名称：".concat(od.getSku_detail_name());
                            tv_bill_name.setText(billName);
                            tv_product_count.setText(od.getTotal_product_count() + "张");
                            String bills = od.getBill_no();
                            // The ticket row uses VariantHelper.getServicePhone, while the
                            // title-bar dial action uses AppConfig.servicePhone.
                            String serviceTelephone = "客服热线：".concat(VariantHelper.getServicePhone());
                            tv_service_telephone.setText(serviceTelephone);

                            // With no bill number, the voucher data, the SMS notice and the
                            // voucher heading are all hidden; otherwise the ll row toggles
                            // ll_bills_data.
                            if (StringUtils.isEmpty(bills)) {
                                ll_bills_data.setVisibility(View.GONE);
                                tv_bill.setVisibility(View.GONE);
                                mtv_bill_name.setVisibility(View.GONE);
                            } else {
                                LinearLayout ll_bills = (LinearLayout) convertView.findViewById(R.id.ll);
                                ll_bills.setOnClickListener(new OnClickListenerFold(ll_bills_data, mtv_bill_name));
                                ll_bills_data.setVisibility(View.VISIBLE);
                                tv_bill.setVisibility(View.VISIBLE);

                                String info = "您已预订成功，换票凭证稍后将通过短信发出，请注意查收，如15分钟未收到短信请致电客服热线。";
                                tv_bill.setText(info);

                                tv_bill_no.setText(od.getBill_no());
                                String stringStartTime = "";
                                Date startTime = od.getBill_start_date();
                                Date endTime = od.getBill_end_date();
                                // A missing date shows as "--" on its side of the range. For
                                // example, a missing start gives "-- 至 " followed by the formatted
                                // end date.
                                if (startTime == null)
                                    stringStartTime += "--";
                                else
                                    stringStartTime += AppUtils.formatDate(od.getBill_start_date(), "yyyy-MM-dd");
                                if (endTime == null)
                                    tv_valid_time.setText(stringStartTime + " 至 " + "--");
                                else
                                    tv_valid_time.setText(stringStartTime + " 至 " + AppUtils.formatDate(od.getBill_end_date(), "yyyy-MM-dd"));
                            }

                            // The no-bills block is made visible whether or not there is a bill
                            // number.
                            ll_no_bills.setVisibility(View.VISIBLE);
                        } else if (a_type.equalsIgnoreCase("hotel")) {
                            LinearLayout ll_order_hotel = (LinearLayout) convertView.findViewById(R.id.ll_order_hotel);
                            // The container is cleared before the card is added, so each detail
                            // row has at most one hotel card.
                            ll_order_hotel.removeAllViews();
                            if (od.getState() != null && od.getState().intValue() != 3) {
                                View hotel = LayoutInflater.from(this.context).inflate(R.layout.view_order_hotel, null);

                                setLeftDrawable(R.string.ico_building, hotel.findViewById(R.id.mtv_hotel), 16, R.color.icon);

                                TextView tv_hotel_name = (TextView) hotel.findViewById(R.id.tv_hotel_name);
                                TextView tv_hotel_type = (TextView) hotel.findViewById(R.id.tv_hotel_type);
                                TextView tv_checkin_time = (TextView) hotel.findViewById(R.id.tv_checkin_time);
                                TextView tv_checkout_time = (TextView) hotel.findViewById(R.id.tv_checkout_time);
                                TextView tv_checkin_days = (TextView) hotel.findViewById(R.id.tv_checkin_days);
                                TextView tv_people_names = (TextView) hotel.findViewById(R.id.tv_people_names);
                                String creatorNames = order.getReceiver_name();

                                tv_people_names.setText(creatorNames);
                                tv_hotel_name.setText(od.getMerchant_name());
                                tv_hotel_type.setText(od.getSku_detail_name());
                                tv_checkin_time.setText(AppUtils.formatDate(od.getCheckin_time(), "yyyy-MM-dd"));
                                tv_checkout_time.setText(AppUtils.formatDate(od.getCheckout_time(), "yyyy-MM-dd"));
                                // The nights count falls back to 0 when checkin_days is null.
                                tv_checkin_days.setText(od.getCheckin_days() == null ? "共 0 晚" : "共 " + od.getCheckin_days() + " 晚");

                                ll_order_hotel.addView(hotel);
                                LinearLayout llNoHotel = (LinearLayout) hotel.findViewById(R.id.ll_no_hotel);
                                LinearLayout llHotel = (LinearLayout) hotel.findViewById(R.id.ll);
                                MyTextView mtvDown = (MyTextView) hotel.findViewById(R.id.mtv_down);
                                // The card's ll row toggles ll_no_hotel and its mtv_down arrow.
                                llHotel.setOnClickListener(new OnClickListenerFold(llNoHotel, mtvDown));
                            }
                        }
                        // Every detail that was not skipped is appended, including types that have
                        // no extra block.
                        orderDetails.addView(convertView);
                    }
                }
            }
        }
    }

    /**
     * 订单取消
     */
    private void cancelOrder() {
        // Reads the session again instead of using userSessionId, and hides the bottom buttons
        // before the request so the user cannot tap cancel or pay twice.
        if (messageView == null)
            messageView = (MessageView) findViewById(R.id.view_msg);
        Request_Params params = new Request_Params();
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this.context));
        params.put("id", orderId);

        // Disabling here together with re-enabling in onFinish keeps the button off only while the
        // request is in flight.
        cancelButton.setEnabled(false);
        messageView.setRight("正在取消中...");
        if (bottomButtons == null)
            bottomButtons = findViewById(R.id.ll_bottom_buttons);
        bottomButtons.setVisibility(View.GONE);
        // The cancel call is a GET to orderCancelUrl, with the order id and session id as
        // parameters.
        HttpHelper.get(this.context, AppConfig.orderCancelUrl, params, new LoadingResponseHandler((Activity) context, true) {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String content) {
                RestResult<Object> result = JsonHelper
                        .fromJson(
                                content,
                                new TypeToken<RestResult<Object>>() {
                                }.getType());
                // The bar is shown again first; on success it is hidden at once and the screen
                // closes.
                bottomButtons.setVisibility(View.VISIBLE);
                if (result != null && result.isSucceed()) {
                    ToastUtils.showToast(OrderDetailsNewActivity.this.context, "取消成功");
                    bottomButtons.setVisibility(View.GONE);
                    OrderDetailsNewActivity.this.cancelled = true;
                    // finishWithRefresh sees cancelled as true here, so it can update the local
                    // trade rows if the screen came from the member order list.
                    finishWithRefresh();
                } else {
                    // A failed or unparseable response shows a cancel-failed toast with the server
                    // message, or with nothing after the colon when there is no result.
                    ToastUtils.showToast(OrderDetailsNewActivity.this.context, "取消失败：" + (result == null ? "" : result.getRet_msg()));
                    messageView.hide();
                }
                // The base handler runs after this screen's handling.
                super.onSuccess(statusCode, headers, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String content, Throwable error) {
                super.onFailure(statusCode, headers, content, error);
                // On a transport failure the error goes to messageView and the bar comes back so
                // the user can try again.
                messageView.setError("取消失败,请稍后重试");
                bottomButtons.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the cancel button is enabled again in
                // either case.
                cancelButton.setEnabled(true);
            }
        });
    }

    /**
     * 发送通知给列表刷新 如果订单有更新状态
     */
    private void finishWithRefresh() {
        // Ends the screen, and when it was opened from the member order list and the order was
        // cancelled, first updates the list's local data. Any other case, including an order that
        // never loaded, just finishes.
        if (order == null || fromActivity == null || !fromActivity.equals(MemberOrderNewActivity.class.getSimpleName())) {
            finish();
            return;
        }

        // Every local trade row with this order number gets state -1 and the cancelled label, so
        // the list shows the change even before it reloads.
        if (cancelled) {
            if (tradeDao == null) {
                tradeDao = new TradeDao(this);
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("order_no", order.getOrder_no());
            List<TradeResult> list = tradeDao.findByColumns(map);
            for (TradeResult trade : list) {
                trade.setState_label("已取消");
                trade.setState(-1);
                tradeDao.update(trade);
            }
            // RESULT_OK is set only on the cancelled path, telling the calling screen that
            // something changed.
            setResult(RESULT_OK);

            BusEvent.TradeStateChangeEvent event = new BusEvent.TradeStateChangeEvent();
            // The event carries the numeric order id, state -1 and the cancelled label;
            // Long.parseLong throws if the id is not a decimal number.
            event.setTradeId(Long.parseLong(orderId));
            event.setState(-1);
            event.setStateLabel("已取消");
            Bus.getDefault().post(event);
        }
        finish();
    }

    /**
     * 按钮点击事件监听
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routes every click by view id. btn_pay and btn_submit share the payment case, and
            // any unlisted id reloads the order, which is what the refresh view relies on.
            switch (v.getId()) {
                case R.id.btn_pay:
                case R.id.btn_submit:
                    // Payment needs a loaded order with an id; the trade_id extra is passed as a
                    // long and this screen is closed.
                    if (order == null || order.getId() == null) {
                        ToastUtils.showToast(context,"未获取到订单信息");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(OrderDetailsNewActivity.this, PayForActivity.class);
                        intent.putExtra("trade_id", order.getId().longValue());
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.btn_cancel_order:
                    cancelOrder();
                    break;
                case R.id.tv_tour_details:
                    Intent intent1=new Intent();
                    intent1.setClass(OrderDetailsNewActivity.this, CostDetailsActivity.class);
                    // The whole order is passed under "orderResult", so CostDetailsActivity works
                    // from this screen's data instead of loading it again.
                    intent1.putExtra("orderResult", order);
                    startActivity(intent1);
                    break;
                case R.id.ll_product_details:
                    openProductDetail();
                    break;
                case R.id.btn_see_original_order:       //查看原始订单
                    break;
                case R.id.btn_reserve:      //预约
                    // Booking passes the sku, price, count, order id, sku id and the detail list
                    // cast to Serializable, then closes this screen.
                    Intent intent = new Intent();
                    intent.setClass(OrderDetailsNewActivity.this, ProductBookingOrderActivity.class);
                    intent.putExtra("sku_name", order.getSku_name());
                    intent.putExtra("total_price", order.getTotal_price().toString());
                    intent.putExtra("order_count", order.getOrder_count().intValue());
                    intent.putExtra("id", orderId);
                    intent.putExtra("sku_id", order.getSku_id());
                    intent.putExtra("orderDetails", (Serializable) order.getDetails());
                    startActivity(intent);
                    finish();
                    break;
                case R.id.btn_right1:
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_DIAL);  // 打开拨号界面
                    // The dialer opens with the number filled in from AppConfig.servicePhone; the
                    // user still has to place the call.
                    intent2.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));
                    startActivity(intent2);
                    break;
                default:
                    loadOrderDetail();
                    break;
            }
        }

        /**
         * 通过订单详情页面的编号，跳转到具体产品详情页
         */
        private void openProductDetail() {
            // Needs a loaded order with a product id and a non-empty base type. Only those two
            // fields are copied into a new ProductsResult before AppUtils.openProductDetail opens
            // the matching product page.
            if (order == null || order.getProduct_id() == null || StringUtils.isEmpty(order.getBase_type())) {
                ToastUtils.showToast(context, "未获取到订单信息");
                return;
            }
            ProductsResult product = new ProductsResult();
            product.setId(order.getProduct_id());
            product.setBase_type(order.getBase_type());

            AppUtils.openProductDetail(context, product);
        }
    }

    /**
     * 订单信息展开
     */
    class OnClickListenerFold implements View.OnClickListener {
        /**
         * The section to show or hide and the arrow icon that shows its state; each row gets its
         * own instance.
         */
        private LinearLayout contentLayout;
        private MyTextView arrowView;
        public OnClickListenerFold(LinearLayout contentLayout, MyTextView arrowView) {
            this.contentLayout = contentLayout;
            this.arrowView = arrowView;
        }

        @Override
        public void onClick(View v) {
            // Acts only when the clicked view's id is ll_single or ll. A visible section is hidden
            // and gets the down arrow; otherwise it is shown and gets the up arrow.
            switch (v.getId()){
                case R.id.ll_single:
                case R.id.ll:
                    if(contentLayout.getVisibility() == View.VISIBLE) {
                        contentLayout.setVisibility(View.GONE);
                        arrowView.setText(getResources().getString(R.string.ico_arrows_down));
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        arrowView.setText(getResources().getString(R.string.ico_arrows_up));
                    }
                    break;
            }
        }
    }

}
