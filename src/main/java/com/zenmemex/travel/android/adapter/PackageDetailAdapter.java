/*
 * Binds a list of package components into rows that show a name, a quantity and a block of detail
 * text. getView reuses the holder cached in each row's tag, then branches on the element's runtime
 * type. SkuDetail rows build their quantity wording and detail text from the base type. SkuVirtual
 * rows show only a name and a count. The list is kept as given, so changes to it appear only after
 * the adapter redraws.
 */
package com.zenmemex.travel.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.SkuDetail;
import com.zenmemex.travel.android.vo.product.SkuVirtual;

import java.util.List;

/**
 * 单品详情的组合包简介，列表项为 SkuDetail（ticket、hotel等）或 SkuVirtual
 */
public class PackageDetailAdapter extends BaseAdapter {

    /**
     * Raw list that may mix SkuDetail and SkuVirtual elements; getCount and getItem read it
     * directly, so it must not be null.
     */
    private List items;

    /**
     * Caches the three text views found on first inflation so that recycled rows skip
     * findViewById.
     */
    class PackageDetailViewHolder {
        TextView name;
        TextView count;
        TextView info;
    }


    public PackageDetailAdapter(List items) {
        super();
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
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PackageDetailViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_package_detail_in_detail, parent, false);

            holder = new PackageDetailViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tv_product_name);
            holder.count = (TextView) view.findViewById(R.id.tv_count);
            holder.info = (TextView) view.findViewById(R.id.tv_info);

            view.setTag(holder);
        }else{
            holder = (PackageDetailViewHolder)view.getTag();
        }

        Object obj = items.get(position);
        if(obj instanceof SkuDetail) {
            SkuDetail sku = (SkuDetail) obj;

            String name = sku.getGoods_name();
            holder.name.setText(name == null ? "" : name);
            // A null count hides the quantity view; otherwise the suffix depends on the base type.
            // A count of 2 gives "2张" for a ticket and "2份" for any other non-hotel type; a hotel
            // with 1 room over 3 continuous days gives "1间/3晚".
            if(sku.getBs_product_count() == null){
                holder.count.setVisibility(View.GONE);
            }else {
                // Visibility is set back explicitly because a recycled row may have hidden this
                // view for an earlier item.
                holder.count.setVisibility(View.VISIBLE);
                if("ticket".equals(sku.getBase_type())) {
                    holder.count.setText(sku.getBs_product_count() + "张");
                }else if("hotel".equals(sku.getBase_type())){
                    holder.count.setText(sku.getBs_product_count() + "间/" + sku.getContinuous_day_num() + "晚");
                }else{
                    holder.count.setText(sku.getBs_product_count() + "份");
                }
            }
            // The detail text is assembled only from non-empty fields, each under its own label,
            // joined by newlines.
            StringBuffer info = new StringBuffer();
            if("ticket".equals(sku.getBase_type())) {
                if (!TextUtils.isEmpty(sku.getMerchant_address())) {
                    info.append("景点地址：").append(sku.getMerchant_address());
                }
                if (!TextUtils.isEmpty(sku.getTake_notice())) {
                    info.append("\n").append("取票须知：").append(sku.getTake_notice());
                }
                if (!TextUtils.isEmpty(sku.getTake_address())) {
                    info.append("\n").append("取票地址：").append(sku.getTake_address());
                }
                if (!TextUtils.isEmpty(sku.getDetail_desc())) {
                    info.append("\n").append("备注：").append(sku.getDetail_desc());
                }
            }else if("hotel".equals(sku.getBase_type())){
                if (!TextUtils.isEmpty(sku.getMerchant_address())) {
                    info.append("酒店地址：").append(sku.getMerchant_address());
                }
                // Bed, network and meal values share one line separated by spaces, and that line
                // is added only if at least one of them is present.
                StringBuffer roomInfo = new StringBuffer();
                if(!TextUtils.isEmpty(sku.getBed_type())){
                    roomInfo.append("床型：").append(sku.getBed_type()).append("    ");
                }
                if(!TextUtils.isEmpty(sku.getNet_type())){
                    roomInfo.append("宽带：").append(sku.getNet_type()).append("    ");
                }
                if(!TextUtils.isEmpty(sku.getWith_meal())){
                    roomInfo.append("早餐：").append(sku.getWith_meal());
                }
                if(!TextUtils.isEmpty(roomInfo.toString())){
                    info.append("\n").append(roomInfo);
                }
                if (!TextUtils.isEmpty(sku.getTake_notice())) {
                    // The trailing newline here plus the leading newline before the remark leaves
                    // a blank line between the check-in notice and the remark.
                    info.append("\n").append("拿房须知：").append(sku.getTake_notice()).append("\n");
                }
                if (!TextUtils.isEmpty(sku.getDetail_desc())) {
                    info.append("\n").append("备注：").append(sku.getDetail_desc());
                }
            }else{
                if(!TextUtils.isEmpty(sku.getMerchant_address())){
                    info.append("商家地址：").append(sku.getMerchant_address()).append("\n");
                }
                if(!TextUtils.isEmpty(sku.getDetail_desc())){
                    info.append("备注：").append(sku.getDetail_desc());
                }
            }
            // An empty result hides the detail view, so the row shows no blank detail area.
            if(!TextUtils.isEmpty(info)) {
                holder.info.setText(info);
                holder.info.setVisibility(View.VISIBLE);
            }else{
                holder.info.setVisibility(View.GONE);
            }

        }else if(obj instanceof SkuVirtual){
            SkuVirtual virtual = (SkuVirtual) obj;
            String name = virtual.getItem_name();
            holder.name.setText(name == null ? "": name);
            String count = virtual.getItem_count();
            // Virtual items have no detail text, so the count is shown as given and the detail
            // view is hidden for this row.
            holder.count.setText(count == null ? "" : count);
            holder.count.setVisibility(View.VISIBLE);
            holder.info.setVisibility(View.GONE);
        }

        return view;
    }
}
