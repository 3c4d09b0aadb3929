/*
 * Shows terms text in a WebView during login and returns the user's choice to the host activity.
 * It reads a UserLoginEvent from its arguments, builds the terms component with it, injects the
 * presenter and attaches as its view; once the views exist the presenter is told, and it later
 * supplies HTML through showTerms. Accepting sends a server request and waits for a sticky
 * AcceptedTermsAndConditionsEvent, which finishes the activity with RESULT_OK; rejecting finishes
 * it with RESULT_CANCELED. Both results carry the login event back under "user_login_event".
 */
package com.fenvonia.ao.clean_architecture.presentation.terms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.terms.TermsModule;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.AcceptedTermsAndConditionsEvent;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.ui.views.AoToast;
import com.fenvonia.ao.ui.views.HelveticaNeueButton;
import com.fenvonia.ao.utils.MimeTypes;
import com.fenvonia.ao.utils.ProgressManager;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

public class LoginTermsAndConditionsFragment extends BaseFragment implements View.OnClickListener, TermsView {

    @Inject
    TermsPresenter presenter;
    private WebView wvContent;
    private ProgressBar progress;
    private HelveticaNeueButton hbtnAccept, hbtnReject;
    /**
     * Supplies the user name, token and terms id for the accept request, and is returned unchanged
     * in the result intent.
     */
    private UserLoginEvent loginEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding a serializable UserLoginEvent under
        // this key; the injection below needs it to build TermsModule.
        loginEvent = (UserLoginEvent) getArguments().getSerializable("user_login_event");
        ((AOApplication) getActivity().getApplication())
                .getApplicationComponent()
                .plusTermsComponent(new TermsModule(loginEvent))
                .inject(this);

        // The widget fields are set only in onViewCreated, so view callbacks such as showTerms and
        // applyTheme depend on arriving after that.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before listeners and the client are attached, and the presenter is
        // told last so the WebView is ready before content is loaded.
        findViews(view);
        setListeners();
        initViews();
        presenter.viewCreated();
    }

    private void findViews(View rootView) {
        wvContent = (WebView) rootView.findViewById(R.id.wv_login_terms_content);
        progress = (ProgressBar) rootView.findViewById(R.id.pb_login_terms_progress);
        hbtnAccept = (HelveticaNeueButton) rootView.findViewById(R.id.hbtn_login_terms_accept);
        hbtnReject = (HelveticaNeueButton) rootView.findViewById(R.id.hbtn_login_terms_reject);
    }

    private void setListeners() {
        hbtnAccept.setOnClickListener(this);
        hbtnReject.setOnClickListener(this);
    }

    private void initViews() {
        wvContent.setBackgroundColor(Color.TRANSPARENT);
        // The content is shown and the spinner hidden only when the page has finished loading.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                wvContent.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult theme) {
        // Both buttons take the same color from mThemeManager.
        hbtnAccept.setTextColor(mThemeManager.getColor());
        hbtnReject.setTextColor(mThemeManager.getColor());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hbtn_login_terms_accept:
                // The progress indicator stays up until onTermsAndConditionsAccepted dismisses it.
                ProgressManager.show(getActivity());
                // The request's outcome does not come back here; success arrives as the sticky
                // event handled below.
                AOService.acceptTermsAndConditions(getActivity(), loginEvent.getSystemUserName(), loginEvent.getAuthToken(), loginEvent.getTermsId());
                break;
            case R.id.hbtn_login_terms_reject:
                // The user is told acceptance is required, then the activity closes as cancelled.
                AoToast.makeText(getActivity(), R.string.msg_must_accept_terms, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("user_login_event", loginEvent);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Being sticky, this also receives an event posted before the subscriber was registered;
     * removing it at once stops the same event from being delivered again.
     */
    @Subscribe(sticky = true)
    public void onTermsAndConditionsAccepted(AcceptedTermsAndConditionsEvent event) {
        BusProvider.getInstance().removeStickyEvent(event);
        ProgressManager.dismiss();
        Intent intent = new Intent();
        intent.putExtra("user_login_event", loginEvent);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void showLoading(boolean animate) {

    }

    @Override
    public void hideLoading(boolean success) {

    }

    @Override
    public void showTerms(String content) {
        // A null base URL with the HTML type and UTF-8 renders the given string as a page;
        // onPageFinished then reveals it.
        wvContent.loadDataWithBaseURL(null, content, MimeTypes.TEXT_HTML.getPattern(), "UTF-8", null);
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String error) {
        showErrorWithoutAction(error);
    }

    @Override
    public void showNoInternetError() {
        // Reuses the base fragment's connectivity handling by reporting a disconnected state.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }
}
