/*
 * Lists product SKUs with a check box on each row and keeps a single SKU marked through each SKU's
 * select flag. A tap on a check box moves the flag from the tracked index to the tapped row,
 * informs the optional listener and redraws the list.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.List;

/**
 * 提交产品预订信息 的 型号选择 列表
 *
 */
public class BookingProductAdapter extends ImageBaseAdapter {
    private List<ProductSku> skus;
    private Context context;
    /**
     * Index whose flag is cleared when a different row is tapped; it starts at 0, so the first tap
     * on another row clears the flag of row 0.
     */
    private int selectedIndex = 0;
    private OnSkuSelectListener listener;

    public BookingProductAdapter(List<ProductSku> skus, Context context) {
        super();
        this.skus = skus;
        this.context = context;
    }

    public void setListener(OnSkuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return skus.size();
    }

    @Override
    public Object getItem(int position) {
        return skus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_booking_product_view, null);

            holder.nameText = convertView.findViewById(R.id.tv_product_name);
            holder.checkBox = convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The check state is set on every bind because a recycled view keeps the state of the row
        // it showed before.
        holder.nameText.setText(skus.get(position).getSku_name());
        if (skus.get(position).isSelect()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A new listener is bound on each call so that a recycled check box reports its current
        // position.
        holder.checkBox.setOnClickListener(new MyOnClickListener(position));
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        MyCheckBox checkBox;
    }

    class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping a row that is already selected leaves the flags as they are but still
            // notifies the listener, so a tap cannot clear the selection. Example: with
            // selectedIndex 0, a tap on row 2 unselects row 0, sets selectedIndex to 2 and selects
            // row 2.
            boolean select = skus.get(position).isSelect();
            if (!select) {
                if (position != selectedIndex) {
                    skus.get(selectedIndex).setSelect(false);
                    selectedIndex = position;
                }
                skus.get(position).setSelect(true);
            }
            if (listener != null) {
                listener.onSkuSelected(skus.get(position));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The method has an empty body, so a subclass that does not override it ignores selections.
     */
    public static abstract class OnSkuSelectListener {
        public void onSkuSelected(ProductSku selected) {

        }
    }
}
