/*
 * A mutable pair of an event name and a payload. Set both before posting, because MessageService
 * emits them unchanged.
 */
package com.chat.android.core.model;

/**
 * An event for the chat server, posted on EventBus: MessageService emits it on the socket.
 */
public class SendMessageEvent {
    private String eventName;
    /**
     * Passed to socket.emit as it is. MessageService drops the event while its socket is null.
     */
    private Object messageObject;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Object getMessageObject() {
        return messageObject;
    }

    public void setMessageObject(Object messageObject) {
        this.messageObject = messageObject;
    }
}
