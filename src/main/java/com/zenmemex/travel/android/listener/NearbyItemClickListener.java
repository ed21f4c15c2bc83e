/*
 * Opens a product's detail screen from a list tap by handing the tapped item to
 * AppUtils.openProductDetail.
 */
package com.zenmemex.travel.android.listener;

import android.view.View;
import android.widget.AdapterView;

import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

/**
 * Opens the detail screen of the tapped product of a nearby-products list.
 */
public class NearbyItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // getItemAtPosition goes through the list's adapter, so header rows are counted; anything
        // that isn't a ProductsResult, null included, is ignored.
        if (item instanceof ProductsResult) {
            AppUtils.openProductDetail(parent.getContext(), (ProductsResult) item);
        }
    }
}
