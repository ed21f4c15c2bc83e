/*
 * Resolves resource ids by name through reflection over the app's generated R class, and obtains a
 * view's styled attributes from the LCompoments styleable array. That array is cached in static
 * fields after the first successful lookup.
 */
package com.mivelor.luc.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class LVResource {
	private static int[] styleableIds = {};
	
	private static boolean loaded = false;
	
	public static TypedArray obtainAttributes(Context ctx,
			AttributeSet attrs, int defStyle) {
		TypedArray a = null;
		try {
			// Any exception clears the flag so the next call looks the array up again; a null
			// lookup result makes the length check throw and lands there too.
			if (loaded == false) {
				styleableIds = (int[]) lookupResource(ctx, "LCompoments",
						ResourcesType.styleable);
				loaded = true;
			}
			if (styleableIds.length > 0)
				a = ctx.getTheme().obtainStyledAttributes(attrs, styleableIds,
						defStyle, 0);
		} catch (Exception e) {
			e.printStackTrace();
			loaded = false;
			a = null;
		}

		return a;
	}
	
	
	public static Object lookupResource(Context ctx, String name,
			ResourcesType type) {
		Object styleableId = null;
		String Rfullpath = ctx.getPackageName() + ".R";

		try {
			// Scans R's nested classes for one named like the enum constant and reads the static
			// field from it; the result stays null when no class or field matches.
			Class<?>[] classes = Class.forName(Rfullpath).getClasses();
			for (Class<?> res : classes) {
				if (res.getSimpleName().equals(type.name())) {
					styleableId = res.getField(name).get(null);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return styleableId;
	}
	
	public static enum ResourcesType {
		styleable, style, string, mipmap, menu, layout, integer, id, drawable, dimen, color, bool, attr, anim
	}
}
