/*
 * Re-checks whether the order can be submitted whenever the travel-notice checkbox changes. After
 * the base listener runs, the activity's submit button is enabled or disabled from canSubmit,
 * which requires this box to be checked.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;

/**
 * 旅游须知复选框状态
 */
class KnowCheckListener extends MyCheckBox.CheckedChangeListener {
    
    ProductPackageOrderActivity activity;
    
    KnowCheckListener(ProductPackageOrderActivity obj, MyCheckBox checkBox) {
        checkBox.super();
        this.activity = obj;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        super.onCheckedChanged(button, isChecked);
        activity.submitButton.setEnabled(activity.canSubmit());
    }
}
