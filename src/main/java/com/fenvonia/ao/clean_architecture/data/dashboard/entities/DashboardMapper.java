/*
 * Resolves a type code once through type(), then picks either a server path or a provider URI
 * keyed by the event id. Both methods share that fallback, so the endpoint and the stored row
 * always describe the same kind of event.
 */
package com.fenvonia.ao.clean_architecture.data.dashboard.entities;

import android.net.Uri;

import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.io.models.converse.ConverseEventType;
import com.fenvonia.ao.provider.AoContract;

/**
 * Maps a dashboard event, by the item type code of the history lists, to its server endpoint and
 * its stored row. Unknown codes count as messages.
 */
public class DashboardMapper {

    /**
     * Record messages have their own endpoint, but transformLogUri has no case for them, so their
     * stored row is taken from the message log.
     */
    public String transformFlaggedIndPath(String eventType) {
        switch (type(eventType)) {
            case CallItem:
                return AOProxyUrl.UPDATE_FLAGGED_IND_CALL;
            case RecordMsgItem:
                return AOProxyUrl.UPDATE_FLAGGED_IND_RECORD_MESSAGE;
            case TextChatItem:
                return AOProxyUrl.UPDATE_FLAGGED_IND_TEXT_CHAT;
            case FileAccessItem:
                return AOProxyUrl.UPDATE_FLAGGED_IND_VAULT_FILE;
            case ConvFileAccessItem:
                return AOProxyUrl.UPDATE_FLAGGED_IND_CONVERSE_FILE;
            case AccountManageItem:
                return AOProxyUrl.UPDATE_FLAGGED_IND_ACCOUNT_MANAGE;
            default:
                return AOProxyUrl.UPDATE_FLAGGED_IND_MESSAGE;
        }
    }

    public Uri transformLogUri(String eventType, String eventId) {
        switch (type(eventType)) {
            case CallItem:
                return AoContract.CallLogContract.buildUri(eventId);
            case TextChatItem:
                // Chat events are addressed by chat id here, while chat rows are stored under a
                // URI built from msgIdent.
                return AoContract.TextChatLogContract.buildChatIdUri(eventId);
            case FileAccessItem:
                return AoContract.FileAccessLogContract.buildUri(eventId);
            case ConvFileAccessItem:
                return AoContract.ConvFileAccessLogContract.buildUri(eventId);
            case AccountManageItem:
                return AoContract.AccountManageLogContract.buildUri(eventId);
            default:
                return AoContract.MessageLogContract.buildUri(eventId);
        }
    }

    /**
     * A null lookup result becomes MsgItem, so neither switch ever receives null, which would
     * throw.
     */
    private static ConverseEventType type(String eventType) {
        ConverseEventType type = ConverseEventType.getEventTypeByItemType(eventType);
        return type != null ? type : ConverseEventType.MsgItem;
    }
}
