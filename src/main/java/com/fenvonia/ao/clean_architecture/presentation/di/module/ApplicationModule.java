/*
 * Supplies application-wide Dagger bindings for the presentation layer. The Application handed to
 * the constructor is bound as Context. That Context is used to reach AOApplication, which yields
 * the CompatDIModule, the Router and the UserController. Every other method takes the
 * CompatDIModule binding and returns what one of its getters gives. All bindings are @Singleton,
 * so in a singleton-scoped component each method body runs at most once and later injections reuse
 * its result. The many PublishSubject bindings are told apart only by their type argument.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.net.NetworkStateProvider;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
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
import com.fenvonia.ao.utils.UserController;

import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Singleton;

@dagger.Module
public class ApplicationModule {

    /**
     * Read only by provideApplicationContext. It is not final, but nothing in this class reassigns
     * it after construction.
     */
    private Application application;

    /**
     * There is no no-arg constructor, so Dagger cannot create this module by itself. An instance
     * already holding the Application must be passed to the component when it is built.
     */
    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Singleton
    @Provides
    Context provideApplicationContext() {
        // Returns the Application itself, so every Context injected through this binding is
        // application-level rather than tied to an Activity. Dagger throws on first request if
        // this returns null, because the method is not marked Nullable.
        return application;
    }

    @Singleton
    @Provides
    CompatDIModule provideCompatDIModule(Context context) {
        // Reaches AOApplication through the injected Context rather than the field, so this
        // binding depends on provideApplicationContext being resolved first. Later bindings that
        // take CompatDIModule all go through this one object.
        return AOApplication.getApplication(context).getCompatDIModule();
    }

    @Singleton
    @Provides
    ResourceManager provideResourceManager(CompatDIModule compatDIModule) {
        // Pattern shared by the getter-based methods below: the bound value is whatever the compat
        // module's getter returns at first request. Because of @Singleton, that value is reused
        // afterwards, so a later change inside CompatDIModule is not seen by objects that were
        // already injected.
        return compatDIModule.getResourceManager();
    }

    @Singleton
    @Provides
    Handler provideMainHandler(CompatDIModule compatDIModule) {
        return compatDIModule.getUiHandler();
    }

    @Singleton
    @Provides
    ApplicationLogoutExecutor provideApplicationLogoutExecutor(CompatDIModule compatDIModule) {
        return compatDIModule.getApplicationLogoutExecutor();
    }

    @Singleton
    @Provides
    UserRemovedExecutor provideUserRemovedExecutor(CompatDIModule compatDIModule) {
        return compatDIModule.getUserRemovedExecutor();
    }

    @Singleton
    @Provides
    PublishSubject<PreviewFileAction> providePublishSubjectPreview(CompatDIModule compatDIModule) {
        // The binding key is PublishSubject<PreviewFileAction>. Dagger keys bindings by the full
        // generic type, so this does not clash with the other PublishSubject bindings, and a
        // subject injected with a different type argument is a different object.
        return compatDIModule.getPreviewFileActionPublishSubject();
    }

    @Singleton
    @Provides
    Router provideRouter(Context context) {
        // Comes from AOApplication rather than CompatDIModule, like UserController below, so it
        // depends only on the Context binding.
        return AOApplication.getApplication(context).getRouter();
    }

    @Singleton
    @Provides
    NetworkStateProvider provideNetworkStateProvider(CompatDIModule compatDIModule) {
        return compatDIModule.getNetworkStateProvider();
    }

    @Singleton
    @Provides
    PublishSubject<PinCodeAction> providePinCodeActionSubject(CompatDIModule compatDIModule) {
        // Code that injects this subject sees the same object as other code that obtains it from
        // the compat module's getter, provided that getter keeps returning one instance.
        return compatDIModule.getPinCodeActionSubject();
    }

    @Singleton
    @Provides
    UserController provideUserController(Context context) {
        return AOApplication.getApplication(context).getUserController();
    }

    @Singleton
    @Provides
    PublishSubject<RemoveUserPubnubEvent> providePubnubRemoveRelationSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getPubnubRemoveRelationPublishSubject();
    }

    @Singleton
    @Provides
    PublishSubject<NotifyContactAndDashboardListsPubnubEvent> providePubnubNotifyContactListSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getNotifyContactListPublishSubject();
    }

    @Singleton
    @Provides
    PublishSubject<ApplicationVisibilityEvent> provideAppStartedSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getAppStartedPublishSubject();
    }

    @Singleton
    @Provides
    PublishSubject<UploadFileEvent> provideUploadFileEventSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getUploadedFileEventSubject();
    }

    @Singleton
    @Provides
    PublishSubject<MessageDeletedEvent> providePublishSubjecMessageDeletedEvent(CompatDIModule compatDIModule) {
        return compatDIModule.getMessageDeletedEventPublishSubject();
    }

    @Singleton
    @Provides
    PublishSubject<MemoUpdateEvent> provideMemoUpdateEventPublishSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getMemoUpdateEventPublishSubject();
    }
    @Singleton
    @Provides
    PublishSubject<SubscriptionEvent> provideSubscriptionEventPublishSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getSubscriptionEventPublishSubject();
    }
    @Singleton
    @Provides
    PublishSubject<UserInfoEvent> provideUserInfoEventPublishSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getUserInfoEventPublishSubject();
    }

    @Singleton
    @Provides
    PublishSubject<CancelUploadEvent> provideCancelUploadEventPublishSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getCancelUploadEventPublishSubject();
    }

    @Singleton
    @Provides
    PublishSubject<UpdateFilePreviewEvent> provideUpdateFilePreviewEventPublishSubject(CompatDIModule compatDIModule) {
        return compatDIModule.getUpdateFilePreviewEventPublishSubject();
    }

    @Singleton
    @Provides
    PublishSubject<ConverseHistoryRefreshedEvent> provideConverseHistoryRefreshedEventPublishSubject(CompatDIModule compatDIModule) {
        // The last of the subject bindings. Adding a new event stream here needs a matching getter
        // on CompatDIModule and a type argument not already bound in this module.
        return compatDIModule.getConverseHistoryRefreshedEventPublishSubject();
    }
}
