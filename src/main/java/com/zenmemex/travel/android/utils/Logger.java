/*
 * Logs through android.util.Log, or through an installed LogListener instead. Each message is
 * tagged with the short class name, method and line of the code that called the log method. Public
 * static flags switch logging on or off per level, and setEnabled sets all of them together.
 */
package com.zenmemex.travel.android.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger 
{
	public static boolean enabled = true;
	
	public static boolean errorEnabled = true;
	public static boolean infoEnabled  = true;
	public static boolean warnEnabled  = true;
	public static boolean debugEnabled = true;
	public static boolean verboseEnabled = true;
	public static String  tag = "";
	/**
	 * While this is set, messages go only to the listener and not to Log.
	 */
	public static LogListener listener = null;
	
	public static void setEnabled(boolean enabled)
	{
		Logger.enabled = enabled;
		
		Logger.errorEnabled = enabled;
		Logger.infoEnabled  = enabled;
		Logger.warnEnabled  = enabled;
		Logger.debugEnabled = enabled;
		Logger.verboseEnabled = enabled;
	}
	
	private static String formatStackTrace(StackTraceElement stack)
	{
		String className = stack.getClassName();
		int n = className.lastIndexOf(".");
		// For "com.x.Foo", n is the index of the last dot, so this leaves "Foo". With no dot, n is
		// -1 and the whole name is kept.
		className = className.substring(n+1);
		
		// Produces, for example, "Foo.bar(L:42)", which becomes "tag:Foo.bar(L:42)" when tag is
		// set.
		String s = String.format("%s.%s(L:%d)", 
									className,
									stack.getMethodName(),
									stack.getLineNumber());
		
		if(!TextUtils.isEmpty(tag))
			s = tag + ":" + s;
		
		return s;
	}
	
	public static StackTraceElement getCallerStackElement()
	{
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		// Index 4 assumes this is called directly from logError or logInfo. Any extra wrapper in
		// between shifts which frame is returned.
		return stacks[4]; // caller of the log method
	}
	
	public static void logError(String msg)
	{
		if(!Logger.errorEnabled) return;
		
		String tag = formatStackTrace(getCallerStackElement());
		
		if(listener != null)
		{
			listener.onError(tag, msg);
		}
		else
		{	
			Log.e(tag, msg);
		}
	}
	
	public static void logInfo(String msg)
	{
		if(!Logger.infoEnabled) return;
		
		String tag = formatStackTrace(getCallerStackElement());
		
		if(listener != null)
		{
			listener.onInfo(tag,  msg);
		}
		else
		{	
			Log.i(tag, msg);
		}
	}

	public static interface LogListener
	{
		void onError(String tag, String msg);
		void onInfo(String tag, String msg);
	}
}
