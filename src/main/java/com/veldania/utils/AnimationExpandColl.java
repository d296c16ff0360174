/*
 * Shows and hides a view with a height animation. expand measures the view's natural height at its
 * parent's width, shows it at 1 px and grows it to that height, then sets WRAP_CONTENT. collapse
 * shrinks the view from its last measured height, then hides it with GONE and sets WRAP_CONTENT
 * again. Both use duration() to get one millisecond per dp.
 */
package com.veldania.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens and closes a view by animating its height, at one millisecond per dp of height.
 */
public class AnimationExpandColl {

    public static void expand(final View view) {
        if (view == null) {
            return;
        }
        View parent = (View) view.getParent();
        // The width is measured as exactly the parent's width so that wrapping content gets its
        // real height; with no parent the width is unspecified.
        int widthSpec = parent != null
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height goes back to WRAP_CONTENT, so content that changes
                // later can still resize the view; before that, Math.max keeps it at least 1 px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, targetHeight));
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        if (view == null) {
            return;
        }
        // The starting height comes from the last measure, so the view should already be laid out;
        // a view that was never measured gives 0 and collapses in 1 ms.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden and its height reset, so a later expand or a plain
                // setVisibility shows it at its natural size.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, initialHeight));
        view.startAnimation(animation);
    }

    private static long duration(View view, int height) {
        float density = view.getContext().getResources().getDisplayMetrics().density;
        // For example, 300 px at density 2.0 gives 150 ms; a height of 0 still gives 1 ms.
        return Math.max(1L, (long) (height / density));
    }
}
