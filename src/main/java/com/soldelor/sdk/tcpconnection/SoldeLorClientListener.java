package com.soldelor.sdk.tcpconnection;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Events of a SoldeLorClient. They come on the client's reading thread.
 */
public interface SoldeLorClientListener {

    /**
     * The socket is open.
     */
    void connectedClient(SoldeLorClient soldeLorClient);

    /**
     * The socket could not be opened.
     */
    void unconnectableClient(SoldeLorClient soldeLorClient, Exception cause);

    /**
     * The socket was closed, by dropConnection or by the server.
     */
    void disconnectedClient(SoldeLorClient soldeLorClient);

    /**
     * The socket broke while reading or writing.
     */
    void droppedClient(SoldeLorClient soldeLorClient, IOException cause);

    /**
     * Bytes read from the socket, as they came; a buffer may end inside a character.
     */
    void receivedData(SoldeLorClient soldeLorClient, ByteBuffer data);

    /**
     * length bytes were written to the socket.
     */
    void sentData(SoldeLorClient soldeLorClient, int length);
}
