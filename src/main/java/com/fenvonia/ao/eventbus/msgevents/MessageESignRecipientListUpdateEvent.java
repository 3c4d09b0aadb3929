/*
 * Carries a list of message ids; the getter returns the same list object the constructor received.
 */
package com.fenvonia.ao.eventbus.msgevents;

import java.util.List;

public class MessageESignRecipientListUpdateEvent {

    private final List<String> msgIds;

    public MessageESignRecipientListUpdateEvent(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }
}
