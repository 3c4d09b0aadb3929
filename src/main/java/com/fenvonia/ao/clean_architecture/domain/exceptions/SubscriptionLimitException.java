/*
 * Signals that a subscription limit was reached, carrying a details text.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

public class SubscriptionLimitException extends DefaultException {

    public SubscriptionLimitException(String details) {
        super(details);
    }
}
