/*
 * Lists distance choices with a tappable dot on each row, in single- or multi-select mode chosen
 * at construction. Selection lives in each DistanceVo's select flag; a tap updates the flags,
 * reports to the listener and redraws the list. In single mode selectedPosition tracks the
 * selected row so its flag can be cleared when another row is tapped. In multi mode the whole set
 * of selected items is reported after each tap.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.DistanceVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制旅行 产品筛选 - 跳转 定制 点所选择的距离 列表
 *
 */
public class CustomizationDistanceAdapter extends BaseAdapter {
    private List<DistanceVo> distances;
    private Context context;
    private boolean multiSelect;
    /**
     * Called on every tap without a null check, so it must not be null.
     */
    private OnDistanceSelectListener listener;
    /** 单点时选中的位置 */
    private int selectedPosition = -1;

    public CustomizationDistanceAdapter(List<DistanceVo> distances, Context context, boolean multiSelect,
                                        OnDistanceSelectListener listener) {
        super();
        this.distances = distances;
        this.context = context;
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    /**
     * Should point at the row whose flag is already set; while it is -1, the first tap clears no
     * other row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return distances.size();
    }

    @Override
    public Object getItem(int position) {
        return distances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_distance_view, null);

            holder.distanceText = convertView.findViewById(R.id.tv_distance);
            holder.driveText = convertView.findViewById(R.id.tv_drive);
            holder.line1 = convertView.findViewById(R.id.line_1);
            holder.line2 = convertView.findViewById(R.id.line_2);
            holder.checkIcon = convertView.findViewById(R.id.iv_btn);

            holder.distanceUnitText = convertView.findViewById(R.id.tv_distance_unit);
            holder.driveUnitText = convertView.findViewById(R.id.tv_drive_unit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebound on each bind so that a recycled row reports its current position.
        holder.checkIcon.setOnClickListener(new OnClickListener(position));

        DistanceVo imageVo = distances.get(position);
        holder.distanceText.setText(imageVo.getDistanceTitle());
        holder.driveText.setText(imageVo.getDrive());

        // The first row hides its upper connector line, and INVISIBLE keeps the space the line
        // takes.
        if (position <= 0) {
            // 第一行
            holder.line1.setVisibility(View.INVISIBLE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
        }

        // Rows 0 to 3 show the lower line and hide the unit labels; from row 4 on the lower line
        // is hidden and the units show. With five rows, only row 4 shows units and has no lower
        // line.
        if (position < 4) {
            holder.line2.setVisibility(View.VISIBLE);
            holder.distanceUnitText.setVisibility(View.GONE);
            holder.driveUnitText.setVisibility(View.GONE);
        } else {
            holder.line2.setVisibility(View.INVISIBLE);
            holder.distanceUnitText.setVisibility(View.VISIBLE);
            holder.driveUnitText.setVisibility(View.VISIBLE);
        }

        // The dot icon is set from the item's flag on every bind, so recycled rows are redrawn
        // correctly.
        setCheckIcon(imageVo.isSelect(), holder.checkIcon);
        return convertView;
    }

    private void setCheckIcon(boolean select, ImageView iv_cele) {
        if (select) {
            iv_cele.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_dian_1));
        } else {
            iv_cele.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_dian_0));
        }
    }

    class ViewHolder {
        TextView distanceText;
        TextView driveText;
        View line1;
        View line2;
        ImageView checkIcon;
        // 距离单位
        TextView distanceUnitText;
        // 车程单位
        TextView driveUnitText;
    }


    class OnClickListener implements View.OnClickListener {
        private int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The flag is read before any change; the item is toggled further down in both modes.
            boolean select = distances.get(position).isSelect();

            if (!multiSelect) {
                // 如果为单选 and 选择的不是原来的项
                if (position != selectedPosition) {
                    // Trace: with row 2 selected, a tap on row 3 clears row 2, sets
                    // selectedPosition to 3 and reports row 3, and then the toggle below makes row
                    // 3 true. A second tap on row 3 sets selectedPosition to -1, reports null and
                    // toggles row 3 back to false.
                    if (selectedPosition != -1) {
                        distances.get(selectedPosition).setSelect(false);
                    }
                    selectedPosition = position;
                    // The listener runs before the toggle below, so the item it receives still has
                    // its old flag.
                    listener.onSingleSelected(distances.get(position));
                } else {
                    // 取消原来的项
                    selectedPosition = -1;
                    listener.onSingleSelected(null);
                }
            }
            distances.get(position).setSelect(!select);
            if (multiSelect) {
                // Items are collected in list order after the toggle, so the list includes the
                // tapped row only if it has just become selected; an empty list is reported when
                // no row is selected.
                List<DistanceVo> selected = new ArrayList<>();
                for (int i = 0; i < distances.size(); i++) {
                    if (distances.get(i).isSelect()) {
                        selected.add(distances.get(i));
                    }
                }
                listener.onMultiSelected(selected);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Both methods have empty bodies, so a subclass overrides only the one for the mode it uses.
     */
    public static class OnDistanceSelectListener {
        public void onSingleSelected(DistanceVo selected) {

        }

        public void onMultiSelected(List<DistanceVo> selected) {

        }
    }
}
