/*
 * Defines the local SQLite schema for the provider and moves older database files forward to it.
 * SQLiteOpenHelper calls onCreate on a file with no schema and onUpgrade when the stored version
 * is below DATABASE_VERSION. Both run inside a single transaction, so a statement that throws
 * leaves the file at its old version. onUpgrade walks numbered steps in ascending order, and the
 * private create helpers are shared with onCreate so both paths issue the same DDL for those
 * tables. The nested Tables interface holds table names and prebuilt LEFT OUTER JOIN clauses for
 * queries elsewhere.
 */
package com.fenvonia.ao.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opening the database through getWritableDatabase or getReadableDatabase is what triggers
 * onCreate or onUpgrade; nothing is opened until then.
 */
public class AoDatabase extends SQLiteOpenHelper {

    /**
     * File name under the app's databases directory, passed to the helper in the constructor.
     */
    public static final String DATABASE_NAME = "ao.db";
    /**
     * Stored in the file's user_version. It must equal the highest step constant below: each step
     * leaves oldVersion at its constant, and the last step leaves it at 38. Raising this without
     * adding a matching step makes onUpgrade drop every listed table and rebuild through onCreate.
     */
    private static final int DATABASE_VERSION = 38;

    /**
     * Each VER_ constant is the schema version in which one change arrived. onUpgrade tests them
     * in ascending numeric order in its own code, so the order of these declarations has no
     * effect.
     */
    private static final int VER_MESSAGE_ATTACHMENTS_UPDATE = 5;
    private static final int VER_INITIAL = 3;
    private static final int VER_ADDED_DRAFT_MESSAGE_ATTACHMENTS = 4;
    private static final int VER_SEARCH_QUERIES = 6;
    private static final int VER_ADDED_RECORDED_CALL_STATE_COLUMN = 7;
    private static final int VER_ADDED_FAVORITE_TO_RELATIONSHIP = 8;
    private static final int VER_ADDED_FILES_INFO_UPLOADED_DATE = 9;
    private static final int VER_ADDED_FILES_INFO_UPLOADED_DATE_IN_MILLIS = 10;
    private static final int VER_ADDED_FILES_INFO_LOCAL_PATH = 11;
    private static final int VER_ADDED_FILES_INFO_MARK_AS_REMOVED = 12;
    private static final int VER_ADDED_USER_INFO_REG_DEF_RELATIONSHIP_IND = 13;
    private static final int VER_ADDED_COMPANY_FLAG = 14;
    private static final int VER_ADDED_RELATIONSHIP_NAME_ENTERED = 15;
    private static final int VER_ADDED_USER_NON_EDIT_FIELDS = 16;
    private static final int VER_ADDED_CONVERSE_HISTORY_LOADING_STATE = 17;
    private static final int VER_ADDED_VAULT_LOADED_TABLE = 18;
    private static final int VER_ADDED_DRAFT_MESSAGE_PREPARED_MESSAGE_ID = 19;
    private static final int VER_ADDED_USER_STATUS_IN_RELATION = 20;
    private static final int VER_RENAMED_COLUMN_IN_LOCAL_FILES_TABLE = 21;
    private static final int VER_ADDED_USER_INFO_REG_CODE_NEW_DEVICE_FLAG = 22;
    private static final int VER_ADDED_LOCAL_PREVIEWS_TABLE = 23;
    private static final int VER_ADDED_LOCAL_FILES_PATH_NAME = 24;
    private static final int VER_ADDED_CONVERSE_HISTORY_DIALOG_STATE = 25;
    private static final int VER_REMOVE_LOCAL_PREVIEWS_TABLE = 26;
    private static final int VER_ADD_PREVIEW_INFO_TABLE = 27;
    private static final int VER_ADDED_RELATION_NEED_DELETE_FIELD = 28;
    private static final int VER_ADD_CAN_DELETE_FLAG_TO_MESSAGE_LOGS = 29;
    private static final int VER_ADDED_VAULT_FILE_VERSIONED = 30;
    private static final int VER_ADDED_MESSAGE_LOGS_ATTACHED_REQ_E_SIGN_FLAGS = 31;
    private static final int VER_ADDED_MESSAGE_LOGS_ATTACHED_E_SIGN_COLUMNS = 32;
    private static final int VER_ADDED_E_SIGN_RECIPIENT_TABLE = 33;
    private static final int VER_ADDED_MANAGED_REL_ID_NAME = 34;
    private static final int VER_ADDED_MANAGED_USER_2_DISPLAY_NAME = 35;
    private static final int VER_ADDED_FILE_UPDATE_DATA = 36;
    private static final int VER_ADDED_DRAFT_TABLES = 37;
    private static final int VER_ADDED_PHONE_NUMBER_INFO = 38;


    /**
     * The null cursor factory gives the default cursors. Only the name and version are recorded
     * here; the file is opened on the first get*Database call.
     */
    public AoDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once for a file with no schema and builds the main tables with the columns that the
     * upgrade steps add later. Because the helper then records DATABASE_VERSION, none of the
     * onUpgrade steps run for this file afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT IGNORE on user_name drops a second insert for a user already stored and
        // keeps the existing row. Refreshing a known user therefore needs an UPDATE, not an
        // insert.
        db.execSQL("CREATE TABLE " + Tables.USERS + " ( "
                + "user_name TEXT NOT NULL,"
                + "user_role TEXT NOT NULL,"
                + "user_role_name TEXT,"
                + "personal_name TEXT,"
                + "email TEXT,"
                + "second_email TEXT,"
                + "system_email TEXT,"
                + "req_def_relation_ind TEXT DEFAULT N,"
                + "req_code_new_device_flag TEXT,"
                + "user_non_edit_field_list TEXT,"
                + "contact_hours TEXT,"
                + "address TEXT,"
                + "phone_numbers TEXT,"
                + "country_code TEXT,"
                + "country_code_alpha TEXT,"
                + "edit_number TEXT,"
                + "complany_id TEXT,"
                + "company_ident TEXT,"
                + "company_name TEXT,"
                + "company_type TEXT,"
                + "is_online INTEGER DEFAULT 0,"
                + "user_rights TEXT,"
                + "company_flag TEXT DEFAULT Y,"
                + "UNIQUE (user_name) ON CONFLICT IGNORE"
                + ");");

        // ON CONFLICT REPLACE deletes the stored row and inserts the new one, so inserting an
        // existing user_role_ident with a new name leaves just the newer name.
        db.execSQL("CREATE TABLE " + Tables.MANAGED_USER_ROLES + " ( "
                + "user_role_ident TEXT NOT NULL,"
                + "user_role_name TEXT, "
                + "UNIQUE (user_role_ident) ON CONFLICT REPLACE"
                + ");");

        // _id is a local row key, and AUTOINCREMENT never reuses an id. Re-inserting a message
        // with a known mes_id is ignored, so the stored row keeps its flagged, read and notes
        // values.
        db.execSQL("CREATE TABLE " + Tables.MESSAGE_LOGS + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "mes_id TEXT,"
                + "mes_ident TEXT,"
                + "mes_type TEXT,"
                + "mes_body TEXT,"
                + "mes_body_preview TEXT,"
                + "mes_subject TEXT,"
                + "sent_status TEXT,"
                + "role_ind TEXT,"
                + "time INTEGER,"
                + "sender_user_name TEXT,"
                + "sender_display_name TEXT,"
                + "recipients TEXT,"
                + "record_mes_type TEXT,"
                + "mes_status TEXT,"
                + "mes_duration INTEGER,"
                + "record_file_state TEXT,"
                + "flagged TEXT DEFAULT N,"
                + "read TEXT DEFAULT N,"
                + "notes TEXT,"
                + "file_id TEXT,"
                + "file_name TEXT,"
                + "req_esign_flag TEXT,"
                + "keywords TEXT,"
                + "attached_file_ids TEXT,"
                + "attached_file_names TEXT,"
                + "attached_vault_file_ids TEXT,"
                + "attached_file_req_e_sign_flag TEXT,"
                + "attached_file_e_sign_status_ind TEXT  DEFAULT N,"
                + "attached_file_e_sign_status_time_utc TEXT  DEFAULT NULL,"
                + "attached_file_has_downloaded_flag TEXT  DEFAULT N,"
                + "attached_file_e_sign_ip_address TEXT  DEFAULT NULL,"
                + "attached_file_e_sign_access_desc TEXT DEFAULT NULL,"
                + "chat_messsages_id INTEGER,"
                + "chat_id TEXT,"
                + "relationship_id INTEGER,"
                + "can_delete_flag TEXT DEFAULT N,"
                + "last_update_attachments_date_in_millis TEXT DEFAULT 0,"

                + " UNIQUE (mes_id) ON CONFLICT IGNORE"
                + ");");

        // event_id plays the role mes_id plays in message_logs: a second insert of the same event
        // is dropped and the first row stays.
        db.execSQL("CREATE TABLE " + Tables.CALL_LOGS + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_id TEXT,"
                + "event_type TEXT,"
                + "media_type TEXT,"
                + "status TEXT,"
                + "event_role TEXT,"
                + "start_time INTEGER,"
                + "duration INTEGER,"
                + "answered_ind TEXT,"
                + "initiator_name TEXT,"
                + "record_flag TEXT,"
                + "conf_call_ind TEXT,"
                + "receivers TEXT,"
                + "flagged TEXT DEFAULT N,"
                + "read TEXT DEFAULT N,"
                + "notes TEXT,"
                + "file_id TEXT,"
                + "file_name TEXT,"
                + "accessible_ind TEXT,"
                + "record_file_state TEXT,"
                + "keywords TEXT,"
                + "relationship_id INTEGER,"

                + " UNIQUE (event_id) ON CONFLICT IGNORE"
                + ");");

        // file_parent_folder_id is -1 when no folder is supplied. A repeated hist_id is ignored on
        // insert.
        db.execSQL("CREATE TABLE " + Tables.FILE_ACCESS_LOGS + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "hist_id TEXT,"
                + "accessed_by TEXT,"
                + "access_ind TEXT,"
                + "access_sub_ind TEXT,"
                + "access_date INTEGER,"
                + "user_role_ind TEXT,"
                + "file_id TEXT,"
                + "file_name TEXT,"
                + "full_name TEXT,"
                + "local_path TEXT,"
                + "file_type TEXT,"
                + "file_parent_folder_id INTEGER DEFAULT -1,"
                + "flagged TEXT DEFAULT N,"
                + "read TEXT DEFAULT N,"
                + "notes TEXT,"
                + "info_after_change TEXT,"
                + "info_before_change TEXT,"
                + "keywords TEXT,"
                + "relationship_id INTEGER"

                + ", UNIQUE (hist_id) ON CONFLICT IGNORE"
                + ");");


        // Carries the same columns as file_access_logs plus associated_conv_id and
        // associated_conv_type, so both tables fit the shared FILE_LOGS join template in Tables.
        db.execSQL("CREATE TABLE " + Tables.CONV_FILE_ACCESS_LOGS + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "hist_id TEXT,"
                + "accessed_by TEXT,"
                + "access_ind TEXT,"
                + "access_sub_ind TEXT,"
                + "access_date INTEGER,"
                + "user_role_ind TEXT,"
                + "file_id TEXT,"
                + "file_name TEXT,"
                + "full_name TEXT,"
                + "local_path TEXT,"
                + "file_type TEXT,"
                + "file_parent_folder_id INTEGER DEFAULT -1,"
                + "flagged TEXT DEFAULT N,"
                + "read TEXT DEFAULT N,"
                + "notes TEXT,"
                + "info_after_change TEXT,"
                + "info_before_change TEXT,"
                + "keywords TEXT,"
                + "relationship_id INTEGER,"
                + "associated_conv_id TEXT,"
                + "associated_conv_type TEXT"

                + ", UNIQUE (hist_id) ON CONFLICT IGNORE"
                + ");");

        // Keyed on hist_id with IGNORE. The four display-name columns arrive through upgrade steps
        // 34 and 35 on older files.
        db.execSQL("CREATE TABLE " + Tables.ACCOUNT_MANAGE_LOGS + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "hist_id TEXT,"
                + "managed_by TEXT,"
                + "manage_ind TEXT,"
                + "manage_sub_ind TEXT,"
                + "managed_date INTEGER,"
                + "user_role_ind TEXT,"
                + "flagged TEXT DEFAULT N,"
                + "read TEXT DEFAULT N,"
                + "notes TEXT,"
                + "managed_user TEXT,"
                + "managed_rel_id INTEGER,"
                + "keywords TEXT,"
                + "relationship_id INTEGER,"
                + "managed_rel_id_name TEXT,"
                + "managed_user_display_name TEXT,"
                + "managed_by_display_name TEXT,"
                + "managed_user_2_display_name TEXT DEFAULT NULL,"

                + " UNIQUE (hist_id) ON CONFLICT IGNORE"
                + ");");


        // The table declares no primary key and no UNIQUE constraint, so the schema does not hold
        // rel_id to one row. The *_count_total counters start at 0 and need_delete starts at 0.
        db.execSQL("CREATE TABLE " + Tables.RELATIONSHIPS + " ( "
                + "rel_id INTEGER,"
                + "type_ident TEXT,"
                + "display_name TEXT,"
                + "status TEXT,"
                + "UserStatusInRel TEXT,"
                + "is_managed INTEGER DEFAULT 0,"
                + "scope_id TEXT,"
                + "is_favorite TEXT DEFAULT N,"
                + "is_client_default TEXT DEFAULT N,"
                + "name_entered TEXT DEFAULT N,"
                + "calls_count_total INTEGER DEFAULT 0,"
                + "text_chat_count_total INTEGER DEFAULT 0,"
                + "message_count_total INTEGER DEFAULT 0,"
                + "file_access_count_total INTEGER DEFAULT 0,"
                + "need_delete INTEGER DEFAULT 0,"
                + "account_manage_count_total INTEGER DEFAULT 0"
                + ");");

        // Unlike message_logs, a duplicate mes_ident here uses REPLACE: the old row is deleted and
        // a new one inserted with a fresh _id. Any column not supplied falls back to its default,
        // for example flagged and read back to N.
        db.execSQL("CREATE TABLE " + Tables.TEXT_CHAT_MESSAGE_LOGS + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "mes_id TEXT,"
                + "mes_body TEXT,"
                + "mes_body_preview TEXT,"
                + "mes_ident TEXT,"
                + "sent_status TEXT,"
                + "role_ind TEXT,"
                + "time INTEGER,"
                + "sender_user_name TEXT,"
                + "sender_display_name TEXT,"
                + "recipients TEXT,"
                + "flagged TEXT DEFAULT N,"
                + "read TEXT DEFAULT N,"
                + "notes TEXT,"
                + "keywords TEXT,"
                + "attached_file_ids TEXT,"
                + "attached_file_names TEXT,"
                + "chat_id TEXT,"
                + "relationship_id INTEGER,"
                + "last_update_attachments_date_in_millis TEXT DEFAULT 0,"

                + " UNIQUE (mes_ident) ON CONFLICT REPLACE"
                + ");");

        // REPLACE on rel_type_ident, so the last name inserted for a type is kept.
        db.execSQL("CREATE TABLE " + Tables.RELATIONSHIP_TYPES + " ( "
                + "rel_type_ident TEXT NOT NULL,"
                + "rel_type_name TEXT, "
                + "UNIQUE (rel_type_ident) ON CONFLICT REPLACE"
                + ");");

        // No key is declared. Rows link relationship_id to relationships.rel_id and user_id to
        // users.user_name through the join strings in Tables.
        db.execSQL("CREATE TABLE " + Tables.RELATIONSHIPS_MEMBERS + " ( "
                + "relationship_id INTEGER,"
                + "user_id INTEGER,"
                + "managed INTEGER DEFAULT 0"
                + ");");

        // REPLACE on file_info_id rewrites the whole row. Columns such as local_path or
        // mark_as_removed that the new insert omits become NULL or their default, not the old
        // value.
        db.execSQL("CREATE TABLE " + Tables.FILES_INFO + " ( "
                + "file_info_id TEXT NOT NULL,"
                + "type TEXT,"
                + "name TEXT,"
                + "size_mb REAL,"
                + "file_info_full_name TEXT,"
                + "par_folder_id INTEGER DEFAULT -1,"
                + "access_right TEXT,"
                + "preview_ind TEXT,"
                + "relation_id INTEGER,"
                + "uploaded_date TEXT,"
                + "uploaded_date_in_millis TEXT,"
                + "local_path TEXT,"
                + "mark_as_removed TEXT,"
                + "versioned_ind TEXT DEFAULT N,"
                + "curr_versioned_file_id TEXT,"
                + "versioned_no INTEGER DEFAULT 0,"
                + "versioned_text TEXT,"
                + "last_update_date_in_millis TEXT DEFAULT 0,"

                + " UNIQUE (file_info_id) ON CONFLICT REPLACE"
                + ");");

        // _id defaults to 0 and is UNIQUE with REPLACE, so every insert that omits _id replaces
        // the row with _id 0. Two such inserts leave one row holding the second set of colours.
        db.execSQL("CREATE TABLE " + Tables.THEME_SETTINGS + " ( "
                + "_id INTEGER DEFAULT 0,"
                + "background_color TEXT NOT NULL,"
                + "border_color TEXT NOT NULL,"
                + "border_color_disabled TEXT NOT NULL,"
                + "color TEXT NOT NULL,"
                + "color_disabled TEXT NOT NULL,"
                + "color_nav_button TEXT NOT NULL,"
                + "color_nav_button_highlight TEXT NOT NULL,"
                + "logo_root TEXT NOT NULL,"
                + "logo_alpha FLOAT DEFAULT 0.1,"
                + "slider_range_background_color TEXT NOT NULL,"
                + "widget_active_background_color TEXT NOT NULL,"
                + "widget_hover_background_color TEXT NOT NULL,"

                + " UNIQUE (_id) ON CONFLICT REPLACE"
                + ");");

        // Upgraded files lose this table at step VER_ADDED_DRAFT_TABLES, while a file created here
        // keeps it alongside the tables from createDraftTables.
        db.execSQL("CREATE TABLE " + Tables.DRAFT_MESSAGES + " ( "
                + "_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "message_type TEXT NOT NULL,"
                + "message_subject TEXT NOT NULL,"
                + "message_text TEXT NOT NULL,"
                + "message_date INTEGER,"
                + "message_attaches TEXT,"
                + "message_nullable_subject TEXT,"
                + "prepared_message_id TEXT,"
                + "relation_id INTEGER"
                + ");");

        // false because a fresh file has no local_files table to copy from.
        createLocalFilesTable(db, false);
        createSearchQueriesTable(db);
        createVaultLoadTable(db);
        createConverseHistoryLoadingStateTable(db);
        createPreviewInfoTable(db);
        createESignRecipientTable(db);
        createDraftTables(db);
    }

    /**
     * Each step compares oldVersion with one constant, applies its DDL and raises oldVersion to
     * that constant, so steps run cumulatively from the stored version. For example, a file at 35
     * runs just the 36, 37 and 38 steps. startVersion keeps the original value for steps whose
     * statement depends on whether a table existed before this run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is reassigned by every step, so the stored starting version has to be
        // captured before any step runs.
        final int startVersion = oldVersion;
        // Both draft columns arrive in one step, so a file at version 3 gets both before any later
        // step.
        if (oldVersion < VER_ADDED_DRAFT_MESSAGE_ATTACHMENTS) {
            db.execSQL("ALTER TABLE " + Tables.DRAFT_MESSAGES + " ADD COLUMN message_attaches TEXT");
            db.execSQL("ALTER TABLE " + Tables.DRAFT_MESSAGES + " ADD COLUMN message_nullable_subject TEXT");
            oldVersion = VER_ADDED_DRAFT_MESSAGE_ATTACHMENTS;
        }
        // Adds the same column to both message tables so both can carry attachment names.
        if (oldVersion < VER_MESSAGE_ATTACHMENTS_UPDATE) {
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN attached_file_names TEXT");
            db.execSQL("ALTER TABLE " + Tables.TEXT_CHAT_MESSAGE_LOGS + " ADD COLUMN attached_file_names TEXT");
            oldVersion = VER_MESSAGE_ATTACHMENTS_UPDATE;
        }

        if (oldVersion < VER_SEARCH_QUERIES) {
            // add table for recent search queries
            createSearchQueriesTable(db);
            oldVersion = VER_SEARCH_QUERIES;
        }

        // Existing call rows get NULL for record_file_state, since no default is given.
        if(oldVersion < VER_ADDED_RECORDED_CALL_STATE_COLUMN) {
            db.execSQL("ALTER TABLE " + Tables.CALL_LOGS + " ADD COLUMN record_file_state TEXT");
            oldVersion = VER_ADDED_RECORDED_CALL_STATE_COLUMN;
        }

        // Existing relationships read as N for is_favorite through the column default.
        if (oldVersion < VER_ADDED_FAVORITE_TO_RELATIONSHIP) {
            db.execSQL("ALTER TABLE " + Tables.RELATIONSHIPS + " ADD COLUMN is_favorite TEXT DEFAULT N");
            oldVersion = VER_ADDED_FAVORITE_TO_RELATIONSHIP;
        }

        // The three files_info steps at 9, 10 and 11 run in sequence for a file below 9, adding
        // uploaded_date, uploaded_date_in_millis and local_path in that order.
        if (oldVersion < VER_ADDED_FILES_INFO_UPLOADED_DATE) {
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN uploaded_date TEXT");
            oldVersion = VER_ADDED_FILES_INFO_UPLOADED_DATE;
        }

        if (oldVersion < VER_ADDED_FILES_INFO_UPLOADED_DATE_IN_MILLIS) {
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN uploaded_date_in_millis TEXT");
            oldVersion = VER_ADDED_FILES_INFO_UPLOADED_DATE_IN_MILLIS;
        }

        if (oldVersion < VER_ADDED_FILES_INFO_LOCAL_PATH) {
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN local_path TEXT");
            oldVersion = VER_ADDED_FILES_INFO_LOCAL_PATH;
        }

        if (oldVersion < VER_ADDED_FILES_INFO_MARK_AS_REMOVED) {
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN mark_as_removed TEXT");
            oldVersion = VER_ADDED_FILES_INFO_MARK_AS_REMOVED;
        }

        // One step changes two tables: users gains req_def_relation_ind and relationships gains
        // is_client_default, both defaulting to N.
        if (oldVersion < VER_ADDED_USER_INFO_REG_DEF_RELATIONSHIP_IND) {
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN req_def_relation_ind TEXT DEFAULT N");
            db.execSQL("ALTER TABLE " + Tables.RELATIONSHIPS + " ADD COLUMN is_client_default TEXT DEFAULT N");
            oldVersion = VER_ADDED_USER_INFO_REG_DEF_RELATIONSHIP_IND;
        }

        // Existing users read as Y for company_flag, matching the default in onCreate.
        if (oldVersion < VER_ADDED_COMPANY_FLAG) {
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN company_flag TEXT DEFAULT Y");
            oldVersion = VER_ADDED_COMPANY_FLAG;
        }

        if (oldVersion < VER_ADDED_RELATIONSHIP_NAME_ENTERED) {
            db.execSQL("ALTER TABLE " + Tables.RELATIONSHIPS + " ADD COLUMN name_entered TEXT DEFAULT N");
            oldVersion = VER_ADDED_RELATIONSHIP_NAME_ENTERED;
        }

        if (oldVersion < VER_ADDED_USER_NON_EDIT_FIELDS) {
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN user_non_edit_field_list TEXT");
            oldVersion = VER_ADDED_USER_NON_EDIT_FIELDS;
        }

        // Creates the table with first_load already present, which is why step 25 later tests
        // startVersion before altering it.
        if (oldVersion < VER_ADDED_CONVERSE_HISTORY_LOADING_STATE) {
            createConverseHistoryLoadingStateTable(db);
            oldVersion = VER_ADDED_CONVERSE_HISTORY_LOADING_STATE;
        }

        if (oldVersion < VER_ADDED_VAULT_LOADED_TABLE) {
            createVaultLoadTable(db);
            oldVersion = VER_ADDED_VAULT_LOADED_TABLE;
        }

        // Alters draft_messages, which step 37 drops again, so the column matters only for files
        // that stop between 19 and 36.
        if (oldVersion < VER_ADDED_DRAFT_MESSAGE_PREPARED_MESSAGE_ID) {
            db.execSQL("ALTER TABLE " + Tables.DRAFT_MESSAGES + " ADD COLUMN prepared_message_id TEXT");
            oldVersion = VER_ADDED_DRAFT_MESSAGE_PREPARED_MESSAGE_ID;
        }

        if (oldVersion < VER_ADDED_USER_STATUS_IN_RELATION) {
            db.execSQL("ALTER TABLE " + Tables.RELATIONSHIPS + " ADD COLUMN UserStatusInRel TEXT");
            oldVersion = VER_ADDED_USER_STATUS_IN_RELATION;
        }

        // Creates local_files_path, copies rows out of local_files and drops local_files. This
        // step requires local_files to exist in the file; if it does not, the INSERT throws and
        // the whole upgrade transaction rolls back.
        if (oldVersion < VER_RENAMED_COLUMN_IN_LOCAL_FILES_TABLE) {
            createLocalFilesTable(db, true);
            oldVersion = VER_RENAMED_COLUMN_IN_LOCAL_FILES_TABLE;
        }

        if (oldVersion < VER_ADDED_USER_INFO_REG_CODE_NEW_DEVICE_FLAG) {
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN req_code_new_device_flag TEXT DEFAULT N");
            oldVersion = VER_ADDED_USER_INFO_REG_CODE_NEW_DEVICE_FLAG;
        }

        // A file starting below 23 creates local_previews here and drops it again at step 26 in
        // the same run.
        if (oldVersion < VER_ADDED_LOCAL_PREVIEWS_TABLE) {
            createLocalPreviewsTable(db);
            oldVersion = VER_ADDED_LOCAL_PREVIEWS_TABLE;
        }

        if (oldVersion < VER_ADDED_LOCAL_FILES_PATH_NAME) {
            // Starting at 21 or above, local_files_path already existed before this run and gets
            // name through ALTER. Starting at 20, step 21 just created it with name included, and
            // a second ADD COLUMN would fail with a duplicate column error.
            if (startVersion >= VER_RENAMED_COLUMN_IN_LOCAL_FILES_TABLE)
                db.execSQL("ALTER TABLE " + Tables.LOCAL_FILES_PATH + " ADD COLUMN name TEXT");
            oldVersion = VER_ADDED_LOCAL_FILES_PATH_NAME;
        }

        if (oldVersion < VER_ADDED_CONVERSE_HISTORY_DIALOG_STATE) {
            // Starting at 17 or above, the table existed, so first_load is added with default 0
            // and existing rows read 0. Starting below 17, step 17 created it with first_load
            // DEFAULT 1, and the ALTER is skipped to avoid a duplicate column.
            if (startVersion >= VER_ADDED_CONVERSE_HISTORY_LOADING_STATE)
                db.execSQL("ALTER TABLE " + Tables.CONVERSE_HISTORY_LOADING_STATE + " ADD COLUMN first_load INTEGER DEFAULT 0 ");
            oldVersion = VER_ADDED_CONVERSE_HISTORY_DIALOG_STATE;
        }

        if (oldVersion < VER_REMOVE_LOCAL_PREVIEWS_TABLE) {
            // IF EXISTS keeps the drop from failing when the table is absent.
            db.execSQL("drop table if exists " + Tables.LOCAL_PREVIEWS);
            oldVersion = VER_REMOVE_LOCAL_PREVIEWS_TABLE;
        }

        if (oldVersion < VER_ADD_PREVIEW_INFO_TABLE) {
            createPreviewInfoTable(db);
            oldVersion = VER_ADD_PREVIEW_INFO_TABLE;
        }

        if (oldVersion < VER_ADDED_RELATION_NEED_DELETE_FIELD) {
            // need_delete starts at 0 for every existing relationship.
            db.execSQL("ALTER TABLE " + Tables.RELATIONSHIPS + " ADD COLUMN need_delete INTEGER DEFAULT 0 ");
            oldVersion = VER_ADDED_RELATION_NEED_DELETE_FIELD;
        }

        if (oldVersion < VER_ADD_CAN_DELETE_FLAG_TO_MESSAGE_LOGS) {
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN can_delete_flag TEXT DEFAULT 'N'");
            oldVersion = VER_ADD_CAN_DELETE_FLAG_TO_MESSAGE_LOGS;
        }

        // Four versioning columns arrive together. Existing files read versioned_ind N and
        // versioned_no 0.
        if (oldVersion < VER_ADDED_VAULT_FILE_VERSIONED) {
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN versioned_ind TEXT DEFAULT N");
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN curr_versioned_file_id TEXT");
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN versioned_no INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN versioned_text TEXT");
            oldVersion = VER_ADDED_VAULT_FILE_VERSIONED;
        }

        // Sent Message DB + E-Signature
        if (oldVersion < VER_ADDED_MESSAGE_LOGS_ATTACHED_REQ_E_SIGN_FLAGS) {
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN attached_file_req_e_sign_flag TEXT ");
            oldVersion = VER_ADDED_MESSAGE_LOGS_ATTACHED_REQ_E_SIGN_FLAGS;
        }

        // Five e-sign columns are added in one step. The status, download and access columns start
        // as N or NULL on existing message rows.
        if (oldVersion < VER_ADDED_MESSAGE_LOGS_ATTACHED_E_SIGN_COLUMNS) {
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN attached_file_e_sign_status_ind TEXT DEFAULT N");
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN attached_file_e_sign_status_time_utc TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN attached_file_has_downloaded_flag TEXT DEFAULT N");
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN attached_file_e_sign_ip_address TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN attached_file_e_sign_access_desc TEXT DEFAULT NULL");
            oldVersion = VER_ADDED_MESSAGE_LOGS_ATTACHED_E_SIGN_COLUMNS;
        }

        // Uses the same helper as onCreate, so upgraded and fresh files share the (file_id,
        // e_sign_user_name) constraint.
        if (oldVersion < VER_ADDED_E_SIGN_RECIPIENT_TABLE) {
            createESignRecipientTable(db);
            oldVersion = VER_ADDED_E_SIGN_RECIPIENT_TABLE;
        }

        // Three display-name columns arrive together. Step 35 adds the fourth one separately.
        if (oldVersion < VER_ADDED_MANAGED_REL_ID_NAME) {
            db.execSQL("ALTER TABLE " + Tables.ACCOUNT_MANAGE_LOGS + " ADD COLUMN managed_rel_id_name TEXT");
            db.execSQL("ALTER TABLE " + Tables.ACCOUNT_MANAGE_LOGS + " ADD COLUMN managed_user_display_name TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE " + Tables.ACCOUNT_MANAGE_LOGS + " ADD COLUMN managed_by_display_name TEXT DEFAULT NULL");
            oldVersion = VER_ADDED_MANAGED_REL_ID_NAME;
        }

        if (oldVersion < VER_ADDED_MANAGED_USER_2_DISPLAY_NAME) {
            db.execSQL("ALTER TABLE " + Tables.ACCOUNT_MANAGE_LOGS + " ADD COLUMN managed_user_2_display_name TEXT DEFAULT NULL");
            oldVersion = VER_ADDED_MANAGED_USER_2_DISPLAY_NAME;
        }

        // DEFAULT 0 makes every existing file and message row report 0 for its last update time
        // until new data is written.
        if (oldVersion < VER_ADDED_FILE_UPDATE_DATA) {
            db.execSQL("ALTER TABLE " + Tables.FILES_INFO + " ADD COLUMN "
                    + "last_update_date_in_millis TEXT DEFAULT 0");
            db.execSQL("ALTER TABLE " + Tables.MESSAGE_LOGS + " ADD COLUMN "
                    + "last_update_attachments_date_in_millis TEXT DEFAULT 0");
            db.execSQL("ALTER TABLE " + Tables.TEXT_CHAT_MESSAGE_LOGS + " ADD COLUMN "
                    + "last_update_attachments_date_in_millis TEXT DEFAULT 0");
            oldVersion = VER_ADDED_FILE_UPDATE_DATA;
        }

        // Dropping draft_messages discards any drafts stored there. Drafts then live in
        // draft_message with its attachment and contact tables.
        if (oldVersion < VER_ADDED_DRAFT_TABLES) {
            db.execSQL("drop table if exists " + Tables.DRAFT_MESSAGES);
            createDraftTables(db);
            oldVersion = VER_ADDED_DRAFT_TABLES;
        }

        // Phone fields come last in the chain. Their constant equals DATABASE_VERSION, so a
        // successful run ends here with oldVersion at 38.
        if (oldVersion < VER_ADDED_PHONE_NUMBER_INFO) {
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN country_code TEXT");
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN country_code_alpha TEXT");
            db.execSQL("ALTER TABLE " + Tables.USERS + " ADD COLUMN edit_number TEXT");
            oldVersion = VER_ADDED_PHONE_NUMBER_INFO;
        }

        // Any start below 38 reaches 38 through the steps above, so this branch runs only if
        // DATABASE_VERSION is raised without a step that sets oldVersion to the new value. All
        // stored data is then discarded.
        if (oldVersion != DATABASE_VERSION) {
            db.execSQL("drop table if exists " + Tables.USERS);
            db.execSQL("drop table if exists " + Tables.MANAGED_USER_ROLES);
            db.execSQL("drop table if exists " + Tables.MESSAGE_LOGS);
            db.execSQL("drop table if exists " + Tables.CALL_LOGS);
            db.execSQL("drop table if exists " + Tables.FILE_ACCESS_LOGS);
            db.execSQL("drop table if exists " + Tables.CONV_FILE_ACCESS_LOGS);
            db.execSQL("drop table if exists " + Tables.ACCOUNT_MANAGE_LOGS);
            db.execSQL("drop table if exists " + Tables.RELATIONSHIPS);
            db.execSQL("drop table if exists " + Tables.RELATIONSHIP_TYPES);
            db.execSQL("drop table if exists " + Tables.RELATIONSHIPS_MEMBERS);
            db.execSQL("drop table if exists " + Tables.FILES_INFO);
            db.execSQL("drop table if exists " + Tables.THEME_SETTINGS);
            db.execSQL("drop table if exists " + Tables.TEXT_CHAT_MESSAGE_LOGS);
            db.execSQL("drop table if exists " + Tables.DRAFT_MESSAGES);
            db.execSQL("drop table if exists " + Tables.LOCAL_FILES_PATH);
            db.execSQL("drop table if exists " + Tables.SEARCH_QUERIES);
            db.execSQL("drop table if exists " + Tables.VAULT_LOADED);
            db.execSQL("drop table if exists " + Tables.LOCAL_PREVIEWS);
            db.execSQL("drop table if exists " + Tables.PREVIEW_INFO);
            db.execSQL("drop table if exists " + Tables.E_SIGN_RECIPIENT);
            db.execSQL("drop table if exists " + Tables.DRAFT_MESSAGE);
            db.execSQL("drop table if exists " + Tables.ATTACHMENT);
            db.execSQL("drop table if exists " + Tables.CONTACT);

            // Rebuilds the schema from scratch inside the same upgrade transaction.
            onCreate(db);
        }
    }


    /**
     * When switchTables is true, the existing local_files table must be present. The new table is
     * created before the copy so the INSERT has a target.
     */
    private void createLocalFilesTable(SQLiteDatabase db, boolean switchTables) {
        // create new table
        db.execSQL("CREATE TABLE " + Tables.LOCAL_FILES_PATH + " ( "
                + "file_id TEXT NOT NULL,"
                + "event_log_id TEXT,"
                + "local_path TEXT,"
                + "name TEXT,"

                + " UNIQUE (file_id) ON CONFLICT REPLACE"
                + ");");

        // move data from previous table and drop old one
        if (switchTables) {
            // Maps downloaded_file_id to file_id and download_local_path to local_path. name is
            // not listed, so copied rows get NULL there. REPLACE on file_id keeps the last row for
            // a repeated id.
            db.execSQL("INSERT INTO local_files_path (file_id, event_log_id, local_path)"
                    + "SELECT downloaded_file_id, event_log_id,  download_local_path  FROM local_files");
            // The old table is dropped only after its rows are copied.
            db.execSQL("DROP TABLE local_files");
        }
    }

    /**
     * REPLACE on the (query_text, search_tag) pair deletes an earlier identical query and inserts
     * it again with a larger AUTOINCREMENT _id. Sorting by _id descending therefore puts the most
     * recent repeat first.
     */
    private void createSearchQueriesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.SEARCH_QUERIES + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "query_text TEXT NOT NULL,"
                + "search_tag TEXT NOT NULL,"

                + " UNIQUE (query_text, search_tag) ON CONFLICT REPLACE"
                + ");");
    }

    /**
     * A single unconstrained column, so the same vault_id can be inserted more than once.
     */
    private void createVaultLoadTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.VAULT_LOADED + " ( "
                + "vault_id TEXT"
                + ");");
    }

    /**
     * _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and freed ids
     * can be reused. first_load defaults to 1 in tables created here.
     */
    private void createConverseHistoryLoadingStateTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.CONVERSE_HISTORY_LOADING_STATE + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "after_timestamp INTEGER DEFAULT 0, "
                + "offset INTEGER DEFAULT 0, "
                + "first_load INTEGER DEFAULT 1, "
                + "total_number INTEGER DEFAULT 0 "
                + ");");
    }

    /**
     * Called only from upgrade step 23; step 26 drops the table again.
     */
    private void createLocalPreviewsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.LOCAL_PREVIEWS + " ( "
                + "file_id TEXT NOT NULL,"
                + "local_path TEXT,"

                + " UNIQUE (file_id) ON CONFLICT IGNORE"
                + ");");
    }

    /**
     * IGNORE on file_id keeps the first is_preview_downloaded_first_time value inserted for a
     * file; later changes need an UPDATE.
     */
    private void createPreviewInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.PREVIEW_INFO + " ( "
                + "file_id TEXT NOT NULL,"
                + "is_preview_downloaded_first_time INTEGER DEFAULT 0,"

                + " UNIQUE (file_id) ON CONFLICT IGNORE"
                + ");");
    }

    /**
     * The composite key allows one row per recipient per file. Inserting the same file and user
     * again is ignored, so status changes must be written by UPDATE.
     */
    private void createESignRecipientTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.E_SIGN_RECIPIENT + " ( "
                + "file_id TEXT NOT NULL,"
                + "file_name TEXT NOT NULL,"
                + "e_sign_user_name TEXT NOT NULL,"
                + "e_sign_display_name TEXT NOT NULL,"
                + "e_sign_status_ind TEXT DEFAULT N,"
                + "e_sign_status_time_utc TEXT DEFAULT NULL,"
                + "e_sign_ip_address TEXT NULL,"
                + "e_sign_access_desc TEXT NULL,"
                + "has_downloaded_flag TEXT DEFAULT N,"

                + " UNIQUE (file_id, e_sign_user_name) ON CONFLICT IGNORE"
                + ");");
    }

    /**
     * Drafts link to their attachments and contacts by the message_id text, not by _id.
     */
    private void createDraftTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.DRAFT_MESSAGE + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "message_type TEXT NOT NULL,"
                + "message_id TEXT NOT NULL,"
                + "subject TEXT,"
                + "message TEXT,"
                + "channel_name TEXT,"
                + "trusted_domain_fwd_ind TEXT,"
                + "internal_only_flag TEXT,"
                + "date INTEGER"
                + ");");

        // message_id has no declared type, so SQLite gives it no type affinity. The REFERENCES
        // clause names draft_message(message_id) as the parent column.
        db.execSQL("CREATE TABLE " + Tables.ATTACHMENT + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "file_id TEXT NOT NULL,"
                + "name TEXT NOT NULL,"
                + "local_path TEXT,"
                + "req_esign_flag TEXT NOT NULL,"
                + "preview TEXT,"
                + "large_preview TEXT,"
                + "stream_url TEXT,"
                + "message_id REFERENCES " + Tables.DRAFT_MESSAGE + "(message_id)"
                + ");");

        // SQLite has no boolean storage class; BOOLEAN gets NUMERIC affinity, so is_valid holds
        // values such as 0 and 1.
        db.execSQL("CREATE TABLE " + Tables.CONTACT + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "display_name TEXT,"
                + "relation_id TEXT,"
                + "username TEXT,"
                + "phone TEXT,"
                + "email TEXT,"
                + "is_valid BOOLEAN,"
                + "message_id REFERENCES " + Tables.DRAFT_MESSAGE + "(message_id)"
                + ");");
    }

    /**
     * Fields in an interface are implicitly public static final, so the explicit modifiers on the
     * last six names change nothing.
     */
    public interface Tables {
        String USERS = "users";
        String MANAGED_USER_ROLES = "managed_user_roles";
        String MESSAGE_LOGS = "message_logs";
        String CALL_LOGS = "call_logs";
        String FILE_ACCESS_LOGS = "file_access_logs";
        String CONV_FILE_ACCESS_LOGS = "conv_file_access_logs";
        String ACCOUNT_MANAGE_LOGS = "account_manage_logs";
        String RELATIONSHIPS = "relationships";
        String RELATIONSHIP_TYPES = "relationship_types";
        String RELATIONSHIPS_MEMBERS = "relationships_members";
        String FILES_INFO = "files_info";
        String THEME_SETTINGS = "theme_settings";
        String TEXT_CHAT_MESSAGE_LOGS = "text_chat_message_logs";
        String DRAFT_MESSAGES = "draft_messages";
        String LOCAL_FILES_PATH = "local_files_path";
        String SEARCH_QUERIES = "search_queries";
        String VAULT_LOADED = "vault_load";
        String CONVERSE_HISTORY_LOADING_STATE = "converse_history_state";
        public final static String LOCAL_PREVIEWS = "local_previews";
        public final static String PREVIEW_INFO = "preview_info";
        public final static String E_SIGN_RECIPIENT = "e_sign_recipient";
        public final static String DRAFT_MESSAGE = "draft_message";
        public final static String ATTACHMENT = "attachment";
        public final static String CONTACT = "contact";


        // JOIN tables
        String CALL_LOGS_JOIN_RELATIONS = CALL_LOGS + " LEFT OUTER JOIN " + RELATIONSHIPS
                + " ON relationship_id = rel_id";

        /**
         * These strings serve as FROM clauses. LEFT OUTER JOIN keeps each log row even when no
         * relationship matches, filling the relationships columns with NULL. Unqualified names in
         * each ON clause resolve because each appears in just one of the joined tables, such as
         * relationship_id in the log table and rel_id in relationships.
         */
        String ACCOUNT_LOGS_JOIN_RELATIONS = ACCOUNT_MANAGE_LOGS + " LEFT OUTER JOIN " + RELATIONSHIPS
                + " ON relationship_id = rel_id";

        String TEXT_CHAT_LOGS_JOIN_RELATIONS = TEXT_CHAT_MESSAGE_LOGS + " LEFT OUTER JOIN " + RELATIONSHIPS
                + " ON relationship_id = rel_id";

        String MESSAGE_LOGS_JOIN_RELATIONS = MESSAGE_LOGS + " LEFT OUTER JOIN " + RELATIONSHIPS
                + " ON relationship_id = rel_id";

        /**
         * Extends the call-log join by matching the call's initiator_name to users.user_name.
         */
        String CALL_LOGS_JOIN_RELATIONS_JOIN_USERS = CALL_LOGS_JOIN_RELATIONS + " LEFT OUTER JOIN " + USERS
                + " ON initiator_name = user_name";

        /**
         * Text chat and message logs join users on sender_user_name instead of initiator_name.
         */
        String TEXT_CHAT_LOGS_JOIN_RELATIONS_JOIN_USERS = TEXT_CHAT_LOGS_JOIN_RELATIONS + " LEFT OUTER JOIN " + USERS
                + " ON sender_user_name = user_name";

        String MESSAGE_LOGS_JOIN_RELATIONS_JOIN_USERS = MESSAGE_LOGS_JOIN_RELATIONS + " LEFT OUTER JOIN " + USERS
                + " ON sender_user_name = user_name";

        /**
         * A relationship with several members yields one row per member, and one with no members
         * yields a single row with NULL member columns.
         */
        String RELATIONS_JOIN_MEMBERS = RELATIONSHIPS + " LEFT OUTER JOIN " + RELATIONSHIPS_MEMBERS
                + " ON rel_id = relationship_id";

        /**
         * Matches users.user_name against relationships_members.user_id, the same pairing
         * RELATIONS_JOIN_USERS uses in the other direction.
         */
        String USERS_JOIN_RELATION_MEMBERS = USERS + " LEFT OUTER JOIN " + RELATIONSHIPS_MEMBERS
                + " ON user_name = user_id";

        /**
         * Built on RELATIONS_JOIN_MEMBERS, so each member row is extended with the matching user's
         * columns.
         */
        String RELATIONS_JOIN_USERS = RELATIONS_JOIN_MEMBERS + " LEFT OUTER JOIN " + USERS
                + " ON user_id = user_name";

        /**
         * %1$s is replaced by the log table name. The log is then joined to relationships, to
         * users through accessed_by, and to files_info through file_id = file_info_id.
         */
        String FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES_TEMPLATE = "%1$s" + " LEFT OUTER JOIN " + RELATIONSHIPS
                + " ON relationship_id = rel_id"
                + " LEFT OUTER JOIN " + USERS
                + " ON accessed_by = user_name"
                + " LEFT OUTER JOIN " + Tables.FILES_INFO
                + " ON file_id = file_info_id";

        /**
         * Expands to "file_access_logs LEFT OUTER JOIN relationships ON relationship_id = rel_id
         * ..." followed by the users and files_info joins.
         */
        String FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES = String.format(
                FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES_TEMPLATE, Tables.FILE_ACCESS_LOGS);

        /**
         * The same template with conv_file_access_logs, which works because that table repeats the
         * columns the template's ON clauses use.
         */
        String CONV_FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES = String.format(
                FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES_TEMPLATE, Tables.CONV_FILE_ACCESS_LOGS);

    }
}
