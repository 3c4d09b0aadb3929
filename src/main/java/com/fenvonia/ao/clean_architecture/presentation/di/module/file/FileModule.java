/*
 * Dagger module for downloading files. The local file interactor combines the local storage,
 * download and vault repositories, and DownloadFilePresenter is built on top of it.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.file;

import com.fenvonia.ao.clean_architecture.domain.file.DownloadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.file.download.DownloadFilePresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class FileModule {

    /**
     * All three repositories come from the parent graph, and because the interactor is scoped, one
     * instance serves the whole component.
     */
    @Provides
    @FragmentScope
    LocalFileInteractor provideLocalFileInteractor(LocalFileRepository localFileRepository,
            DownloadFileRepository downloadFileRepository, VaultRepository vaultRepository) {
        return new LocalFileInteractorImpl(localFileRepository, downloadFileRepository, vaultRepository);
    }

    /**
     * Dagger resolves this binding by its DownloadFilePresenter return type, so the method name
     * does not matter to consumers.
     */
    @Provides
    @FragmentScope
    DownloadFilePresenter provideSaveFilePresenter(LocalFileInteractor interactor) {
        return new DownloadFilePresenter(interactor);
    }
}
