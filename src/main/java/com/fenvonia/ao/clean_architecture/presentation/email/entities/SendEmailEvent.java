package com.fenvonia.ao.clean_architecture.presentation.email.entities;

/**
 * Result of sending an email or message; error is null when it was sent.
 */
public class SendEmailEvent {

    public final boolean isSent;
    public final Throwable error;

    public SendEmailEvent(boolean isSent, Throwable error) {
        this.isSent = isSent;
        this.error = error;
    }
}
