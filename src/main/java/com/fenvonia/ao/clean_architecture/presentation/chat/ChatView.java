/*
 * What ChatPresenter asks of the chat screen: redraw the whole message list, set the input text,
 * open a message's actions, copy text.
 */
package com.fenvonia.ao.clean_architecture.presentation.chat;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.chat.entity.ChatMessage;

import java.util.List;

public interface ChatView extends BaseView {

    void showMessages(List<ChatMessage> messages);

    void setInputText(String text);

    void showMessageActions(ChatMessage message);

    void copyToClipboard(String text);
}
