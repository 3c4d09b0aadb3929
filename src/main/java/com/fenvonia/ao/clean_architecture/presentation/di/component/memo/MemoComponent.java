/*
 * One fragment-scoped Dagger subcomponent over MemoModule injects both the memo list and memo
 * creation fragments.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.memo;

import com.fenvonia.ao.clean_architecture.presentation.di.module.memo.MemoModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.memo.create.CreateMemoFragment;
import com.fenvonia.ao.clean_architecture.presentation.memo.list.MemoListFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = MemoModule.class)
public interface MemoComponent {

    /**
     * Each inject call fills one given instance, and the two fragments share scoped bindings only
     * through the same component instance.
     */
    void inject(MemoListFragment fragment);
    void inject(CreateMemoFragment fragment);
}
