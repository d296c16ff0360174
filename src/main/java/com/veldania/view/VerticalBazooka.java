/*
 * Draws a vertical timeline of order-tracking entries, where each entry gets a circle marker, a
 * wrapped "(changedDate) description" label and a thin bar down to the next marker.
 * setOrderTrackingList hands the data to initCheckPoints, which fills three parallel lists
 * (circles, text layouts, connectors) and works out the content height. onMeasure reports that
 * height and onDraw paints from the same lists. The constructors must run init first, because init
 * creates the paints and empty lists that the later steps add to.
 */
package com.veldania.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.veldania.R;
import com.veldania.myaccount.TrackOrderActivity;

import java.util.ArrayList;
import java.util.List;

public class VerticalBazooka extends View {

    /**
     * Entry i of circleAreas and bazookaTexts belongs to the same tracking item, and connectors
     * holds one fewer element, linking entry i to entry i + 1.
     */
    private List<CircleArea> circleAreas;
    private List<BazookaText> bazookaTexts;
    private List<Connector> connectors;
    private List<TrackOrderActivity.OrderTrackingBean> orderTrackingList; //list of data to be displayed


    // circles

    private Paint circlePaint;

    /**
     * onDraw uses this as the entry count to decide which circles have a connector below them.
     */
    private int checkPoints = 6;
    /**
     * Content height set by initCheckPoints and read by measureHeight; it stays 0 until non-empty
     * data arrives.
     */
    private int height = 0;

    /**
     * Screen width in pixels from the system display metrics, not the view's own width; labels
     * wrap at 200 pixels less than this.
     */
    private int width = 0;

    private Paint labelPaint;

    private TextPaint textPaint;


    /**
     * textSize and radius are replaced in init by the styled attributes, and become 0 when an
     * attribute is absent.
     */
    private int textSize = 35;
    /**
     * Vertical shift added to each stored circle Y when circles and connectors are drawn.
     */
    private int offset = 50;
    private int radius = 25;
    /**
     * Stays 1.0 above KitKat, so the ring insets in CircleArea.draw only shrink with density on
     * KitKat and older.
     */
    private float density = 1.0f;

    private Paint barBasePaint;


    /**
     * CircleArea.draw only checks whether type equals 1; every other value gets the hollow-ring
     * style.
     */
    public final static int MAIN_CHECKPOINT = 1;
    public final static int SUB_CHECKPOINT = 2;
    public final static int MAIN_CHECKPOINT_GRAY = 3;
    public final static int SUB_CHECKPOINT_GRAY = 4;
    /**
     * onDraw draws a 30-pixel line between these points only when rLeft and rTop are both nonzero.
     */
    private float rTop = 0f;
    private float rLeft = 0f;
    private float rRight = 0;
    private float rBottom = 0;

    public VerticalBazooka(Context context) {
        super(context);
        init(context, null, 0);

    }

    public VerticalBazooka(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);

    }

    public VerticalBazooka(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);

    }

    /**
     * Passing null throws at size(). An empty list updates checkPoints but builds nothing and does
     * not trigger a relayout or redraw.
     */
    public void setOrderTrackingList(List<TrackOrderActivity.OrderTrackingBean> orderTrackingList) {

        this.orderTrackingList = orderTrackingList;
        checkPoints = orderTrackingList.size();
        if (!orderTrackingList.isEmpty()) {
            initCheckPoints();
            // The content height changes with the data, so the view is measured again.
            requestLayout();
            invalidate();
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        final TypedArray a = context
                .getTheme()
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.VerticalBazooka,
                        0, 0);

        width = Resources.getSystem().getDisplayMetrics().widthPixels;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }

        // Reads styleable indexes 0 and 1 as pixel sizes.
        textSize = a.getDimensionPixelSize(0, 0);
        radius = a.getDimensionPixelSize(1, 0);

        orderTrackingList = new ArrayList<>();
        checkPoints = orderTrackingList.size();

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#53C358"));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(Color.parseColor("#353535"));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // Copies labelPaint's current settings, so later changes to labelPaint do not reach
        // textPaint.
        textPaint = new TextPaint(labelPaint);

        barBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barBasePaint.setColor(Color.parseColor("#53C358"));

        circleAreas = new ArrayList<>();
        bazookaTexts = new ArrayList<>();
        connectors = new ArrayList<>();

    }

    /**
     * method to initialize view with specified number of items (mainCheckpoints + subCheckpoints)
     */
    private void initCheckPoints() {

        // Running top Y of each entry, starting below the top padding.
        int ltop = getPaddingTop();
        int wt = width - 200;
        for (int i = 1; i <= checkPoints; i++) {
            BazookaText text;
            CircleArea area;

            // For example, changedDate "D" and description "Shipped" give "(D) Shipped".
            String str = "(" + orderTrackingList.get(i - 1).changedDate + ") " + orderTrackingList.get(i - 1).description;

            text = new BazookaText(str, textPaint, wt);
            // Gives each CircleArea its own Paint, so setCirclePaint on one marker leaves the
            // others unchanged.
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.parseColor("#53C358"));
            area = new CircleArea(50, ltop, radius, circlePaint, orderTrackingList.get(i - 1).type);
            // try playing around with this to increase the padding between items
            ltop += (120 > text.staticLayout.getHeight()) ? 160 : text.staticLayout.getHeight() + 20;

            circleAreas.add(area);
            bazookaTexts.add(text);

        }

        // Each bar is 4 pixels wide, centred on the circle, and runs from the circle's bottom edge
        // to the next circle's centre. With centerX 50, centerY 0, radius 25 and the next centerY
        // 160, the rect is (48, 75, 52, 210).
        for (int i = 0; i < checkPoints - 1; i++) {

            RectF rectF = new RectF(circleAreas.get(i).centerX - 2, circleAreas.get(i).centerY + offset + circleAreas.get(i).radius,
                    circleAreas.get(i).centerX + 2, circleAreas.get(i + 1).centerY + offset);
            connectors.add(new Connector(rectF));
        }
        // Height is the last circle's drawn centre plus the last label's height.
        if (circleAreas.size() > 0) {
            this.height = circleAreas.get(circleAreas.size() - 1).centerY + offset
                    + bazookaTexts.get(bazookaTexts.size() - 1).staticLayout.getHeight();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Index into bazookaTexts and connectors, kept in step with circleAreas.
        int count = 0;
        for (CircleArea a : circleAreas) {
            a.draw(canvas); // draws the circle
            // save/restore keeps the label translation from shifting the connector, which uses
            // absolute coordinates.
            canvas.save();

            // Places the label to the right of the marker: with radius 25 it starts at x = 95 and
            // 30 pixels below the stored circle Y.
            int paddingVariable = offset + a.radius + 20;
            canvas.translate(paddingVariable, a.centerY + 30);
            bazookaTexts.get(count).draw(canvas); // draws the text that goes with the circle
            canvas.restore();
            // The last circle has no connector below it.
            if (count < checkPoints - 1) {
                connectors.get(count).draw(canvas); // draws the vertical connector to link one circle with another
            }
            count++;

        }

        barBasePaint.setStrokeWidth(30);
        if (rLeft != 0f && rTop != 0f) {
            canvas.drawLine(rLeft,rTop,rRight,rBottom,barBasePaint);
        }
    }

    /**
     * Content height plus vertical padding, resolved against the parent's constraint.
     */
    private int measureHeight(int heightMeasureSpec) {
        return resolveSizeAndState(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec,
                0);
    }

    private int measureWidth(int widthMeasureSpec) {
        // The requested width is only the horizontal padding, so a wide view needs an exact width
        // from the parent.
        return resolveSizeAndState(getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * Holds the full label layout and a gray layout of its opening characters that is drawn over
     * it.
     */
    private class BazookaText {

        private CharSequence text;
        private StaticLayout staticLayout,staticLayout2;

        BazookaText(CharSequence text, TextPaint paint, int wt) {
            this.text = text;
            // Wraps at wt pixels with 1.2 line spacing and no extra font padding.
            staticLayout = new StaticLayout(text, paint, wt, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
            // Copies the paint so that the gray colour does not change the shared textPaint.
            TextPaint paint1 = new TextPaint(paint);
            paint1.setStrokeWidth(4);
            paint1.setColor(Color.parseColor("#787878"));

            // Builds a second layout from the first 18 characters of the label (the whole label
            // when it is shorter), drawn over the full text in gray.
            staticLayout2 = new StaticLayout(text.toString().substring(0,Math.min(18, text.length())), paint1, wt, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);

        }

        public String toString() {
            return text.toString();
        }

        void draw(Canvas canvas) {

            // The full text is drawn first so that the gray prefix lands on top of it.
            staticLayout.draw(canvas);
            staticLayout2.draw(canvas);
        }
    }

    /**
     * centerY holds the entry's top Y; the circle itself is drawn offset pixels lower.
     */
    private class CircleArea {

        private int centerX;
        private int centerY;
        private int radius;
        private Paint circlePaint;
        private Paint whitePaint;
        private int type = 0;

        CircleArea(int centerX, int centerY, int radius, Paint paint, int type) {

            this.radius = radius;
            this.centerX = centerX;
            this.centerY = centerY;
            this.circlePaint = paint;
            whitePaint = new Paint();
            this.type = type;
            whitePaint.setColor(Color.parseColor("#efefef"));
        }

        public void setCirclePaint(Paint paint) {
            circlePaint = paint;
        }

        public String toString() {
            return "Circle[" + centerX + ", " + centerY + ", " + radius + "]";
        }

        void draw(Canvas canvas) {
            // Type 1 draws a filled disc, a light ring and a smaller disc; with radius 25 and
            // density 1 the radii are 25, 20 and 15. Other types draw, 10 pixels lower, a disc of
            // 15 with a light centre of 10.
            if (type ==1) {
                canvas.drawCircle(centerX, centerY + offset, radius, circlePaint);
                canvas.drawCircle(centerX, centerY + offset, radius - 5 / density, whitePaint);
                canvas.drawCircle(centerX, centerY + offset, radius - 10 / density, circlePaint);

            } else {
                canvas.drawCircle(centerX, centerY + offset + 10, radius - 10 / density, circlePaint);
                canvas.drawCircle(centerX, centerY + offset + 10, radius - 15 / density, whitePaint);

            }


        }

        /**
         * Compares position and radius only; paint and type are ignored.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof CircleArea))
                return false;
            else {
                CircleArea area = (CircleArea) object;
                return (area.centerX == this.centerX && area.centerY == this.centerY && area.radius == this.radius);
            }
        }

    }


    /**
     * A filled, square-cornered bar drawn with the shared barBasePaint.
     */
    private class Connector {

        RectF rectF;

        Connector(RectF rect) {
            this.rectF = rect;
        }

        void draw(Canvas canvas) {
            canvas.drawRoundRect(this.rectF, 0, 0, barBasePaint);
        }
    }

}
