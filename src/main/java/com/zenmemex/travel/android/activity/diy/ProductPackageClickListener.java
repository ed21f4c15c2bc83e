/*
 * Opens ProductPackageDetailV6Activity for the held product when the view is clicked, using the
 * detail activity to start it and passing the product id as "productId".
 */
package com.zenmemex.travel.android.activity.diy;

import android.content.Intent;
import android.view.View;

import com.zenmemex.travel.android.activity.ProductPackageDetailV6Activity;
import com.zenmemex.travel.android.vo.product.ProductGetResult;

/**
 * Both fields must be set before a click, since onClick reads them without null checks.
 */
class ProductPackageClickListener implements View.OnClickListener {
    ProductDetailActivity detailActivity;
    ProductGetResult product;

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        it.setClass(detailActivity.context,
                ProductPackageDetailV6Activity.class);
        it.putExtra("productId", product.getId());
        detailActivity.startActivity(it);
    }
}
