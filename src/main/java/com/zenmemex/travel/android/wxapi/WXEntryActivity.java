/*
 * Receives WeChat SDK callbacks for the app id in AppIds. onCreate hands the launching intent to
 * the SDK before the inherited setup runs. Incoming requests are ignored. Every response closes
 * the screen, whatever its error code.
 */
package com.zenmemex.travel.android.wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.pay.AppIds;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends ShareDetailActivity implements IWXAPIEventHandler {
	
    private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, AppIds.appId, false);
        api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Each case, including default, only calls finish, so the error code does not change the
		// outcome.
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	finish();
        	break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	finish();
        	break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        	finish();
        	break;
        default:
        	finish();
        	break;
    }

	}


}
