/*
 * One fragment-scoped Dagger subcomponent over DashboardModule injects three fragments. A scoped
 * binding is shared only among objects injected by the same component instance.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.dashboard;

import com.fenvonia.ao.clean_architecture.presentation.di.module.dashboard.DashboardModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.ui.fragments.ContactActionsFragment;
import com.fenvonia.ao.ui.fragments.DashboardTabFragment;
import com.fenvonia.ao.ui.fragments.HistoryFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = DashboardModule.class)
public interface DashboardComponent {

    /**
     * Each inject call fills the injected fields of the one instance it is given.
     */
    void inject(DashboardTabFragment fragment);
    void inject(HistoryFragment fragment);
    void inject(ContactActionsFragment fragment);
}
