/*
 * Dagger module that binds UserInteractor to an implementation over UserRepository and passes it,
 * together with ResourceManager, into the change password presenter. Both bindings are scoped to
 * the fragment component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.change_password;

import com.fenvonia.ao.clean_architecture.domain.user.UserInteractor;
import com.fenvonia.ao.clean_architecture.domain.user.UserInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.change_password.ChangePasswordPresenter;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ChangePasswordModule {

    /**
     * The binding uses the general UserInteractor type, so any injectee in this component that
     * asks for UserInteractor receives this instance.
     */
    @Provides
    @FragmentScope
    UserInteractor provideChangePasswordInteractor(UserRepository userRepository) {
        return new UserInteractorImpl(userRepository);
    }

    /**
     * Both scoped bindings return the same objects for the life of the component instance, so
     * repeated injections share one presenter.
     */
    @Provides
    @FragmentScope
    ChangePasswordPresenter provideChangePasswordPresenter(ResourceManager resourceManager,
            UserInteractor userInteractor, Router router) {
        return new ChangePasswordPresenter(resourceManager, userInteractor);
    }
}
