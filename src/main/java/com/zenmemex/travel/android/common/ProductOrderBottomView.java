/*
 * Builds a product page's bottom bar with a customer-service button and up to three order buttons.
 * setSku, setSkuForVIP and setPrice all go through updatePrice, which recomputes each button's
 * visibility, text, price and color from the SKU's activities. updatePrice sorts activities into
 * timed types (31, 32, 34) and group type 33 and picks a layout, falling back to
 * updateSingleOrderView when neither kind is present or the timed one is inactive. Each order
 * button gets a tag of "1" or "0" from the set*State helpers, and onClick reacts only to "1",
 * passing the activity id stored as a tag on the matching price text. The countdown's state
 * listener later switches the timed layout as the sale starts or ends.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ProductBookingOrderActivity;
import com.zenmemex.travel.android.popup.QQAndPhoneServicePopupWindow;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.ProductActivity;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.Date;
import java.util.List;

/**
 * 商品预订下单、客服、底部按钮
 */
public class ProductOrderBottomView extends FrameLayout implements View.OnClickListener{
    /**
     * Fixed background colors; each set*State call takes one color for the salable case and one
     * for the unsalable case, e.g. colorRed versus colorGray for the tour button.
     */
    private static final int colorRed = Color.parseColor("#FF5050");
    private static final int colorPinkRed = Color.parseColor("#FF6666");
    private static final int colorGray = Color.parseColor("#BCBCBC");
    private static final int colorLightGray = Color.parseColor("#CCCCCC");
    private static final int colorYellow = Color.parseColor("#FDB443");
    private static final int colorOrange = Color.parseColor("#FF8400");

    /**
     * Kept from init for resource lookups and for creating the service popup in onClick.
     */
    private Context context;
    /** 客服 */
    private FrameLayout serviceLayout;
    /** 时间倒计时 */
    private TimeDownV6 timeDownView;
    /** 单团购买 */
    private LinearLayout skuOrderLayout;
    /**
     * Wraps the price and per-person texts; the reserve-only case sets it INVISIBLE rather than
     * GONE, so its space stays in the layout.
     */
    private LinearLayout skuOrderPriceLayout;
    private TextView skuOrderText;
    /**
     * Besides showing the price, its tag holds the activity id that onClick passes on when
     * ll_sku_order is tapped; a null tag becomes "".
     */
    private TextView skuPriceText;
    private TextView skuCountPeopleText;
    /** 秒杀 or 拼团 购买 */
    private LinearLayout skuTourOrderLayout;
    /**
     * Its tag holds the activity id sent with ll_sku_tour_order clicks, set only when the timed or
     * group activity has do_activity 1.
     */
    private TextView skuTourPriceText;
    private TextView skuTourCountPeopleText;
    private TextView skuTourOrderText;
    /** 单独购买 */
    private LinearLayout skuSingleOrderLayout;
    private TextView skuSingleOrderText;
    /**
     * Shown only in VIP-free reserve cases of updateSingleOrderView, with a hint about buying
     * before travelling or having already bought.
     */
    private TextView skuNeedReserveText;

    /**
     * 8dp converted to pixels once; only the plain single-order layout uses it as left padding,
     * and the activity layouts reset padding to 0.
     */
    private int leftPadding;
    /** SKU */
    private ProductSku sku;
    /** 是否VIP价格 */
    private boolean isVip = false;
    /** 点击事件 */
    private OnClickListener clickListener;

    /**
     * Replaces this view's own handler on the single-order button in the reservation cases, so
     * those taps open ProductBookingOrderActivity with the SKU id instead of reaching the external
     * listener.
     */
    private View.OnClickListener bookingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(sku != null){
                // The tag comes from setSingleOrderState; the reservation branches always pass
                // true, so the tag is "1" there.
                if("1".equals(view.getTag())){
                    Intent intent = new Intent(getContext(), ProductBookingOrderActivity.class);
                    intent.putExtra("sku_id", sku.getId());
                    getContext().startActivity(intent);
                }
            }
        }
    };

    /**
     * All three constructors route through init, so the layout exists whichever constructor
     * inflation uses.
     */
    public ProductOrderBottomView(Context context) {
        super(context);
        init(context);
    }

    public ProductOrderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductOrderBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the bar, caches every child view and configures the countdown; it must finish
     * before any setter runs, because updatePrice dereferences these fields without null checks.
     */
    private void init(Context context){
        this.context = context;
        leftPadding = AppUtils.dpToPx(context, 8.0F);
        // Inflated with attachToRoot false so the root can be wired up first and added as this
        // frame's single child at the end of init.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_product_bottom_order, this, false);

        serviceLayout = (FrameLayout) rootView.findViewById(R.id.fl_service);
        // Only the service button gets its listener here; the order buttons get theirs in
        // updatePrice, according to which layout is active.
        serviceLayout.setOnClickListener(this);
        timeDownView = (TimeDownV6) rootView.findViewById(R.id.td_order_timedown);
        skuOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_sku_order);
        skuOrderPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_sku_order_price);
        skuOrderText = (TextView) rootView.findViewById(R.id.tv_sku_order);
        skuPriceText = (TextView) rootView.findViewById(R.id.tv_sku_price);
        skuCountPeopleText = (TextView) rootView.findViewById(R.id.tv_sku_count_people);

        skuTourOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_sku_tour_order);
        skuTourOrderText = (TextView) rootView.findViewById(R.id.tv_sku_tour_order);
        skuTourPriceText = (TextView) rootView.findViewById(R.id.tv_sku_tour_price);
        skuTourCountPeopleText = (TextView) rootView.findViewById(R.id.tv_sku_tour_count_people);

        skuSingleOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_sku_single_order);
        skuSingleOrderText = (TextView) rootView.findViewById(R.id.tv_sku_single_order);
        skuNeedReserveText = (TextView) rootView.findViewById(R.id.tv_sku_need_reserve);

        // Supplies the countdown's layout, text color and the three state messages before its
        // first run.
        timeDownView.setLayout(R.layout.view_time_down_in_product_bottom_order);
        timeDownView.setColor(context.getResources().getColor(R.color.white));
        timeDownView.setIsDoingMsg("距结束仅剩");
        timeDownView.setIsNotBeginMsg("距离开抢时间");
        timeDownView.setIsEndMsg("本场已结束");
        // Called by the countdown when its state changes; it reads the current sku field, so it
        // reflects whichever SKU was set last.
        timeDownView.setOnStateListener(new TimeDownV6.StateChangeListener() {
            @Override
            public void onStateChanged(TimeDownV6.State state, View view) {
                // The loop does not stop at the first match, so each qualifying timed activity
                // repeats the same view updates for the same state.
                if(sku != null && sku.getActivitys() != null && sku.getActivitys().size() > 0){
                    for(ProductActivity activity : sku.getActivitys()){
                        // Types 31, 32 and 34 pass only when do_activity is 1.
                        if(activity.getDo_activity() == 1
                                && ("31".equals(String.valueOf(activity.getType())) || "32".equals(String.valueOf(activity.getType()))
                                || "34".equals(String.valueOf(activity.getType())))){
                            // While the sale runs, the tour button is shown with "立即开抢" and
                            // becomes clickable only when the SKU is salable.
                            if(TimeDownV6.State.IS_DOING == state){
                                timeDownView.setColor(context.getResources().getColor(R.color.white));
                                skuTourOrderLayout.setVisibility(View.VISIBLE);
                                skuSingleOrderLayout.setVisibility(View.GONE);
                                skuTourOrderText.setText("立即开抢");
                                timeDownView.setBackgroundColor(colorPinkRed);
                                setSkuTourOrderState(sku.isSalable()
                                        , colorRed
                                        , colorGray);
                            }else {
                                // Before start or after end, the single-order button replaces the
                                // tour button and shows "还未开始" or "已抢完"; any other state leaves
                                // its text empty.
                                timeDownView.setColor(context.getResources().getColor(R.color.black));
                                skuTourOrderLayout.setVisibility(View.GONE);
                                skuSingleOrderLayout.setVisibility(View.VISIBLE);
                                skuNeedReserveText.setVisibility(GONE);
                                if(TimeDownV6.State.NOT_BEGIN == state){
                                    skuSingleOrderText.setText("还未开始");
                                }else if(TimeDownV6.State.END == state){
                                    skuSingleOrderText.setText("已抢完");
                                }else {
                                    skuSingleOrderText.setText("");
                                }
                                timeDownView.setBackgroundColor(colorLightGray);
                                // Passing false sets tag "0", so onClick ignores taps on the
                                // single-order button while the timed sale is not running.
                                setSingleOrderState(false
                                        , colorRed
                                        , colorGray);
                            }
                        }
                    }
                }
            }
        });
        // Attaching the root here makes the whole bar a child of this FrameLayout.
        addView(rootView);
    }

    /**
     * Sets the single-order button's tag to "1" with colorBgTrue when salable, or "0" with
     * colorBgFalse; onClick's tag check depends on these exact strings.
     */
    private void setSingleOrderState(boolean isSalable, int colorBgTrue, int colorBgFalse){
        if(isSalable){
            skuSingleOrderLayout.setTag("1");
            skuSingleOrderLayout.setBackgroundColor(colorBgTrue);
        }else{
            skuSingleOrderLayout.setTag("0");
            skuSingleOrderLayout.setBackgroundColor(colorBgFalse);
        }
    }

    /**
     * 单团购买
     */
    private void setSkuOrderState(boolean isSalable, int colorBgTrue, int colorBgFalse){
        if(isSalable){
            skuOrderLayout.setTag("1");
            skuOrderLayout.setBackgroundColor(colorBgTrue);
        }else{
            skuOrderLayout.setTag("0");
            skuOrderLayout.setBackgroundColor(colorBgFalse);
        }
    }

    /**
     * 秒杀拼团 购买
     */
    private void setSkuTourOrderState(boolean isSalable, int colorBgTrue, int colorBgFalse){
        if(isSalable){
            skuTourOrderLayout.setTag("1");
            skuTourOrderLayout.setBackgroundColor(colorBgTrue);
        }else{
            skuTourOrderLayout.setTag("0");
            skuTourOrderLayout.setBackgroundColor(colorBgFalse);
        }
    }

    /**
     * 初始设置商品SKU
     */
    public void setSku(ProductSku sku) {
        this.isVip = false;
        this.sku = sku;
        updatePrice(null);
    }

    /**
     * Same as setSku, but marks the SKU as VIP; in the single-order layout this shows "我要预约" and
     * skips the reservation date logic.
     */
    public void setSkuForVIP(ProductSku sku){
        this.isVip = true;
        this.sku = sku;
        updatePrice(null);
    }

    /**
     * Re-renders the current SKU using a queried price; it does nothing when no SKU has been set,
     * since updatePrice checks sku first.
     */
    public void setPrice(PriceListResult result){
        updatePrice(result);
    }

    /**
     * Works out one of four layouts from the activity flags: none, timed only, group only, or
     * timed plus group. A null queryPrice means the SKU's own sale price is used.
     */
    private void updatePrice(PriceListResult queryPrice){
        if(sku != null){
            boolean byOrder = false, byTime = false, byGroup = false;
            ProductActivity timeSavePrice = null, groupProActivity = null;
            List<ProductActivity> activitys = sku.getActivitys();
            // Clears the previous render's listener and activity-id tags, so an id from an earlier
            // SKU cannot reach onClick when a branch leaves them unset.
            skuOrderLayout.setOnClickListener(null);
            skuPriceText.setTag(null);
            skuTourPriceText.setTag(null);
            // A later activity of the same kind overwrites timeSavePrice or groupProActivity, so
            // the last one in the list wins. For example, types [31, 33] set both byTime and
            // byGroup and select the combined branch.
            for(int i = 0; activitys != null && i < activitys.size(); i++){
                ProductActivity activity = activitys.get(i);
                if("31".equals(String.valueOf(activity.getType()))
                        ||"32".equals(String.valueOf(activity.getType()))
                        || "34".equals(String.valueOf(activity.getType()))){
                    byOrder = true;
                    byTime = true;
                    timeSavePrice = activity;
                } else if("33".equals(String.valueOf(activity.getType()))){
                    byOrder = true;
                    byGroup = true;
                    groupProActivity = activity;
                }
            }

            // Reached when no activity has type 31 to 34; other types are ignored entirely.
            if(!byOrder){ //没有活动时单独购买
                updateSingleOrderView(queryPrice);
            }else{
                // The activity layouts center the order button and drop the left padding that
                // updateSingleOrderView may have applied.
                skuOrderLayout.setGravity(Gravity.CENTER);
                skuOrderLayout.setPadding(0, 0, 0 ,0);
                if(byTime && !byGroup){ //特惠
                    // A timed activity with do_activity other than 1 does not show the countdown
                    // and falls back to the single-order layout.
                    if(timeSavePrice !=null && timeSavePrice.getDo_activity() == 1){
                        timeDownView.setVisibility(View.VISIBLE);
                        skuOrderLayout.setVisibility(View.GONE);
                        skuTourOrderLayout.setVisibility(View.VISIBLE);
                        skuSingleOrderLayout.setVisibility(View.GONE);
                        skuTourOrderLayout.setOnClickListener(this);
                        skuOrderLayout.setOnClickListener(null);
                        skuSingleOrderLayout.setOnClickListener(null);

                        if(timeSavePrice !=null){
                            if(timeSavePrice.getDo_activity() == 1){
                                skuTourPriceText.setTag(timeSavePrice.getActivity_id());
                                // When the activity price is null, the product_no_price string is
                                // shown instead.
                                skuTourPriceText.setText(timeSavePrice.getActivity_price() == null ? context.getResources().getString(R.string.product_no_price) : timeSavePrice.getActivity_price().toString());
                            }else {
                                skuTourPriceText.setTag(null);
                                if(queryPrice != null){
                                    skuTourPriceText.setText(queryPrice.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : queryPrice.getSale_price().toString());
                                }else if(sku.getSale_price() != null){
                                    skuTourPriceText.setText(sku.getSale_price().toString());
                                }else {
                                    skuTourPriceText.setText(context.getResources().getString(R.string.product_no_price));
                                }
                            }

                        }

                        // The count adds usable adults and children, e.g. 2 adults and 1 child
                        // give "/3人".
                        skuTourCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");
                        skuTourOrderText.setText("立即开抢");
                        // Shifts the device clock back by the activity's diff value before the
                        // countdown compares it with the seckill start and end times.
                        Date sysTime = new Date(new Date().getTime() - timeSavePrice.getDiff());
                        Date orderTime = timeSavePrice.getSeckill_start_time();
                        Date deadLine = timeSavePrice.getSeckill_end_time();

                        // The countdown gets fresh times on every render but is started only if
                        // not already running, so repeated setPrice calls do not start it again.
                        timeDownView.updateCountdown(sysTime, orderTime, deadLine);
                        if(!timeDownView.isRunning()){
                            timeDownView.run();
                        }
                    }else{
                        // Inactive timed activity: plain single-order layout, with the sale
                        // countdown hidden.
                        updateSingleOrderView(queryPrice);
                    }
                }else if(!byTime && byGroup){ //拼团
                    // Group layout: the orange ll_sku_order buys at the normal price, and the red
                    // tour button buys through the group activity.
                    timeDownView.setVisibility(View.GONE);
                    skuOrderLayout.setVisibility(View.VISIBLE);
                    skuOrderPriceLayout.setVisibility(View.VISIBLE);
                    skuTourOrderLayout.setVisibility(View.VISIBLE);
                    skuSingleOrderLayout.setVisibility(View.GONE);
                    skuOrderText.setVisibility(View.VISIBLE);
                    skuOrderLayout.setOnClickListener(this);
                    skuTourOrderLayout.setOnClickListener(this);
                    skuSingleOrderLayout.setOnClickListener(null);

                    // Both buttons share the SKU's salable flag, so a sold-out SKU disables both
                    // with gray backgrounds.
                    setSkuOrderState(sku.isSalable()
                            , colorOrange
                            , colorLightGray);
                    setSkuTourOrderState(sku.isSalable()
                            , colorRed
                            , colorGray);
                    // Salable SKUs read "预售" when is_need_reserve is 1 and "单团购买" otherwise;
                    // unsalable ones read "已售罄".
                    skuOrderText.setText(sku.isSalable() ? (sku.getIs_need_reserve() == 1 ? "预售" : "单团购买") : "已售罄");
                    skuCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");
                    // Price fallback: a non-null queryPrice always wins, even if its sale price is
                    // null (then product_no_price is shown); without queryPrice, the SKU's sale
                    // price or product_no_price is used.
                    if(queryPrice != null){
                        skuPriceText.setText(queryPrice.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : queryPrice.getSale_price().toString());
                    }else if(sku.getSale_price() != null){
                        skuPriceText.setText(sku.getSale_price().toString());
                    }else {
                        skuPriceText.setText(context.getResources().getString(R.string.product_no_price));
                    }

                    if(groupProActivity != null){
                        if(groupProActivity.getDo_activity() == 1){
                            skuTourPriceText.setTag(groupProActivity.getActivity_id());
                            // A null group size shows as "--组团", e.g. a group size of 3 shows
                            // "3组团".
                            skuTourOrderText.setText((groupProActivity.getSetup_group_number() == null ? "--" : groupProActivity.getSetup_group_number()) + "组团");
                            skuTourPriceText.setText(groupProActivity.getActivity_price() == null ? context.getResources().getString(R.string.product_no_price) : groupProActivity.getActivity_price().toString());
                        }else{
                            skuTourPriceText.setTag(null);
                            // With the group activity inactive, the tour button loses its label
                            // and its activity-id tag and shows the normal price.
                            skuTourOrderText.setText("");
                            if(queryPrice != null){
                                skuTourPriceText.setText(queryPrice.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : queryPrice.getSale_price().toString());
                            }else if(sku.getSale_price() != null){
                                skuTourPriceText.setText(sku.getSale_price().toString());
                            }else {
                                skuTourPriceText.setText(context.getResources().getString(R.string.product_no_price));
                            }
                        }
                        skuTourCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");
                    }



                }else if(byTime && byGroup){ //拼团和秒杀
                    // Combined layout: the timed activity drives ll_sku_order and its price tag,
                    // and the group activity drives the tour button.
                    timeDownView.setVisibility(View.GONE);
                    skuOrderLayout.setVisibility(View.VISIBLE);
                    skuOrderPriceLayout.setVisibility(View.VISIBLE);
                    skuOrderText.setVisibility(View.VISIBLE);
                    skuTourOrderLayout.setVisibility(View.VISIBLE);
                    skuSingleOrderLayout.setVisibility(View.GONE);
                    setSkuOrderState(sku.isSalable()
                            , colorOrange
                            , colorLightGray);
                    setSkuTourOrderState(sku.isSalable()
                            , colorRed
                            , colorGray);
                    skuOrderLayout.setOnClickListener(this);
                    skuTourOrderLayout.setOnClickListener(this);
                    skuSingleOrderLayout.setOnClickListener(null);

                    if(timeSavePrice !=null){
                        // With the timed activity active, ll_sku_order sends the timed activity
                        // id; otherwise its tag stays null and the label follows the SKU's reserve
                        // and salable flags.
                        if(timeSavePrice.getDo_activity() == 1){
                            skuOrderText.setText("立即开抢");
                            skuPriceText.setTag(timeSavePrice.getActivity_id());
                            skuPriceText.setText(timeSavePrice.getActivity_price() == null ? getResources().getString(R.string.product_no_price) : timeSavePrice.getActivity_price().toString());
                        }else{
                            skuOrderText.setText(sku.isSalable() ? (sku.getIs_need_reserve() == 1 ? "预售" : "立即预订") : "已售罄");
                            skuPriceText.setTag(null);
                            if(queryPrice != null){
                                skuPriceText.setText(queryPrice.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : queryPrice.getSale_price().toString());
                            }else if(sku.getSale_price() != null){
                                skuPriceText.setText(sku.getSale_price().toString());
                            }else {
                                skuPriceText.setText(context.getResources().getString(R.string.product_no_price));
                            }
                        }
                    }

                    // The count is written outside the timeSavePrice check, so it shows even
                    // though the loop always sets timeSavePrice when byTime is true.
                    skuCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");

                    if(groupProActivity != null){
                        if(groupProActivity.getDo_activity() == 1){
                            skuTourPriceText.setTag(groupProActivity.getActivity_id());
                            skuTourOrderText.setText((groupProActivity.getSetup_group_number() == null ? "--" : groupProActivity.getSetup_group_number()) + "组团");
                            skuTourPriceText.setText(groupProActivity.getActivity_price() == null ? getResources().getString(R.string.product_no_price) : groupProActivity.getActivity_price().toString());
                        }else{
                            skuTourPriceText.setTag(null);
                            skuTourOrderText.setText("");
                            if(queryPrice != null){
                                skuTourPriceText.setText(queryPrice.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : queryPrice.getSale_price().toString());
                            }else if(sku.getSale_price() != null){
                                skuTourPriceText.setText(sku.getSale_price().toString());
                            }else {
                                skuTourPriceText.setText(context.getResources().getString(R.string.product_no_price));
                            }
                        }

                    }
                    skuTourCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");

                }
            }
        }
    }

    /**
     * Plain single-order layout. It is only called from inside updatePrice's sku null check, so
     * sku is non-null here. The price area shows on the left with "/份", and the right-hand
     * button's label and target depend on VIP status and reserve dates.
     */
    private void updateSingleOrderView(PriceListResult priceListResult){
        timeDownView.setVisibility(View.GONE);
        skuOrderLayout.setVisibility(View.VISIBLE);
        skuOrderPriceLayout.setVisibility(View.VISIBLE);
        skuOrderText.setVisibility(View.GONE);
        skuTourOrderLayout.setVisibility(View.GONE);
        skuSingleOrderLayout.setVisibility(View.VISIBLE);
        // Only the single-order button listens by default; the presale-and-reserve branch below
        // also re-enables ll_sku_order.
        skuSingleOrderLayout.setOnClickListener(this);
        skuTourOrderLayout.setOnClickListener(null);
        skuOrderLayout.setOnClickListener(null);
        // Left-aligned with padding so the price reads from the edge when the label text is
        // hidden.
        skuOrderLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        skuOrderLayout.setPadding(leftPadding, 0, 0 ,0);
        // Uses the same fallback order as updatePrice: the queried price first, then the SKU's
        // price, then product_no_price.
        if(priceListResult != null){
            skuPriceText.setText(priceListResult.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : priceListResult.getSale_price().toString());
        }else if(sku.getSale_price() != null){
            skuPriceText.setText(sku.getSale_price().toString());
        }else {
            skuPriceText.setText(context.getResources().getString(R.string.product_no_price));
        }
        skuCountPeopleText.setText("/份");
        // VIP SKUs skip the date checks and use orange or gray according to the salable flag.
        if(isVip){ //Vip专供
            setSkuOrderState(sku.isSalable()
                    , colorOrange
                    , colorGray);
            setSingleOrderState(sku.isSalable()
                    , colorOrange
                    , colorGray);
            skuSingleOrderText.setText(sku.isSalable() ? "我要预约" : "已售罄");
            skuNeedReserveText.setVisibility(View.GONE);
        }else {
            // A SKU needing reservation shows one of four cases, depending on whether now falls
            // inside the sale window, the reserve window, both, or neither.
            if(sku.getIs_need_reserve() == 1){
                Date sale_start_time = sku.getSale_start_time();
                Date sale_end_time = sku.getSale_end_time();
                Date reserve_start_date = sku.getReserve_start_date();
                Date reserve_end_date = sku.getReserve_end_date();
                // Uses the device clock directly, unlike the timed branch, which adjusts it by the
                // activity's diff.
                Date sysTime = new Date();
                // Both windows include their ends: with a sale from 10:00 to 18:00, 10:00 and
                // 18:00 both count as inside, and 18:01 does not. Any null bound puts the SKU
                // outside that window.
                if(sale_end_time != null && sale_start_time != null && !sysTime.before(sale_start_time) && !sysTime.after(sale_end_time)
                        && reserve_start_date != null && reserve_end_date != null && !sysTime.before(reserve_start_date) && !sysTime.after(reserve_end_date)){ //预售和预约同时进行
                    setSkuOrderState(sku.isSalable()
                            , colorOrange
                            , colorGray);
                    // The travel-booking button is always enabled and green here, whatever the
                    // salable flag says, because it books a trip for an already bought product.
                    setSingleOrderState(true
                            , getResources().getColor(R.color.green)
                            , colorGray);
                    // Re-enables the left button as a separate presale purchase, centered without
                    // padding since its label is now visible.
                    skuOrderLayout.setOnClickListener(this);
                    skuOrderText.setVisibility(View.VISIBLE);
                    skuOrderLayout.setGravity(Gravity.CENTER);
                    skuOrderLayout.setPadding(0, 0, 0 ,0);
                    skuOrderText.setText(sku.isSalable() ? "预售" : "已售罄");
                    skuSingleOrderText.setText("预约出行");
                    skuNeedReserveText.setText("（你已购买该产品）");
                    skuNeedReserveText.setVisibility(View.VISIBLE);
                    // Overrides the listener set earlier in this method, so taps open the booking
                    // screen instead of calling clickListener.
                    skuSingleOrderLayout.setOnClickListener(bookingClickListener);
                }else if((sale_end_time != null && sale_start_time != null && !sysTime.before(sale_start_time) && !sysTime.after(sale_end_time)) ){ //购买
                    setSkuOrderState(sku.isSalable()
                            , colorOrange
                            , colorGray);
                    setSingleOrderState(sku.isSalable()
                            , colorOrange
                            , colorGray);
                    skuSingleOrderText.setText(sku.isSalable() ? "预售" : "已售罄");
                    skuNeedReserveText.setText("（先购买，再出行）");
                    skuNeedReserveText.setVisibility(View.VISIBLE);
                }else if(reserve_start_date != null && reserve_end_date != null && !sysTime.before(reserve_start_date) && !sysTime.after(reserve_end_date)){ //预约
                    setSkuOrderState(true
                            , getResources().getColor(R.color.green)
                            , colorGray);
                    setSingleOrderState(true
                            , getResources().getColor(R.color.green)
                            , colorGray);
                    skuSingleOrderText.setText("预约出行");
                    skuNeedReserveText.setText("（你已购买该产品）");
                    skuNeedReserveText.setVisibility(View.VISIBLE);
                    skuOrderText.setVisibility(View.INVISIBLE);
                    skuOrderPriceLayout.setVisibility(View.INVISIBLE);
                    skuSingleOrderLayout.setOnClickListener(bookingClickListener);
                }else{
                    // Outside both windows, both buttons are forced to unsalable with tag "0",
                    // whatever sku.isSalable() returns.
                    setSkuOrderState(false
                            , colorOrange
                            , colorGray);
                    setSingleOrderState(false
                            , colorOrange
                            , colorGray);
                    skuSingleOrderText.setText("已售罄");
                    skuNeedReserveText.setText("（先购买，再出行）");
                    skuNeedReserveText.setVisibility(View.VISIBLE);
                }
            }else{ //单独购买
                // No reservation needed: a plain purchase, "立即预订" when salable.
                setSkuOrderState(sku.isSalable()
                        , colorOrange
                        , colorGray);
                setSingleOrderState(sku.isSalable()
                        , colorOrange
                        , colorGray);
                skuSingleOrderText.setText(sku.isSalable() ? "立即预订" : "已售罄");
                skuNeedReserveText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; order buttons reach the external listener only when their tag is
        // "1" and a listener is registered.
        switch (view.getId()){
            case R.id.fl_service: //客服
                // Places the popup above the service button: a button at window y 1700 with a
                // popup reporting height 300 is shown at y 1400.
                int[] location = new int[2];
                view.getLocationInWindow(location);
                QQAndPhoneServicePopupWindow window = new QQAndPhoneServicePopupWindow(context);
                int mHeight = window.getHeight();
                window.showAtLocation(view, Gravity.TOP, location[0], location[1] - mHeight);
                break;
            case R.id.ll_sku_order://单团购买
                // The id is read before the tag check; a missing tag, as in the group-only layout,
                // sends "".
                String activityId = skuPriceText.getTag() != null ? skuPriceText.getTag().toString() : "";
                if("1".equals(view.getTag()) && clickListener != null){
                    clickListener.onClick(activityId);
                }
                break;
            case R.id.ll_sku_tour_order: //秒杀 or 拼购
                String tourActivityId = skuTourPriceText.getTag() != null ? skuTourPriceText.getTag().toString() : "";
                if("1".equals(view.getTag()) && clickListener != null){
                    clickListener.onClick(tourActivityId);
                }
                break;
            case R.id.ll_sku_single_order: //单独购买
                if("1".equals(view.getTag()) && clickListener != null){
                    // The single-order button never carries an activity id, so an empty string is
                    // always sent.
                    clickListener.onClick("");
                }
                break;
        }
    }

    /**
     * This overloads View.setOnClickListener with the nested interface type; passing a
     * View.OnClickListener would set the frame's own click handler instead of clickListener.
     */
    public void setOnClickListener(OnClickListener onClickListener){
        clickListener = onClickListener;
    }

    /**
     * Inside this class the simple name OnClickListener means this interface, which is why the
     * Android listeners above are written as View.OnClickListener.
     */
    public interface OnClickListener{
        void onClick(String activityId);
    }
}
