/*
 * Callback receiving an ObservableScrollView along with its new and previous x and y scroll
 * offsets.
 */
package com.veldania.listener;

import com.veldania.view.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
