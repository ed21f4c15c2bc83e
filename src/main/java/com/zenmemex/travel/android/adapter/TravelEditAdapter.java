/*
 * Renders an editable itinerary from one mixed list. getItemViewType maps each entry's class to
 * one of four row kinds (day title, time slot, add placeholder or content item), and getView
 * inflates, caches and binds the matching layout. Rows are recycled per kind through holder tags.
 * A content row gets one ItemFunClickListener that dispatches its replace, add, delete and
 * navigate taps by view id. Those taps and the placeholder's add tap are forwarded to the
 * ItineraryListener, which may be null.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.FreeActivityVo;
import com.zenmemex.travel.android.vo.TimerVo;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.List;

public class TravelEditAdapter extends ImageBaseAdapter {
    private Context context;
    /**
     * Entries in display order; the positions handed to the listener index this list.
     */
    private List<Object> items;//行程条目

    private ItineraryListener listener;
    public TravelEditAdapter(Context context, List<Object> items, ItineraryListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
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
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 to 3). The list then
        // keeps a separate recycle pool per kind, and each convertView carries the holder type its
        // branch casts to.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order, and anything that is not a Travel, TimerVo or FreeActivityVo falls
        // through to 3. Every such entry must therefore be a TravelItinerary.Item for the cast in
        // getView to succeed.
        Object obj = items.get(position);
        if(obj instanceof TravelItinerary.Travel) {
            return 0;
        } else if(obj instanceof TimerVo) {
            return 1;
        } else if(obj instanceof FreeActivityVo) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The branch is picked by the same view type the list used to choose convertView, so a
        // recycled view here was inflated by this same branch.
        if(type == 0) {
            //标题条目
            TitleHolder titleHolder;
            if (convertView == null) {
                titleHolder = new TitleHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customzation_edit_title, null);
                titleHolder.curDayText = (TextView) convertView.findViewById(R.id.tv_cur_day);
                titleHolder.cityText = (TextView) convertView.findViewById(R.id.tv_city);
                convertView.setTag(titleHolder);
            } else {
                titleHolder = (TitleHolder) convertView.getTag();
            }
            TravelItinerary.Travel title = (TravelItinerary.Travel)items.get(position);
            // A day number of 2 shows as D2; a null day or a null address shows an empty string.
            titleHolder.curDayText.setText(title.getCur_day() == null?"":("D" + title.getCur_day().toString()));
            titleHolder.cityText.setText(title.getAddress() == null?"":title.getAddress());

        } else if(1 == type) {
            //时间条目
            TimerHolder holder;
            if (convertView == null) {
                holder = new TimerHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customzation_travels_edit_timer, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_timer_ico);
                holder.timerText = (TextView) convertView.findViewById(R.id.tv_timer);
                holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.ll_distance);
                holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
                convertView.setTag(holder);
            } else {
                holder = (TimerHolder) convertView.getTag();
            }
            TimerVo timerVo = (TimerVo) items.get(position);
            // The timer label must be non-null. Each of five fixed labels picks its own icon; any
            // other label leaves whatever icon the row already had.
            String timer = timerVo.getTimer();
            if(timer.equals("上午")) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_am));
            } else if(timer.equals("中午")) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_lunch));
            } else if(timer.equals("下午")) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_pm));
            } else if(timer.equals("旁晚")) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_dinner));
            } else if(timer.equals("晚上")) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_night));
            }
            holder.timerText.setText(timer);
            // The distance line appears only when a distance to the previous stop exists. It shows
            // the distance first and the driving duration inside the parentheses.
            if(timerVo.getDistanceToAbove() != null) {
                holder.distanceLayout.setVisibility(View.VISIBLE);
                holder.distanceText.setText("两地距离" + timerVo.getDistanceToAbove() + "(驾车约" + timerVo.getDurationToAbove() + ")");
            } else {
                holder.distanceLayout.setVisibility(View.GONE);
            }
        } else if(2 == type) {
            //添加按钮条目
            AddHolder holder;
            if (convertView == null) {
                holder = new AddHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customzation_travels_edit_none, null);
                holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
                convertView.setTag(holder);
            } else {
                holder = (AddHolder) convertView.getTag();
            }

            FreeActivityVo free = (FreeActivityVo) items.get(position);
            // The click listener is attached only when the add area is shown. position is final so
            // the anonymous listener reports this row's index.
            if(free.isShowAdd()) {
                holder.addLayout.setVisibility(View.VISIBLE);
                holder.addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onAdd(position);
                        }
                    }
                });
            } else {
                holder.addLayout.setVisibility(View.GONE);
            }
        } else {
            //内容条目
            ContentHolder holder;
            if (convertView == null) {
                holder = new ContentHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customzation_travels_edit_content, null);
                holder.rootLayout = (FrameLayout) convertView.findViewById(R.id.fl_root);
                holder.funcsLayout = (LinearLayout) convertView.findViewById(R.id.ll_funcs);
                holder.banner = (ImageView) convertView.findViewById(R.id.iv_banner);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.replaceLayout = (LinearLayout) convertView.findViewById(R.id.ll_replace);
                holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_del);
                holder.navigationButton = (ImageView) convertView.findViewById(R.id.btn_navigation);
                holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.ll_distance);
                holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.nearbyLayout = (LinearLayout) convertView.findViewById(R.id.ll_nearby_poi);
                holder.poiLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_poi_1);
                holder.poiLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_poi_2);
                holder.poiLayout3 = (LinearLayout) convertView.findViewById(R.id.ll_poi_3);
                holder.poiLayout4 = (LinearLayout) convertView.findViewById(R.id.ll_poi_4);
                holder.poiText1 = (TextView) convertView.findViewById(R.id.tv_nearby_poi_1);
                holder.poiText2 = (TextView) convertView.findViewById(R.id.tv_nearby_poi_2);
                holder.poiText3 = (TextView) convertView.findViewById(R.id.tv_nearby_poi_3);
                holder.poiText4 = (TextView) convertView.findViewById(R.id.tv_nearby_poi_4);
                convertView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();
            }

            TravelItinerary.Item item = (TravelItinerary.Item) items.get(position);
            // Only a null banner path hides the image. An empty path still goes to the loader,
            // whose options show the placeholder for an empty URI.
            if(item.getBanner_rsurl() != null) {
                holder.banner.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(item.getBanner_rsurl()), holder.banner, options);
            } else {
                holder.banner.setVisibility(View.GONE);
            }
            if(item.getDistanceToAbove() != null) {
                holder.distanceLayout.setVisibility(View.VISIBLE);
                holder.distanceText.setText("两地距离" + item.getDistanceToAbove() + "(驾车约" + item.getDurationToAbove() + ")");
            } else {
                holder.distanceLayout.setVisibility(View.GONE);
            }
            holder.titleText.setText(item.getTitle());
            holder.descText.setText(item.getRemark());

            // One listener per bind carries this position and serves every function button of the
            // row. This local shadows the adapter's listener field only inside this branch;
            // ItemFunClickListener itself calls the field. A null SKU gives an empty base type.
            ItemFunClickListener listener = new ItemFunClickListener(position, (item.getSku() == null?"": item.getSku().getBase_type()));
            // Function buttons appear only when the item asks for them, and then the theme must be
            // non-null. Food items keep the delete slot's space but hide it (INVISIBLE rather than
            // GONE).
            if(!item.isShowFunc()) {
                holder.funcsLayout.setVisibility(View.GONE);
            } else {
                holder.funcsLayout.setVisibility(View.VISIBLE);
                if(item.getTheme().equals("food")) {
                    holder.deleteLayout.setVisibility(View.INVISIBLE);
                } else {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                }
                holder.replaceLayout.setOnClickListener(listener);
                holder.addLayout.setOnClickListener(listener);
                holder.deleteLayout.setOnClickListener(listener);
            }
            // Navigation needs both coordinates; otherwise the button is removed from the layout.
            if(item.getLatitude() != null && item.getLongitude() != null) {
                holder.navigationButton.setVisibility(View.VISIBLE);
                holder.navigationButton.setOnClickListener(listener);
            } else {
                holder.navigationButton.setVisibility(View.GONE);
            }
            // The nearby block shows when the first slot is filled, and slots 1 to 3 are then
            // read, so the array must hold at least four entries. Each later slot toggles its own
            // row; the first row's visibility is left as the layout defines it.
            if(item.getNearbyPoi() != null && item.getNearbyPoi()[0] != null) {
                holder.nearbyLayout.setVisibility(View.VISIBLE);
                holder.poiText1.setText(item.getNearbyPoi()[0]);
                if(item.getNearbyPoi()[1] != null) {
                    holder.poiLayout2.setVisibility(View.VISIBLE);
                    holder.poiText2.setText(item.getNearbyPoi()[1]);
                } else {
                    holder.poiLayout2.setVisibility(View.GONE);
                }
                if(item.getNearbyPoi()[2] != null) {
                    holder.poiLayout3.setVisibility(View.VISIBLE);
                    holder.poiText3.setText(item.getNearbyPoi()[2]);
                } else {
                    holder.poiLayout3.setVisibility(View.GONE);
                }
                if(item.getNearbyPoi()[3] != null) {
                    holder.poiLayout4.setVisibility(View.VISIBLE);
                    holder.poiText4.setText(item.getNearbyPoi()[3]);
                } else {
                    holder.poiLayout4.setVisibility(View.GONE);
                }
            } else {
                holder.nearbyLayout.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Click handler shared by one content row's function buttons. It dispatches on the tapped
     * view's id and uses the position fixed at bind time.
     */
    class ItemFunClickListener implements View.OnClickListener {
        int position;
        String baseType;
        public ItemFunClickListener(int position, String baseType) {
            this.position = position;
            this.baseType = baseType;
        }
        @Override
        public void onClick(View v) {
            // Navigate and delete re-read the entry at the position and act only if it is an Item,
            // passing the object itself; replace and add pass only the position. Any other id does
            // nothing, and every branch checks the listener for null first.
            switch (v.getId()) {
                case R.id.btn_navigation:
                    Object data = items.get(position);
                    if (data instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) data;
                        if(listener != null)
                            listener.onNavigate(item);
                    }
                    break;
                case R.id.ll_replace:
                    if(listener != null)
                        listener.onReplace(position);
                    break;
                case R.id.ll_add:
                    if(listener != null)
                        listener.onAdd(position);
                    break;
                case R.id.ll_del:
                    Object o = items.get(position);
                    if(o instanceof TravelItinerary.Item) {
                        TravelItinerary.Item i = (TravelItinerary.Item)o;
                        if(listener != null)
                            listener.onDelete(i);
                    }
                    break;
            }
        }
    }
    /**
     * Cached child views of a content row, kept as that row's tag.
     */
    class ContentHolder {
        FrameLayout rootLayout;
        LinearLayout funcsLayout;
        ImageView banner;
        TextView titleText;
        TextView descText;
        LinearLayout replaceLayout;
        LinearLayout addLayout;
        LinearLayout deleteLayout;
        LinearLayout distanceLayout;
        TextView distanceText;
        ImageView navigationButton;
        LinearLayout nearbyLayout;
        LinearLayout poiLayout1;
        LinearLayout poiLayout2;
        LinearLayout poiLayout3;
        LinearLayout poiLayout4;
        TextView poiText1;
        TextView poiText2;
        TextView poiText3;
        TextView poiText4;
    }
    /**
     * Holder for the add placeholder row.
     */
    class AddHolder {
        LinearLayout addLayout;
    }
    /**
     * Holder for a time-slot row, including its distance line.
     */
    class TimerHolder {
        ImageView icon;
        TextView timerText;
        LinearLayout distanceLayout;
        TextView distanceText;
    }
    /**
     * Holder for a day title row.
     */
    class TitleHolder {
        TextView curDayText;
        TextView cityText;
    }
    /**
     * Callbacks for itinerary edits. onReplace and onAdd receive list positions, while onDelete
     * and onNavigate receive the Item itself. All four methods are abstract, so a subclass must
     * implement each one.
     */
    public static abstract class ItineraryListener {
        /**
         * 替换按钮点击
         * @param position
         */
        public abstract void onReplace(int position);

        /**
         * 删除按钮点击
         * @param item
         */
        public abstract void onDelete(TravelItinerary.Item item);

        /**
         * 添加按钮点击
         * @param position
         */
        public abstract void onAdd(int position);

        /**
         * 导航按钮点击
         * @param item
         */
        public abstract void onNavigate(TravelItinerary.Item item);
    }
}
