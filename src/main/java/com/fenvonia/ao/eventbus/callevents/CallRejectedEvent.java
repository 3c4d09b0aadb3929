/*
 * Carries a call id and its sender, both fixed at construction.
 */
package com.fenvonia.ao.eventbus.callevents;

public class CallRejectedEvent {

    public final String callId;
    public final String sender;

    public CallRejectedEvent(String callId, String sender) {
        this.callId = callId;
        this.sender = sender;
    }
}
