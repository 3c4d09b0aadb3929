/*
 * Dagger module that assembles the chat screen. The interactor combines the chat repository with
 * file handling, and the presenter adds two RxJava PublishSubjects, one for preview actions and
 * one for preview updates. Both bindings are FragmentScope, so one interactor and one presenter
 * exist per component instance.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.chat;

import com.fenvonia.ao.clean_architecture.domain.chat.ChatInteractor;
import com.fenvonia.ao.clean_architecture.domain.chat.ChatInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.chat.ChatRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.chat.ChatPresenter;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class ChatModule {

    /**
     * FileInteractor and both repositories come from the parent graph, since this module binds
     * none of them.
     */
    @Provides
    @FragmentScope
    ChatInteractor provideChatInteractor(ChatRepository chatRepository, FileInteractor fileInteractor,
            LocalFileRepository localFileRepository) {
        return new ChatInteractorImpl(chatRepository, fileInteractor, localFileRepository);
    }

    /**
     * The subjects are injected rather than created here, so the presenter uses whatever subject
     * instances the graph provides. SendMessagePresenter takes the same two subject types, so if
     * those are bound in a wider scope, both presenters share the streams. The presenter also gets
     * ChatRepository directly, alongside the interactor.
     */
    @Provides
    @FragmentScope
    ChatPresenter provideChatPresenter(PublishSubject<PreviewFileAction> previewFileActionSubject,
            ChatRepository chatRepository, ChatInteractor interactor, ResourceManager resourceManager, Router router,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new ChatPresenter(previewFileActionSubject, chatRepository, interactor, resourceManager, router,
                updateFilePreviewEventSubject);
    }
}
