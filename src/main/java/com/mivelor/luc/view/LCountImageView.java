/*
 * An ImageView that reports to RecycleBitmapDrawable instances whether they are shown: it calls
 * setInUse(true) on a newly set drawable and setInUse(false) on the one it replaces.
 * LayerDrawables are walked layer by layer, recursively, so bitmaps inside them are reported too.
 * Detaching from the window clears the image, which releases the current drawable through the same
 * path.
 */
package com.mivelor.luc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 实现了setInUse的ImageView，以兼容RecycleBitmap机制，防止内存泄露。
 * 
 */
public class LCountImageView extends ImageView {
	public LCountImageView(Context context) {
		super(context);
	}

	public LCountImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable old = getDrawable();
		super.setImageDrawable(drawable);

		setCountEnabled(drawable, true);
		setCountEnabled(old, false);
	}

	private static void setCountEnabled(Drawable drawable, boolean enabled) {
		if (drawable instanceof RecycleBitmapDrawable) {
			((RecycleBitmapDrawable) drawable).setInUse(enabled);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				setCountEnabled(layerDrawable.getDrawable(i), enabled);
			}
		}
	}
}
