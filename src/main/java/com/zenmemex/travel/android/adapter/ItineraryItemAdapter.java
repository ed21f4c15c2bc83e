/*
 * Binds itinerary items to numbered rows with a logo, name, SKU name, price and a choose button,
 * and reports the chosen item through ItemChosenCallback. The itemType given at construction picks
 * how every row is filled. For "hotel" the row comes from the item's SKU and is blanked when there
 * is none. For any other type it comes from the item's own title and banner, and the SKU supplies
 * only the price.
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

public class ItineraryItemAdapter extends ImageBaseAdapter {
    private Context context;
    private List<Item> items;
    private ItemChosenCallback callback;
    /**
     * Compared with "hotel" on each bind; any other value takes the item-based branch.
     */
    private String itemType;

    /**
     * Receives the item whose choose button was tapped; with a null callback the button does
     * nothing.
     */
    public abstract static class ItemChosenCallback{
        public abstract void onItemChosen(Item item);
    }

    public ItineraryItemAdapter(Context context, List<Item> items, String itemType, ItemChosenCallback callback) {
        this.context = context;
        this.items = items;
        this.itemType = itemType;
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
        ItineraryViewHolder vh;
        if (convertView == null) {
            vh = new ItineraryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room_type_diy, null);
            vh.logo = convertView.findViewById(R.id.iv_logo);
            vh.num = convertView.findViewById(R.id.tv_num);
            vh.name = convertView.findViewById(R.id.tv_name);
            vh.skuName = convertView.findViewById(R.id.tv_sku_name);
            vh.priceLayout = convertView.findViewById(R.id.ll_price);
            vh.price = convertView.findViewById(R.id.tv_price);
            vh.chooseButton = convertView.findViewById(R.id.btn_choose);
            convertView.setTag(vh);
        } else {
            vh = (ItineraryViewHolder) convertView.getTag();
        }
        final Item item = items.get(position);
        final Sku sku = item.getSku();

        // Rows are numbered from one, so position 0 shows "1".
        vh.num.setText("" + (position + 1));
        if (itemType.equals("hotel")){
            if (sku != null){
                ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(sku.getLogo_rsurl()), vh.logo, options);
                vh.name.setText(sku.getProduct_name());
                vh.skuName.setText(sku.getSku_name());
                vh.priceLayout.setVisibility(View.VISIBLE);
                vh.price.setText("" + sku.getSale_price());
            } else {
                vh.logo.setImageResource(R.drawable.none_img);
                vh.name.setText("");
                vh.skuName.setText("");
                vh.priceLayout.setVisibility(View.GONE);
            }
        } else {
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(item.getBanner_rsurl()), vh.logo, options);
            vh.name.setText(item.getTitle());
            // INVISIBLE hides the SKU name but keeps its space in the layout.
            vh.skuName.setVisibility(View.INVISIBLE);
            if (sku != null){
                vh.priceLayout.setVisibility(View.VISIBLE);
                vh.price.setText("" + sku.getSale_price());
            } else {
                vh.priceLayout.setVisibility(View.GONE);
            }
        }
        // A new listener is set on every bind and replaces the one from a recycled row; it reads
        // the item from the list at click time using the captured position.
        vh.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.onItemChosen(items.get(position));
                }
            }
        });
        return convertView;
    }

    class ItineraryViewHolder{
        ImageView logo;
        TextView num;
        TextView name;
        TextView skuName;
        LinearLayout priceLayout;
        TextView price;
        Button chooseButton;
    }
}
