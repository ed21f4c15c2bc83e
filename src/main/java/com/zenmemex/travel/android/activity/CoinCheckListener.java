/*
 * Asks the order screen for a new price each time the deduction-coin checkbox changes, after the
 * base listener has handled the toggle. The price request includes the coin amount only while this
 * box is checked.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;

/**
 * 抵扣金复选框状态
 */
class CoinCheckListener extends MyCheckBox.CheckedChangeListener {
    
    ProductPackageOrderActivity activity;
    
    CoinCheckListener(ProductPackageOrderActivity activity, MyCheckBox checkBox) {
        checkBox.super();
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        super.onCheckedChanged(button, isChecked);
        activity.requestOrderPrice();
    }
}
