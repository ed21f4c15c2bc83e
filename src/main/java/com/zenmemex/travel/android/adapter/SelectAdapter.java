/*
 * Shows a list of SelectItem names with a check mark and colours each row by the item's select
 * flag, in single or multiple selection mode. Taps go to a per-row listener that updates the
 * flags, reports the choice to a SelectListener and redraws the list. In single mode the adapter
 * tracks the selected index itself. In multiple mode the flags on the items are the only state.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.vo.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private List<SelectItem> items;
    private Context context;
    private int selectedColor, unselectedColor;
    /**
     * Starts at -1 whatever flags the items already carry, so in single mode only selections made
     * by tapping are tracked.
     */
    private int selectedPosition = -1;  // 单选时保存选中位置
    private boolean multiSelect;        // true: 多选
    private SelectListener listener;

    public SelectAdapter(List<SelectItem> items, Context context, boolean multiSelect,
                         SelectListener listener) {
        this.items = items;
        this.context = context;
        this.multiSelect = multiSelect;
        this.listener = listener;
        // The colours are resolved once here and reused on every bind.
        selectedColor = context.getResources().getColor(R.color.green);
        unselectedColor = context.getResources().getColor(R.color.black);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SelectViewHolder holder;
        if (view == null) {
            holder = new SelectViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_select_view, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv);
            holder.okView = (MyTextView) view.findViewById(R.id.mtv_ok);
            holder.container = (LinearLayout) view.findViewById(R.id.ll);
            view.setTag(holder);
        } else {
            holder = (SelectViewHolder) view.getTag();
        }

        // Each bind installs a new listener holding this position, so a recycled view acts on the
        // row it now shows.
        holder.container.setOnClickListener(new OnClickListener(position));

        // 设置显示文本及打勾标志
        SelectItem item = items.get(position);
        holder.nameText.setText(item.getItem_name());
        updateTextColor(item.isSelect(), holder.nameText, holder.okView);

        return view;
    }

    /**
     * 选中与未选中的设置
     */
    private void updateTextColor(boolean selected, TextView textView, MyTextView okView) {
        // Only the colours change, and the check mark view stays in place in both states.
        if (selected) {
            textView.setTextColor(selectedColor);
            okView.setTextColor(selectedColor);
        } else {
            textView.setTextColor(unselectedColor);
            okView.setTextColor(android.R.color.white);
        }
    }

    /**
     * 清除选中项
     */
    public void clearSelection() {
        // Multiple mode clears every item's flag. Single mode clears only the tracked position, so
        // a flag set other than by a tap is left as is. The listener is not told about the
        // clearing.
        if (multiSelect) {  //多选
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelect()) {
                    items.get(i).setSelect(false);
                }
            }
        } else {            //单选
            if (selectedPosition != -1) {
                items.get(selectedPosition).setSelect(false);
                selectedPosition = -1;
            }
        }

        //更新UI
        notifyDataSetChanged();
    }

    class SelectViewHolder {
        TextView nameText;
        MyTextView okView;
        LinearLayout container;
    }

    class OnClickListener implements View.OnClickListener {
        private int position;

        public OnClickListener(int p) {
            this.position = p;
        }

        @Override
        public void onClick(View v) {
            // The state before the tap is read first because single mode may change flags before
            // the flip below.
            boolean beforeStatus = items.get(position).isSelect();
            if (!multiSelect) {
                // For example, with 2 selected, tapping 5 clears item 2, records 5, reports item 5
                // and then sets its flag. Tapping the selected item again resets the index to -1,
                // reports null and clears its flag.
                if (position != selectedPosition) {
                    //先取消上一项的选中状态
                    if (selectedPosition != -1) {
                        items.get(selectedPosition).setSelect(false);
                    }
                    selectedPosition = position;
                    // The listener is called before this item's flag is set below, so it still
                    // sees the old flag on the item.
                    listener.onItemSelected(items.get(position));
                } else {
                    // 取消当前项目选中标志
                    selectedPosition = -1;
                    listener.onItemSelected(null);
                }
            }
            // The tapped item's flag is flipped in multi mode. In single mode this switches the
            // new item on or the current item off.
            items.get(position).setSelect(multiSelect ? !beforeStatus : selectedPosition == position);

            // Multiple mode reports the full selection in list order after every tap.
            // onItemSelected is never called in this mode, and onSelectedList is never called in
            // single mode.
            if (multiSelect) {
                List<SelectItem> selectedItems = new ArrayList<SelectItem>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelect()) {
                        selectedItems.add(items.get(i));
                    }
                }
                listener.onSelectedList(selectedItems);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Both callbacks are empty, so a subclass can override only the one its mode uses.
     */
    public static class SelectListener {
        public void onItemSelected(SelectItem item) {
        }

        public void onSelectedList(List<SelectItem> items) {
        }
    }
}
