/*
 * Lists product tags as cards with a logo, a title and a select mark, in single- or multi-select
 * mode. Selection lives in each ContentVo's select flag and follows the same steps as the distance
 * list: single mode tracks selectedPosition and clears that card's flag when another card is
 * tapped, and multi mode reports all selected tags. The logo size is computed once in the
 * constructor for a four-column grid, and after the first tap logos are no longer loaded when
 * cards are rebound.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制旅行 产品筛选 - 产品标签 列表
 *
 */
public class CustomizationTagsAdapter extends ImageBaseAdapter {
    private List<ContentVo> tags;
    private Context context;
    private boolean multiSelect;
    private OnTagSelectListener listener;
    /** 单点时选中的位置 */
    private int selectedPosition = -1;
    /** 标签的卡片GridView */
    private int logoWidth, logoHeight;

    /**
     * Set false on the first tap and never set again; getView then skips the logo step, and
     * recycled card views keep whatever logo they last showed.
     */
    private boolean loadLogo = true;

    public CustomizationTagsAdapter(List<ContentVo> tags, Context context, boolean multiSelect,
                                    OnTagSelectListener listener) {
        super();
        this.tags = tags;
        this.context = context;
        this.multiSelect = multiSelect;
        this.listener = listener;

        // The item width is the screen width minus 56dp of horizontal padding, split over 4
        // columns. For example, a width of 1080 px with 56dp converting to 168 px gives (1080 -
        // 168) / 4 = 228 px. That width and the 136 by 102 proportions go to computeScaledSize,
        // whose result sets the logo width and height.
        int showWidth = AppUtils.screenWidth;
        int column = 4;
        int gridHPad = AppUtils.dpToPx(context, 56);

        int itemWidth = (showWidth - gridHPad) / column;
        int width = 136;
        int height = 102;
        int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, itemWidth, width, height);
        logoWidth = size[0];
        logoHeight = size[1];
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_tags_view, null);

            holder.titleText = convertView.findViewById(R.id.tv);
            holder.itemLayout = convertView.findViewById(R.id.rl);
            holder.logoImage = convertView.findViewById(R.id.iv_logo);
            holder.selectIcon = convertView.findViewById(R.id.iv_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clicks are taken on the whole card layout and rebound on each bind so that recycled
        // cards report their current position.
        holder.itemLayout.setOnClickListener(new OnClickListener(position));

        ContentVo tag = tags.get(position);

        // The logo size computed in the constructor is applied on every bind.
        holder.logoImage.setLayoutParams(new RelativeLayout.LayoutParams(logoWidth, logoHeight));
        if (loadLogo) {
            String url = tag.getLogo_rsurl();
            // An empty URL shows the placeholder image; any other URL is passed through toHttpUrl
            // before it is loaded.
            if (StringUtils.isEmpty(url)) {
                holder.logoImage.setImageResource(R.drawable.none_img);
            } else {

                AppUtils.toHttpUrl(url);

                ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url), holder.logoImage, options);
            }
        }

        // A null or empty title is written as an empty string so a recycled card does not keep its
        // old text.
        if (tag.getTitle() == null || tag.getTitle().equals("")) {
            holder.titleText.setText("");
        } else {
            holder.titleText.setText(tag.getTitle());
        }
        setSelectIcon(tag.isSelect(), holder.itemLayout, holder.selectIcon);
        return convertView;
    }

    /**
     * Only the flag and the mark view are used; INVISIBLE keeps the mark's space so the card
     * layout does not shift.
     */
    private void setSelectIcon(boolean select, RelativeLayout iv_cele, ImageView iv_select) {
        if (select) {
            iv_select.setVisibility(View.VISIBLE);
        } else {
            iv_select.setVisibility(View.INVISIBLE);
        }
    }

    class ViewHolder {
        TextView titleText;
        RelativeLayout itemLayout;
        RoundedImageView logoImage;
        ImageView selectIcon;
    }

    class OnClickListener implements View.OnClickListener {
        private int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Cleared before anything else, so this redraw and every later one skip logo loading.
            loadLogo = false;
            boolean select = tags.get(position).isSelect();

            if (!multiSelect) {
                // 如果为单选 and 选择的不是原来的项
                if (position != selectedPosition) {
                    // Trace: with tag 1 selected, a tap on tag 4 clears tag 1, sets
                    // selectedPosition to 4 and reports tag 4 while its flag is still false, and
                    // then the toggle below makes it true. A second tap on tag 4 reports null and
                    // clears the flag.
                    if (selectedPosition != -1) {
                        tags.get(selectedPosition).setSelect(false);
                    }
                    selectedPosition = position;
                    // Called without a null check, so the listener given to the constructor must
                    // not be null.
                    listener.onSingleSelected(tags.get(position));
                } else {
                    // 取消原来的项
                    selectedPosition = -1;
                    listener.onSingleSelected(null);
                }
            }
            tags.get(position).setSelect(!select);
            if (multiSelect) {
                // Tags are collected in list order after the toggle, so the tapped tag is included
                // only if it has just become selected.
                List<ContentVo> selected = new ArrayList<ContentVo>();
                for (int i = 0; i < tags.size(); i++) {
                    if (tags.get(i).isSelect()) {
                        selected.add(tags.get(i));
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
    public static class OnTagSelectListener {
        public void onSingleSelected(ContentVo selected) {

        }

        public void onMultiSelected(List<ContentVo> selected) {

        }
    }
}
