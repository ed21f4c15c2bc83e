/*
 * Re-checks whether the order can be submitted whenever the terms checkbox changes. The base
 * listener handles the toggle first, then the activity's submit button is enabled or disabled from
 * canSubmit.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;

/**
 * 服务条款复选框状态
 */
class AgreementCheckListener extends MyCheckBox.CheckedChangeListener {
    
    ProductPackageOrderActivity activity;
    
    AgreementCheckListener(ProductPackageOrderActivity activity, MyCheckBox checkBox) {
        // Qualified superclass call: the listener's superclass is an inner class of MyCheckBox, so
        // it must be bound to this checkbox instance.
        checkBox.super();
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        super.onCheckedChanged(button, isChecked);
        activity.submitButton.setEnabled(activity.canSubmit());
    }
}
