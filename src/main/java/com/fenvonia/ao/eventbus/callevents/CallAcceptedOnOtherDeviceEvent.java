/*
 * Carries only a call id, with no sender, in one field.
 */
package com.fenvonia.ao.eventbus.callevents;

public class CallAcceptedOnOtherDeviceEvent {

    public final String callId;

    public CallAcceptedOnOtherDeviceEvent(String callId) {
        this.callId = callId;
    }
}
