/*
 * Process-wide publish/subscribe hub: listeners register for one EventId or for all events, and
 * fireEvent calls each matching listener on the calling thread. Registrations live in one list
 * guarded by its own monitor. Dispatch works on a snapshot taken under that lock, so callbacks run
 * without holding it and may themselves add or remove listeners.
 */
package com.galletra.event;

import com.galletra.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class EventCenter {
    /**
     * Created eagerly when the class loads; self() always returns this one instance.
     */
    private static EventCenter ins = new EventCenter();
    private List<EventListenerPackage> mListeners = new ArrayList<EventListenerPackage>();

    public static EventCenter self() {
        return ins;
    }

    /**
     * Registers under All with no duplicate check, so adding the same listener twice delivers each
     * event to it twice.
     */
    public void addListener(EventListener value) {
        synchronized (mListeners) {
            EventListenerPackage p = new EventListenerPackage(EventId.All, value);
            mListeners.add(p);
        }
    }

    /**
     * Skips the add when this same listener object is already registered for this id; the same
     * listener may still be registered under several different ids.
     */
    public void addListener(EventId id, EventListener value) {
        synchronized (mListeners) {
            if (!hasListener(id, value)) {
                EventListenerPackage p = new EventListenerPackage(id, value);
                mListeners.add(p);
            }
        }
    }

    /**
     * Removes every registration of this object, whatever its id; the loop runs over the list from
     * ListUtil.clone rather than over mListeners, which changes inside the loop.
     */
    public void removeListener(EventListener value) {
        synchronized (mListeners) {
            for (EventListenerPackage p : ListUtil.<EventListenerPackage>clone(mListeners)) {
                if (p.listener == value) {
                    mListeners.remove(p);
                }
            }
        }
    }

    /**
     * A listener registered under All gets every event; if the fired id is itself All, it passes
     * both tests and is called twice.
     */
    public void fireEvent(EventId id, EventArgs args) {
        List<EventListenerPackage> list;

        synchronized (mListeners) {
            list = ListUtil.<EventListenerPackage>clone(mListeners);
        }

        for (EventListenerPackage p : list) {
            if (p.id == EventId.All) {
                p.listener.onEvent(id, args);
            }

            if (p.id == id) {
                p.listener.onEvent(id, args);
            }
        }
    }

    /**
     * Reads mListeners without locking, so callers must already hold its monitor, as addListener
     * does.
     */
    private boolean hasListener(EventId id, EventListener listener) {
        for (EventListenerPackage p : mListeners) {
            if (p.id == id && p.listener == listener) {
                return true;
            }
        }
        return false;
    }

    private static class EventListenerPackage {
        private EventId id;
        private EventListener listener;

        public EventListenerPackage(EventId id, EventListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }
}
