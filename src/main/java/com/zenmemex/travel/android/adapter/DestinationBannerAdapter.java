/*
 * Binds ContentVo items to banner rows, each with an image and a title. The caller supplies the
 * image options and the banner height. The height is applied only when a row is first inflated,
 * while every bind loads the picture URL through the shared ImageLoader and sets the title.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 目的地横幅列表适配器
 */
public class DestinationBannerAdapter extends BaseAdapter{

	private List<ContentVo> contents;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Height in pixels given to every banner image.
	 */
	private int bannerHeight;
	public DestinationBannerAdapter(Context context,List<ContentVo> contents,DisplayImageOptions options,int bannerHeight){
		this.contents = contents;
		this.context = context;
		this.options = options;
		this.bannerHeight = bannerHeight;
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
		DestinationViewHolder holder;
		if(null == convertView){
			holder = new DestinationViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main_recommend_destination_pager, null);
			holder.banner = (ImageView)convertView.findViewById(R.id.iv_destination_banner);
			// Reuses the layout params from the inflated layout when present, otherwise builds
			// match-parent by wrap-content params, then forces only the height. This runs only on
			// inflation because recycled rows already carry the height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.banner.getLayoutParams();
			if(null==params){
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			params.height = bannerHeight;
			holder.banner.setLayoutParams(params);
			holder.title = (TextView)convertView.findViewById(R.id.tv_destination_title);
			convertView.setTag(holder);
		}else{
			holder = (DestinationViewHolder) convertView.getTag();
		}
		ContentVo content = contents.get(position);
		ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(content.getPic_rsurl()), holder.banner, options);
		// A null title becomes an empty string.
		holder.title.setText(content.getTitle()==null?"":content.getTitle());
		return convertView;
	}

	class DestinationViewHolder{
		ImageView banner;
		TextView title;
	}
}
