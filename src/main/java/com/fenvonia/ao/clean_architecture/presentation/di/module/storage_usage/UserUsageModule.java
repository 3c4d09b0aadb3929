/*
 * Provides a UserUsageInteractorImpl built on the UserRepository, and a presenter that pairs that
 * interactor with a ResourceManager. Both are fragment-scoped.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.storage_usage;

import com.fenvonia.ao.clean_architecture.domain.storage_usage.UserUsageInteractor;
import com.fenvonia.ao.clean_architecture.domain.storage_usage.UserUsageInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.UserUsagePresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class UserUsageModule {

    /**
     * UserRepository is bound outside this module and is also requested by the registration,
     * subscription and Pubnub event providers.
     */
    @Provides
    @FragmentScope
    UserUsageInteractor provideUserUsageInteractor(UserRepository userRepository) {
        return new UserUsageInteractorImpl(userRepository);
    }

    @Provides
    @FragmentScope
    UserUsagePresenter provideUserUsagePresenter(UserUsageInteractor interactor, ResourceManager resourceManager) {
        return new UserUsagePresenter(interactor, resourceManager);
    }
}
