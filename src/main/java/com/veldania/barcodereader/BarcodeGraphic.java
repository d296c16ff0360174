/*
 * Draws one detected barcode as a green outlined box with its raw value beneath it on the camera
 * overlay. The tracker passes each new detection in through updateItem from the detector's thread
 * and asks for a redraw. draw reads the latest value when the overlay repaints, and getBarcode
 * lets other code read it at any time.
 */
package com.veldania.barcodereader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.veldania.barcodereader.camera.GraphicOverlay;

/**
 * Draws the box around a detected barcode and its value on the overlay; it keeps the last
 * barcode seen for its tracker, which the scan screen reads on a tap.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private int id;
    private final Paint rectPaint;
    private final Paint textPaint;
    /**
     * Volatile because the detector's thread writes it while draw and getBarcode read it on
     * another thread.
     */
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#53C358"));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#53C358"));
        textPaint.setTextSize(36.0f);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /**
     * Takes the latest detection of the barcode and redraws.
     */
    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so a concurrent updateItem can't swap the barcode partway
        // through drawing.
        Barcode current = barcode;
        if (current == null || current.getBoundingBox() == null) {
            return;
        }
        RectF rect = new RectF(current.getBoundingBox());
        // Each edge of the detector's box goes through the overlay graphic's translateX/translateY
        // before drawing.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);
        if (current.rawValue != null) {
            // The text's baseline sits at the box's bottom-left corner.
            canvas.drawText(current.rawValue, rect.left, rect.bottom, textPaint);
        }
    }
}
