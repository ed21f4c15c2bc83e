/*
 * Holds global static settings for the third-party SDKs. They are set once per package at start-up
 * and read by the login and share code.
 */
package com.zenmemex.travel.android.utils;

/**
 * Per-package settings of the third-party SDKs, filled by AppConfig.applyPackageConfig.
 */
public class ThirdPartyConfig {
    /**
     * The running package name; null until applyPackageConfig has run.
     */
    public static String packageName;
    /**
     * QQ (Tencent) app id of the package.
     */
    public static String appId = "";
    /**
     * Weibo app key of the package.
     */
    public static String appKey = "";
    /**
     * Weibo OAuth settings: the SDK's default redirect page and the full scope.
     */
    public static String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    /**
     * Read together with weiboRedirectUrl when the Weibo authorisation is built.
     */
    public static String weiboScope = "all";
    /**
     * App-store id used in the share link of the app.
     */
    public static String client_id = "YOUR_APP_STORE_ID";
}
