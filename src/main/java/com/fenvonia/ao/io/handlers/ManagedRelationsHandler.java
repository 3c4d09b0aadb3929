/*
 * Replaces the stored managed relationships and their members. The batch opens with two deletes:
 * one removes relationship rows with is_managed=1 and the other removes member rows with
 * managed=1. It then inserts one relationship row per relationship and one member row per user
 * name, each with its flag set to 1. The next run's deletes therefore remove what this run wrote,
 * while rows flagged 0 are untouched. The deletes are queued even for a null or empty model, so
 * such a model clears all managed data.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.models.relations.ApiRelationship;
import com.fenvonia.ao.io.models.relations.ManagedRelations;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class ManagedRelationsHandler extends ContentProviderHandler<ManagedRelations> {

    public ManagedRelationsHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ManagedRelations model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        //Clean up
        batch.add(ContentProviderOperation.newDelete(AoContract.RelationshipsContract.CONTENT_URI)
                .withSelection("is_managed=1", null)
                .build());

        // ManagedUsersHandler also writes member rows with managed=1 to this table, so this delete
        // removes those rows as well, and its delete removes these.
        batch.add(ContentProviderOperation.newDelete(AoContract.RelationshipMembersContract.CONTENT_URI)
                .withSelection("managed=1", null)
                .build());

        if (model != null && model.relationsList != null && model.relationsList.size() > 0) {
            ArrayList<ApiRelationship> serialHistList = model.relationsList;
            for (ApiRelationship relationship : serialHistList) {

                //Manage relationship rows
                ContentValues relValues = new ContentValues();
                relValues.put("type_ident", relationship.typeIdent);
                relValues.put("rel_id", relationship.id);
                relValues.put("display_name", relationship.displayName);
                relValues.put("status", relationship.status);
                relValues.put("name_entered", relationship.nameEntered);
                relValues.put("is_client_default", relationship.isClientDefault);
                relValues.put("UserStatusInRel", relationship.userStatusInRel);
                // Setting the flag to 1 is what puts this row in reach of the cleanup delete on
                // the next run.
                relValues.put("is_managed", 1);


                batch.add(ContentProviderOperation.newInsert(AoContract.RelationshipsContract.CONTENT_URI)
                        .withValues(relValues)
                        .build());

                //Manage relationship members

                if (relationship.userNameList != null && !relationship.userNameList.isEmpty()){

                    // A relationship with a null or empty user-name list gets only its
                    // relationship row. One with two names adds two member rows after it.
                    for (String userName : relationship.userNameList){

                        ContentValues userValues = new ContentValues();
                        // Members are linked through relationship.id, the same value written to
                        // rel_id on the relationship row.
                        userValues.put("relationship_id", relationship.id);
                        userValues.put("user_id", userName);
                        userValues.put("managed", 1);

                        batch.add(ContentProviderOperation.newInsert(AoContract.RelationshipMembersContract.CONTENT_URI)
                                .withValues(userValues)
                                .build());
                    }

                }

            }
        }

        return batch;
    }
}
