/*
 * Supplies the network layer's shared objects and API clients to Dagger, each as a @Singleton
 * binding. Most bindings hand back whatever the injected CompatDIModule's getters return,
 * including the Retrofit instance itself. Six interfaces (feedback, manage-relationship, invite,
 * relationship, Jitsi and quick-email) are instead built here with retrofit.create on that
 * Retrofit binding, so they share its client and converter setup. The module keeps no state; the
 * component decides when each method runs and keeps the single result per component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.api;

import com.fenvonia.ao.clean_architecture.data.net.ConverseFileApi;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.UserApi;
import com.fenvonia.ao.clean_architecture.data.net.api.AOFirebaseApi;
import com.fenvonia.ao.clean_architecture.data.net.api.AuthApi;
import com.fenvonia.ao.clean_architecture.data.net.api.ConverseHistoryApi;
import com.fenvonia.ao.clean_architecture.data.net.api.ESignApi;
import com.fenvonia.ao.clean_architecture.data.net.api.FeedbackApi;
import com.fenvonia.ao.clean_architecture.data.net.api.InviteApi;
import com.fenvonia.ao.clean_architecture.data.net.api.JitsiApi;
import com.fenvonia.ao.clean_architecture.data.net.api.ManageRelationshipApi;
import com.fenvonia.ao.clean_architecture.data.net.api.MemoApi;
import com.fenvonia.ao.clean_architecture.data.net.api.QuickEmailApi;
import com.fenvonia.ao.clean_architecture.data.net.api.RegistrationApi;
import com.fenvonia.ao.clean_architecture.data.net.api.RelationshipApi;
import com.fenvonia.ao.clean_architecture.data.net.api.SendMessageApi;
import com.fenvonia.ao.clean_architecture.data.net.api.SignUpApi;
import com.fenvonia.ao.clean_architecture.data.net.api.SubscriptionApi;
import com.fenvonia.ao.clean_architecture.data.net.api.TermsApi;
import com.fenvonia.ao.clean_architecture.data.net.api.UploadApi;
import com.fenvonia.ao.clean_architecture.data.net.api.VaultApi;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Has no fields or constructor arguments, so one plain instance can serve any component that
 * includes it; every binding depends either on CompatDIModule or on the Retrofit binding below.
 */
@Module
@SuppressWarnings("WeakerAccess")
public class ApiModule {

    /**
     * Exposes CompatDIModule's client so other classes can inject OkHttpClient directly; the
     * Retrofit binding here does not take it as a dependency, because it also comes straight from
     * CompatDIModule.
     */
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(CompatDIModule compatDIModule) {
        return compatDIModule.getOkHttpClient();
    }


    @Provides
    @Singleton
    ObjectMapper provideObjectMapper(CompatDIModule compatDIModule){
        return compatDIModule.getObjectMapper();
    }

    @Provides
    @Singleton
    ExceptionMapper provideExceptionMapper(CompatDIModule compatDIModule){
        return compatDIModule.getExceptionMapper();
    }


    @Provides
    @Singleton
    Retrofit provideRetrofit(CompatDIModule compatDIModule) {
        return compatDIModule.getRetrofit();
    }

    /**
     * Comes from CompatDIModule rather than retrofit.create, so its setup is whatever that getter
     * supplies, not necessarily the Retrofit binding above.
     */
    @Provides
    @Singleton
    VaultApi provideVaultApi(CompatDIModule compatDIModule) {
        return compatDIModule.getVaultApi();
    }

    /**
     * retrofit.create returns a proxy whose interface methods become HTTP calls against the
     * Retrofit's base URL; it throws IllegalArgumentException if FeedbackApi is not an interface,
     * and that error surfaces when Dagger first calls this method.
     */
    @Provides
    @Singleton
    FeedbackApi provideFeedbackApi(Retrofit retrofit) {
        return retrofit.create(FeedbackApi.class);
    }

    @Provides
    @Singleton
    ManageRelationshipApi provideManageRelationshipApi(Retrofit retrofit) {
        return retrofit.create(ManageRelationshipApi.class);
    }

    @Provides
    @Singleton
    UploadApi provideUploadApi(CompatDIModule compatDIModule) {
        return compatDIModule.getUploadApi();
    }

    @Provides
    @Singleton
    InviteApi provideInviteApi(Retrofit retrofit) {
        return retrofit.create(InviteApi.class);
    }

    @Provides
    @Singleton
    RelationshipApi provideRelationshipApi(Retrofit retrofit) {
        return retrofit.create(RelationshipApi.class);
    }

    @Provides
    @Singleton
    ConverseHistoryApi provideConverseHistoryApi(CompatDIModule compatDIModule) {
        return compatDIModule.getConverseHistoryApi();
    }

    @Provides
    @Singleton
    JitsiApi provideJitsiApi(Retrofit retrofit) {
        return retrofit.create(JitsiApi.class);
    }

    @Provides
    @Singleton
    AuthApi provideAuthApi(CompatDIModule compatDIModule) {
        return compatDIModule.getAuthApi();
    }

    @Provides
    @Singleton
    ConverseFileApi provideConverseFile(CompatDIModule compatDIModule) {
        return compatDIModule.getConverseFileApi();
    }

    /**
     * Dagger keys this binding on its UserApi return type, not on the method name, so every
     * injection point asking for UserApi receives the result of getUserApi.
     */
    @Provides
    @Singleton
    UserApi provideChangePinApi(CompatDIModule compatDIModule) {
        return compatDIModule.getUserApi();
    }

    @Provides
    @Singleton
    QuickEmailApi provideQuickEmailApi(Retrofit retrofit) {
        return retrofit.create(QuickEmailApi.class);
    }

    @Provides
    @Singleton
    MemoApi provideMemoApi(CompatDIModule compatDIModule) {
        return compatDIModule.getMemoApi();
    }

    @Provides
    @Singleton
    ESignApi provideESignApi(CompatDIModule compatDIModule) {
        return compatDIModule.getESignApi();
    }

    @Provides
    @Singleton
    SignUpApi provideSignUpApi(CompatDIModule compatDIModule) {
        return compatDIModule.getSignUpApi();
    }

    @Provides
    @Singleton
    TermsApi provideTermsApi(CompatDIModule compatDIModule) {
        return compatDIModule.getTermsApi();
    }

    @Provides
    @Singleton
    SendMessageApi provideSendMessageApi(CompatDIModule compatDIModule) {
        return compatDIModule.getSendMessageApi();
    }

    @Provides
    @Singleton
    SubscriptionApi provideSubscriptionApi(CompatDIModule compatDIModule) {
        return compatDIModule.getSubscriptionApi();
    }

    @Provides
    @Singleton
    AOFirebaseApi provideAOFirebaseApi(CompatDIModule compatDIModule) {
        return compatDIModule.getAoFirebaseApi();
    }

    @Provides
    @Singleton
    RegistrationApi provideRegistrationApi(CompatDIModule compatDIModule) {
        return compatDIModule.getRegistrationApi();
    }

}
