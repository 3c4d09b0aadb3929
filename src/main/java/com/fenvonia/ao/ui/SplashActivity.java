/*
 * Shows the splash image and, for ACTION_VIEW deep links, sorts the URI by its path into an invite
 * or promo link or a password reset link, storing the codes in preferences. A handler fires after
 * SHOW_TIME and starts LoginActivity unless an invite link was seen; in that case one of the
 * event-bus handlers starts it once the company preload succeeds or fails. mLaunchRequestCode
 * records the link kind (1 promo, 2 reset, 0 none), is passed to LoginActivity and decides whether
 * the task is cleared.
 */
package com.fenvonia.ao.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.userevents.CompanyPreloadProcessedForInviteLink;
import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.utils.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the timed start of LoginActivity.
     */
    private static final long SHOW_TIME = 500;
    private int mLaunchRequestCode;
    /**
     * Set when a promo code is processed, so the timed start is skipped and a bus handler starts
     * LoginActivity instead.
     */
    private boolean isInviteLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        isInviteLink = false;

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            processDeepLink(data);
        }

        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!isInviteLink) {
                    finish();
                    startNextActivity();
                }
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, SHOW_TIME);
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
            ImageView imageViev = findViewById(R.id.iv_splash_logo);
            // The logo image is picked by orientation for the "stayprivatemail" company ident
            // only.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageViev.setImageResource(R.drawable.land_splash_screen);
            } else {
                imageViev.setImageResource(R.drawable.splash_screen);
            }
        }
    }

    private void processDeepLink(Uri data) {
        String urlPath = data.getPath();
        String resetPassCode = data.getQueryParameter("reset");
        String resetCompanyIdent = data.getQueryParameter("companyIdent");
        String deepLinkPromo = data.getQueryParameter("invite");
        String promoParam = data.getQueryParameter("promo");


        // The query is left out of the warnings because it may carry a password reset code.
        if (urlPath.contains("/ao/")) {
            // Under "/ao/" paths an "invite" parameter wins over reset parameters; a reset needs
            // both "reset" and "companyIdent".
            if (deepLinkPromo != null) {
                handleInviteLink(data, deepLinkPromo);
            } else if (resetPassCode != null && resetCompanyIdent != null) {
                handlePasswordResetLink(data, resetPassCode, resetCompanyIdent);
            } else {
                Log.w(TAG, "Cannot process teleport uri. Uri = " + data.buildUpon().clearQuery().build().toString());
            }
        } else if (urlPath.contains("teleport.html")) {
            if (promoParam != null) {
                handleInviteLink(data, promoParam);
            } else {
                Log.w(TAG, "Cannot process teleport uri. Uri = " + data.buildUpon().clearQuery().build().toString());
            }
        } else if (urlPath.contains("pwdreset.html")) {
            if (resetPassCode != null && resetCompanyIdent != null) {
                handlePasswordResetLink(data, resetPassCode, resetCompanyIdent);
            } else {
                Log.w(TAG, "Cannot process teleport uri. Uri = " + data.buildUpon().clearQuery().build().toString());
            }
        } else if (urlPath.contains("Promo")) {
            // The code is the last path segment with "Promo=" removed, e.g. ".../Promo=ABC" gives
            // "ABC"; a bare "Promo=" segment gives an empty code and is only logged. Unlike
            // handleInviteLink, this branch does not store the link host URL.
            String promo = data.getLastPathSegment().replace("Promo=", "");
            if (!TextUtils.isEmpty(promo)) {
                isInviteLink = true;
                savePromoCode(promo);
            } else {
                Log.w(TAG, "Cannot process teleport uri. Uri = " + data.buildUpon().clearQuery().build().toString());
            }
        } else {
            Log.w(TAG, "Cannot process teleport uri. Uri = " + data.buildUpon().clearQuery().build().toString());
        }
    }

    private void handleInviteLink(Uri data, String promo) {
        isInviteLink = true;
        savePromoCode(promo);
        AOProxyUrl.saveTeleportLinkHostUrl(data.toString());
    }

    private void handlePasswordResetLink(Uri data, String resetPassCode, String resetCompanyIdent) {
        PrefsUtils.setResetPasswordCode(resetPassCode);
        PrefsUtils.setResetPasswordCompany(resetCompanyIdent);
        // Reset links do not set isInviteLink, so the timed start still opens LoginActivity with
        // code 2.
        mLaunchRequestCode = 2;
        AOProxyUrl.saveTeleportLinkHostUrl(data.toString());
    }

    private void savePromoCode(String promo) {
        PrefsUtils.setCallCompanyPreloadFromSplash(true);
        // A different code while a system user name exists is kept as the new promo code;
        // otherwise it replaces the stored promo code. Either way the company preload is requested
        // with that code.
        if (!promo.equals(PrefsUtils.getPromoCode()) && PrefsUtils.getSystemUserName() != null) {
            PrefsUtils.setNewPromoCode(promo);
            AOService.processCompanyPreload(this, PrefsUtils.getNewPromoCode());
        } else {
            PrefsUtils.setPromoCode(promo);
            AOService.processCompanyPreload(this, PrefsUtils.getPromoCode());
        }
        mLaunchRequestCode = 1;
    }

    private void startNextActivity() {
        Intent result = new Intent(this, LoginActivity.class);
        // Any link launch clears the whole task so LoginActivity starts alone; a plain launch only
        // clears activities above an existing LoginActivity.
        if (mLaunchRequestCode != 0) {
            result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        result.putExtra("launch_request_code", mLaunchRequestCode);
        startActivity(result);
    }

    @Subscribe
    public void onCompanyPreloadProcessedForInviteLink(CompanyPreloadProcessedForInviteLink event) {
        startNextActivity();
        PrefsUtils.setCallCompanyPreloadFromSplash(false);
        // Unregistering after the first preload result keeps later bus events from reaching this
        // screen.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onRequestFailed(FailedResultEvent event) {
        BusProvider.getInstance().removeStickyEvent(event);
        showErrorWithoutAction(event.getErrorMessage());
        // Both promo codes are cleared and the request code set back to 0, so LoginActivity opens
        // as a plain launch with CLEAR_TOP.
        PrefsUtils.setNewPromoCode(null);
        PrefsUtils.setPromoCode(null);
        mLaunchRequestCode = 0;
        finish();
        startNextActivity();
        BusProvider.getInstance().unregister(this);
    }
}
