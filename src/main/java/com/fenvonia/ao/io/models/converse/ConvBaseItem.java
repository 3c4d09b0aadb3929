/*
 * Base of a polymorphic history entry: Jackson reads the existing ItemType key, picks the subclass
 * registered for that name and parses ItemData into that subclass's typed field.
 */
package com.fenvonia.ao.io.models.converse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * One entry of the conversation history; ItemType picks the subclass that holds its data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "ItemType", visible = true, defaultImpl = ConvBaseItem.class)
@JsonSubTypes({
        // Several server names can share one subclass; an unlisted name falls back to plain
        // ConvBaseItem through defaultImpl, so its data is dropped and the parse doesn't fail.
        @JsonSubTypes.Type(value = ConvMessageItem.class, names = {"MsgItem", "TextChatItem", "RecordMsgItem"}),
        @JsonSubTypes.Type(value = ConvFileAccessItem.class, names = {"FileAccessItem", "ConvFileAccessItem"}),
        @JsonSubTypes.Type(value = ConvCallItem.class, name = "CallItem"),
        @JsonSubTypes.Type(value = ConvAccountManageItem.class, name = "AccountManageItem")})
public class ConvBaseItem {

    // visible = true lets the type key also fill this field.
    @JsonProperty("ItemType")
    public ConverseEventType itemType;
}
