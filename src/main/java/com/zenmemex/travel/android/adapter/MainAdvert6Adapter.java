/*
 * Renders home-page advert rows: each outer item is a list of content entries shown as a grid that
 * fills one row. getView2 inflates or reuses the row, stretches it to the screen width, and binds
 * a fresh inner adapter for that row's entries. A tap on a grid cell looks up its entry through
 * the grid's adapter and passes it to the click listener when both are non-null. The inner adapter
 * reuses the outer adapter's inflater and image options.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.LineGridView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

public class MainAdvert6Adapter extends AbstractItemAdapter {

	private DisplayImageOptions imageOptions;
	private Advert6ItemClickListener listener;

	protected MainAdvert6Adapter() {
		super(null, null);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView2(int position, View convertView, ViewGroup parent) {
		Advert6GridHolder gridHolder;
		if (convertView == null) {
			gridHolder = new Advert6GridHolder();
			convertView = inflater.inflate(R.layout.item_main_advert6, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The row's width is forced to the screen width so the grid spans the full display.
			layoutParams.width = AppUtils.screenWidth;
			convertView.setLayoutParams(layoutParams);
			gridHolder.gridView = (LineGridView) convertView.findViewById(R.id.gv_advert6);
			convertView.setTag(gridHolder);
		} else {
			gridHolder = (Advert6GridHolder) convertView.getTag();
		}
		// Each element of items must be a List of ContentVo; any other element type fails this
		// unchecked cast when the row is bound.
		List<ContentVo> data = (List<ContentVo>) items.get(position);
		// A new inner adapter and click listener are created on every bind, so a recycled row
		// never keeps the previous row's data.
		gridHolder.gridView.setAdapter(new Advert6ContentAdapter(data));
		gridHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Here, position is the tapped grid cell and shadows the outer row position; the
				// entry is read from the grid's own adapter.
				ContentVo contentVo = (ContentVo) parent.getAdapter().getItem(position);
				if (contentVo != null && listener != null) {
					listener.onClick(contentVo);
				}
			}
		});
		return convertView;
	}

	class Advert6GridHolder {
		LineGridView gridView;
	}

	/**
	 * A non-static inner class, so it can use the outer adapter's inflater and imageOptions.
	 */
	class Advert6ContentAdapter extends BaseAdapter {

		/**
		 * Shadows the outer items field, so this adapter only sees one row's entries.
		 */
		private List<ContentVo> items;

		public Advert6ContentAdapter(List<ContentVo> items) {
			this.items = items;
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContentHolder holder;
			if (convertView == null) {
				holder = new ContentHolder();
				convertView = inflater.inflate(R.layout.item_advert6_ad, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			} else {
				holder = (ContentHolder) convertView.getTag();
			}
			ContentVo item = items.get(position);
			holder.titleView.setText(item.getTitle());
			// A null content becomes an empty string; the title is set as it is.
			holder.contentView.setText(item.getContent() == null ? "" : item.getContent());
			ImageLoader.getInstance().displayImage(item.getPic_rsurl(), holder.picView, imageOptions);
			return convertView;
		}

		class ContentHolder {
			TextView titleView;
			TextView contentView;
			ImageView picView;
		}
	}

	/**
	 * Receives the entry behind a tapped grid cell.
	 */
	public interface Advert6ItemClickListener {
		public void onClick(ContentVo contentVo);
	}
}
