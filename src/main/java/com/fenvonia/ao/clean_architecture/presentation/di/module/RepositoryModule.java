/*
 * Binds data-layer repositories, a name helper and one file interactor for injection. Most methods
 * fetch a ready-made object from a CompatDIModule getter. The rest build a new implementation from
 * injected collaborators (AuthHolder, ExceptionMapper, an API object, ApplicationLogoutExecutor
 * and UserRemovedExecutor) together with a mapper created on the spot. Some of those collaborators
 * are bound in this same module, namely AuthHolder, UserShortNameCreator,
 * UserRelationshipDataSource and the six repositories fed to FileInteractorImpl, so Dagger
 * resolves those first. Every binding is @Singleton, so each object is shared by all its injection
 * sites within one component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.chat.ChatRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.dashboard.DashboardRepository;
import com.fenvonia.ao.clean_architecture.data.feedback.FeedbackRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.firebase.AOFirebaseRepository;
import com.fenvonia.ao.clean_architecture.data.invite.InviteRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.invite.entity.InviteEntityMapper;
import com.fenvonia.ao.clean_architecture.data.jitsi.JitsiEntityMapper;
import com.fenvonia.ao.clean_architecture.data.jitsi.JitsiRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.move_to_vault.MoveToVaultRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.FeedbackApi;
import com.fenvonia.ao.clean_architecture.data.net.api.InviteApi;
import com.fenvonia.ao.clean_architecture.data.net.api.JitsiApi;
import com.fenvonia.ao.clean_architecture.data.net.api.ManageRelationshipApi;
import com.fenvonia.ao.clean_architecture.data.net.api.QuickEmailApi;
import com.fenvonia.ao.clean_architecture.data.net.api.RelationshipApi;
import com.fenvonia.ao.clean_architecture.data.offline_files.OfflineFilesRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.offline_files.entity.OfflineFilesMapper;
import com.fenvonia.ao.clean_architecture.data.preview.PreviewRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.preview.entity.PreviewMapper;
import com.fenvonia.ao.clean_architecture.data.quick_email.QuickEmailRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.quick_email.entities.QuickEmailMapper;
import com.fenvonia.ao.clean_architecture.data.registration.RegistrationRepository;
import com.fenvonia.ao.clean_architecture.data.relationship.RelationshipRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.relationship.entities.RelationshipDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.data.relationship.managed_relationship.ManagedRelationshipEntityMapper;
import com.fenvonia.ao.clean_architecture.data.relationship.managed_relationship.ManagedRelationshipRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.subscription.SubscriptionRepository;
import com.fenvonia.ao.clean_architecture.data.util.UserShortNameCreator;
import com.fenvonia.ao.clean_architecture.domain.auth.AuthRepository;
import com.fenvonia.ao.clean_architecture.domain.auth.pin_code.PinCodeInteractor;
import com.fenvonia.ao.clean_architecture.domain.chat.ChatRepository;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.email.SendMessageRepository;
import com.fenvonia.ao.clean_architecture.domain.feedback.FeedbackRepository;
import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.DownloadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileAccessRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.file.FileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsRepository;
import com.fenvonia.ao.clean_architecture.domain.jitsi.JitsiRepository;
import com.fenvonia.ao.clean_architecture.domain.memo.MemoRepository;
import com.fenvonia.ao.clean_architecture.domain.offline_files.OfflineFilesRepository;
import com.fenvonia.ao.clean_architecture.domain.preview.PreviewRepository;
import com.fenvonia.ao.clean_architecture.domain.quick_email.QuickEmailRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.ManagedRelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpRepository;
import com.fenvonia.ao.clean_architecture.domain.terms.TermsRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.io.handlers.ManagedUsersHandler;
import com.fenvonia.ao.io.handlers.RelatedUsersHandler;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Holds no state. Every dependency arrives as a method parameter, so the only ordering is the
 * dependency graph Dagger derives from those parameters.
 */
@dagger.Module
public class RepositoryModule {

    @Singleton
    @Provides
    AuthHolder provideAuthHolder(CompatDIModule compatDIModule) {
        // Injected into most of the constructed repositories below. Within one component they
        // therefore all receive the single AuthHolder that this binding caches.
        return compatDIModule.getAuthHolder();
    }

    @Singleton
    @Provides
    VaultRepository provideVaultRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getVaultRepository();
    }

    @Singleton
    @Provides
    LocalFileRepository provideLocalFileRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getLocalFileRepository();
    }

    @Singleton
    @Provides
    DownloadFileRepository provideDownloadFileRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getDownloadFileRepository();
    }

    @Singleton
    @Provides
    UploadFileRepository provideUploadRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getUploadFileRepository();
    }

    @Singleton
    @Provides
    UserShortNameCreator provideUserShortNameCreator() {
        // The one shared instance. Within this module only provideInviteRepository injects it;
        // provideRelationshipRepository creates its own separate UserShortNameCreator instead.
        return new UserShortNameCreator();
    }

    @Singleton
    @Provides
    InviteRepository provideInviteRepository(Context context,
                                             AuthHolder authHolder,
                                             ExceptionMapper exceptionMapper,
                                             InviteApi inviteApi,
                                             UserShortNameCreator userShortNameCreator,
                                             ApplicationLogoutExecutor applicationLogoutExecutor,
                                             UserRemovedExecutor userRemovedExecutor) {
        // The mapper wraps the shared UserShortNameCreator. Because the enclosing method is
        // @Singleton, the mapper is created once, together with the repository.
        InviteEntityMapper inviteEntityMapper = new InviteEntityMapper(userShortNameCreator);
        // Both user handlers are built from the same injected Context and its ContentResolver.
        // They are not bindings of their own, so no other class can inject these particular
        // instances.
        ManagedUsersHandler managedUsersHandler = new ManagedUsersHandler(context, context.getContentResolver());
        RelatedUsersHandler relatedUsersHandler = new RelatedUsersHandler(context, context.getContentResolver());
        // Takes nine arguments. The mapper and the two handlers are the ones built locally; the
        // other six are passed through exactly as injected.
        return new InviteRepositoryImpl(context, authHolder, exceptionMapper, inviteApi, inviteEntityMapper, managedUsersHandler, relatedUsersHandler, applicationLogoutExecutor, userRemovedExecutor);
    }

    @Singleton
    @Provides
    RelationshipRepository provideRelationshipRepository(Context context,
                                                         AuthHolder authHolder,
                                                         ExceptionMapper exceptionMapper,
                                                         RelationshipApi relationshipApi,
                                                         ApplicationLogoutExecutor applicationLogoutExecutor,
                                                         ResourceManager resourceManager,
                                                         UserRemovedExecutor userRemovedExecutor,
                                                         UserRelationshipDataSource userRelationshipDataSource,
                                                         InviteApi inviteApi) {
        // Builds its mapper around a fresh UserShortNameCreator rather than the singleton above.
        // It also passes resourceManager ahead of authHolder, an order that differs from this
        // method's own parameter list. Both RelationshipApi and InviteApi are handed in.
        return new RelationshipRepositoryImpl(context,
                new RelationshipDomainEntityMapper(new UserShortNameCreator()),
                resourceManager,
                authHolder,
                relationshipApi,
                exceptionMapper,
                applicationLogoutExecutor,
                userRemovedExecutor,
                userRelationshipDataSource,
                inviteApi
        );
    }

    @Singleton
    @Provides
    UserRelationshipDataSource provideRelationshipDataSource(CompatDIModule compatDIModule) {
        // Consumed by provideRelationshipRepository, so the relationship repository works with
        // whatever data source CompatDIModule returns.
        return compatDIModule.getUserRelationshipDataSource();
    }

    @Singleton
    @Provides
    FileAccessRepository provideFileAccessRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getFileAccessRepository();
    }

    @Singleton
    @Provides
    ManagedRelationshipRepository provideManagedRelationshipRepository(Context context,
                                                                       ManageRelationshipApi manageRelationshipApi,
                                                                       AuthHolder authHolder,
                                                                       ExceptionMapper exceptionMapper,
                                                                       ApplicationLogoutExecutor applicationLogoutExecutor,
                                                                       UserRemovedExecutor userRemovedExecutor) {
        // Creates its ManagedRelationshipEntityMapper inline and passes the API ahead of
        // authHolder. That order differs from this method's parameters, so match the constructor
        // rather than the signature when editing.
        return new ManagedRelationshipRepositoryImpl(context, new ManagedRelationshipEntityMapper(), manageRelationshipApi, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
    }

    @Singleton
    @Provides
    JitsiRepository provideJitsiRepository(Context context,
                                           JitsiApi jitsiApi,
                                           AuthHolder authHolder,
                                           ExceptionMapper exceptionMapper,
                                           ApplicationLogoutExecutor applicationLogoutExecutor,
                                           UserRemovedExecutor userRemovedExecutor) {
        // The JitsiEntityMapper is created inline and goes fourth, between authHolder and
        // exceptionMapper.
        return new JitsiRepositoryImpl(context, jitsiApi, authHolder, new JitsiEntityMapper(), exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
    }

    @Singleton
    @Provides
    ConverseHistoryRepository provideConverseHistoryRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getConverseHistoryRepository();
    }

    @Singleton
    @Provides
    AuthRepository provideAuthRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getAuthRepository();
    }

    @Singleton
    @Provides
    PinCodeInteractor providePinCodeInteractor(CompatDIModule compatDIModule) {
        // Served from the compat module like the repositories around it, so anything injecting
        // PinCodeInteractor shares the object CompatDIModule returns.
        return compatDIModule.getPinCodeInteractor();
    }

    @Singleton
    @Provides
    ItemDetailsRepository provideItemDetailsRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getItemDetailsRepository();
    }

    @Singleton
    @Provides
    OfflineFilesRepository provideOfflineFilesRepository(Context context,
                                                         AuthHolder authHolder) {
        // Needs only Context and AuthHolder plus its own mapper. Unlike most constructed
        // repositories here, it receives no ExceptionMapper, ApplicationLogoutExecutor or
        // UserRemovedExecutor.
        return new OfflineFilesRepositoryImpl(context, authHolder, new OfflineFilesMapper());
    }

    @Singleton
    @Provides
    ConverseFileRepository provideConverseFileRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getConverseFileRepository();
    }

    @Singleton
    @Provides
    FileRepository provideFileRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getFileRepository();
    }

    @Singleton
    @Provides
    UserRepository provideEditUserRepository(CompatDIModule compatDIModule) {
        // Bound under UserRepository even though the method name mentions editing. Any class
        // injecting UserRepository receives this object.
        return compatDIModule.getUserRepository();
    }

    @Singleton
    @Provides
    ChatRepository provideChatRepository(Context context,
                                         AuthHolder authHolder,
                                         ExceptionMapper exceptionMapper,
                                         ApplicationLogoutExecutor applicationLogoutExecutor,
                                         UserRemovedExecutor userRemovedExecutor) {
        // Takes no API object and no mapper, only the shared AuthHolder, ExceptionMapper and the
        // two executors.
        return new ChatRepositoryImpl(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
    }

    @Singleton
    @Provides
    PreviewRepository providePreviewRepository(Context context) {
        // Depends on Context alone and builds its own PreviewMapper, so it needs no other binding
        // from this module.
        return new PreviewRepositoryImpl(context, new PreviewMapper());
    }

    @Singleton
    @Provides
    FeedbackRepository provideFeedbackRepository(Context context, FeedbackApi feedbackApi,
                                                 AuthHolder authHolder, ExceptionMapper exceptionMapper,
                                                 ApplicationLogoutExecutor applicationLogoutExecutor,
                                                 UserRemovedExecutor userRemovedExecutor) {
        // Argument order here is context, API, authHolder, exceptionMapper, then the two
        // executors, which is the same shape as the Jitsi repository minus its mapper.
        return new FeedbackRepositoryImpl(context, feedbackApi, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
    }

    @Singleton
    @Provides
    QuickEmailRepository provideQuickEmailRepository(Context context, AuthHolder authHolder,
                                                     ExceptionMapper exceptionMapper, ApplicationLogoutExecutor applicationLogoutExecutor,
                                                     QuickEmailApi quickEmailApi, UserRemovedExecutor userRemovedExecutor) {
        // The logout executor comes before the QuickEmailApi and a fresh QuickEmailMapper, and
        // userRemovedExecutor is last. Each implementation here takes its arguments in its own
        // positional order, so check the constructor when changing this call.
        return new QuickEmailRepositoryImpl(context, authHolder, exceptionMapper, applicationLogoutExecutor, quickEmailApi, new QuickEmailMapper(), userRemovedExecutor);
    }

    @Singleton
    @Provides
    FileInteractor provideFileInteractor(LocalFileRepository localFileRepository,
                                         DownloadFileRepository downloadFileRepository,
                                         VaultRepository vaultRepository,
                                         ConverseFileRepository converseFileRepository,
                                         FileRepository  fileRepository,
                                         FileAccessRepository fileAccessRepository) {
        // Combines six repositories into one FileInteractorImpl, and each of them is obtained in
        // this module from CompatDIModule. Because they are all @Singleton, the interactor holds
        // the same repository objects that other classes get by injecting them directly.
        return new FileInteractorImpl(localFileRepository,
                downloadFileRepository, vaultRepository, converseFileRepository, fileRepository, fileAccessRepository);
    }

    @Singleton
    @Provides
    DashboardRepository provideDashboardRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getDashboardRepository();
    }

    @Singleton
    @Provides
    MemoRepository provideMemoRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getMemoRepository();
    }
    @Singleton
    @Provides
    MoveToVaultRepository provideMoveToVaultRepository(CompatDIModule compatDIModule) {
        // Like the getter-backed bindings around it, this adds no construction logic. Changing
        // which object is bound means changing the CompatDIModule getter.
        return compatDIModule.getMoveToVaultRepository();
    }

    @Singleton
    @Provides
    TermsRepository provideTermsRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getTermsRepository();
    }

    @Singleton
    @Provides
    SendMessageRepository provideSendMessageRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getSendMessageRepository();
    }

    @Singleton
    @Provides
    SubscriptionRepository provideSubscriptionRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getSubscriptionRepository();
    }

    @Singleton
    @Provides
    SignUpRepository provideSignUpRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getSignUpRepository();
    }

    @Singleton
    @Provides
    AOFirebaseRepository provideAOFirebaseRepository(CompatDIModule compatDIModule) {
        return compatDIModule.getAoFirebaseRepository();
    }

    @Singleton
    @Provides
    RegistrationRepository provideRegistrationRepository(CompatDIModule compatDIModule) {
        // Ends the module's getter-backed bindings. A null return from any getter here makes
        // Dagger throw when that binding is requested.
        return compatDIModule.getRegistrationRepository();
    }
}
