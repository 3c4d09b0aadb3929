package com.fenvonia.ao.io.rest.exception;

import android.content.OperationApplicationException;

/**
 * Thrown by the provider when a database wipe is pending, so a running batch stops and rolls back.
 */
public class CancelBatchException extends OperationApplicationException {

    public CancelBatchException() {
        super("Batch canceled: database clean pending");
    }
}
