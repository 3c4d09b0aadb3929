/*
 * The presenter is injected and attached in onCreate, receives the arguments in onViewCreated and
 * answers through showCodeFields, which sets how many of the three fixed code fields are in use.
 * The send button collects the used fields in order and hands them to the presenter; resend goes
 * straight to the presenter. The presenter uses login mode whenever the credentials are present
 * and otherwise needs the field list.
 */
package com.fenvonia.ao.clean_architecture.presentation.auth.security_code;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.FieldsToVerify;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodePresenter;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodeTempCredentials;
import com.fenvonia.ao.clean_architecture.presentation.di.module.authorization.SecurityCodeModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Entry of emailed security codes; args ARG_SECURITY_CODE_CREDENTIALS (login) or ARG_FIELDS_TO_VERIFY
 * (changed account fields). Accepted codes end the screen with RESULT_OK.
 */
public class SecurityCodeFragment extends BaseFragment implements SecurityCodeView {

    @Inject
    SecurityCodePresenter presenter;

    /**
     * The layout's three code inputs; mCodeCount says how many of them, counting from the first,
     * are in use.
     */
    private final EditText[] mEtCodes = new EditText[3];
    private TextView mTvMessage;
    private TextView mTvResend;
    private Button mBtnSend;
    /**
     * Zero until showCodeFields runs, so a send click before then passes an empty list.
     */
    private int mCodeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusSecurityCodeComponent(new SecurityCodeModule())
                .inject(this);
        // Injection must come first so that presenter is set before it is attached.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_code, container, false);
        mTvMessage = view.findViewById(R.id.tv_security_code_message);
        mEtCodes[0] = view.findViewById(R.id.et_security_code_1);
        mEtCodes[1] = view.findViewById(R.id.et_security_code_2);
        mEtCodes[2] = view.findViewById(R.id.et_security_code_3);
        mBtnSend = view.findViewById(R.id.btn_security_code_send);
        mTvResend = view.findViewById(R.id.tv_security_code_resend);
        mBtnSend.setOnClickListener(v -> {
            List<String> codes = new ArrayList<>();
            // Field i lines up with hint i, and therefore with the presenter's field order.
            for (int i = 0; i < mCodeCount; i++) {
                codes.add(mEtCodes[i].getText().toString());
            }
            presenter.sendClicked(codes);
        });
        mTvResend.setOnClickListener(v -> presenter.resendClicked());
        // Called after the lookups because it themes mBtnSend and mTvResend.
        applyTheme(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing key gives null. The presenter reads the credentials first and falls back to
        // the field list.
        presenter.viewCreated((SecurityCodeTempCredentials) getArguments().getSerializable("ARG_SECURITY_CODE_CREDENTIALS"),
                (FieldsToVerify) getArguments().getSerializable("ARG_FIELDS_TO_VERIFY"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the attach in onCreate, so the presenter stays attached across onCreateView
        // calls.
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtns(mBtnSend);
        mThemeManager.applyThemeTextColor(mTvResend);
    }

    @Override
    public void showCodeFields(String message, List<String> hints, boolean canResend) {
        mTvMessage.setText(message);
        mCodeCount = hints.size();
        // Example: two hints show fields 1 and 2 with those hints, and hide field 3 with its hint
        // cleared.
        for (int i = 0; i < mEtCodes.length; i++) {
            mEtCodes[i].setVisibility(i < mCodeCount ? View.VISIBLE : View.GONE);
            mEtCodes[i].setHint(i < mCodeCount ? hints.get(i) : null);
        }
        mTvResend.setVisibility(canResend ? View.VISIBLE : View.GONE);
    }

    @Override
    public void securityCodeAccepted() {
        // The calling activity gets RESULT_OK only on this path, which the presenter takes after
        // the server accepts the codes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
