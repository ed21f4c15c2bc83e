/*
 * Shows scenic-spot items as numbered rows with a title, an optional distance, an optional price
 * and a banner. A choose button passes the item to ScenicSpotCallback. Each bind reads the item
 * from the list by position and shows or hides the distance and price blocks according to what the
 * item and its SKU carry. It then installs the click listener again.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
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
import com.zenmemex.travel.android.vo.TravelItinerary.Item;
import com.zenmemex.travel.android.vo.TravelItinerary.Sku;

import java.util.List;

public class ScenicSpotAdapter extends ImageBaseAdapter {
    private Context context;
    private List<Item> items;
    private ScenicSpotCallback callback;

    /**
     * Called with the item at the tapped row's position; skipped when no callback was supplied.
     */
    public abstract static class ScenicSpotCallback{
        public abstract void onItemChosen(Item item);
    }

    public ScenicSpotAdapter(Context context, List<Item> items, ScenicSpotCallback callback) {
        this.context = context;
        this.items = items;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScenicSpotViewHolder vh;
        // Views are looked up only when a row is inflated; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            vh = new ScenicSpotViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot_diy, null);
            vh.name = convertView.findViewById(R.id.tv_name);
            vh.num = convertView.findViewById(R.id.tv_num);
            vh.priceLayout = convertView.findViewById(R.id.ll_price);
            vh.price = convertView.findViewById(R.id.tv_price);
            vh.logo = convertView.findViewById(R.id.iv_logo);
            vh.distance = convertView.findViewById(R.id.tv_distance);
            vh.chooseButton = convertView.findViewById(R.id.btn_choose);
            convertView.setTag(vh);
        } else {
            vh = (ScenicSpotViewHolder) convertView.getTag();
        }

        Item item = items.get(position);
        vh.name.setText(item.getTitle());
        // Numbering is one-based, so the first row shows "1".
        vh.num.setText("" + (position + 1));
        // The distance string is shown as given, and the view is removed from the layout when the
        // item has none.
        if (item.getDistance() != null){
            vh.distance.setVisibility(View.VISIBLE);
            vh.distance.setText(item.getDistance());
        } else {
            vh.distance.setVisibility(View.GONE);
        }
        Sku sku = items.get(position).getSku();
        // A price needs both a SKU and a non-null sale price; otherwise the block turns INVISIBLE
        // and keeps its space in the layout.
        if (sku != null && sku.getSale_price() != null){
            vh.priceLayout.setVisibility(View.VISIBLE);
            vh.price.setText(sku.getSale_price().toString());
        } else {
            vh.priceLayout.setVisibility(View.INVISIBLE);
        }
        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(items.get(position).getBanner_rsurl()), vh.logo, options);
        // The listener looks the item up again when clicked, so it reports whatever the list holds
        // at that position at tap time.
        vh.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    Item clickedItem = items.get(position);
                    callback.onItemChosen(clickedItem);
                }
            }
        });
        return convertView;
    }

    class ScenicSpotViewHolder{
        TextView name;
        TextView num;
        LinearLayout priceLayout;
        TextView price;
        ImageView logo;
        TextView distance;
        Button chooseButton;
    }
}
