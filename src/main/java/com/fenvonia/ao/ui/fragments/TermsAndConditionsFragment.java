/*
 * Shows the terms and conditions in a web view, reusing the login terms layout with its button row
 * hidden. A presenter from a terms subcomponent, built with the stored user name and token, is
 * attached in onCreate and detached in onDestroy, so it outlives a rebuild of the view. It is told
 * to start only once the views exist, and answers through showTerms and the loading calls.
 */
package com.fenvonia.ao.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.terms.TermsModule;
import com.fenvonia.ao.clean_architecture.presentation.terms.TermsPresenter;
import com.fenvonia.ao.clean_architecture.presentation.terms.TermsView;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.MimeTypes;
import com.fenvonia.ao.utils.PrefsUtils;

import javax.inject.Inject;

/**
 * The current terms and conditions, read-only, for the signed-in user.
 */
public class TermsAndConditionsFragment extends BaseFragment implements TermsView {

    @Inject
    TermsPresenter presenter;
    private WebView mWvContent;
    private View mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is taken from preferences at creation; a token stored later does not reach
        // this instance.
        UserLoginEvent session = new UserLoginEvent(PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken(), null);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusTermsComponent(new TermsModule(session))
                .inject(this);
        // The presenter is attached here but told to start only in onViewCreated, after mWvContent
        // and mProgress are set.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_terms, container, false);
        // The button row of the shared layout is hidden, leaving the screen read-only.
        view.findViewById(R.id.ll_login_terms_buttons).setVisibility(View.GONE);
        mWvContent = view.findViewById(R.id.wv_login_terms_content);
        mProgress = view.findViewById(R.id.pb_login_terms_progress);
        // Transparent, so the screen's own background shows behind the HTML.
        mWvContent.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.viewCreated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
    }

    @Override
    public void showTerms(String content) {
        // With no base URL, the content is loaded as HTML text in UTF-8, and the web view is made
        // visible only once content has been passed to it.
        mWvContent.loadDataWithBaseURL(null, content, MimeTypes.TEXT_HTML.getPattern(), "UTF-8", null);
        mWvContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading(boolean userCanSee) {
        // Unlike the base class's shared progress dialog, this screen shows its own progress view;
        // the flag is not used.
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading(boolean userCanSee) {
        mProgress.setVisibility(View.GONE);
    }
}
