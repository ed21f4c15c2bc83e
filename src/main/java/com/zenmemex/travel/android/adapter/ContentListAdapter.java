/*
 * Renders a list of ContentVo articles in three row layouts: a single thumbnail, three thumbnails,
 * and a video-style row with a resized cover image. getItemViewType decides the layout for each
 * position. getViewTypeCount declares three types, so the ListView only hands back a convertView
 * of the same type, and getView then inflates or reuses the matching holder. Every layout shows
 * the title, an optional source line and the creation date as yyyy-MM-dd. Images go through the
 * shared ImageLoader with the inherited options, falling back to the none_img drawable when no URL
 * is present.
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

/**
 * 资讯列表适配器
 */
public class ContentListAdapter extends ImageBaseAdapter {

	private Context context;

	private List<ContentVo> contents;

	private int imageWidth, imageHeight;

	public ContentListAdapter(Context context, List<ContentVo> contents) {
		this.context = context;
		this.contents = contents;
		// Cover size for the video layout only: screen width less 16dp, passed with the 16 by 8
		// proportions to computeScaledSize; index 0 is the width and index 1 the height.
		int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth,
				AppUtils.screenWidth - AppUtils.dpToPx(context, 16),
				16, 8);
		imageWidth = size[0];
		imageHeight = size[1];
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
		// The holder cast in each branch relies on the list returning only views that were created
		// for this same type.
		int type = getItemViewType(position);
		if (type == 0) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the root's layout parameters from the XML are not
				// applied.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_info, null);
				holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);// 文章缩略图
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);// 文章标题
				holder.source = (TextView) convertView
						.findViewById(R.id.tv_source);// 文章来源
				holder.createTime = (TextView) convertView
						.findViewById(R.id.tv_create_time);// 文章创建时间
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(contents.get(position).getTitle());// 文章标题
			// The thumbnail comes from logo_rsurl, falling back to pic_rsurl; the placeholder is
			// shown only when both are empty.
			String url = contents.get(position).getLogo_rsurl();
			if (StringUtils.isEmpty(url))
				url = contents.get(position).getPic_rsurl();
			if (StringUtils.isEmpty(url)) {
				holder.logo.setImageResource(R.drawable.none_img);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url),
						holder.logo, options);
			}
			// Source gets the 来源: prefix only when intro1 is non-empty; otherwise it is blanked,
			// so the reused view shows nothing.
			holder.source
					.setText(contents.get(position).getIntro1() != null
							&& !contents.get(position).getIntro1().equals("") ? "来源:"
							+ contents.get(position).getIntro1()
							: "");// 文章来源
			holder.createTime.setText(AppUtils.formatDate(contents
					.get(position).getCreate_time(), "yyyy-MM-dd"));// 文章创建时间

		} else if (type == 1) {
			MultiImageViewHolder holder = null;
			if (convertView == null) {
				// 先获取更新数据所需的布局
				holder = new MultiImageViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_info_multiple_img, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);// 文章标题
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.iv_logo_1);// 文章缩略图
				holder.image2 = (ImageView) convertView
						.findViewById(R.id.iv_logo_2);// 文章缩略图
				holder.image3 = (ImageView) convertView
						.findViewById(R.id.iv_logo_3);// 文章缩略图
				holder.source = (TextView) convertView
						.findViewById(R.id.tv_source);// 文章来源
				holder.createTime = (TextView) convertView
						.findViewById(R.id.tv_create_time);// 文章创建时间
				convertView.setTag(holder);
			} else {
				holder = (MultiImageViewHolder) convertView.getTag();
			}
			holder.title.setText(contents.get(position).getTitle());
			// Each image slot is loaded only when the array has that many entries. Slots beyond its
			// length show the placeholder.
			String[] urls = contents.get(position).getImages();
			if (urls != null && urls.length > 0) {
				String url = urls[0];
				if (StringUtils.isEmpty(url)) {
					holder.image1.setImageResource(R.drawable.none_img);
				} else {
					ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url),
							holder.image1, options);
				}
			} else {
				// Cancels any load still pending from the row this view showed before, so that
				// load cannot overwrite the placeholder set next.
				ImageLoader.getInstance().cancelDisplayTask(holder.image1);
				holder.image1.setImageResource(R.drawable.none_img);
			}
			if (urls != null && urls.length > 1) {
				String url = urls[1];
				if (StringUtils.isEmpty(url)) {
					holder.image2.setImageResource(R.drawable.none_img);
				} else {
					ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url),
							holder.image2, options);
				}
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.image2);
				holder.image2.setImageResource(R.drawable.none_img);
			}
			if (urls != null && urls.length > 2) {
				String url = urls[2];
				if (StringUtils.isEmpty(url)) {
					holder.image3.setImageResource(R.drawable.none_img);
				} else {
					ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url),
							holder.image3, options);
				}
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.image3);
				holder.image3.setImageResource(R.drawable.none_img);
			}
			holder.source
					.setText(contents.get(position).getIntro1() != null
							&& !contents.get(position).getIntro1().equals("") ? "来源:"
							+ contents.get(position).getIntro1()
							: "");// 文章来源
			holder.createTime.setText(AppUtils.formatDate(contents
					.get(position).getCreate_time(), "yyyy-MM-dd"));// 文章创建时间
		} else {
			VideoViewHolder holder = null;
			if (convertView == null) {
				holder = new VideoViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_info_video, null);
				holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.source = (TextView) convertView
						.findViewById(R.id.tv_source);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}
			holder.title.setText(contents.get(position).getTitle());
			String url = contents.get(position).getLogo_rsurl();
			if (StringUtils.isEmpty(url))
				url = contents.get(position).getPic_rsurl();
			if (StringUtils.isEmpty(url)) {
				holder.logo.setImageResource(R.drawable.none_img);
			} else {
				// Unlike the other two layouts, the cover URL is resized to the size computed in
				// the constructor instead of only being converted with toHttpUrl.
				ImageLoader.getInstance().displayImage(
						AppUtils.resizeImageUrl(url,imageWidth,imageHeight), holder.logo,
						options);
			}
			holder.source
					.setText(contents.get(position).getIntro1() != null
							&& !contents.get(position).getIntro1().equals("") ? "来源:"
							+ contents.get(position).getIntro1()
							: "");// 文章来源
			holder.createTime.setText(AppUtils.formatDate(contents
					.get(position).getCreate_time(), "yyyy-MM-dd"));// 文章创建时间
		}
		return convertView;
	}

	/** 返回view类型的数量 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which are 0, 1 and 2.
		return 3;
	};

	/**
	 * 返回 view类型
	 * 
	 * @param position
	 */
	@Override
	public int getItemViewType(int position) {
		// Mapping: consult_type 1 gives 0 (single image), 2 gives 1 (three images), and any other
		// non-null value gives 2 (video). Without consult_type, a pic_rsurl containing .mp4 gives
		// 2, more than two images gives 1, and anything else stays 0; e.g. a null type, a
		// pic_rsurl ending in .jpg and four images give 1.
		ContentVo content = contents.get(position);
		int type = 0;
		if (content.getConsult_type() != null) {
			if (content.getConsult_type() == 1) {
				type = 0;
			} else if (content.getConsult_type() == 2) {
				type = 1;
			} else {
				type = 2;
			}
		} else {
			if (content.getPic_rsurl().contains(".mp4")) {
				type = 2;
			} else if (content.getImages().length > 2) {
				type = 1;
			}
		}
		return type;
	};

	class ViewHolder {
		ImageView logo;
		TextView title;
		TextView source;
		TextView createTime;
	}

	/**
	 * The three image slots are filled from the first three entries of getImages(); later entries
	 * are never shown.
	 */
	class MultiImageViewHolder {
		TextView title;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		TextView source;
		TextView createTime;
	}

	class VideoViewHolder {
		ImageView logo;
		TextView title;
		TextView source;
		TextView createTime;
	}
}
