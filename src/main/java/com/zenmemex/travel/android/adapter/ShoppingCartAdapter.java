/*
 * Renders shopping-cart entries in two row layouts, hotel and ticket, chosen per position from the
 * SKU's base type. Every user action becomes a Message sent to the Handler supplied by the caller.
 * The adapter itself never changes the cart: deleting, toggling selection, changing the amount and
 * picking dates are all reported as a what code plus the row position. Both layouts share the
 * header, name, price, checkbox, amount and delete controls. Hotels add check-in and check-out
 * dates and a night count, while tickets have a single date.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ShoppingCartActivity.ShoppingMode;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.TravelItinerary.Sku;

import java.util.List;

public class ShoppingCartAdapter extends ImageBaseAdapter {
    private Context context;
    /**
     * Receives every row event; the what codes are 0 for delete, 1 for a selection toggle, 2 for
     * an amount change, 3 for a ticket date, 4 for the check-in date and 5 for the check-out date.
     */
    private Handler handler;
    /**
     * Each entry's item is expected to carry a SKU, because the view type is read from its base
     * type.
     */
    private List<ShoppingMode> items;

    public ShoppingCartAdapter(Context context, List<ShoppingMode> items, Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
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
        // The type decides both the layout and the holder class. getViewTypeCount reports two
        // types, so the list only hands back a convertView inflated for the same type, which is
        // what lets the tag be cast to that type's holder.
        int type = getItemViewType(position);
        if (type == 0) {
            HotelCartViewHolder hvh;
            if (convertView == null) {
                hvh = new HotelCartViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_shopping_cart_hotel, null);
                hvh.name = convertView.findViewById(R.id.tv_product_name);
                hvh.deleteButton = convertView.findViewById(R.id.mtv_del);
                hvh.price = convertView.findViewById(R.id.tv_product_price);
                hvh.checkBox = convertView.findViewById(R.id.my_checkbox);
                hvh.amountView = convertView.findViewById(R.id.aas_amount);
                hvh.typeLayout = convertView.findViewById(R.id.ll_type);
                hvh.typeText = convertView.findViewById(R.id.tv_type);
                hvh.typeLine = convertView.findViewById(R.id.line_type);
                hvh.startDateLayout = convertView.findViewById(R.id.sc_ll_date_start);
                hvh.endDateLayout = convertView.findViewById(R.id.sc_ll_date_end);
                hvh.dateTitle = convertView.findViewById(R.id.sc_tv_date_title);
                hvh.startDate = convertView.findViewById(R.id.sc_tv_date_start);
                hvh.startWeek = convertView.findViewById(R.id.sc_tv_week_start);
                hvh.endDate = convertView.findViewById(R.id.sc_tv_date_end);
                hvh.endWeek = convertView.findViewById(R.id.sc_tv_week_end);
                hvh.logo = convertView.findViewById(R.id.iv_logo);
                hvh.nightCount = convertView.findViewById(R.id.tv_hotel_night_count);
                convertView.setTag(hvh);
            } else {
                hvh = (HotelCartViewHolder) convertView.getTag();
            }

            // The entry is captured as final so the date listeners can read its SKU id at tap
            // time.
            final ShoppingMode mode = items.get(position);
            Sku sku = mode.getItem().getSku();

            // Name, price and night count are written only for a salable SKU, and the price shown
            // is the entry's own price, not the SKU's.
            if (sku != null && sku.getSalable()) {
                hvh.name.setText(sku.getProduct_name());
                hvh.price.setText("" + mode.getPrice());
                // Produces text such as "共3晚" for an entry whose night count is 3.
                hvh.nightCount.setText("共" + mode.getNightCount() + "晚");
            }
            hvh.startDate.setText(mode.getTour_date());
            hvh.startWeek.setText(mode.getTour_week());
            hvh.endDate.setText(mode.getDate_end());
            hvh.endWeek.setText(mode.getWeek_end());
            // The logo comes from the entry, not the SKU, and is loaded through the shared
            // ImageLoader.
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(mode.getLogo_rsurl()), hvh.logo, options);

            // Date taps put the SKU id in obj and the row position in arg1, unlike delete and
            // selection, which put the position in obj.
            hvh.startDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 更改入住时间
                    Message message = new Message();
                    // Code 4 asks for a new check-in date.
                    message.what = 4;
                    message.obj = mode.getItem().getSku().getId();
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });

            hvh.endDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 更改离店时间
                    Message message = new Message();
                    // Code 5 asks for a new check-out date.
                    message.what = 5;
                    message.obj = mode.getItem().getSku().getId();
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });

            hvh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除商品
                    Message message = new Message();
                    // Code 0 means delete; obj holds the position boxed as an Integer.
                    message.what = 0;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });
            // The add and minus controls get their icon strings, colors and a size of 16 on every
            // bind.
            hvh.amountView.setButtonTexts(context.getResources().getString(R.string.ico_add), context.getResources().getString(R.string.ico_minus));
            hvh.amountView.setButtonTextColors(R.color.content_text, R.color.content_input_hint);
            hvh.amountView.setButtonSize(16f);
            // The shown amount comes from the entry, and a fresh AmountChangeListener bound to
            // this position replaces any listener left by a recycled row.
            hvh.amountView.setNum(mode.getBuyCount());
            hvh.amountView.setButtonClickInterface(new AmountChangeListener(position));
            // The checked state is rewritten on every bind because a recycled row keeps the
            // previous entry's state.
            if (mode.isSelect()) {
                hvh.checkBox.setChecked(true);
            } else {
                hvh.checkBox.setChecked(false);
            }
            // A tap only sends code 1 with the position; the adapter leaves the entry's select
            // flag unchanged.
            hvh.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    // Code 1 reports a selection toggle for this position.
                    message.what = 1;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });
            // Entries flagged to show their type get a "酒店" (hotel) header, and the hotel layout
            // hides the divider line under it.
            if (mode.isShowType()) {
                hvh.typeLayout.setVisibility(View.VISIBLE);
                hvh.typeLine.setVisibility(View.GONE);
                hvh.typeText.setText("酒店");
            } else {
                hvh.typeLayout.setVisibility(View.GONE);
            }
        } else {
            TicketCartViewHolder tvh;
            if (convertView == null) {
                tvh = new TicketCartViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_shopping_cart, null);
                tvh.name = convertView.findViewById(R.id.tv_product_name);
                tvh.deleteButton = convertView.findViewById(R.id.mtv_del);
                tvh.price = convertView.findViewById(R.id.tv_product_price);
                tvh.checkBox = convertView.findViewById(R.id.my_checkbox);
                tvh.amountView = convertView.findViewById(R.id.aas_amount);
                tvh.typeLayout = convertView.findViewById(R.id.ll_type);
                tvh.typeText = convertView.findViewById(R.id.tv_type);
                tvh.typeLine = convertView.findViewById(R.id.line_type);
                tvh.dateLayout = convertView.findViewById(R.id.sc_ll_date);
                tvh.dateTitle = convertView.findViewById(R.id.sc_tv_date_title);
                tvh.date = convertView.findViewById(R.id.sc_tv_date);
                tvh.week = convertView.findViewById(R.id.sc_tv_week);
                tvh.logo = convertView.findViewById(R.id.iv_logo);
                convertView.setTag(tvh);
            } else {
                tvh = (TicketCartViewHolder) convertView.getTag();
            }

            final ShoppingMode mode = items.get(position);
            Sku sku = mode.getItem().getSku();

            // Ticket rows follow the hotel branch, without a night count.
            if (sku != null && sku.getSalable()) {
                tvh.name.setText(sku.getProduct_name());
                tvh.price.setText("" + mode.getPrice());
            }
            tvh.date.setText(mode.getTour_date());
            tvh.week.setText(mode.getTour_week());
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(mode.getLogo_rsurl()), tvh.logo, options);

            // Code 3 asks for a new tour date, with the SKU id in obj and the position in arg1.
            tvh.dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 更改日期
                    Message message = new Message();
                    message.what = 3;
                    message.obj = mode.getItem().getSku().getId();
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            });

            tvh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除商品
                    Message message = new Message();
                    message.what = 0;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });
            tvh.amountView.setButtonTexts(context.getResources().getString(R.string.ico_add), context.getResources().getString(R.string.ico_minus));
            tvh.amountView.setButtonTextColors(R.color.content_text, R.color.content_input_hint);
            tvh.amountView.setButtonSize(16f);
            tvh.amountView.setNum(mode.getBuyCount());
            tvh.amountView.setButtonClickInterface(new AmountChangeListener(position));
            if (mode.isSelect()) {
                tvh.checkBox.setChecked(true);
            } else {
                tvh.checkBox.setChecked(false);
            }
            tvh.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            });
            // Ticket rows show a "门票" (ticket) header with its divider line visible.
            if (mode.isShowType()) {
                tvh.typeLayout.setVisibility(View.VISIBLE);
                tvh.typeLine.setVisibility(View.VISIBLE);
                tvh.typeText.setText("门票");
            } else {
                tvh.typeLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Views of a hotel row, found once when the row is inflated and kept in the row's tag.
     */
    class HotelCartViewHolder{
        LinearLayout typeLayout;
        TextView typeText;
        View typeLine;

        TextView name;
        MyTextView deleteButton;
        TextView price;
        MyCheckBox checkBox;
        AddAndSubView amountView;

        TextView dateTitle;
        LinearLayout startDateLayout;
        TextView startDate;
        TextView startWeek;

        LinearLayout endDateLayout;
        TextView endDate;
        TextView endWeek;

        ImageView logo;

        TextView nightCount;
    }

    /**
     * Views of a ticket row, with one date block in place of the hotel row's two.
     */
    class TicketCartViewHolder{
        LinearLayout typeLayout;
        TextView typeText;
        View typeLine;

        TextView name;
        MyTextView deleteButton;
        TextView price;
        MyCheckBox checkBox;
        AddAndSubView amountView;

        TextView dateTitle;
        LinearLayout dateLayout;
        TextView date;
        TextView week;

        ImageView logo;
    }

    /**
     * Forwards amount changes as code 2, with the position in obj and the new number in arg1;
     * whether the change came from the add button is not passed on.
     */
    class AmountChangeListener implements AddAndSubView.NumChangeListener {
        private int position;

        public AmountChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onButtonClick(int num, boolean isFromAdd) {
            Message message = new Message();
            message.what = 2;
            message.obj = position;
            message.arg1 = num;
            handler.sendMessage(message);
        }
    }

    /**
     * Matches the number of distinct values getItemViewType returns, which are 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 0 for a base type of "hotel" and 1 for any other, matching the two branches of
     * getView.
     */
    @Override
    public int getItemViewType(int position) {
        String item_type = items.get(position).getItem().getSku().getBase_type();
        return item_type.equals("hotel") ? 0 : 1;
    }
}
