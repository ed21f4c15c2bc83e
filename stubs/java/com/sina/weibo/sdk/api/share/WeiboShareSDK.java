// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share.WeiboShareSDK): factory of the share API.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(appKey);
    }
}
