/*
 * Renders its own copy of the message list, which setMessages replaces whole before every row is
 * redrawn. Each row's side, bubble and sender line depend on whether the message is ours. The text
 * and file lines hide when they have nothing to show, and the time is formatted from seconds. Taps
 * on the file line and long presses on the bubble return the bound message to the listener.
 */
package com.fenvonia.ao.clean_architecture.presentation.chat;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.chat.entity.ChatMessage;
import com.fenvonia.ao.utils.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

/** Chat rows: our messages at the end side, the others' with their sender's name. */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Row callbacks: a long press on the bubble and a tap on the file line, each given that row's
     * message.
     */
    public interface OnMessageLongClickListener {
        void onMessageLongClick(ChatMessage message);

        void onMessageFilesClick(ChatMessage message);
    }

    private final OnMessageLongClickListener listener;
    private final List<ChatMessage> messages = new ArrayList<>();

    public ChatAdapter(OnMessageLongClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        ((LinearLayout) holder.itemView).setGravity(message.isMine() ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(message.isMine() ? R.drawable.bg_chat_message_mine : R.drawable.bg_chat_message_other);
        holder.tvSender.setVisibility(message.isMine() ? View.GONE : View.VISIBLE);
        // The display name is shown when not null, else the user name.
        holder.tvSender.setText(message.getSenderDisplayName() != null ? message.getSenderDisplayName() : message.getSenderUserName());
        holder.tvText.setText(message.getText());
        // Null or empty text hides the text view, so a file-only message, built with "" text,
        // shows just its file line.
        holder.tvText.setVisibility(message.getText() == null || message.getText().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tvFiles.setText(message.getFileNames());
        holder.tvFiles.setVisibility(message.getFileNames() == null ? View.GONE : View.VISIBLE);
        // Listeners are reset on every bind because a recycled holder would otherwise keep the
        // previous row's message.
        holder.tvFiles.setOnClickListener(v -> listener.onMessageFilesClick(message));
        holder.tvTime.setText(DateTimeFormatter.formatTimeDateString(message.getTimeSeconds()));
        holder.bubble.setOnLongClickListener(v -> {
            listener.onMessageLongClick(message);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View bubble;
        final TextView tvSender;
        final TextView tvText;
        final TextView tvFiles;
        final TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            bubble = itemView.findViewById(R.id.ll_chat_message_bubble);
            tvSender = itemView.findViewById(R.id.tv_chat_message_sender);
            tvText = itemView.findViewById(R.id.tv_chat_message_text);
            tvFiles = itemView.findViewById(R.id.tv_chat_message_files);
            tvTime = itemView.findViewById(R.id.tv_chat_message_time);
        }
    }
}
