/*
 * Assembles the quick-email screen for a fragment-scoped component. The interactor combines the
 * quick-email, local file, invite, upload, converse-file and relationship repositories with the
 * FileInteractor and a ContactItemMapper. The presenter receives that interactor plus
 * ResourceManager, Router, UserController, three event subjects and two mappers. The repositories,
 * interactors, UserController and subjects come from the graph. The three mappers are built with
 * new here, so this module offers none of them as a binding.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.quick_email;

import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;
import com.fenvonia.ao.clean_architecture.domain.quick_email.QuickEmailInteractor;
import com.fenvonia.ao.clean_architecture.domain.quick_email.QuickEmailInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.quick_email.QuickEmailRepository;
import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItemMapper;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.QuickEmailPresenter;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessageMapper;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipsMapper;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.utils.UserController;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class QuickEmailModule {

    @Provides
    @FragmentScope
    QuickEmailInteractor provideQuickEmailInteractor(QuickEmailRepository quickEmailRepository,
            LocalFileRepository localFileRepository, InviteRepository inviteRepository,
            UploadFileRepository uploadFileRepository, ConverseFileRepository converseFileRepository,
            FileInteractor fileInteractor, RelationshipRepository relationshipRepository) {
        // The ContactItemMapper is constructed inline, so each interactor gets its own. With the
        // fragment scope, that means one mapper per component.
        return new QuickEmailInteractorImpl(quickEmailRepository, localFileRepository, inviteRepository, new ContactItemMapper(),
                uploadFileRepository, converseFileRepository, fileInteractor, relationshipRepository);
    }

    /**
     * UserController is imported from the app's utils package and must be bound in the graph like
     * the other parameters.
     */
    @Provides
    @FragmentScope
    QuickEmailPresenter provideQuickEmailPresenter(QuickEmailInteractor interactor, ResourceManager resourceManager,
            PublishSubject<PreviewFileAction> previewFileActionSubject, Router router, UserController userController,
            PublishSubject<UploadFileEvent> uploadFileEventSubject,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        // ContactChipsMapper and DraftMessageMapper are also created inline, one pair per scoped
        // presenter, and are passed as the second and the last constructor arguments.
        return new QuickEmailPresenter(interactor, new ContactChipsMapper(), resourceManager, previewFileActionSubject, router,
                userController, uploadFileEventSubject, updateFilePreviewEventSubject, new DraftMessageMapper());
    }
}
