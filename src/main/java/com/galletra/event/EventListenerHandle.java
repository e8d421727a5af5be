/*
 * Lets a holder later detach a listener from a listener list without keeping either one alive,
 * since both are held only through weak references.
 */
package com.galletra.event;

import java.lang.ref.WeakReference;
import java.util.List;

public class EventListenerHandle {
    private WeakReference<EventListener> mListener = null;
    private WeakReference<List<EventListener>> mListeners = null;

    public EventListenerHandle(EventListener listener,
                               List<EventListener> lisetners) {
        mListener = new WeakReference<EventListener>(listener);
        mListeners = new WeakReference<List<EventListener>>(lisetners);
    }

    /**
     * Does nothing once the listener or the list has been garbage collected; otherwise removes one
     * occurrence of the listener from that list.
     */
    public void release() {
        if (mListeners.get() != null && mListener.get() != null) {
            mListeners.get().remove(mListener.get());
        }
    }
}
