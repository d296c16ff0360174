/*
 * Lazily created singleton holding a process-wide ConcurrentLinkedQueue of MyMessage and a set of
 * strings. Both fields are static and are created only by the private constructor, so getQueue and
 * getSet return null until getInstance has run once.
 */
package com.soldelor.sdk.mediaqueue;

import android.util.Log;

import com.soldelor.sdk.pojo.MyMessage;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile  MessageQueue Instance;
    private static Queue<MyMessage> queue;
    private static Set<String> lmiSet;
    private MessageQueue()
    {
        lmiSet = new HashSet<>();
        queue = new ConcurrentLinkedQueue<>();
    }

    public static MessageQueue getInstance()
    {
        if(Instance == null)
        {
            synchronized (MessageQueue.class)
            {
                if(Instance == null)
                {
                    Instance = new MessageQueue();
                    Log.d("Message queue", "singlton called!!!!!!!!!");
                }
            }
        }
        return Instance;
    }

    public static Queue<MyMessage> getQueue()
    {
        return queue;
    }

    public static Set<String> getSet()
    {
        return lmiSet;
    }
}
