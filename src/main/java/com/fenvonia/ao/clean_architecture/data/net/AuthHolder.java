/*
 * Keeps the session in shared preferences and in memory, builds the credential maps for auth
 * requests and renews expired tokens. Every login answer from a token renewal or a PIN check goes
 * through saveLogin, which stores the credentials and settings that getToken and getUsername later
 * read. The PIN is stored only as a salted PBKDF2 hash. verifyPinCodeLocally recomputes that hash
 * with the stored salt and, on a match, either asks the server or rebuilds the last login from
 * stored JSON. The plain PIN and an offline-validated flag stay in memory so that
 * renewExpiredToken can choose its renewal path.
 */
package com.fenvonia.ao.clean_architecture.data.net;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiUserLogin;
import com.fenvonia.ao.clean_architecture.data.auth.entities.LocalPinCodeValidationException;
import com.fenvonia.ao.clean_architecture.data.net.api.AuthApi;
import com.fenvonia.ao.clean_architecture.data.net.entity.AbortRenewEvent;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The session: token and user name, the device id and the PIN. Every request takes its credentials from here.
 */
public class AuthHolder {

    private static final String KEY_PIN_HASH = "pin_code_hash";
    private static final String KEY_DEVICE_ID = "device_identifier";
    /**
     * The iteration count is not stored with the hash, so changing it makes every stored PIN hash
     * fail to match.
     */
    private static final int PIN_HASH_ITERATIONS = 100000;

    private final Application mApplication;
    private final AuthApi mAuthApi;
    private final PublishSubject<AbortRenewEvent> mAbortRenewSubject;
    private final ObjectMapper mObjectMapper = new ObjectMapper();
    /**
     * The plain PIN, kept only in memory. It is set by setPinCode and by a successful local or
     * server check, and token renewal reads it.
     */
    private String mPinCode;
    /**
     * Set by setPinCodeOfflineValidated and cleared once the server accepts the PIN; it decides
     * how renewExpiredToken renews.
     */
    private boolean mPinCodeOfflineValidated;

    public AuthHolder(Application application, AuthApi authApi, PublishSubject<PinCodeAction> pinCodeActionSubject,
                      PublishSubject<AbortRenewEvent> abortRenewSubject) {
        mApplication = application;
        mAuthApi = authApi;
        mAbortRenewSubject = abortRenewSubject;
    }

    public String getToken() {
        return PrefsUtils.getUserAuthToken();
    }

    public String getUsername() {
        return PrefsUtils.getSystemUserName();
    }

    public String getRelationshipId() {
        return PrefsUtils.getPickedRelationshipId();
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different UUID. After
     * the first call, the stored id is returned until the preferences are cleared.
     */
    public synchronized String getDeviceIdentifier() {
        SharedPreferences prefs = PrefsUtils.getPrefs();
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public void setAuthData(UserLoginEvent event) {
        PrefsUtils.setSystemUserName(event.getSystemUserName());
        PrefsUtils.setUserAuthToken(event.getAuthToken());
    }

    /**
     * Stores a full session answer: credentials, the settings it carries and its JSON for the web views.
     */
    public void saveLogin(ApiUserLogin login) {
        PrefsUtils.setSystemUserName(login.systemUserName);
        PrefsUtils.setUserAuthToken(login.authToken);
        if (login.personalName != null) PrefsUtils.setUserPersonalName(login.personalName);
        if (login.companyIdent != null) PrefsUtils.setCompanyIdent(login.companyIdent);
        // Flags arrive as strings and only "Y" counts as true, so any other non-null value stores
        // false. A null value leaves the stored setting as it was.
        if (login.appRequirePinFlag != null) PrefsUtils.setAppRequirePin("Y".equals(login.appRequirePinFlag));
        if (login.pinCodeSetFlag != null) PrefsUtils.setPinCodeSet("Y".equals(login.pinCodeSetFlag));
        // The publish and cipher keys are stored together with the subscribe key, even when they
        // are null, and only when the subscribe key is present.
        if (login.pubnubSubscribeKey != null) PrefsUtils.setPubnubKeys(login.pubnubSubscribeKey, login.pubnubPublishKey, login.pubnubCipherKey);
        if (login.soloRelId != null) PrefsUtils.setSoloRelId(login.soloRelId);
        if (login.accountActive != null) PrefsUtils.setAccountActive(login.accountActive);
        if (login.registrationLevelCode != null) PrefsUtils.setRegistrationLevelCode(login.registrationLevelCode);
        // Serialization failures are swallowed, so the stored login JSON that verifyPinCodeLocally
        // reads back may keep an earlier value.
        try {
            PrefsUtils.setUserLoginJson(mObjectMapper.writeValueAsString(login));
        } catch (Exception ignored) {
        }
    }

    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
        // Each call uses a new random UUID as the salt, so the same PIN gives a different stored
        // string every time.
        PrefsUtils.getPrefs().edit().putString(KEY_PIN_HASH, hash(pinCode, UUID.randomUUID().toString())).apply();
    }

    public boolean isPinRequired() {
        return PrefsUtils.getAppRequirePin();
    }

    public void setPinCodeOfflineValidated(boolean validated) {
        mPinCodeOfflineValidated = validated;
    }

    public Single<ApiUserLogin> renewTokenOnDirectFlow(String skipSecurityCodeFlag) {
        // The answer is saved in doOnSuccess, which runs before subscribers receive it, so they
        // already see the new token.
        Map<String, String> body = credentials();
        body.put("SkipSecurityCodeFlag", skipSecurityCodeFlag);
        return mAuthApi.renewAuthToken(body).doOnSuccess(this::saveLogin);
    }

    public Single<ApiUserLogin> verifyPinCodeOnServer(String pinCode, boolean isForLogin, String logoutFlag) {
        Map<String, String> body = credentials();
        body.put("PinCode", pinCode);
        body.put("ForLoginFlag", isForLogin ? "Y" : "N");
        body.put("LogoutFlag", logoutFlag);
        // After a successful check the PIN counts as confirmed by the server, so later renewals
        // use renewTokenOnDirectFlow.
        return mAuthApi.verifyPinCode(body).doOnSuccess(login -> {
            saveLogin(login);
            mPinCode = pinCode;
            mPinCodeOfflineValidated = false;
        });
    }

    public Single<ApiUserLogin> verifyPinCodeLocally(String pinCode, boolean callServerMethod) {
        // Deferred so that the preference read and the slow hash run at subscription, on the
        // caller's scheduler, and not when the method is called.
        return Single.defer(() -> {
            String stored = PrefsUtils.getPrefs().getString(KEY_PIN_HASH, null);
            // The salt is the text before the first colon of "salt:hash", and hashing the input
            // with it must give back the whole stored string. Neither a UUID salt nor Base64
            // contains a colon, so the split is clear.
            if (stored == null || !stored.equals(hash(pinCode, stored.split(":")[0]))) {
                return Single.error(new LocalPinCodeValidationException(
                        mApplication.getString(R.string.net_pin_code_invalid)));
            }
            mPinCode = pinCode;
            if (callServerMethod) {
                return verifyPinCodeOnServer(pinCode, false, "N");
            }
            // Without a server call, the answer is the last stored login JSON. If none was saved,
            // it holds only the stored user name and token.
            String json = PrefsUtils.getUserLoginJson();
            return Single.just(json != null ? mObjectMapper.readValue(json, ApiUserLogin.class) : storedLogin());
        });
    }

    /**
     * Called by the authenticator on a 401 for an expired token. A PIN checked only offline is
     * checked on the server now; otherwise the token is renewed. Returns the new token, or null.
     */
    public synchronized String renewExpiredToken(String expiredToken) {
        // If another caller has already renewed, the current token differs from the expired one
        // and is returned without a second request. Because the method is synchronized, callers
        // wait for a renewal that is in progress.
        if (!TextUtils.equals(expiredToken, getToken())) {
            return getToken();
        }
        try {
            // blockingGet runs the request on the calling thread and waits for it. Example: when
            // the PIN was checked offline and is still in memory, the server PIN check with
            // LogoutFlag "N" supplies the new token.
            ApiUserLogin login = mPinCodeOfflineValidated && mPinCode != null
                    ? verifyPinCodeOnServer(mPinCode, false, "N").blockingGet()
                    : renewTokenOnDirectFlow("Y").blockingGet();
            return login.authToken;
        } catch (RuntimeException e) {
            mAbortRenewSubject.onNext(new AbortRenewEvent());
            return null;
        }
    }

    private ApiUserLogin storedLogin() {
        ApiUserLogin login = new ApiUserLogin();
        login.systemUserName = getUsername();
        login.authToken = getToken();
        return login;
    }

    /**
     * Every auth request starts from these three fields, and callers add their own fields to the
     * returned mutable map.
     */
    private Map<String, String> credentials() {
        Map<String, String> body = new HashMap<>();
        body.put("AuthToken", getToken());
        body.put("UserName", getUsername());
        body.put("DeviceIdentifier", getDeviceIdentifier());
        return body;
    }

    /** "salt:hash", a salted and slow hash, so the stored value does not give a short PIN away at once. */
    private static String hash(String value, String salt) {
        try {
            // PBKDF2 with HMAC-SHA256, 100000 iterations and a 256-bit key. NO_WRAP keeps the
            // Base64 digest on one line, so it does not break the stored "salt:hash" string.
            byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(
                    value.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), PIN_HASH_ITERATIONS, 256)).getEncoded();
            return salt + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            // An unavailable algorithm becomes an unchecked error, so callers, including the
            // lambda inside Single.defer, do not have to declare it.
            throw new IllegalStateException(e);
        }
    }
}
