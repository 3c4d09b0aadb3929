/*
 * Fragment-scoped Dagger subcomponent that injects ConverseHistoryDeleteEmailDelegate from
 * ConverseHistoryDeleteEmailDelegateModule's bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.converse_history;

import com.fenvonia.ao.clean_architecture.presentation.converse_history.email_delete.ConverseHistoryDeleteEmailDelegate;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryDeleteEmailDelegateModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = ConverseHistoryDeleteEmailDelegateModule.class)
public interface ConverseHistoryDeleteEmailDelegateComponent {

    /**
     * Fills the delegate's injected fields in place, so it must run before their first use.
     */
    void inject(ConverseHistoryDeleteEmailDelegate delegate);
}
