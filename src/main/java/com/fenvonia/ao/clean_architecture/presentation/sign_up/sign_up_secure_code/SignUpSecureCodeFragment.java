/*
 * Drives the sign-up step where the user enters the access code sent to their email address. The
 * fragment reads the email and an optional promo code from its arguments, builds a sign-up DI
 * component from them and receives an injected SignUpSecureCodePresenter. It then forwards typing,
 * Next clicks and connectivity changes to that presenter. The presenter calls back through the
 * SignUpSecureCodeView methods here to toggle the Next button, mark the field with an error and
 * show loading or messages. The presenter is attached in onCreate and detached in onDestroy, so it
 * spans the fragment's whole life rather than only its view.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code;

import android.content.Context;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.sign_up.SignUpModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.ThemeManager;

import javax.inject.Inject;

public class SignUpSecureCodeFragment extends BaseFragment
        implements SignUpSecureCodeView, View.OnClickListener {

    /**
     * Filled by the inject call in onCreate and null before that call, so nothing may use it
     * earlier in the lifecycle.
     */
    @Inject
    SignUpSecureCodePresenter presenter;

    private Button btNext;
    private ImageView ivLogo;
    private EditText etSecureCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String email = null;
        String promoCode = null;
        if (getArguments() != null) {
            email = getArguments().getString("ARG_EMAIL");
            promoCode = getArguments().getString("ARG_PROMO_CODE");
        }
        // The email is required because the sign-up module and the presenter's verification
        // request both use it. The promo code may stay null and is passed through unchanged.
        if (email == null) {
            throw new IllegalArgumentException("Provide email as args.");
        }

        ((AOApplication)getActivity().getApplication()).getApplicationComponent()
                .plusSignUpComponent(new SignUpModule(email, promoCode))
                .inject(this);
        // Attaching here, before onCreateView, means the presenter already has its view when the
        // text watcher and click listener start calling it.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_secure_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setListeners();
        // The rounded logo is loaded only when the company ident matches this one fixed value. For
        // any other ident, the image view keeps whatever the layout gives it.
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)){
            initLogo();
        }
        // applyTheme ignores its argument and uses fixed colours and resources, so null is enough
        // here.
        applyTheme(null);
    }

    private void findViews(View view){
        etSecureCode = view.findViewById(R.id.et_secure_code);
        btNext = view.findViewById(R.id.btn_next);
        ivLogo = view.findViewById(R.id.iv_logo);
    }

    private void setListeners(){
        btNext.setOnClickListener(this);
        // Each edit first clears any error shown on the field. It then reports the full current
        // text to the presenter, which enables Next only when the text is not blank.
        etSecureCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (etSecureCode.getError() != null) {
                    etSecureCode.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.enteredDataUpdate(editable.toString());
            }
        });
    }

    private void initLogo() {
        // Converts ten density-independent pixels to screen pixels for the corner radius. For
        // example, at a density of 3.0 this gives 30 px, and the int cast drops any fraction.
        int radioPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Loads the bundled drawable into the logo view with rounded corners and no disk caching.
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this)
                .load(R.drawable.big_logo_spm_su)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCorners(radioPx))
                .into(ivLogo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult themes) {
        // Builds state-dependent text colours and a background from the main scheme colour and
        // light grey, rounded on all sides, so the button's look follows the enabled flag that
        // setNextEnabled sets.
        btNext.setTextColor(Drawing.createColorSimpleSelector(Color.GRAY, Color.WHITE, Color.WHITE));
        btNext.setBackgroundDrawable(Drawing.createRectSimpleRectBgWithDisableState(
                getActivity(),
                getResources().getColor(R.color.scheme_color_main),
                getResources().getColor(R.color.scheme_color_main),
                Color.LTGRAY,
                Color.LTGRAY,
                ThemeManager.RoundingSide.ALL));
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean anim) {
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean anim) {
        ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorWithoutAction(message);
    }

    @Override
    public void showNoInternetError() {
        // Reuses the base fragment's connectivity handling by reporting a disconnected state
        // instead of showing a separate message.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    protected void onDisconnectedState() {
        // These connectivity callbacks keep the presenter's flag in step, so a Next click while
        // offline gets an error instead of starting a request.
        presenter.setInternetConnected(false);
    }

    @Override
    protected void onConnectedState() {
        presenter.setInternetConnected(true);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        btNext.setEnabled(enabled);
    }

    @Override
    public void showSecureCodeError(String message) {
        etSecureCode.setError(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Passes the raw text; the presenter does its own trimming and blank check.
                presenter.nextClicked(etSecureCode.getText().toString());
                break;
            default:
                break;
        }
    }
}
