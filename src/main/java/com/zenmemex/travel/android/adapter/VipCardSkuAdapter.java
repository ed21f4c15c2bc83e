/*
 * Lists product SKUs as bordered name tiles that can be selected in single or multi mode. Each tap
 * runs OnClickListener, which updates the isSelect flags on the shared ProductSku objects, reports
 * to SkuSelectionListener and redraws the list. getView then paints each border from those flags,
 * orange when selected and gray otherwise.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: VIP卡规格适配器
 */
public class VipCardSkuAdapter extends BaseAdapter {

    /**
     * Index of the single-mode selection, -1 for none; multi mode does not read it.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<ProductSku> skus;//规格参数
    private SkuSelectionListener selectionListener;
    private boolean multiSelect;//是否允许多选

    public VipCardSkuAdapter(Context context, List<ProductSku> skus, boolean multiSelect, SkuSelectionListener selectionListener) {
        this.context = context;
        this.skus = skus;
        this.multiSelect = multiSelect;
        this.selectionListener = selectionListener;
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

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SkuHolder holder;
        if (convertView == null) {
            holder= new SkuHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_card_sku, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl);
            convertView.setTag(holder);
        } else {
            holder = (SkuHolder) convertView.getTag();
        }
        // A fresh listener on every bind ties a recycled tile to its current position.
        holder.container.setOnClickListener(new OnClickListener(position));
        final ProductSku sku = skus.get(position);
        holder.nameText.setText(sku.getSku_name());
        updateBorder(sku.isSelect(), holder.container);
        return convertView;
    }

    class OnClickListener implements View.OnClickListener {

        private int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The flag is read before any change, so the toggle below flips the tapped SKU's own
            // previous state.
            boolean isSelect = skus.get(position).isSelect();
            // Single mode: tapping a new tile clears the old one and reports the new SKU; tapping
            // the selected tile again resets to none and reports null. Example: with 0 selected,
            // tapping 2 clears 0, sets selectedPosition to 2, reports SKU 2 and then marks it
            // selected.
            if (!multiSelect) {
                if (position != selectedPosition) {
                    if (selectedPosition != -1) {
                        skus.get(selectedPosition).setSelect(false);
                    }
                    selectedPosition = position;
                    selectionListener.onSkuSelected(skus.get(position));
                } else {
                    selectedPosition = -1;
                    selectionListener.onSkuSelected(null);
                }
            }

            skus.get(position).setSelect(!isSelect);

            // After each tap, multi mode reports a new list of every selected SKU in list order.
            if(multiSelect) {
                //多选状态
                List<ProductSku> newSkus = new ArrayList<>();
                for (int i = 0; i < skus.size(); i++) {
                    if (skus.get(i).isSelect()) {
                        newSkus.add(skus.get(i));
                    }
                }
                selectionListener.onSelectionChanged(newSkus);
            }

            // Redraws all rows so getView repaints borders from the updated flags.
            notifyDataSetChanged();
        }
    }

    private void updateBorder(boolean select, RelativeLayout rl) {
        if (select) {
            rl.setBackgroundResource(R.drawable.shape_border_orange_drawble);
        } else {
            rl.setBackgroundResource(R.drawable.shape_border_gray_drawble);
        }
    }

    class SkuHolder {
        TextView nameText;
        RelativeLayout container;
    }

    /**
     * Both callbacks do nothing by default, so a caller overrides only the one its mode uses. The
     * adapter calls them without a null check, so a listener must be supplied.
     */
    public static class SkuSelectionListener {
        public void onSkuSelected(ProductSku selectSku) { }
        public void onSelectionChanged(List<ProductSku> selectedSkus) {}
    }
}
