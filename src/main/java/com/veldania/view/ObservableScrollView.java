/*
 * A ScrollView subclass whose three constructors pass their arguments straight to ScrollView. It
 * adds no behaviour, so it acts exactly as a plain ScrollView does.
 */
package com.veldania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that a ScrollViewListener hears about when it scrolls.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
