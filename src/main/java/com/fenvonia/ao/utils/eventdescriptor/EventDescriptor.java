/*
 * Turns the raw fields of a history event (a message, call, chat, file action or account change)
 * into display strings and a one-character icon. Every descript* method first clears both maps. It
 * then puts a header into the details map, and a title, subtitle, message and icon into the
 * dashboard map. Account events also add two detail keys. Strings come from the application's
 * localized resources, and a null value formatted into them prints as empty. Since the two maps
 * are reused, one instance describes one event at a time.
 */
package com.fenvonia.ao.utils.eventdescriptor;

import android.content.Context;
import android.text.TextUtils;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.utils.DateTimeFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Words one history event for the lists and the details screen. Each descript* call fills the
 * value maps for that event; the getters return them until the next call.
 */
public class EventDescriptor {

    /**
     * HEADER, ACTION_FOR and BY are details-map keys; the rest are dashboard-map keys.
     */
    public interface Keys {
        String HEADER = "header";
        String TITLE = "title";
        String SUBTITLE = "subtitle";
        String MESSAGE = "message";
        String ICON = "icon";
        String ACTION_FOR = "action_for";
        String BY = "by";
    }

    /**
     * Single Unicode symbols shown as text icons.
     */
    public static final String ICON_EMAIL = "\u2709";
    public static final String ICON_SMS = "\u2706";
    public static final String ICON_RECORDING = "\u266A";
    public static final String ICON_CHAT = "\u270E";
    public static final String ICON_CALL = "\u260E";
    public static final String ICON_FILE = "\u25A4";
    public static final String ICON_ACCOUNT = "\u2699";

    private final AOApplication mApplication;
    private final Map<String, Object> mDetailsValues = new HashMap<>();
    private final Map<String, Object> mDashboardValues = new HashMap<>();

    public EventDescriptor(Context context) {
        mApplication = AOApplication.getApplication(context);
    }

    public Map<String, Object> getEventDetailsListItemValues() {
        return mDetailsValues;
    }

    public Map<String, Object> getDashboardListItemValues() {
        return mDashboardValues;
    }

    /**
     * type: "E" email, "S" SMS, "R" voice message, others a posted message; role "R" received,
     * any other sent. recordDuration is in seconds.
     */
    public void descriptMessageEventType(String type, String role, String receiver, String personalName, String body,
                                         String subject, boolean isRead, String recordDuration, String recordFileState,
                                         int attachmentsCount) {
        clear();
        boolean received = "R".equals(role);
        String header;
        String subtitle;
        // Email and SMS show the body as the message; a recording replaces it with its duration
        // below.
        String message = body;
        String icon;
        if ("S".equals(type)) {
            // The header names the other party: the personal name when the message was received,
            // the receiver when it was sent.
            header = format(received ? R.string.n_sms_received_header : R.string.n_sms_sent_header, received ? personalName : receiver);
            // A sent SMS reuses its header as the subtitle.
            subtitle = received ? string(R.string.n_sms_received_text) : header;
            icon = ICON_SMS;
        } else if ("R".equals(type)) {
            header = format(received ? R.string.n_receive_recording_from_header : R.string.n_sent_recording_to_header, received ? personalName : receiver);
            subtitle = string(R.string.misc_recording);
            // The duration replaces the body only when it is all digits, so "" or "1.5" give no
            // message while "75" is formatted by DateTimeFormatter.
            message = TextUtils.isEmpty(recordDuration) || !TextUtils.isDigitsOnly(recordDuration)
                    ? null : DateTimeFormatter.formatDurationToString(Long.parseLong(recordDuration));
            icon = ICON_RECORDING;
        } else {
            header = format(received ? R.string.n_email_received_header : R.string.n_email_sent_header, received ? personalName : receiver);
            subtitle = TextUtils.isEmpty(subject) ? string(R.string.text_no_subject) : subject;
            icon = ICON_EMAIL;
        }
        // An empty message with attachments shows the count instead: 3 attachments and no body
        // give the n_attachments_count text filled with "3".
        if (attachmentsCount > 0 && TextUtils.isEmpty(message)) {
            message = format(R.string.n_attachments_count, String.valueOf(attachmentsCount));
        }
        // The title is the other party, the same person the header names.
        put(header, received ? personalName : receiver, subtitle, message, icon);
    }

    /** role "I" (the user started it) outgoing, any other incoming; answered "Y" or not; duration in seconds. */
    public void descriptCallEventType(String role, String answered, boolean meeting, String initiator, String duration) {
        clear();
        boolean outgoing = "I".equals(role);
        boolean isAnswered = "Y".equals(answered);
        int res;
        // Each direction has four cases, meeting or not and answered or not; an incoming call that
        // was not answered is shown as missed.
        if (outgoing) {
            res = meeting ? (isAnswered ? R.string.misc_outgoing_meeting_call : R.string.misc_outgoing_meeting_call_unanswered)
                    : (isAnswered ? R.string.misc_outgoing_call : R.string.misc_outgoing_call_unanswered);
        } else {
            res = meeting ? (isAnswered ? R.string.misc_incoming_meeting_call : R.string.misc_missed_meeting_call)
                    : (isAnswered ? R.string.misc_incoming_call : R.string.misc_missed_call);
        }
        // Only an all-digit duration is shown; otherwise the message is null.
        String message = !TextUtils.isEmpty(duration) && TextUtils.isDigitsOnly(duration)
                ? DateTimeFormatter.formatDurationToString(Long.parseLong(duration)) : null;
        // The call text serves as both header and subtitle, and the initiator is the title.
        put(string(res), initiator, string(res), message, ICON_CALL);
    }

    public void descriptChatEventType(String sender, String body) {
        clear();
        put(string(R.string.n_chat_message_received), sender, string(R.string.n_chat_message_received), body, ICON_CHAT);
    }

    /**
     * accessInd: U upload, N new version, D download, V view, R rename, M move, C copy, X delete,
     * A e-sign; fileType "D" is a folder.
     */
    public void descriptFileEventType(String accessInd, String fileName, String fileType, String by,
                                      String infoBefore, String infoAfter) {
        clear();
        boolean folder = "D".equals(fileType);
        int res;
        // Switching on a null String would throw, so null is mapped to "" and, like any unknown
        // letter, lands in the default text.
        switch (accessInd == null ? "" : accessInd) {
            case "U":
                res = folder ? R.string.misc_folder_created : R.string.n_file_uploaded_header;
                break;
            case "N":
                res = R.string.n_file_replace_header;
                break;
            // Download and new-version texts are the same for files and folders.
            case "D":
                res = R.string.n_file_download_finished;
                break;
            case "V":
                res = folder ? R.string.misc_folder_viewed : R.string.misc_file_viewed;
                break;
            case "R":
                res = folder ? R.string.misc_folder_renamed : R.string.misc_file_renamed;
                break;
            case "M":
                res = folder ? R.string.misc_folder_moved : R.string.misc_file_moved;
                break;
            case "C":
                res = folder ? R.string.n_folder_copied_header : R.string.n_file_copied_header;
                break;
            case "X":
                res = folder ? R.string.n_folder_deleted_header : R.string.n_file_deleted_header;
                break;
            case "A":
            // "S" gives the e-signed text just as "A" does.
            case "S":
                res = R.string.n_file_e_signed;
                break;
            default:
                res = R.string.n_misc_file_read_action;
        }
        String message = fileName;
        // When both before and after info are present, they replace the file name: "a.txt" and
        // "b.txt" give "a.txt → b.txt".
        if (!TextUtils.isEmpty(infoBefore) && !TextUtils.isEmpty(infoAfter)) {
            message = infoBefore + " \u2192 " + infoAfter;
        }
        put(string(res), by, string(res), message, ICON_FILE);
    }

    /**
     * relationIdentifier "UM" a user was managed, "RM" a relationship; actionType the kind of
     * change; the names say who did it and for whom.
     */
    public void descriptAccountManageType(String relationIdentifier, String actionType, String modifiedRelIndicator,
                                          String actionBy, String modifiedUserId, String modifiedUserName,
                                          String accountManagerId, String updatedRelName) {
        clear();
        String actionFor;
        if ("RM".equals(relationIdentifier)) {
            // A relationship change names the updated relationship, and falls back to the
            // indicator.
            actionFor = !TextUtils.isEmpty(updatedRelName) ? updatedRelName : modifiedRelIndicator;
        } else {
            // A user change prefers the user's name, then the indicator, then the user id; the id
            // may itself be empty or null.
            actionFor = firstNonEmpty(modifiedUserName, modifiedRelIndicator, modifiedUserId);
        }
        // The actor falls back to the account manager id, and otherwise to null.
        String by = firstNonEmpty(actionBy, accountManagerId, null);
        String subtitle = TextUtils.isEmpty(actionType) ? string(R.string.n_account_event) : actionType;
        put(string(R.string.n_account_event), by, subtitle, actionFor, ICON_ACCOUNT);
        // Only account events fill ACTION_FOR and BY in the details map.
        mDetailsValues.put(Keys.ACTION_FOR, actionFor);
        mDetailsValues.put(Keys.BY, by);
    }

    private void put(String header, String title, String subtitle, String message, String icon) {
        mDetailsValues.put(Keys.HEADER, header);
        mDashboardValues.put(Keys.TITLE, title);
        mDashboardValues.put(Keys.SUBTITLE, subtitle);
        mDashboardValues.put(Keys.MESSAGE, message);
        mDashboardValues.put(Keys.ICON, icon);
    }

    private void clear() {
        mDetailsValues.clear();
        mDashboardValues.clear();
    }

    private String string(int res) {
        return mApplication.getLocalisedString(res);
    }

    private String format(int res, String value) {
        // null becomes "" so the placeholder prints empty instead of "null".
        return String.format(string(res), value == null ? "" : value);
    }

    private static String firstNonEmpty(String a, String b, String c) {
        // c is returned unchecked when a and b are both empty, so the result may still be empty or
        // null.
        return !TextUtils.isEmpty(a) ? a : !TextUtils.isEmpty(b) ? b : c;
    }
}
