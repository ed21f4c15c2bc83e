/*
 * Feeds a list view with one row per ProductsResult and reuses rows through a view holder kept in
 * the row's tag. Each bind loads the banner through the shared ImageLoader with the inherited
 * options. It then fills the name and sale price, using empty text or the product_no_price string
 * when either is null.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

public class DrivingProductAdapter extends ImageBaseAdapter {
    private Context context;
    private List<ProductsResult> products;

    public DrivingProductAdapter(Context context, List<ProductsResult> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is inflated only when the list offers no recycled view; otherwise the holder cached in
     * the tag is reused, so every field below is set again on each bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrivingProductViewHolder vh;
        if (convertView == null) {
            vh = new DrivingProductViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zenmemex_driving_view, null);
            vh.banner = convertView.findViewById(R.id.iv_banner);
            vh.name = convertView.findViewById(R.id.tv_product_name);
            vh.salePrice = convertView.findViewById(R.id.tv_sale_price);
            convertView.setTag(vh);
        } else {
            vh = (DrivingProductViewHolder) convertView.getTag();
        }
        ProductsResult product = products.get(position);
        // The banner is requested at 720 by 405, a 16:9 size, before it is loaded.
        String url = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720f, 405f);
        ImageLoader.getInstance().displayImage(url, vh.banner, options);
        vh.name.setText(product.getProduct_name() != null ? product.getProduct_name() : "");
        if (product.getSale_price() != null){
            // Concatenating with an empty string turns the price object into its text form.
            vh.salePrice.setText("" + product.getSale_price());
        } else {
            vh.salePrice.setText(context.getResources().getString(R.string.product_no_price));
        }
        return convertView;
    }

    class DrivingProductViewHolder {
        ImageView banner;
        TextView name;
        TextView salePrice;
    }
}
