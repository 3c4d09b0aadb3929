/*
 * Fragment-scoped Dagger subcomponent that injects MoveToVaultFragment from MoveToVaultModule's
 * bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.move_to_vault;

import com.fenvonia.ao.clean_architecture.presentation.di.module.move_to_vault.MoveToVaultModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.move_to_vault.MoveToVaultFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = MoveToVaultModule.class)
public interface MoveToVaultComponent {

    /**
     * Fills the fragment's injected fields, so it must run before they are used.
     */
    void inject(MoveToVaultFragment fragment);
}
