/*
 * Keeps the order activity's selectedInsurances list in step with one insurance row's checkbox.
 * Checking adds that insurance and clearing removes it, then a new price is requested. That
 * request sends every selected insurance with the count shown in its row label.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.vo.product.Insurance;

/**
 * 保险复选框状态
 */
class InsuranceCheckListener extends MyCheckBox.CheckedChangeListener {

    Insurance insurance;
    ProductPackageOrderActivity activity;

    InsuranceCheckListener(ProductPackageOrderActivity obj, MyCheckBox checkBox, Insurance insurance) {
        checkBox.super();
        this.activity = obj;
        this.insurance = insurance;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        super.onCheckedChanged(button, isChecked);
        if (isChecked) {
            activity.selectedInsurances.add(insurance);
        } else {
            activity.selectedInsurances.remove(insurance);
        }
        activity.requestOrderPrice();
    }
}
