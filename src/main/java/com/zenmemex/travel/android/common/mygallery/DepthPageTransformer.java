package com.zenmemex.travel.android.common.mygallery;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

	  @Override
	  public void transformPage(View view, float position) {       
	    // Math.max(1, ...) keeps the scale at 1 for every position, since 1 - |position| is never
	    // above 1.
	    float scaleFactor = Math.max(1, 1 - Math.abs(position));
	    // Rotation is 10 degrees per page of offset; for example, position -0.5 gives 5.
	    float rotate = 10 * Math.abs(position);

	    if (position <= -1) {
	      // This page is way off-screen to the left.
	      view.setScaleX(1);
	      view.setScaleY(1);
	      view.setRotationY(rotate);
	      view.setAlpha(0.6f);
	    } else if (position < 0) {
	      view.setScaleX(scaleFactor);
	      view.setScaleY(scaleFactor);
	      view.setRotationY(rotate);
	      view.setAlpha(1f);
	    } else if (position >= 0 && position < 1) {
	      // Fade the page out while it rotates away.
	      view.setScaleX(scaleFactor);
	      view.setScaleY(scaleFactor);
	      view.setRotationY(-rotate);
	      // At position 0.25 the page is drawn at alpha 0.75.
	      view.setAlpha(1f - position);
	    } else if (position >= 1) {
	      // This page is way off-screen to the right.
	      view.setScaleX(scaleFactor);
	      view.setScaleY(scaleFactor);
	      view.setRotationY(-rotate);
	      view.setAlpha(0.6f);
	    }
	  }
}
