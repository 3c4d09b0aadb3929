/*
 * Shows a SendMessageFragment directly in the content view, passing the launch extras as its
 * arguments, and keeps a reference to it. Back and toolbar home both hide the keyboard, then show
 * the fragment's save-to-drafts dialog when it reports a draft can be saved, or else finish.
 */
package com.fenvonia.ao.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.clean_architecture.presentation.email.SendMessageFragment;
import com.fenvonia.ao.utils.PrefsUtils;

public class SendMessageActivity extends BaseActivity {

    private SendMessageFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager has restored the fragment, so it is reused rather
        // than added twice; either way mFragment points at the one in the content view.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (currentFragment == null) {
            currentFragment = new SendMessageFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                currentFragment.setArguments(bundle);
            }
            mFragment = (SendMessageFragment) currentFragment;
            getSupportFragmentManager().
                    beginTransaction()
                    .add(android.R.id.content, currentFragment)
                    .commit();
        } else {
            mFragment = (SendMessageFragment) currentFragment;
        }
    }

    @Override
    public void onBackPressed() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The flag set here is read right away by showSaveToDraftsDialog to choose between the
        // dialog and finishing.
        setShowSaveToDraftsDialog(mFragment.canSaveDraftMessage());
        showSaveToDraftsDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items return false without reaching the superclass handler.
        return false;
    }

    private void showSaveToDraftsDialog() {
        if (mShowSaveToDraftsDialog) {
            mFragment.showSaveToDraftsDialog();
        } else {
            // When the message screen came from the vault, the picked relationship goes back to
            // the solo relationship id before closing.
            if (mFragment.isOpenFromVault) {
                PrefsUtils.setPickedRelationshipId(PrefsUtils.getSoloRelId());
            }
            finish();
        }
    }
}
