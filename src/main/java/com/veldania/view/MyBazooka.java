/*
 * Draws a row of checkpoints as circles, each centred in an equal slot of the inner width, joined
 * by bars and labelled with a title and a date. setChecksPoints copies the list and asks for both
 * layout and a redraw, while setSelectedCount only redraws. onDraw colours each part by comparing
 * its index with selectedCount, using a slightly different test for bars than for circles. Sizes
 * and paints are set once in init and stay fixed for the life of the view.
 */
package com.veldania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal order tracker: one circle a checkpoint, spread evenly across the width and
 * joined by a bar, each with its title and date below it. Checkpoints up to the selected count
 * are drawn green, later ones gray. Text size and circle radius come from the VerticalBazooka
 * styleable, as for the vertical tracker.
 */
public class MyBazooka extends View {

    private final List<CheckPoint> checkPoints = new ArrayList<>();
    /**
     * Despite its name, this is the index of the last reached checkpoint: 0 already marks the
     * first as reached, and a negative value marks none.
     */
    private int selectedCount = 0;

    private int textSize;
    private int radius;

    private Paint donePaint;
    private Paint pendingPaint;
    private Paint whitePaint;
    private Paint titlePaint;
    private Paint datePaint;

    /**
     * One stage of the tracker: its title and its (estimated or real) date, both as shown.
     */
    public static class CheckPoint {
        public String title;
        public String estDate;
    }

    public MyBazooka(Context context) {
        super(context);
        init(context, null);
    }

    public MyBazooka(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyBazooka(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalBazooka, 0, 0);
        try {
            // When the layout sets neither attribute, the defaults are 12 dp text and an 8 dp
            // radius, that is 24 px and 16 px at density 2.
            textSize = a.getDimensionPixelSize(R.styleable.VerticalBazooka_labelTextSize, (int) (12 * density));
            radius = a.getDimensionPixelSize(R.styleable.VerticalBazooka_markerRadius, (int) (8 * density));
        } finally {
            a.recycle();
        }

        donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        donePaint.setColor(Color.parseColor("#53C358"));
        // The bars are drawn with these two paints, so they are half a radius thick: 8 px for a 16
        // px radius.
        donePaint.setStrokeWidth(radius / 2f);

        pendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pendingPaint.setColor(Color.parseColor("#C8C8C8"));
        pendingPaint.setStrokeWidth(radius / 2f);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filling the inner 60% of a pending circle with this colour leaves only a gray ring
        // showing.
        whitePaint.setColor(Color.parseColor("#efefef"));

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(textSize);
        titlePaint.setColor(Color.parseColor("#353535"));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Copies the size, centre alignment and antialiasing from titlePaint, then changes the
        // colour and weight.
        datePaint = new Paint(titlePaint);
        datePaint.setColor(Color.parseColor("#787878"));
        datePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    /**
     * The list shown; callers clear it before they build a new one.
     */
    public List<CheckPoint> getCheckPoints() {
        // Returns the live list. Changes made through it show only on the next redraw, because
        // nothing tells the view about them.
        return checkPoints;
    }

    public void setChecksPoints(List<CheckPoint> points) {
        // The points are copied into the view's own list, so later changes to the caller's list do
        // not reach the tracker; a null list just empties it.
        checkPoints.clear();
        if (points != null) {
            checkPoints.addAll(points);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Checkpoints at index 0 up to this index (inclusive) count as reached.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves room for a circle and two lines of text. For example, radius 16 and text size 24
        // give 32 + 76 = 108 px, plus padding.
        int desiredHeight = getPaddingTop() + getPaddingBottom() + radius * 2 + (int) (textSize * 3.2f);
        // The tracker takes all the width it is offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = checkPoints.size();
        if (count == 0) {
            return;
        }
        // Each checkpoint gets an equal slot. For example, 4 checkpoints over 720 px of inner
        // width give 180 px slots, with centres at 90, 270, 450 and 630 past the left padding.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float centerY = getPaddingTop() + radius;

        // Bars first, so that the circles are drawn over their ends.
        for (int i = 0; i < count - 1; i++) {
            float startX = getPaddingLeft() + slot * i + slot / 2;
            float endX = startX + slot;
            // Bar i joins centres i and i+1. It is green only when i < selectedCount, meaning both
            // its ends are reached; with selectedCount 1, the first bar is green and the rest are
            // gray.
            canvas.drawLine(startX, centerY, endX, centerY, i < selectedCount ? donePaint : pendingPaint);
        }

        for (int i = 0; i < count; i++) {
            CheckPoint point = checkPoints.get(i);
            float centerX = getPaddingLeft() + slot * i + slot / 2;
            // Uses <=, so the circle at selectedCount is green while the bar leaving it stays
            // gray.
            boolean reached = i <= selectedCount;
            Paint paint = reached ? donePaint : pendingPaint;
            canvas.drawCircle(centerX, centerY, radius, paint);
            if (!reached) {
                canvas.drawCircle(centerX, centerY, radius * 0.6f, whitePaint);
            }

            // The title's baseline sits 1.4 text sizes below the circle, and the date's sits 1.3
            // text sizes below that: about 34 px and 31 px further at a text size of 24.
            float textY = centerY + radius + textSize * 1.4f;
            if (point.title != null) {
                canvas.drawText(point.title, centerX, textY, titlePaint);
            }
            // A missing or empty date draws nothing, leaving the title on its own.
            if (point.estDate != null && point.estDate.length() > 0) {
                canvas.drawText(point.estDate, centerX, textY + textSize * 1.3f, datePaint);
            }
        }
    }
}
