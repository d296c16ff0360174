package com.soldelor.sdk.tcpconnection;

import android.util.Log;

import com.soldelor.android.Constants;
import com.soldelor.android.SoldeLorSDK;
import com.soldelor.sdk.queue.DispatchQueue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The SDK's socket to the chat server, at the address the registration handed out
 * (SoldeLorSDK.getSocketIp and getSocketPort). It sends each packet as one line of UTF-8 text and
 * hands on what the server sends in whole characters. All its work runs on its own dispatch
 * queue, and so do the calls to its delegate. When the socket closes it tells the delegate, which
 * connects again; after failed attempts the next one waits a little longer, up to ten seconds.
 */
public class TcpConnection extends SoldeLorClientAdapter {

    public enum TcpConnectionState {
        TcpConnectionStageIdle,
        TcpConnectionStageConnecting,
        TcpConnectionStageConnected,
        TcpConnectionStageSuspended
    }

    public interface TcpConnectionDelegate {
        void tcpConnectionClosed(TcpConnection connection);

        void tcpConnectionConnected(TcpConnection connection);

        void tcpConnectionQuiackAckReceived(TcpConnection connection, int ack);

        void tcpConnectionReceivedData(TcpConnection connection, ByteBuffer data);

        void tcpConnectionProgressChanged(TcpConnection connection, long written, int totalBytesToRead, int totalBytesWritten);
    }

    private static final String TAG = "TcpConnection";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Idle and Suspended let connect open a new socket; Suspended is also what breakConnection
     * leaves, so that the closing socket is not reported as a drop.
     */
    public volatile TcpConnectionState connectionState = TcpConnectionState.TcpConnectionStageIdle;
    public volatile TcpConnectionDelegate delegate;

    private final DispatchQueue queue;
    private final ByteStream received = new ByteStream();
    private SoldeLorClient client;
    private volatile int failedConnectionCount;
    private int totalBytesWritten;

    public TcpConnection(int connectionId) {
        queue = new DispatchQueue("TcpConnection" + connectionId);
    }

    public void connect() {
        int delay = Math.min(failedConnectionCount, 10) * 1000;
        queue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (connectionState == TcpConnectionState.TcpConnectionStageConnected
                        || connectionState == TcpConnectionState.TcpConnectionStageConnecting) {
                    return;
                }
                closeClient();
                String ip = SoldeLorSDK.getSocketIp();
                int port = SoldeLorSDK.getSocketPort();
                if (ip == null || port == 0) {
                    // not registered yet
                    connectionState = TcpConnectionState.TcpConnectionStageIdle;
                    return;
                }
                if (Constants.DEBUG_VERSION)
                    Log.d(TAG, "connecting to " + ip + ":" + port);
                connectionState = TcpConnectionState.TcpConnectionStageConnecting;
                client = new SoldeLorClient(ip, port);
                client.addListener(TcpConnection.this);
                client.connect();
            }
        }, delay);
    }

    /**
     * Closes the socket without reconnecting; connect opens it again.
     */
    public void breakConnection() {
        queue.postRunnable(new Runnable() {
            @Override
            public void run() {
                connectionState = TcpConnectionState.TcpConnectionStageSuspended;
                closeClient();
            }
        });
    }

    /**
     * Sends one packet. It is dropped when the socket is not connected: the SDK posts its
     * messages over https, and sends its auth packet again on each connection.
     */
    public void sendData(final String data) {
        queue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (client == null || connectionState != TcpConnectionState.TcpConnectionStageConnected) {
                    if (Constants.DEBUG_VERSION)
                        Log.d(TAG, "not connected, packet dropped");
                    return;
                }
                client.write(ByteBuffer.wrap((data + "\n").getBytes(UTF_8)));
            }
        });
    }

    private void closeClient() {
        if (client != null) {
            SoldeLorClient old = client;
            client = null;
            old.dropConnection();
        }
        received.discard(received.getByteCount());
    }

    @Override
    public void connectedClient(final SoldeLorClient soldeLorClient) {
        queue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (soldeLorClient != client) {
                    return;
                }
                connectionState = TcpConnectionState.TcpConnectionStageConnected;
                if (delegate != null) {
                    delegate.tcpConnectionConnected(TcpConnection.this);
                }
            }
        });
    }

    @Override
    public void unconnectableClient(SoldeLorClient soldeLorClient, Exception cause) {
        if (Constants.DEBUG_VERSION)
            Log.d(TAG, "can't connect: " + cause);
        closed(soldeLorClient);
    }

    @Override
    public void disconnectedClient(SoldeLorClient soldeLorClient) {
        closed(soldeLorClient);
    }

    @Override
    public void droppedClient(SoldeLorClient soldeLorClient, IOException cause) {
        super.droppedClient(soldeLorClient, cause);
        closed(soldeLorClient);
    }

    /**
     * A socket that closes before any data came counts as a failed attempt.
     */
    private void closed(final SoldeLorClient soldeLorClient) {
        queue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (soldeLorClient != client) {
                    return;
                }
                client = null;
                received.discard(received.getByteCount());
                failedConnectionCount++;
                connectionState = TcpConnectionState.TcpConnectionStageIdle;
                if (delegate != null) {
                    delegate.tcpConnectionClosed(TcpConnection.this);
                }
            }
        });
    }

    @Override
    public void receivedData(final SoldeLorClient soldeLorClient, final ByteBuffer data) {
        queue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (soldeLorClient != client) {
                    return;
                }
                failedConnectionCount = 0;
                received.append(data);
                ByteBuffer whole = ByteBuffer.allocate(received.getByteCount());
                received.get(whole);
                int length = wholeCharacters(whole.array(), whole.position());
                if (length == 0) {
                    return;
                }
                received.discard(length);
                ByteBuffer chunk = ByteBuffer.wrap(whole.array(), 0, length).slice();
                if (delegate != null) {
                    delegate.tcpConnectionReceivedData(TcpConnection.this, chunk);
                }
            }
        });
    }

    @Override
    public void sentData(SoldeLorClient soldeLorClient, final int length) {
        queue.postRunnable(new Runnable() {
            @Override
            public void run() {
                totalBytesWritten += length;
                if (delegate != null) {
                    delegate.tcpConnectionProgressChanged(TcpConnection.this, length,
                            received.getByteCount(), totalBytesWritten);
                }
            }
        });
    }

    /**
     * The number of leading bytes of the first count bytes of utf8 that end on a whole UTF-8
     * character.
     */
    private static int wholeCharacters(byte[] utf8, int count) {
        int start = count - 1;
        // back over the continuation bytes (10xxxxxx) of the last character
        while (start >= 0 && count - start <= 4 && (utf8[start] & 0xC0) == 0x80) {
            start--;
        }
        if (start < 0) {
            return count;
        }
        int lead = utf8[start] & 0xFF;
        int needed = lead < 0x80 ? 1 : lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        return start + needed <= count ? count : start;
    }
}
