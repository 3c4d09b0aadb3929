package com.fenvonia.ao.clean_architecture.presentation.chat.entity;

import java.io.Serializable;

/**
 * One message of a chat, as its screen shows it; passed whole through the message's dialogs.
 */
public class ChatMessage implements Serializable {
}
