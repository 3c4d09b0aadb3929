/*
 * Fragment-scoped Dagger subcomponent that injects ChangePasswordFragment from
 * ChangePasswordModule's bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.change_password;

import com.fenvonia.ao.clean_architecture.presentation.di.module.change_password.ChangePasswordModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.ui.fragments.ChangePasswordFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = ChangePasswordModule.class)
public interface ChangePasswordComponent {

    /**
     * Fills the fragment's injected fields, so it is needed before they are read.
     */
    void inject(ChangePasswordFragment fragment);
}
