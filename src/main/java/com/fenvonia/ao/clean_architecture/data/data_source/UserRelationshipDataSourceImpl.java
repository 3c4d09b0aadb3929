/*
 * Keeps the local relationship data behind the content provider in step with the user's
 * relationships, and answers lookups on it. Reads go through the mapper, which turns each cursor
 * into domain values, and this class closes each cursor once the mapper is done with it. A full
 * sync runs in three stages inside one batch: flag every unmanaged relationship for deletion,
 * clear the flag on each relationship the server still sends while writing its fields, then add
 * the relationship types. After the batch, rows still flagged are looked up and removed together
 * with their logs, and a notification tied to any of them is cancelled.
 */
package com.fenvonia.ao.clean_architecture.data.data_source;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.fenvonia.ao.clean_architecture.data.relationship.entities.RelationshipDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.io.models.relations.ApiRelationship;
import com.fenvonia.ao.io.models.relations.RelationType;
import com.fenvonia.ao.io.models.relations.UserRelation;
import com.fenvonia.ao.io.models.relations.UserRelations;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserRelationshipDataSourceImpl implements UserRelationshipDataSource {

    private final Context context;
    private final ContentResolver contentResolver;
    private final RelationshipDomainEntityMapper relationshipDomainEntityMapper;
    private final UserController userController;
    private final AONotificationManager notificationManager;

    public UserRelationshipDataSourceImpl(Context context,
                                          RelationshipDomainEntityMapper relationshipDomainEntityMapper,
                                          UserController userController, AONotificationManager notificationManager) {
        this.context = context;
        this.relationshipDomainEntityMapper = relationshipDomainEntityMapper;
        // The resolver is fetched once here and reused by every query, update and delete below.
        this.contentResolver = context.getContentResolver();
        this.userController = userController;
        this.notificationManager = notificationManager;
    }

    @Override
    public RelationshipInfo getRelationshipInfo(String id) {
        String[] selectionArgs = new String[]{PrefsUtils.getSystemUserName()};
        Uri uri = AoContract.RelationshipMembersContract.buildRelationMembersUri(id, false);
        // The system user name from preferences fills the only placeholder, so the current user is
        // left out of the member rows.
        Cursor c = contentResolver.query(uri, null,
                "user_id != ?",
                selectionArgs, null);
        RelationshipInfo relationshipInfo = relationshipDomainEntityMapper.transformRelationshipInfo(c);
        // The cursor is closed only after the mapper has read it; the null check covers a query
        // that returns no cursor.
        if (c != null) {
            c.close();
        }
        if (relationshipInfo == null) {
            // No other member yet: the relationship's own row, with no users.
            c = contentResolver.query(AoContract.RelationshipsContract.buildUri(id), null, null, null, null);
            relationshipInfo = relationshipDomainEntityMapper.transformRelationshipInfo(c);
            if (c != null) {
                c.close();
            }
        }
        return relationshipInfo;
    }

    @Override
    public void deleteRelationshipInfo(String id) {
        contentResolver.delete(AoContract.RelationshipsContract.buildUri(id),
                null, null);

        contentResolver.delete(AoContract.CallLogContract.buildUri(id), null, null);
        contentResolver.delete(AoContract.MessageLogContract.buildUri(id), null, null);
        contentResolver.delete(AoContract.FileAccessLogContract.buildUri(id), null, null);
        contentResolver.delete(AoContract.ConvFileAccessLogContract.buildUri(id), null, null);
        contentResolver.delete(AoContract.TextChatLogContract.buildUri(id), null, null);
        contentResolver.delete(AoContract.AccountManageLogContract.buildUri(id), null, null);
    }

    @Override
    public void deleteUserFromRelationship(String relationshipId, String userId) {
        // Removes only the membership row of userId in relationshipId; the user row and the
        // relationship itself stay.
        contentResolver.delete(AoContract.RelationshipMembersContract.buildUserInRelationUri(relationshipId, userId),
                null, null);
    }

    @Override
    public void updateUserOnlinePresence(String userId, boolean isOnline) {
        Uri uri = AoContract.UsersContract.buildUserUri(userId);
        String[] selectionArgs;
        String selection;
        // Example: going online for user "bob" in a personal company gives "(SELECT COUNT ...) AND
        // user_name = ?" with args COLLEAGUE, A, bob, bob. A count of zero makes the whole
        // condition false, so no row changes. Going offline, or any other company kind, updates by
        // name alone.
        if (isOnline && (userController.isPersonalCompany() || userController.isChatFOSSCompany())) {
            // only mark online when the user is an active colleague in some relationship
            selectionArgs = new String[]{
                    "COLLEAGUE",
                    "A",
                    userId, userId};
            selection = "(SELECT COUNT (*) FROM 'relationships' JOIN 'relationships_members' ON rel_id = relationship_id JOIN 'users' ON user_id = user_name WHERE type_ident = ? AND status = ? AND user_id = ?) AND ";

        } else {
            // With no subquery the only placeholder is user_name, so the args hold just the id.
            selectionArgs = new String[]{userId};
            selection = "";
        }

        // Appended in both branches, so the last argument is always the user id for this
        // placeholder.
        selection += "user_name = ?";

        ContentValues values = new ContentValues();
        // Stored as 1 or 0 rather than as a boolean.
        values.put("is_online", Integer.valueOf(isOnline ? 1 : 0));
        contentResolver.update(uri, values, selection, selectionArgs);
    }

    @Override
    public void updateUserRelationships(UserRelations userRelations) throws IOException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        markAllRelationshipsAsDeleted(operations);
        updateOrInsertRelationships(operations, userRelations);
        insertRelationshipTypes(operations, userRelations);

        try {
            contentResolver.applyBatch("com.alwaysorg.ao.provider", operations);
        } catch (RemoteException | OperationApplicationException e) {
            throw new IOException(e.getMessage());
        }
        // Runs only after applyBatch returns normally.
        removeAllMarkedRelationships();
    }

    /**
     * Flags every row with is_managed=0. Managed rows are never flagged, so this sync never
     * removes them.
     */
    private void markAllRelationshipsAsDeleted(ArrayList<ContentProviderOperation> operations) {
        ContentValues values = new ContentValues();
        values.put("need_delete", Integer.valueOf(1));
        operations.add(ContentProviderOperation.newUpdate(AoContract.RelationshipsContract.CONTENT_URI)
                .withSelection("is_managed=0", null)
                .withValues(values)
                .build());
    }

    /**
     * Adds one update per ApiRelationship of each UserRelation and tags it with the enclosing
     * typeIdent. A null UserRelations, a null list, a null UserRelation or a null typeRelList adds
     * nothing.
     */
    private void updateOrInsertRelationships(ArrayList<ContentProviderOperation> operations, UserRelations userRelations) {
        if (userRelations != null && userRelations.userRelationList != null && userRelations.userRelationList.size() > 0) {
            ArrayList<UserRelation> userRelationList = userRelations.userRelationList;
            for (int i = 0; i < userRelationList.size(); i++) {
                UserRelation userRelation = userRelationList.get(i);
                if (userRelation != null) {
                    String typeIdent = userRelation.typeIdent;
                    ArrayList<ApiRelationship> typeRelationshipList = userRelation.typeRelList;
                    if (typeRelationshipList != null) {
                        for (int j = 0; j < typeRelationshipList.size(); j++) {
                            ApiRelationship relationship = typeRelationshipList.get(j);
                            ContentValues values = new ContentValues();
                            values.put("type_ident", typeIdent);
                            values.put("rel_id", relationship.id);
                            values.put("display_name", relationship.displayName);
                            values.put("status", relationship.status);
                            values.put("scope_id", relationship.scopeId);
                            values.put("is_favorite", relationship.favoriteInd);
                            values.put("is_client_default", relationship.isClientDefault);
                            values.put("UserStatusInRel", relationship.userStatusInRel);
                            values.put("name_entered", relationship.nameEntered);
                            // Resetting need_delete to 0 undoes the mark for this rel_id, so the
                            // row survives removeAllMarkedRelationships.
                            values.put("need_delete", Integer.valueOf(0));
                            values.put("is_managed", Integer.valueOf(0));
                            // An update of the user's own row (not the managed copy of the same
                            // relationship); with no such row the provider inserts one.
                            operations.add(ContentProviderOperation.newUpdate(AoContract.RelationshipsContract.CONTENT_URI).withValues(values)
                                    .withSelection("rel_id=? AND is_managed=?", new String[]{relationship.id, "0"}).build());
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one insert per relation type, holding its ident and display name. Existing type rows
     * are not cleared first, so repeated idents are left to the provider to handle.
     */
    private void insertRelationshipTypes(ArrayList<ContentProviderOperation> operations, UserRelations userRelations) {
        if (userRelations != null && userRelations.relationTypeList != null && userRelations.relationTypeList.size() > 0) {
            ContentValues values;
            RelationType relationshipType;
            for (int i = 0; i < userRelations.relationTypeList.size(); i++) {
                relationshipType = userRelations.relationTypeList.get(i);
                values = new ContentValues();
                values.put("rel_type_ident", relationshipType.ident);
                values.put("rel_type_name", relationshipType.displayName);
                operations.add(ContentProviderOperation.newInsert(AoContract.RelationshipTypesContract.CONTENT_URI)
                        .withValues(values).build());
            }
        }
    }

    /**
     * Reads the ids that are still flagged and unmanaged after the batch and deletes each one. If
     * the mapper returns null, nothing is deleted.
     */
    private void removeAllMarkedRelationships() {
        Uri uri = AoContract.RelationshipsContract.CONTENT_URI;
        String selection = "need_delete=1 AND is_managed=0";
        Cursor c = contentResolver.query(uri, null, selection, null, null);
        ArrayList<String> ids = relationshipDomainEntityMapper.transformRelationshipIds(c);
        if (c != null) {
            c.close();
        }

        if (ids != null) {
            deleteAllRelationshipsInfo(ids);
        }
    }

    /**
     * Before each delete, the id is compared with the relationship id stored for the current
     * notification. On a match, notification 1005000 is cancelled and the stored id is cleared;
     * the row and its logs are then deleted.
     */
    private void deleteAllRelationshipsInfo(ArrayList<String> ids) {
        for (String id : ids) {

            //checking that notification is not for removed relationship
            if (!TextUtils.isEmpty(PrefsUtils.getNotificationRelId()) &&
                    PrefsUtils.getNotificationRelId().equals(id)) {
                //cancel current notification
                notificationManager.cancelNotification(1005000);
                PrefsUtils.setNotificationRelId(null);
            }

            deleteRelationshipInfo(id);
        }
    }

    @Override
    public ArrayList<Pair<String, String>> getRelationshipNameAndIds(ArrayList<String> displayNameIdentList) {
        Uri uri = AoContract.RelationshipsContract.CONTENT_ALL_CONTACTS_URI;
        String selection = composeSelectionCondition(displayNameIdentList);

        Cursor c = contentResolver.query(uri, null, selection, null, null);
        ArrayList<Pair<String, String>> result = relationshipDomainEntityMapper.transformRelationshipNameAndIds(c, displayNameIdentList);

        if (c != null) {
            c.close();
        }

        return result;
    }

    /**
     * Example: ["Ann", "O'Neil"] gives "display_name IN ( 'Ann', 'O''Neil')". A null element
     * becomes 'null' through String.valueOf, and an empty list gives "display_name IN ( '')".
     */
    private String composeSelectionCondition(List<String> displayNameIdentList) {
        StringBuilder selection = new StringBuilder();
        selection.append("display_name");
        selection.append(" IN ( '");
        int index = 0;
        for (String displayName : displayNameIdentList) {
            // escape quotes so names stay inside the SQL string literal
            selection.append(String.valueOf(displayName).replace("'", "''"));
            if (++index < displayNameIdentList.size()) {
                selection.append("', '");
            }
        }
        selection.append("')");
        return selection.toString();
    }
}
