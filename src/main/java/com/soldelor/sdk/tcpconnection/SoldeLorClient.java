package com.soldelor.sdk.tcpconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One TCP connection to the chat server. connect opens it on a thread of its own, which then
 * reads until the socket closes; every event goes to the listeners. A client is used once: after
 * it is closed, a new one is made.
 */
public class SoldeLorClient {

    private static final int CONNECT_TIMEOUT = 15000;

    private final String host;
    private final int port;
    private final List<SoldeLorClientListener> listeners = new CopyOnWriteArrayList<SoldeLorClientListener>();
    private final Socket socket = new Socket();
    private OutputStream out;
    private volatile boolean dropped;

    public SoldeLorClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void addListener(SoldeLorClientListener listener) {
        listeners.add(listener);
    }

    public void connect() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "SoldeLorClient " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        InputStream in;
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setKeepAlive(true);
            synchronized (this) {
                out = socket.getOutputStream();
            }
            in = socket.getInputStream();
        } catch (Exception e) {
            closeSocket();
            for (SoldeLorClientListener listener : listeners) {
                listener.unconnectableClient(this, e);
            }
            return;
        }
        for (SoldeLorClientListener listener : listeners) {
            listener.connectedClient(this);
        }
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                ByteBuffer data = ByteBuffer.allocate(read);
                data.put(buffer, 0, read);
                data.flip();
                for (SoldeLorClientListener listener : listeners) {
                    listener.receivedData(this, data.duplicate());
                }
            }
            closeSocket();
            for (SoldeLorClientListener listener : listeners) {
                listener.disconnectedClient(this);
            }
        } catch (IOException e) {
            closeSocket();
            for (SoldeLorClientListener listener : listeners) {
                if (dropped) {
                    listener.disconnectedClient(this);
                } else {
                    listener.droppedClient(this, e);
                }
            }
        }
    }

    /**
     * Writes the remaining bytes of data. A failed write closes the socket, and the reading
     * thread then reports the drop.
     */
    public synchronized void write(ByteBuffer data) {
        if (out == null) {
            throw new SoldeLorException("not connected");
        }
        int length = data.remaining();
        try {
            byte[] bytes = new byte[length];
            data.get(bytes);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            closeSocket();
            return;
        }
        for (SoldeLorClientListener listener : listeners) {
            listener.sentData(this, length);
        }
    }

    /**
     * Closes the connection; the listeners hear of it as a disconnection.
     */
    public void dropConnection() {
        dropped = true;
        closeSocket();
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
