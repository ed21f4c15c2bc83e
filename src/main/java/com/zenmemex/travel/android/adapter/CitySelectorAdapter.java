/*
 * Binds city rows for the Scroller list and colours green the row whose display text equals the
 * selectedInfo given to the constructor.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.Scroller;

import java.util.List;

public class CitySelectorAdapter extends Scroller.ScrollerAdapter {
	private Context context;
	private String selectedInfo;

	public CitySelectorAdapter(Context context, int textViewResourceId, List<Scroller.ListItem> objects, String selectedInfo) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.selectedInfo = selectedInfo;
	}

	/**
	 * 绑定Item View的方法, 选中的城市以绿色显示.
	 */
	@Override
	public void bindView(View view, Scroller.ListItem listItem, int index) {
		View convertView = view.findViewById(R.id.infoRowContainer);
		
		TextView cityName = (TextView) convertView.findViewById(R.id.cityName);
		MyTextView mtvOK = (MyTextView) convertView.findViewById(R.id.mtv_ok);
		// A row counts as selected only when its display info is non-null and equal to
		// selectedInfo. Both branches set both colours, so a reused row never keeps the green of
		// an earlier city.
		if (listItem.getDisplayInfo() != null && listItem.getDisplayInfo().equals(selectedInfo)) {
			cityName.setTextColor(context.getResources().getColor(R.color.green));
			mtvOK.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			cityName.setTextColor(Color.BLACK);
			mtvOK.setTextColor(context.getResources().getColor(R.color.white));
		}
		cityName.setText(listItem.getDisplayInfo());
	}
}
