/*
 * Base loader whose methods return null or false until a subclass overrides them for bitmaps,
 * typefaces and URL support.
 */
package com.mivelor.luc.svg;

import android.graphics.Bitmap;
import android.graphics.Typeface;

abstract class SvgResourceLoader{
	public Bitmap loadBitmap(String key) {
        return null;
    }

    public Typeface loadTypeface(String url, int style, String name) {
        return null;
    }
	public boolean isSupported(String url){
		return false;
	}

}
