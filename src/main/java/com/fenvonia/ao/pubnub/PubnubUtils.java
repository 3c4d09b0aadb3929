/*
 * Holds the string constants for PubNub channel names, JSON keys and event type codes, plus static
 * helpers built on them. The channel helpers lower-case the customer id with the default locale
 * and use "" when it is null. The event helpers parse a payload into a PrivateTypeEvent and split
 * its details entry on "-" into an object type (index 0) and a changed value (index 1). They then
 * either decide whether the converse history needs a full refresh or update one text-chat row
 * through the content provider.
 */
package com.fenvonia.ao.pubnub;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.io.models.converse.ConverseEventType;
import com.fenvonia.ao.provider.AoAsyncQueryHandler;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.models.internal.Details;
import com.fenvonia.ao.pubnub.models.internal.PrivateTypeEvent;
import com.fenvonia.ao.utils.Utils;

import java.io.IOException;
import java.util.Locale;

public class PubnubUtils {
    /**
     * Example: customer "ABC" and client "42" give "ao_abc_42"; the misc scheme gives
     * "ao_abc_42_misc".
     */
    public static final String CHANNEL_SCHEME = "ao_%s_%s";
    public static final String CHANNEL_SCHEME_MISC = "ao_%s_%s_misc";
    public static final String MESG_IDENT_SCHEME = "actc-%s";

    private static final String TAG = PubnubUtils.class.getSimpleName();

    public static final String TAG_CHAT_TYPE = "c-type";
    public static final String TAG_CHAT_MES_SENT_DATE = "sent";
    public static final String TAG_CHAT_MSG_ID = "mId";
    public static final String TAG_CHAT_MSG = "msg";
    public static final String TAG_CHAT_RECIPIENTS = "r";
    public static final String TAG_TYPE = "type";
    public static final String TAG_MESSAGE = "message";

    public static final String PUBNUB_EMAIL_TYPE = "email";

    /**
     * The receiver acts only on CT_EVENT_MESSAGE; other chat types are dropped after the history
     * refresh.
     */
    public interface ChatEventTypes {
        String CT_EVENT_MESSAGE = "ctm";
        String CT_EVENT_RECEIVED = "ctr";
    }

    public interface CallEventTypes {
        String CALL_EVENT_ACCEPTED = "accepted";
        String CALL_EVENT_USER_BUSY = "userbusy";
        String CALL_EVENT_HANGING_UP = "hangingup";
        String CALL_EVENT_LEFT_MEETING = "leftmeeting";
        String CALL_EVENT_DIALING = "dialing";
        String CALL_EVENT_CALLING = "calling";
    }

    public interface VaultEventMessageTypes {
        String VAULT_TYPE_CREATE_FILE = "file";
        String VAULT_TYPE_MOVE = "move";
        String VAULT_TYPE_MOVE_TO_VAULT = "move_to_vault";
        String VAULT_TYPE_RENAME = "vault_rename";
        String VAULT_TYPE_CREATE_FOLDER = "folder";
        String VAULT_TYPE_DELETE = "delete";
        String VAULT_TYPE_VAULT_ACTIVITY = "vault_activity";
        String VAULT_TYPE_DELETE_VERSION = "delete_version";
    }

    public interface MemoEventTypes {
        String MEMO_TYPE_UPDATE = "memo_update";
    }

    public interface UpdateEvents {
        String UPDATE_FLAG = "flag_update";
        String UPDATE_READ = "read_update";
        String UPDATE_NOTE = "note_update";
    }

    static final String VAULT_EVENT = "vault-event";
    /**
     * Example: an entry built as "X-123-rel-9" splits into [X, 123, rel, 9], so index 0 is "X" and
     * index 1 is "123".
     */
    static final int EVENT_OBJECT_TYPE_INDEX = 0;
    static final int EVENT_OBJECT_CHANGED_VALUE_INDEX = 1;

    public static String getPublicChannelName(String customerId, String clientId) {
        return String.format(CHANNEL_SCHEME,
                (customerId != null) ? customerId.toLowerCase(Locale.getDefault()) : "",
                clientId);
    }

    /**
     * Uses the same scheme as getPublicChannelName, so both return the same name for the same
     * arguments.
     */
    public static String getPrivateChannelName(String customerId, String clientId) {
        return String.format(CHANNEL_SCHEME,
                (customerId != null) ? customerId.toLowerCase(Locale.getDefault()) : "",
                clientId);
    }

    public static String getMiscChannelName(String customerId, String clientId) {
        return String.format(CHANNEL_SCHEME_MISC,
                (customerId != null) ? customerId.toLowerCase(Locale.getDefault()) : "",
                clientId);
    }

    /**
     * Example: entry "X", value "123", relation "9" give "X-123-rel-9". A "-" inside any part adds
     * more split pieces for the helpers below.
     */
    public static String formatPrivateEventEntry(String entry, String value, String relation) {
        return String.format("%s-%s-rel-%s", entry, value, relation);
    }

    /**
     * Returns true only when the payload parses and its deviceId equals this device's id. A null
     * payload, a missing deviceId or a parse failure returns false, and the parse error is
     * printed, not thrown.
     */
    public static boolean isCurrentDevice(Context context, String json) {
        if (json == null) return false;

        try {
            PrivateTypeEvent event = AOApplication.getJsonParser().readValue(json, PrivateTypeEvent.class);

            if (event.deviceId != null) {
                if (event.deviceId.equals(Utils.getDeviceId(context))) return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns false only when the entry names a file-access item, the update is a flag change, and
     * the payload came from this device. Every other case, including a null payload or an empty
     * entry, asks for a refresh.
     */
    public static boolean needUpdateConverseHistory(Context context, String json) throws IOException {
        if (json == null) return true;

        PrivateTypeEvent event = AOApplication.getJsonParser().readValue(json, PrivateTypeEvent.class);
        Details d = event.message.details;

        if (TextUtils.isEmpty(d.entry)) {
            return true;
        } else {
            String[] entry = d.entry.split("-");

            // split drops trailing empty strings, so an entry made only of dashes, such as "-",
            // gives an empty array here.
            if (entry.length == 0) {
                return true;
            } else {
                boolean isFileAccessItem = ConverseEventType.valueOf(entry[0], ConverseEventType.FileAccessItem);

                return !isFileAccessItem || !d.update.equals(UpdateEvents.UPDATE_FLAG) || !isCurrentDevice(context, json);
            }
        }
    }

    /**
     * Returns true only after an update for a text-chat row has been issued through
     * AoAsyncQueryHandler. The method returns right after the call, so the caller cannot rely on
     * the row being written yet.
     */
    public static boolean updateConverseHistoryEventInDb(Context context, String json) throws IOException {
        if (json == null) return false;

        PrivateTypeEvent event = AOApplication.getJsonParser().readValue(json, PrivateTypeEvent.class);

        Details details = event.message.details;
        if (TextUtils.isEmpty(details.entry)) {
            return false;
        } else {
            String[] entrys = details.entry.split("-");

            if (entrys.length == 0) {
                return false;
            } else {
                boolean isTextChatItem = ConverseEventType.valueOf(entrys[EVENT_OBJECT_TYPE_INDEX], ConverseEventType.TextChatItem);
                // An entry without a "-" has no changed value, so nothing is updated.
                if (isTextChatItem && entrys.length > EVENT_OBJECT_CHANGED_VALUE_INDEX) {
                    String itemId = entrys[EVENT_OBJECT_CHANGED_VALUE_INDEX];
                    ContentValues cv = composeUpdateItemValues(event.message.details);
                    if (cv.size() > 0) {
                        AoAsyncQueryHandler asyncHandler = new AoAsyncQueryHandler(context.getContentResolver());
                        // Matches the row whose chat_id equals the changed value taken from the
                        // entry.
                        asyncHandler.startUpdate(AoContract.TextChatLogContract.CONTENT_URI, cv, "chat_id=?", new String[]{itemId});
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * "Y" selects dialing; anything else, null included, selects calling.
     */
    public static String getConfCallTypeFromCursor(String s) {
        if (s != null && s.equals("Y")) {
            return CallEventTypes.CALL_EVENT_DIALING;
        } else {
            return CallEventTypes.CALL_EVENT_CALLING;
        }
    }

    /**
     * Flag and read updates expect a Boolean value stored as "Y" or "N", and note updates expect a
     * String. An unknown update kind returns empty values, and the caller treats that as no
     * update. A null update kind throws NullPointerException in the switch.
     */
    private static ContentValues composeUpdateItemValues(Details entryDetails) {
        ContentValues cv = new ContentValues();
        switch (entryDetails.update) {
            case UpdateEvents.UPDATE_FLAG:
                cv.put("flagged", ((Boolean) entryDetails.value) ? "Y" : "N");
                break;

            case UpdateEvents.UPDATE_READ:
                cv.put("read", ((Boolean) entryDetails.value) ? "Y" : "N");
                break;

            case UpdateEvents.UPDATE_NOTE:
                cv.put("notes", (String) entryDetails.value);
                break;
        }
        return cv;
    }
}
