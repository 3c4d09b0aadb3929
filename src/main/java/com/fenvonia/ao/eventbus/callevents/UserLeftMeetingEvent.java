/*
 * Carries a call id and the sender, both public final strings set once.
 */
package com.fenvonia.ao.eventbus.callevents;

public class UserLeftMeetingEvent {

    public final String callId;
    public final String sender;

    public UserLeftMeetingEvent(String callId, String sender) {
        this.callId = callId;
        this.sender = sender;
    }
}
