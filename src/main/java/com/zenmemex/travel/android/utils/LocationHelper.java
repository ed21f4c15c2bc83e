/*
 * Configures the location client that the Application object holds, before an activity starts it.
 * init looks up that shared client, and configure sets its options. Because the client is shared,
 * the options set here apply to every screen that uses it.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenmemex.travel.android.ApplicationWeekend;

/**
 * Sets up the app's Baidu location client.
 */
public class LocationHelper {

    /**
     * Baidu map coordinates (bd09ll), with the address (the city is compared with the stored one),
     * GPS on, a fix every 5 s until the screen stops the client.
     */
    public void configure(LocationClient locationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // The scan span is in milliseconds; a non-zero span asks for repeated fixes rather than a
        // single one.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }

    /**
     * Makes sure the shared client the activity is going to start is set up.
     */
    public void init(Activity activity) {
        // The client belongs to the Application, so every screen sees the same instance and the
        // same options; when it has not been created, init does nothing.
        LocationClient locationClient = ((ApplicationWeekend) activity.getApplication()).locationClient;
        if (locationClient != null) {
            configure(locationClient);
        }
    }
}
