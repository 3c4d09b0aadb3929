/*
 * Fragment-scoped Dagger subcomponent, created from ConverseHistoryComponent, that injects
 * ConverseHistoryDelegate.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.converse_history;

import com.fenvonia.ao.clean_architecture.presentation.converse_history.ConverseHistoryDelegate;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryDelegateModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = ConverseHistoryDelegateModule.class)
public interface ConverseHistoryDelegateComponent {

    /**
     * Fills the delegate's injected fields, so it must run before they are used.
     */
    void inject(ConverseHistoryDelegate delegate);
}
