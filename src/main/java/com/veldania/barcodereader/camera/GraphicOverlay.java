/*
 * One lock guards the graphic list and the camera info, and onDraw holds that same lock. Every
 * change ends with postInvalidate, which may be called off the UI thread, so the view redraws with
 * the new state. The scale factors are recomputed at each draw from the view size and the frame
 * size, and graphics read them through their mapping helpers during that draw.
 */
package com.veldania.barcodereader.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview holding one graphic for each item the detector tracks
 * (a barcode, here). It knows the size and facing of the camera frames, so that a graphic can
 * map frame coordinates to view coordinates.
 *
 * @param <T> the type of graphic it holds
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    private int previewWidth;
    /**
     * These stay 1.0 until the first draw after setCameraInfo, so until then graphics map frame
     * pixels one to one.
     */
    private float widthScaleFactor = 1.0f;
    private int previewHeight;
    private float heightScaleFactor = 1.0f;
    private int facing = CameraSource.CAMERA_FACING_BACK;
    private final List<T> graphics = new ArrayList<>();

    /**
     * Something drawn on the overlay, in frame coordinates that it maps with the helpers below.
     */
    public static abstract class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draws the graphic on the overlay's canvas.
         */
        public abstract void draw(Canvas canvas);

        /**
         * A horizontal length in frame pixels, in view pixels.
         */
        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor;
        }

        /**
         * A vertical length in frame pixels, in view pixels.
         */
        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        /**
         * An x of the frame in the view, mirrored for the front camera.
         */
        public float translateX(float x) {
            // Example: a 640-wide frame in a 1080-wide view scales by 1.6875, so x 100 maps to
            // 168.75, or to 1080 - 168.75 = 911.25 for the front camera.
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        /**
         * A y of the frame in the view.
         */
        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The graphic added first that is still shown, or null.
     */
    public T getFirstGraphic() {
        synchronized (lock) {
            // Reads under the lock so that a concurrent add or remove cannot change the list
            // between the check and the get.
            return graphics.isEmpty() ? null : graphics.get(0);
        }
    }

    /**
     * Size and facing of the camera frames, which the graphics map from.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero size means setCameraInfo has not run yet; the factors then keep their last
            // values instead of dividing by zero.
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / (float) previewWidth;
                heightScaleFactor = (float) getHeight() / (float) previewHeight;
            }
            // Drawing inside the lock keeps the list, and the factors the graphics read, steady
            // for the whole pass.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
