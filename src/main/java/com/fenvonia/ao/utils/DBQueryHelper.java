/*
 * Builds SQL text for one merged history list that unions message, text chat, call, two file
 * access sources and account management records into a single column layout, sorted newest first
 * with a limit derived from the page. Each source has a SELECT constant that renames its columns
 * to shared aliases and fills the rest with null, so the parts can be joined by UNION ALL. The
 * builder methods read the picked filters from the FiltersStateManager singleton to decide which
 * parts to append. The placeholder-based builders are paired with getHistoryArgs, which supplies
 * three selection arguments per part, while the search builders write escaped values straight into
 * the SQL and need no arguments.
 */
package com.fenvonia.ao.utils;

import com.fenvonia.ao.provider.AoDatabase;
import com.fenvonia.ao.utils.filters.FiltersStateManager;

/**
 * Holds only static constants and static methods, with no instance state of its own; each builder
 * reads FiltersStateManager when called, so the same filterId can produce different SQL after the
 * picked filters change.
 */
public class DBQueryHelper {
    /**
     * Default page item count
     */
    public static final int HISTORY_ENTRIES_PER_PAGE = 50;

    /**
     * The surrounding spaces keep the alias apart from the expression, so "hist_id" + AS +
     * "item_id," yields "hist_id as item_id,".
     */
    private static final String AS = " as ";
    /**
     * The SQL keyword null fills every shared column a source lacks, which keeps each SELECT with
     * the same columns in the same order, as UNION ALL requires; toSqlLiteral also returns it for
     * a null value.
     */
    private static final String NULL = "null";

    /**
     * Raw query for account management
     */
    public static final String RAW_QUERY_ACCOUNT_MANAGE = "SELECT _id,'AM'" + AS + "type,"
            + NULL + AS + "role,"
            + "hist_id" + AS + "item_id,"
            + "manage_ind" + AS + "title,"
            + "type_ident" + AS + "rel_type,"
            + "managed_date" + AS + "time,"
            + "manage_sub_ind" + AS + "subject,"
            + NULL + AS + "body,"
            + NULL + AS + "body_preview,"
            + NULL + AS + "info_after_change,"
            + NULL + AS + "info_before_change,"
            + "managed_by" + AS + "managed_by,"
            + NULL + AS + "sub_ind,"
            + NULL + AS + "target_folder,"
            + "managed_user" + AS + "managed_user,"
            + "managed_rel_id_name" + AS + "managed_rel_id_name,"
            + "managed_user_display_name" + AS + "managed_user_display_name,"
            + "managed_user_2_display_name" + AS + "managed_user_2_display_name,"
            + "managed_by_display_name" + AS + "managed_by_display_name,"
            + NULL + AS + "conf_call_ind,"
            + NULL + AS + "call_recorded_ind,"
            + NULL + AS + "file_type,"
            + NULL + AS + "record_duration,"
            + "relationship_id" + AS + "relation_id,"
            + NULL + AS + "sender,"
            + "read,"
            + "flagged,"
            + "notes,"
            + "keywords,"
            + NULL + AS + "attached_file_ids,"
            + NULL + AS + "record_file_state,"
            + NULL + AS + "can_delete_flag"
            + " FROM "
            + "account_manage_logs"
            + " LEFT OUTER JOIN "
            + "relationships"
            + " ON " + "relationship_id" + " = " + "rel_id";
    /**
     * Raw query for calls
     */
    public static final String RAW_QUERY_CALLS = "SELECT _id, "
            + "event_type" + AS + "type,"
            + "event_role" + AS + "role,"
            + "event_id" + AS + "item_id,"
            + "display_name" + AS + "title,"
            + "type_ident" + AS + "rel_type,"
            + "start_time" + AS + "time,"
            + "duration" + AS + "subject,"
            + "answered_ind" + AS + "body," // Just use body column
            + NULL + AS + "body_preview,"
            + NULL + AS + "info_after_change,"
            + NULL + AS + "info_before_change,"
            + NULL + AS + "managed_by,"
            + NULL + AS + "sub_ind,"
            + NULL + AS + "target_folder,"
            + NULL + AS + "managed_user,"
            + NULL + AS + "managed_rel_id_name,"
            + NULL + AS + "managed_user_display_name,"
            + NULL + AS + "managed_user_2_display_name,"
            + NULL + AS + "managed_by_display_name,"
            + "conf_call_ind" + AS + "conf_call_ind,"
            + "record_flag" + AS + "call_recorded_ind,"
            + NULL + AS + "file_type,"
            + NULL + AS + "record_duration,"
            + "relationship_id" + AS + "relation_id,"
            + "initiator_name" + AS + "sender,"
            + "read,"
            + "flagged,"
            + "notes,"
            + "keywords,"
            + NULL + AS + "attached_file_ids,"
            + "record_file_state" + AS + "record_file_state,"
            + NULL + AS + "can_delete_flag"
            + " FROM "
            + "call_logs"
            + " LEFT OUTER JOIN " + "relationships"
            + " ON " + "relationship_id" + " = " + "rel_id";

    /**
     * Raw query for messages
     */
    public static final String RAW_QUERY_MESSAGES = "SELECT _id,"
            + "mes_type" + AS + "type,"
            + "role_ind" + AS + "role,"
            + "mes_id" + AS + "item_id,"
            + "display_name" + AS + "title,"
            + "type_ident" + AS + "rel_type,"
            + "time" + AS + "time,"
            + "mes_subject" + AS + "subject,"
            + "mes_body" + AS + "body,"
            + "mes_body_preview" + AS + "body_preview,"
            + NULL + AS + "info_after_change,"
            + NULL + AS + "info_before_change,"
            + NULL + AS + "managed_by,"
            + NULL + AS + "sub_ind,"
            + NULL + AS + "target_folder,"
            + NULL + AS + "managed_user,"
            + NULL + AS + "managed_rel_id_name,"
            + NULL + AS + "managed_user_display_name,"
            + NULL + AS + "managed_user_2_display_name,"
            + NULL + AS + "managed_by_display_name,"
            + NULL + AS + "conf_call_ind,"
            + NULL + AS + "call_recorded_ind,"
            + NULL + AS + "file_type,"
            + "mes_duration" + AS + "record_duration,"
            + "relationship_id" + AS + "relation_id,"
            + "personal_name" + AS + "sender,"
            + "read,"
            + "flagged,"
            + "notes,"
            + "keywords,"
            + "attached_file_ids" + AS + "attached_file_ids,"
            + "record_file_state" + AS + "record_file_state,"
            + "can_delete_flag" + AS + "can_delete_flag"
            + " FROM "
            + "message_logs"
            + " LEFT OUTER JOIN " + "relationships"
            + " ON " + "relationship_id" + " = " + "rel_id"
            + " LEFT OUTER JOIN " + "users"
            + " ON " + "sender_user_name" + " = " + "user_name";

    /**
     * Grouped subquery that the text chat SELECT reads from. It is appended right after
     * RAW_QUERY_TEXT_CHAT_MESSAGES, which ends in " FROM ", and yields one row per chat_id, with
     * groups ordered by their latest time. The parentheses are part of the string, so the WHERE
     * clause appended after it applies to the grouped rows.
     */
    public static final String RAW_QUERY_TEXT_CHAT_GROUP_BY_CHAT_ID = "(SELECT *" +
            " FROM "
            + "text_chat_message_logs"
            + " LEFT OUTER JOIN " + "relationships"
            + " ON " + "relationship_id" + " = " + "rel_id"
            + " LEFT OUTER JOIN " + "users"
            + " ON " + "sender_user_name" + " = " + "user_name"
            + " GROUP BY " + "chat_id"
            + " ORDER BY " + "MAX(" + "time" + ")"
            + " " + "DESC" + ")";

    /**
     * Raw query for text chat messages
     */
    public static final String RAW_QUERY_TEXT_CHAT_MESSAGES = "SELECT _id,'T'" + AS + "type,"
            + "role_ind" + AS + "role,"
            + "chat_id" + AS + "item_id,"
            + "display_name" + AS + "title,"
            + "type_ident" + AS + "rel_type,"
            + "time" + AS + "time,"
            + NULL + AS + "subject,"
            + "mes_body" + AS + "body,"
            + "mes_body_preview" + AS + "body_preview,"
            + NULL + AS + "info_after_change,"
            + NULL + AS + "info_before_change,"
            + NULL + AS + "managed_by,"
            + NULL + AS + "sub_ind,"
            + NULL + AS + "target_folder,"
            + NULL + AS + "managed_user,"
            + NULL + AS + "managed_rel_id_name,"
            + NULL + AS + "managed_user_display_name,"
            + NULL + AS + "managed_user_2_display_name,"
            + NULL + AS + "managed_by_display_name,"
            + NULL + AS + "conf_call_ind,"
            + NULL + AS + "call_recorded_ind,"
            + NULL + AS + "file_type,"
            + NULL + AS + "record_duration,"
            + "relationship_id" + AS + "relation_id,"
            + "personal_name" + AS + "sender,"
            + "read,"
            + "flagged,"
            + "notes,"
            + "keywords,"
            + "attached_file_ids" + AS + "attached_file_ids,"
            + NULL + AS + "record_file_state,"
            + NULL + AS + "can_delete_flag"
            + " FROM ";
    /**
     * Template for file access records
     */
    public static final String RAW_QUERY_FILE_TEMPLATE = "SELECT _id," +
            "'%1$s'" + AS + "type," +
            "user_role_ind" + AS + "role," +
            "hist_id" + AS + "item_id," +
            "display_name" + AS + "title," +
            "type_ident" + AS + "rel_type," +
            "access_date" + AS + "time," +
            "file_name" + AS + "subject," +
            "access_ind" + AS + "body," +
            NULL + AS + "body_preview," +
            "info_after_change" + AS + "info_after_change," +
            "info_before_change" + AS + "info_before_change," +
            NULL + AS + "managed_by," +
            "access_sub_ind" + AS + "sub_ind," +
            "full_name" + AS + "target_folder," +
            NULL + AS + "managed_user," +
            NULL + AS + "managed_rel_id_name," +
            NULL + AS + "managed_user_display_name," +
            NULL + AS + "managed_user_2_display_name," +
            NULL + AS + "managed_by_display_name," +
            NULL + AS + "conf_call_ind," +
            NULL + AS + "call_recorded_ind," +
            "file_type" + AS + "file_type," +
            NULL + AS + "record_duration," +
            "relationship_id" + AS + "relation_id," +
            "personal_name" + AS + "sender," +
            "read," +
            "flagged," +
            "notes," +
            "keywords," +
            NULL + AS + "attached_file_ids," +
            NULL + AS + "record_file_state," +
            NULL + AS + "can_delete_flag";
    /**
     * Fills '%1$s' with F, so every row from this source reports type F. The template has no FROM
     * of its own; the joined tables come from AoDatabase.Tables. Any literal percent sign added to
     * the template would have to be written as %% for String.format.
     */
    public static final String RAW_QUERY_FILE_ACCESS = String.format(RAW_QUERY_FILE_TEMPLATE,
            "F") + " FROM " + AoDatabase.Tables.FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES;

    /**
     * Same template with type CFA over the second joined file log source, so both file parts have
     * identical columns and can be unioned.
     */
    public static final String RAW_QUERY_CONV_FILE_ACCESS = String.format(RAW_QUERY_FILE_TEMPLATE,
            "CFA") + " FROM " + AoDatabase.Tables.CONV_FILE_LOGS_JOIN_RELATIONS_JOIN_USERS_JOIN_FILES;


    /**
     * Each WHERE constant has exactly three placeholders, in the order read, flagged,
     * relationship_id, which matches the triples built by getHistoryArgs. This one keeps only rows
     * of the given relation.
     */
    public static final String WHERE_FOR_HISTORY_REL  = " WHERE read LIKE ? AND flagged LIKE ? AND relationship_id = ? ";
    /**
     * Same as the relation-only clause, but also drops messages whose mes_type is M; the message
     * parts use it.
     */
    public static final String WHERE_FOR_HISTORY_MESSAGE  = " WHERE read LIKE ? AND flagged LIKE ? AND relationship_id = ?  AND mes_type!= 'M'";
    /**
     * Excludes the given relation instead of selecting it; the dashboard-style parts use it.
     */
    public static final String WHERE_FOR_HISTORY  = " WHERE read LIKE ? AND flagged LIKE ? AND relationship_id != ? ";
    /**
     * Starts with AND and no leading space, so it has to follow text that ends in a space. It
     * keeps only file rows whose access_sub_ind is F, U or C; the builders add it only when total
     * file access is not picked.
     */
    public static final String WHERE_FILES_ACCESS_NOT_PARTIAL = "AND (access_sub_ind LIKE 'F' OR access_sub_ind LIKE 'U' OR access_sub_ind LIKE 'C')";

    /**
     * Builds the selection arguments for a filtered history request:
     * read pattern, flagged pattern and relation id for every picked filter.
     */
    public static String[] getHistoryArgs(String relationId, String filterId, boolean myAreaHistoryFilterDefault) {
        // The returned array must have as many entries as the paired raw query has question marks,
        // three per unioned part, in the same order.
        FiltersStateManager fsm = FiltersStateManager.getInstance();
        final int MULTI_FACTOR = 3;
        int pickedFiltersCount = 0;
        // The flag chooses which count the filter state reports, the default set or the MyOffice
        // set; that count decides how many triples are built.
        if (myAreaHistoryFilterDefault) {
            pickedFiltersCount = FiltersStateManager.getInstance().getPickedFiltersCountDefault(filterId);
        } else {
            pickedFiltersCount = FiltersStateManager.getInstance().getPickedFiltersCountMyOffice(filterId);
        }
        // Example: 4 picked filters give an array of 12 entries.
        int pickedFiltersCountMulti = pickedFiltersCount * MULTI_FACTOR;
        String[] res = new String[pickedFiltersCountMulti];

        int cursor = 0;
        // Every triple is identical, because the read and flagged checks take only filterId and
        // not the loop index; with missed picked, flagged not picked and relation r7 each triple
        // is N%, %, r7.
        for (int i = 0; i < pickedFiltersCount; i++) {
            // N% keeps rows whose read value starts with N; % on its own matches any non-null
            // value, so the read condition then does not narrow the rows.
            if (fsm.isMissedPicked(filterId)) {
                res[cursor++] = "N%";
            } else {
                res[cursor++] = "%";
            }
            if (fsm.isFlaggedPicked(filterId)) {
                // Y% keeps only rows whose flagged value starts with Y.
                res[cursor++] = "Y%";
            } else {
                res[cursor++] = "%";
            }
            res[cursor++] = relationId;
        }
        // A count of zero returns an empty array.
        return res;
    }

    /**
     * Builds raw query for history records.
     * <p/>
     * This query is used in pair with a selection query.
     */
    public static String getRawQueryHistoryFiltered(int page, String filterId) {
        FiltersStateManager fsm = FiltersStateManager.getInstance();
        StringBuilder qb = new StringBuilder();
        // appended records whether a part is already in the builder, so UNION ALL goes only
        // between parts and never before the first one.
        boolean appended = false;
        // Default dashboard filter: unions messages, text chats, calls and both file sources, each
        // outside the given relation, which makes five parts and fifteen placeholders; account
        // management is not part of this branch.
        if (fsm.isDashboardHistoryFilterDefault(filterId)) {
            qb.append(RAW_QUERY_MESSAGES);
            qb.append(WHERE_FOR_HISTORY);

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_TEXT_CHAT_MESSAGES);
            qb.append(RAW_QUERY_TEXT_CHAT_GROUP_BY_CHAT_ID);
            qb.append(WHERE_FOR_HISTORY);

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_CALLS);
            qb.append(WHERE_FOR_HISTORY);

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_FILE_ACCESS);
            qb.append(WHERE_FOR_HISTORY);
            // isFileAccessTotalPicked takes no filterId, so this narrowing depends on global
            // filter state rather than on the filter being built.
            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
            }

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_CONV_FILE_ACCESS);
            qb.append(WHERE_FOR_HISTORY);
            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
            }

        } else {
            // Custom filters: each picked kind adds its own part, in the fixed order messages,
            // chats, calls, files, account management.
            if (fsm.isMessagePicked(filterId)) {
                qb.append(RAW_QUERY_MESSAGES);
                qb.append(WHERE_FOR_HISTORY);
                appended = true;
            }
            if (fsm.isChatPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }
                qb.append(RAW_QUERY_TEXT_CHAT_MESSAGES);
                qb.append(RAW_QUERY_TEXT_CHAT_GROUP_BY_CHAT_ID);
                qb.append(WHERE_FOR_HISTORY);
                appended = true;
            }
            if (fsm.isCallPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }
                qb.append(RAW_QUERY_CALLS);
                qb.append(WHERE_FOR_HISTORY);
                appended = true;
            }

            // A picked file access filter always adds two parts, the F and CFA sources, joined by
            // their own UNION ALL, so it needs six arguments rather than three.
            if (fsm.isFileAccessPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }

                qb.append(RAW_QUERY_FILE_ACCESS);
                qb.append(WHERE_FOR_HISTORY);
                if (!fsm.isFileAccessTotalPicked()) {
                    qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
                }

                qb.append(" UNION ALL ");
                qb.append(RAW_QUERY_CONV_FILE_ACCESS);
                qb.append(WHERE_FOR_HISTORY);
                if (!fsm.isFileAccessTotalPicked()) {
                    qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
                }

                appended = true;
            }

            // Last possible part, so appended is not updated. If no kind is picked the builder
            // holds only the ORDER BY and LIMIT tail.
            if (fsm.isAccountManagementPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }
                qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                qb.append(WHERE_FOR_HISTORY);
            }
        }
        // ORDER BY after the last part sorts the whole compound result by the shared time alias,
        // newest first.
        qb.append(" ORDER BY ").append("time")
                .append(" DESC");
        // The limit grows with the page; page 2 gives 150, so each request returns every row from
        // the first page through the requested one.
        qb.append(" LIMIT ").append(getLimitForPage(page));
        return qb.toString();
    }

    /**
     * Builds raw query for relation history custom filters
     * <p/>
     * This query is used in pair with a selection query.
     */
    public static String getRawQueryHistoryForRelationFilters(int page, int limit, String filterId) {
        FiltersStateManager fsm = FiltersStateManager.getInstance();
        StringBuilder qb = new StringBuilder();
        boolean appended = false;
        // Default filter for one relation: six parts including account management; the message
        // part uses the clause that also drops type M, and all parts select only the given
        // relation.
        if (fsm.isMyAreaHistoryFilterDefault(filterId)) {
            qb.append(RAW_QUERY_MESSAGES);
            qb.append(WHERE_FOR_HISTORY_MESSAGE);

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_TEXT_CHAT_MESSAGES);
            qb.append(RAW_QUERY_TEXT_CHAT_GROUP_BY_CHAT_ID);
            qb.append(WHERE_FOR_HISTORY_REL);

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_CALLS);
            qb.append(WHERE_FOR_HISTORY_REL);

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_FILE_ACCESS);
            qb.append(WHERE_FOR_HISTORY_REL);
            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
            }

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_CONV_FILE_ACCESS);
            qb.append(WHERE_FOR_HISTORY_REL);
            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
            }

            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_ACCOUNT_MANAGE);
            qb.append(WHERE_FOR_HISTORY_REL);


        } else {
            // Custom filters for one relation follow the same order as the dashboard builder, but
            // every part is limited to the given relation.
            if (fsm.isMessagePicked(filterId)) {
                qb.append(RAW_QUERY_MESSAGES);
                qb.append(WHERE_FOR_HISTORY_MESSAGE);
                appended = true;
            }
            if (fsm.isChatPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }
                qb.append(RAW_QUERY_TEXT_CHAT_MESSAGES);
                qb.append(RAW_QUERY_TEXT_CHAT_GROUP_BY_CHAT_ID);
                qb.append(WHERE_FOR_HISTORY_REL);
                appended = true;
            }
            if (fsm.isCallPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }
                qb.append(RAW_QUERY_CALLS);
                qb.append(WHERE_FOR_HISTORY_REL);
                appended = true;
            }

            if (fsm.isFileAccessPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }

                qb.append(RAW_QUERY_FILE_ACCESS);
                qb.append(WHERE_FOR_HISTORY_REL);
                if (!fsm.isFileAccessTotalPicked()) {
                    qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
                }

                qb.append(" UNION ALL ");
                qb.append(RAW_QUERY_CONV_FILE_ACCESS);
                qb.append(WHERE_FOR_HISTORY_REL);
                if (!fsm.isFileAccessTotalPicked()) {
                    qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
                }
                appended = true;
            }


            // Account and relation management rows come from the same source; with both picked no
            // title condition is added, and with only one picked the rows are narrowed to title UM
            // or RM.
            if (fsm.isAccountManagementPicked(filterId) || fsm.isRelationManagementPicked(filterId)) {
                if (appended) {
                    qb.append(" UNION ALL ");
                }
                if (fsm.isAccountManagementPicked(filterId) &&  fsm.isRelationManagementPicked(filterId)) {
                    qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                    qb.append(WHERE_FOR_HISTORY_REL);
                } else if (fsm.isAccountManagementPicked(filterId)) {
                    qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                    qb.append(WHERE_FOR_HISTORY_REL);
                    qb.append(" AND title LIKE 'UM' ");
                } else if (fsm.isRelationManagementPicked(filterId)) {
                    qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                    qb.append(WHERE_FOR_HISTORY_REL);
                    qb.append(" AND title LIKE 'RM' ");
                }
            }

        }
        qb.append(" ORDER BY ").append("time")
                .append(" DESC");
        // The caller's limit is used as given; getLimitForPage is not applied here.
        qb.append(" LIMIT ").append(limit);
        return qb.toString();
    }

    /**
     * Builds raw query for history search.
     * <p/>
     * The query keeps a %ids placeholder for the ids of the found records.
     */
    public static String getRawQueryHistorySearchFilters(int page, String filterId) {
        FiltersStateManager fsm = FiltersStateManager.getInstance();
        StringBuilder qb = new StringBuilder();
        // Each part except account management ends with " IN %ids", left as literal text for
        // prepareQueryForHistorySearch to replace. The id column differs by source: mes_id,
        // chat_id, event_id and hist_id.
        boolean appended = false;
        if (fsm.isMessagePicked(filterId)) {
            qb.append(RAW_QUERY_MESSAGES);
            // The message part uses the clause that selects the given relation and drops type M,
            // while the chat, call and file parts use the clause that excludes it.
            qb.append(WHERE_FOR_HISTORY_MESSAGE);
            qb.append(" AND ").append("mes_id");
            qb.append(" IN %ids");
            appended = true;
        }
        if (fsm.isChatPicked(filterId)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }
            qb.append(RAW_QUERY_TEXT_CHAT_MESSAGES);
            qb.append(RAW_QUERY_TEXT_CHAT_GROUP_BY_CHAT_ID);
            qb.append(WHERE_FOR_HISTORY);
            qb.append(" AND ").append("chat_id");
            qb.append(" IN %ids");
            appended = true;
        }
        if (fsm.isCallPicked(filterId)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }
            qb.append(RAW_QUERY_CALLS);
            qb.append(WHERE_FOR_HISTORY);
            qb.append(" AND ").append("event_id");
            qb.append(" IN %ids");
            appended = true;
        }

        if (fsm.isFileAccessPicked(filterId)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }

            // Both file sources filter on hist_id against the same id list.
            qb.append(RAW_QUERY_FILE_ACCESS);
            qb.append(WHERE_FOR_HISTORY);
            qb.append(" AND ").append("hist_id");
            qb.append(" IN %ids");

            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
            }
            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_CONV_FILE_ACCESS);
            qb.append(WHERE_FOR_HISTORY);

            qb.append(" AND ").append("hist_id");
            qb.append(" IN %ids ");
            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
            }
            appended = true;
        }

        // The account management part gets no id list, so it is narrowed only by relation, read
        // and flagged state, plus the optional title condition.
        if (fsm.isAccountManagementPicked(filterId) || fsm.isRelationManagementPicked(filterId)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }
            if (fsm.isAccountManagementPicked(filterId) &&  fsm.isRelationManagementPicked(filterId)) {
                qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                qb.append(WHERE_FOR_HISTORY_REL);
            } else if (fsm.isAccountManagementPicked(filterId)) {
                qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                qb.append(WHERE_FOR_HISTORY_REL);
                qb.append(" AND title LIKE 'UM' ");
            } else if (fsm.isRelationManagementPicked(filterId)) {
                qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                qb.append(WHERE_FOR_HISTORY_REL);
                qb.append(" AND title LIKE 'RM' ");
            }
        }
        qb.append(" ORDER BY ").append("time")
                .append(" DESC");
        // Same page-based limit as the filtered history query.
        qb.append(" LIMIT ").append(getLimitForPage(page));
        return qb.toString();
    }

    /**
     * Prepares query string for history search
     * <p/>
     * String is formatted appending the group of ids to the query.
     */
    public static String prepareQueryForHistorySearch(String[] filteredIds, int page, String filterId) {
        // Builds a parenthesised SQL list; {"a", "b'c"} becomes ('a','b''c'), an empty array gives
        // (), and a null element is written as null.
        StringBuilder ids = new StringBuilder();
        ids.append("(");
        for (int i = 0; i < filteredIds.length; i++) {
            ids.append(toSqlLiteral(filteredIds[i]));
            if (i < filteredIds.length - 1 ) {
                ids.append(",");
            }
        }
        ids.append(")");
        // String.replace swaps every %ids occurrence, one per id-filtered part, for the same list;
        // the replacement is literal, not a regular expression.
        return getRawQueryHistorySearchFilters(page, filterId).replace("%ids", ids.toString());
    }

    /**
     * Builds the history search query.
     * @param string The query's user input.
     * @param relId The relation where the user is navigating right now.
     * @param filter The filter state manager's key for the filters picked by the user.
     * @param myAreaHistoryFilterDefault if true the search excludes the given relation, if not, the search is for that relation only.
     */
    public static String buildSearchRequest(String string, String relId, String filter, boolean myAreaHistoryFilterDefault, int page) {
        // Delegates unchanged; myAreaHistoryFilterDefault becomes defaultFilters in the callee.
        return buildSearchRequestForRelation(string, relId, filter, myAreaHistoryFilterDefault, page);
    }


    /**
     * Builds the history search query; with defaultFilters the given relation is excluded,
     * otherwise the search is limited to it.
     */
    public static String buildSearchRequestForRelation(String string, String relId, String filter, boolean defaultFilters, int page) {
        StringBuilder qb = new StringBuilder();
        FiltersStateManager fsm = FiltersStateManager.getInstance();
        // Quotes in the search text are doubled so it stays inside the SQL string literals
        if (string != null) {
            string = string.replace("'", "''");
        }
        // The relation id is written in as a quoted literal. A null id becomes null, and in SQL a
        // comparison with null matches no rows, for = and != alike.
        relId = toSqlLiteral(relId);
        boolean appended = false;
        // The same read and flagged patterns that getHistoryArgs produces, written straight into
        // the SQL instead of bound as arguments.
        String nr = fsm.isMissedPicked(filter) ? "N%" : "%";
        String nf = fsm.isFlaggedPicked(filter) ? "Y%" : "%";
        // The dashboard default forces the message, chat, call and file parts whatever is picked;
        // account management still depends on its own picks.
        if (fsm.isMessagePicked(filter) || fsm.isDashboardHistoryFilterDefault(filter)) {
            // A null search string is concatenated as the text null, so the patterns become
            // '%null%'. Percent and underscore characters in the search text are kept and act as
            // LIKE wildcards.
            String wherem = " WHERE ( attached_file_names LIKE '%" +string+ "%' OR " +
                    "mes_body LIKE '%" +string+ "%' OR " +
                    "mes_subject LIKE '%" +string+ "%' OR " +
                    "notes LIKE '%" +string+ "%' OR " +
                    "recipients LIKE '%" +string+ "%' OR " +
                    "sender_user_name LIKE '%" +string+ "%' OR " +
                    "keywords LIKE '%" +string+ "%')" +
                    " AND mes_type!= 'M'" +
                    " AND read LIKE '" + nr + "' " + "AND flagged LIKE '" + nf + "'";

            qb.append(RAW_QUERY_MESSAGES);
            qb.append(wherem);
            // defaultFilters true excludes the given relation; false restricts the rows to it.
            if (defaultFilters) {
                qb.append(" AND relationship_id != ");
                qb.append(relId);
            } else {
                qb.append(" AND relationship_id = ");
                qb.append(relId);
            }
            appended = true;
        }
        if (fsm.isChatPicked(filter) || fsm.isDashboardHistoryFilterDefault(filter)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }
            // Same fields as the message search except mes_subject, and without the mes_type
            // condition.
            String wherec =" WHERE ( attached_file_names LIKE '%" +string+ "%' OR " +
                    "mes_body LIKE '%" +string+ "%' OR " +
                    "notes LIKE '%" +string+ "%' OR " +
                    "recipients LIKE '%" +string+ "%' OR " +
                    "sender_user_name LIKE '%" +string+ "%' OR " +
                    "keywords LIKE '%" +string+ "%')" +
                    " AND read LIKE '" + nr + "' " + "AND flagged LIKE '" + nf + "'";
            qb.append(RAW_QUERY_TEXT_CHAT_MESSAGES);
            qb.append(RAW_QUERY_TEXT_CHAT_GROUP_BY_CHAT_ID);
            qb.append(wherec);
            if (defaultFilters) {
                qb.append(" AND relationship_id != ");
                qb.append(relId);
            } else {
                qb.append(" AND relationship_id = ");
                qb.append(relId);
            }
            appended = true;
        }
        if (fsm.isCallPicked(filter) || fsm.isDashboardHistoryFilterDefault(filter)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }
            // Call rows are matched on file_name, initiator_name, notes, receivers and keywords.
            String where = " WHERE ( " +
                    "file_name LIKE '%" +string+ "%' OR " +
                    "initiator_name LIKE '%" +string+ "%' OR " +
                    "notes LIKE '%" +string+ "%' OR " +
                    "receivers LIKE '%" +string+ "%' OR " +
                    "keywords LIKE '%" +string+ "%')" +
                    " AND read LIKE '" + nr + "' " + "AND flagged LIKE '" + nf + "'";
            qb.append(RAW_QUERY_CALLS);
            qb.append(where);
            if (defaultFilters) {
                qb.append(" AND relationship_id != ");
                qb.append(relId);
            } else {
                qb.append(" AND relationship_id = ");
                qb.append(relId);
            }
            appended = true;
        }
        if (fsm.isFileAccessPicked(filter) || fsm.isDashboardHistoryFilterDefault(filter)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }
            // One where text serves both file sources; the relation condition is appended
            // separately for each of them.
            String where = " WHERE ( " +
                    "file_name LIKE '%" +string+ "%' OR " +
                    "full_name LIKE '%" +string+ "%' OR " +
                    "info_after_change LIKE '%" +string+ "%' OR " +
                    "info_before_change LIKE '%" +string+ "%' OR " +
                    "notes LIKE '%" +string+ "%' OR " +
                    "keywords LIKE '%" +string+ "%' )" +
                    " AND read LIKE '" + nr + "' " + "AND flagged LIKE '" + nf + "'";
            qb.append(RAW_QUERY_FILE_ACCESS);
            qb.append(where);
            if (defaultFilters) {
                qb.append(" AND relationship_id != ");
                qb.append(relId);
            } else {
                qb.append(" AND relationship_id = ");
                qb.append(relId);
            }

            // The leading space is added because the constant starts with AND and no space.
            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(" " + WHERE_FILES_ACCESS_NOT_PARTIAL);
            }
            // For the CFA part the not-partial clause comes right after the shared where text, and
            // the read, flagged and relation conditions are appended again after it.
            qb.append(" UNION ALL ");
            qb.append(RAW_QUERY_CONV_FILE_ACCESS);
            qb.append(where);
            if (!fsm.isFileAccessTotalPicked()) {
                qb.append(WHERE_FILES_ACCESS_NOT_PARTIAL);
            }

            qb.append(" AND read LIKE '" + nr + "' " + "AND flagged LIKE '" + nf + "'");
            if (defaultFilters) {
                qb.append(" AND relationship_id != ");
                qb.append(relId);
            } else {
                qb.append(" AND relationship_id = ");
                qb.append(relId);
            }
            appended = true;
        }
        // Narrowed by relation, read and flagged state as the other parts are.
        if (fsm.isAccountManagementPicked(filter) || fsm.isRelationManagementPicked(filter)) {
            if (appended) {
                qb.append(" UNION ALL ");
            }
            // Unlike the other parts, the relation condition is built into this where text through
            // the ternary, so the title condition can be appended after it.
            String where = " WHERE ( " +
                    "managed_by LIKE '%" +string+ "%' OR " +
                    "managed_date LIKE '%" +string+ "%' OR " +
                    "managed_user LIKE '%" +string+ "%' OR " +
                    "managed_rel_id_name LIKE '%" +string+ "%' OR " +
                    "managed_user_display_name LIKE '%" +string+ "%' OR " +
                    "managed_by_display_name LIKE '%" +string+ "%' OR " +
                    "manage_sub_ind LIKE '%" +string+ "%' )" +
                    " AND read LIKE '" + nr + "' " + "AND flagged LIKE '" + nf + "'" +
                    (defaultFilters ? " AND relationship_id != " : " AND relationship_id = ") + relId;
            // Same title narrowing as the relation filter builder: both picks keep all rows, one
            // pick keeps UM or RM only.
            if (fsm.isAccountManagementPicked(filter) && fsm.isRelationManagementPicked(filter)) {
                qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                qb.append(where);
            } else if (fsm.isAccountManagementPicked(filter)) {
                qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                qb.append(where + " AND title LIKE 'UM' ");
            } else if (fsm.isRelationManagementPicked(filter)) {
                qb.append(RAW_QUERY_ACCOUNT_MANAGE);
                qb.append(where + " AND title LIKE 'RM' ");
            }
        }
        qb.append(" ORDER BY ").append("time")
                .append(" DESC");
        // Page-based limit, as in the other paged builders.
        qb.append(" LIMIT ").append(getLimitForPage(page));
        return qb.toString();
    }


    /**
     * Wraps a value in single quotes and doubles any quote inside, so it's becomes 'it''s'; null
     * returns the unquoted keyword null.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return NULL;
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Returns the total row count up to and including the page: page 0 gives 50, page 1 gives 100,
     * page -1 gives 0. The int arithmetic is unchecked, so pages from 42949672 upward wrap to
     * negative.
     */
    public static int getLimitForPage(int page) {
        return ((page * HISTORY_ENTRIES_PER_PAGE) + HISTORY_ENTRIES_PER_PAGE);
    }
}
