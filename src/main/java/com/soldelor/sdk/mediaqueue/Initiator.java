/*
 * Keeps one shared LinkedBlockingQueue of MediaData behind a lazily made singleton. The private
 * constructor stores the queue in a static field, so the queue exists only after the first
 * getInstance. The queue is unbounded, so adding to it never blocks.
 */
package com.soldelor.sdk.mediaqueue;

import com.soldelor.sdk.pojo.MediaData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the process-wide queue of media messages waiting for upload, which MultiMediaMsgConsumer
 * takes from. getQueue returns null until getInstance has run once.
 */
public class Initiator {

    /**
     * volatile lets another thread see Instance, and with it the queue, only after the constructor
     * has finished.
     */
    private static volatile Initiator Instance;
    private static BlockingQueue<MediaData> queue;

    private Initiator() {
        queue = new LinkedBlockingQueue<>();
    }

    public static Initiator getInstance() {
        if (Instance == null) {
            synchronized (Initiator.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // still make only one queue.
                if (Instance == null) {
                    Instance = new Initiator();
                }
            }
        }
        return Instance;
    }

    public static BlockingQueue<MediaData> getQueue() {
        return queue;
    }
}
