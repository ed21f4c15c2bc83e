/*
 * Lists info topic columns and lets the user toggle them, in either single-select or multi-select
 * mode. Each column keeps its own select flag. In single-select mode the click handler also tracks
 * selectedPosition, clears the old pick and reports the new item, or null when the pick is
 * cleared. In multi-select mode it reports the full current selection after each toggle. After
 * every click the list refreshes, and getView redraws each row's background and checkmark from the
 * flags.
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
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.vo.ChildColumnResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: InfoThemeAdapter
 * @Description: 资讯专题类型切换
 */
public class InfoThemeAdapter extends BaseAdapter {

    private List<ChildColumnResponse> columns;
    private Context context;
    private boolean multiSelect;
    private ThemeSelectListener listener;

    /**
     * -1 means nothing is picked; this field is only read or written in single-select mode.
     */
    private int selectedPosition = -1;

    private class ThemeViewHolder {
        public TextView titleText;
        public RelativeLayout layout;
        public MyTextView checkIcon;
    }

    /**
     * Empty default methods: onItemSelected is used only in single-select mode and
     * onSelectionsChanged only in multi-select mode.
     */
    public static class ThemeSelectListener {
        public void onItemSelected(ChildColumnResponse selecedItem) {
        }

        public void onSelectionsChanged(List<ChildColumnResponse> selections) {
        }
    }

    public InfoThemeAdapter(List<ChildColumnResponse> columns, Context context, boolean multiSelect, ThemeSelectListener listener) {
        this.columns = columns;
        this.context = context;
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    class OnClickListener implements View.OnClickListener {

        private int position;

        public OnClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            // The state is read before any change so that the flip below inverts the value the
            // user saw.
            boolean lastSelectedState = columns.get(position).isSelect();
            if (!multiSelect) {
                // A new pick in single-select mode clears the previous flag, if there was one, and
                // reports the new item.
                if (position != selectedPosition) {
                    if (selectedPosition != -1)
                        columns.get(selectedPosition).setSelect(false);
                    selectedPosition = position;
                    listener.onItemSelected(columns.get(position));
                } else {
                    // Clicking the current pick again clears it and reports null.
                    selectedPosition = -1;
                    listener.onItemSelected(null);
                }
            }
            // Both modes toggle the clicked item's flag here.
            columns.get(position).setSelect(!lastSelectedState);
            if (multiSelect) {
                // A fresh list is built in column order on every click; for example, with A
                // already selected, clicking C reports [A, C].
                List<ChildColumnResponse> newSelections = new ArrayList<>();
                for (int i = 0; i < columns.size(); i++)
                    if (columns.get(i).isSelect())
                        newSelections.add(columns.get(i));
                listener.onSelectionsChanged(newSelections);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder = null;
        if (convertView == null) {
            holder = new ThemeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_view, null);

            holder.titleText = (TextView) convertView.findViewById(R.id.tv_column_name);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.checkIcon = (MyTextView) convertView.findViewById(R.id.ico_ok);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }
        // The click listener is bound again on every bind, since a recycled row may now represent
        // a different position.
        holder.layout.setOnClickListener(new OnClickListener(position));
        ChildColumnResponse dataVo = columns.get(position);
        holder.titleText.setText(dataVo.getColumn_name());
        updateItemStyle(dataVo.isSelect(), holder.layout, holder.checkIcon);
        return convertView;
    }

    /**
     * A selected row gets the second background and a visible checkmark; an unselected row uses
     * GONE, so the checkmark takes no space.
     */
    private void updateItemStyle(boolean isSelect, RelativeLayout layout, MyTextView checkIcon) {
        if (isSelect) {
            layout.setBackgroundResource(R.drawable.bg_info_theme_2);
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            layout.setBackgroundResource(R.drawable.bg_info_theme_1);
            checkIcon.setVisibility(View.GONE);
        }
    }

}
