/*
 * Fragment-scoped Dagger subcomponent over JitsiModule with no inject or provision methods, so it
 * exposes no binding.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.jitsi;

import com.fenvonia.ao.clean_architecture.presentation.di.module.jitsi.JitsiModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = JitsiModule.class)
public interface JitsiComponent {
}
