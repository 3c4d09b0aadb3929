/*
 * Hosts one share screen, chosen by the ShareContentBy value in the launching intent. On first
 * creation it requires a shared object and an open-from-share flag of true. It copies both into a
 * fresh argument bundle and adds the matching fragment into the content view. Missing values raise
 * IllegalArgumentException. When the content container already holds a fragment, as after
 * recreation, nothing new is added.
 */
package com.fenvonia.ao.clean_architecture.presentation.share;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.clean_architecture.presentation.chat.ChatFragment;
import com.fenvonia.ao.clean_architecture.presentation.memo.create.CreateMemoFragment;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.QuickEmailFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultFragment;
import com.fenvonia.ao.ui.BaseActivity;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareContentBy shareContentBy = (ShareContentBy) getIntent().getSerializableExtra("ARG_SHARE_BY");

        if (shareContentBy == null) {
            throw new IllegalArgumentException("Please add to intent ShareContentBy.");
        }

        // The ShareContentBy check comes before this one, so that error is raised even on
        // recreation. Returning here keeps a restored fragment from getting a second copy added on
        // top.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment != null) {
            return;
        }

        Bundle extras = getIntent().getExtras();

        // getBoolean returns false for an absent key, so the flag must be present and true.
        if (extras.getSerializable("ARG_SHARED_OBJECT") != null && extras.getBoolean("ARG_OPEN_FROM_SHARE")) {
            Bundle arguments = new Bundle();

            arguments.putBoolean("ARG_OPEN_FROM_SHARE", extras.getBoolean("ARG_OPEN_FROM_SHARE"));
            arguments.putSerializable("ARG_SHARED_OBJECT", extras.getSerializable("ARG_SHARED_OBJECT"));

            switch (shareContentBy) {
                case VAULT: {
                    fragment = new VaultFragment();
                    break;
                }
                case CHAT: {
                    fragment = new ChatFragment();
                    break;
                }
                case EMAIL: {
                    fragment = new QuickEmailFragment();

                    break;
                }
                case QUICK_EMAIL: {
                    fragment = new QuickEmailFragment();
                    // EMAIL and QUICK_EMAIL open the same fragment; only QUICK_EMAIL adds this
                    // extra flag to the arguments.
                    arguments.putBoolean("ARG_OPEN_FROM_SHARE_AS_QUICK_EMAIL", true);
                    break;
                }
                case MEMO: {
                    fragment = new CreateMemoFragment();
                    break;
                }
            }

            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            throw new IllegalArgumentException("Please add to intent share content.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home acts like Back; any other item returns false so it is left unhandled
                // here.
                onBackPressed();
                return true;
        }
        return false;
    }
}
