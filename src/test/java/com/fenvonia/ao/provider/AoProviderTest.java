/*
 * Tests the app's content provider directly, registered with Robolectric under its authority, with
 * no server or screens. Handlers turn JSON fixtures into model objects and apply them through the
 * ContentResolver, and queries on the contract URIs then count or read the rows. The tests check
 * that a dump-data delete empties users, members and managed relations, and that a pending
 * force-clear flag makes a handler's batch fail with CancelBatchException. They also check how the
 * relation history query merges account and message logs and filters a search.
 */
package com.fenvonia.ao.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvonia.ao.io.handlers.ManagedRelationsHandler;
import com.fenvonia.ao.io.handlers.RelatedUsersHandler;
import com.fenvonia.ao.io.models.relations.ManagedRelations;
import com.fenvonia.ao.io.models.relations.RelUserList;
import com.fenvonia.ao.io.rest.exception.CancelBatchException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 52: server lists stored by the handlers, read back by the screens' queries, wiped on logout. */
@RunWith(RobolectricTestRunner.class)
public class AoProviderTest {

    /**
     * One relation, id 7, with two users, anna and ben; only anna has an email, and the users
     * table ends up with two rows.
     */
    private static final String RELATED_USERS = "{\"RelatedUserList\":[{\"RelationId\":\"7\",\"RelatedUsers\":["
            + "{\"UserName\":\"anna\",\"PersonalName\":\"Anna Berg\",\"UserRole\":\"CL\",\"EmailAddress\":\"anna@example.com\"},"
            + "{\"UserName\":\"ben\",\"PersonalName\":\"Ben Ode\",\"UserRole\":\"EM\"}]}]}";
    /**
     * Managed relation 9, of type TEAM, lists anna as its only member.
     */
    private static final String MANAGED_RELATIONS = "{\"RelationsList\":[{\"Id\":\"9\",\"TypeIdent\":\"TEAM\","
            + "\"DisplayName\":\"Sales team\",\"Status\":\"A\",\"UserNameList\":[\"anna\"]}]}";

    private Context mContext;
    private ContentResolver mResolver;
    private final ObjectMapper mMapper = new ObjectMapper();

    @Before
    public void setUp() {
        // Registers AoProvider under the authority that the contract URIs address.
        Robolectric.setupContentProvider(AoProvider.class, "com.alwaysorg.ao.provider");
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void storedListsAreReadBackAndWipedOnLogout() throws Exception {
        new RelatedUsersHandler(mContext, mResolver).parseAndApply(mMapper.readValue(RELATED_USERS, RelUserList.class));
        new ManagedRelationsHandler(mContext, mResolver).parseAndApply(mMapper.readValue(MANAGED_RELATIONS, ManagedRelations.class));

        // buildUserUri selects a single user by user name.
        try (Cursor users = mResolver.query(AoContract.UsersContract.buildUserUri("anna"), null, null, null, null)) {
            assertTrue(users.moveToFirst());
            assertEquals("Anna Berg", users.getString(users.getColumnIndexOrThrow("personal_name")));
            assertEquals("anna@example.com", users.getString(users.getColumnIndexOrThrow("email")));
        }
        assertEquals(2, count(AoContract.UsersContract.CONTENT_URI));
        // Relation 9 has exactly one member, anna.
        assertEquals(1, count(AoContract.RelationshipMembersContract.buildRelationMembersUri("9", true)));
        assertEquals(1, count(AoContract.RelationshipsContract.CONTENT_MANAGED_URI));

        // A delete on the users dump-data URI clears more than users: the members and managed
        // relations are also empty afterwards.
        mResolver.delete(AoContract.UsersContract.CONTENT_DUMP_DATA_URI, null, null);

        assertEquals(0, count(AoContract.UsersContract.CONTENT_URI));
        assertEquals(0, count(AoContract.RelationshipMembersContract.buildRelationMembersUri("9", true)));
        assertEquals(0, count(AoContract.RelationshipsContract.CONTENT_MANAGED_URI));
    }

    @Test
    public void batchIsRefusedWhileAWipeIsPending() throws Exception {
        RelatedUsersHandler handler = new RelatedUsersHandler(mContext, mResolver);
        RelUserList list = mMapper.readValue(RELATED_USERS, RelUserList.class);

        // The pending flag is set through a delete with "Y" as the selection string, and "N"
        // clears it again.
        mResolver.delete(AoContract.FORCE_CLEAR_PENDING_URI, "Y", null);
        assertThrows(CancelBatchException.class, () -> handler.parseAndApply(list));
        // The refused batch leaves no users behind.
        assertEquals(0, count(AoContract.UsersContract.CONTENT_URI));

        mResolver.delete(AoContract.FORCE_CLEAR_PENDING_URI, "N", null);
        handler.parseAndApply(list);
        assertEquals(2, count(AoContract.UsersContract.CONTENT_URI));
    }

    @Test
    public void relationHistoryKeepsAccountColumnsAndSearchStaysInTheRelationWithoutTypeM() {
        // Account log entries 31 and 32 belong to relations 9 and 8; only 32 mentions budget.
        mResolver.insert(AoContract.AccountManageLogContract.buildUri("31"), values("hist_id", "31", "manage_ind", "RM",
                "managed_by", "alice", "managed_date", "200", "relationship_id", "9", "read", "Y", "flagged", "N"));
        mResolver.insert(AoContract.AccountManageLogContract.buildUri("32"), values("hist_id", "32", "manage_ind", "RM",
                "manage_sub_ind", "budget shared", "managed_date", "300", "relationship_id", "8", "read", "Y", "flagged", "N"));
        // Message 41 is of type E and message 42 of type M; both are in relation 9 and mention
        // budget.
        mResolver.insert(AoContract.MessageLogContract.buildUri("41"), values("mes_id", "41", "mes_type", "E",
                "mes_body", "budget plan", "time", "100", "relationship_id", "9", "read", "Y", "flagged", "N"));
        mResolver.insert(AoContract.MessageLogContract.buildUri("42"), values("mes_id", "42", "mes_type", "M",
                "mes_body", "budget moved", "time", "150", "relationship_id", "9", "read", "Y", "flagged", "N"));

        Uri history = AoContract.ConverseHistoryListContract.buildRelHistoryUri("9", "0");
        try (Cursor rows = mResolver.query(history, null, null, new String[]{"RELATIONSHIP_OTHER"}, null)) {
            assertTrue(rows.moveToFirst());
            // AM is not the stored manage_ind of RM, so the merged row reports its own type while
            // managed_by alice is kept from entry 31.
            assertEquals("AM", rows.getString(rows.getColumnIndexOrThrow("type")));
            assertEquals("alice", rows.getString(rows.getColumnIndexOrThrow("managed_by")));
        }
        try (Cursor found = mResolver.query(history, null, AoContract.ConverseHistoryListContract.SEARCH,
                new String[]{"RELATIONSHIP_OTHER", "budget", "false"}, null)) {
            assertEquals(1, found.getCount());
            assertTrue(found.moveToFirst());
            assertEquals("41", found.getString(found.getColumnIndexOrThrow("item_id")));
        }
    }

    private static android.content.ContentValues values(String... pairs) {
        android.content.ContentValues values = new android.content.ContentValues();
        // Reads the arguments as name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
