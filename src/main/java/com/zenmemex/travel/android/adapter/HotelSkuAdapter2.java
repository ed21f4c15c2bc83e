/*
 * Fills a list of hotel room options. getView recycles rows through a SkuHolder stored as the view
 * tag. It then binds each HotelSkuItem's ProductSku to a logo, a name with a bracketed summary of
 * its first SkuDetail, a detail line, an optional price and a choose button. Image display options
 * come from ImageBaseAdapter. Taps on the choose button go to the SkuClickListener given at
 * construction, which may be null.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class HotelSkuAdapter2 extends ImageBaseAdapter {
    /**
     * Backing list, held as passed in; every position given to getItem and getView indexes it
     * directly.
     */
    private List<HotelSkuItem> items;
    private Context context;
    private SkuClickListener listener;

    public HotelSkuAdapter2(List<HotelSkuItem> items, Context context, SkuClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder tag; later binds then skip the findViewById lookups.
        if (null == convertView) {
            holder = new SkuHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_detail_sku_view, null);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.product_sku_iv_logo);
            holder.nameText = (TextView) convertView.findViewById(R.id.product_sku_tv_name);
            holder.bedText = (TextView) convertView.findViewById(R.id.product_sku_tv_bed);
            holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.product_sku_ll_price);
            holder.priceText = (TextView) convertView.findViewById(R.id.product_sku_tv_price);
            holder.chooseButton = (Button) convertView.findViewById(R.id.product_sku_btn_choose);
            convertView.setTag(holder);
        } else {
            holder = (SkuHolder) convertView.getTag();
        }

        HotelSkuItem hotelSkuItem = items.get(position);
        final ProductSku sku = hotelSkuItem.getProductSku();
        // An empty logo path shows the local placeholder instead of starting a network load.
        if (StringUtils.isEmpty(sku.getLogo_rsurl())) {
            holder.logoImage.setImageResource(R.drawable.none_img);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(sku.getLogo_rsurl()), holder.logoImage, options);
        }

        // Only the first detail entry feeds the summary; a null or empty details list leaves
        // detail null and the summary empty.
        SkuDetail detail = null;
        if (null != sku.getDetails() && sku.getDetails().size() > 0) {
            detail = sku.getDetails().get(0);
        }

        String detailInfo = "";
        if (null != detail) {
            if (!TextUtils.isEmpty(detail.getWith_meal())) {
            }
            // The summary starts from the meal text and appends bed type (with width when
            // positive), network type and area, each joined by a full-width comma only when
            // something precedes it. Example: meal M, bed B, width 2, net N and area 30 give
            // M，B2米，N，30.
            detailInfo = detail.getWith_meal() == null ? "" : detail.getWith_meal();
            if (!TextUtils.isEmpty(detail.getBed_type())) {
                if (!TextUtils.isEmpty(detailInfo)) {
                    detailInfo = detailInfo + "，" + detail.getBed_type();
                } else {
                    detailInfo = detailInfo + detail.getBed_type();
                }
                if (0 < detail.getBed_width()) {
                    detailInfo = detailInfo + detail.getBed_width() + "米";
                }
            }
            if (!TextUtils.isEmpty(detail.getNet_type())) {
                if (!TextUtils.isEmpty(detailInfo)) {
                    detailInfo = detailInfo + "，" + detail.getNet_type();
                } else {
                    detailInfo = detailInfo + detail.getNet_type();
                }
            }
            if (0 < detail.getArea()) {
                if (!TextUtils.isEmpty(detailInfo)) {
                    detailInfo = detailInfo + "，" + detail.getArea();
                } else {
                    detailInfo = detailInfo + detail.getArea();
                }
            }
        }
        // A non-empty summary is wrapped in full-width brackets after a space, so the name reads
        // like Name （M，B2米，N，30）; otherwise the name stands alone.
        String title = "";
        if (!TextUtils.isEmpty(detailInfo)) {
            title = " （" + detailInfo + "）";
        }
        holder.nameText.setText(sku.getSku_name() + title);
        if (null != sku.getDetails() && sku.getDetails().size() > 0) {
            // Joins bed type, meal and network type from the first detail with ", ", checking only
            // for null. So with bed B and the other two null, the line reads "B, ".
            holder.bedText.setText((sku.getDetails().get(0).getBed_type() != null ? sku.getDetails().get(0).getBed_type() + ", " : "")
                    + (sku.getDetails().get(0).getWith_meal() != null ? sku.getDetails().get(0).getWith_meal() + ", " : "")
                    + (sku.getDetails().get(0).getNet_type() != null ? sku.getDetails().get(0).getNet_type() : ""));
        } else {
            holder.bedText.setText("");
        }

        // With no sale price the whole price layout is hidden, not just its text cleared.
        if (null != sku.getSale_price()) {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.priceText.setText(sku.getSale_price().toString());
        } else {
            holder.priceLayout.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled button reports the SKU of its
        // current position, captured through the final local.
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSkuClick(sku);
                }
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, cached as that row's tag so recycled rows skip the lookups.
     */
    class SkuHolder {
        ImageView logoImage;
        TextView nameText;
        TextView bedText;
        LinearLayout priceLayout;
        TextView priceText;
        Button chooseButton;
    }

    /**
     * SKU点击事件
     */
    public abstract static class SkuClickListener {
        /**
         * Receives the row's ProductSku when its choose button is tapped.
         */
        public abstract void onSkuClick(ProductSku sku);
    }
}
