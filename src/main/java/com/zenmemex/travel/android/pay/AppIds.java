/*
 * Holds the WeChat app id that AppRegister and PayHelper both pass to the WeChat SDK.
 */
package com.zenmemex.travel.android.pay;

public class AppIds {

	public static String appId = "YOUR_WECHAT_APP_ID";
	
}
