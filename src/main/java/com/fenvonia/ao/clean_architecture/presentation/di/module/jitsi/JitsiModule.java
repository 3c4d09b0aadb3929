/*
 * Declares an empty Dagger module that contributes no bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.jitsi;

import dagger.Module;

@Module
public class JitsiModule {
}
