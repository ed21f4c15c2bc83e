/*
 * Binds products into rows with a banner image, name, sale price and a coin discount label.
 * getView reuses a cached holder and loads the banner at a fixed size computed once in the
 * constructor. It picks which coin limit to show from the login and membership state, read on each
 * call. notifyDataSetChanged is overridden so that a supplied extra view is shown or hidden along
 * with the list content.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.math.BigDecimal;
import java.util.List;

public class ProductAdapter3 extends BaseAdapter {

    private Context context;

    private List<ProductsResult> products;

    private LayoutInflater inflater;
    /**
     * Target banner size in pixels, 143 by 80 dp converted once with the constructor's context;
     * used to request a resized image URL.
     */
    private int imageWidth;
    private int imageHeight;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;
    /**
     * Optional view toggled by notifyDataSetChanged; when it is null, no toggling happens.
     */
    private LinearLayout emptyView;

    public ProductAdapter3(Context context, List<ProductsResult> products,ImageLoader imageLoader,
                           DisplayImageOptions displayOptions,LinearLayout emptyView) {
        super();
        this.products = products;
        this.context = context;

        inflater = LayoutInflater.from(context);
        imageWidth = AppUtils.dpToPx(context, 143);
        imageHeight = AppUtils.dpToPx(context, 80);
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        this.emptyView = emptyView;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ProductViewHolder holder;
        if (view == null) {
            holder = new ProductViewHolder();
            // Inflated with no parent, which is why the lint warning is suppressed on this method.
            view = inflater.inflate(R.layout.item_nearby_product_in_product,
                    null);

            holder.logo = (ImageView) view.findViewById(R.id.iv_logo);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.coin = (TextView)view.findViewById(R.id.tv_coin);
            holder.icoPrice = (TextView)view.findViewById(R.id.tv_ico_price);

            view.setTag(holder);
        } else {
            holder = (ProductViewHolder) view.getTag();
        }

        ProductsResult product = products.get(position);
        // The URL is resized to the precomputed pixel size before loading, so the loader requests
        // an image that fits the row.
        String logo = AppUtils.resizeImageUrl(product.getBanner_rsurl(),imageWidth,imageHeight);
        ImageLoader.getInstance().displayImage(logo,holder.logo,displayOptions);
        String name = product.getProduct_name();
        holder.name.setText(name == null ? "" : name);
        BigDecimal price = product.getSale_price();
        // Without a sale price, the currency icon is hidden and a localized no-price text appears
        // in place of a number.
        if (price == null) {
            holder.icoPrice.setVisibility(View.GONE);
            holder.price.setText(context.getResources().getString(R.string.product_no_price));
        } else {
            holder.icoPrice.setVisibility(View.VISIBLE);
            holder.price.setText(price.toString());
        }
        // Logged-in VIP members and logged-out users see the VIP coin limit; only logged-in
        // non-VIP members see the member limit.
        int coin;
        boolean isLogin = ApplicationWeekend.isLoggedIn(context);
        if(isLogin){
         if(ApplicationWeekend.isVipMember()){
             coin = product.getVip_coin_limit();
         }else{
             coin = product.getMem_coin_limit();
         }
        }else{
            coin = product.getVip_coin_limit();
        }
        // A limit of 5 shows "优币减5"; zero or a negative value hides the label.
        if(coin > 0){
            holder.coin.setVisibility(View.VISIBLE);
            holder.coin.setText("优币减" + coin);
        }else{
            holder.coin.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(emptyView != null) {
            // A null or empty product list hides the extra view; a non-empty list makes it visible
            // again if it was hidden.
            if (products == null || products.size() == 0) {
                emptyView.setVisibility(View.GONE);
            } else if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    class ProductViewHolder {
        ImageView logo;
        TextView name;
        TextView price;
        TextView coin;
        TextView icoPrice;
    }
}
