/*
 * Wires the send-message screen for Dagger. The interactor is built from the local-file,
 * send-message, converse-file and upload-file repositories plus FileInteractor. The presenter
 * receives that interactor, the resource manager, the router and three PublishSubjects that carry
 * preview actions, upload outcomes and preview updates. Both bindings are fragment-scoped, so a
 * FragmentScope component creates each one once and reuses it.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.email;

import com.fenvonia.ao.clean_architecture.domain.email.SendMessageInteractor;
import com.fenvonia.ao.clean_architecture.domain.email.SendMessageInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.email.SendMessageRepository;
import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.email.SendMessagePresenter;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class SendMessageModule {

    /**
     * Binds the SendMessageInteractor interface, which is the type the presenter below asks for,
     * so the presenter never depends on the implementation class.
     */
    @Provides
    @FragmentScope
    SendMessageInteractor provideSendMessageInteractor(LocalFileRepository localFileRepository,
            FileInteractor fileInteractor, SendMessageRepository sendMessageRepository,
            ConverseFileRepository converseFileRepository, UploadFileRepository uploadFileRepository) {
        return new SendMessageInteractorImpl(localFileRepository, fileInteractor, sendMessageRepository, converseFileRepository, uploadFileRepository);
    }

    /**
     * The subjects are injected, not created here, so the presenter publishes to and listens on
     * whatever instances the graph binds for those types.
     */
    @Provides
    @FragmentScope
    SendMessagePresenter provideSendMessagePresenter(ResourceManager resourceManager,
            PublishSubject<PreviewFileAction> previewFileActionSubject, Router router, SendMessageInteractor interactor,
            PublishSubject<UploadFileEvent> uploadFileEventSubject,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new SendMessagePresenter(resourceManager, previewFileActionSubject, router, interactor, uploadFileEventSubject,
                updateFilePreviewEventSubject);
    }
}
