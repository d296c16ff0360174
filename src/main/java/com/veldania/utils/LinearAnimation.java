/*
 * Animation that moves a Ratingbar's progress from its value at construction to a target. On each
 * frame it sets the interpolated value and requests a layout pass.
 */
package com.veldania.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.veldania.view.Ratingbar;

public class LinearAnimation extends Animation {

    private float oldProgress;
    private float newProgress;
    private Ratingbar ratingBar;

    public LinearAnimation(Ratingbar ratingBar, int progress) {
        // The start value is captured here, so progress changes between construction and the
        // animation's start are ignored.
        this.oldProgress = ratingBar.getProgress();
        this.ratingBar = ratingBar;
        this.newProgress = progress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 20 to 80 at interpolatedTime 0.5 gives 50; the int cast drops any
        // fraction, so 20.9 shows as 20.
        float progressTmp = oldProgress + (newProgress - oldProgress) * interpolatedTime;
        this.ratingBar.setProgress((int) progressTmp);
        this.ratingBar.requestLayout();
    }
}
