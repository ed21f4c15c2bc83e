// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): keeps the application context for the map classes.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        // Only stores the context and starts no map engine.
        SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
