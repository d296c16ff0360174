/*
 * Drains a shared BlockingQueue of MediaData on its own thread and prints each item's message cmi
 * to standard output. take blocks while the queue is empty, and an interruption ends both the loop
 * and the run.
 */
package com.soldelor.sdk.mediaqueue;

import com.soldelor.sdk.pojo.MediaData;

import java.util.concurrent.BlockingQueue;

public class MessageConsumer implements Runnable {
    private BlockingQueue<MediaData> queue;

    public MessageConsumer(BlockingQueue<MediaData> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        try  {
            while (true) {
                MediaData data = queue.take();
                if(data == null) return;
                System.out.println("Data:->" + data.getMessage().getCmi());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
