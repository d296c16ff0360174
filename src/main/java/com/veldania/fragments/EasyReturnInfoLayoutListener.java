/*
 * Centres the easy-return pop-up on a given x offset once a layout pass has measured its width.
 */
package com.veldania.fragments;

import android.view.ViewTreeObserver;

class EasyReturnInfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ProductDetailsFragment fragment;
    final float translationX;

    EasyReturnInfoLayoutListener(ProductDetailsFragment fragment, float translationX) {
        this.fragment = fragment;
        this.translationX = translationX;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered first, so the shift happens only once, on the first layout pass.
        fragment.viewRlEasyReturnInfoPopUp.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Example: an offset of 300 and a width of 120 give 240. The half-width uses integer
        // division.
        fragment.viewRlEasyReturnInfoPopUp.setTranslationX(translationX - (fragment.viewRlEasyReturnInfoPopUp.getMeasuredWidth() / 2));
    }
}
