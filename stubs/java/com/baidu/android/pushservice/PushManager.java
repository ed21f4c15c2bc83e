// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager): keeps the work state and tags it is given.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    private static final Set<String> tags = new LinkedHashSet<>();
    private static String apiKey;

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        // Only the key is kept; unlike the real SDK, no push service starts and nothing is
        // delivered.
        PushManager.apiKey = apiKey;
    }

    /** Adds the tags to the ones already set. */
    public static synchronized void setTags(Context context, List<String> tags) {
        PushManager.tags.addAll(tags);
    }

    /** The tags set so far (the real SDK hands them to the push receiver instead). */
    public static synchronized List<String> listTags(Context context) {
        return new ArrayList<>(tags);
    }
}
