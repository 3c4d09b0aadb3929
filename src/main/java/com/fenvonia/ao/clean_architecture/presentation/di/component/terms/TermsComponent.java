/*
 * Dagger subcomponent that injects two terms screens from TermsModule, one from the ui.fragments
 * package and one from the presentation layer.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.terms;

import com.fenvonia.ao.clean_architecture.presentation.di.module.terms.TermsModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.terms.LoginTermsAndConditionsFragment;
import com.fenvonia.ao.ui.fragments.TermsAndConditionsFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = TermsModule.class)
public interface TermsComponent {

    /**
     * Both overloads draw on the same bindings, so fragments injected through one subcomponent
     * instance share its FragmentScope objects.
     */
    void inject(TermsAndConditionsFragment fragment);
    void inject(LoginTermsAndConditionsFragment fragment);
}
