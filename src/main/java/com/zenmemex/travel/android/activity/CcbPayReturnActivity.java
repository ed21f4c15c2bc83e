/*
 * Turns a payment return into a bus event: reads the CCBPARAM string extra from the launching
 * intent, logs it, posts it as a CcbPayReturnEvent on the default bus, and finishes at once
 * without setting a layout.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mcxiaoke.bus.Bus;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.vo.BusEvent;

public class CcbPayReturnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //获取string数据  
        String ccbParamVaule = this.getIntent().getStringExtra("CCBPARAM");  

        Logger.logError("ccbParamVaule: " + ccbParamVaule);  
        
        BusEvent.CcbPayReturnEvent ccbPayReturnEvent = new BusEvent.CcbPayReturnEvent();
        // Passed on as is; the value is null when the intent carries no CCBPARAM extra.
        ccbPayReturnEvent.setParam(ccbParamVaule);  
        Bus.getDefault().post(ccbPayReturnEvent);
        finish();
    }
}
