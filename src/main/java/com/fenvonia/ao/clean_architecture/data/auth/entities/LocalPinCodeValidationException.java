package com.fenvonia.ao.clean_architecture.data.auth.entities;

/**
 * The PIN entered does not match the one stored on this device.
 */
public class LocalPinCodeValidationException extends Exception {

    public LocalPinCodeValidationException(String message) {
        super(message);
    }
}
