/*
 * Makes onAnimationEnd abstract, so a subclass must implement it while the other callbacks stay
 * empty.
 */
package com.zenmemex.travel.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only act when the animation ends.
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
    @Override
    public abstract void onAnimationEnd(Animator animation);
}
