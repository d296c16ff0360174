/*
 * Follows the same lazy singleton pattern as MediaQueue, but its ConcurrentLinkedQueue holds
 * MyMessage objects, with lmiSet shared through getSet.
 */
package com.soldelor.sdk.pojo;

import android.util.Log;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {
    private static Set<String> lmiSet ;
    private static Queue<MyMessage> queue;
    private static volatile MessageQueue Instance = null;

        private MessageQueue(){
            lmiSet = new HashSet<>();
            queue  = new ConcurrentLinkedQueue<>();

        }

    /**
     * The outer check skips locking once the instance exists; the inner one, under the lock, stops
     * two threads that both saw null from each constructing and replacing the static queue and
     * set.
     */
    public static MessageQueue getInstance() {
        if (Instance == null) {
            synchronized (MessageQueue.class) {
                if (Instance == null) {
                    Instance = new MessageQueue();
                    Log.d("Message queue","singlton called!!!!!!!!!");
                }
            }
        }
        return Instance;
    }
    public static Queue<MyMessage> getQueue() {
        return queue;
    }

    public static Set<String> getSet() {
        return lmiSet;
    }
}
