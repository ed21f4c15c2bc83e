/*
 * Binds ProductsResult routes to item_main_route rows showing a banner, name, sale price, merchant
 * city and distance. The constructor computes one image size from the screen width. getView builds
 * a resized banner URL from that size and hands it to the shared ImageLoader with the caller's
 * options. Recycled rows are reused through a holder kept in the view tag.
 */
package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

/**
 * 游程列表适配器
 */
public class RouteListAdapter extends BaseAdapter {

    private List<ProductsResult> routes;
    /**
     * Created once from the activity and reused for every row.
     */
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private int imageWidth;
    private int imageHeight;

    public RouteListAdapter(Activity context, List<ProductsResult> routes, DisplayImageOptions options) {
        this.routes = routes;
        inflater = LayoutInflater.from(context);
        this.options = options;

        int screenWidth = AppUtils.screenWidth;
        // Passes the screen width, that width minus 16dp, and the values 16 and 8 to
        // AppUtils.computeScaledSize; element 0 of the result is the width and element 1 the
        // height.
        int[] rs = AppUtils.computeScaledSize(screenWidth,
                screenWidth - AppUtils.dpToPx(context, 16.0F),
                16, 8);
        imageWidth = rs[0];
        imageHeight = rs[1];
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        return routes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RouteViewHolder holder;
        if (null == convertView) {
            holder = new RouteViewHolder();
            // Inflating against parent without attaching lets the root layout parameters from XML
            // resolve against the list, while the list adds the view itself.
            convertView = inflater.inflate(R.layout.item_main_route, parent, false);

            holder.banner = (ImageView) convertView.findViewById(R.id.iv_banner);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.merchantCity = (TextView) convertView.findViewById(R.id.tv_merchant_city);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);

            convertView.setTag(holder);
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }
        ProductsResult route = routes.get(position);
        // The banner URL and the computed width and height go to AppUtils.resizeImageUrl, whose
        // result is what the loader fetches.
        ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrl(route.getBanner_rsurl(), imageWidth, imageHeight),
                holder.banner, options);
        holder.name.setText(route.getProduct_name() == null ? "" : route.getProduct_name());
        if (route.getSale_price() != null) {
            holder.price.setText(route.getSale_price().toString());
        } else {
            holder.price.setText("");
        }
        // Only null hides the city; an empty string still shows the view with empty text.
        if (route.getMerchant_city() != null) {
            holder.merchantCity.setVisibility(View.VISIBLE);
            holder.merchantCity.setText(route.getMerchant_city());
        } else {
            holder.merchantCity.setVisibility(View.GONE);
        }
        // A non-null distance gets the distance/drive label in front; null clears the text.
        if (route.getDistance() != null) {
            holder.distance.setText("距离/车程: 约" + route.getDistance());
        } else {
            holder.distance.setText("");
        }
        return convertView;
    }

    class RouteViewHolder {
        ImageView banner;
        TextView name;
        TextView price;
        TextView merchantCity;
        TextView distance;
    }
}
