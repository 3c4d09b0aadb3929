package com.fenvonia.ao.clean_architecture.domain.subscription;

import com.fenvonia.ao.clean_architecture.data.subscription.SubscriptionRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.eventbus.SubscriptionEvent;

import io.reactivex.subjects.PublishSubject;

public class SubscriptionInteractorImpl implements SubscriptionInteractor {

    private final SubscriptionRepository subscriptionRepository;
    private final UserRepository userRepository;
    private final PublishSubject<SubscriptionEvent> subscriptionEventSubject;

    public SubscriptionInteractorImpl(SubscriptionRepository subscriptionRepository,
                                      UserRepository userRepository,
                                      PublishSubject<SubscriptionEvent> subscriptionEventSubject) {
        this.subscriptionRepository = subscriptionRepository;
        this.userRepository = userRepository;
        this.subscriptionEventSubject = subscriptionEventSubject;
    }
}
