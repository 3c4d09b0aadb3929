/*
 * Holds the message text returned when a PIN reset is requested.
 */
package com.fenvonia.ao.clean_architecture.domain.auth.entities;

public class PinCodeResetResult {

    private final String message;

    public PinCodeResetResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
