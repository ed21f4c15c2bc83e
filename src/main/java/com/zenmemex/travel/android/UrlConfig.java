/*
 * Holds the web pages of partner card offers as public static fields, so any code can reassign
 * them at runtime. Every value is a route of the same single-page web app and differs only after
 * "#/home/".
 */
package com.zenmemex.travel.android;

/**
 * Partner card pages opened in WebViewActivity by the partner VIP screens, on the app's web pages.
 */
public class UrlConfig {
    public static String CL_URL = "http://m.travelshop.example/weixin/v5/index.html#/home/clCard";
    public static String GF_URL = "http://m.travelshop.example/weixin/v5/index.html#/home/gfCard";
    public static String CREDIT_CARD_APPLY_URL = "http://m.travelshop.example/weixin/v5/index.html#/home/creditCardApply";
    public static String CREDIT_CARD_GIFT_URL = "http://m.travelshop.example/weixin/v5/index.html#/home/creditCardGift";
    public static String JOINT_CARD_APPLY_URL = "http://m.travelshop.example/weixin/v5/index.html#/home/jointCardApply";
}
