// Stand-in for RxPermissions 0.x (com.tbruyelle.rxpermissions) on RxJava 1: reports whether permissions are granted.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxPermissions {

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RxPermissions getInstance(Context context) {
        // A new object on each call; the public 0.x library hands back one shared instance.
        return new RxPermissions(context);
    }

    /**
     * Emits one Boolean on subscribe: true when every permission is granted. No system dialog is
     * shown here, so the answer is whatever the device has granted so far.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
