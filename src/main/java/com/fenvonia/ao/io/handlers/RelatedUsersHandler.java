/*
 * Replaces relationship membership for users who are not managed. The batch opens with a delete of
 * all member rows flagged managed=0. Then, for each relationship and each of its users, it inserts
 * a user row keyed by user name and a member row linking that user to the relationship with
 * managed=0. Rows flagged managed=1 are left alone. A null or empty model still yields the delete,
 * clearing every unmanaged membership.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.models.relations.RelUser;
import com.fenvonia.ao.io.models.relations.RelUserList;
import com.fenvonia.ao.io.models.relations.RelUsers;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class RelatedUsersHandler extends ContentProviderHandler<RelUserList> {

    public RelatedUsersHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(RelUserList model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        //Delete old entries
        batch.add(ContentProviderOperation.newDelete(AoContract.RelationshipMembersContract.CONTENT_URI)
                .withSelection("managed=0", null)
                .build());

        if (model != null && model.relatedUserList != null && model.relatedUserList.size() > 0) {

            ArrayList<RelUsers> relatedUserList = model.relatedUserList;
            // Each entry's relatedUsers list must be non-null, or the inner loop throws
            // NullPointerException. An empty list adds no operations for that relationship.
            for (int i = 0; i < relatedUserList.size(); i++) {
                RelUsers relUsers = relatedUserList.get(i);

                String relId = relUsers.relationId;

                // One ContentValues object is created for each relationship and reused for every
                // member insert of that relationship. Only managed and user_id are put again for
                // each user, while relationship_id is set here once.
                ContentValues containerValues = new ContentValues();
                containerValues.put("relationship_id", relId);

                for (int j = 0; j < relUsers.relatedUsers.size(); j++) {
                    RelUser user = relUsers.relatedUsers.get(j);
                    ContentValues values = new ContentValues();
                    values.put("user_name", user.userName);
                    values.put("personal_name", user.personalName);
                    values.put("user_role", user.userRole);
                    values.put("user_role_name", user.userRoleName);
                    values.put("email", user.emailAddress);
                    values.put("phone_numbers", user.mobileNumber);


                    // Besides name, personal name and role fields, the user row stores the email
                    // address and, under phone_numbers, the mobile number. A relationship with two
                    // users adds four inserts, alternating user row and member row.
                    batch.add(ContentProviderOperation.newInsert(AoContract.UsersContract.buildUserUri(user.userName))
                            .withValues(values)
                            .build());

                    containerValues.put("managed", 0);
                    containerValues.put("user_id", user.userName);
                    batch.add(ContentProviderOperation.newInsert(AoContract.RelationshipMembersContract.CONTENT_URI)
                            .withValues(containerValues)
                            .build());

                }
            }
        }

        return batch;
    }
}
