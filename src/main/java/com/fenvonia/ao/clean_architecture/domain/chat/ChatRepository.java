package com.fenvonia.ao.clean_architecture.domain.chat;

import com.fenvonia.ao.clean_architecture.presentation.chat.entity.ChatMessage;
import com.fenvonia.ao.io.models.vault.FileInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface ChatRepository {

    /**
     * Copies the picked files into tempDirPath and emits their new paths, in input order.
     */
    Single<List<String>> prepareUploadPath(List<String> filePaths, String tempDirPath);

    /**
     * The relationship's chat messages kept on the device, oldest first.
     */
    Single<List<ChatMessage>> loadMessages(String relationId);

    /**
     * Keeps a sent or received message; one with the same id is replaced.
     */
    Completable saveMessage(String relationId, ChatMessage message);

    /**
     * Uploads the files as attachments of the chat message messageId; emits what the server keeps of them.
     */
    Single<ArrayList<FileInfo>> uploadFiles(String relationId, String messageId, List<String> paths);
}
