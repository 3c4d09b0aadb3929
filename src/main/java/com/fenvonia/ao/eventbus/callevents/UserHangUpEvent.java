/*
 * Holds the id of one call in a final field.
 */
package com.fenvonia.ao.eventbus.callevents;

public class UserHangUpEvent {

    public final String callId;

    public UserHangUpEvent(String callId) {
        this.callId = callId;
    }
}
