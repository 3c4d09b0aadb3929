/*
 * Reads the current plan and the options from the subscription repository. After a plan is updated
 * or cancelled, it reloads the user's info before emitting the new plan; both change paths share
 * withUserInfo.
 */
package com.fenvonia.ao.clean_architecture.domain.subscription;

import com.fenvonia.ao.clean_architecture.data.subscription.SubscriptionRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.CurrentSubscription;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SubscriptionOption;
import com.fenvonia.ao.eventbus.SubscriptionEvent;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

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

    @Override
    public Single<CurrentSubscription> getCurrentSubscription() {
        return subscriptionRepository.getCurrentSubscription();
    }

    @Override
    public Single<ArrayList<SubscriptionOption>> getSubscriptionOptions() {
        return subscriptionRepository.getSubscriptionOptions();
    }

    @Override
    public Single<CurrentSubscription> updateSubscription(String platformInd, String sku, String purchaseToken) {
        // platformInd, sku and purchaseToken reach the repository unchanged.
        return withUserInfo(subscriptionRepository.updateSubscription(platformInd, sku, purchaseToken));
    }

    @Override
    public Single<CurrentSubscription> cancelSubscription(String platformInd) {
        return withUserInfo(subscriptionRepository.cancelSubscription(platformInd));
    }

    /**
     * A changed plan changes the user's limits and account state, so the user info is reloaded.
     */
    private Single<CurrentSubscription> withUserInfo(Single<CurrentSubscription> change) {
        // updateUserInfo is called only inside flatMap, so it runs after the change succeeds; a
        // failed change passes its error on and skips the reload. A failed reload is dropped by
        // onErrorComplete: a change emitting plan P with a failing reload still yields P.
        return change.flatMap(subscription -> userRepository.updateUserInfo().onErrorComplete().andThen(Single.just(subscription)));
    }
}
