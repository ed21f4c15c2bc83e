/*
 * Shows an order's cost lines in a white full-width popup and reports opening and closing to a
 * listener. PriceDetailToggle implements that listener by flipping an arrow icon. The constructor
 * fixes the list height from the number of lines, and getHeight measures the content so a caller
 * can learn the popup's real size before placing it. showAtLocation dims the host window and calls
 * onExpand; dismiss calls onCollapse and restores full opacity. Only showAtLocation is overridden,
 * so other show methods skip the dimming and the onExpand call.
 */
package com.zenmemex.travel.android.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.OrderGetResult;

import java.util.List;

/**
 * 费用明细弹出层
 */
public class PriceDetailPopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private PriceDetailListener listener;// 费用明细弹出层展开和收起回调接口对象

    @SuppressLint("InflateParams")
    public PriceDetailPopupWindow(Context context, List<OrderGetResult.CostDetail> details){
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.window_price_detail, null);

        // 初始化费用列表
        ListView lv_price_detail = (ListView) contentView.findViewById(R.id.lv_price_detail);
        CostDetailAdapter adapter = new CostDetailAdapter(details);
        lv_price_detail.setAdapter(adapter);
        // 设置listview的高度
        ViewGroup.LayoutParams params = lv_price_detail.getLayoutParams();
        int itemHeight = AppUtils.dpToPx(context, 48f);
        int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        // Height is set by hand to n rows of 48dp plus n-1 dividers of 0.5dp, each converted
        // separately by AppUtils.dpToPx. For 3 lines that is 144dp + 1dp = 145dp. Changing the row
        // or divider size in the layouts needs the same change here.
        params.height = itemHeight * details.size() + dividerHeight * (details.size() - 1);
        lv_price_detail.setLayoutParams(params);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
        setFocusable(true);// 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));// 白色背景
        setOutsideTouchable(true);
    }

    @Override
    public int getHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural height rather
        // than the WRAP_CONTENT constant that the base getHeight would return.
        contentView.measure(0, 0);
        return contentView.getMeasuredHeight();
    }

    @Override
    public void showAtLocation(View anchor, int gravity, int x, int y){
        // The window is shown first, then dimmed, and only then is the listener told it expanded.
        super.showAtLocation(anchor, gravity, x, y);
        AppUtils.setWindowAlpha(context, 0.75f);
        if (listener != null){
            listener.onExpand();// 回调通知
        }
    }

    @Override
    public void dismiss(){
        // Every dismissal, including an outside touch, reaches onCollapse before opacity is set
        // back to 1.0.
        super.dismiss();
        if (listener != null){
            listener.onCollapse();// 回调通知
        }
        AppUtils.setWindowAlpha(context, 1.0f);
    }

    /**
     * 费用明细弹出层展开和收起回调接口
     */
    public interface PriceDetailListener {
        void onExpand();// 展开
        void onCollapse();// 收起
    }
    public void setPriceDetailListener(PriceDetailListener listener){
        this.listener = listener;
    }

    /**
     * 费用明细箭头切换
     */
    public static class PriceDetailToggle implements PriceDetailListener {
        private MyTextView arrowView; // 箭头
        private Context context;
        /**
         * A ready-made listener: the arrow view's text becomes the down-arrow string while the
         * popup is open and the up-arrow string once it closes.
         */
        public PriceDetailToggle(Context context, MyTextView arrowView){
            this.arrowView = arrowView;
            this.context = context;
        }
        @Override
        public void onExpand() {
            arrowView.setText(context.getString(R.string.ico_arrows_down));
        }

        @Override
        public void onCollapse() {
            arrowView.setText(context.getString(R.string.ico_arrows_up));
        }
    }

    /**
     * Adapter over the cost lines. It is a non-static inner class because its inflater comes from
     * the outer popup's context.
     */
    class CostDetailAdapter extends BaseAdapter{
        private List<OrderGetResult.CostDetail> details;
        private LayoutInflater  inflater;

        public CostDetailAdapter(List<OrderGetResult.CostDetail> details){
            this.details = details;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CostDetailViewHolder vh;
            if (convertView == null){
                vh = new CostDetailViewHolder();
                convertView = inflater.inflate(R.layout.item_price_detail, null);
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                vh.subView = (TextView) convertView.findViewById(R.id.tv_sub);
                vh.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                vh.countView = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(vh);
            }
            else{
                vh = (CostDetailViewHolder) convertView.getTag();
            }

            OrderGetResult.CostDetail detail = details.get(position);
            vh.nameView.setText(detail.getCost_name());
            Integer cost_type = detail.getCost_type();
            // Cost types 4, 5, 6 and 7 show the sub label and hide the count. Any other type, or a
            // null type, hides the sub label and shows the count. Both visibilities are set on
            // every bind because rows are recycled.
            if (cost_type != null && (cost_type == 4 || cost_type == 5 || cost_type == 6 || cost_type == 7)){
                vh.subView.setVisibility(View.VISIBLE);
                vh.countView.setVisibility(View.GONE);
            }
            else{
                vh.subView.setVisibility(View.GONE);
                vh.countView.setVisibility(View.VISIBLE);
                // A count of 2 gives " x 2份". A null count leaves the text empty while the view
                // stays visible.
                vh.countView.setText(detail.getCost_count() == null ? "" : (" x " + detail.getCost_count().toString() + "份"));
            }
            // The price is passed as a string to AppUtils.formatPrice. A null price shows empty
            // text.
            vh.priceView.setText(detail.getCost_price() == null ? "" : AppUtils.formatPrice(detail.getCost_price().toString()));
            return convertView;
        }
        class CostDetailViewHolder{
            TextView nameView;
            TextView countView;
            TextView subView;
            TextView priceView;
        }
    }
}
