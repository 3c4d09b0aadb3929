/*
 * Carries only its message; getErrorMessage returns the same text as getMessage.
 */
package com.fenvonia.ao.io.rest.exception;

public class UnprocessableEntityException extends BaseRequestException {

    public UnprocessableEntityException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
