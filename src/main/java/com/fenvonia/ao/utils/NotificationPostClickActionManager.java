package com.fenvonia.ao.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvonia.ao.clean_architecture.presentation.chat.ChatActivity;
import com.fenvonia.ao.ui.ContactActionsActivity;

/**
 * Finishes a notification tap that had to pass the login first: the request code tells what the
 * notification was about (100 call, 101 message, 102 chat, 103 vault, 104 email).
 */
public class NotificationPostClickActionManager {

    /** A chat opens the relationship's chat, anything else the relationship's dashboard. */
    public static void processPhoneNotificationClick(Activity activity, int requestCode, Bundle bundle) {
        String relId = bundle.getString("rel_id");
        if (relId == null) {
            return;
        }
        PrefsUtils.setNotificationRelId(relId);
        activity.startActivity(new Intent(activity, requestCode == 102 ? ChatActivity.class : ContactActionsActivity.class)
                .setAction("contact_dashboard")
                .putExtra("rel_id", relId)
                .putExtra("rel_name", bundle.getString("rel_name")));
    }
}
