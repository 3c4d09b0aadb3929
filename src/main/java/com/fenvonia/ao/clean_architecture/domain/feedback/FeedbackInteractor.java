/*
 * Declares sending feedback that is made of a subject and a body.
 */
package com.fenvonia.ao.clean_architecture.domain.feedback;

import io.reactivex.Completable;

public interface FeedbackInteractor {

    Completable sendFeedback(String subject, String body);
}
