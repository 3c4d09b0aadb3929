/*
 * Fragment-scoped Dagger subcomponent, created from ConverseHistoryComponent, that injects
 * ConverseHistoryService.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.converse_history;

import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryService;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryServiceModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = ConverseHistoryServiceModule.class)
public interface ConverseHistoryServiceComponent {

    /**
     * Fills the service's injected fields, so it is needed before they are read.
     */
    void inject(ConverseHistoryService service);
}
