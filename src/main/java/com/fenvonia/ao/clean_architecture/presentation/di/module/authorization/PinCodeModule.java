/*
 * Dagger module with one FragmentScope binding that builds the PIN code presenter. The interactor
 * is not created here, so PinCodeInteractor has to be bound elsewhere in the graph.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.authorization;

import com.fenvonia.ao.clean_architecture.domain.auth.pin_code.PinCodeInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.auth.pin_code.PinCodePresenter;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Module;
import dagger.Provides;

@Module
public class PinCodeModule {

    /**
     * This presenter also receives ApplicationLogoutExecutor and the CompatDIModule instance
     * itself, so both have to be available as bindings in the parent component.
     */
    @Provides
    @FragmentScope
    PinCodePresenter providePinCodePresenter(PinCodeInteractor interactor, ResourceManager resourceManager,
            Router router, ApplicationLogoutExecutor applicationLogoutExecutor, CompatDIModule compatDIModule) {
        return new PinCodePresenter(interactor, resourceManager, router, applicationLogoutExecutor, compatDIModule);
    }
}
