/*
 * Empty base type for data passed with an event to its listeners.
 */
package com.galletra.event;

public class EventArgs {
}
