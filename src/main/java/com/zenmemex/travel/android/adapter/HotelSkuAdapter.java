/*
 * Shows hotel SKUs as a single-choice list: each row has the SKU logo, its name and a bracketed
 * summary of the first room detail. The selection lives in each item's own select flag, and
 * selectedPosition tracks which index was last chosen. A click on a row clears the old item's
 * flag, sets the new one, calls the listener and refreshes the list. getView then restyles every
 * row from the flags, so the click handler, getView and updateItemStyle all depend on that shared
 * state.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.HotelSkuItem;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import java.util.List;

/**
 * @ClassName: HotelSkuAdapter
 * @Description: 商品-酒店-sku
 */
public class HotelSkuAdapter extends ImageBaseAdapter {

    /**
     * The adapter changes the select flags of these items in place, so the caller's list sees
     * every selection change.
     */
    private List<HotelSkuItem> skuItems;
    private Context context;

    private int selectedTextColor;
    private int unselectedTextColor;

    private SkuSelectListener listener;

    /**
     * Starts at 0 whether or not item 0 is flagged selected, and changes only through clicks.
     */
    private int selectedPosition = 0;

    private class HotelSkuViewHolder {
        public LinearLayout layout;
        public ImageView icon;
        public TextView nameText;
    }

    /**
     * A plain class with an empty default, so callers override only the callback they need.
     */
    public static class SkuSelectListener {
        public void onSkuSelected(HotelSkuItem newSelectedItem) {
        }
    }

    public HotelSkuAdapter(List<HotelSkuItem> skuItems, Context context, SkuSelectListener listener) {
        this.skuItems = skuItems;
        this.context = context;

        this.listener = listener;

        // Both colors are resolved once here instead of on every bind.
        this.selectedTextColor = ContextCompat.getColor(context, R.color.white);
        this.unselectedTextColor = ContextCompat.getColor(context, R.color.black);
    }

    class OnClickListener implements View.OnClickListener {
        private int position;

        public OnClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {

            // A click on the row that is already flagged does nothing: no callback and no refresh.
            if (skuItems.get(position).isSelect()) {
                return;
            }
            // If the clicked position equals selectedPosition but its flag is false, for example
            // item 0 before any click, the flag is set below and no callback is made.
            if (position != selectedPosition) {
                skuItems.get(selectedPosition).setSelect(false);
                selectedPosition = position;
                // The listener is called without a null check, so one must be supplied whenever
                // the selection can move.
                listener.onSkuSelected(skuItems.get(position));
            }
            skuItems.get(position).setSelect(true);
            // A full refresh lets the previously selected row pick up its cleared flag and
            // unselected style.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return skuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return skuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotelSkuViewHolder holder = null;
        if (convertView == null) {
            holder = new HotelSkuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_hotel_sku_view, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.hotel_sku_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.hotel_sku_tv);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.hotel_sku_ll);
            convertView.setTag(holder);
        } else {
            holder = (HotelSkuViewHolder) convertView.getTag();
        }
        HotelSkuItem item = skuItems.get(position);
        // A new click listener is attached on every bind, because a recycled row may now show a
        // different position.
        holder.layout.setOnClickListener(new OnClickListener(position));
        ProductSku sku = item.getProductSku();
        String url = sku.getLogo_rsurl();
        // An empty logo URL shows the placeholder drawable instead of loading an image.
        if (StringUtils.isEmpty(url)) {
            holder.icon.setImageResource(R.drawable.none_img);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url), holder.icon, options);
        }
        // Only the first detail feeds the label; a null or empty list leaves the suffix empty, so
        // the bare SKU name is shown.
        List<SkuDetail> details = sku.getDetails();
        String chi = "";
        SkuDetail detail = null;
        if (details != null && details.size() > 0) {
            detail = details.get(0);
        }
        if (detail != null) {
            if (!TextUtils.isEmpty(detail.getWith_meal())) {
                chi += detail.getWith_meal();
            }
            if (!TextUtils.isEmpty(detail.getBed_type())) {
                if (!TextUtils.isEmpty(chi)) {
                    chi += "，";
                    chi += detail.getBed_type();
                } else {
                    chi += detail.getBed_type();
                }
                // The bed width is joined straight onto the bed type with the 米 unit, and only
                // when a bed type is present.
                if (detail.getBed_width() > 0) {
                    chi += detail.getBed_width() + "米";
                }
            }
            if (!TextUtils.isEmpty(detail.getNet_type())) {
                if (!TextUtils.isEmpty(chi)) {
                    chi += "，" + detail.getNet_type();
                } else {
                    chi += detail.getNet_type();
                }
            }
            // The area is appended as a bare number, with no unit.
            if (detail.getArea() > 0) {
                if (!TextUtils.isEmpty(chi)) {
                    chi += "，" + detail.getArea();
                } else {
                    chi += detail.getArea();
                }
            }
        }
        // Example: meal 含早, bed type 大床, net type WiFi, no width and no area gives "Name
        // （含早，大床，WiFi）".
        if(!TextUtils.isEmpty(chi)) {
            chi = " （" + chi + "）";
        }
        holder.nameText.setText(sku.getSku_name() + chi);
        updateItemStyle(item.isSelect(), holder.nameText, holder.layout);
        return convertView;
    }

    /**
     * setBackground(Drawable) needs API 16, which is why the annotation is here.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateItemStyle(boolean isSelect, TextView nameText, LinearLayout layout) {
        if (isSelect) {
            nameText.setTextColor(selectedTextColor);
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_product_hotel_sku_selected));
        } else {
            nameText.setTextColor(unselectedTextColor);
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_product_hotel_sku_unselect));
        }
    }
}
