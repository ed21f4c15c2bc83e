/*
 * Binds one module's products to grid cells and decides, cell by cell, whether the buy button is
 * live. The host pushes the times and the flash-sale state through setters. These setters do not
 * notify the adapter, so new values show only when cells are next bound. While showState is false,
 * the decision compares the supplied current time with start and end. Once it is true, only the
 * timer state counts. Taps on the cell and on its button both reach the listener with the item.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.FlashSaleTimer;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ActivityProductResult;

import java.util.Date;
import java.util.List;

/**
 * Grid cells of one member-activity module: image, name, prices and a buy button whose state
 * follows the module's flash-sale times, then the timer's state once it reports one.
 */
public class ProductListAdapter extends ImageBaseAdapter {

    public interface ProductClickListener {
        void onProductClick(ActivityProductResult item);
    }

    private Context context;
    private List<ActivityProductResult> items;
    private ProductClickListener listener;
    /**
     * When true, state decides the sale and the three dates are ignored. When false, state is
     * ignored.
     */
    private boolean showState;
    private FlashSaleTimer.State state;
    private int moduleIndex;
    private Date currentTime;
    private Date startTime;
    private Date endTime;

    public ProductListAdapter(Context context, List<ActivityProductResult> items, ProductClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setShowState(boolean showState) {
        this.showState = showState;
    }

    public void setState(FlashSaleTimer.State state) {
        this.state = state;
    }

    /** Position of the module on the screen (0, 1 or 2). */
    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell is reused as it is. Every view below is set again for each position,
            // so no stale text or listener survives.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_excellent_aty_2, parent, false);
        }
        final ActivityProductResult item = items.get(position);
        // AppUtils turns the banner path into an http URL before loading. The display options come
        // from ImageBaseAdapter.
        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(item.getBanner_rsurl()),
                (ImageView) convertView.findViewById(R.id.iv_logo), options);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getProduct_name());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("" + item.getSale_price());
        TextView marketPrice = (TextView) convertView.findViewById(R.id.tv_market_price);
        // Strike-through marks the market price as the crossed-out reference next to the sale
        // price.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        marketPrice.setText(context.getResources().getString(R.string.renminbi) + item.getMarket_price());

        // Before the timer reports, the sale is open only strictly between start and end.
        boolean selling = showState ? state == FlashSaleTimer.State.IS_DOING
                : currentTime != null && startTime != null && endTime != null
                && currentTime.after(startTime) && currentTime.before(endTime);
        Button buyButton = (Button) convertView.findViewById(R.id.btn_buy);
        // Worked example: with showState false, current 10:00, start 09:00 and end 12:00, the sale
        // is open. An item that is not salable still gets a disabled button. Any null date closes
        // the sale.
        buyButton.setEnabled(selling && item.isSalable());
        // The label follows the same rule as enabled, so a disabled button always reads as sold
        // out.
        buyButton.setText(selling && item.isSalable() ? "立即抢购" : "已抢光");
        // One listener serves both the cell and the button. A disabled button consumes no click,
        // but the rest of the cell still reports the item.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (listener != null) {
                    listener.onProductClick(item);
                }
            }
        };
        convertView.setOnClickListener(click);
        buyButton.setOnClickListener(click);
        return convertView;
    }
}
