/*
 * Keeps one shared registry, created on the first call to get, that maps each added activity's
 * decor view to its title and also holds one focused decor view. addWindow, removeWindow and
 * setFocusedWindow all reach an activity through its decor view, so removing works only for the
 * activity that was added. get locks the class, so the instance is created once; the other methods
 * lock that instance.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Debug registry of the app's open windows (decor view and title) and of the focused one, kept
 * by BaseActivity. It opens no socket: nothing can be inspected from outside the app.
 */
public class ViewServer {
    private static ViewServer instance;

    /**
     * A LinkedHashMap keeps windows in the order they were first added, and adding the same decor
     * view again only replaces its title without moving it.
     */
    private final Map<View, String> windows = new LinkedHashMap<>();
    private View focusedWindow;

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public synchronized void addWindow(Activity activity) {
        // String.valueOf stores the text "null" when the activity has no title.
        windows.put(activity.getWindow().getDecorView(), String.valueOf(activity.getTitle()));
    }

    public synchronized void removeWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        windows.remove(view);
        // This compares identities, so the focus is cleared only when the removed decor view is
        // the focused one and a removed window does not stay focused.
        if (focusedWindow == view) {
            focusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focusedWindow = activity.getWindow().getDecorView();
    }
}
