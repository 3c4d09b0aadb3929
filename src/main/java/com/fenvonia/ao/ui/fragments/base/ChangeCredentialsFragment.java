/*
 * Builds the shared three-field credential form for subclasses and hands the typed values to their
 * onChangeClicked. A subclass calls createCredentialsView while creating its view: it inflates the
 * layout, sets the field hints, wires the button and sets the title. The BaseView callbacks then
 * report success with a long toast and close the host activity.
 */
package com.fenvonia.ao.ui.fragments.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.BaseActivity;

/** The screen that changing the password and changing the PIN share: current, new and confirmed value, one button. */
public abstract class ChangeCredentialsFragment extends BaseFragment implements BaseView {

    protected EditText mEtCurrent;
    protected EditText mEtNew;
    protected EditText mEtConfirm;
    private Button mBtnChange;

    /** Called with the three values when the button is tapped. */
    protected abstract void onChangeClicked(String current, String newValue, String confirmValue);

    protected View createCredentialsView(LayoutInflater inflater, ViewGroup container,
                                         int currentHint, int newHint, int confirmHint, int title) {
        View view = inflater.inflate(R.layout.fragment_change_credentials, container, false);
        mEtCurrent = view.findViewById(R.id.et_current_value);
        mEtNew = view.findViewById(R.id.et_new_value);
        mEtConfirm = view.findViewById(R.id.et_confirm_value);
        mBtnChange = view.findViewById(R.id.btn_change);
        mEtCurrent.setHint(getLocalisedString(currentHint));
        mEtNew.setHint(getLocalisedString(newHint));
        mEtConfirm.setHint(getLocalisedString(confirmHint));
        // The texts are read when the button is tapped, not when the listener is set, so the
        // subclass gets whatever is typed at that moment, which may be empty strings.
        mBtnChange.setOnClickListener(v -> onChangeClicked(mEtCurrent.getText().toString(),
                mEtNew.getText().toString(), mEtConfirm.getText().toString()));
        ((BaseActivity) getActivity()).setActionBarTitle(getString(title));
        // The host activity must be a BaseActivity for the title call above. applyTheme runs last
        // because it styles mBtnChange, which is only assigned a few lines up.
        applyTheme(null);
        return view;
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtns(mBtnChange);
    }

    @Override
    public void showSucceededMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void closeScreen() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }
}
