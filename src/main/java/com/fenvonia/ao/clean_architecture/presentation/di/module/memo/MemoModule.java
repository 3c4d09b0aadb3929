/*
 * Builds the memo feature for a fragment-scoped component. One MemoInteractorImpl is assembled
 * from the memo, local file, upload, conversation-history and converse-file repositories plus the
 * FileInteractor, and the list and create presenters both receive it. Both presenters also take
 * the PublishSubject bindings for MemoUpdateEvent and UpdateFilePreviewEvent, so they are handed
 * whatever the graph binds for those two event types. Every repository and subject comes from
 * other modules; this module only passes them through.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.memo;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.memo.MemoInteractor;
import com.fenvonia.ao.clean_architecture.domain.memo.MemoInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.memo.MemoRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.memo.create.CreatedMemoPresenter;
import com.fenvonia.ao.clean_architecture.presentation.memo.list.MemoListPresenter;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.eventbus.msgevents.MemoUpdateEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

/**
 * The class has only a constructor with arguments, so Dagger cannot instantiate it and the
 * component's builder must be given an instance explicitly.
 */
@Module
public class MemoModule {

    // The screens build it as new MemoModule(false, null); their presenters take neither value.
    public MemoModule(boolean isNewMemo, String memoId) {
    }

    /**
     * Because the binding is fragment-scoped, the list presenter and the create presenter in the
     * same component share one MemoInteractor.
     */
    @Provides
    @FragmentScope
    MemoInteractor provideMemoIntractor(MemoRepository memoRepository, LocalFileRepository localFileRepository,
            UploadFileRepository uploadFileRepository, ConverseHistoryRepository converseHistoryRepository,
            ConverseFileRepository converseFileRepository, FileInteractor fileInteractor) {
        // All six dependencies are forwarded unchanged and in the same order in which this method
        // declares them.
        return new MemoInteractorImpl(memoRepository, localFileRepository, uploadFileRepository, converseHistoryRepository,
                converseFileRepository, fileInteractor);
    }

    @Provides
    @FragmentScope
    MemoListPresenter provideMemoListPresenter(MemoInteractor interactor, Router router,
            ResourceManager resourceManager, PublishSubject<MemoUpdateEvent> memoUpdateEventSubject,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new MemoListPresenter(interactor, router, resourceManager, memoUpdateEventSubject, updateFilePreviewEventSubject);
    }

    /**
     * This presenter takes two more subjects than the list presenter, for preview-file actions and
     * upload events, in addition to the memo-update and file-preview subjects that the list
     * presenter also receives.
     */
    @Provides
    @FragmentScope
    CreatedMemoPresenter provideCreatedMemoPresenter(MemoInteractor interactor, Router router,
            ResourceManager resourceManager, PublishSubject<PreviewFileAction> previewFileActionSubject,
            PublishSubject<UploadFileEvent> uploadFileEventSubject,
            PublishSubject<MemoUpdateEvent> memoUpdateEventSubject,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new CreatedMemoPresenter(interactor, router, resourceManager, previewFileActionSubject, uploadFileEventSubject,
                memoUpdateEventSubject, updateFilePreviewEventSubject);
    }
}
