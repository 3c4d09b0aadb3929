/*
 * Event that carries one error message, set at construction and read through the getter.
 */
package com.fenvonia.ao.eventbus;

public class FailedResultEvent {

    private final String errorMessage;

    public FailedResultEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
