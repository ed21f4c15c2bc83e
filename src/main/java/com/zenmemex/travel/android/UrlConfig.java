package com.zenmemex.travel.android;

/**
 * Partner card pages opened in WebViewActivity by the partner VIP screens. The first commit holds
 * no address for them: set them to the partners' pages of the deployment.
 */
public class UrlConfig {
    public static String CL_URL = "";
    public static String GF_URL = "";
    public static String CREDIT_CARD_APPLY_URL = "";
    public static String CREDIT_CARD_GIFT_URL = "";
    public static String JOINT_CARD_APPLY_URL = "";
}
