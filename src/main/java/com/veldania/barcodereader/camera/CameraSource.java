/*
 * Builder collects the options and creates the single FrameProcessingRunnable. start opens and
 * configures the camera (createCamera, then setUp), begins the preview and starts a processing
 * thread. The camera's preview callback queues each filled buffer through setNextFrame, and run
 * passes it to the detector before returning the buffer to the camera. stop ends the thread,
 * forgets the buffers and releases the camera; release also releases the detector, so it comes
 * last. cameraLock guards the camera's lifecycle, and frameLock guards the single pending frame
 * shared by the callback and the processing thread.
 */
package com.veldania.barcodereader.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the device camera (android.hardware.Camera) and hands its preview frames to a detector
 * on a thread of its own. The camera is opened with the requested facing, preview size, frame
 * rate, focus mode and flash mode (each as near as the camera supports), shows its preview on the
 * given surface, and is released when the source stops. Frames that come while the detector is
 * busy replace the one waiting, so the detector always gets the newest frame.
 */
public class CameraSource {

    /**
     * These are Camera's own constants, so they compare directly with CameraInfo.facing.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private static final String TAG = "CameraSource";

    /**
     * Serialises start, stop, zoom and release, so none of them runs against a half-opened or
     * released camera.
     */
    private final Object cameraLock = new Object();
    private Context context;
    private Detector<?> detector;
    /**
     * Volatile because run reads it without cameraLock when it hands a buffer back.
     */
    private volatile Camera camera;
    private int facing = CAMERA_FACING_BACK;
    /**
     * Quarter turns from 0 to 3. setRotation stores the value and every Frame carries it.
     */
    private int rotation;
    /**
     * These are requests only; setUp picks the nearest values the camera supports.
     */
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;
    /**
     * The size the camera actually uses, set by setUp; null until the first start.
     */
    private Size previewSize;
    /**
     * A new thread is made on every start, while the same runnable is reused each time.
     */
    private Thread processingThread;
    private FrameProcessingRunnable frameProcessor;
    /**
     * Maps each array given to the camera to the ByteBuffer that wraps it. A frame whose array is
     * missing from the map is skipped, which stop relies on when it clears the map.
     */
    private final Map<byte[], ByteBuffer> bytesToByteBuffer = new IdentityHashMap<>();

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
            cameraSource.context = context;
            cameraSource.detector = detector;
        }

        public Builder setRequestedFps(float fps) {
            // Zero and negative rates are refused, so selectPreviewFpsRange always has a positive
            // target.
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            cameraSource.requestedFps = fps;
            return this;
        }

        /**
         * A Camera.Parameters focus mode, or null for the camera's own.
         */
        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        /**
         * A Camera.Parameters flash mode, or null for the camera's own.
         */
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
            // Only the two known facings are accepted. getIdForRequestedCamera later picks the
            // first camera with that facing.
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            cameraSource.facing = facing;
            return this;
        }

        public CameraSource build() {
            // The runnable is made once here and serves every later start and stop.
            cameraSource.frameProcessor = cameraSource.new FrameProcessingRunnable();
            return cameraSource;
        }
    }

    /**
     * Stops the camera and releases the detector.
     */
    public void release() {
        synchronized (cameraLock) {
            // stop runs first, so the processing thread has ended before the detector is released.
            stop();
            frameProcessor.release();
        }
    }

    /**
     * Opens the camera and starts its preview on the surface and its frames to the detector.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            // The camera is already open, so a second start does nothing and returns the same
            // source.
            if (camera != null) {
                return this;
            }
            camera = createCamera();
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                // After a failed preview the camera is still open, so stop releases it before the
                // error is passed on. Runtime errors are wrapped as IOException, giving callers
                // one error type.
                stop();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            processingThread = new Thread(frameProcessor, "CameraSource frames");
            // Set active before the thread starts, because run returns at once when it finds the
            // runnable inactive, as an earlier stop leaves it.
            frameProcessor.setActive(true);
            processingThread.start();
        }
        return this;
    }

    /**
     * Stops the frames and releases the camera; start can be called again later.
     */
    public void stop() {
        synchronized (cameraLock) {
            // Wakes the processing thread from its wait so it can return.
            frameProcessor.setActive(false);
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Frame processing thread interrupted on release.");
                    // The interrupt flag is restored, and stop goes on to release the camera
                    // without waiting further.
                    Thread.currentThread().interrupt();
                }
                processingThread = null;
            }
            // The old buffers are forgotten, so setNextFrame skips any frame still arriving in
            // them; the next start registers new ones.
            bytesToByteBuffer.clear();
            if (camera != null) {
                camera.stopPreview();
                // The callback is cleared before release, so no more frames reach the runnable.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Zooms in for a scale above 1 and out below it, by a step in proportion to the scale, within
     * the camera's zoom range; returns the new zoom (0 when the camera is not open or can't zoom).
     */
    public int doZoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                Log.w(TAG, "Zoom is not supported on this device");
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom() + 1;
            // Example with maxZoom 30 and zoom 4, so currentZoom is 5. A scale of 1.5 gives 5 +
            // 1.5 × 3 = 9.5, which rounds to 10, so the zoom becomes 9. A scale of 0.5 gives 2.5,
            // which rounds to 3, so the zoom becomes 2.
            float newZoom = scale > 1 ? currentZoom + scale * (maxZoom / 10f) : currentZoom * scale;
            int zoom = Math.round(newZoom) - 1;
            // Clamped to 0..maxZoom, so a large pinch stops at the camera's limit.
            zoom = Math.max(0, Math.min(maxZoom, zoom));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }

    /**
     * Opens the camera of the requested facing and sets its preview size, frame rate, rotation,
     * focus and flash modes and frame buffers.
     */
    private Camera createCamera() throws IOException {
        int cameraId = getIdForRequestedCamera(facing);
        // No camera on the device has the requested facing.
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // Camera.open throws a runtime error when the camera can't be opened, for example when
            // it is in use. It is passed on as IOException, the same type start reports.
            throw new IOException("Could not open camera " + cameraId, e);
        }
        try {
            setUp(opened, cameraId);
        } catch (RuntimeException e) {
            // A camera that opened but could not be set up is released here, because start never
            // receives it.
            opened.release();
            throw new IOException("Could not set up camera " + cameraId, e);
        }
        return opened;
    }

    private void setUp(Camera opened, int cameraId) {
        Camera.Parameters parameters = opened.getParameters();
        Camera.Size size = selectPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            // previewSize sets the size of the frame buffers and of every Frame, so it must match
            // the size the camera really uses.
            previewSize = new Size(size.width, size.height);
        } else {
            // With no supported sizes listed, the camera's current size is kept, or the requested
            // size when even that is missing.
            Camera.Size current = parameters.getPreviewSize();
            previewSize = current != null
                    ? new Size(current.width, current.height)
                    : new Size(requestedPreviewWidth, requestedPreviewHeight);
        }
        int[] fpsRange = selectPreviewFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 is the format the buffers are sized for and the Frame is built with.
        parameters.setPreviewFormat(ImageFormat.NV21);
        setRotation(opened, parameters, cameraId);

        // An unsupported focus or flash mode is logged and left at the camera's own setting rather
        // than treated as an error.
        if (focusMode != null) {
            if (isSupported(parameters.getSupportedFocusModes(), focusMode)) {
                parameters.setFocusMode(focusMode);
            } else {
                Log.i(TAG, "Camera focus mode: " + focusMode + " is not supported on this device.");
            }
        }
        if (flashMode != null) {
            if (isSupported(parameters.getSupportedFlashModes(), flashMode)) {
                parameters.setFlashMode(flashMode);
            } else {
                Log.i(TAG, "Camera flash mode: " + flashMode + " is not supported on this device.");
            }
        }
        // None of the choices above take effect until this call.
        opened.setParameters(parameters);

        // Four buffers: one the detector works on, one waiting for it and two the camera fills.
        opened.setPreviewCallbackWithBuffer(new CameraPreviewCallback());
        for (int i = 0; i < 4; i++) {
            opened.addCallbackBuffer(createPreviewBuffer(previewSize));
        }
    }

    private static boolean isSupported(List<String> modes, String mode) {
        // A camera that lists no modes at all counts as supporting none.
        return modes != null && modes.contains(mode);
    }

    private static int getIdForRequestedCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The first camera with the facing wins; -1 comes back when none matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported preview size nearest the requested one (the camera's sizes are landscape, so
     * a portrait request is compared with its sides swapped).
     */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        int wantedWidth = Math.max(requestedPreviewWidth, requestedPreviewHeight);
        int wantedHeight = Math.min(requestedPreviewWidth, requestedPreviewHeight);
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Example: a request of 1024x768 against sizes 1280x720 and 960x720 scores 256+48=304
            // and 64+48=112, so 960x720 is picked. On a tie the earlier size stays, and an empty
            // list gives null.
            int diff = Math.abs(size.width - wantedWidth) + Math.abs(size.height - wantedHeight);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * The supported frame rate range (in fps * 1000) nearest the requested rate.
     */
    private int[] selectPreviewFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // Example: 30 fps becomes 30000. Against the ranges [15000, 30000] (diff 15000) and
        // [30000, 30000] (diff 0), the second wins.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int minDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                best = range;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * Turns the preview to the screen's rotation and keeps the frames' rotation for the detector.
     */
    private void setRotation(Camera opened, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Rotation 0 falls to the default branch and leaves degrees at 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int angle;
        int displayAngle;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the screen rotation is added to the sensor orientation. For example,
            // sensor 270 at rotation 0 gives angle 270 and display angle 90, so rotation is 3.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // the front camera's preview is mirrored
        } else {
            // Back camera: the screen rotation is subtracted, and adding 360 keeps the remainder
            // non-negative. For example, sensor 90 at rotation 0 gives 90 for both angles, so
            // rotation is 1.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // Frame rotations count quarter turns.
        rotation = angle / 90;
        // The display angle turns only the preview on screen. parameters.setRotation turns the
        // camera's reported picture and takes effect when setUp calls setParameters.
        opened.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /**
     * A buffer for one NV21 preview frame, kept with the ByteBuffer the detector reads it through.
     */
    private byte[] createPreviewBuffer(Size size) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        // Worked in long so a large size can't overflow int. Example: 1024x768 at NV21's 12 bits
        // per pixel is 9,437,184 bits, which gives 1,179,648 bytes plus one more.
        long sizeInBits = (long) size.getHeight() * size.getWidth() * bitsPerPixel;
        int bufferSize = (int) Math.ceil(sizeInBits / 8.0d) + 1;
        byte[] byteArray = new byte[bufferSize];
        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
        // Registered so that setNextFrame accepts this array and finds its wrapper.
        bytesToByteBuffer.put(byteArray, buffer);
        return byteArray;
    }

    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Only queues the frame and returns; detection happens on the processing thread.
            frameProcessor.setNextFrame(data, camera);
        }
    }

    /**
     * Hands the newest preview frame to the detector, one at a time, while the source is active;
     * each buffer goes back to the camera once it is done with.
     */
    private class FrameProcessingRunnable implements Runnable {
        /**
         * Frame timestamps count from when this runnable was made, not from each start.
         */
        private final long startTimeMillis = SystemClock.elapsedRealtime();
        private final Object frameLock = new Object();
        private boolean active = true;
        private long pendingTimeMillis;
        /**
         * Goes up with each accepted frame and keeps counting across stop and start.
         */
        private int pendingFrameId = 0;
        private ByteBuffer pendingFrameData;

        void release() {
            detector.release();
        }

        void setActive(boolean active) {
            synchronized (frameLock) {
                this.active = active;
                frameLock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (frameLock) {
                // A frame still waiting is dropped and its buffer goes back to the camera, so only
                // the newest frame is ever pending.
                if (pendingFrameData != null) {
                    camera.addCallbackBuffer(pendingFrameData.array());
                    pendingFrameData = null;
                }
                ByteBuffer buffer = bytesToByteBuffer.get(data);
                // Frames in buffers that stop has cleared are dropped here.
                if (buffer == null) {
                    Log.d(TAG, "Skipping frame: it is not in a buffer this source gave the camera.");
                    return;
                }
                pendingTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
                pendingFrameId++;
                pendingFrameData = buffer;
                // Wakes run if it is waiting for a frame.
                frameLock.notifyAll();
            }
        }

        @Override
        public void run() {
            Frame outputFrame;
            ByteBuffer data;
            while (true) {
                synchronized (frameLock) {
                    // Waits until a frame is pending or the source is stopped. The loop also
                    // covers wakeups that bring neither.
                    while (active && pendingFrameData == null) {
                        try {
                            frameLock.wait();
                        } catch (InterruptedException e) {
                            Log.d(TAG, "Frame processing loop terminated.", e);
                            return;
                        }
                    }
                    // On stop the thread returns even with a frame pending, and that buffer is not
                    // handed back to the camera that stop is about to release.
                    if (!active) {
                        return;
                    }
                    // Built under the lock, and the pending slot is then emptied, so the camera
                    // can queue the next frame while this one is being detected.
                    outputFrame = new Frame.Builder()
                            .setImageData(pendingFrameData, previewSize.getWidth(),
                                    previewSize.getHeight(), ImageFormat.NV21)
                            .setId(pendingFrameId)
                            .setTimestampMillis(pendingTimeMillis)
                            .setRotation(rotation)
                            .build();
                    data = pendingFrameData;
                    pendingFrameData = null;
                }
                try {
                    // Detection runs outside frameLock, so a slow detector never holds up
                    // setNextFrame.
                    detector.receiveFrame(outputFrame);
                } catch (Throwable t) {
                    // A failure in the detector is logged, and the loop goes on with the next
                    // frame.
                    Log.e(TAG, "Exception thrown from receiver.", t);
                } finally {
                    // stop() waits for this thread before it releases the camera.
                    Camera running = camera;
                    // The camera is read once. If stop has already cleared it, the buffer is not
                    // handed back.
                    if (running != null) {
                        running.addCallbackBuffer(data.array());
                    }
                }
            }
        }
    }
}
