/*
 * Fragment-scoped Dagger subcomponent that injects EmailSignatureFragment from
 * EmailSignatureModule's bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.email_signature;

import com.fenvonia.ao.clean_architecture.presentation.di.module.email_signature.EmailSignatureModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.email_signature.EmailSignatureFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = EmailSignatureModule.class)
public interface EmailSignatureComponent {

    /**
     * Fills the fragment's injected fields, so it is needed before they are read.
     */
    void inject(EmailSignatureFragment fragment);
}
