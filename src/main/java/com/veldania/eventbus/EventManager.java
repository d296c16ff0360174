package com.veldania.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: screens create named events, observe them and fire them with a packet.
 * Observers are called on the main thread, at once when the event is fired there. Firing an event
 * that no screen created does nothing.
 */
public class EventManager {

    private static EventManager instance;

    private final Map<String, List<Observer>> events = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventManager() {
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Creates the event; an event that exists keeps its observers.
     */
    public synchronized void createEvent(String eventName) {
        if (!events.containsKey(eventName)) {
            events.put(eventName, new ArrayList<Observer>());
        }
    }

    public synchronized boolean hasEvent(String eventName) {
        return events.containsKey(eventName);
    }

    /**
     * Removes the event with all its observers.
     */
    public synchronized void removeEvent(String eventName) {
        events.remove(eventName);
    }

    /**
     * Adds an observer to the event, creating the event when it does not exist yet.
     */
    public synchronized void addObserver(String eventName, Observer observer) {
        if (observer == null) {
            return;
        }
        createEvent(eventName);
        events.get(eventName).add(observer);
    }

    /**
     * Removes the observer from the event; an event that does not exist or lacks it is left alone.
     */
    public synchronized void removeObserver(String eventName, Observer observer) {
        List<Observer> registered = events.get(eventName);
        if (registered != null) {
            registered.remove(observer);
        }
    }

    public void fireEvent(String eventName, final Object eventPacket) {
        final List<Observer> observers;
        synchronized (this) {
            List<Observer> registered = events.get(eventName);
            if (registered == null || registered.isEmpty()) {
                return;
            }
            observers = new ArrayList<>(registered);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyObservers(observers, eventPacket);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(observers, eventPacket);
                }
            });
        }
    }

    private static void notifyObservers(List<Observer> observers, Object eventPacket) {
        for (Observer observer : observers) {
            try {
                observer.update(eventPacket);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
}
