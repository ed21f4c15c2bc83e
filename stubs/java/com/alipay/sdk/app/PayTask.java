// Stand-in for the Alipay SDK v1 (com.alipay.sdk.app.PayTask). No Alipay here: a payment ends unpaid (user cancel).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={};result={}";
    private static boolean nextPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Returns the v1 result string resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            if (nextPaid) {
                nextPaid = false;
                return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
            }
        }
        // Unlike the real PayTask, no payment runs: it answers 6001 (cancel) unless setNextPaid
        // was called.
        return CANCELLED;
    }

    /** For tests only: the next pay() answers paid (9000). */
    public static synchronized void setNextPaid() {
        nextPaid = true;
    }
}
