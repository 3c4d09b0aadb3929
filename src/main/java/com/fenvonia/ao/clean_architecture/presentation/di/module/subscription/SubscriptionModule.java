/*
 * Wires subscription handling for a fragment-scoped component. A SubscriptionInteractorImpl is
 * built from the SubscriptionRepository, the UserRepository and the SubscriptionEvent subject. A
 * SubscriptionDelegatePresenter takes that interactor, a ResourceManager and the same subject
 * type. Both providers request PublishSubject<SubscriptionEvent>, so both are given whatever the
 * component binds for it.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.subscription;

import com.fenvonia.ao.clean_architecture.data.subscription.SubscriptionRepository;
import com.fenvonia.ao.clean_architecture.domain.subscription.SubscriptionInteractor;
import com.fenvonia.ao.clean_architecture.domain.subscription.SubscriptionInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.subscription.SubscriptionDelegatePresenter;
import com.fenvonia.ao.eventbus.SubscriptionEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class SubscriptionModule {

    @Provides
    @FragmentScope
    SubscriptionInteractor provideSubscriptionInteractor(SubscriptionRepository subscriptionRepository,
            UserRepository userRepository, PublishSubject<SubscriptionEvent> subscriptionEventSubject) {
        return new SubscriptionInteractorImpl(subscriptionRepository, userRepository, subscriptionEventSubject);
    }

    /**
     * If the subject binding is scoped, the interactor and the presenter share one subject
     * instance. If it is unscoped, each may receive its own.
     */
    @Provides
    @FragmentScope
    SubscriptionDelegatePresenter provideSubscriptionPresenter(ResourceManager resourceManager,
            SubscriptionInteractor interactor, PublishSubject<SubscriptionEvent> subscriptionEventSubject) {
        return new SubscriptionDelegatePresenter(resourceManager, interactor, subscriptionEventSubject);
    }
}
