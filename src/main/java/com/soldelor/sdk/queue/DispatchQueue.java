/*
 * Runs a dedicated thread with an Android Looper and lets other threads queue Runnables onto it,
 * at once or after a delay. The constructor starts the thread; run creates the Handler and wakes
 * any caller that posted before it existed, so posting right after construction blocks briefly
 * instead of failing.
 */
package com.soldelor.sdk.queue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DispatchQueue extends Thread {

    public Handler handler;
    private final Object handlerSyncObject = new Object();

    public DispatchQueue (final String threadName) {
        setName(threadName);
        start();
    }

    private void sendMessage(Message msg, int delay) {
        if (handler == null) {
            try {
                synchronized (handlerSyncObject) {
                    // re-check under the lock so a notify sent before waiting is not missed
                    while (handler == null) {
                        handlerSyncObject.wait();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            if (delay <= 0) {
                handler.sendMessage(msg);
            } else {
                handler.sendMessageDelayed(msg, delay);
            }
        }
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    /**
     * Delays are in milliseconds; zero or negative posts at once. If the wait is interrupted the
     * Throwable is printed and, with handler still null, the runnable is not posted.
     */
    public void postRunnable(Runnable runnable, int delay) {
        if (handler == null) {
            try {
                synchronized (handlerSyncObject) {
                    // re-check under the lock so a notify sent before waiting is not missed
                    while (handler == null) {
                        handlerSyncObject.wait();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            if (delay <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delay);
            }
        }
    }

    @Override
    public void run() {

    Looper.prepare();
    // The no-argument Handler binds to the Looper prepared just above on this thread, so every
    // posted runnable executes on this thread.
    handler = new Handler();
    synchronized (handlerSyncObject) {
        handlerSyncObject.notifyAll();
    }
    Looper.loop();

    }
}
