package com.fenvonia.ao.io.models.converse;

/**
 * Item types of the conversation history, as the server names them.
 */
public enum ConverseEventType {
    CallItem, MsgItem, RecordMsgItem, TextChatItem, FileAccessItem, ConvFileAccessItem, AccountManageItem;

    public static boolean valueOf(String name, ConverseEventType type) {
        return type.name().equals(name);
    }

    /**
     * Maps the local item type codes used by the history lists ("C", "E", "S", "R", "T", "F",
     * "D", "CFA", "AM") to the server's type; null for any other code.
     */
    public static ConverseEventType getEventTypeByItemType(String itemType) {
        if (itemType == null) {
            return null;
        }
        switch (itemType) {
            case "C":
                return CallItem;
            case "E":
            case "S":
                return MsgItem;
            case "R":
                return RecordMsgItem;
            case "T":
                return TextChatItem;
            case "F":
            case "D":
                return FileAccessItem;
            case "CFA":
                return ConvFileAccessItem;
            case "AM":
                return AccountManageItem;
            default:
                return null;
        }
    }
}
