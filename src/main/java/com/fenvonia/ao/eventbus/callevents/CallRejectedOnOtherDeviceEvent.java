/*
 * Holds only a call id, with no sender, set once.
 */
package com.fenvonia.ao.eventbus.callevents;

public class CallRejectedOnOtherDeviceEvent {

    public final String callId;

    public CallRejectedOnOtherDeviceEvent(String callId) {
        this.callId = callId;
    }
}
