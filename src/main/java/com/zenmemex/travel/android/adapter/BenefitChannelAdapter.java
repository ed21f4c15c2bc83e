/*
 * Shows a list of BenefitChannelVo entries as item_benefit_channel rows, each with a channel name
 * and a logo drawable, and reuses rows through a holder kept in the view tag.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.BenefitChannelVo;

import java.util.List;

public class BenefitChannelAdapter extends BaseAdapter {

	public BenefitChannelAdapter(Context context, List<BenefitChannelVo> channels) {

		this.context 		= context;
		this.channels = channels;
	}

	private Context context;
	private List<BenefitChannelVo> channels;

	@Override
	public int getCount() {

		return channels.size();
	}

	@Override
	public Object getItem(int position) {

		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class ChannelViewHolder {

		ImageView logo;
		TextView 	channelName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChannelViewHolder viewHolder;

		if (convertView == null) {

			viewHolder = new ChannelViewHolder();
			// Inflated against the parent without attaching, so the layout's root parameters are
			// applied and the ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_benefit_channel, parent, false);
			viewHolder.logo	= (ImageView) convertView.findViewById(R.id.iv_logo);
			viewHolder.channelName = (TextView) convertView.findViewById(R.id.tv_channel_name);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ChannelViewHolder) convertView.getTag();
		}

		viewHolder.channelName.setText(channels.get(position).getChannelName());
		// getLogo is used as a drawable resource id, so it must name an existing drawable or
		// ContextCompat.getDrawable throws.
		viewHolder.logo.setImageDrawable(ContextCompat.getDrawable(context, channels.get(position).getLogo()));

		return convertView;
	}
}
