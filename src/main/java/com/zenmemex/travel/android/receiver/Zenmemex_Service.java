/*
 * Returns one plain Binder from every bind, so binding keeps the service alive but offers the
 * caller no methods.
 */
package com.zenmemex.travel.android.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service the main screen binds to (BIND_AUTO_CREATE) for as long as it lives; it offers no calls.
 */
public class Zenmemex_Service extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
