package com.veldania.barcodereader.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.util.Size;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Feeds the frames of a frame source to a detector, at the requested rate and size, on a
 * thread of its own, the way a camera preview would. The camera is a device this host does not
 * have: the frames come from a {@link FrameSource}, by default a stand-in that gives a blank
 * (mid-grey) NV21 image. Focus and flash modes are kept as asked and zoom is tracked, but no
 * hardware is driven.
 */
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /**
     * Where the frames come from: NV21 image data of the given size, or null when there is no
     * frame yet.
     */
    public interface FrameSource {
        byte[] nextFrame(int width, int height);
    }

    /**
     * The stand-in for the camera: every frame is a blank mid-grey NV21 image.
     */
    public static class BlankFrameSource implements FrameSource {
        @Override
        public byte[] nextFrame(int width, int height) {
            byte[] data = new byte[width * height * 3 / 2];
            java.util.Arrays.fill(data, (byte) 0x80);
            return data;
        }
    }

    private static final int MAX_ZOOM = 10;

    private final Object lock = new Object();
    private Detector<?> detector;
    private FrameSource frameSource = new BlankFrameSource();
    private int facing = CAMERA_FACING_BACK;
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;
    private int zoom;
    private Size previewSize;
    private Thread processingThread;
    private volatile boolean active;

    private CameraSource() {
    }

    /**
     * Builds a CameraSource for a detector.
     */
    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            cameraSource = new CameraSource();
            cameraSource.detector = detector;
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            cameraSource.facing = facing;
            return this;
        }

        /**
         * Takes the frames from this source instead of the blank stand-in.
         */
        public Builder setFrameSource(FrameSource frameSource) {
            if (frameSource != null) {
                cameraSource.frameSource = frameSource;
            }
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Stops the frames and releases the detector.
     */
    public void release() {
        synchronized (lock) {
            stop();
            if (detector != null) {
                detector.release();
            }
        }
    }

    /**
     * Starts sending frames to the detector. The preview surface is not drawn on: the frames
     * come from the frame source.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (lock) {
            if (active) {
                return this;
            }
            if (frameSource == null) {
                throw new IOException("No frame source");
            }
            // A portrait screen gets the frame with its long side up, as a rotated camera would.
            int width = Math.max(requestedPreviewWidth, requestedPreviewHeight);
            int height = Math.min(requestedPreviewWidth, requestedPreviewHeight);
            previewSize = new Size(width, height);
            active = true;
            processingThread = new Thread(new FrameProcessingRunnable(), "CameraSource frames");
            processingThread.setDaemon(true);
            processingThread.start();
        }
        return this;
    }

    /**
     * Stops sending frames; start can be called again later.
     */
    public void stop() {
        synchronized (lock) {
            active = false;
            if (processingThread != null) {
                processingThread.interrupt();
                processingThread = null;
            }
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public String getFlashMode() {
        return flashMode;
    }

    /**
     * Zooms in for a scale above 1 and out below it, one step a call, within 0 and the largest
     * zoom; returns the new zoom.
     */
    public int doZoom(float scale) {
        synchronized (lock) {
            if (scale > 1) {
                zoom = Math.min(MAX_ZOOM, zoom + 1);
            } else if (scale < 1) {
                zoom = Math.max(0, zoom - 1);
            }
            return zoom;
        }
    }

    private class FrameProcessingRunnable implements Runnable {
        @Override
        public void run() {
            long frameInterval = (long) (1000 / requestedFps);
            int frameId = 0;
            long start = SystemClock.elapsedRealtime();
            while (active && !Thread.currentThread().isInterrupted()) {
                Size size = previewSize;
                byte[] data = frameSource.nextFrame(size.getWidth(), size.getHeight());
                if (data != null) {
                    try {
                        Frame frame = new Frame.Builder()
                                .setImageData(ByteBuffer.wrap(data), size.getWidth(), size.getHeight(), ImageFormat.NV21)
                                .setId(frameId++)
                                .setTimestampMillis(SystemClock.elapsedRealtime() - start)
                                .setRotation(Frame.ROTATION_90)
                                .build();
                        detector.receiveFrame(frame);
                    } catch (Throwable t) {
                        // A detector whose native part is missing can not take frames; stop.
                        active = false;
                        break;
                    }
                }
                try {
                    Thread.sleep(frameInterval);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
