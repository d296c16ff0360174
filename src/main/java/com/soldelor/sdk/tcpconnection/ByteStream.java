/*
 * Treats a list of ByteBuffers as one stream: append adds chunks at the end, get copies from the
 * front without consuming, and discard or read advance positions and drop chunks once emptied.
 */
package com.soldelor.sdk.tcpconnection;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers a {@link ByteBuffer}-based abstraction of multiple byte chunks.
 */
public class ByteStream {

    private final List<ByteBuffer> queue = new ArrayList<ByteBuffer>();

    public void append(ByteBuffer buffer) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        queue.add(buffer);
    }

    public boolean hasData() {
        int size = queue.size();
        // Empty buffers may sit in the list, so this checks each for remaining bytes rather than
        // testing the list size.
        for (ByteBuffer buffer : queue)
            if (buffer.hasRemaining())
                return true;
        return false;
    }

    /**
     * @return The amount of buffered payload data.
     */
    public int getByteCount() {
        int byteCount = 0;
        int size = queue.size();
        for (ByteBuffer buffer : queue)
            byteCount += buffer.remaining();
        return byteCount;
    }

    /**
     * Gets up to buf.remaining() bytes without consuming them
     *
     * @param buf payload data is written to this
     */
    public void get(ByteBuffer buf) {
        if (buf == null) {
            throw new NullPointerException();
        }
        for (ByteBuffer buffer : queue) {
            // A slice shares content but has its own position, so copying from it leaves queued
            // buffers untouched. Example: buf with room for 4 and chunks of 3 and 5 bytes takes
            // all 3, then limits the second slice to 1.
            ByteBuffer slice = buffer.slice();
            if (slice.remaining() > buf.remaining()) {
                slice.limit(buf.remaining());
                buf.put(slice);
                break;
            } else {
                buf.put(slice);
                if (!buf.hasRemaining()) break;
            }
        }
    }

    /**
     * Discards length bytes
     *
     * @param length number of bytes to be discarded.
     */
    public void discard(int length) {
        int remaining = length;
        while (remaining > 0) {
            // Example: chunks of 3 and 5 bytes, length 4: the first chunk is removed leaving 1,
            // then the second advances by 1. Asking for more than is queued fails at queue.get(0);
            // a negative length skips the loop and reaches the exception.
            ByteBuffer buffer = queue.get(0);
            if (remaining < buffer.remaining()) {
                buffer.position(buffer.position() + remaining);
                remaining = 0;
                break;
            } else {
                remaining -= buffer.remaining();
                queue.remove(0);
            }
        }
        if (remaining != 0)
            throw new SoldeLorException("discarded " + (length - remaining) + "/" + length + " bytes");
    }

    public byte read() {
        ByteBuffer buffer = queue.get(0);
        byte value = buffer.get();
        if (!buffer.hasRemaining()) {
            queue.remove(0);
        }
        return value;
    }
}
