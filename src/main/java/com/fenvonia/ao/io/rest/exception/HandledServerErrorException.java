/*
 * Wraps the server's ResultError body: the exception message is its errorMsg, and the whole body,
 * including TokenExpiredReasonInd, stays reachable through getResponseError.
 */
package com.fenvonia.ao.io.rest.exception;

import com.fenvonia.ao.io.models.ResultError;

public class HandledServerErrorException extends BaseRequestException {

    private final ResultError mResponseError;

    public HandledServerErrorException(ResultError responseError) {
        super(responseError.errorMsg);
        mResponseError = responseError;
    }

    public ResultError getResponseError() {
        return mResponseError;
    }
}
