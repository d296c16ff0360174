/*
 * An Android view animation that moves a RatingCircle's angle from the value it had at
 * construction to a target, setting the angle on the view on every frame the framework runs.
 */
package com.veldania.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.veldania.view.RatingCircle;

/**
 * Sweeps a rating circle's arc from its current angle to the new one.
 */
public class CircleAngleAnimation extends Animation {

    private RatingCircle circle;
    private float oldAngle;
    private float newAngle;

    public CircleAngleAnimation(RatingCircle circle, int newAngle) {
        // The start angle is read when the animation is built, not when it starts.
        this.oldAngle = circle.getAngle();
        // The int target is widened to float, so the frames in between can take fractional angles.
        this.newAngle = newAngle;
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // interpolatedTime has already passed through the animation's interpolator and runs from 0
        // to 1, so with oldAngle 90 and newAngle 270 a time of 0.5 gives 90 + 180 × 0.5 = 180.
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);
        circle.setAngle(angle);
        // Asks for a new layout pass on every frame, so the view is laid out again with the angle
        // just set.
        circle.requestLayout();
    }
}
