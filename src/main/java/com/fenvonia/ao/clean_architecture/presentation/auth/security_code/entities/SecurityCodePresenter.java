/*
 * viewCreated fixes the mode from whichever argument is set, fills mFields in the order of the
 * field names and sends the matching hints to the view. sendClicked rejects any blank code. It
 * then sends either the single login code with the temporary credentials or one code per field,
 * and tells the view once the server accepts. resendClicked asks for a new code using the stored
 * credentials.
 */
package com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.auth.security_code.SecurityCodeInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.SecurityCodeView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the emailed codes: the one a login from a new device waits for, or one per changed account
 * field (email, mobile, recovery email).
 */
public class SecurityCodePresenter extends BasePresenter<SecurityCodeView> {

    private final SecurityCodeInteractor mInteractor;
    private final ResourceManager mResourceManager;
    /**
     * Filled by viewCreated in field-name order; code i from the view belongs to entry i.
     */
    private final List<UserEditVerifyField> mFields = new ArrayList<>();
    /**
     * Non-null means login mode; null means changed-field mode.
     */
    private SecurityCodeTempCredentials mCredentials;

    public SecurityCodePresenter(SecurityCodeInteractor interactor, ResourceManager resourceManager) {
        mInteractor = interactor;
        mResourceManager = resourceManager;
    }

    public void viewCreated(SecurityCodeTempCredentials credentials, FieldsToVerify fieldsToVerify) {
        mCredentials = credentials;
        List<String> hints = new ArrayList<>();
        if (credentials != null) {
            hints.add(text(R.string.security_code_hint_login));
        } else {
            for (String name : fieldsToVerify.getFields()) {
                // Each name must equal an enum constant name exactly, or valueOf throws
                // IllegalArgumentException.
                UserEditVerifyField field = UserEditVerifyField.valueOf(name);
                mFields.add(field);
                // MOBILE and EMAIL get their own hints. SECOND_EMAIL, the remaining constant, gets
                // the recovery-email hint.
                hints.add(text(field == UserEditVerifyField.MOBILE ? R.string.security_code_hint_mobile
                        : field == UserEditVerifyField.EMAIL ? R.string.security_code_hint_email
                        : R.string.security_code_hint_recovery_email));
            }
        }
        // Resend is offered only in login mode, the one mode where mCredentials is set for
        // resendClicked.
        mView.showCodeFields(text(credentials != null ? R.string.security_code_login_message
                : R.string.security_code_verify_message), hints, credentials != null);
    }

    public void sendClicked(List<String> codes) {
        for (String code : codes) {
            // A single blank or whitespace-only code stops the whole send, and nothing goes to the
            // server.
            if (TextUtils.isEmpty(code.trim())) {
                mView.showErrorMessage(text(R.string.security_code_empty));
                return;
            }
        }
        Completable request;
        if (mCredentials != null) {
            // Only the first code is used. ignoreElement turns the single result into a
            // Completable, so both modes share one subscription.
            request = mInteractor.sendSecurityCode(mCredentials, codes.get(0).trim()).ignoreElement();
        } else {
            // The server keeps the changed addresses itself; only the codes are checked here.
            Map<UserEditVerifyField, String> fieldCodes = new EnumMap<>(UserEditVerifyField.class);
            Map<UserEditVerifyField, String> values = new EnumMap<>(UserEditVerifyField.class);
            for (int i = 0; i < mFields.size(); i++) {
                // A field named twice keeps only its last code, since the map holds one entry per
                // constant.
                fieldCodes.put(mFields.get(i), codes.get(i).trim());
                values.put(mFields.get(i), "");
            }
            request = mInteractor.sendVerifyCodes(fieldCodes, values);
        }
        mCompositeDisposable.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent(error -> mView.hideLoading(true))
                .subscribe(() -> mView.securityCodeAccepted(), this::showErrorMessage));
    }

    public void resendClicked() {
        // A resend shows no loading indicator; success only shows a confirmation message.
        mCompositeDisposable.add(mInteractor.requestNewSecurityCode(mCredentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> mView.showSucceededMessage(text(R.string.security_code_resent)),
                        this::showErrorMessage));
    }

    private String text(int id) {
        return mResourceManager.getLocalizedString(id);
    }
}
