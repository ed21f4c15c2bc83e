package com.zenmemex.travel.android;

/**
 * 功能开关
 */
public final class FeatureFlags {
    /**
     * Boxed Boolean constants for callers that expect a Boolean flag.
     */
    public final static Boolean FLAG_ENABLED = true;
    public final static Boolean FLAG_DISABLED = false;
}
