/*
 * Renders ContentVo items as headline rows with a thumbnail, column name, creation date and title.
 * The thumbnail source depends on the column: entries in the 游记 column use logo_rsurl and all
 * others use pic_rsurl. When the chosen URL is empty the none_img drawable is shown; otherwise the
 * image loads with the inherited options.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

public class HeadlineAdapter extends ImageBaseAdapter {

	private Context context;

	private List<ContentVo> contents;

	public HeadlineAdapter(Context context, List<ContentVo> contents) {
		this.context = context;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the row's root layout parameters from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_headline, null);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.item_headline_iv_logo);// 文章缩略图
			holder.type = (TextView) convertView
					.findViewById(R.id.item_headline_tv_type);// 文章类型
			holder.date = (TextView) convertView
					.findViewById(R.id.item_headline_tv_date);// 文章创建时间
			holder.title = (TextView) convertView
					.findViewById(R.id.item_headline_tv_title);// 文章标题
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the chosen field is consulted, with no fallback to the other URL, so a 游记 entry
		// with only pic_rsurl shows the placeholder.
		if (contents.get(position).getColumn_name().equals("游记")) {
			String url = contents.get(position).getLogo_rsurl();
			if (StringUtils.isEmpty(url)) {
				holder.logo.setImageResource(R.drawable.none_img);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url),
						holder.logo, options);
			}
		} else {
			String url = contents.get(position).getPic_rsurl();
			if (StringUtils.isEmpty(url)) {
				holder.logo.setImageResource(R.drawable.none_img);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url),
						holder.logo, options);
			}
		}
		holder.type.setText(contents.get(position).getColumn_name());// 文章类型
		// The date text comes from AppUtils.formatDateTime rather than a fixed pattern.
		holder.date
				.setText(AppUtils.formatDateTime(contents.get(position)
						.getCreate_time()));// 文章创建时间
		holder.title.setText(contents.get(position).getTitle());// 文章标题
		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView type;
		TextView date;
		TextView title;
	}
}
