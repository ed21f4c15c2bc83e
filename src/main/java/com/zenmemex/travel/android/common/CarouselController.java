/*
 * Adds no behaviour to AutoScroller; its constructor only hands the indicator view to the base
 * class.
 */
package com.zenmemex.travel.android.common;

import com.zenmemex.travel.android.common.mygallery.AutoScroller;

/**
 * Auto-scroller of a NetworkImageIndicatorView carousel.
 */
public class CarouselController extends AutoScroller {

    public CarouselController(NetworkImageIndicatorView indicatorView) {
        super(indicatorView);
    }
}
