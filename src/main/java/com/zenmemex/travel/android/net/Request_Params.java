/*
 * Request parameters that carry fixed app fields. The boolean constructor always puts app_id "2"
 * and version "5". partner_id comes from the logged-in member when isPatner is true and a member
 * is logged in, and from AppConfig.payChannelId otherwise. The no-argument constructor adds
 * nothing.
 */
package com.zenmemex.travel.android.net;

import com.loopj.android.http.RequestParams;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;

public class Request_Params extends RequestParams {
    private static final long serialVersionUID = 1872700097097301097L;

    public Request_Params() {
    }

    public Request_Params(boolean isPatner) {
        put("app_id", "2");
    	if(isPatner && ApplicationWeekend.isLoggedIn(ApplicationWeekend.getInstance())){
    		put("partner_id",  ApplicationWeekend.getCurrentMember().getPartner_id());
    	}else{
    		put("partner_id",AppConfig.payChannelId);
    	}
        put("version","5");
    }
}
