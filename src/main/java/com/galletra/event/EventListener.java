/*
 * Callback that EventCenter invokes with the event id and its arguments.
 */
package com.galletra.event;

public interface EventListener {
    void onEvent(EventId id, EventArgs eventArgs);
}
