/*
 * Gives every screen the application's theme, localisation, user controller and router from
 * onAttach, and registers it on the event bus between onStart and onStop. Theme events go to each
 * subclass's applyTheme; sticky network-error and failed-request events are consumed, dismiss the
 * shared progress and show either a disconnected state or an error snackbar. Connection state is
 * kept in one field so onStart reports only changes, and it drives an optional state bar and two
 * hooks. Alerts are target-fragment dialogs whose positive answers return through onActivityResult
 * by request code.
 */
package com.fenvonia.ao.ui.fragments.base;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.user.LogoutReason;
import com.fenvonia.ao.io.models.user.LogoutType;
import com.fenvonia.ao.ui.views.internetstatebar.InternetStateBar;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.localisation.LocalisationManager;
import com.fenvonia.ao.utils.network.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: theme, texts, rights and router of the app, bus events while started,
 * connection changes and the common messages and dialogs.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so they are null in any call made before the fragment is attached.
     */
    protected ThemeManager mThemeManager;
    protected LocalisationManager mLocalisationManager;
    protected UserController mUserController;
    protected Router mRouter;

    private InternetStateBar mInternetStateBar;
    /**
     * Null until the first report, so the first onStart always reports the state.
     */
    private NetworkInfo.State mInternetState;

    public abstract void applyTheme(GetCompanyThemeResult result);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AOApplication application = AOApplication.getApplication(context);
        mThemeManager = application.getThemeManager();
        mLocalisationManager = application.getLocalisationManager();
        mUserController = application.getUserController();
        mRouter = application.getRouter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering makes the bus deliver pending sticky events to the sticky subscribers below
        // at once.
        BusProvider.getInstance().register(this);
        // A change missed while stopped, and the state at the first start, reach the screen here.
        NetworkInfo.State state = NetworkUtils.isNetworkAvailable(getActivity())
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Only a change is reported, so a screen restarting with the same connection gets no
        // repeated hooks.
        if (state != mInternetState) {
            onInternetStateChanged(state);
        }
    }

    @Override
    public void onStop() {
        // Unregistered before the parent stops, so no bus event reaches a stopped screen.
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompanyThemeLoaded(GetCompanyThemeResult result) {
        applyTheme(result);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNetworkConnectionError(NetworkConnectionErrorEvent event) {
        // Removing the sticky event keeps it from reaching the next screen that registers, or this
        // one at its next start.
        BusProvider.getInstance().removeStickyEvent(event);
        ProgressManager.dismiss();
        // A network error counts as a lost connection even when onStart's check last found one.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRequestFailed(FailedResultEvent event) {
        BusProvider.getInstance().removeStickyEvent(event);
        ProgressManager.dismiss();
        showErrorWithoutAction(event.getErrorMessage());
    }

    /** Whether the screen shows the bar that tells of a lost connection. */
    public boolean isSupportingInternetStateBar() {
        return false;
    }

    public void onInternetStateChanged(NetworkInfo.State state) {
        // Stored before the hooks run, so the next onStart compares against it; a state other than
        // connected or disconnected is stored but calls neither hook.
        mInternetState = state;
        // The bar is made once, on the first report after a view exists, and only for screens that
        // return true from isSupportingInternetStateBar.
        if (isSupportingInternetStateBar() && getView() != null) {
            if (mInternetStateBar == null) {
                mInternetStateBar = InternetStateBar.make(getView());
            }
            mInternetStateBar.handleState(state);
        }
        if (state == NetworkInfo.State.CONNECTED) {
            onConnectedState();
        } else if (state == NetworkInfo.State.DISCONNECTED) {
            onDisconnectedState();
        }
    }

    protected void onConnectedState() {
    }

    protected void onDisconnectedState() {
    }

    /** @return true when the screen used the back press itself */
    public boolean onBackPressed() {
        return false;
    }

    /** Hook for screens that enable or hide parts by the user's rights. */
    public void applyUserRights() {
    }

    /** Called when the app comes back to the foreground with this screen on top. */
    public void checkVersion() {
    }

    public String getLocalisedString(int id) {
        // The string resource's text serves as the localisation key.
        return mLocalisationManager.getValueIfExists(getString(id));
    }

    public String getLocalisedString(String constant) {
        return mLocalisationManager.getValueIfExists(constant);
    }

    public void showSuccessMessage(int id) {
        showSuccessMessage(getLocalisedString(id));
    }

    public void showSuccessMessage(String text) {
        // Success and error messages differ only by the snackbar background colour.
        showSnackbar(text, 0xFF2E7D32);
    }

    public void showErrorWithoutAction(int id) {
        showErrorWithoutAction(getLocalisedString(id));
    }

    public void showErrorWithoutAction(String text) {
        showSnackbar(text, 0xFFFF0000);
    }

    private void showSnackbar(String text, int color) {
        // Without a fragment view, the activity's content view hosts the snackbar; with neither,
        // or with no text, nothing shows.
        View view = getView() != null ? getView() : getActivity() != null
                ? getActivity().findViewById(android.R.id.content) : null;
        if (view == null || text == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }

    public void showUrlNotFoundDialog() {
        // Request code 0 matches neither case in onActivityResult, so the answer goes to the
        // parent class.
        showAlert(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.n_url_not_found_title)
                .setMessage(R.string.n_url_not_found_message)
                .setPositiveButtonMessage(R.string.misc_ok), 0);
    }

    // The calls of BaseView as most screens answer them; a screen that shows them otherwise overrides them.

    public Context context() {
        return getActivity();
    }

    public void showLoading(boolean userCanSee) {
        ProgressManager.show(getActivity());
    }

    public void hideLoading(boolean userCanSee) {
        ProgressManager.dismiss();
    }

    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    public void showErrorMessage(String errorMessage) {
        showErrorWithoutAction(errorMessage);
    }

    public void showNoInternetError() {
        // A missing connection is shown through the state bar and hooks, not as a message.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    /** The positive answer comes back under request code 83. */
    public void showAccountInactiveDialog() {
        showAlert(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.subscription_account_inactive_title)
                .setMessage(R.string.subscription_account_inactive)
                .setPositiveButtonMessage(R.string.subscription_more_details)
                .setNegativeButtonMessage(R.string.misc_cancel), 83);
    }

    /** The positive answer comes back under request code 201. */
    public void showRegistrationNowDialog() {
        showAlert(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.n_registration_now_title)
                .setMessage(R.string.n_registration_now_message)
                .setPositiveButtonMessage(R.string.n_registration_now_button)
                .setNegativeButtonMessage(R.string.misc_cancel), 201);
    }

    /** A positive answer to the registration dialog opens the registration, to the inactive-account one the plans. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A negative answer, or any other request code, goes to the parent class.
        if (requestCode == 201 && resultCode == AlertDialogFragment.RESULT_OK) {
            mRouter.navigateToRegistration();
        } else if (requestCode == 83 && resultCode == AlertDialogFragment.RESULT_OK) {
            mRouter.navigateToSubscription();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void showAlert(DialogArgumentsBuilder builder, int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        // The target fragment and request code bring the dialog's answer back to this fragment's
        // onActivityResult.
        dialog.setTargetFragment(this, requestCode);
        // Needs the fragment to be added to a manager, since getParentFragmentManager throws
        // otherwise.
        dialog.show(getParentFragmentManager(), AlertDialogFragment.TAG);
    }

    public void setRelationshipInfoInActionBar(RelationshipInfo relationshipInfo) {
        setCustomActionBarTitle(relationshipInfo.getDisplayName());
    }

    public void setCustomActionBarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // A null title becomes an empty key before the lookup.
            actionBar.setTitle(getLocalisedString(title == null ? "" : title));
        }
    }

    protected ActionBar getActionBar() {
        // Null when the host is not an AppCompatActivity or has no support action bar; callers
        // then leave the title as it is.
        return getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    /** Ends the user's sessions on other devices; this one stays signed in. */
    public void signOutElsewhere(Context context, LogoutType logoutType, LogoutReason logoutReason) {
        // The application is taken from the given context, not this fragment's, and the enum
        // constants go by name. The body is closed on success; a failure shows a message through
        // showErrorWithoutAction.
        AOApplication.getApplication(context).getCompatDIModule().getUserApi()
                .signOutElsewhere(PrefsUtils.getUserAuthToken(), PrefsUtils.getSystemUserName(),
                        logoutType.name(), logoutReason.name())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> body.close(), error -> showErrorWithoutAction(R.string.n_sign_out_elsewhere_failed));
    }
}
