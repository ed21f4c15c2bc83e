/*
 * Stateless static helpers: a month-length lookup delegated to DateUtils2, a scale pulse
 * animation, and a null-guarded accessibility announcement.
 */
package com.zenmemex.travel.android.common;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.zenmemex.travel.android.utils.DateUtils2;

/**
 * Small helpers of the date picker.
 */
public final class DateHelper {

    private DateHelper() {
    }

    /** month is zero-based, as in Calendar.MONTH. */
    public static int getDaysInMonth(int month, int year) {
        // The argument order is swapped: callers pass the month first, and DateUtils2 takes the
        // year first.
        return DateUtils2.daysInMonth(year, month);
    }

    /** A short pulse of the view's size: down to shrink, up to grow, then back to normal. */
    public static ObjectAnimator pulseAnimator(View view, float shrink, float grow) {
        // Keyframes run from 1 to shrink, to grow, then back to 1. For example, 0.9 and 1.1 give a
        // dip and then a bump. The caller must start the animator.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, shrink, grow, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, shrink, grow, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        animator.setDuration(500);
        return animator;
    }

    /** Reads the text out to accessibility services. */
    public static void announce(View view, String text) {
        if (text != null) {
            view.announceForAccessibility(text);
        }
    }
}
