package com.quavora.jcloud.base.eventcenter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs tasks on the main thread and sends named events to the listeners registered for them.
 */
public class EventCenter {

    /**
     * Created lazily under the class lock. The main-looper Handler means tasks never run on the
     * caller's thread.
     */
    private static EventCenter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<EventName, List<EventListener>> listeners = new HashMap<EventName, List<EventListener>>();

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    /**
     * Runs the task later on the main thread.
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Drops a posted task that has not run yet.
     */
    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * Registers the listener for the event; registering it twice has no further effect.
     */
    public void register(EventName name, EventListener listener) {
        // A null name or listener is ignored rather than stored.
        if (name == null || listener == null) {
            return;
        }
        // Locked because register and unregister may come from any thread while events are sent on
        // the main thread.
        synchronized (listeners) {
            List<EventListener> list = listeners.get(name);
            if (list == null) {
                list = new ArrayList<EventListener>();
                listeners.put(name, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Removes the listener from every event it was registered for.
     */
    public void unregister(EventListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            for (List<EventListener> list : listeners.values()) {
                // Emptied lists stay in the map; a later post then reaches nobody.
                list.remove(listener);
            }
        }
    }

    /**
     * Sends the event later on the main thread to the listeners registered for it then.
     */
    public void post(final EventName name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> targets;
                synchronized (listeners) {
                    List<EventListener> list = listeners.get(name);
                    if (list == null) {
                        return;
                    }
                    // A copy, so a listener may unregister while the event is sent
                    targets = new ArrayList<EventListener>(list);
                }
                // Called outside the lock, so a slow listener does not block register on other
                // threads.
                for (EventListener listener : targets) {
                    // Events carry no values yet, so both arrays are always empty.
                    listener.onEvent(new Object[0], new Object[0]);
                }
            }
        });
    }
}
