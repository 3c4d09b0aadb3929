/*
 * Wraps the UserApi calls for the signed-in user, sending the token and user name from the
 * inherited auth holder and routing failures through the base class's HTTP error handlers. Besides
 * returning mapped results, several calls write local state on success. Signatures go to
 * PrefsUtils and a new PIN goes to the auth holder. Fetched user info goes to UserHandler with the
 * content resolver, to preferences and to the event bus, after which a UserInfoEvent is emitted on
 * the shared subject.
 */
package com.fenvonia.ao.clean_architecture.data.user;

import android.content.Context;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.UserApi;
import com.fenvonia.ao.clean_architecture.data.user.entity.UserEntityMapper;
import com.fenvonia.ao.clean_architecture.domain.email_signature.entities.EmailSignature;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivity;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities.UserUsage;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;
import com.fenvonia.ao.eventbus.userevents.UserInfoLoadedEvent;
import com.fenvonia.ao.io.handlers.UserHandler;
import com.fenvonia.ao.io.models.user.UserInfo;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/**
 * The signed-in user's data on the server: info, activity, usage, email signature, password and PIN.
 */
public class UserRepositoryImpl extends BaseHttpRepository implements UserRepository {

    private final UserApi api;
    private final UserEntityMapper mapper;
    private final ResourceManager resourceManager;
    /**
     * This is a shared subject; updateUserInfo pushes an event here after user info is saved, so
     * subscribers can reload.
     */
    private final PublishSubject<UserInfoEvent> userInfoEventSubject;

    public UserRepositoryImpl(Context context,
                              AuthHolder authHolder,
                              ExceptionMapper exceptionMapper,
                              ApplicationLogoutExecutor applicationLogoutExecutor,
                              UserRemovedExecutor userRemovedExecutor,
                              UserApi api,
                              UserEntityMapper mapper,
                              ResourceManager resourceManager,
                              PublishSubject<UserInfoEvent> userInfoEventSubject,
                              AONotificationManager notificationManager,
                              UserController userController) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
        this.resourceManager = resourceManager;
        this.userInfoEventSubject = userInfoEventSubject;
    }

    @Override
    public Single<AccountActivity> getLatestUserActivity() {
        return api.getAccountActivity(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(activity -> mapper.transform(activity, resourceManager))
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<UserUsage> getUserUsage() {
        return api.getUserUsage(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(mapper::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<EmailSignature> getEmailSignature() {
        return api.getEmailSignature(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(mapper::transform)
                .doOnSuccess(this::saveSignature)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<EmailSignature> updateEmailSignatureFlag(boolean applySignature) {
        // The flag is sent as "Y" or "N", and the server's answer, not the requested value,
        // decides what is saved locally.
        return api.setEmailSignatureFlag(mAuthHolder.getToken(), mAuthHolder.getUsername(), applySignature ? "Y" : "N")
                .map(mapper::transform)
                .doOnSuccess(this::saveSignature)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable changePassword(String currentPassword, String newPassword) {
        // The answer body is discarded; success alone signals the change.
        return api.editUserPassword(mAuthHolder.getToken(), mAuthHolder.getUsername(), currentPassword, newPassword)
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    /**
     * Without a current PIN the first PIN is set. The new PIN also becomes the one checked offline.
     */
    @Override
    public Completable changePinCode(String currentPinCode, String newPinCode) {
        // TextUtils.isEmpty treats null and "" alike, so both are sent as null.
        return api.changePinCode(mAuthHolder.getToken(), mAuthHolder.getUsername(),
                TextUtils.isEmpty(currentPinCode) ? null : currentPinCode, newPinCode)
                .ignoreElement()
                .doOnComplete(() -> mAuthHolder.setPinCode(newPinCode))
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    @Override
    public Completable updateUserInfo() {
        // Order matters here: the info is stored in doOnSuccess before completion emits the
        // UserInfoEvent, so subject listeners read data that is already saved. If saving throws,
        // no event is sent and the error goes to the handler.
        return api.getUserInfo(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .doOnSuccess(this::saveUserInfo)
                .ignoreElement()
                .doOnComplete(() -> userInfoEventSubject.onNext(new UserInfoEvent()))
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    private void saveUserInfo(UserInfo userInfo) throws Exception {
        // A throw here stops the remaining saves and the bus post, which fails the whole
        // updateUserInfo call.
        new UserHandler(mContext, mContext.getContentResolver()).parseAndApply(userInfo);
        // Each preference is written only when the server sent that field, so an absent field
        // keeps the value stored earlier.
        if (userInfo.accountActiveFlag != null) {
            PrefsUtils.setAccountActive(userInfo.accountActiveFlag);
        }
        if (userInfo.spmailRegLevelCode != null) {
            PrefsUtils.setRegistrationLevelCode(userInfo.spmailRegLevelCode);
        }
        if (userInfo.spmailSkipCreditCardCheckFlag != null) {
            PrefsUtils.setRegistrationSkipCreditCardCheckFlag(userInfo.spmailSkipCreditCardCheckFlag);
        }
        if (userInfo.enableEmailSignatureFlag != null) {
            // The signature HTML is kept only when the flag is "Y"; any other flag value stores
            // null, which clears it.
            PrefsUtils.setSignatureHtml("Y".equals(userInfo.enableEmailSignatureFlag) ? userInfo.emailSignatureHtml : null);
        }
        // UserController and open screens take the new info from the bus.
        BusProvider.getInstance().post(new UserInfoLoadedEvent(userInfo));
    }

    /**
     * Quick email appends the stored signature, so only an applied signature is kept.
     */
    private void saveSignature(EmailSignature signature) {
        // Storing null for an unapplied signature clears any earlier one.
        PrefsUtils.setSignatureHtml(signature.isApplySignature() ? signature.getSignatureHtml() : null);
    }
}
