/*
 * Loads the company's web mail editor page in a WebView with JavaScript and DOM storage enabled.
 * After each load on the editor's own HTTPS host, it runs a script that logs the user in with the
 * stored login JSON. The base URL is built from the stored company ident. The progress bar hides
 * once any page has finished loading.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_signature.create_edit_email_signature;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;

public class CreateEditEmailSignatureFragment extends BaseFragment
{
    private WebView wvEmailSignature;
    private ProgressBar progress;

    public CreateEditEmailSignatureFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_create_edit_email_signature, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        progress = view.findViewById(R.id.pb_login_terms_progress);
        wvEmailSignature = (WebView) view.findViewById(R.id.wv_email_signature);

        WebSettings webSettings = wvEmailSignature.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        wvEmailSignature.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // onPageFinished runs for every completed load, so the login script is injected
                // again after each navigation or redirect that stays on the editor host.
                Uri pageUri = Uri.parse(url);
                String baseHost = Uri.parse(composeBaseUrl()).getHost();
                if ("https".equals(pageUri.getScheme()) && baseHost != null && baseHost.equalsIgnoreCase(pageUri.getHost())) {
                    wvEmailSignature.loadUrl(composeScript());
                }
                // Hidden after every finished load, whether or not the script was injected.
                progress.setVisibility(View.GONE);
            }
        });

        // Only this first load is started directly; later pages come from navigation inside the
        // WebView.
        wvEmailSignature.loadUrl(composeBaseUrl());
    }

    private String composeBaseUrl()
    {
        StringBuilder result = new StringBuilder();
        result.append("https://");
        result.append(PrefsUtils.getCompanyIdent());
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
            result.append(".").append("mailhost.example");
        } else {
            result.append(".").append("mailhost.example");
        }
        result.append("/ao/");
        result.append("?EmailSignature=true");
        return result.toString();
    }

    private String composeScript()
            //language=js
    {
        // Returns a javascript: URL that, after 2500 ms, calls AO.Main.LoginInNewWindowJSON. The
        // login JSON is pasted in as raw text, so it must form a valid JavaScript expression or
        // the call fails in the page.
        return "javascript:setTimeout(function() {AO.Main.LoginInNewWindowJSON(" + PrefsUtils.getUserLoginJson() + ") }, 2500);";
    }

    @Override
    public boolean isSupportingInternetStateBar()
    {
        return true;
    }

    @Override
    public void applyTheme(GetCompanyThemeResult companyThemeResult)
    {

    }
}
