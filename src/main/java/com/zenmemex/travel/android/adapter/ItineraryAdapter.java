/*
 * Renders CustomizationResultVo itineraries as item_customization_search_travel_itinerary rows
 * with a title, a logo, an optional merchant city and two editable day texts. The logo size is
 * computed once in the constructor from the screen width and applied on every bind. Rows are
 * recycled through a holder kept in the view tag.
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
import com.zenmemex.travel.android.vo.CustomizationResultVo;

import java.util.List;

public class ItineraryAdapter extends ImageBaseAdapter {
	
	class ItineraryViewHolder {
		TextView title;
		ImageView logo;
		TextView merchantCity;
		EditText dayOneInput;
		EditText dayTwoInput;
	}
	
	private Context context;
	private List<CustomizationResultVo> itineraries;
	private int imageWidth;
	private int imageHeight;
	
	public ItineraryAdapter(Context context, List<CustomizationResultVo> itineraries) {
		this.context = context;
		this.itineraries = itineraries;
		// Derived once from the full screen width and that width less 16dp. Index 0 becomes the
		// logo width and index 1 its height.
		int[] scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth, 
				AppUtils.screenWidth- AppUtils.dpToPx(context, 16), 16, 8);
		imageWidth = scaledSize[0];
		imageHeight = scaledSize[1];
	}

	@Override
	public int getCount() {
		return itineraries.size();
	}

	@Override
	public Object getItem(int index) {
		return itineraries.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomizationResultVo itinerary = itineraries.get(position);
		ItineraryViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ItineraryViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_search_travel_itinerary, null);
			
			viewHolder.title = (TextView)convertView.findViewById(R.id.travel_itinerary_tv_title);
			viewHolder.logo = (ImageView)convertView.findViewById(R.id.iv_logo);
			viewHolder.merchantCity = (TextView)convertView.findViewById(R.id.travel_itinerary_tv_merchant_city);
			viewHolder.dayOneInput = (EditText)convertView.findViewById(R.id.et_itinerary_day_one);
			viewHolder.dayTwoInput = (EditText)convertView.findViewById(R.id.et_itinerary_day_two);

			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ItineraryViewHolder)convertView.getTag();
		}
		viewHolder.title.setText(itinerary.getTitle());
		// Set on each bind, so new and recycled logos always get the same fixed size.
		viewHolder.logo.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
		// Only a null logo path gets the none_img placeholder. Any non-null path, even an empty
		// one, goes through AppUtils.toHttpUrl to the loader with the inherited options.
		if (itinerary.getLogo_1() != null) {
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(itinerary.getLogo_1()), viewHolder.logo, options);
		} else {
			viewHolder.logo.setImageResource(R.drawable.none_img);
		}
		// A null or empty city hides the view with GONE, which frees its space. The other branch
		// makes a row hidden earlier visible again.
		if (itinerary.getMerchant_city() == null || itinerary.getMerchant_city().equals("")) {
			viewHolder.merchantCity.setVisibility(View.GONE);
		} else {
			viewHolder.merchantCity.setVisibility(View.VISIBLE);
			viewHolder.merchantCity.setText(itinerary.getMerchant_city());
		}
		// The day texts are set from the item on every bind, so anything typed into these fields
		// is overwritten when the row is bound again.
		viewHolder.dayOneInput.setText(itinerary.getItineraryDayOne());
		viewHolder.dayTwoInput.setText(itinerary.getItineraryDayTwo());
		
		return convertView;
	}
}
