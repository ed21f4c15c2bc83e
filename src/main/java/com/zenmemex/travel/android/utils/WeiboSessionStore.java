/*
 * Saves a Weibo OAuth token as four private preference entries and builds a fresh token from them.
 * saveToken and loadToken share the key names, so renaming a key on one side alone loses tokens
 * that are already stored.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo OAuth token between shares, in the preferences file "weibo_session".
 */
public class WeiboSessionStore {
    private static final String PREFS_NAME = "weibo_session";

    public static void saveToken(Context context, Oauth2AccessToken token) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // loadToken right after saving already sees the new values.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /**
     * The stored token; an empty (invalid) one when nothing is stored.
     */
    public static Oauth2AccessToken loadToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        token.setUid(prefs.getString("uid", ""));
        token.setToken(prefs.getString("access_token", ""));
        token.setRefreshToken(prefs.getString("refresh_token", ""));
        // Missing entries fall back to empty strings and an expiry of 0, so a store that was never
        // saved gives back a token with nothing in it rather than null.
        token.setExpiresTime(prefs.getLong("expires_time", 0));
        return token;
    }
}
