package com.fenvonia.ao.clean_architecture.domain.email;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface SendMessageRepository {

    /**
     * Reserves the id that attachments and the send refer to; a given messageId is kept.
     */
    Single<String> prepareMessageId(String relationId, String subject, String messageId);

    Completable sendMessage(String relationId, String subject, String body, String messageId);
}
