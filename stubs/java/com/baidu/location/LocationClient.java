// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). It has no positioning hardware: a started
// client reports the location given to setMockLocation (by a test or a run) and otherwise reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final List<LocationClient> started = new CopyOnWriteArrayList<>();
    private static BDLocation mockLocation;

    private final Context app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option;

    public LocationClient(Context context) {
        app = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // The option is stored but never read: scan span, GPS and coordinate type change nothing
        // here, unlike the real client.
        this.option = option;
    }

    /** Starts locating; the fix, if there is one, arrives on the main thread. */
    public void start() {
        // Clients of an earlier run of the app (another Application) died with it.
        for (LocationClient client : started) {
            if (client.app != app) {
                started.remove(client);
            }
        }
        if (!started.contains(this)) {
            started.add(this);
        }
        report();
    }

    public void stop() {
        started.remove(this);
    }

    /** Sets where the device is (null: unknown) and reports it to the started clients. */
    public static void setMockLocation(BDLocation location) {
        mockLocation = location;
        for (LocationClient client : new ArrayList<>(started)) {
            client.report();
        }
    }

    /**
     * Reports only the mock location, once per start or setMockLocation, never periodically or
     * from real positioning.
     */
    private void report() {
        final BDLocation location = mockLocation;
        if (location == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started.contains(LocationClient.this)) {
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }
}
