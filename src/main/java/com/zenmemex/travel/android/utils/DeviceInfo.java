/*
 * Static helpers that each read one device, system or package value directly from Android
 * services, build properties, /proc or a hidden system class. The methods share no state and need
 * no call order. Permission-gated lookups return an empty string when the permission check fails,
 * and other failures fall back to null, "" or 0 depending on the method.
 */
package com.zenmemex.travel.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/** 
 * @ClassName: DeviceInfo 
 * @Description: 设备信息
 */
public class DeviceInfo {
	/*
	 *  activity height
	 */
	public static int getScreenHeight(Activity activity) {
		// Height of the default display in pixels, not of the activity's content area.
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/*
	 *  android Device Id 
	 */
	public static String getDeviceId2(Context context) {
		// Without READ_PHONE_STATE this returns "" instead of calling TelephonyManager. With the
		// permission, the platform value is returned as is and can still be null.
		if (AppUtils.hasAllPermissions(context, new String []{Manifest.permission.READ_PHONE_STATE})){
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyMgr.getDeviceId(); 
		}
		return "";
	}
	
	/*
	 * Device Serial Number
	 */
	public static String getSerialNumber(Context context){
		String serial = null;
		try {
			// SystemProperties is not public API, so it is reached by reflection. Because get is
			// static, the receiver passed to invoke is ignored.
			Class c=Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class); 
			serial = (String)get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the reflective lookup fails in any way, since every exception is caught here.
		return serial;
	}
	
	/*
	 * SIM Card Serial Number
	 */
	public static String getSubscriberId2(Context context) {
		// The same READ_PHONE_STATE gate as getDeviceId2: "" without the permission, otherwise
		// TelephonyManager's subscriber id, which may be null.
		if (AppUtils.hasAllPermissions(context, new String []{Manifest.permission.READ_PHONE_STATE})){
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyMgr.getSubscriberId(); 
		}
		return "";
	}
	
	/*
	 * CPU Model
	 */
	public static String getCpuModel() {
		String cpu = ""; 
		try {
			FileReader fr = new FileReader("/proc/cpuinfo"); 
			BufferedReader br = new BufferedReader(fr); 
			// Only the first line of /proc/cpuinfo is used.
			String text = br.readLine(); 
			// The limit of 2 splits at the first colon only, so a value that itself contains ": "
			// stays whole. For example, "Processor\t: ARMv7 rev 1" yields "ARMv7 rev 1".
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
				cpu = array[1];
			}
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		} 
		// Stays "" when the file can't be opened or read.
		return cpu;
	}
	
	/**
     * avaluable memory
     * 
     * @return size in byte
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
	
	/*
	 * MAC Address2
	 */
	public static String getMacAddress2(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The MAC address of the current Wi-Fi connection as WifiInfo reports it.
		return info.getMacAddress();
	}
	
	/*
	 *  Device model
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	
	/*
	 *  Device Android SDK
	 */
	public static int getSdkVersion() {
		int model = 0;
		try {
			// Build.VERSION.SDK is the API level as a string. A non-numeric value leaves the
			// result at 0.
			model = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return model;
	}
	
	/*
	 * Device Operating System
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/*
	 * Device Phone Number
	 */
	public static String getPhoneNumber(Context context) {
		// The phone number lookup is gated on READ_SMS, not READ_PHONE_STATE, and returns "" when
		// that check fails.
		if (AppUtils.hasAllPermissions(context, new String []{Manifest.permission.READ_SMS})){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		}
		return "";
	}
	
	public static Integer getVersionCode(Context context) {
		Integer versionCode = 0;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 when the package lookup fails.
		return versionCode;
	}
	
}
