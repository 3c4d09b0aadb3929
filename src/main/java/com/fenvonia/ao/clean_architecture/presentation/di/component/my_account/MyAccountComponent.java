/*
 * Fragment-scoped Dagger subcomponent that injects MyAccountInfoFragment from MyAccountModule's
 * bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.my_account;

import com.fenvonia.ao.clean_architecture.presentation.di.module.my_account.MyAccountModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.ui.fragments.MyAccountInfoFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = MyAccountModule.class)
public interface MyAccountComponent {

    /**
     * Must be called before the fragment reads its injected fields.
     */
    void inject(MyAccountInfoFragment fragment);
}
