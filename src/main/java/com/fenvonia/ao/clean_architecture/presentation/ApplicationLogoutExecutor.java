/*
 * Both entry points, a 401 and an aborted renewal, funnel into logout, which holds one lock while
 * it checks the login and announces the logout. It then clears the session preferences, stops the
 * two services and deletes the cached data. The toast and the login screen are posted to the UI
 * handler.
 */
package com.fenvonia.ao.clean_architecture.presentation;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.net.entity.AbortRenewEvent;
import com.fenvonia.ao.clean_architecture.domain.exceptions.UserNotAuthorizedException;
import com.fenvonia.ao.clean_architecture.presentation.share.PreLogoutAction;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;

import io.reactivex.subjects.PublishSubject;

/**
 * Ends the session when the server no longer accepts it: wipes the cached data and the session
 * settings, stops PubNub and the meetings poll and opens the login. Runs once per session,
 * however many requests fail.
 */
public class ApplicationLogoutExecutor {

    private final Application mApplication;
    private final Router mRouter;
    private final Handler mUiHandler;
    private final ResourceManager mResourceManager;
    private final PublishSubject<PreLogoutAction> mPreLogoutActionSubject;

    /**
     * The subscription's Disposable is dropped, which is what the CheckResult suppression covers,
     * so the subscription lasts as long as the subject.
     */
    @SuppressLint("CheckResult")
    public ApplicationLogoutExecutor(Application application, Router router, Handler uiHandler,
                                     ResourceManager resourceManager,
                                     PublishSubject<AbortRenewEvent> abortRenewEventSubject,
                                     PublishSubject<PreLogoutAction> preLogoutActionSubject) {
        mApplication = application;
        mRouter = router;
        mUiHandler = uiHandler;
        mResourceManager = resourceManager;
        mPreLogoutActionSubject = preLogoutActionSubject;
        // The token could not be renewed, so the session is over.
        abortRenewEventSubject.subscribe(event -> logout(
                mResourceManager.getLocalizedString(R.string.n_session_expired_message)));
    }

    public void logoutUserAfter401(UserNotAuthorizedException exception) {
        // An empty or null detail falls back to the localized session-expired text.
        String message = exception.getDetails();
        logout(TextUtils.isEmpty(message)
                ? mResourceManager.getLocalizedString(R.string.n_session_expired_message) : message);
    }

    /** @param message shown on the way to the login, or null */
    public synchronized void logout(String message) {
        // With synchronized, concurrent callers run one at a time; a caller that finds the user
        // logged out returns without touching anything.
        if (!UserController.isUserLoggedIn()) {
            return;
        }
        // A PublishSubject calls its subscribers synchronously, so they run before the token and
        // the ids below are cleared.
        mPreLogoutActionSubject.onNext(new PreLogoutAction());
        PrefsUtils.setUserAuthToken(null);
        PrefsUtils.setSystemUserName(null);
        PrefsUtils.setUserLoginJson(null);
        PrefsUtils.setSoloRelId(null);
        PrefsUtils.setPickedRelationshipId(null);
        ApplicationUtils.stopPubNubService(mApplication);
        ApplicationUtils.stopMeetingService(mApplication);
        mApplication.getContentResolver().delete(AoContract.UsersContract.CONTENT_DUMP_DATA_URI, null, null);
        // Posted because logout may be called from any thread and a Toast needs a Looper thread; a
        // null or empty message shows no toast.
        mUiHandler.post(() -> {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(mApplication, message, Toast.LENGTH_LONG).show();
            }
            mRouter.navigateToLogin();
        });
    }
}
