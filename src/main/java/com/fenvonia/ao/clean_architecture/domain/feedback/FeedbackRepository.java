/*
 * Declares the data-side operation that delivers a feedback subject and body.
 */
package com.fenvonia.ao.clean_architecture.domain.feedback;

import io.reactivex.Completable;

public interface FeedbackRepository {

    Completable sendFeedback(String subject, String body);
}
