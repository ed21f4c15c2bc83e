/*
 * Binds a list of ActivityProductResult items to rows of the item_excellent_aty_2 layout. Each row
 * shows a rounded image, the name, the sale price, a struck-through market price and a buy button.
 * Rows are reused through a holder kept in the view tag. A press on a row's buy button is passed,
 * with that row's item, to the ProductActionListener given to the constructor.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ActivityProductResult;

import java.util.List;

public class ActivityProductAdapter extends ImageBaseAdapter {
	
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; one is made per
	 * inflated row and stored as its tag.
	 */
	class ActivityProductViewHolder {
		RoundedImageView image;
		TextView name;
		TextView price;
		TextView marketPrice;
		Button buyButton;
	}
	
	private Context context;
	private List<ActivityProductResult> activities;
	private int[] sizes;
	private ProductActionListener listener;
	
	/**
	 * Callback for the buy button; it receives the item of the row whose button was pressed.
	 */
	public abstract static class ProductActionListener {
		public abstract void onProductBuy(ActivityProductResult detail);
	}
	
	public ActivityProductAdapter(Context context, List<ActivityProductResult> activities, ProductActionListener listener) {
		this.context = context;
		this.activities = activities;
		this.listener = listener;
		// Computed once from half the screen width and that half less 32dp; getView uses only
		// index 1, as the image height.
		sizes = AppUtils.computeScaledSize(AppUtils.screenWidth / 2,
				AppUtils.screenWidth / 2 - AppUtils.dpToPx(context, 32), 16, 8);
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int index) {
		return activities.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityProductViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ActivityProductViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_excellent_aty_2, null);
			viewHolder.image = (RoundedImageView)convertView.findViewById(R.id.iv_logo);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.price = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.marketPrice = (TextView)convertView.findViewById(R.id.tv_market_price);
			viewHolder.buyButton = (Button)convertView.findViewById(R.id.btn_buy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ActivityProductViewHolder)convertView.getTag();
		}
		// Set on every bind, recycled rows included, so every image fills the row width at the
		// same height sizes[1].
		viewHolder.image.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, sizes[1]));
		final ActivityProductResult activity = activities.get(position);
		String imageUrl = activity.getLogo_rsurl();
		// A row without a logo URL gets the none_img placeholder; otherwise the stored path goes
		// through AppUtils.toHttpUrl and loads with the options inherited from ImageBaseAdapter.
		if (StringUtils.isEmpty(imageUrl)) {
			viewHolder.image.setImageResource(R.drawable.none_img);
		} else {
			ImageLoader.getInstance().displayImage(
					AppUtils.toHttpUrl(imageUrl),
					viewHolder.image,
					options);
		}
		viewHolder.name.setText(activity.getProduct_name());
		viewHolder.price.setText("" + activity.getSale_price());
		viewHolder.marketPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.marketPrice.setText(context.getResources().getString(
				R.string.renminbi)
				+ activity.getMarket_price());
		// A new listener is attached on each bind so a recycled button acts on the item now shown,
		// not on the one it was first bound to.
		viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (activity != null && listener != null) {
					listener.onProductBuy(activity);
				}
			}
		});
		
		return convertView;
	}

}
