package com.fenvonia.ao.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.fragments.LoginFragment;

/**
 * The login screen; its extras (launch_request_code from the splash, a notification's target) go to
 * LoginFragment.
 */
public class LoginActivity extends ActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisibility(false);
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
