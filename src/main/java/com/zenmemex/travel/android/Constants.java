package com.zenmemex.travel.android;

import com.zenmemex.travel.android.common.NumberProgressBar;

/**
 * Shared values that AppConfig has no field for.
 */
public class Constants {
    /**
     * Page-load progress bar of the web view currently built (set by WebViewMy, styled by
     * WebViewActivity); separate from AppConfig.progressBar, which shows request loading.
     */
    public static NumberProgressBar webProgressBar;
    /**
     * Id of the VIP card product opened from the VIP screen's buy button.
     */
    public static long VIP_CARD_PRODUCT_ID = 1007L;
}
