/*
 * Implements the SoldeLorClientListener callbacks with empty bodies, so a subclass can override
 * only the events it needs; the only callback with behaviour here is the dropped-connection one,
 * which writes a debug log entry.
 */
package com.soldelor.sdk.tcpconnection;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Default SoldeLor Client Adapter
 */
public class SoldeLorClientAdapter implements SoldeLorClientListener {
    @Override
    public void connectedClient(SoldeLorClient soldeLorClient) {

    }

    @Override
    public void unconnectableClient(SoldeLorClient soldeLorClient, Exception cause) {

    }

    @Override
    public void disconnectedClient(SoldeLorClient soldeLorClient) {

    }

    @Override
    public void droppedClient(SoldeLorClient soldeLorClient, IOException cause) {
        // A null cause skips logging; the tag is the runtime class name, so subclasses log under
        // their own name.
        if (cause != null) {
            Log.d(getClass().getName(), "connection dropped");
        }
    }

    @Override
    public void receivedData(SoldeLorClient soldeLorClient, ByteBuffer data) {

    }

    @Override
    public void sentData(SoldeLorClient soldeLorClient, int length) {

    }
}
