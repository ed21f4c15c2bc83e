/*
 * Opens the package detail screen when the view is clicked, passing the product's id as the
 * "productId" extra; both fields must be set before any click arrives.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.view.View;

import com.zenmemex.travel.android.vo.product.ProductGetResult;

/**
 * 跳转到 子产品(套餐)详情页面的listen
 */
class OpenPackageDetailListener implements View.OnClickListener {
	ProductGetResult product;
	ProductTicketDetailV6Activity activity;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity.context, ProductPackageDetailV6Activity.class);
		intent.putExtra("productId", product.getId());
		activity.startActivity(intent);
	}
}
