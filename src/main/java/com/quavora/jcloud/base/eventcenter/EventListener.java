package com.quavora.jcloud.base.eventcenter;

/**
 * Listens to one event of EventCenter; called on the main thread.
 */
public abstract class EventListener {

    /**
     * The event this listener is meant for.
     */
    public abstract EventName getEventName();

    /**
     * Called when the event is sent. Both arrays are empty when the event carries no values.
     */
    public abstract void onEvent(Object[] args, Object[] names);
}
