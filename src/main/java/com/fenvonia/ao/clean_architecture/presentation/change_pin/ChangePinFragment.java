/*
 * Shows the shared credentials form with PIN labels and passes the three entered values to
 * ChangePinPresenter when the change button is used. onCreate injects the presenter through a
 * child component of the application's component and attaches this view, so the presenter is ready
 * before the form exists. onDestroy detaches it.
 */
package com.fenvonia.ao.clean_architecture.presentation.change_pin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.change_pin.ChangePinModule;
import com.fenvonia.ao.ui.fragments.base.ChangeCredentialsFragment;

import javax.inject.Inject;

public class ChangePinFragment extends ChangeCredentialsFragment implements ChangePinView {

    @Inject
    ChangePinPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusChangePinComponent(new ChangePinModule())
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createCredentialsView(inflater, container,
                R.string.l_current_pin, R.string.l_new_pin, R.string.l_confirm_pin, R.string.l_change_pin);
        // Runs after createCredentialsView builds the form; all three fields get a masked numeric
        // input type, matching the presenter's four-digit check.
        for (EditText et : new EditText[]{mEtCurrent, mEtNew, mEtConfirm}) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        return view;
    }

    @Override
    protected void onChangeClicked(String current, String newValue, String confirmValue) {
        presenter.changePinClicked(current, newValue, confirmValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
