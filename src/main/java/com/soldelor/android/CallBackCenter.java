/*
 * Process-wide event hub that maps integer ids to observer lists and delivers each post
 * synchronously on the caller's thread. postNotificationName casts every observer to
 * CallBackCenterDelegate, so anything registered must implement it. Adds and removes requested
 * while a post is running, including from inside a callback, are parked and applied once the
 * outermost post ends, so the list being iterated is never changed mid-loop. All state is guarded
 * by the lock on the observers map.
 */
package com.soldelor.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallBackCenter {
    public static final int addedInQueue = 50011;
    public static final int albumsDidLoaded = 500012;
    public static final int newMessageReceived = 50004;
    public static final int onDeliveredMessage = 50010;
    public static final int onFailure = 50009;
    public static final int onFailureRep = 50006;
    public static final int onSuccess = 50008;
    public static final int onSucessRep = 50007;
    public static final int updateMessage = 50005;
    /**
     * Volatile so the double-checked read in getInstance never sees a half-built instance.
     */
    private static volatile CallBackCenter Instance;
    /**
     * Keyed by id, so a second deferred add for the same id replaces the first.
     */
    private HashMap<Integer, Object> addAfterBroadcast = new HashMap<Integer, Object>();
    /**
     * Nesting depth of postNotificationName; re-entry from a callback is possible because the
     * monitor is reentrant.
     */
    private int broadcasting = 0;
    private HashMap<Integer, Object> removeAfterBroadcast = new HashMap<Integer, Object>();
    private HashMap<Integer, ArrayList<Object>> observers = new HashMap<Integer, ArrayList<Object>>();

    public interface CallBackCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }


    public static CallBackCenter getInstance() {
        CallBackCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (CallBackCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new CallBackCenter();
                }
            }
        }
        return localInstance;
    }

    public void postNotificationName(int id, Object... args) {
        synchronized (this.observers) {
            broadcasting++;
            ArrayList<Object> objects = observers.get(id);
            if (objects != null) {
                for (Object obj : objects) {
                    ((CallBackCenterDelegate) obj).didReceivedNotification(id, args);
                }
            }
            broadcasting--;
            // Apply observer changes that were deferred while notifying
            if (broadcasting == 0) {
                // Removals are applied before adds, so an observer queued for both under one id
                // ends up registered.
                if (!removeAfterBroadcast.isEmpty()) {
                    for (Map.Entry<Integer, Object> ev : removeAfterBroadcast.entrySet()) {
                        removeObserver(ev.getValue(), ev.getKey());
                    }
                    removeAfterBroadcast.clear();
                }
                if (!addAfterBroadcast.isEmpty()) {
                    for (Map.Entry<Integer, Object> ev : addAfterBroadcast.entrySet()) {
                        addObserver(ev.getValue(), ev.getKey());
                    }
                    addAfterBroadcast.clear();
                }
            }
        }
    }

    public void addObserver(Object observer, int id) {
        synchronized (this.observers) {
            if (broadcasting != 0) {
                addAfterBroadcast.put(id, observer);
                return;
            }
            ArrayList<Object> objects = this.observers.get(id);
            if (objects == null) {
                this.observers.put(id, objects = new ArrayList<Object>());
            }
            // Duplicates are skipped, so one observer gets a given id at most once per post.
            if (objects.contains(observer)) {
                return;
            }
            objects.add(observer);
        }
    }

    public void removeObserver(Object observer, int id) {
        synchronized (this.observers) {
            if (broadcasting != 0) {
                removeAfterBroadcast.put(id, observer);
                return;
            }
            ArrayList<Object> objects = this.observers.get(id);
            if (objects != null) {
                objects.remove(observer);
                // Empty lists are dropped so the map only keeps ids that have observers.
                if (objects.size() == 0) {
                    this.observers.remove(id);
                }
            }
        }
    }
}
