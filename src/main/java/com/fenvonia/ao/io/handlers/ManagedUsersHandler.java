/*
 * Refreshes managed users. It first queues a delete of member rows flagged managed=1. Then, for
 * each user, it inserts a user row at a URI built from the user name and a member row with
 * managed=1 and the user's id. The delete is queued before the model is checked, so a null or
 * empty model still clears all managed members, including those written by
 * ManagedRelationsHandler.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.models.relations.ManagedUsers;
import com.fenvonia.ao.io.models.relations.RelUser;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class ManagedUsersHandler extends ContentProviderHandler<ManagedUsers> {

    public ManagedUsersHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ManagedUsers model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        //Delete old entries
        batch.add(ContentProviderOperation.newDelete(AoContract.RelationshipMembersContract.CONTENT_URI)
                .withSelection("managed=1", null)
                .build());

        if (model != null && model.usersList != null && model.usersList.size() > 0) {
            ArrayList<RelUser> usersList = model.usersList;
            for (RelUser user : usersList) {

                ContentValues values = new ContentValues();
                values.put("user_name", user.userName);
                values.put("user_role", user.userRole);
                values.put("user_role_name", user.userRoleName);
                values.put("personal_name", user.personalName);

                // The user row holds the name, role, role name and personal name. Two users give
                // four inserts, alternating a user row and a member row.
                batch.add(ContentProviderOperation.newInsert(AoContract.UsersContract.buildUserUri(user.userName))
                        .withValues(values)
                        .build());

                //Managed users are not related to a specific relationship
                ContentValues userValues = new ContentValues();
                // relationship_id is left unset. The flag of 1 is what puts this row in reach of
                // the managed=1 deletes in this handler and in ManagedRelationsHandler.
                userValues.put("managed", 1);
                userValues.put("user_id", user.userName);
                batch.add(ContentProviderOperation.newInsert(AoContract.RelationshipMembersContract.CONTENT_URI)
                        .withValues(userValues)
                        .build());

            }
        }

        return batch;
    }
}
