/*
 * Lists ProductsResult items as rows with a banner, name, sale price and a detail button that
 * opens the product page. The ImageLoader and DisplayImageOptions come from the caller, so caching
 * and placeholders follow whatever the caller configured. Banner height is fixed when a row view
 * is first inflated, while text and click handling are refreshed on every bind.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.math.BigDecimal;
import java.util.List;

public class FreeSecKillAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<ProductsResult> products;

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;

	public FreeSecKillAdapter(Context context, List<ProductsResult> products,
			ImageLoader imageLoader, DisplayImageOptions displayOptions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.products = products;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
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
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null root, which the InflateParams suppression above covers.
			convertView = inflater.inflate(R.layout.item_free_secnic_new, null);
			holder.banner = (ImageView) convertView
					.findViewById(R.id.iv_banner);
			// Height is the screen width scaled by the 720 by 405 proportions, and the width from
			// the layout file is kept. The cast requires the banner's parent to be a
			// RelativeLayout.
			int[] itemSize = AppUtils.computeScaledSize(AppUtils.screenWidth,
					AppUtils.screenWidth, 720, 405);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.banner
					.getLayoutParams();
			layoutParams.height = itemSize[1];
			holder.banner.setLayoutParams(layoutParams);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_sale_price);
			holder.detailButton = (Button) convertView
					.findViewById(R.id.btn_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ProductsResult product = products.get(position);
		// 加载图片
		String newUrlW = AppUtils.resizeImageUrl(product.getBanner_rsurl(),
				720, 405);
		String urlString = AppUtils.toHttpUrl(newUrlW);
		imageLoader.displayImage(urlString, holder.banner, displayOptions);
		String productName = product.getProduct_name();
		BigDecimal price = product.getSale_price();
		// A null name shows empty text and a null price shows 0.
		holder.name.setText(productName == null ? "" : productName);
		holder.price.setText(price == null ? "0" : price.toString());
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long id = product.getId();
				// Tapping a row whose product has no id does nothing. Otherwise a new
				// ProductsResult carrying only id and base_type, which shadows the row's product,
				// is sent to openProductDetail.
				if (id != null) {
					String base_type = product.getBase_type();
					ProductsResult product = new ProductsResult();
					product.setId(id);
					product.setBase_type(base_type);
					AppUtils.openProductDetail(context, product);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView banner;
		TextView name;
		TextView price;
		Button detailButton;
	}
}
