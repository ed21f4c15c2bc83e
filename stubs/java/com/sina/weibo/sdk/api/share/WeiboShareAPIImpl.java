// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share.WeiboShareAPIImpl). There is no Weibo app here:
// the app cannot be registered with it and nothing can be sent to it.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

class WeiboShareAPIImpl implements IWeiboShareAPI {

    private final String appKey;

    WeiboShareAPIImpl(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        return false;
    }

    /** Hands a response the Weibo app sent back (error code extras) to the handler. */
    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        if (intent == null || response == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return false;
        }
        BaseResponse resp = new BaseResponse();
        resp.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
        resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
        resp.transaction = intent.getStringExtra("_weibo_transaction");
        response.onResponse(resp);
        return true;
    }

    /**
     * Always false, and it ignores its arguments; the public SDK falls back to a web share page
     * when the Weibo app is missing.
     */
    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
        return false;
    }
}
