/*
 * Shows ProductsResult items as rows with a banner image, product name, merchant address and sale
 * price. The banner URL is requested at a size fixed once in the constructor from the screen
 * width, and loaded with the inherited image options.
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

public class ExperienceRouteAdapter extends ImageBaseAdapter {

	private Context context;
	private List<ProductsResult> products;
	private int imageWidth, imageHeight;

	public ExperienceRouteAdapter(Context context,
			List<ProductsResult> products) {
		this.context = context;
		this.products = products;
		// Uses the full screen width with the 800 by 450 proportions; index 0 is the requested
		// width and index 1 the height.
		int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth,
				AppUtils.screenWidth, 800, 450);
		imageWidth = size[0];
		imageHeight = size[1];
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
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
			// Inflating against parent without attaching it lets the row's XML layout parameters
			// be resolved for the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_experience_route, parent, false);
			holder.banner = (ImageView) convertView
					.findViewById(R.id.iv_banner);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductsResult product = products.get(position);
		holder.name.setText(product.getProduct_name());
		// banner_rsurl goes only through resizeImageUrl here; it is not passed through toHttpUrl.
		ImageLoader.getInstance()
				.displayImage(AppUtils.resizeImageUrl(product.getBanner_rsurl(), imageWidth, imageHeight),
						holder.banner, options);
		// A missing sale price shows as empty text rather than a number.
		String price = "";
		if (product.getSale_price() != null) {
			price = product.getSale_price().toString();
		}
		holder.price.setText(price);
		holder.address.setText(product.getMerchant_address());
		return convertView;
	}

	class ViewHolder {
		ImageView banner;
		TextView name;
		TextView address;
		TextView price;
	}
}
