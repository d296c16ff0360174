package com.veldania.barcodereader.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera source on the host's stand-in camera: it opens the back camera with the supported
 * preview size and frame rate nearest the ones asked, shows the preview on the surface, gives the
 * camera its frame buffers, hands a preview frame to the detector, and releases the camera on stop.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSourceTest {

    private CameraSource cameraSource;

    @After
    public void releaseCamera() {
        if (cameraSource != null) {
            cameraSource.release();
        }
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void previewFramesReachTheDetectorAndStopReleasesTheCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        final CountDownLatch frameSeen = new CountDownLatch(1);
        final Frame[] received = new Frame[1];
        Detector<String> detector = new Detector<String>() {
            @Override
            public SparseArray<String> detect(Frame frame) {
                received[0] = frame;
                frameSeen.countDown();
                return new SparseArray<>();
            }
        };
        detector.setProcessor(new Detector.Processor<String>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<String> detections) {
            }
        });

        Context context = RuntimeEnvironment.getApplication();
        cameraSource = new CameraSource.Builder(context, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
        SurfaceHolder holder = new SurfaceView(context).getHolder();
        cameraSource.start(holder);

        Camera camera = openedCamera(cameraSource);
        assertNotNull("the camera is open", camera);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        assertEquals(holder, shadowCamera.getPreviewDisplay());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The stand-in camera offers 320x240 and 640x480, and 15 or 10-30 fps.
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(480, parameters.getPreviewSize().height);
        int[] fps = new int[2];
        parameters.getPreviewFpsRange(fps);
        assertEquals(15000, fps[0]);
        assertEquals(15000, fps[1]);
        assertEquals(640, cameraSource.getPreviewSize().getWidth());
        assertEquals(90, shadowCamera.getDisplayOrientation());

        assertFalse(shadowCamera.getAddedCallbackBuffers().isEmpty());
        byte[] buffer = shadowCamera.getAddedCallbackBuffers().get(0);
        assertTrue(buffer.length >= 640 * 480 * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8);
        shadowCamera.invokePreviewCallback(buffer);
        assertTrue("the detector gets the frame", frameSeen.await(10, TimeUnit.SECONDS));
        assertEquals(640, received[0].getMetadata().getWidth());
        assertEquals(480, received[0].getMetadata().getHeight());
        assertEquals(1, received[0].getMetadata().getRotation());

        cameraSource.stop();
        assertTrue("stop releases the camera", shadowCamera.isReleased());
        assertFalse(shadowCamera.isPreviewing());
    }

    private static Camera openedCamera(CameraSource source) throws Exception {
        Field field = CameraSource.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(source);
    }
}
