/*
 * Provides the preview viewer presenter, built from the FileInteractor and the subjects for
 * PreviewFileAction and UpdateFilePreviewEvent, plus a fragment-scoped PreviewAnimator. Unlike
 * PreviewModule, it binds no interactor of its own and hands FileInteractor to the presenter
 * directly.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.preview;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewViewerPresenter;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.preview.utils.PreviewAnimator;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class PreviewViewerModule {

    @Provides
    @FragmentScope
    PreviewViewerPresenter providePreviewViewerPresenter(FileInteractor fileInteractor,
            PublishSubject<PreviewFileAction> previewFileActionSubject,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new PreviewViewerPresenter(fileInteractor, previewFileActionSubject, updateFilePreviewEventSubject);
    }

    /**
     * This duplicates PreviewModule's PreviewAnimator binding, so only one of the two modules may
     * be installed in a given component.
     */
    @Provides
    @FragmentScope
    PreviewAnimator providePreviewAnimation() {
        return new PreviewAnimator();
    }
}
