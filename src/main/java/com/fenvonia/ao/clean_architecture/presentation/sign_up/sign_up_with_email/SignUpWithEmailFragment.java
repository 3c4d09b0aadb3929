/*
 * Drives the first sign-up step, where the user enters an email address and can optionally apply a
 * promo code. Typing, Next clicks, promo code clicks and connectivity changes go to an injected
 * SignUpWithEmailPresenter, built from an argument-less SignUpModule. The presenter answers
 * through the SignUpWithEmailView methods here. The promo code flow uses two dialogs that target
 * this fragment with request codes 92 and 93, and their results return through onActivityResult to
 * the presenter. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email;

import android.content.Context;
import android.content.Intent;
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
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.input.InputDialog;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.ThemeManager;

import javax.inject.Inject;

public class SignUpWithEmailFragment extends BaseFragment
        implements SignUpWithEmailView, View.OnClickListener {

    /**
     * Set by the inject call in onCreate and null before it.
     */
    @Inject
    SignUpWithEmailPresenter presenter;

    private Button btnNext;
    private Button btnPromoCode;
    private ImageView ivLogo;
    private EditText etEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AOApplication)getActivity().getApplication()).getApplicationComponent()
                .plusSignUpComponent(new SignUpModule())
                .inject(this);
        // Attaching here, before the view exists, lets the listeners set up in onViewCreated call
        // straight into the presenter.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_with_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setListeners();
        // The rounded logo is loaded only when the company ident matches this one fixed value.
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)){
            initLogo();
        }
        // applyTheme reads fixed colours and ignores its argument, so null is passed.
        applyTheme(null);
    }

    private void findViews(View view){
        etEmail = view.findViewById(R.id.et_email);
        btnNext = view.findViewById(R.id.btn_next);
        btnPromoCode = view.findViewById(R.id.btn_promo_code);
        ivLogo = view.findViewById(R.id.iv_logo);
    }

    private void setListeners(){
        btnNext.setOnClickListener(this);
        btnPromoCode.setOnClickListener(this);
        // Each edit clears the field's error and then sends the whole text to the presenter, which
        // can switch Next on or off through setNextEnabled.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (etEmail.getError() != null) {
                    etEmail.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.enteredDataUpdate(editable.toString());
            }
        });
    }

    private void initLogo() {
        // Converts 10 dp to pixels for the corner radius; for example, this is 20 px at a density
        // of 2.0.
        int radioPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        Glide.with(this)
                .load(R.drawable.big_logo_spm_su)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCorners(radioPx))
                .into(ivLogo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 92: promo code input dialog, 93: promo code validation dialog
        if (requestCode == 92) {
            // Only the input dialog's result is forwarded in full, with its request code, result
            // code and intent.
            presenter.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 93) {
            // For the validation dialog, only the fact that a result arrived reaches the
            // presenter, with no codes or data.
            presenter.handleValidationPromoCodeDialogResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching in onDestroy matches the attach in onCreate, so the presenter outlives view
        // recreation.
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult themes) {
        btnNext.setTextColor(Drawing.createColorSimpleSelector(Color.GRAY, Color.WHITE, Color.WHITE));
        // Uses the same button styling as the secure code step: the main scheme colour and light
        // grey, chosen by state, so the flag from setNextEnabled is visible.
        btnNext.setBackgroundDrawable(Drawing.createRectSimpleRectBgWithDisableState(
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
        // Routes through the base fragment's connectivity handling with a disconnected state
        // instead of showing a dedicated message.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    protected void onDisconnectedState() {
        // Keeps the presenter's connectivity flag in step with the base fragment's connectivity
        // callbacks.
        presenter.setInternetConnected(false);
    }

    @Override
    protected void onConnectedState() {
        presenter.setInternetConnected(true);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        btnNext.setEnabled(enabled);
    }

    @Override
    public void showEmailError(String message) {
        etEmail.setError(message);
    }

    @Override
    public void showPromoCodeDialog() {
        // The input dialog uses the dialog_edit layout with validate and cancel buttons. Its
        // target request code 92 sends its result into the promo code branch of onActivityResult.
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setViewLayoutId(R.layout.dialog_edit);
        builder.setTitle(R.string.sign_up_enter_promo_code_title);
        builder.setMessage(R.string.sign_up_enter_promo_code_instructions);
        builder.setPositiveButtonMessage(R.string.sign_up_validate_code);
        builder.setNegativeButtonMessage(R.string.misc_cancel);

        InputDialog dialog = new InputDialog();
        dialog.setArguments(builder.getArguments());
        dialog.setTargetFragment(this, 92);
        dialog.show(getFragmentManager(), InputDialog.class.getSimpleName());
    }

    @Override
    public void showValidationPromoCodeDialog(int message) {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setMessage(message);
        builder.setPositiveButtonMessage(getLocalisedString(R.string.misc_ok));
        // Touching outside does not close this dialog. Its result comes back with request code 93.
        builder.setCanceledOnTouchOutside(false);

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setTargetFragment(this, 93);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void setEnablePromoCodeButton() {
        // Marks the promo code as applied: the button gets the accepted label and is disabled so
        // another code cannot be entered.
        btnPromoCode.setText(getLocalisedString(R.string.n_sign_up_promo_code_accepted));
        btnPromoCode.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so clicks from other views are ignored. Each known button
        // hands straight to the presenter, and Next sends the raw email text.
        switch (v.getId()) {
            case R.id.btn_next:
                presenter.nextClicked(etEmail.getText().toString());
                break;
            case R.id.btn_promo_code:
                presenter.promoCodeClicked();
                break;
        }
    }
}
