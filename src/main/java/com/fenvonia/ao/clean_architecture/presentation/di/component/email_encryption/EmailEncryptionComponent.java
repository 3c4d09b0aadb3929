/*
 * Fragment-scoped Dagger subcomponent that injects EmailEncryptionFragment from
 * EmailEncryptionModule's bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.email_encryption;

import com.fenvonia.ao.clean_architecture.presentation.di.module.email_encryption.EmailEncryptionModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.EmailEncryptionFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = EmailEncryptionModule.class)
public interface EmailEncryptionComponent {

    /**
     * Fills the fragment's injected fields, so it is needed before they are read.
     */
    void inject(EmailEncryptionFragment fragment);
}
