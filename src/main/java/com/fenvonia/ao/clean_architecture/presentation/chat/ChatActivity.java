package com.fenvonia.ao.clean_architecture.presentation.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.utils.PrefsUtils;

/**
 * Chat with the picked relationship. Opened from a notification, the rel_id and rel_name extras
 * pick the relationship first; a notification for another chat restarts the screen on it.
 */
public class ChatActivity extends ActionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pickRelationship(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String relId = intent.getStringExtra("rel_id");
        if (relId != null && !relId.equals(PrefsUtils.getPickedRelationshipId())) {
            setIntent(intent);
            pickRelationship(intent);
            recreate();
        }
    }

    private static void pickRelationship(Intent intent) {
        if (intent.getStringExtra("rel_id") != null) {
            PrefsUtils.setPickedRelationshipId(intent.getStringExtra("rel_id"));
            PrefsUtils.setPickedRelationshipName(intent.getStringExtra("rel_name"));
        }
    }

    @Override
    protected Fragment createFragment() {
        return new ChatFragment();
    }
}
