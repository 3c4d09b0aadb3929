/*
 * Builds the app's data and domain objects in one constructor pass and hands each one out through
 * a getter. One Jackson ObjectMapper and one OkHttp client feed a single Retrofit instance, and
 * every API interface is created from it. Most repositories then take an API, the shared
 * AuthHolder, the ExceptionMapper and the logout and user-removed executors. The RxJava
 * PublishSubjects made here act as event channels: the same instance goes to the objects built
 * here and is also exposed to the rest of the app. Order matters because later objects take
 * earlier fields as arguments, and the private factory methods read fields directly.
 */
package com.fenvonia.ao.clean_architecture.presentation.di;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fenvonia.ao.clean_architecture.data.auth.AuthDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.data.auth.AuthRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.converse_history.entities.ConverseHistoryDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.data.converse_history.entities.ConverseHistoryHandler;
import com.fenvonia.ao.clean_architecture.data.dashboard.DashboardRepository;
import com.fenvonia.ao.clean_architecture.data.dashboard.DashboardRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.dashboard.entities.DashboardMapper;
import com.fenvonia.ao.clean_architecture.data.data_source.UserRelationshipDataSourceImpl;
import com.fenvonia.ao.clean_architecture.data.email.SendMessageRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.file.ConverseFileRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.file.FileAccessRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.file.FileRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.file.LocalFileRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.file.download.DownloadFileRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.file.entities.FileMapper;
import com.fenvonia.ao.clean_architecture.data.file.upload.UploadFileRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.firebase.AOFirebaseRepository;
import com.fenvonia.ao.clean_architecture.data.firebase.AOFirebaseRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.item_details.ItemDetailsRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.item_details.entity.ItemDetailsMapper;
import com.fenvonia.ao.clean_architecture.data.memo.MemoRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.memo.entities.MemoMapper;
import com.fenvonia.ao.clean_architecture.data.move_to_vault.MoveToVaultRepository;
import com.fenvonia.ao.clean_architecture.data.move_to_vault.MoveToVaultRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ConverseFileApi;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.NetworkStateProvider;
import com.fenvonia.ao.clean_architecture.data.net.UserApi;
import com.fenvonia.ao.clean_architecture.data.net.api.AOFirebaseApi;
import com.fenvonia.ao.clean_architecture.data.net.api.AuthApi;
import com.fenvonia.ao.clean_architecture.data.net.api.ConverseHistoryApi;
import com.fenvonia.ao.clean_architecture.data.net.api.ESignApi;
import com.fenvonia.ao.clean_architecture.data.net.api.MemoApi;
import com.fenvonia.ao.clean_architecture.data.net.api.QuickEmailApi;
import com.fenvonia.ao.clean_architecture.data.net.api.RegistrationApi;
import com.fenvonia.ao.clean_architecture.data.net.api.SendMessageApi;
import com.fenvonia.ao.clean_architecture.data.net.api.SignUpApi;
import com.fenvonia.ao.clean_architecture.data.net.api.SubscriptionApi;
import com.fenvonia.ao.clean_architecture.data.net.api.TermsApi;
import com.fenvonia.ao.clean_architecture.data.net.api.UploadApi;
import com.fenvonia.ao.clean_architecture.data.net.api.VaultApi;
import com.fenvonia.ao.clean_architecture.data.net.entity.AbortRenewEvent;
import com.fenvonia.ao.clean_architecture.data.quick_email.entities.QuickEmailMapper;
import com.fenvonia.ao.clean_architecture.data.registration.RegistrationRepository;
import com.fenvonia.ao.clean_architecture.data.registration.RegistrationRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.relationship.entities.RelationshipDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.data.sign_up.SignUpRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.sign_up.entities.SignUpMapper;
import com.fenvonia.ao.clean_architecture.data.subscription.SubscriptionRepository;
import com.fenvonia.ao.clean_architecture.data.subscription.SubscriptionRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.subscription.entities.SubscriptionMapper;
import com.fenvonia.ao.clean_architecture.data.terms.TermsRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.terms.entities.TermsMapper;
import com.fenvonia.ao.clean_architecture.data.user.UserRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.user.entity.UserEntityMapper;
import com.fenvonia.ao.clean_architecture.data.util.UserAgentInterceptor;
import com.fenvonia.ao.clean_architecture.data.util.UserShortNameCreator;
import com.fenvonia.ao.clean_architecture.data.vault.VaultRepositoryImpl;
import com.fenvonia.ao.clean_architecture.data.vault.entities.VaultEntityMapper;
import com.fenvonia.ao.clean_architecture.domain.auth.AuthRepository;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.clean_architecture.domain.auth.pin_code.PinCodeInteractor;
import com.fenvonia.ao.clean_architecture.domain.auth.pin_code.PinCodeInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.email.SendMessageRepository;
import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.DownloadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileAccessRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.file.FileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsRepository;
import com.fenvonia.ao.clean_architecture.domain.memo.MemoRepository;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpRepository;
import com.fenvonia.ao.clean_architecture.domain.terms.TermsRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultRepository;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.di.module.api.TokenExpiryAuthenticator;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.relationship.RelationshipInfoObservable;
import com.fenvonia.ao.clean_architecture.presentation.share.PreLogoutAction;
import com.fenvonia.ao.eventbus.CancelUploadEvent;
import com.fenvonia.ao.eventbus.SubscriptionEvent;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.eventbus.historyevents.ConverseHistoryRefreshedEvent;
import com.fenvonia.ao.eventbus.msgevents.MemoUpdateEvent;
import com.fenvonia.ao.eventbus.msgevents.MessageDeletedEvent;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;
import com.fenvonia.ao.io.models.ApplicationVisibilityEvent;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;
import com.fenvonia.ao.pubnub.models.RemoveUserPubnubEvent;
import com.fenvonia.ao.services.email.EmailExecutor;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.localisation.LocalisationManager;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Each built object is kept in a final field, so every caller asking for, say, the AuthHolder gets
 * the same instance for the life of this module.
 */
@SuppressWarnings("WeakerAccess")
public class CompatDIModule {

    /**
     * Retrofit uses this same client, so every API call made through it gets the User-Agent
     * interceptor, the one-minute timeouts and the token-expiry authenticator.
     */
    @NonNull
    private final OkHttpClient okHttpClient;
    /**
     * Built from authApi, so it can only exist after the client and Retrofit. The authenticator
     * inside the client reaches it later through AuthHolderWrapper.
     */
    @NonNull
    private final AuthHolder authHolder;
    /**
     * One mapper serves Retrofit's JSON converter, ExceptionMapper and TokenExpiryAuthenticator,
     * so a setting changed on it affects all three.
     */
    @NonNull
    private final ObjectMapper objectMapper;
    @NonNull
    private final Retrofit retrofit;
    @NonNull
    private final AuthApi authApi;
    @NonNull
    private final ExceptionMapper exceptionMapper;
    /**
     * Handed to ApplicationLogoutExecutor and also exposed through its getter.
     */
    @NonNull
    private final PublishSubject<PreLogoutAction> preLogoutActionPublishSubject;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    @NonNull
    private final Handler uiHandler;
    @NonNull
    private final ResourceManager resourceManager;
    @NonNull
    private final UserRemovedExecutor userRemovedExecutor;
    /**
     * This subject and the next two are passed into UserRemovedExecutor. They are also exposed
     * through getters.
     */
    @NonNull
    private final PublishSubject<RemoveUserPubnubEvent> pubnubRemoveRelationPublishSubject;
    @NonNull
    private final PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject;
    @NonNull
    private final PublishSubject<ApplicationVisibilityEvent> appStartedPublishSubject;
    /**
     * The same instance goes to both AuthHolder and ApplicationLogoutExecutor, which links token
     * renewal to the logout path.
     */
    @NonNull
    private final PublishSubject<AbortRenewEvent> abortRenewEventPublishSubject;
    @NonNull
    private final AuthRepository authRepository;
    @NonNull
    private final ApplicationLogoutExecutor applicationLogoutExecutor;
    /**
     * Shared by AuthHolder and PinCodeInteractorImpl; its getter returns this same instance.
     */
    @NonNull
    private final PublishSubject<PinCodeAction> pinCodeActionSubject;
    @NonNull
    private final UserRelationshipDataSource userRelationshipDataSource;
    @NonNull
    private final NetworkStateProvider networkStateProvider;
    @NonNull
    private final FileAccessRepository fileAccessRepository;
    @NonNull
    private final FileRepository fileRepository;
    @NonNull
    private final ConverseFileRepository converseFileRepository;
    @NonNull
    private final DownloadFileRepository downloadFileRepository;
    @NonNull
    private final VaultVersionedInteractor vaultVersionedInteractor;
    @NonNull
    private final FileInteractor fileInteractor;
    @NonNull
    private final LocalFileRepository localFileRepository;
    @NonNull
    private final UploadFileRepository uploadFileRepository;
    @NonNull
    private final VaultRepository vaultRepository;
    /**
     * Handed to ConverseHistoryRepositoryImpl, along with the memo-update and subscription
     * subjects.
     */
    @NonNull
    private final PublishSubject<MessageDeletedEvent> messageDeletedEventPublishSubject;
    /**
     * Given to VaultVersionedInteractorImpl. A PublishSubject does not replay, so a subscriber
     * sees only actions emitted after it subscribes.
     */
    @NonNull
    private final PublishSubject<PreviewFileAction> previewFileActionPublishSubject;
    @NonNull
    private final FileMapper fileMapper;

    /**
     * Also given to VaultVersionedInteractorImpl and exposed through getUploadedFileEventSubject.
     */
    @NonNull
    private final PublishSubject<UploadFileEvent> uploadedFileEventSubject;
    /**
     * Created in the terms section but consumed by ConverseHistoryRepositoryImpl further down.
     */
    @NonNull
    private final PublishSubject<MemoUpdateEvent> memoUpdateEventPublishSubject;
    @NonNull
    private final MemoRepository memoRepository;
    @NonNull
    private final MoveToVaultRepository moveToVaultRepository;
    @NonNull
    private final DashboardRepository dashboardRepository;
    @NonNull
    private final TermsRepository termsRepository;
    @NonNull
    private final ItemDetailsRepository itemDetailsRepository;
    @NonNull
    private final SubscriptionRepository subscriptionRepository;
    /**
     * Passed to ConverseHistoryRepositoryImpl, so it must be created before that repository is.
     */
    @NonNull
    private final PublishSubject<SubscriptionEvent> subscriptionEventPublishSubject;
    @NonNull
    private final UserRepository userRepository;
    @NonNull
    private final ConverseHistoryRepository converseHistoryRepository;
    @NonNull
    private final SignUpRepository signUpRepository;
    /**
     * Passed to UserRepositoryImpl as it is built.
     */
    @NonNull
    private final PublishSubject<UserInfoEvent> userInfoEventPublishSubject;

    @NonNull
    private final TermsApi termsApi;
    @NonNull
    private final MemoApi memoApi;
    /**
     * Used by the download, vault and move-to-vault repositories.
     */
    @NonNull
    private final VaultApi vaultApi;
    /**
     * Used by the converse-file, download and move-to-vault repositories.
     */
    @NonNull
    private final ConverseFileApi converseFileApi;
    @NonNull
    private final ESignApi eSignApi;
    @NonNull
    private final SubscriptionApi subscriptionApi;
    @NonNull
    private final UserApi userApi;
    @NonNull
    private final SignUpApi signUpApi;
    /**
     * Shared by the dashboard, item-details and converse-history repositories.
     */
    @NonNull
    private final ConverseHistoryApi converseHistoryApi;

    @NonNull
    private final AOFirebaseApi aoFirebaseApi;
    @NonNull
    private final AOFirebaseRepository aoFirebaseRepository;

    @NonNull
    private final PinCodeInteractor pinCodeInteractor;
    @NonNull
    private final SendMessageApi sendMessageApi;
    @NonNull
    private final SendMessageRepository sendMessageRepository;


    @NonNull
    private final EmailExecutor emailExecutor;

    /**
     * This subject and the next two are not passed to any object built here; other code reaches
     * them only through their getters.
     */
    @NonNull
    private final PublishSubject<CancelUploadEvent> cancelUploadEventPublishSubject;

    @NonNull
    private final PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventPublishSubject;

    @NonNull
    private final PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventPublishSubject;

    @NonNull
    private final RegistrationApi registrationApi;

    @NonNull
    private final RegistrationRepository registrationRepository;
    /**
     * Created at the very end of the constructor and passed to no object here. Callers get it only
     * from getUploadApi.
     */
    private final UploadApi uploadApi;

    /**
     * Runs the whole graph eagerly. Each dependency is assigned before the constructor that takes
     * it, so any step moved earlier than its inputs would receive a null field.
     */
    public CompatDIModule(@NonNull Application application,
                          @NonNull Router router,
                          @NonNull AONotificationManager aoNotificationManager,
                          @NonNull UserController userController) {
        //fields which have to be initialized first
        AuthHolderWrapper authHolderWrapper = new AuthHolderWrapper();
        // The subjects come first because AuthHolder, ApplicationLogoutExecutor and
        // UserRemovedExecutor take them as arguments a few lines down.
        pinCodeActionSubject = PublishSubject.create();
        abortRenewEventPublishSubject = PublishSubject.create();
        preLogoutActionPublishSubject = PublishSubject.create();
        pubnubRemoveRelationPublishSubject = PublishSubject.create();
        notifyContactListPublishSubject = PublishSubject.create();
        appStartedPublishSubject = PublishSubject.create();


        // Must run before createOkHttpClient and createRetrofit, which read this field rather than
        // a parameter. If it were moved later, both would see null.
        objectMapper = createObjectMapper();
        // At this point the wrapper holds no AuthHolder. The authenticator built into the client
        // gets one only when setAuthHolder is called below.
        okHttpClient = createOkHttpClient(application, authHolderWrapper);
        // createRetrofit reads okHttpClient and objectMapper, so both must already be assigned.
        retrofit = createRetrofit();
        authApi = retrofit.create(AuthApi.class);
        // AuthHolder needs authApi, which needs Retrofit, which needs the client, which needs the
        // authenticator. The wrapper breaks this cycle by giving the authenticator a slot that is
        // filled in afterwards.
        authHolder = new AuthHolder(application, authApi, pinCodeActionSubject, abortRenewEventPublishSubject);
        // Uses the same objectMapper as the Retrofit converter.
        exceptionMapper = new ExceptionMapper(application, objectMapper);
        resourceManager = new ResourceManager(application, new LocalisationManager(application));


        //fields which have to be initialized before authRepository
        uiHandler = new Handler(Looper.getMainLooper());

        // Takes the router and the main-thread handler, plus the abort-renew and pre-logout
        // subjects created at the top.
        applicationLogoutExecutor = new ApplicationLogoutExecutor(application, router, uiHandler, resourceManager, abortRenewEventPublishSubject, preLogoutActionPublishSubject);
        UserShortNameCreator nameCreator = new UserShortNameCreator();
        // The short-name creator is used only through the relationship mapper built here.
        userRelationshipDataSource = new UserRelationshipDataSourceImpl(
                application,
                new RelationshipDomainEntityMapper(nameCreator),
                userController, aoNotificationManager);
        // Gets the three relationship-related subjects and the data source just built.
        // RelationshipInfoObservable comes from getInstance rather than being constructed here.
        userRemovedExecutor = new UserRemovedExecutor(appStartedPublishSubject,
                notifyContactListPublishSubject, pubnubRemoveRelationPublishSubject, userRelationshipDataSource,
                aoNotificationManager, RelationshipInfoObservable.getInstance(), resourceManager);

        // Takes both executors built just above, as nearly every repository that follows does.
        authRepository = new AuthRepositoryImpl(application, authHolder, exceptionMapper,
                authApi, new AuthDomainEntityMapper(), applicationLogoutExecutor, userRemovedExecutor);
        networkStateProvider = new NetworkStateProvider(application);

        //vault (files) related
        messageDeletedEventPublishSubject = PublishSubject.create();
        // Fills the wrapper. From here on, the authenticator's getAuthHolder returns the real
        // holder instead of null.
        authHolderWrapper.setAuthHolder(authHolder);
        previewFileActionPublishSubject = PublishSubject.create();
        fileMapper = new FileMapper();
        // fileMapper is shared between this repository and ConverseFileRepositoryImpl.
        fileRepository = new FileRepositoryImpl(application, fileMapper);
        fileAccessRepository = new FileAccessRepositoryImpl(application);
        vaultApi = retrofit.create(VaultApi.class);
        converseFileApi = retrofit.create(ConverseFileApi.class);
        converseFileRepository = new ConverseFileRepositoryImpl(application,
                authHolder,
                exceptionMapper,
                converseFileApi,
                applicationLogoutExecutor,
                userRemovedExecutor,
                fileMapper);
        // Receives both file APIs created just above, so it must come after them.
        downloadFileRepository = new DownloadFileRepositoryImpl(application,
                authHolder,
                exceptionMapper,
                applicationLogoutExecutor,
                userRemovedExecutor,
                converseFileApi,
                vaultApi);
        localFileRepository = new LocalFileRepositoryImpl(application, resourceManager);
        // Unlike the other networked repositories, it is given no Retrofit API here.
        uploadFileRepository = new UploadFileRepositoryImpl(application, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);

        // Gets a VaultEntityMapper of its own. MoveToVaultRepositoryImpl builds a separate one
        // below.
        vaultRepository = new VaultRepositoryImpl(application,
                vaultApi,
                authHolder,
                new VaultEntityMapper(MimeTypeResolver.getInstance()),
                exceptionMapper,
                applicationLogoutExecutor,
                userRemovedExecutor);
        // Combines six file-related repositories, so all of them must be assigned first.
        fileInteractor = new FileInteractorImpl(localFileRepository, downloadFileRepository,
                vaultRepository, converseFileRepository, fileRepository, fileAccessRepository);

        uploadedFileEventSubject = PublishSubject.create();
        // The uploaded-file subject is created on the line above because this constructor takes
        // it.
        vaultVersionedInteractor = new VaultVersionedInteractorImpl(vaultRepository, uploadFileRepository,
                localFileRepository, fileInteractor, uploadedFileEventSubject, previewFileActionPublishSubject);

        //memos
        memoApi = retrofit.create(MemoApi.class);
        // Created in the memo section because the dashboard repository needs it two statements
        // later. The item-details and converse-history repositories reuse it.
        converseHistoryApi = retrofit.create(ConverseHistoryApi.class);
        memoRepository = new MemoRepositoryImpl(application, authHolder, exceptionMapper, applicationLogoutExecutor,
                userRemovedExecutor, new MemoMapper(), memoApi);
        moveToVaultRepository = new MoveToVaultRepositoryImpl(application, authHolder, exceptionMapper, applicationLogoutExecutor,
                userRemovedExecutor, vaultApi, converseFileApi, new VaultEntityMapper(MimeTypeResolver.getInstance()));
        dashboardRepository = new DashboardRepositoryImpl(application,
                authHolder,
                exceptionMapper,
                applicationLogoutExecutor,
                userRemovedExecutor,
                new DashboardMapper(), converseHistoryApi);

        //terms
        memoUpdateEventPublishSubject = PublishSubject.create();
        termsApi = retrofit.create(TermsApi.class);
        termsRepository = new TermsRepositoryImpl(application, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor,
                termsApi, new TermsMapper());

        //item details
        eSignApi = retrofit.create(ESignApi.class);
        // Needs both the e-sign API and the converse-history API.
        itemDetailsRepository = new ItemDetailsRepositoryImpl(application,
                authHolder,
                exceptionMapper, applicationLogoutExecutor, userRemovedExecutor,
                new ItemDetailsMapper(), eSignApi, converseHistoryApi);

        //subscription
        subscriptionApi = retrofit.create(SubscriptionApi.class);
        // Takes the subscription API and a SubscriptionMapper.
        subscriptionRepository = new SubscriptionRepositoryImpl(application,
                authHolder,
                exceptionMapper,
                applicationLogoutExecutor,
                userRemovedExecutor,
                subscriptionApi, new SubscriptionMapper());

        // Created here but consumed by ConverseHistoryRepositoryImpl below, which needs it at
        // construction.
        subscriptionEventPublishSubject = PublishSubject.create();
        userApi = retrofit.create(UserApi.class);
        userInfoEventPublishSubject = PublishSubject.create();
        // Built before the converse-history repository, which takes userRepository as its last
        // argument. Also receives the user-info subject, the notification manager and the user
        // controller.
        userRepository = new UserRepositoryImpl(application,
                authHolder,
                exceptionMapper, applicationLogoutExecutor, userRemovedExecutor,
                userApi, new UserEntityMapper(), resourceManager, userInfoEventPublishSubject, aoNotificationManager, userController);

        //converse history
        converseHistoryRepository = new ConverseHistoryRepositoryImpl(application,
                authHolder,
                exceptionMapper,
                applicationLogoutExecutor, userRemovedExecutor,
                converseHistoryApi, new ConverseHistoryDomainEntityMapper(),
                new ConverseHistoryHandler(application.getApplicationContext()),
                fileInteractor, messageDeletedEventPublishSubject,
                memoUpdateEventPublishSubject, subscriptionEventPublishSubject,
                userRepository);

        //sign up
        signUpApi = retrofit.create(SignUpApi.class);
        // Follows the same pattern as the other repositories: context, AuthHolder, exception
        // mapper, both executors, an API and a mapper.
        signUpRepository = new SignUpRepositoryImpl(application,
                authHolder,
                exceptionMapper,
                applicationLogoutExecutor, userRemovedExecutor,
                signUpApi, new SignUpMapper());

        aoFirebaseApi = retrofit.create(AOFirebaseApi.class);
        // Built before the pin-code interactor, which depends on it.
        aoFirebaseRepository = new AOFirebaseRepositoryImpl(application,
                authHolder,
                exceptionMapper,
                applicationLogoutExecutor, userRemovedExecutor,
                aoFirebaseApi);

        // Placed late because it needs authRepository, converseHistoryRepository and
        // aoFirebaseRepository. It shares pinCodeActionSubject with AuthHolder and is the only
        // object here other than the logout executor that gets the router.
        pinCodeInteractor = new PinCodeInteractorImpl(authRepository,
                router, pinCodeActionSubject, networkStateProvider, converseHistoryRepository, aoFirebaseRepository);

        sendMessageApi = retrofit.create(SendMessageApi.class);
        // Follows the same repository pattern with SendMessageApi.
        sendMessageRepository = new SendMessageRepositoryImpl(application,
                authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor, sendMessageApi);

        // None of these three subjects is passed to any constructor in this module.
        cancelUploadEventPublishSubject = PublishSubject.create();
        updateFilePreviewEventPublishSubject = PublishSubject.create();
        converseHistoryRefreshedEventPublishSubject = PublishSubject.create();

        registrationApi = retrofit.create(RegistrationApi.class);
        // Takes the registration API created on the line above.
        registrationRepository = new RegistrationRepositoryImpl(application, authHolder,
                exceptionMapper, applicationLogoutExecutor, userRemovedExecutor,
                registrationApi);
        // QuickEmailApi is created inline, so no field or getter holds that API.
        emailExecutor = new EmailExecutor(
                application,
                authHolder,
                exceptionMapper,
                applicationLogoutExecutor,
                userRemovedExecutor,
                retrofit.create(QuickEmailApi.class),
                new QuickEmailMapper());
        // Created from the same Retrofit instance as every other API.
        uploadApi = retrofit.create(UploadApi.class);
    }


    /**
     * Called once, from the constructor, before the client and Retrofit are built.
     */
    @NonNull
    private ObjectMapper createObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // With this off, a JSON property that has no matching Java field is skipped instead of
        // raising an exception. For example, an extra "status" field in a response still
        // deserializes.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    /**
     * Uses this.objectMapper for the authenticator, not a parameter, so objectMapper must be
     * assigned before this is called.
     */
    @NonNull
    private OkHttpClient createOkHttpClient(@NonNull Application application, @NonNull AuthHolderWrapper authHolderWrapper) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Added with addInterceptor, so it runs once per call at the application level.
        builder.addInterceptor(new UserAgentInterceptor(application));

        // Connect and read each allow one minute; the write timeout and call timeout stay at
        // OkHttp's defaults.
        builder.connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES);
        // OkHttp calls the authenticator when a response comes back 401. Returning a new request
        // retries the call, and returning null gives up.
        builder.authenticator(new TokenExpiryAuthenticator(authHolderWrapper, objectMapper));
        return builder.build();
    }

    /**
     * Reads okHttpClient and objectMapper from fields, so both must be set first.
     */
    @NonNull
    private Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Read once, at construction. A later change to this preference does not affect this
        // Retrofit instance.
        String baseUrl = PrefsUtils.getApiBaseDeployUrl();
        // When the preference is null, a built-in default is used. Retrofit rejects a base URL
        // whose path does not end in '/', so a stored value must end with one.
        builder.client(okHttpClient)
                .baseUrl(baseUrl == null ? "https://api.service.example/ao_ws/api/" : baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper));

        // The RxJava2 adapter lets API methods return Rx types, and Jackson converts bodies using
        // the shared mapper.
        return builder.build();
    }

    /**
     * Same client Retrofit uses, so requests sent through it also pass the interceptor and
     * authenticator.
     */
    @NonNull
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Same instance the authenticator reaches through AuthHolderWrapper and every repository
     * receives.
     */
    @NonNull
    public AuthHolder getAuthHolder() {
        return authHolder;
    }

    @NonNull
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Calling create on it yields more API proxies bound to the same client, base URL and
     * converters.
     */
    @NonNull
    public Retrofit getRetrofit() {
        return retrofit;
    }

    @NonNull
    public AuthApi getAuthApi() {
        return authApi;
    }

    @NonNull
    public ExceptionMapper getExceptionMapper() {
        return exceptionMapper;
    }

    @NonNull
    public UserRelationshipDataSource getUserRelationshipDataSource() {
        return userRelationshipDataSource;
    }

    @NonNull
    public AuthRepository getAuthRepository() {
        return authRepository;
    }

    @NonNull
    public NetworkStateProvider getNetworkStateProvider() {
        return networkStateProvider;
    }

    @NonNull
    public PinCodeInteractor getPinCodeInteractor() {
        return pinCodeInteractor;
    }

    /**
     * Same instance held by AuthHolder and PinCodeInteractorImpl.
     */
    @NonNull
    public PublishSubject<PinCodeAction> getPinCodeActionSubject() {
        return pinCodeActionSubject;
    }

    /**
     * Same instance held by AuthHolder and ApplicationLogoutExecutor.
     */
    @NonNull
    public PublishSubject<AbortRenewEvent> getAbortRenewEventPublishSubject() {
        return abortRenewEventPublishSubject;
    }

    @NonNull
    public PublishSubject<RemoveUserPubnubEvent> getPubnubRemoveRelationPublishSubject() {
        return pubnubRemoveRelationPublishSubject;
    }

    @NonNull
    public PublishSubject<NotifyContactAndDashboardListsPubnubEvent> getNotifyContactListPublishSubject() {
        return notifyContactListPublishSubject;
    }

    @NonNull
    public PublishSubject<ApplicationVisibilityEvent> getAppStartedPublishSubject() {
        return appStartedPublishSubject;
    }

    /**
     * Same instance ApplicationLogoutExecutor was built with.
     */
    @NonNull
    public PublishSubject<PreLogoutAction> getPreLogoutActionPublishSubject() {
        return preLogoutActionPublishSubject;
    }

    /**
     * Handler on the main looper; it is also the one ApplicationLogoutExecutor posts through.
     */
    @NonNull
    public Handler getUiHandler() {
        return uiHandler;
    }

    @NonNull
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @NonNull
    public ApplicationLogoutExecutor getApplicationLogoutExecutor() {
        return applicationLogoutExecutor;
    }

    @NonNull
    public EmailExecutor getEmailExecutor() {
        return emailExecutor;
    }

    @NonNull
    public UserRemovedExecutor getUserRemovedExecutor() {
        return userRemovedExecutor;
    }

    @NonNull
    public PublishSubject<MessageDeletedEvent> getMessageDeletedEventPublishSubject() {
        return messageDeletedEventPublishSubject;
    }

    /**
     * Same proxy used by the vault, download and move-to-vault repositories.
     */
    @NonNull
    public VaultApi getVaultApi() {
        return vaultApi;
    }

    @NonNull
    public VaultVersionedInteractor getVaultVersionedInteractor() {
        return vaultVersionedInteractor;
    }

    @NonNull
    public VaultRepository getVaultRepository() {
        return vaultRepository;
    }

    @NonNull
    public UploadFileRepository getUploadFileRepository() {
        return uploadFileRepository;
    }

    @NonNull
    public LocalFileRepository getLocalFileRepository() {
        return localFileRepository;
    }

    /**
     * Same subject VaultVersionedInteractorImpl was constructed with.
     */
    @NonNull
    public PublishSubject<UploadFileEvent> getUploadedFileEventSubject() {
        return uploadedFileEventSubject;
    }

    @NonNull
    public FileInteractor getFileInteractor() {
        return fileInteractor;
    }

    @NonNull
    public DownloadFileRepository getDownloadFileRepository() {
        return downloadFileRepository;
    }

    @NonNull
    public ConverseFileRepository getConverseFileRepository() {
        return converseFileRepository;
    }

    @NonNull
    public FileAccessRepository getFileAccessRepository() {
        return fileAccessRepository;
    }

    @NonNull
    public FileRepository getFileRepository() {
        return fileRepository;
    }

    @NonNull
    public ConverseFileApi getConverseFileApi() {
        return converseFileApi;
    }

    /**
     * Same subject VaultVersionedInteractorImpl receives.
     */
    @NonNull
    public PublishSubject<PreviewFileAction> getPreviewFileActionPublishSubject() {
        return previewFileActionPublishSubject;
    }

    @NonNull
    public DashboardRepository getDashboardRepository() {
        return dashboardRepository;
    }

    @NonNull
    public MemoApi getMemoApi() {
        return memoApi;
    }

    @NonNull
    public MemoRepository getMemoRepository() {
        return memoRepository;
    }

    @NonNull
    public MoveToVaultRepository getMoveToVaultRepository() {
        return moveToVaultRepository;
    }

    /**
     * Same subject ConverseHistoryRepositoryImpl was built with.
     */
    @NonNull
    public PublishSubject<MemoUpdateEvent> getMemoUpdateEventPublishSubject() {
        return memoUpdateEventPublishSubject;
    }

    @NonNull
    public TermsApi getTermsApi() {
        return termsApi;
    }

    @NonNull
    public TermsRepository getTermsRepository() {
        return termsRepository;
    }

    /**
     * Shared by the dashboard, item-details and converse-history repositories.
     */
    @NonNull
    public ConverseHistoryApi getConverseHistoryApi() {
        return converseHistoryApi;
    }

    @NonNull
    public ESignApi getESignApi() {
        return eSignApi;
    }

    @NonNull
    public ItemDetailsRepository getItemDetailsRepository() {
        return itemDetailsRepository;
    }

    @NonNull
    public SubscriptionApi getSubscriptionApi() {
        return subscriptionApi;
    }

    @NonNull
    public SubscriptionRepository getSubscriptionRepository() {
        return subscriptionRepository;
    }

    /**
     * Same subject ConverseHistoryRepositoryImpl was built with.
     */
    @NonNull
    public PublishSubject<SubscriptionEvent> getSubscriptionEventPublishSubject() {
        return subscriptionEventPublishSubject;
    }

    @NonNull
    public UserApi getUserApi() {
        return userApi;
    }

    @NonNull
    public UserRepository getUserRepository() {
        return userRepository;
    }

    @NonNull
    public ConverseHistoryRepository getConverseHistoryRepository() {
        return converseHistoryRepository;
    }

    @NonNull
    public SignUpApi getSignUpApi() {
        return signUpApi;
    }

    @NonNull
    public SignUpRepository getSignUpRepository() {
        return signUpRepository;
    }

    /**
     * Same subject UserRepositoryImpl was built with.
     */
    @NonNull
    public PublishSubject<UserInfoEvent> getUserInfoEventPublishSubject() {
        return userInfoEventPublishSubject;
    }

    @NonNull
    public SendMessageApi getSendMessageApi() {
        return sendMessageApi;
    }

    @NonNull
    public SendMessageRepository getSendMessageRepository() {
        return sendMessageRepository;
    }

    /**
     * This subject is passed to no object in this module, so this getter is the only way to reach
     * it.
     */
    @NonNull
    public PublishSubject<CancelUploadEvent> getCancelUploadEventPublishSubject() {
        return cancelUploadEventPublishSubject;
    }

    @NonNull
    public PublishSubject<UpdateFilePreviewEvent> getUpdateFilePreviewEventPublishSubject() {
        return updateFilePreviewEventPublishSubject;
    }

    @NonNull
    public AOFirebaseApi getAoFirebaseApi() {
        return aoFirebaseApi;
    }

    @NonNull
    public AOFirebaseRepository getAoFirebaseRepository() {
        return aoFirebaseRepository;
    }

    /**
     * Like the cancel-upload and preview-update subjects, it is reachable only through its getter.
     */
    @NonNull
    public PublishSubject<ConverseHistoryRefreshedEvent> getConverseHistoryRefreshedEventPublishSubject() {
        return converseHistoryRefreshedEventPublishSubject;
    }

    @NonNull
    public RegistrationApi getRegistrationApi() {
        return registrationApi;
    }

    @NonNull
    public RegistrationRepository getRegistrationRepository() {
        return registrationRepository;
    }

    /**
     * The constructor assigns this field last, so it is set once construction finishes.
     */
    public UploadApi getUploadApi() {
        return uploadApi;
    }

    // Lets the authenticator be created before the AuthHolder exists; the holder is set later
    public static final class AuthHolderWrapper {

        /**
         * Not final, because it is filled after the wrapper has already been handed to the
         * authenticator.
         */
        private AuthHolder authHolder;

        /**
         * Returns null until setAuthHolder has been called. In this module that happens once,
         * right after the file-section subjects begin.
         */
        public AuthHolder getAuthHolder() {
            return authHolder;
        }

        /**
         * The constructor calls this right after AuthHolder is available.
         */
        public void setAuthHolder(@NonNull AuthHolder authHolder) {
            this.authHolder = authHolder;
        }
    }
}
