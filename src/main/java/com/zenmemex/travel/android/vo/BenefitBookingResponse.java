/*
 * Carries only the optional link returned by a booking, which is null when the reply has none.
 */
package com.zenmemex.travel.android.vo;

/**
 * Reply of a benefit booking; out_buy_link is an optional page to open.
 */
public class BenefitBookingResponse {

    private String out_buy_link;

    public String getOut_buy_link() {
        return out_buy_link;
    }
}
