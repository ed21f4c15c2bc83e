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
    /**
     * Channel switches of this build (the weekend app: its own partner id 100, not a
     * distributor/branch channel). They decide which partner_id the VIP product lists send.
     */
    public final static boolean usePartner100 = true;
    public final static boolean usePartner10 = false;
    public final static boolean isStandalone = true;
    public final static boolean isPartnerChannel = false;
}
