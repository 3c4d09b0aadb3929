/*
 * Hosts RegistrationNowFragment under the registration title, the same string the registration
 * screen uses for its own title.
 */
package com.fenvonia.ao.clean_architecture.presentation.registration.make_registration;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.ActionActivity;

/**
 * The registration page; it ends with RESULT_OK once the registration went through.
 */
public class RegistrationNowActivity extends ActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.n_registration_now_title));
    }

    @Override
    protected Fragment createFragment() {
        // Returns a new fragment instance on each call.
        return new RegistrationNowFragment();
    }
}
