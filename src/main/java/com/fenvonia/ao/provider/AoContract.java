/*
 * Defines the strings that callers and the app's content provider must agree on. Package-private
 * interfaces hold column names, Path holds path-segment words, and each public nested contract
 * class pairs a column interface with a content URI, MIME types, sort or selection strings, and
 * URI helpers. Every URI starts from BASE_CONTENT_URI with the table path as segment 0. Builders
 * append further segments, and their paired getters read fixed indexes of Uri.getPathSegments(),
 * so a builder and its getter must change together. Some Path values also serve as SQL table names
 * inside UsersContract.RELATIONSHIP_COUNT_BY_USERNAME.
 */
package com.fenvonia.ao.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Map;

/**
 * Definitions for the app's content provider.
 */
public class AoContract {

    /**
     * Columns for one recipient's e-sign state on a file; ESignRecipientContract addresses such a
     * row by file id, user name and message id together.
     */
    interface ESignRecipientColumns {

        String FILE_ID = "file_id";
        String FILE_NAME = "file_name";
        String HAS_DOWNLOADED_FLAG = "has_downloaded_flag";
        // e-sign related
        String E_SIGN_STATUS_IND = "e_sign_status_ind";
        String E_SIGN_STATUS_TIME_UTC = "e_sign_status_time_utc";
        String E_SIGN_USER_NAME = "e_sign_user_name";
        String E_SIGN_DISPLAY_NAME = "e_sign_display_name";
        String E_SIGN_IP_ADDRESS = "e_sign_ip_address";
        String E_SIGN_ACCESS_DESC = "e_sign_access_desc";


    }

    /**
     * Per-file preview bookkeeping keyed by file id; PreviewInfoContract reads that id back from
     * segment 1.
     */
    interface PreviewInfoColumns {
        String FILE_ID = "file_id";
        String IS_PREVIEW_DOWNLOADED_FIRST_TIME = "is_preview_downloaded_first_time";
    }

    /**
     * Pairs a file id with a local path, using the same two stored names as the first two columns
     * of LocalFilesColumns.
     */
    interface LocalPreviewsColumns {
        String FILE_ID = "file_id";
        String LOCAL_PATH = "local_path";
    }

    /**
     * Extending BaseColumns gives implementers _id and _count as well; the four named columns are
     * read and written through ConverseHistoryLoadingStateContract.
     */
    interface ConverseHistoryLoadingStateColumns extends BaseColumns {
        String AFTER_TIMESTAMP = "after_timestamp";
        String FIRST_LOAD = "first_load";
        String TOTAL_NUMBER = "total_number";
        String OFFSET = "offset";
    }

    /**
     * The Java names differ from the stored names: QUERY is query_text and TYPE is search_tag.
     * SearchQueriesContract defines CONTACTS_SEARCH and HISTORY_SEARCH as type strings.
     */
    interface SearchQueriesColumns {
        String QUERY = "query_text";
        String TYPE = "search_tag";
    }

    /**
     * LocalFileInfoContract.buildDeletePathUri uses the LOCAL_PATH column name itself as a path
     * segment.
     */
    interface LocalFilesColumns {
        String FILE_ID = "file_id";
        String LOCAL_PATH = "local_path";
        String EVENT_LOG_ID = "event_log_id";
        String NAME = "name";
    }

    /**
     * Declares _id directly instead of extending BaseColumns. ID here, AttachmentColumns.ID and
     * DraftMessageColumns.ID all equal _id, which matters for DraftMessageContract because it
     * implements all three.
     */
    interface ContactColumns {

        String ID = "_id";
        String USERNAME = "username";
        String DISPLAY_NAME = "display_name";
        String EMAIL = "email";
        String PHONE = "phone";
        String RELATION_ID = "relation_id";
        /**
         * Same stored name, message_id, as AttachmentColumns.MESS_ID and
         * DraftMessageColumns.MESSAGE_ID, even though the Java names differ.
         */
        String MES_ID = "message_id";
        String IS_VALID = "is_valid";
    }


    interface AttachmentColumns {

        String ID = "_id";
        String MESS_ID = "message_id";
        String FILE_ID = "file_id";
        String NAME = "name";
        String LOCAL_PATH = "local_path";
        String STREAM_URL = "stream_url";
        String PREVIEW = "preview";
        String LARGE_PREVIEW = "large_preview";

        // Boolean flag if message can be signed by E-Sign
        String REQ_ESIGN_FLAG = "req_esign_flag";
    }

    interface DraftMessageColumns {
        String ID = "_id";
        String SUBJECT = "subject";
        String DATE = "date";
        String MESSAGE = "message";
        String MESSAGE_TYPE = "message_type";
        String CHANNEL_NAME = "channel_name";
        String INTERNAL_ONLY_FLAG = "internal_only_flag";
        /**
         * The Java name ends in INDEX but the stored name ends in ind, so code must go through the
         * constant rather than retype the string.
         */
        String TRUSTED_DOMAIN_FWD_INDEX = "trusted_domain_fwd_ind";
        String MESSAGE_ID = "message_id";
    }


    /**
     * A separate interface from DraftMessageColumns, served by DraftMessagesContract under
     * draft_messages. MESSAGE_BODY maps to message_text and MESSAGE_ATTACHMENTS to
     * message_attaches.
     */
    interface DraftMessagesColumns {
        String PREPARED_MESSAGE_ID = "prepared_message_id";
        String RELATION_ID = "relation_id";
        String MESSAGE_TYPE = "message_type";
        /**
         * The deprecation only makes uses raise a compiler warning; MESSAGE_NULLABLE_SUBJECT is a
         * distinct column, not an alias for it.
         */
        @Deprecated
        String MESSAGE_SUBJECT = "message_subject";
        String MESSAGE_BODY = "message_text";
        String MESSAGE_ATTACHMENTS = "message_attaches";
        String MESSAGE_DATE = "message_date";
        String MESSAGE_NULLABLE_SUBJECT = "message_nullable_subject";
    }

    /**
     * ThemeSettingsContract also mixes in BaseColumns, so theme rows have _id and are addressed by
     * a long theme id.
     */
    interface ThemeSettingsColumns {
        String CUSTOM = "custom";
        String LOGO_ROOT = "logo_root";
        String COLOR_DISABLED = "color_disabled";
        String COLOR = "color";
        String BG_COLOR = "background_color";
        String SLIDER_RANGE_BG_COLOR = "slider_range_background_color";
        String WIDGET_ACTIVE_BG_COLOR = "widget_active_background_color";
        String WIDGET_HOVER_BG_COLOR = "widget_hover_background_color";
        String BORDER_DISABLED_COLOR = "border_color_disabled";
        String BORDER_COLOR = "border_color";
        String LOGO_ALPHA = "logo_alpha";
        String COLOR_NAV_BTN = "color_nav_button";
        String COLOR_NAV_BTN_HIGHLIGHT = "color_nav_button_highlight";
    }

    /**
     * Here FILE_ID is file_info_id and FULL_NAME is file_info_full_name, unlike the file_id used
     * by other interfaces. Take the constant from the matching interface;
     * FilesInfoContract.getFilesInfoContractId searches ContentValues for file_info_id.
     */
    interface FilesInfoColumns {

        String FILE_ID = "file_info_id";
        String TYPE = "type";
        String NAME = "name";
        String FULL_NAME = "file_info_full_name";
        String PREVIEW_IND = "preview_ind";
        String MARK_AS_REMOVED = "mark_as_removed";
        String VERSIONED_NO = "versioned_no";
        String UPLOADED_DATE = "uploaded_date";
        String VERSIONED_IND = "versioned_ind";
        String RELATION_ID = "relation_id";
        String PARENT_FOLDER_ID = "par_folder_id";
        String ACCESS_RIGHT = "access_right";
        String SIZE_MB = "size_mb";
        String VERSIONED_TEXT = "versioned_text";
        String CURR_VERSIONED_FILE_ID = "curr_versioned_file_id";
        String LOCAL_PATH = "local_path";
        String UPLOADED_DATE_IN_MILLIS = "uploaded_date_in_millis";
        String LAST_UPDATE_DATE_IN_MILLIS = "last_update_date_in_millis";
    }

    /**
     * RELATIONSHIP_ID pairs with RelationshipColumns.REL_ID and USER_ID with
     * UserColumns.USER_NAME. These are exactly the two ON conditions in
     * UsersContract.RELATIONSHIP_COUNT_BY_USERNAME, so renaming either string changes that SQL.
     */
    interface RelationshipMembersColumns {
        String RELATIONSHIP_ID = "relationship_id";
        String USER_ID = "user_id";
        String MANAGED = "managed";
    }

    /**
     * The Java name VAULT_RELATIONSHIP_ID maps to the stored name vault_id.
     */
    interface VaultLoadColumns {
        String VAULT_RELATIONSHIP_ID = "vault_id";
    }

    interface RelationshipTypesColumns {
        String IDENT = "rel_type_ident";
        String REL_TYPE_NAME = "rel_type_name";
    }

    /**
     * REL_ID, TYPE_IDENT, STATUS and DISPLAY_NAME are spliced into the selection and sort strings
     * of RelationshipsContract and into the WHERE clause of
     * UsersContract.RELATIONSHIP_COUNT_BY_USERNAME.
     */
    interface RelationshipColumns {
        String REL_ID = "rel_id";
        String TYPE_IDENT = "type_ident";
        String DISPLAY_NAME = "display_name";
        String STATUS = "status";
        String IS_MANAGED = "is_managed";
        String IS_CLIENT_DEFAULT = "is_client_default";
        String IS_FAVORITE = "is_favorite";
        /**
         * The count columns drop "items" from their stored names, for example
         * CALL_ITEMS_COUNT_TOTAL is calls_count_total.
         */
        String CALL_ITEMS_COUNT_TOTAL = "calls_count_total";
        String TEXT_CHAT_COUNT_TOTAL = "text_chat_count_total";
        String FILE_ACCESS_ITEMS_COUNT_TOTAL = "file_access_count_total";
        String MESSAGE_ITEMS_COUNT_TOTAL = "message_count_total";
        String ACCOUNT_MANAGE_ITEMS_COUNT_TOTAL = "account_manage_count_total";
        String NEED_DELETE = "need_delete";
        String NAME_ENTERED = "name_entered";
        String SCOPE_ID = "scope_id";

        String USER_STATUS_IN_REL = "UserStatusInRel";
    }

    interface UserRolesColumns {
        String USER_ROLE_IDENT = "user_role_ident";
        String USER_ROLE_NAME = "user_role_name";
    }

    /**
     * USER_NAME is the key matched against RelationshipMembersColumns.USER_ID in
     * UsersContract.RELATIONSHIP_COUNT_BY_USERNAME.
     */
    interface UserColumns {
        String USER_NAME = "user_name";
        String PERSONAL_NAME = "personal_name";
        String EDIT_NUMBER = "edit_number";
        String EMAIL = "email";
        String SYSTEM_EMAIL = "system_email";
        String ADDRESS = "address";
        String PHONE_NUMBERS = "phone_numbers";
        String COMPANY_NAME = "company_name";
        String COMPANY_IDENT = "company_ident";
        String COMPANY_ID = "complany_id";
        String COMPANY_TYPE = "company_type";
        String COMPANY_FLAG = "company_flag";
        String COUNTRY_CODE = "country_code";
        String COUNTRY_CODE_ALPHA = "country_code_alpha";
        String SECOND_EMAIL = "second_email";
        String CONTACT_HOURS = "contact_hours";
        String USER_RIGHTS = "user_rights";
        String USER_NON_EDIT_FIELDS = "user_non_edit_field_list";
        String REG_CODE_NEW_DEVICE_FLAG = "req_code_new_device_flag";
        String REG_DEF_RELATION_IND = "req_def_relation_ind";
        String USER_ROLE = "user_role";
        String USER_ROLE_NAME = "user_role_name";
        String IS_ONLINE = "is_online";
    }

    /**
     * ContentResolver routes every URI built below to the provider registered under this
     * authority. It therefore has to equal the authority in the provider's manifest entry. It
     * differs from the Java package name, so neither can be derived from the other.
     */
    public static final String CONTENT_AUTHORITY = "com.alwaysorg.ao.provider";

    /**
     * Private root of every URI here; nested classes reach it as AoContract.BASE_CONTENT_URI. It
     * must stay declared above FORCE_CLEAR_PENDING_URI, because Java rejects a forward reference
     * by simple name in a static field initializer.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final Uri FORCE_CLEAR_PENDING_URI = BASE_CONTENT_URI.buildUpon().appendPath(Path.PENDING_URI).build();

    /**
     * Interface fields are implicitly public static final, so the mixed modifiers below change
     * nothing. The interface itself is package-private, so only this package sees the names,
     * although public URIs carry their values. RELATIONSHIPS, RELATIONSHIPS_MEMBERS and USERS are
     * also quoted as table names in RELATIONSHIP_COUNT_BY_USERNAME.
     */
    interface Path {

        static final String DUMP_DATA = "dump_data";
        static final String USERS = "users";
        static final String USER = "user";
        static final String ALL_RELATIONS = "all_relations";
        static final String CLIENTS = "clients";
        static final String COLLEAGUES = "colleagues";
        static final String RELATIONSHIPS = "relationships";
        static final String ALL_CONTACTS = "all_contacts";
        static final String MANAGED = "managed";
        static final String USER_ROLES = "user_roles";
        static final String TEAMS = "teams";
        static final String RELATIONSHIPS_MEMBERS = "relationships_members";
        static final String RELATION = "relation";
        static final String MESSAGE_LOG = "message_log";
        static final String REL_ID = "rel_id";
        static final String PAGE = "page";
        static final String CONVERSE_HISTORY = "converse_hist_list";
        static final String TEXT_CHAT_LOG = "text_chat_log";
        static final String MSG_ID = "msg_id";
        static final String RELATION_SOLO = "solo_relation";
        static final String MESSAGE_ID = "message_id";
        static final String TEXT_MES_ID = "text_msg_id";
        static final String TEXT_CHAT_UPDATE = "text_chat";
        static final String CALL_LOG = "call_log";
        static final String E_SIGN_RECIPIENT = "e_sign_recipient";
        static final String FILE_ID = "file_id";
        static final String VERSIONED_FILES = "versioned_files";
        static final String THEME_SETTINGS = "theme_settings";
        static final String PREVIEW_INFO = "preview_info";
        static final String FILES_INFO = "files_info";
        static final String FILE_ACCESS_LOG = "file_access_log";
        static final String ACCOUNT_MANAGE_LOG = "account_manage_log";
        static final String CONV_FILE_ACCESS_LOG = "conv_file_access_log";
        static final String SEARCH_QUERY = "search_query";
        static final String CONVERSE_HISTORY_LOADING_STATE = "converse_history_loading_state";
        static final String DRAFT_MESSAGE = "draft_message";
        static final String DRAFT_ATTACHMENT = "draft_attachment";
        static final String DRAFT_CONTACT = "draft_contact";
        static final String DRAFT_MESSAGES = "draft_messages";
        static final String LOCAL_FILE = "local_file";
        public static final String FOLDER = "folder";
        public static final String PENDING_URI = "pending_uri";
        public static final String VAULT_LOADED = "vault_loaded";
        public static final String RELATIONSHIP_TYPES = "rel_types";
        public static final String FAVORITE_INDEX = "favorite_index";
        public static final String SALES_AGENTS = "sales_agents";
    }

    /**
     * Columns shared by the log interfaces below: the owning relationship plus read, keywords,
     * flagged and notes. ConvHistory, AccountManage, FileAccessLog (and ConvFileAccessLog through
     * it), CallLog, TextChatLog and MessageLog columns all inherit them.
     */
    public interface BaseLogColumns {

        String RELATIONSHIP_ID = "relationship_id";
        String READ = "read";
        String KEYWORDS = "keywords";
        String FLAGGED = "flagged";
        String NOTES = "notes";
    }

    /**
     * Reuses stored names that also appear in the call, message and account-manage logs, such as
     * conf_call_ind, record_file_state and managed_by_display_name, under one row type read
     * through ConverseHistoryListContract. It is public, unlike most column interfaces here.
     */
    public interface ConvHistoryColumns extends BaseLogColumns {

        String ITEM_ID = "item_id";
        String TYPE = "type";
        String MANAGED_BY = "managed_by";
        String CONF_CALL_IND = "conf_call_ind";
        String REL_TYPE = "rel_type";
        String RELATION_ID = "relation_id";
        String ROLE = "role";
        String TIME = "time";
        String MANAGED_USER = "managed_user";
        String RECORD_FILE_STATE = "record_file_state";
        String RECORD_DURATION = "record_duration";
        String FILE_TYPE = "file_type";
        String TITLE = "title";
        String BODY = "body";
        String SUBJECT = "subject";
        String ATTACHED_FILE_IDS = "attached_file_ids";
        String SUB_IND = "sub_ind";
        String BODY_PREVIEW = "body_preview";
        String CAN_DELETE_FLAG = "can_delete_flag";
        String INFO_BEFORE_CHANGE = "info_before_change";
        String INFO_AFTER_CHANGE = "info_after_change";
        String CALL_RECORDED_IND = "call_recorded_ind";
        String SENDER = "sender";
        String MANAGED_BY_DISPLAY_NAME = "managed_by_display_name";
        String MANAGED_USER_DISPLAY_NAME = "managed_user_display_name";
        String MANAGED_USER_2_DISPLAY_NAME = "managed_user_2_display_name";
        String MANAGED_REL_ID_NAME = "managed_rel_id_name";
        String TARGET_FOLDER = "target_folder";
    }

    /**
     * The four display-name columns have the same stored names as those in ConvHistoryColumns.
     */
    interface AccountManageColumns extends BaseLogColumns {

        String HIST_ID = "hist_id";
        String MANAGED_DATE = "managed_date";
        String MANAGE_IND = "manage_ind";
        String MANAGE_SUB_IND = "manage_sub_ind";
        String USER_ROLE_IND = "user_role_ind";
        String MANAGED_BY = "managed_by";
        String MANAGED_USER = "managed_user";
        String MANAGED_REL_ID = "managed_rel_id";
        String MANAGED_BY_DISPLAY_NAME = "managed_by_display_name";
        String MANAGED_USER_DISPLAY_NAME = "managed_user_display_name";
        String MANAGED_USER_2_DISPLAY_NAME = "managed_user_2_display_name";
        String MANAGED_REL_ID_NAME = "managed_rel_id_name";
    }

    /**
     * TYPE maps to file_type, not type. FILE_ID and FILE_NAME share their stored names with the
     * record-file columns of CallLogColumns and MessageLogColumns.
     */
    interface FileAccessLogColumns extends BaseLogColumns {

        String HIST_ID = "hist_id";
        String ACCESS_DATE = "access_date";
        String ACCESS_IND = "access_ind";
        String ACCESS_SUB_IND = "access_sub_ind";
        String USER_ROLE_IND = "user_role_ind";
        String INFO_BEFORE_CHANGE = "info_before_change";
        String INFO_AFTER_CHANGE = "info_after_change";
        String FILE_ID = "file_id";
        String FULL_NAME = "full_name";
        String TYPE = "file_type";
        String FILE_PAR_FOLDER_ID = "file_parent_folder_id";
        String ACCESSED_BY = "accessed_by";
        String LOCAL_PATH = "local_path";
        String FILE_NAME = "file_name";
    }

    /**
     * Inherits every file-access column, and BaseLogColumns through it, then adds the id and type
     * of the associated conversation item.
     */
    interface ConvFileAccessLogColumns extends FileAccessLogColumns {

        String ASSOCIATED_CONVERSE_ID = "associated_conv_id";
        String ASSOCIATED_CONVERSE_TYPE = "associated_conv_type";
    }

    /**
     * RECORDED maps to record_flag. RECORD_FILE_ID and RECORD_FILE_NAME map to the generic file_id
     * and file_name, so the recording is stored under the same names other tables use for files.
     */
    interface CallLogColumns extends BaseLogColumns {

        String EVENT_ID = "event_id";
        String START_TIME = "start_time";
        String EVENT_TYPE = "event_type";
        String EVENT_ROLE = "event_role";
        String DURATION = "duration";
        String CONF_CALL_IND = "conf_call_ind";
        String MEDIA_TYPE = "media_type";
        String INITIATOR_NAME = "initiator_name";
        String RECEIVERS = "receivers";
        String RECORDED = "record_flag";
        String RECORD_FILE_ACCESSIBLE_IND = "accessible_ind";
        String RECORD_FILE_STATE = "record_file_state";
        String RECORD_FILE_ID = "file_id";
        String RECORD_FILE_NAME = "file_name";
        String STATUS = "status";
        String ANSWERED_IND = "answered_ind";
    }

    /**
     * Shares MES_ID, MES_IDENT, TIME, body, sender, recipient and attachment columns with
     * MessageLogColumns, but has no subject, status or type columns. It adds CHAT_ID.
     */
    interface TextChatLogColumms extends BaseLogColumns {

        String CHAT_ID = "chat_id";
        String MES_ID = "mes_id";
        String MES_IDENT = "mes_ident";
        String MES_ROLE_IND = "role_ind";
        String TIME = "time";
        String SENT_STATUS = "sent_status";
        String MES_BODY = "mes_body";
        String MES_BODY_PREVIEW = "mes_body_preview";
        String SENDER_DISPLAY_NAME = "sender_display_name";
        String SENDER_USER_NAME = "sender_user_name";
        String RECIPIENTS = "recipients";
        String ATTACHED_FILE_IDS = "attached_file_ids";
        String ATTACHED_FILE_NAMES = "attached_file_names";
        String LAST_UPDATE_ATTACHMENTS_DATE_IN_MILLIS = "last_update_attachments_date_in_millis";
    }

    interface MessageLogColumns extends BaseLogColumns {

        String MES_ID = "mes_id";
        String MES_IDENT = "mes_ident";
        String MES_ROLE_IND = "role_ind";
        String TIME = "time";
        String MES_STATUS = "mes_status";
        String MES_TYPE = "mes_type";
        String SENT_STATUS = "sent_status";
        String MES_SUBJECT = "mes_subject";
        String MES_BODY = "mes_body";
        String MES_BODY_PREVIEW = "mes_body_preview";
        String SENDER_DISPLAY_NAME = "sender_display_name";
        String SENDER_USER_NAME = "sender_user_name";
        String RECIPIENTS = "recipients";
        String ATTACHED_FILE_IDS = "attached_file_ids";
        String ATTACHED_FILE_NAMES = "attached_file_names";
        String CHAT_ID = "chat_id";
        String CAN_DELETE_FLAG = "can_delete_flag";
        /**
         * The deprecation only causes compiler warnings. The per-attachment e-sign columns below
         * have their own stored names, all prefixed attached_file_.
         */
        @Deprecated
        String REQ_ESIGN_FLAG = "req_esign_flag";
        String MES_DURATION = "mes_duration";
        String RECORD_MES_TYPE = "record_mes_type";
        String RECORD_FILE_STATE = "record_file_state";
        // These are for E-SIGN
        String ATTACHED_FILES_REQ_E_SIGN_FLAG = "attached_file_req_e_sign_flag";
        String ATTACHED_FILES_HAS_DOWNLOADED_FLAG = "attached_file_has_downloaded_flag";
        String ATTACHED_FILES_E_SIGN_STATUS_IND = "attached_file_e_sign_status_ind";
        String ATTACHED_FILES_E_SIGN_STATUS_TIME_UTC = "attached_file_e_sign_status_time_utc";
        String ATTACHED_FILES_E_SIGN_IP_ADDRESS = "attached_file_e_sign_ip_address";
        String ATTACHED_FILES_E_SIGN_ACCESS_DESC = "attached_file_e_sign_access_desc";
        String RECORD_FILE_NAME = "file_name";
        String RECORD_FILE_ID = "file_id";
        // Vault files attached to messages
        String ATTACHED_VAULT_FILE_IDS = "attached_vault_file_ids";
        String CHAT_MESSAGES_ID = "chat_messsages_id";
        String LAST_UPDATE_ATTACHMENTS_DATE_IN_MILLIS = "last_update_attachments_date_in_millis";
    }

    /**
     * Serves relationships/ URIs: the table, one list per category path (managed, colleagues,
     * clients, teams, all_relations, all_contacts), a favorite-index form and a per-user member
     * form. The getters do not check segment 1, so they assume the matching builder produced the
     * URI.
     */
    public static class RelationshipsContract implements RelationshipColumns, BaseColumns {

        public static final String COLUMN_ALL_MEMBERS_COUNT = "all_members_count";
        public static final String COLUMN_ACTIVE_MEMBERS_COUNT = "active_members_count";
        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.RELATIONSHIPS).build();
        public static final Uri CONTENT_MANAGED_URI = CONTENT_URI.buildUpon().appendPath(Path.MANAGED).build();
        public static final Uri CONTENT_COLLEAGUES_URI = CONTENT_URI.buildUpon().appendPath(Path.COLLEAGUES).build();
        public static final Uri CONTENT_CLIENTS_URI = CONTENT_URI.buildUpon().appendPath(Path.CLIENTS).build();
        public static final Uri CONTENT_TEAMS_URI = CONTENT_URI.buildUpon().appendPath(Path.TEAMS).build();
        public static final Uri CONTENT_ALL_RELATIONS_URI = CONTENT_URI.buildUpon().appendPath(Path.ALL_RELATIONS).build();
        public static final Uri CONTENT_ALL_CONTACTS_URI = CONTENT_URI.buildUpon().appendPath(Path.ALL_CONTACTS).build();
        /**
         * These follow the Android MIME convention: the dir form describes a cursor of many rows,
         * the item form a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.relationship";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.relationship";
        /**
         * Both selections use SQLite LIKE, so each ? argument acts as a pattern: % and _ are
         * wildcards and ASCII letters match regardless of case. RELATIONSHIP_USERS_BY_STATUS_QUERY
         * takes the type first and the status second.
         */
        public static final String RELATIONSHIP_ID_QUERY = REL_ID + " LIKE ?";
        public static final String RELATIONSHIP_USERS_BY_STATUS_QUERY = TYPE_IDENT + " LIKE ? AND " + STATUS + " LIKE ?";
        /**
         * SQLite's NOCASE collation folds only ASCII letters, so names with other letters order by
         * their code points.
         */
        public static final String DEFAULT_SORT = DISPLAY_NAME + " COLLATE NOCASE ASC";

        /**
         * Produces relationships/<relId>, the shape getId reads at index 1. appendPath encodes the
         * id, so a value containing a slash still comes back from getPathSegments as one segment.
         */
        public static Uri buildUri(String relId) {
            return CONTENT_URI.buildUpon().appendPath(relId).build();
        }

        /**
         * Produces relationships/favorite_index/<relId>, and getIdFromFavoriteIndexUri reads it
         * back from index 2. Calling getId on this URI returns the literal favorite_index.
         */
        public static Uri buildFavoriteIndexUri(String relId) {
            return CONTENT_URI.buildUpon().appendPath(Path.FAVORITE_INDEX).appendPath(relId).build();
        }

        /**
         * Like every getter here, it calls List.get, so a URI with fewer segments than the index
         * throws IndexOutOfBoundsException.
         */
        public static String getIdFromFavoriteIndexUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * use only in the relationship table queries
         */
        public static String getId(Uri uri) {
            // For relationships/r3 this returns r3.
            return uri.getPathSegments().get(1);
        }

        /**
         * Produces relationships/managed/<relType>; getManagedType reads the type from index 2.
         */
        public static Uri buildManagedByTypeUri(String relType) {
            return CONTENT_MANAGED_URI.buildUpon().appendPath(relType).build();
        }

        /**
         * Produces relationships/relationships_members/<userId>; getRelatedUserName reads index 2.
         * getManagedType and getIdFromFavoriteIndexUri read the same slot, so only segment 1 tells
         * these shapes apart.
         */
        public static Uri buildRelationsForUserUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(Path.RELATIONSHIPS_MEMBERS).appendPath(userId).build();
        }

        public static String getManagedType(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Use when query relations members table
         */
        public static String getRelatedUserName(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Rows are addressed by a numeric id appended to rel_types. No getter in this class reads that
     * id back.
     */
    public static class RelationshipTypesContract implements RelationshipTypesColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.RELATIONSHIP_TYPES).build();

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }
    }

    /**
     * Serves relationships_members/ URIs. The numeric form puts the id at index 1; the two longer
     * forms put the relation id at index 2 and a flag or user id at index 4.
     */
    public static class RelationshipMembersContract implements RelationshipMembersColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.RELATIONSHIPS_MEMBERS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.relmembers";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.relmembers";
        /**
         * Resolves to relationships_members/users, the base that buildRelationMembersUri extends.
         */
        public static final Uri CONTENT_USERS_IN_REL_URI = CONTENT_URI.buildUpon().appendPath(Path.USERS).build();

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Example: relation r4 with isManaged false gives segments [relationships_members, users,
         * r4, managed, 0]. getRelationId then returns r4 and getManagedFlag returns 0; true would
         * give 1.
         */
        public static Uri buildRelationMembersUri(String relationId, boolean isManaged) {
            return CONTENT_USERS_IN_REL_URI.buildUpon().appendPath(relationId).appendPath(Path.MANAGED).appendPath(isManaged ? "1" : "0").build();
        }

        /**
         * Produces relationships_members/relation/<relationId>/user/<userId>. The relation id
         * again lands at index 2, so getRelationId works for this shape and the managed one alike.
         * The user id lands at index 4.
         */
        public static Uri buildUserInRelationUri(String relationId, String userId) {
            return CONTENT_URI.buildUpon().appendPath(Path.RELATION).appendPath(relationId).appendPath(Path.USER).appendPath(userId).build();
        }

        /**
         * use only when we query relations members table
         *
         * @param uri Uri where is we look for relationship ID
         * @return relationship ID
         */
        public static String getRelationId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * @param uri which contained a relation ID and 'managed' or not field.
         * @return "1" - if relation manageable by user, "0" - otherwise
         */
        public static String getManagedFlag(Uri uri) {
            // Index 4 is also the slot getRelatedUserName reads. The result is a flag only for
            // URIs from buildRelationMembersUri.
            return uri.getPathSegments().get(4);
        }

        public static String getRelatedUserName(Uri uri) {
            return uri.getPathSegments().get(4);
        }
    }

    public static class UserRolesContract implements UserRolesColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.USER_ROLES).build();

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }
    }

    /**
     * Users table URIs. RELATIONSHIP_COUNT_BY_USERNAME expands to a parenthesized scalar subquery,
     * so it can sit where one value is expected. It is (SELECT COUNT (*) FROM 'relationships' JOIN
     * 'relationships_members' ON rel_id = relationship_id JOIN 'users' ON user_id = user_name
     * WHERE type_ident = ? AND status = ? AND user_id = ?). Its three arguments bind in that
     * order: relationship type, status, user name.
     */
    public static class UsersContract implements UserColumns, BaseColumns {

        public static final String USERS_ROLE_ALL = "all";
        public static final String USERS_ROLE_SALES = "sales";
        public static final String USERS_ROLE_CLIENTS = "clients";
        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.USERS).build();
        public static final Uri CONTENT_MANAGED_URI = CONTENT_URI.buildUpon().appendPath(Path.MANAGED).build();
        public static final Uri CONTENT_USER_URI = CONTENT_URI.buildUpon().appendPath(Path.USER).build();
        /**
         * Resolves to users/dump_data, the same depth as the users/<id> URIs from buildUri.
         */
        public static final Uri CONTENT_DUMP_DATA_URI = CONTENT_URI.buildUpon().appendPath(Path.DUMP_DATA).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.user";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.user";
        public static final String DEFAULT_SORT = PERSONAL_NAME + " COLLATE NOCASE ASC";
        // here we choose users who are contacts in relationships with received type and status. and we also check username.
        public static final String RELATIONSHIP_COUNT_BY_USERNAME = "(" + "SELECT COUNT (*) FROM " + "'" +
                Path.RELATIONSHIPS + "'" + " JOIN " + "'" + Path.RELATIONSHIPS_MEMBERS + "'" +
                " ON " +
                RelationshipColumns.REL_ID + " = " + RelationshipMembersColumns.RELATIONSHIP_ID +
                " JOIN " + "'" + Path.USERS + "'" + " ON " +
                RelationshipMembersColumns.USER_ID + " = " + UserColumns.USER_NAME +
                " WHERE " + RelationshipColumns.TYPE_IDENT + " = ?" +
                " AND " + RelationshipColumns.STATUS + " = ?" +
                " AND " + RelationshipMembersColumns.USER_ID + " = ?" + ")";

        public static final String COLUMN_RELATIONS_COUNT = "relations_count";

        /**
         * Produces users/user/<userId>; getUserName reads the id from index 2.
         */
        public static Uri buildUserUri(String userId) {
            return CONTENT_USER_URI.buildUpon().appendPath(userId).build();
        }

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }

        /**
         * Produces users/managed/<userRole>. getManagedRoleIdent reads index 2, the same slot
         * getUserName reads, so the two getters differ only in which URI they receive.
         */
        public static Uri buildManagedByRoleUri(String userRole) {
            return CONTENT_MANAGED_URI.buildUpon().appendPath(userRole).build();
        }

        public static String getManagedRoleIdent(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getUserName(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Serves many message_log shapes at different depths. Index 1 holds an id (getLogId) or a
     * filter (getFilter). Index 2 holds the id after file_id, message_id or msg_id. For the
     * five-segment forms, index 4 holds a file id.
     */
    public static class MessageLogContract implements MessageLogColumns, BaseColumns {

        /**
         * These filter codes are written as segment 1 by buildRelMessagesUri and come back from
         * getFilter as strings such as 2.
         */
        public static final int FILTER_MESSAGES_ALL = 0;
        public static final int FILTER_MESSAGES_FLAGGED = 1;
        public static final int FILTER_MESSAGES_SENT = 2;
        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.MESSAGE_LOG).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.messagelog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.messagelog";
        /**
         * Sorts newest first, the reverse of TextChatLogContract.DEFAULT_SORT.
         */
        public static final String DEFAULT_SORT = TIME + " DESC";

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }

        /**
         * Produces message_log/<mesId>, with the id at index 1 for getLogId.
         */
        public static Uri buildUri(String mesId) {
            return CONTENT_URI.buildUpon().appendPath(mesId).build();
        }

        /**
         * Produces message_log/file_id/<fileId>, putting the file id at index 2.
         */
        public static Uri buildRecordFileIdUri(String fileId) {
            return CONTENT_URI.buildUpon().appendPath(Path.FILE_ID).appendPath(fileId).build();
        }

        public static String getLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Example: filter 1 and relId r9 give [message_log, 1, relation, r9]. getFilter returns 1
         * and getRelId returns r9. getFilter and getLogId read the same index.
         */
        public static Uri buildRelMessagesUri(String relId, int filter) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(filter)).appendPath(Path.RELATION).appendPath(relId).build();
        }

        public static String getFilter(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getRelId(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Uses the column name mes_id as segment 1, giving message_log/mes_id with no id segment.
         */
        public static Uri buildDeleteMessagedUri() {
            return CONTENT_URI.buildUpon().appendPath(MES_ID).build();
        }

        /**
         * Produces message_log/message_id/<messageId>; getDeletedIdForLocalFiles reads the id from
         * index 2.
         */
        public static Uri buildDeleteMessageLocalFilesUri(String messageId) {
            return CONTENT_URI.buildUpon().appendPath(Path.MESSAGE_ID).appendPath(messageId).build();
        }

        /**
         * Reads index 2, the same slot as getDeletedIdForLocalFiles, getMsgId and
         * getRelIdLastUpdateDataInMillis.
         */
        public static String getDeletedId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getDeletedIdForLocalFiles(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Uri for updating a row in the message log table.
         *
         * @param rowId message LOG Id
         */
        public static Uri buildMsgIdUri(String rowId) {
            // Produces message_log/msg_id/<rowId>; getMsgId reads it back from index 2.
            return CONTENT_URI.buildUpon().appendPath(Path.MSG_ID).appendPath(rowId).build();
        }

        public static String getMsgId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * The argument order is file then message, but the path order is message then file.
         * Example: fileId f2 and messageId m8 give [message_log, msg_id, m8, file_id, f2].
         * getMsgId then returns m8 and getFileId returns f2.
         */
        public static Uri buildUpdateHasDownloadedFlag(String fileId, String messageId) {
            return CONTENT_URI.buildUpon().appendPath(Path.MSG_ID).appendPath(messageId).appendPath(Path.FILE_ID).appendPath(fileId).build();
        }

        /**
         * Index 4 holds the file id for both five-segment shapes, the msg_id form and the rel_id
         * form.
         */
        public static String getFileId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        /**
         * Produces message_log/rel_id/<relId>/file_id/<fileId>, taking the column name rel_id as
         * segment 1. It has the same layout as buildUpdateHasDownloadedFlag except for that
         * segment, so the getters below read indexes 2 and 4.
         */
        public static Uri buildLastUpdateDataInMillis(String fileId, String relId) {
            return CONTENT_URI.buildUpon().appendPath(RelationshipColumns.REL_ID).appendPath(relId).appendPath(Path.FILE_ID).appendPath(fileId).build();
        }

        public static String getRelIdLastUpdateDataInMillis(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getFileIdLastUpdateDataInMillis(Uri uri) {
            return uri.getPathSegments().get(4);
        }
    }

    public static class TextChatLogContract implements TextChatLogColumms, BaseColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.TEXT_CHAT_LOG).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.text_chat_message_log";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.text_chat_message_log";
        /**
         * TIME with no direction sorts ascending, oldest first. Both sort constants hold the same
         * value.
         */
        public static final String DEFAULT_SORT = TIME;
        public static final String DEFAULT_CHAT_SORT = TIME;

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }

        public static Uri buildUri(String mesId) {
            return CONTENT_URI.buildUpon().appendPath(mesId).build();
        }

        /**
         * Produces text_chat_log/text_msg_id/<mesId>, putting the id at index 2.
         */
        public static Uri buildMsgIdUri(String mesId) {
            return CONTENT_URI.buildUpon().appendPath(Path.TEXT_MES_ID).appendPath(mesId).build();
        }

        /**
         * Produces text_chat_log/text_chat/<chatId>; getChatId reads index 2.
         */
        public static Uri buildChatIdUri(String chatId) {
            return CONTENT_URI.buildUpon().appendPath(Path.TEXT_CHAT_UPDATE).appendPath(chatId).build();
        }

        /**
         * Produces text_chat_log/relation/<relId>; getRelId reads index 2.
         */
        public static Uri buildRelMessageUri(String relId) {
            return CONTENT_URI.buildUpon().appendPath(Path.RELATION).appendPath(relId).build();
        }

        public static String getLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * getRelId, getChatId and getTextChatIdent all read index 2. Which one fits depends on
         * segment 1: relation, text_chat or mes_ident.
         */
        public static String getRelId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getChatId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Uses the column name mes_ident as segment 1, giving text_chat_log/mes_ident/<mesIdent>.
         */
        public static Uri buildTextChatMsgIdentUri(String mesIdent) {
            return CONTENT_URI.buildUpon().appendPath(MES_IDENT).appendPath(mesIdent).build();
        }

        public static String getTextChatIdent(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Both buildUri overloads produce call_log/<id>, and getLogId reads that id from index 1.
     */
    public static class CallLogContract implements CallLogColumns, BaseColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.CALL_LOG).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.calllog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.calllog";

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }

        public static Uri buildUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        public static String getLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * file_access_log/<id> forms put the id at index 1 for getLogId. The files_info and file_id
     * forms put a file id at index 2 for getVaultFileId.
     */
    public static class FileAccessLogContract implements FileAccessLogColumns, BaseColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.FILE_ACCESS_LOG).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.filelog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.filelog";

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }

        public static Uri buildUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        /**
         * Produces file_access_log/files_info/<fileId>. Here files_info is segment 1 under this
         * table, not the top-level FilesInfoContract path.
         */
        public static Uri buildVaultFileUri(String fileId) {
            return CONTENT_URI.buildUpon().appendPath(Path.FILES_INFO).appendPath(fileId).build();
        }

        /**
         * Produces file_access_log/file_id/<fileId>; getVaultFileId reads this form as well as the
         * files_info one.
         */
        public static Uri buildVaultFileIdUri(String fileId) {
            return CONTENT_URI.buildUpon().appendPath(Path.FILE_ID).appendPath(fileId).build();
        }

        /**
         * Delegates to the String overload, so 42 becomes files_info/42 under file_access_log.
         */
        public static Uri buildVaultFileUri(long fileId) {
            return buildVaultFileUri(String.valueOf(fileId));
        }

        public static String getLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getVaultFileId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Only the String id form exists; getLogId reads it from index 1.
     */
    public static class ConvFileAccessLogContract implements ConvFileAccessLogColumns, BaseColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.CONV_FILE_ACCESS_LOG).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.convfilelog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.convfilelog";

        public static Uri buildUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        public static String getLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Both buildUri overloads produce account_manage_log/<id>, read back by getLogId at index 1.
     */
    public static class AccountManageLogContract implements AccountManageColumns, BaseColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.ACCOUNT_MANAGE_LOG).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.accountlog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.accountlog";

        public static Uri buildUri(long itemId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(itemId)).build();
        }

        public static Uri buildUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        public static String getLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Implements ConvHistoryColumns only, so unlike the log contracts it has no BaseColumns _id
     * constant.
     */
    public static class ConverseHistoryListContract implements ConvHistoryColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.CONVERSE_HISTORY).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.conversehist";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.conversehist";
        public static final int FILTER_HISTORY_ALL = 0;
        public static final int FILTER_HISTORY_MISSED = 1;
        public static final int FILTER_HISTORY_FLAGGED = 2;
        public static final int FILTER_HISTORY_CALL = 3;
        public static final int FILTER_HISTORY_MESSAGE = 4;
        public static final int FILTER_HISTORY_CHAT = 5;
        public static final int FILTER_HISTORY_FILE = 6;
        public static final int FILTER_HISTORY_ACCOUNT_MANAGEMENT = 7;
        public static final int FILTER_HISTORY_RELATION_MANAGEMENT = 8;
        public static final int FILTER_HISTORY_FILE_ACCESS_TOTAL = 9;
        /**
         * COUNT_LAST_HISTORY is a String, not an int, so it can go directly where text is
         * expected, such as a LIMIT clause. None of this class's builders use SEARCH or LIMIT.
         */
        public static final String COUNT_LAST_HISTORY = "10";
        public static final String SEARCH = "search";
        public static final String LIMIT = "limit";

        /**
         * Example: relId r5 and page 3 give [converse_hist_list, solo_relation, r5, page, 3].
         * getRelId then returns r5 and getPage returns 3.
         */
        public static Uri buildUri(String relId, String page) {
            return CONTENT_URI.buildUpon().appendPath(Path.RELATION_SOLO).appendPath(relId).appendPath(Path.PAGE).appendPath(page).build();
        }

        /**
         * The same layout as buildUri, with relation instead of solo_relation at index 1, so
         * getRelId and getPage fit both.
         */
        public static Uri buildRelHistoryUri(String relId, String page) {
            return CONTENT_URI.buildUpon().appendPath(Path.RELATION).appendPath(relId).appendPath(Path.PAGE).appendPath(page).build();
        }
        public static String getRelId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Integer.parseInt throws NumberFormatException when segment 4 is not a decimal integer,
         * for example an empty or non-numeric page string.
         */
        public static int getPage(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(4));
        }

    }

    public static class FilesInfoContract implements FilesInfoColumns, BaseColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.FILES_INFO).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.filesinfo";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.filesinfo";

        /**
         * Both sorts order by the type column first, and DEFAULT_SORT breaks ties by full name.
         * Folders come first only if their type value sorts lower than that of files.
         */
        public static final String FOLDER_FIRST_SORT = TYPE + " ASC";
        public static final String DEFAULT_SORT = TYPE + " ASC, " + FULL_NAME + " ASC";

        /**
         * buildUri(ROOT_FOLDER_ID) yields files_info/-1.
         */
        public static final long ROOT_FOLDER_ID = -1;

        /**
         * Delegates to the String form, so both overloads produce files_info/<id>.
         */
        public static Uri buildUri(long itemId) {
            return buildUri(Long.toString(itemId));
        }

        public static Uri buildUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(itemId).build();
        }

        /**
         * Produces files_info/folder/<id>; getCurFolderId reads index 2.
         */
        public static Uri buildCurFolderUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(Path.FOLDER).appendPath(itemId).build();
        }

        /**
         * Produces files_info/versioned_files/<id>; getCurVersionedFileId reads index 2.
         */
        public static Uri buildVersionedFilesUri(String itemId) {
            return CONTENT_URI.buildUpon().appendPath(Path.VERSIONED_FILES).appendPath(itemId).build();
        }

        public static String getCurVersionedFileId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Index 1 is the id only for buildUri URIs; on a folder URI it returns the literal folder.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getCurFolderId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Scans every entry for the key file_info_id and casts its value to String. If
         * put("file_info_id", "17") was called, this returns 17. A value stored as a Long makes
         * the cast throw ClassCastException, a null value returns null, and a missing key returns
         * "".
         */
        public static String getFilesInfoContractId(ContentValues cValues) {
            for (Map.Entry<String, Object> keyValuePair : cValues.valueSet()) {
                String key = keyValuePair.getKey();
                if (key.toString().equals(FILE_ID)) {
                    return (String) keyValuePair.getValue();
                }
            }
            return "";
        }
    }

    /**
     * android.provider.BaseColumns is the same type imported as BaseColumns; it adds _id to the
     * theme columns.
     */
    public static class ThemeSettingsContract implements ThemeSettingsColumns, android.provider.BaseColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.THEME_SETTINGS).build();

        public static Uri buildUri(long themeId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(themeId)).build();
        }
    }

    public static class PreviewInfoContract implements PreviewInfoColumns {
        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.PREVIEW_INFO).build();

        public static Uri buildUri(String fileId) {
            return CONTENT_URI.buildUpon().appendPath(fileId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Uses the column name file_id as segment 1, giving preview_info/file_id. getId on that
         * URI returns the literal file_id.
         */
        public static Uri buildDeleteUri() {
            return CONTENT_URI.buildUpon().appendPath(FILE_ID).build();
        }
    }

    /**
     * ID is declared in all three implemented interfaces, so Java reports any simple-name or
     * DraftMessageContract.ID reference as ambiguous. Name it through one interface instead, such
     * as ContactColumns.ID. CONTENT_URI already ends in draft_message, so sub-paths sit one level
     * below it.
     */
    public static class DraftMessageContract implements DraftMessageColumns, AttachmentColumns, ContactColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.DRAFT_MESSAGE).build();
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.draft_message";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.draft_message";

        public static Uri buildAttachmentUri(String messId) {
            return CONTENT_URI.buildUpon().appendPath(Path.DRAFT_ATTACHMENT).appendPath(messId).build();
        }

        public static Uri buildAttachmentUri() {
            return CONTENT_URI.buildUpon().appendPath(Path.DRAFT_ATTACHMENT).build();
        }

        /**
         * Produces draft_message/draft_message/<draftId>. The word repeats because CONTENT_URI
         * already ends in draft_message, and the id lands at index 2 for getId.
         */
        public static Uri buildMessageUri(String draftId) {
            return CONTENT_URI.buildUpon().appendPath(Path.DRAFT_MESSAGE).appendPath(draftId).build();
        }

        public static Uri buildMessageUri() {
            return CONTENT_URI.buildUpon().appendPath(Path.DRAFT_MESSAGE).build();
        }

        public static Uri buildContactUri(String draftId) {
            return CONTENT_URI.buildUpon().appendPath(Path.DRAFT_CONTACT).appendPath(draftId).build();
        }

        public static Uri buildContactUri() {
            return CONTENT_URI.buildUpon().appendPath(Path.DRAFT_CONTACT).build();
        }

        /**
         * Reads index 2, the id in the attachment, message and contact forms that take an id. The
         * no-argument forms have only two segments, so getId throws for them.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Produces draft_message/<id>, with the id at index 1, a slot getId does not read.
         */
        public static Uri buildUri(long draftId) {
            return CONTENT_URI.buildUpon().appendPath(Long.toString(draftId)).build();
        }
    }

    public static class DraftMessagesContract implements DraftMessagesColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.DRAFT_MESSAGES).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.draft_messages";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.fenvonia.ao.draft_messages";

        /**
         * Produces draft_messages/<draftId>; getId reads index 1.
         */
        public static Uri buildUri(String draftId) {
            return CONTENT_URI.buildUpon().appendPath(draftId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * local_file/<fileId> puts the id at index 1 for getId. buildDeletePathUri uses the column
     * name local_path there instead, so getId on it returns local_path.
     */
    public static class LocalFileInfoContract implements LocalFilesColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.LOCAL_FILE).build();

        public static Uri buildUri(String fileId) {
            return CONTENT_URI.buildUpon().appendPath(fileId).build();
        }

        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildDeletePathUri() {
            return CONTENT_URI.buildUpon().appendPath(LOCAL_PATH).build();
        }
    }

    /**
     * Both buildUri overloads write segment 1. getSearchType therefore returns a type such as
     * CONTACTS_SEARCH for the String form, but the digits of the id for the long form.
     */
    public static class SearchQueriesContract implements SearchQueriesColumns {

        public static final String CONTACTS_SEARCH = "CONTACTS_SEARCH";
        public static final String HISTORY_SEARCH = "HISTORY_SEARCH";
        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.SEARCH_QUERY).build();

        public static Uri buildUri(long queryId) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(queryId)).build();
        }

        public static Uri buildUri(String type) {
            return CONTENT_URI.buildUpon().appendPath(type).build();
        }

        public static String getSearchType(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Declares only the directory MIME type. Numeric ids are appended by buildUri.
     */
    public static class ConverseHistoryLoadingStateContract implements ConverseHistoryLoadingStateColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.CONVERSE_HISTORY_LOADING_STATE).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.fenvonia.ao.converse_history_loading";

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }
    }

    /**
     * buildUri() rebuilds CONTENT_URI unchanged and returns an equal copy. String.valueOf on a
     * String argument returns that string, while a null id becomes the segment null.
     */
    public static class VaultLoadedContract implements VaultLoadColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.VAULT_LOADED).build();

        public static Uri buildUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static Uri buildUri() {
            return CONTENT_URI.buildUpon().build();
        }
    }

    /**
     * Plain e-sign_recipient/<id> URIs put the id at index 1. The status-update form alternates
     * labels and values, so its values sit at indexes 2, 4 and 6.
     */
    public static class ESignRecipientContract implements ESignRecipientColumns {

        public static final Uri CONTENT_URI = AoContract.BASE_CONTENT_URI.buildUpon().appendPath(Path.E_SIGN_RECIPIENT).build();

        public static Uri buildUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Example: fileId f1, userName u2 and msgId m3 give [e_sign_recipient, file_id, f1, user,
         * u2, msg_id, m3]. getFileId returns f1, getUserName returns u2 and getMsgId returns m3.
         */
        public static Uri buildUpdateStatusIndUri(String fileId, String userName, String msgId) {
            return CONTENT_URI.buildUpon().appendPath(Path.FILE_ID).appendPath(fileId)
                    .appendPath(Path.USER).appendPath(userName).appendPath(Path.MSG_ID).appendPath(msgId).build();
        }

        /**
         * These three getters match only buildUpdateStatusIndUri. On a two-segment URI from
         * buildUri they throw IndexOutOfBoundsException.
         */
        public static String getFileId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getUserName(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        public static String getMsgId(Uri uri) {
            return uri.getPathSegments().get(6);
        }
    }

}
