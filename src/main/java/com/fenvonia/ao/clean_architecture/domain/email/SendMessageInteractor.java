/*
 * Declares the use case that sends a message within a relationship.
 */
package com.fenvonia.ao.clean_architecture.domain.email;

import io.reactivex.Completable;

public interface SendMessageInteractor {

    Completable sendMessage(String relationId, String subject, String body, String messageId);
}
