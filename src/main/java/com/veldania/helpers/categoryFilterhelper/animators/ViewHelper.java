/*
 * Resets a view's transform state: fully opaque, unscaled, untranslated and unrotated, with the
 * pivot at its centre. It also clears the interpolator and start delay on its animator.
 */
package com.veldania.helpers.categoryFilterhelper.animators;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewHelper {

    public static void clear(View v) {
        ViewCompat.setAlpha(v, 1);
        ViewCompat.setScaleY(v, 1);
        ViewCompat.setScaleX(v, 1);
        ViewCompat.setTranslationY(v, 0);
        ViewCompat.setTranslationX(v, 0);
        ViewCompat.setRotation(v, 0);
        ViewCompat.setRotationY(v, 0);
        ViewCompat.setRotationX(v, 0);
        // The pivot uses measured size with integer division, so a 101-pixel-wide view gets pivot
        // x 50.
        ViewCompat.setPivotY(v, v.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
        ViewCompat.animate(v)
                .setInterpolator(null)
                .setStartDelay(0);
    }

}
