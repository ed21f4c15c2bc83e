/*
 * Binds TradeResult orders to item_myorder rows showing logo, number, date, price, state, name and
 * type. When the order has a group order, a group-buying panel is shown as well. The order state
 * and the group order state decide which action buttons appear. Each button click goes to the
 * OrderActionListener given through setListener, if one is set. Click handlers capture the trade,
 * position or group order of the current bind, so they are replaced whenever a recycled row is
 * bound again. The constructor initializes the shared ImageLoader with a default configuration and
 * prepares the span that colors the diff price tag.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.TradeResult;

import java.util.Date;
import java.util.List;

/**
 * 我的订单列表适配器
 */
public class OrderListAdapter extends ImageBaseAdapter{

    /**
     * Prefix put before the names of diff price orders; its characters are the range that
     * diffPriceSpan colors.
     */
    private String diffPriceTag = "|差价单|";
    /**
     * Created once from the R.color.red color and reused for every row.
     */
    private ForegroundColorSpan diffPriceSpan;

    private OrderActionListener listener;// 订单操作监听器
    private Context context;
    private List<TradeResult> orders;

    public OrderListAdapter(List<TradeResult> orders,Context context) {
        this.context = context;
        // Initializes the global ImageLoader with its default configuration before any row calls
        // displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        this.orders = orders;
        diffPriceSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
    }

    /**
     * The listener may be null or set at any time; handlers read the field when clicked, not when
     * bound.
     */
    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (null == convertView) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myorder, null);
            holder.tradeNo = (TextView) convertView.findViewById(R.id.tv_trade_no);
            holder.type = (TextView) convertView.findViewById(R.id.tv_trade_type);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_trade_logo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_trade_name);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_trade_create_time);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
            holder.detailButton = (Button) convertView.findViewById(R.id.btn_detail);
            holder.payButton = (Button) convertView.findViewById(R.id.btn_pay);
            holder.bookingButton = (Button) convertView.findViewById(R.id.btn_booking);

            holder.dottedLine = convertView.findViewById(R.id.dotted_line);
            holder.groupOrderLayout = (LinearLayout) convertView.findViewById(R.id.ll_group_order);
            holder.groupStatus = (TextView) convertView.findViewById(R.id.g_tv_status);
            holder.groupBalance = (TextView) convertView.findViewById(R.id.g_tv_balance_number);
            holder.groupTime = (TextView) convertView.findViewById(R.id.g_tv_time);
            holder.groupShareButton = (Button) convertView.findViewById(R.id.g_btn_share);
            holder.groupDetailButton = (Button) convertView.findViewById(R.id.g_btn_detail);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        final TradeResult trade = orders.get(position);
        // An empty or missing logo URL shows the none_img placeholder; otherwise the URL goes
        // through AppUtils.toHttpUrl to the loader with the inherited options.
        if(StringUtils.isEmpty(trade.getLogo_rsurl())){
            holder.logo.setImageResource(R.drawable.none_img);
        }else{
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(trade.getLogo_rsurl()), holder.logo, options);
        }
        // create_time is used as epoch milliseconds and shown as a yyyy-MM-dd date.
        Date date = new Date();
        date.setTime(trade.getCreate_time());
        holder.createTime.setText(AppUtils.formatDate(date, "yyyy-MM-dd"));
        holder.tradeNo.setText(trade.getOrder_no());
        // Shows pay_price when present, otherwise total_price, otherwise an empty string.
        holder.totalPrice.setText(trade.getPay_price() == null ? (trade.getTotal_price()==null?"":trade.getTotal_price().toString()) : trade.getPay_price().toString());
        // The state text is written only when the label is non-null.
        if(null != trade.getState_label()){
            holder.state.setText(trade.getState_label().equals("")?"":trade.getState_label());
        }

        // For diff_price orders the tag is put before the name and colored. The tag is 5
        // characters long, so characters 0 to 5 take the color. With SPAN_EXCLUSIVE_INCLUSIVE,
        // text later inserted at the end of that range would take the color too, but text inserted
        // at its start would not.
        if ("diff_price".equals(trade.getBase_type())) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(diffPriceTag.concat(trade.getOrder_name()));
            spannableStringBuilder.setSpan(diffPriceSpan, 0, diffPriceTag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.name.setText(spannableStringBuilder);
        } else {
            holder.name.setText(trade.getOrder_name());
        }

        // "route" maps to one label and any other non-null base type, diff_price included, maps to
        // the other; a null type clears the text.
        if(null != trade.getBase_type()){
            if("route".equals(trade.getBase_type())){
                holder.type.setText("跟团游");
            }else{
                holder.type.setText("自助游");
            }
        }else{
            holder.type.setText("");
        }

        // Handlers are set on every bind, even on buttons the state then hides.
        holder.detailButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(null != listener){
                    listener.onDetailClick(trade.getId(), trade.getOrder_no());
                }
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    // Passes the position as bound, together with the trade id.
                    listener.onCancelClick(trade.getId(), position);
                }
            }
        });
        holder.payButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onPayClick(trade);
                }
            }
        });
        holder.bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != listener){
                    listener.onBookingClick(trade.getSku_id());
                }
            }
        });
        // State 2 shows cancel, detail and pay, state 3 shows detail and booking, and any other
        // state shows only detail. Every branch sets all four buttons because the row may be
        // recycled.
        if(trade.getState()==2){
            //待付款
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.bookingButton.setVisibility(View.GONE);
        } else if (trade.getState() == 3) {
            //待预定
            holder.cancelButton.setVisibility(View.GONE);
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.GONE);
            holder.bookingButton.setVisibility(View.VISIBLE);
        } else {
            holder.cancelButton.setVisibility(View.GONE);
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.GONE);
            holder.bookingButton.setVisibility(View.GONE);
        }

        // A null group order hides the dotted line and the group panel. Otherwise both are shown
        // with the group state label, and the group state picks the extra views. A null group
        // state leaves those extra views as they were.
        final TradeResult.GroupOrder groupOrder = trade.getGroup_order();
        if (groupOrder != null) {
            holder.dottedLine.setVisibility(View.VISIBLE);
            holder.groupOrderLayout.setVisibility(View.VISIBLE);
            holder.groupStatus.setText(groupOrder.getState_label());
            Integer state = groupOrder.getState();
            if (state != null) {
                if (state == 10) {
                    //等待成团
                    holder.groupBalance.setVisibility(View.VISIBLE);
                    holder.groupBalance.setText("还差" + groupOrder.getBalance_number() + "人");
                    holder.groupTime.setVisibility(View.VISIBLE);
                    // cur is the time left until expiry in milliseconds, split into hours, minutes
                    // and seconds. Example: cur = 3,725,000 gives hour = 1, mins = (3,725,000 −
                    // 3,600,000) / 60,000 = 2 and secs = (125,000 − 120,000) / 1000 = 5, shown as
                    // 1小时2分5秒.
                    long cur = groupOrder.getExpiry_time().getTime() - System.currentTimeMillis();
                    long hour = cur / (1000*60*60);
                    long mins = hour > 0 ? (cur - 1000*60*60*hour)/(1000*60) : cur/(1000*60);
                    long secs = (cur-1000*60*60*hour-1000*60*mins)/1000;

                    // When none of hour, mins and secs is positive, 已结束 is shown instead of a
                    // countdown. The text is computed at bind time and only changes when the row
                    // is bound again.
                    if (hour > 0 || mins > 0 || secs > 0) {
                        holder.groupTime.setText("剩余：" + (hour > 0 ? hour : "0") + "小时" + (mins > 0 ? mins : "0") + "分" + secs + "秒");
                    } else {
                        holder.groupTime.setText("已结束");
                    }

                    // Only the share button is offered here, and its handler forwards this row's
                    // group order.
                    holder.groupShareButton.setVisibility(View.VISIBLE);
                    holder.groupDetailButton.setVisibility(View.GONE);
                    holder.groupShareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onGroupShareClick(groupOrder);
                            }
                        }
                    });
                } else if (state == 50) {
                    //已成团
                    holder.groupBalance.setVisibility(View.GONE);
                    holder.groupTime.setVisibility(View.GONE);
                    holder.groupShareButton.setVisibility(View.GONE);
                    // Only the group detail button is shown, and its handler forwards this row's
                    // group order.
                    holder.groupDetailButton.setVisibility(View.VISIBLE);
                    holder.groupDetailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onGroupDetailClick(groupOrder);
                            }
                        }
                    });
                } else {
                    // Any other group state hides balance, time and share, and makes the detail
                    // button invisible, so it keeps its space.
                    holder.groupBalance.setVisibility(View.GONE);
                    holder.groupTime.setVisibility(View.GONE);
                    holder.groupShareButton.setVisibility(View.GONE);
                    holder.groupDetailButton.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            holder.dottedLine.setVisibility(View.GONE);
            holder.groupOrderLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Callbacks for the row buttons; each is called from a click handler that first checks the
     * listener is set.
     */
    public static abstract class OrderActionListener{
        public abstract void onCancelClick(Long tradeId, int position);//取消订单
        public abstract void onDetailClick(Long tradeId,String orderNo);//查看订单明细
        public abstract void onPayClick(TradeResult tradeResult);//支付订单
        public abstract void onBookingClick(Long skuId);//我要预定
        public abstract void onGroupShareClick(TradeResult.GroupOrder groupOrder);//分享成团信息
        public abstract void onGroupDetailClick(TradeResult.GroupOrder groupOrder);//查看成团订单
    }

    class OrderViewHolder {
        /** 订单号 */
        TextView tradeNo;
        /** 订单LOGO */
        ImageView logo;
        /** 订单类型 */
        TextView type;
        /** 订单状态 */
        TextView state;
        /** 订单名称 */
        TextView name;
        /** 创建时间 */
        TextView createTime;
        /** 价格 */
        TextView totalPrice;
        /** 取消按钮 */
        Button cancelButton;
        /** 查看详情按钮 */
        Button detailButton;
        /** 支付按钮 */
        Button payButton;
        /** 我要预定按钮 */
        Button bookingButton;

        /**
         * These views form the group order panel, shown only when the order has a group order.
         */
        View dottedLine;
        LinearLayout groupOrderLayout;
        TextView groupStatus;
        TextView groupBalance;
        TextView groupTime;
        Button groupShareButton;
        Button groupDetailButton;

    }
}
