/*
 * Fragment-scoped Dagger subcomponent that injects PinCodeFragment from PinCodeModule's bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.authorization;

import com.fenvonia.ao.clean_architecture.presentation.di.module.authorization.PinCodeModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.ui.fragments.PinCodeFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = PinCodeModule.class)
public interface PinCodeComponent {

    /**
     * Must be called before the fragment reads its injected fields.
     */
    void inject(PinCodeFragment fragment);
}
