/*
 * Drives a page indicator's ViewPager automatically on a timer, moving one page per tick and
 * bouncing back and forth between the first and last page. start() queues the first message; each
 * tick handled by onTimerTick queues the next one, so the loop keeps itself going while autoPlay
 * is true. direction and cycleCount carry state from one tick to the next.
 */
package com.zenmemex.travel.android.common.mygallery;

import android.os.Handler;
import android.os.Message;

import com.zenmemex.travel.android.common.ImageIndicatorView;

import java.lang.ref.WeakReference;

public class AutoScroller {

    /**
     * Holds its owner only through a WeakReference, so queued delayed messages do not keep the
     * scroller reachable; if it has been collected, the tick is dropped and the chain ends.
     */
    private static class ScrollHandler extends Handler {
        private final WeakReference<AutoScroller> ownerRef;

        public ScrollHandler(AutoScroller scroller) {
            ownerRef = new WeakReference<AutoScroller>(scroller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoScroller scroller = ownerRef.get();
            if (null != scroller) {
                scroller.onTimerTick(msg);
            }
        }

    }

    private boolean autoPlay = false;
    private long startDelay = 2000;
    private long intervalDelay = 3000;
    private int direction = 0;    // 0: forward  1: reverse
    private int maxCycles = -1;    // num of loop. -fixed num, -1:indefinitely
    private int cycleCount = 0;

    private Handler handler = null;
    private ImageIndicatorView indicatorView = null;

    public AutoScroller(ImageIndicatorView controller) {
        indicatorView = controller;
        handler = new ScrollHandler(this);
    }

    public ImageIndicatorView getView() {
        return indicatorView;
    }

    public void setInterval(long startDelay, long intervalDelay) {
        this.startDelay = startDelay;
        this.intervalDelay = intervalDelay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void start() {
        if (autoPlay) {
            // A repeated start restarts the timer instead of adding a second one.
            handler.removeCallbacksAndMessages(null);
            // The first tick waits startDelay; every later tick waits intervalDelay.
            handler.sendEmptyMessageDelayed(0, startDelay);
        }
    }

    protected void onTimerTick(Message msg) {
        if (autoPlay) {
            // The next tick is queued before the checks below, so ticks that are skipped still
            // keep the chain alive. setAutoPlay(false) leaves the queued message in place; the
            // chain stops when that message arrives and this branch is skipped.
            handler.sendEmptyMessageDelayed(1, intervalDelay);
            // Does not move while the indicator was refreshed less than 2000 ms ago.
            if(System.currentTimeMillis()-indicatorView.getRefreshTime()<2000) return;
            // cycleCount grows each time the last page is reached going forward; with maxCycles at
            // -1 there is no limit.
            if (maxCycles == -1 || cycleCount <= maxCycles) {
                if (direction == 0) {
                    if (indicatorView.getCurrentIndex() < indicatorView.getTotalCount()) {
                        // reached the last item, then reverse the loop direction
                        final int lastIndex = indicatorView.getTotalCount() - 1;
                        // Reaching an end only flips direction and does not move on that tick.
                        // With 3 pages the ticks go 0→1, 1→2, flip at 2, 2→1, 1→0, flip at 0, 0→1.
                        if (indicatorView.getCurrentIndex() == lastIndex) {
                            cycleCount++;
                            direction = 1;
                        } else {
                            indicatorView.getViewPager().setCurrentItem(indicatorView.getCurrentIndex() + 1, true);
                        }
                    }
                } else {    // reverse
                    // reached the first item, then reverse the loop direction
                    if (indicatorView.getCurrentIndex() >= 0) {
                        if (0 == indicatorView.getCurrentIndex()) {
                            direction = 0;
                        } else {
                            indicatorView.getViewPager().setCurrentItem(indicatorView.getCurrentIndex() - 1, true);
                        }
                    }
                }
            }
        }
    }
}
