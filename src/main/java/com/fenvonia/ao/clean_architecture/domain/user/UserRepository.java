package com.fenvonia.ao.clean_architecture.domain.user;

import com.fenvonia.ao.clean_architecture.domain.email_signature.entities.EmailSignature;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivity;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities.UserUsage;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface UserRepository {

    Single<AccountActivity> getLatestUserActivity();

    Single<UserUsage> getUserUsage();

    Single<EmailSignature> getEmailSignature();

    /**
     * Stores the flag on the server and emits the signature as it stands afterwards.
     */
    Single<EmailSignature> updateEmailSignatureFlag(boolean applySignature);

    Completable changePassword(String currentPassword, String newPassword);

    Completable changePinCode(String currentPinCode, String newPinCode);

    /**
     * Reloads the user's info from the server, stores it and announces it with a UserInfoEvent.
     */
    Completable updateUserInfo();
}
