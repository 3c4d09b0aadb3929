/*
 * Serves the app's SQLite tables to other components as a content provider. A static UriMatcher
 * turns each Uri into an integer code, and query, insert, update and delete switch on that code.
 * Queries either run SQL built here (grouped joins with computed member counts, paged history SQL
 * from DBQueryHelper) or fall through to a SelectionBuilder from buildExpandedSelection. Updates
 * and deletes without a dedicated case use buildSimpleSelection. Several inserts first update an
 * existing keyed row. applyBatch wraps its operations in one transaction and stops when the shared
 * force-clean flag is set, which delete raises while wiping the tables.
 */
package com.fenvonia.ao.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvonia.ao.io.rest.exception.CancelBatchException;
import com.fenvonia.ao.utils.Constants;
import com.fenvonia.ao.utils.DBQueryHelper;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.SelectionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every public method asks mOpenHelper for the database on each call, so onCreate must have run
 * first. A Uri whose authority differs from the literal in buildUriMatcher matches no code, and
 * the switch-based methods reject it with UnsupportedOperationException.
 */
public class AoProvider extends ContentProvider {

    private static final String TAG = "AoProvider";

    /**
     * Built once when the class loads. The code constants it registers are compile-time constants,
     * so their values are already available even though they are declared after this field.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    // Uri type constants
    private static final int USERS = 100;
    /**
     * Codes are grouped by hundreds per table family: 1xx users, 2xx message logs, 3xx calls, 4xx
     * file logs and so on. Only distinctness matters, because every dispatcher below compares them
     * as switch labels.
     */
    private static final int USER = 101;
    private static final int USERS_MANAGED_ALL = 102;
    private static final int USERS_MANAGED_BY_ROLE = 103;
    private static final int USER_ROLES = 105;

    /**
     * MESSAGE_LOG_REMOVE_ID reaches its table only through buildSimpleSelection, so only update
     * and delete use it. MESSAGE_LOG_REMOVE_LOCAL_FILES_ID is served only by
     * buildExpandedSelection, so only query uses it. The codes from 210 to 212 drive targeted
     * column rewrites in update.
     */
    private static final int MESSAGE_LOGS = 200;
    private static final int MESSAGE_LOG_ID = 201;
    private static final int MESSAGE_RECORDED_LOG_ID = 202;
    private static final int MESSAGE_TEXT_CHAT_LOG = 203;
    private static final int TEXT_CHAT_MESSAGE_IDENT = 204;
    private static final int MESSAGE_TEXT_CHAT_IDENT_ID = 205;
    private static final int MESSAGE_LOG_REMOVE_ID = 206;
    private static final int MESSAGE_LOG_REMOVE_LOCAL_FILES_ID = 207;
    private static final int MESSAGE_LOG_MSG_ID = 209;
    private static final int E_SIGN_RECIPIENT = 208;
    private static final int UPDATE_E_SIGN_STATUS = 210;
    private static final int UPDATE_HAS_DOWNLOADED_FLAG = 211;
    private static final int UPDATE_LAST_UPDATE_DATE_IN_MILLIS = 212;
    private static final int CALL_LOGS = 300;
    private static final int CALL_LOG_ID = 301;
    private static final int FILE_LOGS = 400;
    private static final int FILE_LOG_ID = 401;
    private static final int FILE_LOG_VAULT_ID = 402;
    private static final int FILE_ACCESS_FILE_ID = 403;
    private static final int ACCOUNT_LOGS = 500;
    private static final int ACCOUNT_LOG_ID = 501;
    private static final int TEXT_CHAT_LOGS = 1001;
    private static final int TEXT_CHAT_LOG_ID = 1002;
    private static final int TEXT_CHAT_UPDATE_BY_CHAT_ID = 1005;
    private static final int TEXT_CHAT_BY_MES_ID = 1007;
    private static final int TEXT_CHAT_REL_ID = 1006;
    private static final int THEME_SETTINGS = 1000;

    private static final int CONV_FILE_LOGS = 1100;
    private static final int CONV_FILE_LOG_ID = 1101;

    /**
     * CONVERSE_HIST_LIST is registered for two different path shapes. All three history codes are
     * served only by query, which reads their parameters from selectionArgs by position. For any
     * of them, update falls to buildSimpleSelection and throws.
     */
    private static final int CONVERSE_HIST_LIST = 600;
    private static final int CONVERSE_REL_HIST_LIST = 601;
    private static final int CONVERSE_HIST_FIND_BY_TYPE_ITEMS = 602;

    /**
     * The list codes (colleagues, clients, teams, all relations, and RELATIONS_ALL_CONTACTS below)
     * are query-only: insert throws for them explicitly or through its default branch, and
     * update's default branch throws as well.
     */
    private static final int USER_RELATIONS = 700;
    private static final int MANAGED_RELATIONS = 701;
    private static final int MANAGED_RELATIONS_BY_TYPE = 702;
    private static final int RELATIONS_COLLEAGUES = 703;
    private static final int RELATIONS_CLIENTS = 704;
    private static final int RELATIONS_TEAMS = 705;
    private static final int RELATION_BY_ID = 706;
    private static final int RELATIONS_FOR_USER = 707;
    private static final int RELATIONSHIP_TYPES = 708;
    private static final int RELATIONSHIP_FAVORITE_INDEX = 709;
    private static final int RELATIONS_ALL = 710;

    /**
     * Shares the grouped relations join and projection with the colleague, client and team codes,
     * but its type filter accepts all four relation types at once.
     */
    private static final int RELATIONS_ALL_CONTACTS = 1600;

    private static final int RELATION_MEMBERS = 803;
    private static final int USER_IN_RELATION = 804;
    private static final int USERS_IN_REL_GROUP = 800;
    private static final int FILES_INFO = 900;
    private static final int FILES_OF_CUR_FOLDER = 902;
    private static final int FILES_INFO_ID = 901;
    private static final int VERSIONED_FILES = 903;

    private static final int LOCAL_FILE = 1200;
    private static final int LOCAL_FILE_ID = 1201;
    private static final int LOCAL_FILE_LOCAL_PATH = 1202;

    /**
     * SEARCH_QUERY accepts inserts. SEARCH_QUERIES_FOR reads the rows whose search_tag equals the
     * Uri's last segment, as extracted by the contract helper.
     */
    private static final int SEARCH_QUERY = 1300;
    private static final int SEARCH_QUERIES_FOR = 1301;
    private static final int VAULT_LOADED = 1302;

    private static final int CONVERSE_HISTORY_LOADING_STATE = 1400;

    private static final int PREVIEW_INFO = 1500;
    private static final int PREVIEW_INFO_FILE_ID = 1501;

    /**
     * DRAFT_MESSAGES and DRAFT_MESSAGE_ID address the draft_messages table. DRAFT_MESSAGE,
     * DRAFT_CONTACT and DRAFT_ATTACHMENT address the separate draft_message, contact and
     * attachment tables.
     */
    private static final int DRAFT = 1011;
    private static final int DRAFT_MESSAGES = 1003;
    private static final int DRAFT_MESSAGE = 1008;
    private static final int DRAFT_MESSAGE_ID = 1004;
    private static final int DRAFT_CONTACT = 1009;
    private static final int DRAFT_ATTACHMENT = 1010;

    /**
     * Name of an optional query parameter read only by update's default branch. When it is
     * present, its value is parsed as a Uri and notified instead of the Uri that was updated.
     */
    public final static String NOTIFICATION_URI = "notificationUri";

    /**
     * Assigned in onCreate and never replaced. Each operation asks it for a readable or writable
     * database rather than caching one here.
     */
    private AoDatabase mOpenHelper;

    /**
     * Raised by delete during a full wipe, or on request through FORCE_CLEAR_PENDING_URI.
     * applyBatch reads it before each operation so that a running batch aborts instead of writing
     * into tables being cleared.
     */
    private volatile boolean isForceCleanPending;

    /**
     * The accessors synchronize on the provider instance in addition to the field being volatile.
     * Reads and writes of the flag therefore also exclude each other.
     */
    private synchronized boolean isForceCleanPending() {
        return isForceCleanPending;
    }

    private synchronized void setForceCleanPending(boolean forceCleanFlag) {
        isForceCleanPending = forceCleanFlag;
    }


    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database itself is obtained later through the
        // get*Database calls in each method, and returning true reports a successful start to the
        // framework.
        final Context context = getContext();
        mOpenHelper = new AoDatabase(context);
        return true;
    }

    /**
     * Answers only for the listed codes. Every other code, including UriMatcher.NO_MATCH, throws
     * UnsupportedOperationException rather than returning null. The item prefix marks a single row
     * and the dir prefix a set of rows, following Android's cursor MIME convention.
     */
    @Override
    public String getType(Uri uri) {
        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case USER:
                return "vnd.android.cursor.item/vnd.com.fenvonia.ao.user";
            case USERS:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.user";
            case MESSAGE_LOGS:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.messagelog";
            case CALL_LOGS:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.calllog";
            case FILE_LOGS:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.filelog";
            case ACCOUNT_LOG_ID:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.accountlog";
            case CONVERSE_HIST_LIST:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.conversehist";
            case USER_RELATIONS:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.relationship";
            case FILES_INFO:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.filesinfo";
            case RELATION_MEMBERS:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.relmembers";
            // Both the whole text chat table and a lookup by message identifier report the
            // directory type, so either may yield several rows.
            case TEXT_CHAT_LOGS:
            case TEXT_CHAT_MESSAGE_IDENT:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.text_chat_message_log";
            case TEXT_CHAT_LOG_ID:
                return "vnd.android.cursor.item/vnd.com.fenvonia.ao.text_chat_message_log";
            case CONVERSE_HISTORY_LOADING_STATE:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.converse_history_loading";
            case CONV_FILE_LOGS:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.convfilelog";
            case DRAFT_MESSAGE:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.draft_message";
            case DRAFT_MESSAGES:
                return "vnd.android.cursor.dir/vnd.com.fenvonia.ao.draft_messages";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Only the default branch applies the caller's projection. The explicit branches build their
     * own SQL and often ignore the caller's projection, selection or sort order. Of those explicit
     * branches, only the two paged history cases register a notification Uri on the cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        final int match = sUriMatcher.match(uri);

        // Stays null when CONVERSE_HIST_FIND_BY_TYPE_ITEMS gets an unknown type letter, and that
        // null is then returned to the caller.
        Cursor cursor = null;

        // Computed before the switch for every code. It is non-null only for the grouped user and
        // relation lists and RELATIONS_ALL. Branches such as MESSAGE_LOGS pass the null value,
        // which selects all columns whatever projection the caller gave.
        String[] rawProjectionColumns = composeProjectionColumns(match);

        switch (match) {
            // The left join keeps users with no memberships. Grouping by user_name collapses the
            // one row per membership back to one row per user. COUNT(relationship_id) skips the
            // NULLs from unmatched joins, so a user in 3 relationships gets relations_count 3 and
            // a user in none gets 0.
            case USERS_MANAGED_ALL: {
                cursor = db.query(
                        "users LEFT OUTER JOIN relationships_members ON user_name = user_id",
                        rawProjectionColumns,
                        selection,
                        selectionArgs,
                        "user_name",
                        null,
                        sortOrder,
                        null);
                break;
            }

            case USERS_MANAGED_BY_ROLE: {
                String roleIdent = AoContract.UsersContract.getManagedRoleIdent(uri);
                // The role filter is ANDed onto any caller selection. For example, "is_online = ?"
                // with args ["1"] becomes "is_online = ? AND user_role = ?" with args ["1", role],
                // because the role is appended last so that it binds to the last placeholder.
                if (!TextUtils.isEmpty(selection)) {
                    selection += " AND user_role = ?";
                } else {
                    selection = "user_role = ?";
                }
                selectionArgs = appendSelectionArg(selectionArgs, roleIdent);
                cursor = db.query(
                        "users LEFT OUTER JOIN relationships_members ON user_name = user_id",
                        rawProjectionColumns,
                        selection,
                        selectionArgs,
                        "user_name",
                        null,
                        sortOrder,
                        null);
                break;
            }

            // Plain table read that uses the caller's selection and sort order. No notification
            // Uri is set, so the cursor does not refresh on changes.
            case MESSAGE_LOGS: {
                cursor = db.query(
                        "message_logs",
                        rawProjectionColumns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            case CONVERSE_HIST_LIST: {
                final String relationshipId = AoContract.ConverseHistoryListContract.getRelId(uri);
                // selectionArgs are parameters here, not bind values. Index 0 is the filter and
                // index 1 the optional search text. When index 1 is present, index 2 must also
                // exist because it is parsed as a boolean for the search. A null or empty array
                // throws on this line.
                final String filter = selectionArgs[0];
                final String query = selectionArgs.length > 1 ? selectionArgs[1] : null;
                final int page = AoContract.ConverseHistoryListContract.getPage(uri);
                if (query != null) {
                    // The search path passes no bind arguments to rawQuery; all values go to
                    // DBQueryHelper.buildSearchRequest together with the page number taken from
                    // the Uri.
                    cursor = db.rawQuery(DBQueryHelper.buildSearchRequest(query, relationshipId,
                                    filter, Boolean.parseBoolean(selectionArgs[2]), page), null
                                   );
                } else {
                    // Without search text, the page and filter shape the SQL, and getHistoryArgs
                    // supplies the bind values for the relationship and filter. Its final true
                    // argument distinguishes this call from the relation-list case below, which
                    // passes false.
                    String rawQuery = DBQueryHelper.getRawQueryHistoryFiltered(page, filter);
                    cursor = db.rawQuery(rawQuery,
                            DBQueryHelper.getHistoryArgs(relationshipId, filter, true));
                }
                // Registering the request Uri lets observers of this exact Uri requery after a
                // notifyChange. Returning here skips the shared return at the end of the method.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            case CONVERSE_REL_HIST_LIST: {

                final String filter = selectionArgs[0];
                final int page = AoContract.ConverseHistoryListContract.getPage(uri);
                final String relId = AoContract.ConverseHistoryListContract.getRelId(uri);

                // selection acts as a mode keyword, not SQL. A null selection uses DBQueryHelper's
                // default limit for the page. "limit" reads the limit from selectionArgs[1].
                // "search" reads the text from index 1 and a boolean from index 2. Any other value
                // leaves cursor null, and the next setNotificationUri call throws
                // NullPointerException.
                if(selection == null){
                    final int limit = DBQueryHelper.getLimitForPage(page);
                    cursor = db.rawQuery(DBQueryHelper.getRawQueryHistoryForRelationFilters(page,limit,filter),
                            DBQueryHelper.getHistoryArgs(relId, filter, false));
                } else {
                    switch (selection){
                        case "limit":
                            // Integer.parseInt throws NumberFormatException if selectionArgs[1] is
                            // not a decimal integer, for example "ten".
                            cursor = db.rawQuery(DBQueryHelper.getRawQueryHistoryForRelationFilters(page,Integer.parseInt(selectionArgs[1]),filter),
                                    DBQueryHelper.getHistoryArgs(relId, filter, false));
                            break;
                        case "search":
                            cursor = db.rawQuery(DBQueryHelper.buildSearchRequestForRelation(selectionArgs[1], relId, filter, Boolean.parseBoolean(selectionArgs[2]), page),null);
                            break;
                    }
                }

                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }

            case CONVERSE_HIST_FIND_BY_TYPE_ITEMS: {
                // selectionArgs[0] is the relationship id and [1] a type letter: "T" reads text
                // chat logs and "F" reads file access logs. A null letter throws
                // NullPointerException in the string switch. Any other letter returns a null
                // cursor, and no notification Uri is set in either case.
                final String relationshipId = selectionArgs[0];
                final String parentItemType = selectionArgs[1];
                String tableName = null;
                String selectionColumn = "relationship_id = ?";

                switch (parentItemType) {
                    case "T":
                        tableName = "text_chat_message_logs";
                        break;
                    case "F":
                        tableName = "file_access_logs";
                        break;
                }

                if(tableName != null){
                    cursor = db.query(
                            tableName,
                            null,
                            selectionColumn,
                            new String[]{relationshipId},
                            null,
                            null,
                            null);
                }

                return cursor;
            }

            // The extra join condition managed = is_managed only attaches memberships whose
            // managed flag equals the relationship's own flag. Grouping by rel_id yields one row
            // per relationship, with the member counts defined in composeProjectionColumns. The
            // cursor is returned without a notification Uri.
            case MANAGED_RELATIONS: {
                return db.query(
                        "relationships LEFT OUTER JOIN relationships_members ON rel_id = relationship_id AND managed = is_managed LEFT OUTER JOIN users ON user_id = user_name",
                        rawProjectionColumns,
                        selection,
                        selectionArgs,
                        "rel_id",
                        null,
                        sortOrder,
                        null);
            }

            // Same join as MANAGED_RELATIONS with the type from the Uri ANDed on.
            // appendSelectionArg puts that type last so that it binds to the trailing type_ident
            // placeholder.
            case MANAGED_RELATIONS_BY_TYPE:
                return db.query(
                        "relationships LEFT OUTER JOIN relationships_members ON rel_id = relationship_id AND managed = is_managed LEFT OUTER JOIN users ON user_id = user_name",
                        rawProjectionColumns,
                        !TextUtils.isEmpty(selection) ? selection + " AND type_ident = ?" : "type_ident = ?",
                        appendSelectionArg(selectionArgs, AoContract.RelationshipsContract.getManagedType(uri)),
                        "rel_id",
                        null,
                        sortOrder,
                        null);

            case RELATIONS_ALL_CONTACTS:
            case RELATIONS_COLLEAGUES:
            case RELATIONS_CLIENTS:
            case RELATIONS_TEAMS:

                // A non-null first argument is treated as search text and wrapped for a substring
                // LIKE, so "ann" becomes "%ann%". The caller's array is modified in place.
                boolean hasSearchAgument = selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0] != null;
                if(hasSearchAgument){
                    selectionArgs[0] = '%' + selectionArgs[0] + '%';
                }

                // The type and status clause comes after the caller's selection, and its LIKE
                // placeholder is last in the SQL. The search text at index 0 therefore lines up
                // with it only when the caller's selection has no placeholders of its own.
                // composeRelationsSelection returns non-null for all four codes of this branch.
                cursor = db.query(
                        "relationships LEFT OUTER JOIN relationships_members ON rel_id = relationship_id AND managed = is_managed LEFT OUTER JOIN users ON user_id = user_name",
                        rawProjectionColumns,
                        selection != null ? selection + " AND (" + composeRelationsSelection(match, hasSearchAgument) + ")" :
                                composeRelationsSelection(match, hasSearchAgument),
                        selectionArgs,
                        "rel_id",
                        null,
                        sortOrder,
                        null);
                break;

            // The caller's selection is ignored. The fixed clause from
            // composeAllRelationsSelection has no placeholders, so selectionArgs has nothing to
            // bind to. Only rel_id and display_name are returned, one row per rel_id.
            case RELATIONS_ALL:
                cursor = db.query(
                        "relationships",
                        rawProjectionColumns,
                        composeAllRelationsSelection(),
                        selectionArgs,
                        "rel_id",
                        null,
                        sortOrder,
                        null);
                break;

            case RELATIONS_FOR_USER:
                String userName = AoContract.RelationshipsContract.getRelatedUserName(uri);
                // Aliasing rel_id as _id gives list adapters the id column they look up. Grouping
                // by rel_id returns each relationship once. The caller's projection and selection
                // are ignored; only the user name taken from the Uri filters the rows.
                cursor = db.query(
                        "relationships LEFT OUTER JOIN relationships_members ON rel_id = relationship_id",
                        new String[]{"rel_id as _id", "*"},
                        "user_id = ?",
                        new String[]{userName},
                        "rel_id",
                        null,
                        sortOrder,
                        null);
                break;

            // Reads the history-loading state rows with the caller's selection.
            // composeProjectionColumns returns null for this code, so all columns come back,
            // unsorted.
            case CONVERSE_HISTORY_LOADING_STATE: {
                cursor = db.query(
                        "converse_history_state",
                        rawProjectionColumns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);
                break;
            }

            // The file id is the Uri's last segment and is bound as the only argument. The
            // caller's projection, selection and sort order are all ignored.
            case FILE_ACCESS_FILE_ID: {
                String fileId = uri.getLastPathSegment();
                cursor = db.query(
                        "file_access_logs",
                        null,
                        "file_id = ?",
                        new String[]{fileId},
                        null,
                        null,
                        null, null);
                break;
            }
            // Returns the whole draft_message table, newest date first. The caller's arguments do
            // not narrow it, and no notification Uri is set. The contact and attachment cases
            // below likewise return whole tables without any order.
            case DRAFT_MESSAGE: {
                return db.query(
                        "draft_message",
                        null,
                        null,
                        null,
                        null,
                        null,
                        "date DESC",
                        null);
            }
            case DRAFT_CONTACT : {
                return db.query(
                        "contact",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
            }
            case DRAFT_ATTACHMENT: {
                return db.query(
                        "attachment",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
            }
            // Catches every code without an explicit case, including NO_MATCH.
            // buildExpandedSelection supplies the table and any Uri-derived filter, and throws
            // UnsupportedOperationException for codes it does not know. The caller's selection is
            // then combined with that filter.
            default: {
                // Remaining cases are handled with the expanded SelectionBuilder
                cursor = buildExpandedSelection(uri, match).where(selection, selectionArgs).
                        query(db, projection, sortOrder);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
        }

        // Reached only by branches that break out of the switch; these cursors carry no
        // notification Uri.
        return cursor;
    }

    /**
     * Supplies the computed columns that the grouped joins in query need. "*" keeps every joined
     * column, while "AS _id" gives adapters an id column. Codes not listed get null, which means
     * all columns.
     */
    private String[] composeProjectionColumns(int uriMatcher) {
        String[] rawProjectionColumns;

        switch (uriMatcher) {

            case RELATIONS_ALL: {
                rawProjectionColumns = new String[]{"rel_id", "display_name"};
                break;
            }

            case USERS_MANAGED_BY_ROLE:
            case USERS_MANAGED_ALL: {
                // The alias, "*" and the count must stay together because query groups by
                // user_name. Without that GROUP BY, COUNT would collapse the whole result into one
                // row.
                rawProjectionColumns = new String[]{"user_name AS _id", "*",
                        "COUNT(relationship_id) AS relations_count"};
                break;
            }

            case RELATIONS_ALL_CONTACTS:
            case MANAGED_RELATIONS:
            case MANAGED_RELATIONS_BY_TYPE:
            case RELATIONS_COLLEAGUES:
            case RELATIONS_CLIENTS:
            case RELATIONS_TEAMS: {
                // For a relationship with 3 members of whom 2 have is_online above 0, the row
                // reports all_members_count 3 and active_members_count 2. With no members the left
                // join yields one NULL row. COUNT then gives 0, and the CASE maps the NULL
                // comparison to ELSE 0, so both counts are 0.
                rawProjectionColumns = new String[]{"rel_id AS _id", "*",
                        "IFNULL(COUNT(user_name), 0) AS all_members_count",
                        "SUM(CASE WHEN is_online > 0 THEN 1 ELSE 0 END) AS active_members_count"};
                break;
            }

            default: {
                rawProjectionColumns = null;
                break;
            }

        }

        return rawProjectionColumns;
    }

    /**
     * Builds the WHERE fragment for the four relation list codes and returns null for any other
     * code. The non-short-circuit & on booleans evaluates all three comparisons but gives the same
     * result as &&.
     */
    private String composeRelationsSelection(int uriMatcher, boolean addResultCriteria) {
        String relationsQuery;
        final boolean isModularLogicNeeded = uriMatcher != RELATIONS_TEAMS
                & uriMatcher != RELATIONS_COLLEAGUES
                & uriMatcher != RELATIONS_CLIENTS;

        String firstField = null;
        if (isModularLogicNeeded && uriMatcher != RELATIONS_ALL_CONTACTS) {
            relationsQuery = null;
        } else {
            // Chooses the type filter. Clients cover two type idents, and all-contacts ORs
            // together every type used by the other three codes.
            firstField = uriMatcher == RELATIONS_TEAMS ? "type_ident = 'TEAM'" :
                    uriMatcher == RELATIONS_COLLEAGUES ? "type_ident = 'COLLEAGUE'" :
                    uriMatcher == RELATIONS_CLIENTS ? "(type_ident = 'SALESCLIENT' OR type_ident = 'CLIENTGROUP')" :
                    "(type_ident = 'TEAM' OR type_ident = 'COLLEAGUE' OR type_ident = 'SALESCLIENT' OR type_ident = 'CLIENTGROUP')";

            // Restricts results to relationships that are not managed and whose status is A or P.
            final String notManagedActiveClause = " AND is_managed =0 AND (status ='A' OR status ='P')";
            // For RELATIONS_TEAMS without a search the result is "type_ident = 'TEAM' AND
            // is_managed =0 AND (status ='A' OR status ='P')". With a search the fragment ends in
            // " AND display_name LIKE ?", its only placeholder.
            relationsQuery = String.format("%s%s", firstField, addResultCriteria ?
                    notManagedActiveClause.concat(notManagedActiveClause + " AND display_name LIKE ?") :
                    notManagedActiveClause);
        }
        return relationsQuery;
    }

    /**
     * Returns a new array one element longer, with the argument placed last so that it binds to a
     * placeholder added at the end of the selection. The caller's array is left untouched. A null
     * input yields a single-element array.
     */
    private static String[] appendSelectionArg(String[] selectionArgs, String arg) {
        if (selectionArgs == null) {
            return new String[]{arg};
        }
        String[] result = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        result[selectionArgs.length] = arg;
        return result;
    }

    /**
     * Covers the same four types as all-contacts, but without the status filter.
     */
    private String composeAllRelationsSelection() {
        return "(type_ident = 'TEAM' OR type_ident = 'COLLEAGUE' OR type_ident = 'SALESCLIENT' OR type_ident = 'CLIENTGROUP') AND is_managed =0";
    }


    /**
     * Routes single-row inserts by code. Codes meant only for reading or batch loading throw
     * UnsupportedOperationException. Most branches notify the request Uri and return a Uri built
     * from the new row id. When an insert fails without throwing, that id is -1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long result;
        final int match = sUriMatcher.match(uri);
        switch (match) {

            case USERS: {
                // Doesn't support single record insert for Users
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

            // updateWithOnConflict first rewrites any existing row with this user name, skipping
            // rows whose update would break a constraint. insertOrThrow then always attempts a new
            // row and throws SQLException if it violates a constraint. The same update-then-insert
            // pattern recurs for message, call, file and account log ids below.
            case USER: {
                db.updateWithOnConflict("users", values,
                        "user_name = ?",
                        new String[]{AoContract.UsersContract.getUserName(uri)},
                        SQLiteDatabase.CONFLICT_IGNORE);
                // The Uri returned below carries the new row id, not the user name from the
                // request Uri.
                result = db.insertOrThrow("users", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.UsersContract.buildUri(result);
            }

            // Plain insert of a managed role row, then a notification so role lists reload.
            case USER_ROLES: {

                result = db.insertOrThrow("managed_user_roles", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.UserRolesContract.buildUri(result);
            }

            case RELATIONS_ALL:
            case RELATIONS_COLLEAGUES:
            case RELATIONS_CLIENTS:
            case RELATIONS_TEAMS: {
                // Doesn't support single record insert for Groups
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

            case RELATION_BY_ID: {
                // Doesn't support single record insert for Groups
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

            // The relationship Uri helper takes a string, so the numeric row id is converted by
            // concatenating it with an empty string.
            case USER_RELATIONS: {
                result = db.insertOrThrow("relationships", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.RelationshipsContract.buildUri("" + result);
            }

            case MESSAGE_LOGS: {
                result = db.insertOrThrow("message_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.MessageLogContract.buildUri(result);
            }

            // Keyed on mes_id taken from the Uri. The update runs first so that an existing
            // message row receives the new values before the insert is attempted.
            case MESSAGE_LOG_ID: {
                db.updateWithOnConflict("message_logs", values,
                        "mes_id = ?",
                        new String[]{AoContract.MessageLogContract.getLogId(uri)},
                        SQLiteDatabase.CONFLICT_IGNORE);
                result = db.insertOrThrow("message_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.MessageLogContract.buildUri(result);
            }

            // Uses insertOrUpdate so that a constraint failure on insert falls back to an update
            // keyed by mes_ident. When that fallback runs, insertOrUpdate returns -1, and the
            // returned Uri carries -1 instead of a row id.
            case TEXT_CHAT_MESSAGE_IDENT: {
                result = insertOrUpdate(db, uri, "text_chat_message_logs", values,
                        "mes_ident");
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.TextChatLogContract.buildUri(result);
            }

            // Call logs are keyed by event_id here. Other log tables in this method use hist_id,
            // or file_id for FILE_ACCESS_FILE_ID.
            case CALL_LOG_ID: {
                db.updateWithOnConflict("call_logs", values,
                        "event_id = ?",
                        new String[]{AoContract.CallLogContract.getLogId(uri)},
                        SQLiteDatabase.CONFLICT_IGNORE);
                result = db.insertOrThrow("call_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.CallLogContract.buildUri(result);
            }

            case CONV_FILE_LOG_ID: {
                db.updateWithOnConflict("conv_file_access_logs", values,
                        "hist_id = ?",
                        new String[]{AoContract.ConvFileAccessLogContract.getLogId(uri)},
                        SQLiteDatabase.CONFLICT_IGNORE);
                result = db.insertOrThrow("conv_file_access_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                // The result id is passed as a decimal string via Long.toString, the form this
                // contract's buildUri accepts.
                return AoContract.ConvFileAccessLogContract.buildUri(Long.toString(result));
            }

            case FILE_LOGS: {
                result = db.insertOrThrow("file_access_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.FileAccessLogContract.buildUri(result);
            }

            case FILE_LOG_ID: {
                db.updateWithOnConflict("file_access_logs", values,
                        "hist_id = ?",
                        new String[]{AoContract.FileAccessLogContract.getLogId(uri)},
                        SQLiteDatabase.CONFLICT_IGNORE);
                result = db.insertOrThrow("file_access_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.FileAccessLogContract.buildUri(result);
            }

            // The file id comes straight from the Uri's last segment rather than from a contract
            // helper. Both the update and the insert then target file_access_logs.
            case FILE_ACCESS_FILE_ID: {
                db.updateWithOnConflict("file_access_logs", values,
                        "file_id = ?",
                        new String[]{uri.getLastPathSegment()},
                        SQLiteDatabase.CONFLICT_IGNORE);
                result = db.insertOrThrow("file_access_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.FileAccessLogContract.buildUri(result);
            }

            case ACCOUNT_LOG_ID: {
                db.updateWithOnConflict("account_manage_logs", values,
                        "hist_id = ?",
                        new String[]{AoContract.AccountManageLogContract.getLogId(uri)},
                        SQLiteDatabase.CONFLICT_IGNORE);
                result = db.insertOrThrow("account_manage_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.AccountManageLogContract.buildUri(result);
            }

            case RELATION_MEMBERS: {
                result = db.insertOrThrow("relationships_members", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.RelationshipMembersContract.buildUri(result);
            }

            case RELATIONSHIP_TYPES: {
                result = db.insertOrThrow("relationship_types", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.RelationshipTypesContract.buildUri(result);
            }

            case TEXT_CHAT_LOGS: {
                result = db.insertOrThrow("text_chat_message_logs", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.TextChatLogContract.buildUri(result);
            }

            // Emulates an upsert. If the insert throws SQLException, for example because the _id
            // already exists, the row whose _id equals values' "_id" is updated instead. The
            // values must therefore contain _id for the fallback to match. This branch sends no
            // change notification.
            case CONVERSE_HISTORY_LOADING_STATE: {
                try{
                    result = db.insertOrThrow("converse_history_state", null, values);
                } catch (SQLException e){
                    // On this path result holds the number of updated rows rather than a row id.
                    // When the existing row with _id 5 is updated, the returned Uri is built from
                    // 1.
                    result = db.update("converse_history_state",values,"_id=?",new String[]{values.getAsString("_id")});
                }
                return AoContract.ConverseHistoryLoadingStateContract.buildUri(result);
            }

            case FILES_INFO: {

                // With CONFLICT_IGNORE a conflicting row is not written, and SQLiteDatabase
                // returns -1 instead of throwing.
                result = db.insertWithOnConflict("files_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);

                // The -1 triggers an update keyed by the file_info_id carried in values. result
                // then becomes the updated row count, typically 1, so the returned Uri holds a
                // count. Since the count is never -1, nothing is logged on this path.
                if (result == -1) {
                    int rows = db.update("files_info", values, "file_info_id = ?",
                            new String[]{AoContract.FilesInfoContract.getFilesInfoContractId(values)});
                    result = rows;
                }
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.FilesInfoContract.buildUri(result);
            }

            case THEME_SETTINGS: {
                result = db.insertOrThrow("theme_settings", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.ThemeSettingsContract.buildUri(result);
            }

            case LOCAL_FILE_ID: {
                result = db.insertOrThrow("local_files_path", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.LocalFileInfoContract.buildUri(String.valueOf(result));
            }

            case SEARCH_QUERY: {
                // Uses insert instead of insertOrThrow, so SQLiteDatabase catches the SQL error
                // and returns -1. That -1 is logged and ends up in the returned Uri.
                result = db.insert("search_queries", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.SearchQueriesContract.buildUri(result);
            }

            case VAULT_LOADED: {
                result = db.insertOrThrow("vault_load", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.VaultLoadedContract.buildUri(String.valueOf(result));
            }

            case PREVIEW_INFO: {
                result = db.insertOrThrow("preview_info", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.PreviewInfoContract.buildUri(String.valueOf(result));
            }

            // The DraftMessagesContract helper builds the Uri for the draft_messages table. The
            // three draft branches that follow use separate DraftMessageContract builders for the
            // message, contact and attachment tables.
            case DRAFT_MESSAGES: {
                result = db.insertOrThrow("draft_messages", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.DraftMessagesContract.buildUri(String.valueOf(result));
            }

            case E_SIGN_RECIPIENT: {
                result = db.insertOrThrow("e_sign_recipient", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.ESignRecipientContract.buildUri(String.valueOf(result));
            }
            case DRAFT_MESSAGE: {
                result = db.insertOrThrow("draft_message", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.DraftMessageContract.buildMessageUri(String.valueOf(result));
            }
            case DRAFT_CONTACT: {
                result = db.insertOrThrow("contact", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.DraftMessageContract.buildContactUri(String.valueOf(result));
            }
            case DRAFT_ATTACHMENT: {
                result = db.insertOrThrow("attachment", null, values);
                logInsertErrorIfNeeded(uri, result);
                getContext().getContentResolver().notifyChange(uri, null);
                return AoContract.DraftMessageContract.buildAttachmentUri(String.valueOf(result));
            }

            // Codes with no insert case, including NO_MATCH, are rejected.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

    }

    /**
     * -1 is the failure value from SQLiteDatabase's insert methods. This only logs it; callers
     * still return a Uri built from -1.
     */
    private void logInsertErrorIfNeeded(Uri uri, long result) {
        if (result == -1) {
            Log.e(TAG, "ERROR in Insert(uri: " + uri + ") happened");
        }
    }

    /**
     * Routes updates by code. Branches that read a key from the Uri or from values ignore the
     * caller's selection. Some branches, such as MESSAGE_LOGS, TEXT_CHAT_LOGS and
     * RELATIONSHIP_FAVORITE_INDEX, send no change notification. Returns the number of rows
     * changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Logs every update Uri at debug level under its own tag, before any database work.
        Log.d("DatabaseCrash", "update: " + uri.toString());
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        int rowsUpdated = 0;
        switch (match) {

            // The caller's selection decides the rows. No notification is sent here, unlike the
            // id-keyed message branches below.
            case MESSAGE_LOGS: {
                rowsUpdated = db.update("message_logs", values, selection, selectionArgs);
                break;
            }

            case MESSAGE_LOG_ID: {
                rowsUpdated = db.update("message_logs", values,
                        "mes_id = ?",
                        new String[]{AoContract.MessageLogContract.getLogId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            // The id returned by getLogId is matched against file_id, not mes_id, so this updates
            // every message row recorded for that file.
            case MESSAGE_RECORDED_LOG_ID: {
                rowsUpdated = db.update("message_logs", values,
                        "file_id = ?",
                        new String[]{AoContract.MessageLogContract.getLogId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            // Matches the same mes_id column as MESSAGE_LOG_ID, but reads the id through getMsgId
            // for the msg_id path shape.
            case MESSAGE_LOG_MSG_ID: {
                rowsUpdated = db.update("message_logs", values,
                        "mes_id = ?",
                        new String[]{AoContract.MessageLogContract.getMsgId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            // Bulk update by the caller's selection, with no notification. The identifier-keyed
            // case below also skips notification.
            case TEXT_CHAT_LOGS: {
                rowsUpdated = db.update("text_chat_message_logs", values, selection, selectionArgs);
                break;
            }

            case TEXT_CHAT_MESSAGE_IDENT: {
                String messageIdentificator = AoContract.TextChatLogContract.getTextChatIdent(uri);
                rowsUpdated = db.update("text_chat_message_logs", values, "mes_ident = ?", new String[]{messageIdentificator});
                break;
            }

            case CALL_LOG_ID: {
                rowsUpdated = db.update("call_logs", values,
                        "event_id = ?",
                        new String[]{AoContract.CallLogContract.getLogId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            // Keyed by hist_id taken directly from the Uri's last segment.
            case FILE_LOG_ID: {
                rowsUpdated = db.update("file_access_logs", values,
                        "hist_id = ?",
                        new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            case FILE_ACCESS_FILE_ID: {
                rowsUpdated = db.update("file_access_logs", values,
                        "file_id = ?",
                        new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            case ACCOUNT_LOG_ID: {
                rowsUpdated = db.update("account_manage_logs", values,
                        "hist_id = ?",
                        new String[]{AoContract.AccountManageLogContract.getLogId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            case CONV_FILE_LOG_ID: {
                rowsUpdated = db.update("conv_file_access_logs", values,
                        "hist_id = ?",
                        new String[]{uri.getLastPathSegment()});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            case LOCAL_FILE_ID: {

                rowsUpdated = db.update("local_files_path", values,
                        "file_id = ?",
                        new String[]{AoContract.LocalFileInfoContract.getId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            }

            // FILES_INFO_ID takes the key from the Uri. FILES_INFO below takes it from the values
            // being written, and the caller's selection is ignored in both cases.
            case FILES_INFO_ID: {

                rowsUpdated = db.update("files_info", values,
                        "file_info_id = ?",
                        new String[]{AoContract.FilesInfoContract.getId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            case FILES_INFO: {

                rowsUpdated = db.update("files_info", values,
                        "file_info_id = ?",
                        new String[]{String.valueOf(AoContract.FilesInfoContract.getFilesInfoContractId(values))});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            // Both key columns are read from values. A missing key becomes the text "null" through
            // String.valueOf, which then matches only rows holding that literal text.
            case E_SIGN_RECIPIENT: {
                String userName = values.getAsString("e_sign_user_name");
                rowsUpdated = db.update("e_sign_recipient", values,
                        "file_id = ? AND e_sign_user_name = ?",
                        new String[]{String.valueOf(values.getAsString("file_id")), String.valueOf(userName)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            // Updates by the caller's selection. If no row changed and values hold more than one
            // column, the row is inserted instead through insert(), which sends its own
            // notification. rowsUpdated stays 0 even when that insert happens.
            case USER_RELATIONS: {
                rowsUpdated = db.update("relationships", values, selection, selectionArgs);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                } else {
                    // A single-column values set, such as one flag, is never inserted when nothing
                    // matched.
                    if (values.valueSet().size() > 1)
                        insert(uri, values);
                }

                break;
            }

            case RELATION_BY_ID: {
                rowsUpdated = db.update("relationships", values,
                        "rel_id = ?",
                        new String[]{AoContract.RelationshipsContract.getId(uri)});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }

            // Targets one relationship by the id from the favorite-index Uri and sends no
            // notification.
            case RELATIONSHIP_FAVORITE_INDEX: {
                rowsUpdated = db.update("relationships", values,
                        "rel_id = ?",
                        new String[]{AoContract.RelationshipsContract.getIdFromFavoriteIndexUri(uri)});
                break;
            }

            // File id, user name and message id all come from the e-sign Uri. The current system
            // user's status lives in a comma-separated list inside the message row; other users'
            // statuses live in e_sign_recipient rows.
            case UPDATE_E_SIGN_STATUS: {
                String fileId = AoContract.ESignRecipientContract.getFileId(uri);
                String username = AoContract.ESignRecipientContract.getUserName(uri);
                String msName = AoContract.ESignRecipientContract.getMsgId(uri);
                if (username.equals(PrefsUtils.getSystemUserName())) {
                    // The current user's own status is kept in the message's attachment status list
                    String[] projection = {"attached_file_ids", "attached_file_e_sign_status_ind"};
                    String newStatus = values.getAsString("e_sign_status_ind");
                    // Reads the message row back through this provider's own query method, so the
                    // lookup follows the same routing as an external read.
                    Cursor cursor = query(AoContract.MessageLogContract.buildMsgIdUri(msName), projection, null, null, null);
                    String newMsgStatus = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        String ids = cursor.getString(cursor.getColumnIndex("attached_file_ids"));
                        String statuses = cursor.getString(cursor.getColumnIndex("attached_file_e_sign_status_ind"));
                        // The shared splitter's list is wrapped in an ArrayList because Guava's
                        // splitToList returns an immutable list and statusList is modified below.
                        // idsList is only read, so it is not copied.
                        List<String> idsList = ids != null ? Constants.COMMA_SEPARATED_SPLITTER.splitToList(ids) : new ArrayList<String>();
                        List<String> statusList = statuses != null ? new ArrayList<>(Constants.COMMA_SEPARATED_SPLITTER.splitToList(statuses)) : new ArrayList<String>();
                        int indexToUpdate = -1;
                        // Finds the position of fileId among the attachment ids. indexOf returns
                        // the first occurrence, which is the element the loop stopped at.
                        for (String id : idsList) {
                            if (id.equals(fileId)) {
                                indexToUpdate = idsList.indexOf(id);
                                break;
                            }
                        }
                        // Skips ids with no status at that position. For example, ids "11,12,13"
                        // with statuses "N,N", fileId 13 gives index 2, which is not below size 2,
                        // so nothing changes.
                        if (indexToUpdate < statusList.size() && indexToUpdate != -1) {
                            if (!statusList.get(indexToUpdate).equals(newStatus)) {
                                statusList.set(indexToUpdate, newStatus);
                            }
                        }

                        // Writes only when the joined list differs. Ids "11,12,13", statuses
                        // "N,N,N", fileId "12" and new status "S" give "N,S,N", which is stored.
                        // An unchanged list leaves rowsUpdated 0 and sends no notification.
                        if (!Constants.COMMA_SEPARATED_JOINER.join(statusList).equals(statuses))
                            newMsgStatus = Constants.COMMA_SEPARATED_JOINER.join(statusList);
                    }
                    if (cursor != null)
                        cursor.close();
                    if (newMsgStatus != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("attached_file_e_sign_status_ind", newMsgStatus);

                        rowsUpdated = db.update("message_logs", cv,
                                "mes_id = ?", new String[]{msName});
                        getContext().getContentResolver().notifyChange(uri, null);
                    }

                } else {
                    // Other users' statuses are updated directly in their recipient row, keyed by
                    // file and user name.
                    rowsUpdated = db.update("e_sign_recipient", values,
                            "file_id = ? AND e_sign_user_name = ?",
                            new String[]{fileId, username});
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }

            // Same read-modify-write as the e-sign case, applied to the per-attachment downloaded
            // flags. Flags "0,0", with the file at index 1 and a new value "1", become "0,1".
            case UPDATE_HAS_DOWNLOADED_FLAG: {
                String fileId = AoContract.MessageLogContract.getFileId(uri);
                String msgId = AoContract.MessageLogContract.getMsgId(uri);
                String[] projection = {"attached_file_ids", "attached_file_has_downloaded_flag"};
                String newStatus = values.getAsString("has_downloaded_flag");
                Cursor cursor = query(AoContract.MessageLogContract.buildMsgIdUri(msgId), projection, null, null, null);
                String newMsgStatus = null;
                if (cursor != null && cursor.moveToFirst()) {
                    String ids = cursor.getString(cursor.getColumnIndex("attached_file_ids"));
                    String statuses = cursor.getString(cursor.getColumnIndex("attached_file_has_downloaded_flag"));
                    List<String> idsList = ids != null ? Constants.COMMA_SEPARATED_SPLITTER.splitToList(ids) : new ArrayList<String>();
                    List<String> statusList = statuses != null ? new ArrayList<>(Constants.COMMA_SEPARATED_SPLITTER.splitToList(statuses)) : new ArrayList<String>();
                    // A message with no flag list is left untouched, and the update returns 0.
                    if (statusList.isEmpty()) {
                        cursor.close();
                        // The cursor is closed here because this break leaves the whole switch,
                        // skipping the close further down.
                        break;
                    }
                    int indexToUpdate = -1;
                    for (String id : idsList) {
                        if (id.equals(fileId)) {
                            indexToUpdate = idsList.indexOf(id);
                            break;
                        }
                    }
                    // An id beyond the end of the flag list, or an id not found at all, leaves the
                    // list unchanged.
                    if (indexToUpdate < statusList.size() && indexToUpdate != -1) {
                        statusList.set(indexToUpdate, newStatus);
                    }


                    // Unlike the e-sign case, the joined list is written back whenever the message
                    // row was found and had flags, even if no value changed.
                    newMsgStatus = Constants.COMMA_SEPARATED_JOINER.join(statusList);
                }
                if (cursor != null)
                    cursor.close();
                if (newMsgStatus != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("attached_file_has_downloaded_flag", newMsgStatus);

                    rowsUpdated = db.update("message_logs", cv,
                            "mes_id = ?", new String[]{msgId});
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            }
            case UPDATE_LAST_UPDATE_DATE_IN_MILLIS: {
                String fileId = AoContract.MessageLogContract.getFileIdLastUpdateDataInMillis(uri);
                String relId = AoContract.MessageLogContract.getRelIdLastUpdateDataInMillis(uri);
                // Padding the list with commas and stripping spaces turns "11, 12,13" into
                // ",11,12,13,". Pattern "%,12,%" then matches only whole ids, so file 1 does not
                // match 11 or 12. Every message in the relationship that lists the file is
                // updated.
                rowsUpdated = db.update("message_logs",
                        values,
                        "relationship_id = ? AND ((',' || REPLACE(attached_file_ids, ' ', '') || ',') LIKE ?)",
                        new String[]{relId, "%," + fileId + ",%"});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            // Uri-derived filters from buildSimpleSelection are combined with the caller's
            // selection; unknown codes throw UnsupportedOperationException.
            default: {
                rowsUpdated = buildSimpleSelection(uri).where(selection, selectionArgs).update(db, values);
                // Lets a caller choose which Uri observers hear about, for example a list Uri
                // after updating one row.
                String notificationParam = uri.getQueryParameter(NOTIFICATION_URI);
                if (notificationParam != null) {
                    getContext().getContentResolver().notifyChange(Uri.parse(notificationParam), null);
                } else {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        }
        return rowsUpdated;
    }

    /**
     * Handles two control Uris before the general path. Every delete, including a pure flag
     * change, notifies observers of the request Uri.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int rowsDeleted;
        // Raising the flag before clearing lets a batch running on another thread stop at its next
        // operation. The flag is lowered once every table has been emptied.
        if (AoContract.UsersContract.CONTENT_DUMP_DATA_URI.equals(uri)) {
            setForceCleanPending(true);
            rowsDeleted = cleanDatabase(db);
            setForceCleanPending(false);
        } else if (AoContract.FORCE_CLEAR_PENDING_URI.equals(uri)) {
            // Changes only the flag and deletes nothing. A selection of exactly "Y" raises it, any
            // other text lowers it, and a null selection throws NullPointerException.
            rowsDeleted = 0;
            setForceCleanPending(selection.equals("Y"));
        } else {
            // General deletes use buildSimpleSelection plus the caller's selection. A code with no
            // Uri filter, such as MESSAGE_LOG_REMOVE_ID, deletes every row when the selection is
            // null.
            rowsDeleted = buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Empties each listed table and sums the deleted row counts. The deletes run one by one
     * outside an explicit transaction, so a failure partway leaves the earlier tables already
     * emptied.
     */
    private int cleanDatabase(SQLiteDatabase db) {
        int rowsDeleted = 0;
        rowsDeleted += db.delete("theme_settings", null, null);
        rowsDeleted += db.delete("users", null, null);
        rowsDeleted += db.delete("managed_user_roles", null, null);
        rowsDeleted += db.delete("message_logs", null, null);
        rowsDeleted += db.delete("call_logs", null, null);
        rowsDeleted += db.delete("file_access_logs", null, null);
        rowsDeleted += db.delete("conv_file_access_logs", null, null);
        rowsDeleted += db.delete("account_manage_logs", null, null);
        rowsDeleted += db.delete("text_chat_message_logs", null, null);
        rowsDeleted += db.delete("relationships", null, null);
        rowsDeleted += db.delete("relationship_types", null, null);
        rowsDeleted += db.delete("relationships_members", null, null);
        rowsDeleted += db.delete("files_info", null, null);
        rowsDeleted += db.delete("local_files_path", null, null);
        rowsDeleted += db.delete("vault_load", null, null);
        rowsDeleted += db.delete("search_queries", null, null);
        rowsDeleted += db.delete("converse_history_state", null, null);

        rowsDeleted += db.delete("draft_message", null, null);
        rowsDeleted += db.delete("contact", null, null);
        rowsDeleted += db.delete("attachment", null, null);
        rowsDeleted += db.delete("preview_info", null, null);
        rowsDeleted += db.delete("e_sign_recipient", null, null);
        return rowsDeleted;
    }

    /**
     * All operations share one transaction, so either every operation's result is kept or none is.
     * Each apply call re-enters this provider's insert, update or delete and receives the earlier
     * results for back-references.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Checked before every operation, so a force clean requested mid-batch aborts the
                // batch. The exception skips setTransactionSuccessful, and endTransaction then
                // rolls back the operations already applied.
                if(isForceCleanPending()) {
                    throw new CancelBatchException();
                }
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only when every operation completed without throwing and no force clean
            // interrupted the loop.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs on success and on every exception. Without the success mark, SQLite discards
            // all of the batch's changes.
            db.endTransaction();
        }
    }

    /**
     * Builds the routing table. "#" matches one numeric segment and "*" any one segment, so
     * "message_log/mes_id" cannot be taken by "message_log/#". Paths are matched segment by
     * segment from the authority onward.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Hard-coded authority that every routed Uri must carry for any code to match.
        final String authority = "com.alwaysorg.ao.provider";

        //List of users
        matcher.addURI(authority, "users", USERS);
        matcher.addURI(authority, "users/user/*", USER);
        matcher.addURI(authority, "users/managed", USERS_MANAGED_ALL);
        matcher.addURI(authority, "users/managed/*", USERS_MANAGED_BY_ROLE);
        matcher.addURI(authority, "user_roles", USER_ROLES);

        //for logs
        matcher.addURI(authority, "message_log", MESSAGE_LOGS);
        matcher.addURI(authority, "message_log/#", MESSAGE_LOG_ID);
        matcher.addURI(authority, "message_log/mes_id", MESSAGE_LOG_REMOVE_ID);
        matcher.addURI(authority, "message_log/message_id/#", MESSAGE_LOG_REMOVE_LOCAL_FILES_ID);
        matcher.addURI(authority, "message_log/msg_id/#", MESSAGE_LOG_MSG_ID);
        // Both ids must be numeric for this path to match. A non-numeric file id yields NO_MATCH,
        // and update then throws.
        matcher.addURI(authority, "message_log/msg_id/#/file_id/#", UPDATE_HAS_DOWNLOADED_FLAG);

        matcher.addURI(authority, "message_log/rel_id/#/file_id/#", UPDATE_LAST_UPDATE_DATE_IN_MILLIS);

        matcher.addURI(authority, "message_log/file_id/#", MESSAGE_RECORDED_LOG_ID);

        matcher.addURI(authority, "text_chat_log", TEXT_CHAT_LOGS);
        matcher.addURI(authority, "text_chat_log/#", TEXT_CHAT_LOG_ID);
        matcher.addURI(authority, "text_chat_log/text_msg_id/#", TEXT_CHAT_BY_MES_ID);
        matcher.addURI(authority, "text_chat_log/text_chat/#", TEXT_CHAT_UPDATE_BY_CHAT_ID);
        matcher.addURI(authority, "text_chat_log/relation/#", TEXT_CHAT_REL_ID);
        matcher.addURI(authority, "text_chat_log/mes_ident/*", TEXT_CHAT_MESSAGE_IDENT);

        matcher.addURI(authority, "call_log", CALL_LOGS);
        matcher.addURI(authority, "call_log/#", CALL_LOG_ID);

        matcher.addURI(authority, "file_access_log", FILE_LOGS);
        matcher.addURI(authority, "file_access_log/#", FILE_LOG_ID);
        matcher.addURI(authority, "file_access_log/files_info/#", FILE_LOG_VAULT_ID);
        matcher.addURI(authority, "file_access_log/file_id/#", FILE_ACCESS_FILE_ID);

        matcher.addURI(authority, "conv_file_access_log", CONV_FILE_LOGS);
        matcher.addURI(authority, "conv_file_access_log/#", CONV_FILE_LOG_ID);

        matcher.addURI(authority, "account_manage_log", ACCOUNT_LOGS);
        matcher.addURI(authority, "account_manage_log/#", ACCOUNT_LOG_ID);

        matcher.addURI(authority, "converse_hist_list", CONVERSE_HIST_FIND_BY_TYPE_ITEMS);
        // CONVERSE_HIST_LIST is registered twice, so both this paged path and the solo_relation
        // path below reach the same query branch.
        matcher.addURI(authority, "converse_hist_list/solo_relation/*/page/#", CONVERSE_HIST_LIST);
        matcher.addURI(authority, "converse_hist_list/relation/*/page/#", CONVERSE_REL_HIST_LIST);
        matcher.addURI(authority, "converse_hist_list/*/solo_relation/*", CONVERSE_HIST_LIST);


        matcher.addURI(authority, "relationships", USER_RELATIONS);
        matcher.addURI(authority, "relationships/#", RELATION_BY_ID);
        matcher.addURI(authority, "relationships/favorite_index/#", RELATIONSHIP_FAVORITE_INDEX);
        matcher.addURI(authority, "relationships/colleagues", RELATIONS_COLLEAGUES);
        matcher.addURI(authority, "relationships/clients", RELATIONS_CLIENTS);
        matcher.addURI(authority, "relationships/teams", RELATIONS_TEAMS);
        matcher.addURI(authority, "relationships/all_relations", RELATIONS_ALL);
        matcher.addURI(authority, "relationships/all_contacts", RELATIONS_ALL_CONTACTS);
        matcher.addURI(authority, "relationships/managed", MANAGED_RELATIONS);
        matcher.addURI(authority, "relationships/managed/*", MANAGED_RELATIONS_BY_TYPE);
        matcher.addURI(authority, "relationships/relationships_members/*", RELATIONS_FOR_USER);
        matcher.addURI(authority, "rel_types", RELATIONSHIP_TYPES);
        // Carries a relation id and a numeric managed flag. buildExpandedSelection binds that flag
        // to both is_managed and managed.
        matcher.addURI(authority, "relationships_members/users/*/managed/#", USERS_IN_REL_GROUP);
        matcher.addURI(authority, "relationships_members", RELATION_MEMBERS);

        matcher.addURI(authority, "relationships_members/relation/#/user/*", USER_IN_RELATION);

        matcher.addURI(authority, "files_info", FILES_INFO);
        matcher.addURI(authority, "files_info/#", FILES_INFO_ID);

        matcher.addURI(authority, "files_info/folder/*", FILES_OF_CUR_FOLDER);
        matcher.addURI(authority, "files_info/versioned_files/*", VERSIONED_FILES);

        matcher.addURI(authority, "theme_settings", THEME_SETTINGS);
        matcher.addURI(authority, "draft_messages", DRAFT_MESSAGES);
        matcher.addURI(authority, "draft_messages/#", DRAFT_MESSAGE_ID);
        matcher.addURI(authority, "draft_message", DRAFT);
        matcher.addURI(authority, "draft_message/draft_message", DRAFT_MESSAGE);
        matcher.addURI(authority, "draft_message/draft_attachment", DRAFT_ATTACHMENT);
        matcher.addURI(authority, "draft_message/draft_contact", DRAFT_CONTACT);
        matcher.addURI(authority, "local_file", LOCAL_FILE);
        matcher.addURI(authority, "local_file/#", LOCAL_FILE_ID);
        matcher.addURI(authority, "local_file/local_path", LOCAL_FILE_LOCAL_PATH);

        matcher.addURI(authority, "search_query", SEARCH_QUERY);
        matcher.addURI(authority, "search_query/*", SEARCH_QUERIES_FOR);

        matcher.addURI(authority, "vault_loaded", VAULT_LOADED);

        matcher.addURI(authority, "converse_history_loading_state", CONVERSE_HISTORY_LOADING_STATE);

        matcher.addURI(authority, "preview_info", PREVIEW_INFO);
        matcher.addURI(authority, "preview_info/#", PREVIEW_INFO_FILE_ID);

        matcher.addURI(authority, "e_sign_recipient", E_SIGN_RECIPIENT);
        matcher.addURI(authority, "e_sign_recipient/file_id/*/user/*/msg_id/*", UPDATE_E_SIGN_STATUS);

        return matcher;
    }

    /**
     * Used by update's default branch and by general deletes. It names the table and any key
     * filter taken from the Uri, and unknown codes throw UnsupportedOperationException.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {

            case USERS: {
                return builder.table("users");
            }

            case USER: {
                String user = AoContract.UsersContract.getUserName(uri);
                return builder.table("users").where("user_name = ?", user);
            }

            case RELATION_BY_ID: {
                String relId = AoContract.RelationshipsContract.getId(uri);
                return builder.table("relationships").where("rel_id = ?", relId);
            }

            case MESSAGE_LOG_REMOVE_ID: {
                return builder.table("message_logs");
            }

            // The Uri's id is matched against relationship_id, unlike in buildExpandedSelection.
            // Deleting with a message log id Uri therefore removes every message of that
            // relationship. The other log id cases here follow the same rule.
            case MESSAGE_LOG_ID: {
                String logId = AoContract.MessageLogContract.getLogId(uri);
                return builder.table("message_logs").where("relationship_id = ?", logId);
            }

            case TEXT_CHAT_LOG_ID: {
                String logId = AoContract.TextChatLogContract.getLogId(uri);
                return builder.table("text_chat_message_logs").where("relationship_id = ?", logId);
            }

            case CALL_LOG_ID: {
                String logId = AoContract.FileAccessLogContract.getLogId(uri);
                return builder.table("call_logs").where("relationship_id = ?", logId);
            }

            case E_SIGN_RECIPIENT: {
                return builder.table("e_sign_recipient");
            }
            case FILE_LOG_ID: {
                String logId = AoContract.FileAccessLogContract.getLogId(uri);
                return builder.table("file_access_logs").where("relationship_id = ?", logId);
            }
            case CONV_FILE_LOG_ID: {
                String logId = AoContract.ConvFileAccessLogContract.getLogId(uri);
                return builder.table("conv_file_access_logs").where("relationship_id = ?", logId);
            }

            case ACCOUNT_LOG_ID: {
                String logId = AoContract.AccountManageLogContract.getLogId(uri);
                return builder.table("account_manage_logs").where("relationship_id = ?", logId);
            }

            case TEXT_CHAT_LOGS: {
                return builder.table("text_chat_message_logs");
            }

            case USER_RELATIONS: {
                return builder.table("relationships");
            }

            case RELATION_MEMBERS: {
                return builder.table("relationships_members");
            }

            case FILES_INFO: {
                return builder.table("files_info");
            }

            case FILES_INFO_ID: {
                String fileInfoId = AoContract.FilesInfoContract.getId(uri);
                return builder.table("files_info").where("file_info_id = ?", fileInfoId);
            }

            // Narrows the members table to one user within one relationship, using two where calls
            // with one bound value each.
            case USER_IN_RELATION: {
                String relId = AoContract.RelationshipMembersContract.getRelationId(uri);
                String userName = AoContract.RelationshipMembersContract.getRelatedUserName(uri);
                return builder.table("relationships_members").where(
                        "relationship_id = ?",
                        relId).where("user_id = ?", userName);
            }

            case THEME_SETTINGS: {
                return builder.table("theme_settings");
            }

            case DRAFT_MESSAGES: {
                return builder.table("draft_messages");
            }

            case DRAFT_MESSAGE_ID: {
                String id = AoContract.DraftMessagesContract.getId(uri);
                return builder.table("draft_messages").where("_id = ?", id);
            }

            case TEXT_CHAT_UPDATE_BY_CHAT_ID: {
                String chatId = AoContract.TextChatLogContract.getChatId(uri);
                return builder.table("text_chat_message_logs").where("chat_id = ?", chatId);
            }

            case LOCAL_FILE: {
                return builder.table("local_files_path");
            }

            case LOCAL_FILE_LOCAL_PATH: {
                return builder.table("local_files_path");
            }

            case DRAFT_MESSAGE: {
                return builder.table("draft_message");
            }

            case DRAFT_CONTACT: {
                return builder.table("contact");
            }

            case DRAFT_ATTACHMENT: {
                return builder.table("attachment");
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Used only by query's default branch. The log id cases join relationships and users so that
     * each row carries the relationship and sender or initiator columns along with the log's own.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case USERS: {
                return builder.table("users");
            }
            case USER: {
                final String session = AoContract.UsersContract.getUserName(uri);
                return builder.table("users").where("user_name = ?", session);
            }
            case USER_ROLES: {
                return builder.table("managed_user_roles");
            }
            // For MESSAGE_LOG_ID the Uri's id is matched against mes_id here, while the simple
            // selection uses relationship_id. The join adds the relationship and sender user
            // columns.
            case MESSAGE_LOG_ID: {
                final String lastSegment = AoContract.MessageLogContract.getLogId(uri);
                return builder.table("message_logs LEFT OUTER JOIN relationships ON relationship_id = rel_id LEFT OUTER JOIN users ON sender_user_name = user_name").where("mes_id = ?", lastSegment);
            }
            case MESSAGE_LOG_REMOVE_LOCAL_FILES_ID: {
                String msgId = AoContract.MessageLogContract.getDeletedIdForLocalFiles(uri);
                return builder.table("message_logs").where("mes_id = ? ", msgId);
            }
            case MESSAGE_LOG_MSG_ID: {
                String msgId = AoContract.MessageLogContract.getMsgId(uri);
                return builder.table("message_logs").where("mes_id = ? ", msgId);
            }
            case TEXT_CHAT_MESSAGE_IDENT: {
                String mesIdentId = AoContract.TextChatLogContract.getTextChatIdent(uri);
                return builder.table("text_chat_message_logs").where("mes_ident = ?", mesIdentId);
            }
            case MESSAGE_RECORDED_LOG_ID: {
                final String file_id = uri.getLastPathSegment();
                return builder.table("message_logs").where("file_id = ?", file_id);
            }
            case CALL_LOG_ID: {
                String logId = AoContract.CallLogContract.getLogId(uri);
                return builder.table("call_logs LEFT OUTER JOIN relationships ON relationship_id = rel_id LEFT OUTER JOIN users ON initiator_name = user_name").where("event_id = ?", logId);
            }
            case FILE_LOGS: {
                return builder.table(AoDatabase.Tables.FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES);
            }
            case FILE_LOG_ID: {
                String file_id = AoContract.FileAccessLogContract.getLogId(uri);
                return builder.table(AoDatabase.Tables.FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES).where("hist_id = ?", file_id);
            }
            case FILE_LOG_VAULT_ID: {
                String file_id = AoContract.FileAccessLogContract.getVaultFileId(uri);
                return builder.table(AoDatabase.Tables.FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES).where("file_id = ?", file_id);
            }
            case CONV_FILE_LOG_ID: {
                String file_id = AoContract.ConvFileAccessLogContract.getLogId(uri);
                return builder.table(AoDatabase.Tables.CONV_FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES).where("hist_id = ?", file_id);
            }
            case ACCOUNT_LOGS: {
                return builder.table("account_manage_logs");
            }
            case ACCOUNT_LOG_ID: {
                String file_id = AoContract.AccountManageLogContract.getLogId(uri);
                return builder.table("account_manage_logs").where("hist_id = ?", file_id);
            }

            // The plain relationships listing is limited to rows with is_managed 0, before the
            // caller's selection is applied.
            case USER_RELATIONS: {
                return builder.table("relationships").where("is_managed =0");
            }

            case RELATION_BY_ID: {
                String relId = AoContract.RelationshipsContract.getId(uri);
                return builder.table("relationships").where("rel_id = ?", relId);
            }

            case RELATIONSHIP_FAVORITE_INDEX: {
                String relFavoriteId = AoContract.RelationshipsContract.getIdFromFavoriteIndexUri(uri);
                return builder.table("relationships").where("rel_id = ?", relFavoriteId);
            }

            // Relationship types exclude the SOLO type ident from every read.
            case RELATIONSHIP_TYPES: {
                return builder.table("relationship_types").where("rel_type_ident != 'SOLO'");
            }
            // The same managed value filters both the relationship's is_managed and the
            // membership's managed column. The relation id selects the group.
            case USERS_IN_REL_GROUP: {
                String relId = AoContract.RelationshipMembersContract.getRelationId(uri);
                String managed = AoContract.RelationshipMembersContract.getManagedFlag(uri);
                return builder.table("relationships LEFT OUTER JOIN relationships_members ON rel_id = relationship_id LEFT OUTER JOIN users ON user_id = user_name").
                        where("relationship_id = ?", relId).
                        where("is_managed = ?", managed).
                        where("managed = ?", managed);
            }

            case FILES_OF_CUR_FOLDER: {
                String id = AoContract.FilesInfoContract.getCurFolderId(uri);
                return builder.table("files_info").where("par_folder_id = ? ", id);
            }

            case THEME_SETTINGS: {
                return builder.table("theme_settings");
            }

            case TEXT_CHAT_LOGS: {
                return builder.table("text_chat_message_logs");
            }

            case TEXT_CHAT_LOG_ID: {
                String chat_Id = AoContract.TextChatLogContract.getLogId(uri);
                return builder.table("text_chat_message_logs LEFT OUTER JOIN relationships ON relationship_id = rel_id LEFT OUTER JOIN users ON sender_user_name = user_name").where("chat_id = ?", chat_Id);
            }

            case TEXT_CHAT_BY_MES_ID: {
                String msgId = AoContract.TextChatLogContract.getChatId(uri);
                return builder.table("text_chat_message_logs LEFT OUTER JOIN relationships ON relationship_id = rel_id LEFT OUTER JOIN users ON sender_user_name = user_name").where("mes_id = ?", msgId);
            }

            case TEXT_CHAT_REL_ID: {
                String relId = AoContract.TextChatLogContract.getRelId(uri);
                return builder.table("text_chat_message_logs").where("relationship_id = ?", relId);
            }

            case LOCAL_FILE_ID: {
                String fileId = AoContract.LocalFileInfoContract.getId(uri);
                return builder.table("local_files_path").where("file_id = ? ", fileId);
            }

            case LOCAL_FILE: {
                return builder.table("local_files_path");
            }

            case VERSIONED_FILES: {
                String fileId = AoContract.FilesInfoContract.getCurVersionedFileId(uri);
                return builder.table("files_info").where("curr_versioned_file_id = ? ", fileId);
            }

            case SEARCH_QUERIES_FOR: {
                String searchTag = AoContract.SearchQueriesContract.getSearchType(uri);
                return builder.table("search_queries").where("search_tag = ? ", searchTag);
            }

            case VAULT_LOADED: {
                return builder.table("vault_load");
            }

            case PREVIEW_INFO: {
                return builder.table("preview_info");
            }

            case PREVIEW_INFO_FILE_ID: {
                final String fileId = AoContract.PreviewInfoContract.getId(uri);
                return builder.table("preview_info").where("file_id = ? ", fileId);
            }

            case DRAFT_MESSAGES: {
                return builder.table("draft_messages");
            }

            case E_SIGN_RECIPIENT: {
                return builder.table("e_sign_recipient");
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }


    /**
     * Tries a plain insert first. On a constraint failure it updates through this provider's
     * update method, using the same Uri and a selection on the unique column. Returns the new row
     * id, or -1 when it updated instead.
     */
    private long insertOrUpdate(SQLiteDatabase db, Uri uri, String table, ContentValues values, String uniqueFieldColumnName)
            throws SQLiteException {
        long insertedId;
        try {
            insertedId = db.insertOrThrow(table, null, values);
        } catch (SQLiteConstraintException e) {
            // The selection built here is used only by update branches that honor the caller's
            // selection. For TEXT_CHAT_MESSAGE_IDENT, update ignores it and takes the identifier
            // from the Uri.
            int rowsUpdated = update(uri, values, uniqueFieldColumnName + "=?",
                    new String[]{values.getAsString(uniqueFieldColumnName)});
            // If no row matched either, the original constraint exception is rethrown, so the
            // caller sees the insert failure.
            if (rowsUpdated == 0) {
                throw e;
            }
            // -1 signals to the caller that an existing row was updated rather than a new one
            // created.
            insertedId = -1;
        }
        return insertedId;
    }
}
