/*
 * Sends feedback by handing the subject and body unchanged to the feedback repository and
 * returning its Completable.
 */
package com.fenvonia.ao.clean_architecture.domain.feedback;

import io.reactivex.Completable;

public class FeedbackInteractorImpl implements FeedbackInteractor {

    private final FeedbackRepository feedbackRepository;

    public FeedbackInteractorImpl(FeedbackRepository feedbackRepository) {
        this.feedbackRepository = feedbackRepository;
    }

    @Override
    public Completable sendFeedback(String subject, String body) {
        return feedbackRepository.sendFeedback(subject, body);
    }
}
