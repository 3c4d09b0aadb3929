/*
 * Dagger subcomponent that fills the injected members of a RegistrationFragment from
 * RegistrationModule and the parent component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.registration;

import com.fenvonia.ao.clean_architecture.presentation.di.module.registration.RegistrationModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.registration.RegistrationFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = RegistrationModule.class)
public interface RegistrationComponent {

    /**
     * If the fragment needs a binding that neither this module nor the parent provides, Dagger
     * rejects the graph when it generates code, not at run time.
     */
    void inject(RegistrationFragment fragment);
}
