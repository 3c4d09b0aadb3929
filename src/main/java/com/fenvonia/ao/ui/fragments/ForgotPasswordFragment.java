/*
 * Shows a password reset form with email, username and company ident fields. A built-in company
 * ident pre-fills and hides the company field, and one particular ident also hides the username
 * field, loads a rounded logo and restyles the buttons. A send click validates the email and the
 * company, shows a global progress dialog and asks AOService for a reset link. The reply arrives
 * on the event bus, which shows a toast and closes the activity.
 */
package com.fenvonia.ao.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.GenUserPasswordResetLinkEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.ui.views.AoToast;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.ThemeManager;

import org.greenrobot.eventbus.Subscribe;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "ForgotPasswordFragment";

	private EditText mEtEmail;
	private EditText mEtUsername;
	private EditText mEtCompanyIdent;
	private Button mBtnSend;
	private Button mBtnCancel;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

		// onClick dispatches on the view id, not on these fields, so the layout ids btn_send and
		// btn_cancel decide what each click does.
		mBtnSend = (Button) rootView.findViewById(R.id.btn_cancel);
		mBtnSend.setOnClickListener(this);

		mBtnCancel = (Button) rootView.findViewById(R.id.btn_send);
		mBtnCancel.setOnClickListener(this);

		mEtEmail = (EditText) rootView.findViewById(R.id.et_email);

		mEtUsername = (EditText) rootView.findViewById(R.id.et_username);
		mEtCompanyIdent = (EditText) rootView.findViewById(R.id.et_company_ident);

		if (!TextUtils.isEmpty(AOConstants.COMPANY_IDENT)) {
			// Padding is saved before the background change and restored after it, because setting
			// a background resource can replace the view's padding with the drawable's.
			int paddingBottom = mEtEmail.getPaddingBottom();
			int paddingTop = mEtEmail.getPaddingTop();
			int paddingLeft = mEtEmail.getPaddingLeft();
			int paddingRight = mEtEmail.getPaddingRight();
			mEtEmail.setBackgroundResource(R.drawable.et_password_bg);
			mEtEmail.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			// Pre-filled with the built-in ident and hidden, so the request still reads the ident
			// from this field.
			mEtCompanyIdent.setText(AOConstants.COMPANY_IDENT);
			mEtCompanyIdent.setVisibility(View.GONE);
		}

		if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
			initLogo(rootView);
			mEtUsername.setVisibility(View.GONE);

			mEtEmail.setBackground(getResources().getDrawable(R.drawable.rounded_rect_stroke_gray));

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEtEmail.getLayoutParams();
			// Drops the top margin of the email field, which sits directly under the logo in this
			// mode.
			layoutParams.topMargin = 0;
		}
		applyTheme(null);

		return rootView;
	}

	private void initLogo(View rootView) {
		//init logo with rounded corners
		ImageView ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);

		// Converts 10dp to pixels for the current screen density; for example, a density of 2.0
		// gives 20 pixels.
		int cornerRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

		// Disk caching is turned off for this bundled drawable.
		Glide.with(this).load(R.drawable.big_logo_spm_su).transform(new RoundedCorners(cornerRadius)).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivLogo);
	}


	@Override
	public void applyTheme(GetCompanyThemeResult getCompanyThemeResult) {
		// Default rounded-button theming comes first. For the special ident, both buttons are then
		// overridden with white text that turns gray when disabled, on a background built from the
		// main scheme color and light gray.
		mThemeManager.applyThemeRoundedBtns(mBtnCancel, mBtnSend);

		if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
			int disabledTextColor = Color.GRAY;
			int textColor = Color.WHITE;

			mBtnCancel.setTextColor(Drawing.createColorSimpleSelector(disabledTextColor, textColor, textColor));
			mBtnCancel.setBackgroundDrawable(Drawing.createRectSimpleRectBgWithDisableState(getContext(),
					getResources().getColor(R.color.scheme_color_main),
					getResources().getColor(R.color.scheme_color_main),
					Color.LTGRAY,
					Color.LTGRAY,
					ThemeManager.RoundingSide.ALL));

			mBtnSend.setTextColor(Drawing.createColorSimpleSelector(disabledTextColor, textColor, textColor));
			mBtnSend.setBackgroundDrawable(Drawing.createRectSimpleRectBgWithDisableState(getContext(),
					getResources().getColor(R.color.scheme_color_main),
					getResources().getColor(R.color.scheme_color_main),
					Color.LTGRAY,
					Color.LTGRAY,
					ThemeManager.RoundingSide.ALL));

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				if (isValidationSuccess()) {
					ProgressManager.show(getActivity());

					// A hidden username field sends null instead of its text.
					String username = mEtUsername.getVisibility() == View.GONE ? null : mEtUsername.getText().toString();

					// The company value is always read from the field, which holds the built-in
					// ident whenever one is set.
					AOService.genUserPasswordResetLink(getActivity(), username, mEtEmail.getText().toString(), mEtCompanyIdent.getText().toString());
				}
				break;
			case R.id.btn_cancel:
				getActivity().finish();
				break;
		}
	}
	
	private boolean isValidationSuccess() {
		// The built-in ident takes priority; only when none is set is the typed value trimmed and
		// checked.
		String companyUuid = TextUtils.isEmpty(AOConstants.COMPANY_IDENT) ? mEtCompanyIdent.getText().toString().trim() : AOConstants.COMPANY_IDENT;

		String email = mEtEmail.getText().toString().trim();

		// Both checks run even after one fails, so every empty field shows its own error.
		boolean isValid = true;
		
		if (TextUtils.isEmpty(email)) {
			mEtEmail.setError(getLocalisedString(R.string.ac_email_is_empty));
			isValid = false;
		}

		if (TextUtils.isEmpty(companyUuid)) {
			mEtCompanyIdent.setError(getLocalisedString(R.string.ac_please_select_company));
			isValid = false;
		}

		return isValid;
	}


	@Subscribe
	public void onGenUserPasswordResetLink(GenUserPasswordResetLinkEvent genUserPasswordResetLinkEvent) {
		// Any reset-link event is treated as success: the progress dialog closes, a long toast is
		// shown and the activity finishes.
		ProgressManager.dismiss();

		AoToast.makeText(getActivity(), R.string.n_msg_reset_pass, Toast.LENGTH_LONG).show();
		getActivity().finish();
	}

}
