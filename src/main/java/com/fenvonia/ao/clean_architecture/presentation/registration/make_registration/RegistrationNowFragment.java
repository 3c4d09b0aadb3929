/*
 * Hosts a web page that completes registration, then closes the hosting activity with RESULT_OK
 * when registration is done. The page URL is built from the stored company ident. Each time a page
 * on that same https host and port finishes loading, a script is evaluated that calls the page's
 * InitialiseFromNative with labels, the display name, a channel name, the API base URL, the auth
 * token and messaging keys. The page reports back through the "appInterface" bridge, where
 * "Success" finishes the activity. A user-info event does the same when the stored skip-card flag
 * is "Y". Connectivity callbacks reload the page after the connection comes back.
 */
package com.fenvonia.ao.clean_architecture.presentation.registration.make_registration;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

public class RegistrationNowFragment extends BaseFragment {

    private WebView wvRegistrationNow;
    private CompositeDisposable compositeDisposable;
    private Observable<UserInfoEvent> userInfoEventObservable;
    /**
     * Starts false, so the first onConnectedState call after creation reloads the page even though
     * onViewCreated has already loaded it.
     */
    private boolean isInternetConnected;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        // This subscription is made here; onStop clears it and onStart subscribes again.
        userInfoEventObservable = AOApplication.getApplication(getContext()).getCompatDIModule().getUserInfoEventPublishSubject();
        initObservable();
    }

    private void initObservable() {
        compositeDisposable.add(userInfoEventObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(userInfoEvent -> {
                // The event's content is not read; only the stored flag, compared with exactly
                // "Y", decides whether the activity closes.
                if (PrefsUtils.getRegistrationSkipCreditCardCheckFlag().equals("Y")){
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_now, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wvRegistrationNow = (WebView) view.findViewById(R.id.wv_registration_now);
        // JavaScript must be on for both the injected script and the bridge object; DOM storage is
        // enabled for the page's own use.
        wvRegistrationNow.getSettings().setJavaScriptEnabled(true);
        wvRegistrationNow.getSettings().setDomStorageEnabled(true);
        // The page calls this object as appInterface.postMessage(...).
        wvRegistrationNow.addJavascriptInterface(new WebAppInterface(), "appInterface");
        wvRegistrationNow.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(RegistrationNowActivity.class.getSimpleName(), "onPageFinished");
                // Runs on every finished load, including reloads from onConnectedState, so the
                // script is injected each time the page is on the registration origin.
                if (isRegistrationOrigin(url)) {
                    onPageLoaded();
                }
            }
        });

        wvRegistrationNow.loadUrl(composeBaseUrl());
    }

    private boolean isRegistrationOrigin(String url) {
        if (url == null) {
            return false;
        }
        // The base URL is rebuilt on every check, so the comparison follows the current stored
        // ident. Uri.getPort() is -1 when no port is written, so an explicit ":443" on the page
        // URL does not match a base with no port.
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(composeBaseUrl());
        return "https".equalsIgnoreCase(page.getScheme())
                && base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    private String composeBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://").append(PrefsUtils.getCompanyIdent());
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)){
            sb.append(".mail-host.example");
        }
        sb.append("/ao/native_registration");
        return sb.toString();
    }

    public class WebAppInterface
    {

        /**
         * Runs on a WebView binder thread rather than the UI thread. Any message other than
         * "Success" is only logged.
         */
        @JavascriptInterface
        public void postMessage(String s)
        {
            Log.d(RegistrationNowActivity.class.getSimpleName(), "message ----" + s);
            switch (s)
            {
                case "Success":
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
            }

        }
    }

    /**
     * Builds the script that hands labels, user data and keys to the loaded registration page.
     */
    private String composeScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        // The 2500 ms setTimeout delays the call inside the page, so InitialiseFromNative runs
        // well after onPageFinished.
        sb.append("setTimeout(function() {InitialiseFromNative(");
        sb.append("{\"labels\": {\"RegistrationTitle\":\"Please verify your identity by entering your credit card details.\"");
        sb.append(",\"RegistrationDetail\": \"You will not be charged now. After registration, you will be directed to Google Pay to pay ");
        sb.append("your annual registration fee of ");
        // The stored fee is appended as-is inside the detail label text.
        sb.append(PrefsUtils.getRegistrationFee());
        sb.append(".\"");
        sb.append(",\"RegistrationCardSuccessful\": \"Your credit card check was successful\"");
        sb.append(",\"RegistrationFailure\": \"Registration failure<br>Your registration request has failed.\"");
        sb.append("},");

        sb.append("\"DisplayName\": \"");
        sb.append(escapeForScript(PrefsUtils.getUserPersonalName()));
        sb.append("\",");

        sb.append("\"AOWS_ADMIN_CHANNEL\": \"" + getMiscChannelName() + "\",");

        sb.append("\"PlatformInd\": \"A\",");
        sb.append("\"BASE_URL\": \"");
        // Uses the stored deploy URL when it is non-null and otherwise uses the fixed default API
        // address.
        sb.append(PrefsUtils.getApiBaseDeployUrl() != null ?
                PrefsUtils.getApiBaseDeployUrl() :
                "https://api.service.example/ao_ws/api/");
        sb.append("\",");

        sb.append(" \"AuthToken\" : \"").append(PrefsUtils.getUserAuthToken()).append("\",");
        sb.append("\"SystemUserName\": \"").append(PrefsUtils.getSystemUserName()).append("\", ");
        sb.append("\"PubNubSubKey\" : \"").append(PrefsUtils.getPubnubSubscribeKey()).append("\", ");
        sb.append("\"PubNubPubKey\" : \"").append(PrefsUtils.getPubnubPublishKey()).append("\", ");
        sb.append("\"PubNubCipherKey\" : \"").append(PrefsUtils.getPubnubCipherKey()).append("\"");
        sb.append("}) }, 2500);");

        return sb.toString();
    }

    // Escapes a value placed inside a double-quoted string of the injected script.
    private String escapeForScript(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again; for example, a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private String getMiscChannelName() {
        String prefix = PrefsUtils.getCompanyIdent();
        String miscSuffix = PrefsUtils.getSystemUserName();

        // For example, an ident of "Acme" and a user name of "u42" give "ao_acme_u42_misc". A null
        // ident gives "ao__u42_misc".
        return String.format("ao_%s_%s_misc",
                prefix != null ? prefix.toLowerCase(Locale.getDefault()) : "",
                miscSuffix);
    }



    @Override
    public void applyTheme(@NonNull GetCompanyThemeResult result) {

    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate has already subscribed, so the size check skips a second subscription on the
        // first start. After onStop, clear() leaves the container empty and the subscription is
        // made again.
        if (compositeDisposable.size() == 0) {
            initObservable();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }

    @Override
    protected void onDisconnectedState() {
        isInternetConnected = false;
    }

    @Override
    protected void onConnectedState() {
        // Reloads only on a change from disconnected to connected, not on repeated connected
        // callbacks.
        if (!isInternetConnected){
            wvRegistrationNow.loadUrl(composeBaseUrl());
        }
        isInternetConnected = true;
    }



    private void onPageLoaded() {
        // The value the script returns is only logged.
        wvRegistrationNow.evaluateJavascript(composeScript(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(RegistrationNowActivity.class.getSimpleName(), "LogName " + s);
            }
        });
    }
}
