// Stand-in for the UnionPay assistant (com.unionpay.UPPayAssistEx). No UnionPay plugin is installed here.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int PLUGIN_NOT_FOUND = -1;

    /** Pays through the plugin app; none is installed, so it answers PLUGIN_NOT_FOUND and starts nothing. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }

    /** Opens the in-jar pay screen for a result; it hands back pay_result (see uppay.PayActivity). */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                     String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("paydata", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
    }

    /** There is no plugin package to install from here. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
