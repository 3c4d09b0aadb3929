/*
 * Carries one message string, set once by the constructor.
 */
package com.fenvonia.ao.eventbus;

public class RequestCanceledEvent {

    public final String message;

    public RequestCanceledEvent(String message) {
        this.message = message;
    }
}
