/*
 * Shows one picture full screen, growing it out of its thumbnail's on-screen rectangle on entry
 * and shrinking it back into that rectangle on back. onCreate reads a SmallPicInfo from the intent
 * and checks the disk cache for its url. A decodable cached file goes to showCachedBitmap, which
 * scales the bitmap from thumbnail size up to screen width. Otherwise enterFromThumbnail slides
 * the static thumbnail to the centre, downloads the full image with ImageLoader, then scales it
 * up. Both paths end in fitDetailLayout, after which PhotoViewAttacher handles zooming;
 * onBackPressed builds the exit animation from the attacher's display rect.
 */
package com.zenmemex.travel.android.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AnimationEndListener;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.SmallPicInfo;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureDetailActivity extends Activity{
	
	/**
	 * Static, so it is shared by every instance; it is only read here and cleared in onDestroy,
	 * and when null the enter animation runs with an empty image view.
	 */
	public static Bitmap thumbnailBitmap = null;
	
	private Bitmap loadedBitmap;
	
	/**
	 * Set while the exit animation runs so repeated back presses are ignored until it ends.
	 */
	private boolean exiting;
	
	RelativeLayout rootLayout;
	
	ImageView detailImage;
	
	PhotoViewAttacher attacher;
	
	ProgressBar progressBar;
	
	SmallPicInfo picInfo;
	
	private int screenWidth;
	
	private int screenHeight;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_picture_detail);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		detailImage = (ImageView) findViewById(R.id.image_detail);
		progressBar = (ProgressBar) findViewById(R.id.progress_load);
		rootLayout.setAlpha(0);
		rootLayout.animate().alpha(1).setDuration(250);
		screenWidth = AppUtils.screenWidth;
		screenHeight = AppUtils.screenHeight;
		picInfo = (SmallPicInfo)getIntent().getSerializableExtra("pic_info");
		// The url is normalised before the cache lookup so the cache key matches the one
		// displayImage uses later.
		picInfo.url = AppUtils.toHttpUrl(picInfo.url);
		
		attacher = new PhotoViewAttacher(detailImage);
		
		//若图片有缓存，直接用缓存作动画
		File detailImageCacheFile = ImageLoader.getInstance().getDiskCache().get(picInfo.url);
		if(detailImageCacheFile != null && detailImageCacheFile.exists()) {
			try {
				// An OutOfMemoryError leaves loadedBitmap null, which falls through to the
				// thumbnail path below.
				loadedBitmap = BitmapFactory.decodeFile(detailImageCacheFile.getAbsolutePath());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if(loadedBitmap == null) {
				enterFromThumbnail();
			} else {
				showCachedBitmap(loadedBitmap);
			}
		} else {
			enterFromThumbnail();
		}
	}
	
	/**没图片缓存，直接用原来的缩略图展示进入动画*/
	@SuppressLint("NewApi")
	private void enterFromThumbnail() {
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) detailImage.getLayoutParams();
		imageParams.height = picInfo.height;
		imageParams.width = picInfo.width;
		detailImage.setLayoutParams(imageParams);
		
		if(thumbnailBitmap != null)
			detailImage.setImageBitmap(thumbnailBitmap);
		
		// Offset from the centred position to the thumbnail, e.g. screenWidth 1080, width 300,
		// left 100 gives 100 - 390 = -290, so the view starts over the thumbnail and animates to
		// translation 0.
		int needMoveX = picInfo.left - (screenWidth - picInfo.width) / 2;
		// Unlike the horizontal case, the vertical centring adds the status bar height.
		int needMoveY = picInfo.top - (screenHeight - picInfo.height + AppUtils.getStatusBarHeight((Context) this)) / 2;
		detailImage.setPivotX(0);
		detailImage.setPivotY(0);
		detailImage.setTranslationX(needMoveX);
		detailImage.setTranslationY(needMoveY);
		detailImage.animate().translationX(0).translationY(0).setDuration(250).setListener(new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				progressBar.setVisibility(View.VISIBLE);
				// RGB_565 uses two bytes per pixel instead of four, and cacheOnDisk lets the next
				// open take the cached-bitmap path.
				DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(picInfo.url, detailImage, displayOptions, new SimpleImageLoadingListener() {
					
					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						// Makes the attacher recompute its base matrix for the newly set drawable.
						attacher.update();
						// Largest uniform scale that still fits the screen, e.g. 1080x1920 with a
						// 300x200 thumbnail gives min(3.6, 9.6) = 3.6.
						float scaleFactor = Math.min(screenWidth * 1f / picInfo.width, screenHeight * 1f / picInfo.height);
						detailImage.setPivotX(picInfo.width / 2);
						detailImage.setPivotY(picInfo.height / 2);
						detailImage.animate().scaleX(scaleFactor).scaleY(scaleFactor).setDuration(250).setListener(new AnimationEndListener() {
							
							@Override
							public void onAnimationEnd(Animator animation) {
								// The scale is dropped and the layout is enlarged to full screen
								// in the same callback, so the view goes from a scaled small box
								// to a real full-size one.
								detailImage.setScaleX(1f);
								detailImage.setScaleY(1f);
								fitDetailLayout();
							}
						});
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						progressBar.setVisibility(View.GONE);
						fitDetailLayout();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// On cancel the layout stays at thumbnail size because fitDetailLayout is
						// not called.
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	/**用缓存图片作进入动画*/
	@SuppressLint("NewApi")
	private void showCachedBitmap(Bitmap bitmap) {
		//把原图缩放到适合屏幕大小
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		// Fits the width only and lets the height follow the aspect ratio, e.g. 2000x1500 on a
		// 1080-wide screen gives 0.54 and a height of 810.
		float scaleFactor = screenWidth * 1f / w;
		
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) detailImage.getLayoutParams();
		imageParams.height = (int)(h * scaleFactor);
		imageParams.width = screenWidth;
		detailImage.setLayoutParams(imageParams);
		detailImage.setImageBitmap(bitmap);
		
		attacher.update();// 让基本缩放级别生效
		
		// Inverse scales that shrink the screen-width view to the thumbnail size; with pivot 0 the
		// translation positions its top-left corner.
		float scaleX = picInfo.width * 1f / imageParams.width;
		float scaleY = picInfo.height * 1f / imageParams.height;
		
		int needMoveX = picInfo.left - (screenWidth - imageParams.width) / 2;
		int needMoveY = picInfo.top - (screenHeight - imageParams.height) / 2;
		detailImage.setPivotX(0);
		detailImage.setPivotY(0);
		detailImage.setScaleX(scaleX);
		detailImage.setScaleY(scaleY);
		detailImage.setTranslationX(needMoveX);
		detailImage.setTranslationY(needMoveY);
		detailImage.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(250).setListener(new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				fitDetailLayout();
			}
		});
	}
	
	/**还原到最大适合屏幕的样式*/
	private void fitDetailLayout() {
		// With the view covering the whole screen, PhotoViewAttacher fits the image inside it by
		// its own matrix.
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) detailImage.getLayoutParams();
		imageParams.height = screenHeight;
		imageParams.width = screenWidth;
		detailImage.setLayoutParams(imageParams);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void onBackPressed() {
		if(!exiting) {
			exiting = true;
			rootLayout.animate().alpha(0.4f).setDuration(250);
			RectF displayRect = attacher.getDisplayRect();
			// Without a display rect there is nothing to animate, so the activity closes at once
			// and the guard is reset.
			if(displayRect == null) {
				super.onBackPressed();
				exiting = false;
				return;
			}
				// Maps the visible image, clipped to the view bounds, onto the thumbnail, e.g.
				// view 1080x1920 showing a 1080x720 image with a 300x200 thumbnail gives about
				// 0.278 on both axes.
				float scaleX = picInfo.width * 1f /  Math.min(displayRect.width(), detailImage.getWidth());
				float scaleY = picInfo.height * 1f /  Math.min(displayRect.height(), detailImage.getHeight());
				
				float offsetX = 0;
				// Scaled letterbox margin, e.g. (1920 - 720) * 0.278 / 2 ≈ 167, so the image's own
				// top edge rather than the view's lands on the thumbnail's top.
				if(detailImage.getWidth() - displayRect.width() > 0)
					offsetX = (detailImage.getWidth() - displayRect.width()) * scaleX / 2;
				float offsetY = 0;
				if(detailImage.getHeight() - displayRect.height() > 0)
					offsetY = (detailImage.getHeight() - displayRect.height()) * scaleY / 2;
				
				int[] imageRectUpAvailable = new int[2];
				detailImage.getLocationOnScreen(imageRectUpAvailable);
				
				int needMoveX = (int)(picInfo.left - (imageRectUpAvailable[0] + offsetX));
				int needMoveY = (int)(picInfo.top - (imageRectUpAvailable[1] + offsetY));
				
				// Transforms are reset so the scale and translation targets apply to the
				// untransformed view from its top-left corner.
				detailImage.setPivotX(0);
				detailImage.setPivotY(0);
				detailImage.setScaleX(1f);
				detailImage.setScaleY(1f);
				detailImage.setTranslationX(0);
				detailImage.setTranslationY(0);
				detailImage.animate().scaleX(scaleX).scaleY(scaleY).translationX(needMoveX).translationY(needMoveY).setDuration(250).setListener(new AnimationEndListener() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						// Calls Activity's version directly, which finishes the activity without
						// passing this override's guard again.
						PictureDetailActivity.super.onBackPressed();
						exiting = false;
					}
				});
			
		} 
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Zero animation resources stop the system transition from overlapping the custom fades.
		overridePendingTransition(0, 0);// 禁止过渡动画
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending load so its callbacks do not run against the destroyed views.
		ImageLoader.getInstance().cancelDisplayTask(detailImage);
		picInfo = null;
		thumbnailBitmap = null;
		// Only the bitmap decoded from the cache is recycled here; the one ImageLoader set on the
		// view is not.
		if(loadedBitmap != null && !loadedBitmap.isRecycled()) {
			loadedBitmap.recycle();
		}
	}
	
	

}
