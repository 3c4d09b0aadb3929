/*
 * Serves as the base for the app's activities. Each instance registers on the event bus and as an
 * AppForeground listener in onCreate, and undoes both in onDestroy. onAttachFragment tracks the
 * current fragment, and bus events for login, API base URL and connectivity are routed through it,
 * mostly to a LoginFragment. On resume it refreshes account and dashboard data when preference
 * flags ask for it, and on foreground or background changes it starts or stops the PubNub service
 * and runs a "what's changed" sync. It also provides shared UI helpers: a localised action bar
 * title, logo loading, snackbars, and font scale pinned to 1.
 */
package com.fenvonia.ao.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryService;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewViewerActivity;
import com.fenvonia.ao.eventbus.ApiDeployBaseUrlEvent;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.network.InternetStateChangedEvent;
import com.fenvonia.ao.eventbus.pincode.IgnorePinOnCallActionEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.CompanyInfoLoaded;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;
import com.fenvonia.ao.pubnub.PubnubService;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.fragments.DashboardTabFragment;
import com.fenvonia.ao.ui.fragments.LoginFragment;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.PreferencePrefs;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.glide.AOLibraryGlideModule;
import com.fenvonia.ao.utils.imm_leaks.IMMLeaks;
import com.fenvonia.ao.utils.localisation.LocalisationManager;
import com.fenvonia.ao.utils.network.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity implements AppForeground.Listener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * True between onPause and onResume. checkVersion does nothing while it is set, and isPaused
     * exposes it.
     */
    private boolean mIsPaused;

    /**
     * This flag and the three below are only stored and returned through the setters and getters;
     * this class never acts on them.
     */
    protected boolean mShowSaveDialog;

    protected boolean mShowExitDialog;

    protected boolean mShowSaveToDraftsDialog;

    protected boolean mCanShowSaveToDraftsDialog;


    /**
     * Prevents overlapping "what's changed" syncs. It is set before subscribing and cleared on
     * completion or error, so repeated foreground callbacks while a sync is running start no new
     * one.
     */
    private boolean isWhatsChangedCalled;

    /**
     * Holds the last login event so that onApiDeployBaseUrlGot can replay onUserLoggedIn once the
     * company base URL arrives. clearLoginInfo resets it.
     */
    private UserLoginEvent mLoggedInUserInfo;

    public void setShowExitDialog(boolean mShowExitDialog) {
        this.mShowExitDialog = mShowExitDialog;
    }

    public void setShowSaveDialog(boolean mShowSaveDialog) {
        this.mShowSaveDialog = mShowSaveDialog;
    }

    public void setShowSaveToDraftsDialog(boolean mShowSaveToDraftsDialog) {
        this.mShowSaveToDraftsDialog = mShowSaveToDraftsDialog;
    }

    public void setCanShowSaveToDraftsDialog(boolean mCanShowSaveToDraftsDialog) {
        this.mCanShowSaveToDraftsDialog = mCanShowSaveToDraftsDialog;
    }

    public boolean isShowSaveDialog() {
        return mShowSaveDialog;
    }

    public boolean isShowExitDialog() {
        return mShowExitDialog;
    }

    public boolean isShowSaveToDraftsDialog() {
        return mShowSaveToDraftsDialog;
    }

    public boolean isCanShowSaveToDraftsDialog() {
        return mCanShowSaveToDraftsDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //need for prevent an Android framework memory leak in InputMethodManager
        IMMLeaks.fixFocusedViewLeak(getApplication());
        // The bus stays registered until onDestroy, so subscribers here also receive events while
        // the activity is paused or finishing.
        BusProvider.getInstance().register(this);

        AppForeground.get(this).addListener(this);

        // These must be assigned before setActionBarTitle below, which reads mLocalisationManager.
        mThemeManager = AOApplication.getApplication(this).getThemeManager();
        mLocalisationManager = AOApplication.getApplication(this).getLocalisationManager();

        isWhatsChangedCalled = false;

        // Splash, Login and Main activities keep their own action bar setup. Every other activity
        // gets an up arrow and its window title, localised and sized.
        if (!(this instanceof SplashActivity) && !(this instanceof LoginActivity) &&
                !(this instanceof MainActivity)) {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setActionBarTitle(getTitle());
            }
        }
    }

    /**
     * Set in onAttachFragment. Most bus handlers dispatch through this field, so it may be null
     * until a fragment attaches.
     */
    protected Fragment mCurrentFragment;
    protected LocalisationManager mLocalisationManager;

    protected ThemeManager mThemeManager;

    @Subscribe
    public void applyTheme(GetCompanyThemeResult result) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes this activity instead of navigating to a parent, then hides the keyboard.
        if (id == android.R.id.home) {
            finish();
            ActivityUtils.hideKeyboard(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private static boolean shouldSetSecureFlag(String buildType, boolean debugFlag) {
        return !buildType.equals("dev") && !debugFlag;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsPaused = false;
        // The refresh runs when no PIN is required, or when the app went to background at most
        // 15000 ms ago. For example, returning after 10 s refreshes, while returning after 20 s
        // with a PIN required skips it. Splash, Login and PinCode screens never refresh.
        if (!PrefsUtils.getAppRequirePin() ||
                System.currentTimeMillis() - PrefsUtils.getAppWentInBgTimestamp() <= 15000) {
            if (!(this instanceof SplashActivity)
                    && !(this instanceof LoginActivity)
                    && !(this instanceof PinCodeActivity)) {
                updateAppDataIfNeeded();
            }
        }

        // Re-applied on every resume from the stored setting, so a change made on another screen
        // takes effect when the user returns here.
        setPreventAutoLockFlag(
                PreferencePrefs.getPreferenceSettingById("ao_settings_prevent_auto_lock"));
    }

    /**
     * Each preference flag is cleared before its requests are sent. The refresh therefore runs
     * once per set, even if those requests later fail.
     */
    private void updateAppDataIfNeeded() {
        if (PrefsUtils.needUpdateAccountManage()) {
            PrefsUtils.setNeedUpdateAccountManage(false);
            AOService.getManagedUsers(
                    this, PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
            AOService.getUserRelations(
                    this, PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
            AOService.getRelatedUsers(
                    this, PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
            AOService.getUserInfo(
                    this, PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken(), null);
            UserController.updateConverseHistoryTotals(this);
        }

        if (PrefsUtils.needUpdateDashboard()) {
            PrefsUtils.setNeedUpdateDashboard(false);
            ConverseHistoryService.refreshEvents(this);
        }
    }

    public void setPreventAutoLockFlag(boolean flag) {
        if (flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);

        AppForeground.get(this).removeListener(this);
    }

    @Override
    public void onBecameForeground() {
        if (!(this instanceof ShareWithRelationshipActivity)) {
            if (UserController.isUserLoggedIn()) {

                checkVersion();

                if (!(this instanceof PinCodeActivity) && !isWhatsChangedCalled) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        isWhatsChangedCalled = true;
                        // Both subscription and observation are on the io scheduler, so the flag
                        // is reset on an io thread, not the main thread.
                        AOApplication
                                .getApplication(this)
                                .getCompatDIModule()
                                .getConverseHistoryRepository()
                                .getWhatsChanged()
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe(
                                        () -> isWhatsChangedCalled = false,
                                        throwable -> isWhatsChangedCalled = false
                                );


                        AOService.getUserRelations(this, PrefsUtils.getSystemUserName(), PrefsUtils
                                .getUserAuthToken());
                        AOService.getRelatedUsers(this, PrefsUtils.getSystemUserName(), PrefsUtils
                                .getUserAuthToken());
                    }
                }
            }

            // The PubNub start depends only on login state, not on network availability or the
            // sync guard above.
            if (!ApplicationUtils.isServiceRunning(this, PubnubService.class)) {
                if (UserController.isUserLoggedIn()) {
                    ApplicationUtils.startPubNubService(this);
                }
            }
        }
    }

    @Override
    public void onBecameBackground() {
        // Stopped only if it is running and the user is still logged in.
        if (ApplicationUtils.isServiceRunning(this, PubnubService.class)) {
            if (UserController.isUserLoggedIn()) {
                ApplicationUtils.stopPubNubService(this);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DialogFragment)
            return;
        //in MainActivity the dashboard tab fragment stays the current fragment
        if (this instanceof MainActivity) {
            if (mCurrentFragment instanceof DashboardTabFragment)
                return;
        }
        if (AOLibraryGlideModule.isSupportGlideFragment(fragment)) return;

        mCurrentFragment = fragment;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // applyOverrideConfiguration has to precede super.attachBaseContext, because a
        // ContextThemeWrapper rejects an override once its resources are in use. A null base skips
        // the override.
        if (base == null) {
            super.attachBaseContext(base);
        } else {
            applyOverrideConfiguration(updateConfigurationLocale(base));
            super.attachBaseContext(base);
        }
    }

    /**
     * Returns the base context's configuration with fontScale forced to 1, so text ignores the
     * system font size setting.
     */
    private Configuration updateConfigurationLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        configuration.fontScale = 1;

        return configuration;
    }

    @Subscribe
    public void onIgnorePinOnCallAction(IgnorePinOnCallActionEvent event) {

    }

    @Subscribe
    public void onApiDeployBaseUrlGot(ApiDeployBaseUrlEvent event) {
        if (mCurrentFragment instanceof LoginFragment) {
            ((AOApplication) getApplicationContext()).recreateApplicationComponent();
            if (!event.becauseOfAppUpdate && event.securityCodeTempCredentials == null) {
                if (((LoginFragment) mCurrentFragment).shouldHandleResetPassword()) {
                    ((LoginFragment) mCurrentFragment).resetUserPassword();
                    return;
                } else if (mLoggedInUserInfo != null) {
                    onUserLoggedIn(mLoggedInUserInfo);
                    return;
                }
            }

            ((LoginFragment) mCurrentFragment).onApiDeployBaseUrlGot(event);
        }
    }

    @Subscribe
    public void onCompanyInfoLoaded(CompanyInfoLoaded event) {
        // Caches the login and asks for the company's base URL. The reply arrives as an
        // ApiDeployBaseUrlEvent, and onApiDeployBaseUrlGot then replays this login.
        mLoggedInUserInfo = event.userLoginEvent;
        AOService.getCompanyApiDeployBaseUrl(this, PrefsUtils.getCompanyIdent(), false, null);
    }

    @Subscribe
    public void onUserLoggedIn(UserLoginEvent event) {
        // Because the bus stays registered until onDestroy, a finishing activity can still receive
        // this; such events are dropped.
        if (isFinishing()) return;

        mLoggedInUserInfo = event;

        if (mCurrentFragment instanceof LoginFragment) {
            // Terms and conditions take priority: the fragment's login completion is not called
            // when they must be accepted.
            if (event.shouldAcceptTermsAndConditions()) {
                ((LoginFragment) mCurrentFragment).showTermsAndConditions(event);
            } else {
                if (mCurrentFragment instanceof LoginFragment) {
                    ((LoginFragment) mCurrentFragment).onUserLoggedIn(event);
                }
            }
        }
    }

    public void clearLoginInfo() {
        mLoggedInUserInfo = null;
    }

    public void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A null title becomes an empty string. The text is passed through the localisation
            // lookup and drawn at 20sp, converted to pixels.
            if (title == null) {
                title = "";
            }

            SpannableString s = new SpannableString(
                    mLocalisationManager.getValueIfExists(title.toString()));
            s.setSpan(new AbsoluteSizeSpan(Utils.spToPx(20, this)), 0,
                    s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            actionBar.setTitle(s);
        }
    }

    /* set home indicator icon */
    public void setActionBarNavigationIcon(int iconRes) {
        getSupportActionBar().setHomeAsUpIndicator(iconRes);
    }

    public void setActionBarVisibility(boolean isVisible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isVisible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * The last connection-error snackbar. Once set, it changes how onInternetStateChanged routes
     * events.
     */
    private Snackbar mSbNoInternet;

    public void loadLogo(ImageView view) {
        // The URL is the theme's logo root plus the small logo part. Nothing loads if the view or
        // the root is null.
        if (view != null && mThemeManager.getLogoRoot() != null) {
            String imageUrl = mThemeManager.getLogoRoot() + mThemeManager.getSmallLogoLastUrlPart();
            // For this one company ident, the bundled logo is always shown with 5dp rounded
            // corners and the URL is ignored. The PIN screen loads the URL with no placeholder,
            // and the remaining screens fall back to the bundled logo while loading and on error.
            // Every branch skips the disk cache, so a changed remote logo is fetched again.
            if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
                int pxCorner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getResources().getDisplayMetrics());

                Glide.with(this)
                        .load(R.drawable.logo)
                        .transform(new RoundedCorners(pxCorner))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view);
            } else if (this instanceof PinCodeActivity) {
                Glide.with(this)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view);
            } else {
                Glide.with(this)
                        .load(imageUrl)
                        .placeholder(R.drawable.logo)
                        .error(R.drawable.logo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view);
            }

        }
    }

    /**
     * The resource string is used as the lookup key for the localised value.
     */
    public String getLocalisedString(int id) {
        return mLocalisationManager.getValueIfExists(getString(id));
    }

    public String getLocalisedString(String constant) {
        return mLocalisationManager.getValueIfExists(constant);
    }

    public void showSuccessMessage(int id) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                getLocalisedString(id), Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.scheme_color_green));

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(AOApplication.getHelveticaRegularTypeface(this));

        snackbar.show();
    }

    public void showConnectionError(int id) {
        // Stays visible until tapped or its action is used. The action opens Wi-Fi settings, and a
        // tap anywhere on the bar dismisses it.
        mSbNoInternet = Snackbar.make(findViewById(android.R.id.content),
                getLocalisedString(id), Snackbar.LENGTH_INDEFINITE);
        View sbView = mSbNoInternet.getView();
        sbView.setBackgroundColor(0xFFFF0000);

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(AOApplication.getHelveticaRegularTypeface(this));

        mSbNoInternet.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbNoInternet.dismiss();
            }
        });

        mSbNoInternet.setActionTextColor(0xFFFFFFFF);
        mSbNoInternet.setAction(getLocalisedString(R.string.misc_settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open wireless settings
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                mSbNoInternet.dismiss();
            }
        });

        mSbNoInternet.show();
    }

    public void showErrorWithoutAction(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                text,
                Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(0xFFFF0000);

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(AOApplication.getHelveticaRegularTypeface(this));

        snackbar.setActionTextColor(0xFFFFFFFF);

        snackbar.show();
    }

    private void checkVersion() {
        // Forwards only while not paused, and only when the current fragment is a BaseFragment.
        if (!mIsPaused) {
            if (mCurrentFragment instanceof BaseFragment) {
                ((BaseFragment) mCurrentFragment).checkVersion();
            }
        }
    }

    @Subscribe
    public void onInternetStateChanged(InternetStateChangedEvent event) {
        NetworkInfo.State state = event.state;
        if (mSbNoInternet != null) {
            if (mSbNoInternet.isShown()) {
                mSbNoInternet.dismiss();
            }
        } else {
            if (this instanceof MainActivity) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onInternetStateChanged(state);
                    }
                }
            } else if (this instanceof PreviewViewerActivity) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).onInternetStateChanged(state);
                    }
                }
                ((PreviewViewerActivity) this).onInternetStateChanged(state);
            } else if (mCurrentFragment != null) {
                ((BaseFragment) mCurrentFragment).onInternetStateChanged(state);
            }
        }

        // Runs regardless of the snackbar branch above: on CONNECTED, a current LoginFragment is
        // told.
        if (state == NetworkInfo.State.CONNECTED) {
            if (mCurrentFragment instanceof LoginFragment) {
                ((LoginFragment) mCurrentFragment).onInternetConnected(event);
            }
        }
    }

    protected void showPermissionDeniedSnack(String text) {
        Snackbar snackbar = Snackbar.make(
                this.findViewById(android.R.id.content),
                text,
                Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(0xFFFF0000);

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(AOApplication.getHelveticaRegularTypeface(this));

        snackbar.setActionTextColor(0xFFFFFFFF);
        // The action opens this app's system details page, where its permissions can be changed.
        snackbar.setAction(getLocalisedString(R.string.misc_settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
            }
        });
        snackbar.show();
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    protected void showPermissionExplanationSnack(String text) {
        // Uses a custom duration of 3 * 1000 ms, that is 3 seconds, and has no action.
        Snackbar snackbar = Snackbar.make(
                this.findViewById(android.R.id.content),
                text,
                3 * 1000);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(0xFFFF0000);

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(AOApplication.getHelveticaRegularTypeface(this));

        snackbar.show();
    }

    /**
     * Finishes this activity.
     */
    public void exitApplication() {
        finish();
    }


    /**
     * A hook for subclasses to apply the user's rights to their UI.
     */
    public void applyUserRights() {
        //empty by default
    }
}
