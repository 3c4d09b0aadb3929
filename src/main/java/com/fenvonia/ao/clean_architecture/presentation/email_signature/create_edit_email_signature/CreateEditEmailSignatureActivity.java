/*
 * Hosts the signature editor by setting the action bar title and placing a
 * CreateEditEmailSignatureFragment in the content area.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_signature.create_edit_email_signature;

import android.os.Bundle;

import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.BaseActivity;

public class CreateEditEmailSignatureActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.n_email_signature));

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // when none is present; otherwise a second copy would stack.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            CreateEditEmailSignatureFragment fragment = new CreateEditEmailSignatureFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
