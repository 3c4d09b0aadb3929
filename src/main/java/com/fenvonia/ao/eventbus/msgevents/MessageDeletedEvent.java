/*
 * Carries the id of one message in a final field.
 */
package com.fenvonia.ao.eventbus.msgevents;

public class MessageDeletedEvent {

    public final String messageId;

    public MessageDeletedEvent(String messageId) {
        this.messageId = messageId;
    }
}
