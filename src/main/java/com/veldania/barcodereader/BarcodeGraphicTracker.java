/*
 * Receives the detector's callbacks for one barcode and keeps its graphic in step with them. A new
 * id is set on the graphic and reported to the listener. Each update adds the graphic and gives it
 * the latest barcode. A missed frame or the end of tracking takes the graphic off the overlay.
 */
package com.veldania.barcodereader;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.veldania.barcodereader.camera.GraphicOverlay;

/**
 * Follows one barcode across frames: shows its graphic while it is in view, removes it when it
 * is gone, and tells the listener of every new barcode.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    /**
     * Hears of each barcode when it is first detected.
     */
    public interface NewDetectionListener {
        void onNewDetection(Barcode barcode);
    }

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeGraphic graphic;
    private final NewDetectionListener listener;

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, NewDetectionListener listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        // The graphic is not added here; it appears only when onUpdate adds it.
        graphic.setId(id);
        if (listener != null) {
            listener.onNewDetection(item);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        // Added on every update, so a graphic that onMissing removed comes back when the barcode
        // is seen again.
        overlay.add(graphic);
        graphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        overlay.remove(graphic);
    }

    @Override
    public void onDone() {
        overlay.remove(graphic);
    }
}
