/*
 * Shows a fixed list of settings rows, each a text view whose layout text is a localisation key
 * replaced by its localised value. A tap on a row opens the matching screen inside
 * SettingsActivity by passing the screen's class name and the row's text as title; the
 * subscription row goes through the router instead. The log-out row first tells the server, then
 * logs the app out whether or not that call worked.
 */
package com.fenvonia.ao.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.AccountActivityFragment;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.email_signature.EmailSignatureFragment;
import com.fenvonia.ao.clean_architecture.presentation.feedback.FeedbackFragment;
import com.fenvonia.ao.clean_architecture.presentation.offline_files.OfflineFilesFragment;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.UserUsageFragment;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.SettingsActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

/**
 * The settings list: each row opens its screen in SettingsActivity; the last one logs out.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The rows that get localised text, a click listener and the theme text colour; each id here
     * must exist in the inflated layout, since findViewById would return null and the loops would
     * fail.
     */
    private static final int[] ROW_IDS = {R.id.tv_settings_my_account, R.id.tv_settings_preferences,
            R.id.tv_settings_account_activity, R.id.tv_settings_storage_usage, R.id.tv_settings_offline_files,
            R.id.tv_settings_email_signature, R.id.tv_settings_feedback, R.id.tv_settings_subscription, R.id.tv_settings_terms,
            R.id.tv_settings_log_out};

    private View mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_settings, container, false);
        for (int id : ROW_IDS) {
            TextView row = mRoot.findViewById(id);
            // The text from the layout is used as the key; the localised value replaces it, and
            // open later sends this replaced text as the title.
            row.setText(getLocalisedString(row.getText().toString()));
            row.setOnClickListener(this);
        }
        // Called with null to colour the rows at once; later themes arrive through the bus only
        // after onStart, when mRoot is already set.
        applyTheme(null);
        return mRoot;
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        for (int id : ROW_IDS) {
            mThemeManager.applyThemeTextColor((TextView) mRoot.findViewById(id));
        }
    }

    @Override
    public void onClick(View v) {
        // An id not listed here falls through with no action.
        switch (v.getId()) {
            case R.id.tv_settings_my_account:
                open(MyAccountInfoFragment.class, v);
                break;
            case R.id.tv_settings_preferences:
                open(PreferencesFragment.class, v);
                break;
            case R.id.tv_settings_account_activity:
                open(AccountActivityFragment.class, v);
                break;
            case R.id.tv_settings_storage_usage:
                open(UserUsageFragment.class, v);
                break;
            case R.id.tv_settings_offline_files:
                open(OfflineFilesFragment.class, v);
                break;
            case R.id.tv_settings_email_signature:
                open(EmailSignatureFragment.class, v);
                break;
            case R.id.tv_settings_feedback:
                open(FeedbackFragment.class, v);
                break;
            case R.id.tv_settings_subscription:
                mRouter.navigateToSubscription();
                break;
            case R.id.tv_settings_terms:
                open(TermsAndConditionsFragment.class, v);
                break;
            case R.id.tv_settings_log_out:
                logOut();
                break;
        }
    }

    private void open(Class<?> screen, View row) {
        // The class name string tells SettingsActivity which screen to show; the title is the
        // row's already localised text.
        startActivity(new Intent(getActivity(), SettingsActivity.class)
                .putExtra("ACTION_CLASS_NAME", screen.getName())
                .putExtra(Intent.EXTRA_TITLE, ((TextView) row).getText().toString()));
    }

    /** The server ends the session first; the cached data goes and the login opens either way. */
    private void logOut() {
        CompatDIModule di = AOApplication.getApplication(getActivity()).getCompatDIModule();
        AuthHolder auth = di.getAuthHolder();
        // The response body is closed at once since only the call matters. ignoreElement and
        // onErrorComplete turn a failure into normal completion, so the local logout runs on the
        // main thread whether or not the server was reached.
        di.getUserApi().recordUserLogOut(auth.getToken(), auth.getUsername(), auth.getDeviceIdentifier())
                .doOnSuccess(ResponseBody::close)
                .ignoreElement()
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> di.getApplicationLogoutExecutor().logout(null));
    }
}
