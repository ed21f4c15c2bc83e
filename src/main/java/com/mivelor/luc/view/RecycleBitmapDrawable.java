package com.mivelor.luc.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Reference-counted drawable: the bitmap is recycled when neither held nor in use, but only after
 * it has been in use at least once.
 */
public class RecycleBitmapDrawable extends BitmapDrawable {
	/** 被暂时持有的BitmapDrawable的个数 */
	private int holdCount;

	/** 正在使用的BitmapDrawable个数 */
	private int inUseCount;

	/** 是否使用过此RecycleBitmapDrawable */
	private boolean wasInUse;

	public RecycleBitmapDrawable() {
		super();
	}

	public RecycleBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Notify the recycling {@link BitmapDrawable} whether it is in use.
	 * 
	 * @param inUse
	 */
	public void setInUse(boolean inUse) {
		synchronized (this) {
			if (inUse) {
				inUseCount++;
				wasInUse = true;
			} else {
				inUseCount--;
			}
		}
		// Checked after every change, so the release that brings the count to zero recycles it.
		recycleIfUnused();
	}

	/**
	 * 不再被持有和使用时回收位图
	 */
	private synchronized void recycleIfUnused() {
		if (holdCount <= 0 && inUseCount <= 0
				&& wasInUse && hasBitmap()) {

			final Bitmap bitmap = getBitmap(); // 获取Drawable中位图
			bitmap.recycle(); // 将位图回收
		}
	}

	/**
	 * Check the {@link RecycleBitmapDrawable} had not been recycled.
	 * 
	 * @return True for not recycled, otherwise false.
	 */
	private synchronized boolean hasBitmap() {
		final Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}

}
