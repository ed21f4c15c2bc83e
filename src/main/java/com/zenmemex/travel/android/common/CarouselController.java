package com.zenmemex.travel.android.common;

import com.zenmemex.travel.android.common.mygallery.AutoScroller;

/**
 * Auto-scroller of a NetworkImageIndicatorView carousel, under the names its screens use.
 */
public class CarouselController extends AutoScroller {

    public CarouselController(NetworkImageIndicatorView indicatorView) {
        super(indicatorView);
    }

    public ImageIndicatorView getView() {
        return getIndicatorView();
    }

    public void setAutoScroll(boolean autoScroll) {
        setAutoPlay(autoScroll);
    }

    public void setInterval(long startDelay, long intervalDelay) {
        setDelays(startDelay, intervalDelay);
    }

    public void setPlayInterval(int startDelay, int intervalDelay) {
        setDelays(startDelay, intervalDelay);
    }

    public void setScrollTimes(long startDelay, long intervalDelay) {
        setDelays(startDelay, intervalDelay);
    }

    public void refresh() {
        start();
    }

    public void resume() {
        start();
    }

    public void startCarousel() {
        start();
    }

    public void startPlay() {
        start();
    }
}
