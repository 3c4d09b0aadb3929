package com.fenvonia.ao.clean_architecture.data.relationship.entities;

import android.database.Cursor;

import androidx.core.util.Pair;

import com.fenvonia.ao.clean_architecture.data.util.UserShortNameCreator;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads relationship rows of the content provider into domain entities. Cursors are not closed here.
 */
public class RelationshipDomainEntityMapper {

    private final UserShortNameCreator userShortNameCreator;

    public RelationshipDomainEntityMapper(UserShortNameCreator userShortNameCreator) {
        this.userShortNameCreator = userShortNameCreator;
    }

    /**
     * One row per member of the relationship (relationship columns joined with the member's user
     * columns). No row gives null: the relationship is not stored.
     */
    public RelationshipInfo transformRelationshipInfo(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        List<RelationshipUser> users = new ArrayList<>();
        do {
            String userName = string(cursor, "user_name");
            if (userName != null) {
                users.add(new RelationshipUser(userName, string(cursor, "personal_name")));
            }
        } while (cursor.moveToNext());
        cursor.moveToFirst();
        return new RelationshipInfo(string(cursor, "rel_id"),
                string(cursor, "display_name"),
                string(cursor, "type_ident"),
                "A".equals(string(cursor, "status")),
                string(cursor, "UserStatusInRel"),
                "Y".equals(string(cursor, "is_client_default")),
                users.size(),
                users);
    }

    public ArrayList<String> transformRelationshipIds(Cursor cursor) {
        ArrayList<String> ids = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            ids.add(string(cursor, "rel_id"));
        }
        return ids;
    }

    /**
     * Pairs of display name and relationship id, in the order of the given names; names without a
     * relationship are left out.
     */
    public ArrayList<Pair<String, String>> transformRelationshipNameAndIds(Cursor cursor, ArrayList<String> names) {
        HashMap<String, String> idsByName = new HashMap<>();
        while (cursor != null && cursor.moveToNext()) {
            idsByName.put(string(cursor, "display_name"), string(cursor, "rel_id"));
        }
        ArrayList<Pair<String, String>> result = new ArrayList<>();
        for (String name : names) {
            if (idsByName.containsKey(name)) {
                result.add(new Pair<>(name, idsByName.get(name)));
            }
        }
        return result;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
