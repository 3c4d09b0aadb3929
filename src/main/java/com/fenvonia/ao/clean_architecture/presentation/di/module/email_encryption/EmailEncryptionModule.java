/*
 * Dagger module with a single FragmentScope binding that builds the email encryption presenter
 * from ResourceManager.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.email_encryption;

import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.EmailEncryptionPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class EmailEncryptionModule {

    /**
     * No interactor is involved: ResourceManager is resolved from the parent graph, and the
     * presenter is reused for the life of the component instance.
     */
    @Provides
    @FragmentScope
    EmailEncryptionPresenter provideEmailEncryptionPresenter(ResourceManager resourceManager) {
        return new EmailEncryptionPresenter(resourceManager);
    }
}
