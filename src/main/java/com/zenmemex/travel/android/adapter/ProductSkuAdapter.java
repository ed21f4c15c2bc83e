/*
 * Lists the SKUs of a product, each with a name, an optional price, an explain link and a booking
 * button, and hands taps on those two controls to ProductSkuCallback. Rows are recycled through a
 * holder kept in the view's tag. Every bind resets the price visibility, the button state and both
 * listeners, so a reused row reflects only its current SKU.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.List;

public class ProductSkuAdapter extends ImageBaseAdapter {
    private List<ProductSku> items;
    private Context context;
    private ProductSkuCallback callback;

    /**
     * Both methods receive the SKU bound to the tapped row; the adapter skips the call when the
     * callback is null.
     */
    public abstract static class ProductSkuCallback{
        public abstract void onBookClick(ProductSku sku);
        public abstract void onExplainClick(ProductSku sku);
    }

    public ProductSkuAdapter(List<ProductSku> items, Context context, ProductSkuCallback callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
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

    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A convertView from the list already carries a ProductSkuViewHolder in its tag, so the
        // view lookups run once per inflated row.
        ProductSkuViewHolder vh;
        if (convertView == null) {
            vh = new ProductSkuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_route_product_detail_sku_view, null);
            vh.name = convertView.findViewById(R.id.product_sku_tv_name);
            vh.explain = convertView.findViewById(R.id.tv_ticket_explain);
            vh.priceLayout = convertView.findViewById(R.id.product_sku_ll_price);
            vh.price = convertView.findViewById(R.id.product_sku_tv_price);
            vh.bookButton = convertView.findViewById(R.id.product_sku_btn_booking);
            convertView.setTag(vh);
        } else {
            vh = (ProductSkuViewHolder) convertView.getTag();
        }
        final ProductSku sku = items.get(position);
        vh.name.setText(sku.getSku_name());
        // Without a sale price the whole price block is removed from the layout instead of showing
        // empty text.
        if (sku.getSale_price() != null){
            vh.priceLayout.setVisibility(View.VISIBLE);
            vh.price.setText(sku.getSale_price().toString());
        } else {
            vh.priceLayout.setVisibility(View.GONE);
        }
        // Only salable SKUs get an enabled booking button; a disabled button ignores taps.
        if (sku.isSalable()){
            vh.bookButton.setEnabled(true);
        } else {
            vh.bookButton.setEnabled(false);
        }
        // The listeners capture this bind's final sku, and each bind replaces them, so a recycled
        // row always reports the SKU it currently shows.
        vh.explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onExplainClick(sku);
                }
            }
        });
        vh.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onBookClick(sku);
                }
            }
        });
        return convertView;
    }

    class ProductSkuViewHolder{
        TextView name;
        TextView explain;
        LinearLayout priceLayout;
        TextView price;
        Button bookButton;
    }
}
