/*
 * Pairs a server event name with its arguments and never changes after construction. The array is
 * stored as given, not copied.
 */
package com.chat.android.core.model;

/**
 * An event from the chat server, posted on EventBus with the socket's arguments.
 */
public class ReceviceMessageEvent {
    private final String eventName;
    /**
     * MessageService puts one JSONObject at index 0 and reads it back from there.
     */
    private final Object[] objectsArray;

    public ReceviceMessageEvent(String eventName, Object[] objectsArray) {
        this.eventName = eventName;
        this.objectsArray = objectsArray;
    }

    public String getEventName() {
        return eventName;
    }

    public Object[] getObjectsArray() {
        return objectsArray;
    }
}
