package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmemex.travel.android.AppConfig;

public class PreferencesHelper {
	/**
	 * @Title: getPreference 
	 * @Description: 获取一个String对象
	 * @param @param context
	 * @param @param key
	 * @return Object
	 */
	public static Object getPreference(Context context, String key) {
		// All methods use one preferences file named by AppConfig.appKey. Returns null when the
		// key is absent.
		return context.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * @Title: getPreference 
	 * @Description: 获取一个SharedPreferences 值
	 * @param @param context
	 * @param @param key
	 * @param @param defValue
	 * @return Object
	 */
	public static <T> Object getPreference(Context context, String key, T defValue) {
		SharedPreferences prefrences = context.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);

		// The getter is chosen by the default value's runtime type. A null default, or any other
		// type, returns null without reading.
		if (defValue instanceof String)
			return prefrences.getString(key, (String) defValue);
		else if (defValue instanceof Integer)
			return prefrences.getInt(key, (Integer) defValue);
		else if (defValue instanceof Boolean)
			return prefrences.getBoolean(key, (Boolean) defValue);
		else if (defValue instanceof Float)
			return prefrences.getFloat(key, (Float) defValue);
		else if (defValue instanceof Long)
			return prefrences.getLong(key, (Long) defValue);
		return null;
	}
	
	/**
	 * @Title: putStrings 
	 * @Description: 存放String 值
	 * @param @param context
	 * @param @param values
	 * @param @return
	 * @return boolean
	 */
	public static boolean putStrings(Context context, String... values) {
		// Arguments are key/value pairs, e.g. ("a","1","b","2"). An odd count returns false and
		// writes nothing.
		if (0 != values.length % 2)
			return false;
		
		final SharedPreferences prefrences = context.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrences.edit();
		for (int i = 0; i < values.length; i += 2) {
			String key = values[i];
			String value = values[i + 1];
			editor.putString(key, value);
		}
		
		// commit() writes synchronously. Its result is ignored, so true only means the pairs were
		// well formed.
		editor.commit();
		return true;
	}

	/**
	 * @Title: putValues 
	 * @Description: Strings、Int、Boolean、Float、Long 的值存放
	 * @param @param context
	 * @param @param values
	 * @param @return
	 * @return boolean
	 */
	public static boolean putValues(Context context, Object... values) {
		if (0 != values.length % 2)
			return false;
		
		final SharedPreferences prefrences = context.getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrences.edit();
		for (int i = 0; i < values.length; i += 2) {
			// Keys must be Strings or this cast throws. Null values, or values of other types, are
			// skipped silently.
			String key = (String) values[i];
			Object value = values[i + 1];
			if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			}
		}
		editor.commit();
		return true;
	}
	
}
