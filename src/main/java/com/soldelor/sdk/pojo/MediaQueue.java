/*
 * Keeps one process-wide queue of MediaData plus a set of strings, created lazily by getInstance
 * with double-checked locking on a volatile reference.
 */
package com.soldelor.sdk.pojo;

import android.util.Log;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaQueue {
    private static Set<String> lmiSet ;
    private static Queue<MediaData> queue;
    private static volatile MediaQueue Instance = null;

    private MediaQueue(){
        lmiSet = new HashSet<>();
        queue  = new ConcurrentLinkedQueue<>();

    }

    public static MediaQueue getInstance() {
        if (Instance == null) {
            synchronized (MediaQueue.class) {
                if (Instance == null) {
                    Instance = new MediaQueue();
                    Log.d("Message queue","singlton called!!!!!!!!!");
                }
            }
        }
        return Instance;
    }
    /**
     * The static queue and set are assigned in the constructor, so both getters return null until
     * getInstance has been called once.
     */
    public static Queue<MediaData> getQueue() {
        return queue;
    }

    public static Set<String> getSet() {
        return lmiSet;
    }
}
