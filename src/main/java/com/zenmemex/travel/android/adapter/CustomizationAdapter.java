/*
 * Binds a list of MyCustomizationVO items to item_my_customization rows, reusing recycled rows
 * through a holder kept in the view tag. The constructor computes one image size from the screen
 * width. getView applies that size to each row's image, then loads the scenic spot picture through
 * the shared ImageLoader with the options inherited from ImageBaseAdapter. Each row also shows the
 * title, an optional merchant city and two itinerary texts.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.MyCustomizationVO;

import java.util.List;

/**
 * 我的定制列表适配器
 */
public class CustomizationAdapter extends ImageBaseAdapter {

    private Context context;
    private List<MyCustomizationVO> items;

    /**
     * Image size in pixels, computed once in the constructor and applied to every row so all
     * images share one size.
     */
    private int imageWidth;//宽度
    private int imageHeight;//高度

    public CustomizationAdapter(Context context,List<MyCustomizationVO> items){
        this.context = context;
        this.items = items;

        int screenWidth = AppUtils.screenWidth;
        // Passes the screen width, that width minus 16dp, and the values 16 and 8 to
        // AppUtils.computeScaledSize; element 0 of the result becomes the width and element 1 the
        // height.
        int[] rs = AppUtils.computeScaledSize(screenWidth,
                screenWidth - AppUtils.dpToPx(context, 16.0F),
                16, 8);
        imageWidth = rs[0];
        imageHeight = rs[1];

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
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomizationViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in the holder; otherwise the cached holder is
        // read back from the tag.
        if(null == convertView){
            holder = new CustomizationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_customization, null);
            holder.merchantCity = (TextView) convertView.findViewById(R.id.item_my_customization_tv_merchant_city);
            holder.title = (TextView) convertView.findViewById(R.id.item_my_customization_tv_title);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.itineraryDayOne = (EditText) convertView.findViewById(R.id.et_itinerary_day_one);
            holder.itineraryDayTwo = (EditText) convertView.findViewById(R.id.et_itinerary_day_two);
            convertView.setTag(holder);
        }else{
            holder = (CustomizationViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        MyCustomizationVO vo = items.get(position);

        //景点图片宽高固定
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        holder.logo.setLayoutParams(lp);

        // A null logo shows the none_img placeholder; any non-null value, even an empty one, goes
        // through AppUtils.toHttpUrl to the loader.
        if(null != vo.getScenicSpot_logo_1()){
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(vo.getScenicSpot_logo_1()), holder.logo, options);
        }else{
            holder.logo.setImageResource(R.drawable.none_img);
        }

        // The city view is hidden for null or empty and shown otherwise; both branches set
        // visibility because a recycled row keeps the previous item's state.
        if(null != vo.getMerchant_city() && !"".equals(vo.getMerchant_city())){
            holder.merchantCity.setVisibility(View.VISIBLE);
            holder.merchantCity.setText(vo.getMerchant_city());
        }else{
            holder.merchantCity.setVisibility(View.GONE);
        }

        holder.itineraryDayOne.setText(vo.getItineraryDayOne());
        holder.itineraryDayTwo.setText(vo.getItineraryDayTwo());

        return convertView;
    }

    class CustomizationViewHolder{
        TextView merchantCity;
        TextView title;
        ImageView logo;
        EditText itineraryDayOne;
        EditText itineraryDayTwo;
    }
}
