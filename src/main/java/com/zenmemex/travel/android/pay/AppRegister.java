/*
 * Registers the WeChat app id with the WeChat SDK each time the receiver gets a broadcast, so the
 * app is registered before a payment request is sent.
 */
package com.zenmemex.travel.android.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(AppIds.appId);
	}

}
