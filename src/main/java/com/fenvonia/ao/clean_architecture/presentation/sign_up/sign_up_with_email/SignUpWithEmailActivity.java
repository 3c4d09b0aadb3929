/*
 * Hosts the email sign-up screen by setting the action bar title and placing
 * SignUpWithEmailFragment in the content area.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email;

import android.os.Bundle;

import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.BaseActivity;

public class SignUpWithEmailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.n_sign_up));

        // The fragment is added only when the container is empty, so a recreated activity keeps
        // the restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            SignUpWithEmailFragment fragmentToShow = new SignUpWithEmailFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragmentToShow).commit();
        }
    }
}
