/*
 * Shows recommended ContentVo entries as rows with an image, a title and a plain-text excerpt.
 * Rows are recycled through a RecommendHolder tag, and images load with the options inherited from
 * ImageBaseAdapter.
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
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

public class RecommendAdapter extends ImageBaseAdapter {

    private Context context;
    private List<ContentVo> items;
    public RecommendAdapter(Context context, List<ContentVo> items) {
        this.context = context;
        this.items = items;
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
        RecommendHolder holder;
        // Child views are inflated and cached only when nothing can be recycled; otherwise the
        // holder kept in the tag is reused.
        if (convertView == null) {
            holder = new RecommendHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_recommend, null);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }
        holder.titleText.setText(items.get(position).getTitle());

        // The logo path is preferred. An empty one falls back to the picture path, and the local
        // placeholder is shown only when both are empty.
        String logoUrl = items.get(position).getLogo_rsurl();
        if(StringUtils.isEmpty(logoUrl)) {
            logoUrl = items.get(position).getPic_rsurl();
        }
        if(StringUtils.isEmpty(logoUrl)) {
            holder.logoImage.setImageResource(R.drawable.none_img);
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(logoUrl), holder.logoImage, options);
        }
        // The content has its nested markup tags stripped and is trimmed before going into
        // priceText. Null content clears the text, so a recycled row does not keep the previous
        // entry's excerpt.
        if(items.get(position).getContent() != null) {
            String str = AppUtils.stripNestedTags(items.get(position).getContent());
            holder.priceText.setText(str.trim());
        } else {
            holder.priceText.setText("");
        }
        return convertView;
    }

    class RecommendHolder {
        ImageView logoImage;
        TextView titleText;
        TextView priceText;
    }
}
