/*
 * Fills a bar rightward from the left padding edge, with progress as its length in pixels, cut off
 * at the inner width. setProgress stores the value and redraws, so an animation can grow the bar.
 * The colour is read once from android:color in the layout attributes.
 */
package com.veldania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One bar of the star distribution of a rating summary: a filled bar, from the left edge,
 * whose length in pixels is the progress (LinearAnimation grows it). Its colour is the
 * android:color of the layout, green when none is given.
 */
public class Ratingbar extends View {

    private final Paint barPaint;
    private float progress;

    public Ratingbar(Context context) {
        this(context, null);
    }

    public Ratingbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.parseColor("#53C358");
        if (attrs != null) {
            // Only this one attribute is requested, so index 0 is android:color; if the layout
            // does not set it, the green default stays.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
            color = a.getColor(0, color);
            a.recycle();
        }
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is cut off at the right padding edge. For example, with width 300, padding 10 on
        // each side and progress 500, the bar is drawn from 10 to 290.
        float right = Math.min(getPaddingLeft() + progress, getWidth() - getPaddingRight());
        // A progress of zero or less draws nothing.
        if (right > getPaddingLeft()) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), right, getHeight() - getPaddingBottom(), barPaint);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
