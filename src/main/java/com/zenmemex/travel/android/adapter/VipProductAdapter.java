/*
 * Binds VIP products into rows with a banner, a name, a VIP price, a struck-through market price
 * and a free or half-price tag. The banner size and the padding are computed once in the
 * constructor, depending on whether the host is VipMoreProductActivity. Both are applied to each
 * newly inflated row. payType decides the tag text for every row and can be replaced through
 * setPayType.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

public class VipProductAdapter extends BaseAdapter {

    private Context context;
    private List<ProductsResult> products;
    private DisplayImageOptions imageOptions;
    private String payType;
    /**
     * 8 dp in pixels, used as row padding only inside VipMoreProductActivity.
     */
    private int paddingSize;
    /** banner width & height */
    private int[] bannerSize;

    class VipProductViewHolder{
        ImageView banner;
        TextView name;
        TextView halfOrFree;
        TextView marketPrice;
        TextView vipPrice;
    }

    public VipProductAdapter(Context context,List<ProductsResult> products,DisplayImageOptions options,String payType){

        this.products = products;
        this.context = context;
        this.paddingSize = AppUtils.dpToPx(context, 8);
        imageOptions = options;
        this.payType = payType;
        // Both branches keep a 16:9 ratio, since 720 by 405 reduces to 16 by 9; only the target
        // width differs. For a 1080 px screen where 16 dp is 48 px, the first branch targets 1032
        // px and the second targets (1080 − 72) / 2 = 504 px.
        if (context instanceof VipMoreProductActivity) {
            bannerSize = AppUtils.computeScaledSize(AppUtils.screenWidth,
                    AppUtils.screenWidth - AppUtils.dpToPx(context, 16), 720, 405);
        }else{
            bannerSize = AppUtils.computeScaledSize(AppUtils.screenWidth,
                    (AppUtils.screenWidth - AppUtils.dpToPx(context, 24)) / 2, 16, 9);
        }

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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VipProductViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_product_in_vip, parent, false);
            holder = new VipProductViewHolder();
            holder.banner = (ImageView) view.findViewById(R.id.iv_banner);
            holder.name = (TextView) view.findViewById(R.id.tv_product_name);
            holder.halfOrFree = (TextView) view.findViewById(R.id.tv_half_or_free);
            holder.marketPrice = (TextView) view.findViewById(R.id.tv_market_price);
            holder.vipPrice = (TextView) view.findViewById(R.id.tv_vip_price);

            /** 添加删除线 */
            holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(holder);

            /** 计算banner的宽高 */
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.banner.getLayoutParams();
            // Index 0 holds the width and index 1 the height. Setting them on first inflation is
            // enough, because recycled rows keep these layout parameters.
            params.width = bannerSize[0];
            params.height = bannerSize[1];
            holder.banner.setLayoutParams(params);

            /** 在VipMoreProductActivity中，设置边距 */
            if (context instanceof VipMoreProductActivity) {
                // Padding goes on all four sides of the row; recycled rows keep it, so it is not
                // applied again.
                view.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            }
        }else{
            holder = (VipProductViewHolder)view.getTag();
        }
        ProductsResult product = products.get(position);
        // The banner URL requests the same pixel size the view was given, so the image matches its
        // slot.
        String banner = AppUtils.resizeImageUrl(product.getBanner_rsurl(), (float)bannerSize[0], (float)bannerSize[1]);
        ImageLoader.getInstance().displayImage(banner,holder.banner,imageOptions);
        holder.name.setText(product.getProduct_name());
        // A missing sale price shows the localized no-price text in place of the VIP price.
        if(product.getSale_price() == null){
            holder.vipPrice.setText(context.getResources().getString(R.string.product_no_price));
        }else{
            holder.vipPrice.setText(product.getSale_price().toString());
        }
        // The market price is prefixed with the currency symbol resource and hidden when absent.
        // Its visibility is reset on every bind because rows are reused.
        if(product.getMarket_price() == null){
            holder.marketPrice.setVisibility(View.GONE);
        }else {
            holder.marketPrice.setVisibility(View.VISIBLE);
            holder.marketPrice.setText(context.getResources().getString(R.string.renminbi) + product.getMarket_price().toString());
        }
        // A payType of "1" labels the row "VIP免费" (free for VIP); any other value gives "VIP半价"
        // (half price). payType must not be null here.
        if(payType.equals("1")){
            holder.halfOrFree.setText("VIP免费");
        }else{
            holder.halfOrFree.setText("VIP半价");
        }


        return view;
    }

    /**
     * Vip会员购优惠设置
     */
    public void setPayType(String payType) {
        // Only rows bound after this call get the new label; rows already on screen keep theirs
        // until the adapter redraws them.
        this.payType = payType;
    }
}
