/*
 * Hosts the PIN-change screen by returning a new ChangePinFragment from ActionActivity's
 * createFragment hook.
 */
package com.fenvonia.ao.clean_architecture.presentation.change_pin;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.ActionActivity;

public class ChangePinActivity extends ActionActivity {

    @Override
    protected Fragment createFragment() {
        return new ChangePinFragment();
    }
}
