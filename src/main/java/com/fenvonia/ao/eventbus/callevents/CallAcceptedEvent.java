/*
 * Carries a call id and its sender, both public and final.
 */
package com.fenvonia.ao.eventbus.callevents;

public class CallAcceptedEvent {

    public final String callId;
    public final String sender;

    public CallAcceptedEvent(String callId, String sender) {
        this.callId = callId;
        this.sender = sender;
    }
}
