/*
 * Gives every barcode the detector starts tracking a fresh graphic and tracker. All of them draw
 * on the same overlay and report to the same listener.
 */
package com.veldania.barcodereader;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.veldania.barcodereader.camera.GraphicOverlay;

/**
 * Makes a tracker, with its own graphic on the overlay, for each barcode the detector finds.
 */
class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private final BarcodeGraphicTracker.NewDetectionListener listener;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, BarcodeGraphicTracker.NewDetectionListener listener) {
        this.graphicOverlay = graphicOverlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A new graphic per barcode keeps each box and value separate, so several barcodes can
        // show at once.
        BarcodeGraphic graphic = new BarcodeGraphic(graphicOverlay);
        return new BarcodeGraphicTracker(graphicOverlay, graphic, listener);
    }
}
