/*
 * Listener that ignores every event, for use wherever an EventListener is required.
 */
package com.galletra.event;

public class EmptyEventListener implements EventListener {
    @Override
    public void onEvent(EventId id, EventArgs eventArgs) {

    }
}
