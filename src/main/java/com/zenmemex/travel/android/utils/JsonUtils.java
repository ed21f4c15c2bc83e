/*
 * Passes JSON parsing on to JsonHelper unchanged, so both names give the same result.
 */
package com.zenmemex.travel.android.utils;

import java.lang.reflect.Type;

/**
 * Older name of JsonHelper, kept for the screens that still call it.
 */
public class JsonUtils {
    public static <T> T fromJson(String json, Type type) {
        return JsonHelper.fromJson(json, type);
    }
}
