/*
 * Starts the camera only once two things hold in either order: start has been requested, and the
 * preview surface exists. start sets startRequested, the surface callback sets surfaceAvailable,
 * and both of them, plus every layout pass, call startIfReady. Once the source starts, the overlay
 * gets the frame size turned to match the screen, along with the facing. stop halts the source but
 * keeps it; release frees it and drops the reference.
 */
package com.veldania.barcodereader.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Holds the camera preview surface and starts the camera source once the surface exists; the
 * overlay laid over it learns the frame size and facing. Children (the surface and the
 * overlay) fill the view.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView surfaceView;
    /**
     * Set by start and cleared once startIfReady has started the source, so a later surface
     * creation or layout does not start it again.
     */
    private boolean startRequested;
    /**
     * Follows the surface lifecycle reported by SurfaceCallback; the source is only handed the
     * holder while this is true.
     */
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRequested = false;
        surfaceAvailable = false;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * A null source stops the one held and then clears the reference. A non-null source is stored,
     * marked as requested and started now if the surface exists; otherwise it starts from the
     * surface callback or the next layout.
     */
    public void start(CameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /**
     * The overlay is stored before starting so that startIfReady can give it the frame size in the
     * same call.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        start(cameraSource);
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // Example: a 1280x720 preview gives min 720 and max 1280, so portrait passes 720
                // by 1280 and landscape passes 1280 by 720.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    // The frame is rotated for a portrait screen, so width and height swap.
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                // Drops graphics from any earlier start, since the frame size they were mapped
                // with may have changed.
                overlay.clear();
            }
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // The source stays stopped; the next start tries again.
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Each layout pass is one more chance to run a pending start.
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.layout(0, 0, width, height);
        }
        try {
            startIfReady();
        } catch (IOException e) {
            // As above.
        }
    }

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    private boolean isPortraitMode() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
