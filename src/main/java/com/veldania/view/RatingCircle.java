/*
 * Draws a full light ring with a green arc over it that runs clockwise from the top through angle
 * degrees. setAngle stores the angle and redraws, so an animation can change it frame by frame.
 * The ring fits the smaller inner side of the view and is inset by half the stroke, so the stroke
 * stays inside the view.
 */
package com.veldania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around an average rating: a light full circle with a green arc over it that sweeps
 * clockwise from the top through {@link #getAngle()} degrees (72 degrees a star).
 * CircleAngleAnimation moves the angle.
 */
public class RatingCircle extends View {

    /**
     * Canvas arc angles run clockwise from the 3 o'clock position, so 270 is straight up.
     */
    private static final int START_ANGLE_POINT = 270;

    private final Paint basePaint;
    private final Paint arcPaint;
    private final RectF rect = new RectF();
    private float strokeWidth;
    private float angle;

    public RatingCircle(Context context) {
        this(context, null);
    }

    public RatingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels, for example 12 px at density 2.
        strokeWidth = 6 * context.getResources().getDisplayMetrics().density;

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(strokeWidth);
        basePaint.setColor(Color.parseColor("#E0E0E0"));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.parseColor("#53C358"));

        angle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + strokeWidth / 2;
        float top = getPaddingTop() + strokeWidth / 2;
        // The ring is inset by half the stroke on each side. For a 200 px inner side and a 12 px
        // stroke, its path runs on a 188 px square starting 6 px in, so the outer edge of the
        // stroke just touches the bounds.
        rect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        canvas.drawArc(rect, 0, 360, false, basePaint);
        // An angle of 270 sweeps three quarters of the ring, from 12 o'clock clockwise round to 9
        // o'clock.
        canvas.drawArc(rect, START_ANGLE_POINT, angle, false, arcPaint);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }
}
