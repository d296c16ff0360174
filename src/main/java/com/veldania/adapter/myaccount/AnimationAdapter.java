package com.veldania.adapter.myaccount;

import android.animation.Animator;

/**
 * An Animator listener with empty callbacks, so that the profile screens override only the
 * ones they need (onAnimationEnd, to hide a view once it has faded out).
 */
public class AnimationAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
