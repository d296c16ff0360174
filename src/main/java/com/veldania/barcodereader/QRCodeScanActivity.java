package com.veldania.barcodereader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.barcodereader.camera.CameraSource;
import com.veldania.barcodereader.camera.CameraSourcePreview;
import com.veldania.barcodereader.camera.GraphicOverlay;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.Constants;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.io.IOException;

import org.json.JSONObject;

public final class QRCodeScanActivity extends VeldaniaBaseActivity {
    private static final String TAG = "QRCodeScanActivity";

    // constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String BarcodeObject = "Barcode";

    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private CameraSource mCameraSource;
    private TextView tvLearnMore;
    private TextView tvConfirmQrcode;

    // helper objects for detecting taps and pinches.
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    public TextInputLayout tilEtQrcode;
    public EditText etQRCode;
    public OrderItemBean orderItem;

    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Public so callers can use it as the request code when launching this activity for a result.
     */
    public static final int RC_BARCODE_CAPTURE = 9002;
    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Guards against sending the same code repeatedly while a validation request is in flight; it
     * is reset only on failure or error.
     */
    private boolean isScanned = false;
    /**
     * Holds the result intent; it stays null until a successful validation creates it.
     */
    Intent data;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.barcode_capture);

        setToolBar("Scan QR Code or Enter Code");
        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);

        etQRCode = (EditText) findViewById(R.id.et_qrcode);
        tilEtQrcode = (TextInputLayout) findViewById(R.id.til_et_qrcode);

        tvLearnMore = (TextView) findViewById(R.id.tv_learn_more);

        tvLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QRCodeScanActivity.this, QRCodeHelperActivity.class);
                intent.putExtra("ORDER_ITEM",orderItem);
                startActivity(intent);
            }
        });

        tvConfirmQrcode = (TextView) findViewById(R.id.tv_confirm_qrcode);

        etQRCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tilEtQrcode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Exactly six characters counts as valid; any other length shows the error as
                    // the user types.
                    if (etQRCode.getText().toString().length() != 6) {
                        tilEtQrcode.setError("Enter valid QRCode.");
                    } else {
                        tilEtQrcode.setError(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d("In Exception QRCode TextChange");
                }
            }
        });

        tvConfirmQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qrCode = etQRCode.getText().toString();

                try {
                    // Manual entry goes through the same length rule as typing before a request is
                    // sent.
                    if (Utils.objectValidator(qrCode)) {
                        if (qrCode.length() == 6) {
                            try {
                                // orderItem comes from the launching intent; if it was not
                                // supplied this throws and is only logged.
                                validateQRCode(qrCode, orderItem.orderId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            tilEtQrcode.setError("Enter valid QRCode.");
                        }
                    } else {
                        tilEtQrcode.setError("Enter valid QRCode.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, false);
        final boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);
        // Read after the listeners are set up, but before any of them can run, since they fire
        // only on user action or detection.
        orderItem = (OrderItemBean) getIntent().getParcelableExtra("ORDER_ITEM");

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        checkPermissions(new PermissionCheckListener() {
            @Override
            public void onPermissionGranted(boolean allow) {
                if (allow) {
                    // The camera source is created only after permission; onResume may have run
                    // already and found no source.
                    createCameraSource(autoFocus, useFlash);
                } else {
                    finish();
                }
            }
        }, false, 107);

        gestureDetector = new GestureDetector(this, new CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

    }

    /**
     * Passes touch events to the scale and gesture detectors.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean b = scaleGestureDetector.onTouchEvent(e);

        boolean c = gestureDetector.onTouchEvent(e);

        // Both detectors must see every event, so both are called before combining their results.
        return b || c || super.onTouchEvent(e);
    }

    /**
     * Creates the camera source with a barcode detector for QR codes and data matrix codes.
     * <p>
     * Suppressing InlinedApi since there is a check that the minimum version is met before using
     * the constant.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        int barcodeFormats=Barcode.QR_CODE |Barcode.DATA_MATRIX;
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getApplicationContext())
                .setBarcodeFormats(barcodeFormats)
                .build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, new BarcodeGraphicTracker.NewDetectionListener() {
            @Override
            public void onNewDetection(Barcode barcode) {
                // Detection callbacks can arrive for several frames; the flag below lets only the
                // first code trigger a request.
                if (barcode != null) {

                    if (isScanned)
                        return;
                    try {
                        isScanned = true;
                        validateQRCode(barcode.displayValue, orderItem.orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // A sticky broadcast with a null receiver returns the last intent, so a non-null
            // result means storage is currently low.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        } else {
            Logger.d("Test1234","Error in Detection QR COde");
        }

        // Creates the camera source using the back camera.
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(600, 1024)
                .setRequestedFps(15.0f);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A null focus mode leaves the camera's default focus mode.
            builder = builder.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        mCameraSource = builder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            // The dialog is shown but the method continues, so the preview may still be started
            // without Play Services.
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // On failure the source is released and cleared, so later resumes skip starting
                // until it is rebuilt.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * onTap is called to validate the first barcode currently detected.
     *
     * @param rawX - the raw position of the tap
     * @param rawY - the raw position of the tap.
     * @return true if a barcode was found.
     */
    private boolean onTap(float rawX, float rawY) {
        Barcode barcode = null;

        BarcodeGraphic graphic = mGraphicOverlay.getFirstGraphic();
        if (graphic != null) {
            // Only the first graphic on the overlay is used; the tap position is not compared with
            // its location.
            barcode = graphic.getBarcode();

            if (barcode != null) {
                if (isScanned)
                    return false;
                try {
                    isScanned = true;
                    validateQRCode(barcode.displayValue, orderItem.orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d(TAG, "barcode data is null");
            }

        } else {
            Logger.d(TAG, "no barcode detected");
        }
        // Returns true even when a request was already in flight and nothing new was sent.
        return barcode != null;
    }

    public void validateQRCode(final String qrBarcode, String orderId) {

        NetworkRequest.ResponseListener requestListener = new NetworkRequest.ResponseListener<String>() {

            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onResponse(String parseData) {

                Logger.d("Test12345", "parseData = " + parseData);

                try {
                    JSONObject jObject = new JSONObject(parseData);

                    int status = JsonUtils.getInt("status", jObject);

                    String responseString = JsonUtils.getString("response", jObject);

                    // Only a status of 200 with the response text "success" counts as valid;
                    // anything else shows the response text and allows another scan.
                    if (status == 200 && "success".equalsIgnoreCase(responseString)) {

                        // A new intent is built only the first time; later successes reuse the
                        // existing one.
                        if (!Utils.objectValidator(data)) {
                            data = new Intent();
                            Barcode barcode = new Barcode();
                            // This stores the code that was scanned or entered.
                            data.putExtra(BarcodeObject, qrBarcode);
                            data.putExtra("ORDER_ITEM", orderItem);
                        }
                        if (getParent() == null) {
                            // The result is set as cancelled even on success, so callers must read
                            // the extras rather than the result code.
                            setResult(RESULT_CANCELED, data);
                        } else {
                            getParent().setResult(RESULT_CANCELED, data);
                        }
                        finish();
                    } else {

                        // Clearing the flag lets the next detection or tap try again.
                        isScanned = false;
                        Toast.makeText(QRCodeScanActivity.this, responseString, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isScanned = false;
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Test12345", " Error ");

                isScanned = false;
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            // The order id is sent as a number, parsed from the string held in the order item.
            jsonObject.put("order_id", Utils.parseInt(orderId));
            // An empty user id is sent when none is stored.
            jsonObject.put("user_id", SharedPrefUtils.getString(this, "user_id", ""));
            jsonObject.put("qrcode", qrBarcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkRequest upload = new NetworkRequest<String>(this, String.class, requestListener);
        // The request is sent as a secure POST whose body is the JSON built above.
        upload.setSecureRequest(true);
        upload.setRequestMethod(Request.Method.POST);
        Log.d("Test1234567", "Request Body " + jsonObject.toString());
        upload.setBody(jsonObject.toString());
        Log.d("Test1234567", "Url " + Constants.ApiUrl.CHECK_QRCODE);
        upload.execute(Constants.ApiUrl.CHECK_QRCODE);
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps accumulating the scale factor, so onScaleEnd receives the
            // whole pinch.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Does nothing if the camera source was never created or was released after a start failure.
            if (mCameraSource != null) {
                mCameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }
}
