/*
 * Lists ProductsResult items in two kinds of row. Products whose tags contain 自驾活动 use
 * item_driving_self, with title, date, name, address and price. All others use
 * item_experience_route, with name, address and price. getView picks the layout and holder with
 * the same getItemViewType test, so a recycled row always matches its holder. Banners load through
 * AppUtils.resizeImageUrl with a size computed once in the constructor.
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
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

public class ProductAdapter2 extends ImageBaseAdapter {
	
	/**
	 * Holder for the self-drive layout, kept in the row's tag.
	 */
	class DrivingViewHolder {
		ImageView banner;
		TextView title;
		TextView date;
		TextView name;
		TextView address;
		TextView price;
	}
	
	/**
	 * Holder for every other product; this layout has no title or date view.
	 */
	class ExperienceViewHolder {
		ImageView banner;
		TextView name;
		TextView address;
		TextView price;
	}
	
	private Context context;
	private List<ProductsResult> products;
	private int imageWidth;
	private int imageHeight;
	
	public ProductAdapter2(Context context, List<ProductsResult> products) {
		this.context = context;
		this.products = products;
		// Both width arguments are the full screen width. Indexes 0 and 1 are passed as floats to
		// resizeImageUrl for every banner.
		int[] scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth, 
				AppUtils.screenWidth, 800, 450);
		imageWidth = scaledSize[0];
		imageHeight = scaledSize[1];
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int index) {
		return products.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	/**
	 * ListView requires every value from getItemViewType to be below this count; here the values
	 * are 0 and 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 when the tags contain 自驾活动, otherwise 1. The list hands back only a convertView
		// of the same type, which keeps the holder casts in getView valid.
		return (products.get(position).getTags().contains("自驾活动")) ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			DrivingViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new DrivingViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_driving_self, parent, false);
				viewHolder.banner = (ImageView)convertView.findViewById(R.id.iv_banner);
				viewHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
				viewHolder.date = (TextView)convertView.findViewById(R.id.tv_date);
				viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
				viewHolder.address = (TextView)convertView.findViewById(R.id.tv_address);
				viewHolder.price = (TextView)convertView.findViewById(R.id.tv_price);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DrivingViewHolder)convertView.getTag();
			}
			
			ProductsResult product = products.get(position);
			viewHolder.name.setText(product.getProduct_name());
			ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrl(product.getBanner_rsurl(), 
					(float)imageWidth, (float)imageHeight), viewHolder.banner, options);
			// Each optional field is set to empty text when it is null, so a recycled row never
			// shows the previous product's value.
			if (product.getProduct_sub_name() != null) {
				viewHolder.title.setText(product.getProduct_sub_name());
			} else {
				viewHolder.title.setText("");
			}
			if (product.getFirst_salable_date() != null) {
				// The first salable date is shown after 活动日期： in the yyyy年MM月dd日 pattern.
				viewHolder.date.setText("活动日期：" + AppUtils.formatDate(
						product.getFirst_salable_date(), "yyyy年MM月dd日"));
			} else {
				viewHolder.date.setText("");
			}
			if (product.getSale_price() != null) {
				viewHolder.price.setText(product.getSale_price().toString());
			} else {
				viewHolder.price.setText("");
			}
			viewHolder.address.setText(product.getMerchant_address());
			
		} else {
			ExperienceViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ExperienceViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_experience_route, parent, false);
				viewHolder.banner = (ImageView)convertView.findViewById(R.id.iv_banner);
				viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
				viewHolder.address = (TextView)convertView.findViewById(R.id.tv_address);
				viewHolder.price = (TextView)convertView.findViewById(R.id.tv_price);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ExperienceViewHolder)convertView.getTag();
			}
			
			ProductsResult product = products.get(position);
			viewHolder.name.setText(product.getProduct_name());
			ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrl(product.getBanner_rsurl(), 
					(float)imageWidth, (float)imageHeight), viewHolder.banner, options);

			if (product.getSale_price() != null) {
				viewHolder.price.setText(product.getSale_price().toString());
			} else {
				viewHolder.price.setText("");
			}
			viewHolder.address.setText(product.getMerchant_address());
		}
		
		return convertView;
	}

}
