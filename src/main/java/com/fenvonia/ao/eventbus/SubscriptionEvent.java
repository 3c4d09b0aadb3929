/*
 * Holds an error reason code and an error message as strings; both are fixed at construction and
 * exposed only through the two getters.
 */
package com.fenvonia.ao.eventbus;

public class SubscriptionEvent {

    private final String errReasonCode;
    private final String errMessage;

    public SubscriptionEvent(String errReasonCode, String errMessage) {
        this.errReasonCode = errReasonCode;
        this.errMessage = errMessage;
    }

    public String getErrReasonCode() {
        return errReasonCode;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
