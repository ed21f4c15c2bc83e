/*
 * Adds social sharing on top of DetailActivity: a popup menu hands the chosen platform to a share
 * method, which fetches and resizes the shared image with ImageLoader and then builds that
 * platform's message. WeChat sends go through the lazily created wxApi, and QQ and QZone through a
 * new Tencent instance. Weibo uses the stored weiboToken, or an SsoHandler login when that token
 * is not valid, and then weiboApi. Other apps get a chooser of targeted ACTION_SEND intents. The
 * Weibo login result comes back through onActivityResult and the Weibo share response through
 * onNewIntent, so both depend on ssoHandler and weiboApi having been set by an earlier share call;
 * in most paths a missing or failed image falls back to the app icon or to a text-only share.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pay.AppIds;
import com.zenmemex.travel.android.popup.SharePopupWindow;
import com.zenmemex.travel.android.utils.ThirdPartyConfig;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.BitmapUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.WeiboSessionStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShareDetailActivity extends DetailActivity implements IWeiboHandler.Response {
    /**
     * String resource id written back to the right title button after each menu choice; zero or a
     * negative value leaves the button untouched.
     */
    protected int rightButtonResId;
    /**
     * Created on the first WeChat menu pick and reused afterwards; sendWeChatWebpage and
     * sendWeChatImage use it directly, so they rely on a menu pick having set it first.
     */
    public IWXAPI wxApi;
    /**
     * Created by initWeiboApi just before the first Weibo send; until then onNewIntent has nothing
     * to pass a response to.
     */
    public IWeiboShareAPI weiboApi;
    /**
     * Reloaded from WeiboSessionStore at the start of every Weibo share and replaced after each
     * completed login; its token string is passed with every Weibo send.
     */
    public Oauth2AccessToken weiboToken;
    /**
     * Held as a field so onActivityResult can hand the login screen's result back to the handler
     * that started it.
     */
    public SsoHandler ssoHandler;
    /**
     * The most recent menu; each showShareMenu or showShareMenuWithImage call replaces it, and the
     * click handler closes it.
     */
    private SharePopupWindow sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates and registers the Weibo share API once; later calls do nothing because the field is
     * already set.
     */
    private void initWeiboApi() {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(this, ThirdPartyConfig.appKey);
            weiboApi.registerApp();
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            default:
                return;
        }
    }

    /**
     * Passes every activity result to the Weibo SSO handler when one exists, so the
     * WeiboAuthCallback given to authorize runs after the login screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Weibo returns to this activity with a new intent; handleWeiboResponse reads it and reports
     * back to onResponse on this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (weiboApi != null) {
            weiboApi.handleWeiboResponse(intent, this);
        }
    }

   /**
    * Strips HTML tags from title and description, then shows a new popup under the top bar. The
    * final copies exist because the anonymous listener captures them. The listener maps the item's
    * platform string to a share method: WechatMoments uses scene 1 and Wechat uses scene 0. An
    * unrecognised string shares nothing but still closes the popup.
    */
   public void showShareMenu(final String share_url, String share_title, String share_description, final String share_img) {
        share_title = AppUtils.stripHtmlTags(share_title);
        share_description = AppUtils.stripHtmlTags(share_description);
        Logger.logInfo("share_url:" + share_url + "\nshare_title:" + share_title + "\nshare_img:" + share_img);
        sharePopup = new SharePopupWindow(this);
        final String title = share_title;
        final String description = share_description;
        sharePopup.setShareListener(new SharePopupWindow.ShareItemListener() {
            @Override
            public void onShareItemClick(SharePopupWindow.ShareItem item) {
                // WeChat shares need the WeChat app installed; without it only a toast is shown
                // and nothing is sent.
                if (item.platform.equals("WechatMoments")) {
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(context, AppIds.appId);
                    }
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast(context, "分享失败，未安装微信客端");
                    } else {
                        shareToWeChat(1, share_url, title, description, share_img);
                    }
                } else if (item.platform.equals("Wechat")) {
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(context, AppIds.appId);
                    }
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast(context, "分享失败，未安装微信客端");
                    } else {
                        shareToWeChat(0, share_url, title, description, share_img);
                    }
                } else if (item.platform.equals("QQ")) {
                    shareToQQ(share_url, title, description, share_img);
                } else if (item.platform.equals("QZONE")) {
                    shareToQZone(share_url, title, description, share_img);
                } else if (item.platform.equals("sina")) {
                    shareToSinaWeibo(title, description, share_url, share_img);
                } else if (item.platform.equals("qita")) {
                    shareWithImageUrl(share_url, title, share_img);
                }
                // Runs after every choice, whether or not a share actually started, so the menu
                // never stays open.
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismissIfShowing();
                }
                // Restores the right button's label from rightButtonResId, for example a positive
                // string id set by a subclass.
                if (rightButtonResId > 0) {
                    setRight1Button(getResources().getString(rightButtonResId));
                }
            }
        });
        sharePopup.showAsDropDown(findViewById(R.id.layout_top), 0, 0);
    }

    /** 带图分享 **/
    public void showShareMenuWithImage(final String share_url, String share_title, String share_description, final String share_img, final String entity_id) {
        // Same menu as showShareMenu except for WechatMoments: instead of a link card, that item
        // posts a server-generated picture for entity_id to the timeline through fetchShareImage.
        // Every other platform behaves exactly as in showShareMenu.
        share_title = AppUtils.stripHtmlTags(share_title);
        share_description = AppUtils.stripHtmlTags(share_description);
        Logger.logInfo("share_url:" + share_url + "\nshare_title:" + share_title + "\nshare_img:" + share_img);
        sharePopup = new SharePopupWindow(this);
        final String title = share_title;
        final String description = share_description;
        sharePopup.setShareListener(new SharePopupWindow.ShareItemListener() {
            @Override
            public void onShareItemClick(SharePopupWindow.ShareItem item) {
                if (item.platform.equals("WechatMoments")) {
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(context, AppIds.appId);
                    }
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast(context, "分享失败，未安装微信客端");
                    } else {
                        fetchShareImage(entity_id);
                    }
                } else if (item.platform.equals("Wechat")) {
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(context, AppIds.appId);
                    }
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast(context, "分享失败，未安装微信客端");
                    } else {
                        shareToWeChat(0, share_url, title, description, share_img);
                    }
                } else if (item.platform.equals("QQ")) {
                    shareToQQ(share_url, title, description, share_img);
                } else if (item.platform.equals("QZONE")) {
                    shareToQZone(share_url, title, description, share_img);
                } else if (item.platform.equals("sina")) {
                    shareToSinaWeibo(title, description, share_url, share_img);
                } else if (item.platform.equals("qita")) {
                    shareWithImageUrl(share_url, title, share_img);
                }
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismissIfShowing();
                }
                if (rightButtonResId > 0) {
                    setRight1Button(getResources().getString(rightButtonResId));
                }
            }
        });
        sharePopup.showAsDropDown(findViewById(R.id.layout_top), 0, 0);
    }

    /**
     * Posts entity_type_id 18 and the entity id to the share-image endpoint. The result's data is
     * taken as an image URL, resized to the screen size, loaded, and sent to the WeChat timeline
     * as a plain image. Nothing is sent when the response does not parse or the image load fails
     * or is cancelled.
     */
    public void fetchShareImage(String entityId) {
        String url = AppConfig.shareImageUrl;
        Request_Params params = new Request_Params(true);
        params.put("entity_type_id", "18");
        params.put("entity_id", entityId);
        HttpHelper.post(context, url, params, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                Type type = new TypeToken<RestResult>() {
                }.getType();
                RestResult result = (RestResult) JsonHelper.fromJson(content, type);
                if (result == null) return;
                // getData is cast to String, so the response's data field must hold the image URL.
                String imgUrl = AppUtils.resizeImageUrl((String) result.getData(), AppUtils.screenWidth, AppUtils.screenHeight);
                ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        sendWeChatImage(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * 分享图片和链接
     * @param share_url
     * @param share_title
     * @param share_img
     */
    public void shareWithImageUrl(final String share_url, final String share_title, final String share_img){
        // With no image URL the system share goes out as text only.
        if (TextUtils.isEmpty(share_img)) {
            ShareDetailActivity.this.launchSystemShare(share_url, share_title, false, null);
        } else {
            // Asks for a 720 by 405 copy, a 16:9 frame, because 720 / 405 = 16 / 9.
            String imgUrl = AppUtils.resizeImageUrl(share_img, 720, 405);
            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Always the same share.png in the external cache directory, so each share
                    // overwrites the previous picture.
                    File imgFile = new File(getExternalCacheDir(), "share.png");
                    if (imgFile == null || !imgFile.exists()) {
                        imgFile = new File(getExternalCacheDir(), "share.png");
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Writes the bitmap as JPEG at quality 100; the stream is flushed and closed
                    // before the share starts, so the receiving app reads the complete file.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ShareDetailActivity.this.launchSystemShare(share_url, share_title, true, imgFile);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load still shares, but with the title and link only.
                    ShareDetailActivity.this.launchSystemShare(share_url, share_title, false, null);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
            });
        }
    }
    /**
     * Builds one ACTION_SEND intent pinned to each installed app that accepts text, skipping the
     * QQ, Weibo and WeChat apps that the menu already covers. It then opens a chooser that uses
     * the first intent as its base and the rest as initial intents. With hasImage the intent
     * carries the file as a content uri plus a read grant.
     */
    private void launchSystemShare(String share_url, String share_title, boolean hasImage, File imgFile) {
        final List<Intent> shareList = new ArrayList();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        final List<ResolveInfo> shareTargets = queryShareTargets();
        if (!shareTargets.isEmpty()) {
            for (ResolveInfo resolveInfo : shareTargets) {
                ActivityInfo store = resolveInfo.activityInfo;
                // 屏蔽如qq\新浪渠道
                if (store.packageName.contains("qq") || store.name.contains("qq") || store.packageName.contains("sina")) {
                    continue;
                }
                if (store.packageName.contains("com.tencent.mm")) {
                    continue;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, share_title.concat("  " + share_url));
                if (hasImage) {
                    // A content:// uri from Android 7 on: a file:// uri may not leave the app there.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, BitmapUtils.fileToUri(this, imgFile));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Pinning each intent to one package makes the chooser list each app once with
                // this app's content.
                shareIntent.setPackage(store.packageName);
                shareList.add(shareIntent);
            }
        }
        // When filtering leaves no targets, no chooser is shown at all.
        if (shareList.isEmpty()) {
            return;
        }
        // createChooser needs one base intent; removing it from the list first keeps it from being
        // offered twice through EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(shareList.remove(0), "更多分享方式");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareList.toArray(new Parcelable[]{}));
        startActivity(chooserIntent);
    }

    /**
     * Lists every activity in the default category that accepts ACTION_SEND with text/plain;
     * launchSystemShare filters this list to build its targets.
     */
    public List<ResolveInfo> queryShareTargets() {
        new ArrayList<ResolveInfo>();
        final Intent selectIntent = new Intent(Intent.ACTION_SEND, null);
        selectIntent.addCategory(Intent.CATEGORY_DEFAULT);
        selectIntent.setType("text/plain");
        return getPackageManager().queryIntentActivities(selectIntent, 0);
    }

    /**
     * Type 0 sends to a chat and any other value to the timeline, as decided in sendWeChatWebpage.
     * The app icon is decoded first and becomes the thumbnail when there is no image URL or the
     * load fails or is cancelled.
     */
    public void shareToWeChat(int type, final String share_url, final String share_title, final String share_description, String share_img) {
        final int scene = type;
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
        if (TextUtils.isEmpty(share_img)) {
            sendWeChatWebpage(scene, share_url, share_title, share_description, defaultBitmap);
        } else {
            String imgUrl = AppUtils.resizeImageUrl(share_img, 720, 405);
            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String uri, View view) {
                    sendWeChatWebpage(scene, share_url, share_title, share_description, defaultBitmap);
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    sendWeChatWebpage(scene, share_url, share_title, share_description, defaultBitmap);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    sendWeChatWebpage(scene, share_url, share_title, share_description, loadedImage);
                }

                @Override
                public void onLoadingStarted(String uri, View view) {
                }
            });
        }
    }

    /**
     * Sends req_type 1 with title, summary and target URL. A remote image is requested at 80 by
     * 80; without one, the icon copied into the cache directory is passed as a local path. The
     * result arrives at QqShareListener.
     */
    public void shareToQQ(final String share_url, final String share_title, final String share_description, String share_img) {
        Tencent tencent = Tencent.createInstance(ThirdPartyConfig.appId, getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", share_title);
        params.putString("summary", share_description);
        params.putString("targetUrl", share_url);
        if (!TextUtils.isEmpty(share_img)) {
            params.putString("imageUrl", AppUtils.resizeImageUrl(share_img, 80, 80));
        } else {
            // Must run before the path is built so the path handed to QQ points at an existing
            // file.
            saveIconToCache();
            String cache_dir = (String) PreferencesHelper.getPreference(this, AppConfig.imgCacheDirName);
            String icon_path = cache_dir + File.separator + "icon.png";
            params.putString("imageLocalUrl", icon_path);
        }
        // The app's display label from the package manager is sent as appName.
        params.putString("appName", getApplicationInfo().loadLabel(getPackageManager()).toString());
        tencent.shareToQQ(this, params, new QqShareListener());
    }

    /**
     * Copies the icon resource into the cache directory stored in preferences as icon.png, only
     * when that file does not exist yet. It copies in 8192-byte chunks, and any exception is
     * printed.
     */
    private void saveIconToCache() {
        String cache_dir = (String) PreferencesHelper.getPreference(this, AppConfig.imgCacheDirName);
        String icon_path = cache_dir + File.separator + "icon.png";
        File iconFile = new File(icon_path);
        //文件不存在,从资源文件中获取
        if (iconFile != null && !iconFile.exists()) {
            try {
                InputStream inputStream = getResources().openRawResource(R.mipmap.icon);
                FileOutputStream fos = new FileOutputStream(iconFile);
                byte[] bytes = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, and the test "> 0" stops the loop
                // there.
                while ((read = inputStream.read(bytes)) > 0) {
                    fos.write(bytes, 0, read);
                }
                fos.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same fields as shareToQQ, except the image goes in an imageUrl list. Without an image the
     * list is sent empty and the cached icon path is passed as imageLocalUrl.
     */
    public void shareToQZone(final String share_url, final String share_title, final String share_description, String share_img) {
        Tencent tencent = Tencent.createInstance(ThirdPartyConfig.appId, getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", share_title);
        params.putString("summary", share_description);
        params.putString("targetUrl", share_url);
        ArrayList<String> imgUrlList = new ArrayList<String>();
        if (!TextUtils.isEmpty(share_img)) {
            imgUrlList.add(AppUtils.resizeImageUrl(share_img, 80, 80));
        } else {
            saveIconToCache();
            String cache_dir = (String) PreferencesHelper.getPreference(this, AppConfig.imgCacheDirName);
            String icon_path = cache_dir + File.separator + "icon.png";
            params.putString("imageLocalUrl", icon_path);
        }
        params.putStringArrayList("imageUrl", imgUrlList);
        tencent.shareToQzone(this, params, new QqShareListener());
    }

    /**
     * Sends a link card whose thumbnail is made with AppUtils.scaleBitmap(sharePic, 80, 80, 10).
     * The transaction id is the current time in milliseconds, and registerApp is called again
     * before every send.
     */
    public void sendWeChatWebpage(int type, String share_url, String share_title, String share_description, Bitmap sharePic) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share_title;
        msg.description = share_description;
        if (sharePic != null) {
            Bitmap thumbBmp = AppUtils.scaleBitmap(sharePic, 80, 80, 10);
            msg.setThumbImage(thumbBmp);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Type 0 maps to WXSceneSession (a chat), while 1 or any other value maps to
        // WXSceneTimeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.registerApp(AppIds.appId);
        wxApi.sendReq(req);
    }
    /**
     * Sends the whole bitmap as an image message, always to the timeline. The thumbnail is scaled
     * to 80 by 80 with the same arguments as the link card and attached as bytes.
     */
    public void sendWeChatImage(Bitmap sharePic) {
        WXImageObject imgObj = new WXImageObject(sharePic);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = AppUtils.scaleBitmap(sharePic, 80, 80, 10);
        sharePic.recycle();
        msg.thumbData = BitmapUtils.bitmapToBytes(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.registerApp(AppIds.appId);
        wxApi.sendReq(req);
    }

    /**
     * Loads the saved token, then either sends at once when the session is valid or starts SSO
     * login carrying the share data, so WeiboAuthCallback can send after login. The picture is a
     * 720 by 405 copy of share_img, or the app icon when there is no URL or the load fails or is
     * cancelled.
     */
    public void shareToSinaWeibo(final String share_title, final String share_description, final String share_url, String share_img) {
        weiboToken = WeiboSessionStore.loadToken(this);
        final AuthInfo authInfo = new AuthInfo(this, ThirdPartyConfig.appKey, ThirdPartyConfig.weiboRedirectUrl, ThirdPartyConfig.weiboScope);
        if (!TextUtils.isEmpty(share_img)) {
            String imgUrl = AppUtils.resizeImageUrl(share_img, 720, 405);
            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    shareWithBitmap(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    shareWithBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    shareWithBitmap(null);
                }

                // Shared by every load outcome; a null bitmap is replaced by the decoded app icon
                // before the token check.
                private void shareWithBitmap(Bitmap bitmap) {
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
                    }
                    if (weiboToken.isSessionValid()) {
                        sendWeiboMessage(share_title, share_description, share_url, bitmap, authInfo);
                    } else {
                        // Stored in the field so onActivityResult can deliver the login result to
                        // this handler.
                        ssoHandler = new SsoHandler((Activity) context, authInfo);
                        Bitmap sharePic = bitmap;
                        ssoHandler.authorize(new WeiboAuthCallback(share_title, share_description, share_url, sharePic, authInfo));
                    }
                }
            });
        } else {
            Bitmap sharePic = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
            if (weiboToken.isSessionValid()) {
                sendWeiboMessage(share_title, share_description, share_url, sharePic, authInfo);
            } else {
                ssoHandler = new SsoHandler((Activity) context, authInfo);
                ssoHandler.authorize(new WeiboAuthCallback(share_title, share_description, share_url, sharePic, authInfo));
            }
        }
    }

    /**
     * Builds one message with both a webpage card and an image object. The card has an 80 by 80
     * thumbnail and uses the description as its default text; the image is passed through
     * scaleBitmap at its own width and height with 30. The send's callback is the no-data
     * WeiboAuthCallback, so a login triggered here only saves the token.
     */
    private void sendWeiboMessage(String share_title, String share_description, String share_url, Bitmap share_img, AuthInfo authInfo) {
        initWeiboApi();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = share_title;
        mediaObject.description = share_description;
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = share_description;
        mediaObject.setThumbImage(AppUtils.scaleBitmap(share_img, 80, 80, 10));
        weiboMessage.mediaObject = mediaObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(AppUtils.scaleBitmap(share_img, share_img.getWidth(), share_img.getHeight(), 30));
        weiboMessage.imageObject = imageObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // Falls back to an empty token string when no token has been loaded.
        String token = weiboToken != null ? weiboToken.getToken() : "";
        weiboApi.sendRequest(this, request, authInfo, token, new WeiboAuthCallback());
    }

    /**
     * Receives the results of both QQ and QZone shares; none of its callbacks act on the outcome.
     */
    private class QqShareListener implements IUiListener {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object result) {

        }

        @Override
        public void onError(UiError e) {

        }
    }

    /**
     * 微博授权回调：授权成功后保存 Token，若带有分享内容则继续分享。
     */
    class WeiboAuthCallback implements WeiboAuthListener {
        private String shareTitle;
        private String shareDescription;
        private String shareUrl;
        private Bitmap shareBitmap;
        private AuthInfo authInfo;
        /**
         * True only through the five-argument constructor; onComplete uses it to decide whether to
         * go on and send the stored share.
         */
        private boolean hasShareData;

        /**
         * Used by sendWeiboMessage, where a completed login should only store the token and must
         * not send again.
         */
        public WeiboAuthCallback() {
            hasShareData = false;
        }

        public WeiboAuthCallback(String share_title, String share_description, String share_url, Bitmap share_img, AuthInfo authInfo) {
            hasShareData = true;
            shareTitle = share_title;
            shareDescription = share_description;
            shareUrl = share_url;
            shareBitmap = share_img;
            this.authInfo = authInfo;
        }

        /**
         * Parses the token from the login bundle into weiboToken. Only a valid session is saved
         * with WeiboSessionStore and, when share data was captured, used to send the stored
         * message.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            weiboToken = Oauth2AccessToken.parseAccessToken(values);
            if (weiboToken.isSessionValid()) {
                WeiboSessionStore.saveToken(getApplicationContext(), weiboToken);
                if (hasShareData) {
                    sendWeiboMessage(shareTitle, shareDescription, shareUrl, shareBitmap, authInfo);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    }
}
