/*
 * Gives a chat its data: copying picked files into a temp directory before upload, reading and
 * writing messages through the content provider, and uploading attachments. Each operation is
 * wrapped in an Rx Single or Completable, so its work runs only when subscribed and on whatever
 * scheduler the caller picks. Uploads go through the upload repository of the current
 * CompatDIModule, and the responses are collected as FileInfo entries in the order the upload
 * stream emits them.
 */
package com.fenvonia.ao.clean_architecture.data.chat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.domain.chat.ChatRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.chat.entity.ChatMessage;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadConverseFile;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract.TextChatLogContract;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ChatRepositoryImpl extends BaseHttpRepository implements ChatRepository {

    public ChatRepositoryImpl(Context context,
                              AuthHolder authHolder,
                              ExceptionMapper exceptionMapper,
                              ApplicationLogoutExecutor applicationLogoutExecutor,
                              UserRemovedExecutor userRemovedExecutor) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
    }

    @Override
    public Single<List<String>> prepareUploadPath(List<String> filePaths, String tempDirPath) {
        // A failed copy throws inside the callable and reaches the subscriber as an error; files
        // copied before it stay in tempDirPath.
        return Single.fromCallable(() -> {
            File dir = new File(tempDirPath);
            dir.mkdirs();
            List<String> result = new ArrayList<>();
            for (String path : filePaths) {
                // Picked files come as paths or as content URIs.
                Uri uri = Uri.parse(path);
                boolean isContent = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
                // Each file gets its own subdirectory named by its index in the result, so two
                // picks with the same name do not overwrite each other; e.g. the second file goes
                // to tempDir/1/name. For a content URI the name comes from the URI's last path
                // segment.
                File target = new File(new File(dir, String.valueOf(result.size())), IOUtils.getFileNameFromPath(isContent ? uri.getLastPathSegment() : path));
                target.getParentFile().mkdirs();
                // The stream is closed by try-with-resources even when the copy fails;
                // REPLACE_EXISTING lets a repeated call over the same directory overwrite earlier
                // copies.
                try (InputStream in = isContent ? mContext.getContentResolver().openInputStream(uri) : new FileInputStream(path)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The returned paths are absolute and in the same order as filePaths.
                result.add(target.getAbsolutePath());
            }
            return result;
        });
    }

    @Override
    public Single<List<ChatMessage>> loadMessages(String relationId) {
        return Single.fromCallable(() -> {
            List<ChatMessage> messages = new ArrayList<>();
            // The column indices read below follow this projection: 0 id, 1 sender user name, 2
            // display name, 3 preview, 4 time, 5 file names, 6 file ids.
            try (Cursor cursor = mContext.getContentResolver().query(TextChatLogContract.buildRelMessageUri(relationId),
                    new String[]{TextChatLogContract.MES_IDENT, TextChatLogContract.SENDER_USER_NAME,
                            TextChatLogContract.SENDER_DISPLAY_NAME, TextChatLogContract.MES_BODY_PREVIEW,
                            TextChatLogContract.TIME, TextChatLogContract.ATTACHED_FILE_NAMES, TextChatLogContract.ATTACHED_FILE_IDS},
                    null, null, TextChatLogContract.DEFAULT_CHAT_SORT)) {
                // A null cursor gives an empty list rather than an error.
                while (cursor != null && cursor.moveToNext()) {
                    String sender = cursor.getString(1);
                    // The preview column becomes the text; a message counts as the user's own only
                    // when its sender equals the stored system user name, and a null sender never
                    // does.
                    messages.add(new ChatMessage(cursor.getString(0), sender, cursor.getString(2), cursor.getString(3),
                            cursor.getLong(4), sender != null && sender.equals(PrefsUtils.getSystemUserName()), cursor.getString(5), cursor.getString(6)));
                }
            }
            return messages;
        });
    }

    @Override
    public Completable saveMessage(String relationId, ChatMessage message) {
        return Completable.fromAction(() -> {
            ContentValues values = new ContentValues();
            values.put(TextChatLogContract.RELATIONSHIP_ID, relationId);
            values.put(TextChatLogContract.MES_IDENT, message.getId());
            values.put(TextChatLogContract.MES_BODY, message.getText());
            values.put(TextChatLogContract.MES_BODY_PREVIEW, message.getText());
            values.put(TextChatLogContract.SENDER_USER_NAME, message.getSenderUserName());
            values.put(TextChatLogContract.SENDER_DISPLAY_NAME, message.getSenderDisplayName());
            values.put(TextChatLogContract.TIME, message.getTimeSeconds());
            // Messages saved here are stored as read, and the preview column holds the full text.
            values.put(TextChatLogContract.READ, "Y");
            values.put(TextChatLogContract.ATTACHED_FILE_NAMES, message.getFileNames());
            values.put(TextChatLogContract.ATTACHED_FILE_IDS, message.getFileIds());
            mContext.getContentResolver().insert(TextChatLogContract.buildTextChatMsgIdentUri(message.getId()), values);
        });
    }

    @Override
    public Single<ArrayList<FileInfo>> uploadFiles(String relationId, String messageId, List<String> paths) {
        // The file list is built at call time, before anything subscribes.
        ArrayList<UploadConverseFile> files = new ArrayList<>();
        for (String path : paths) {
            // Positions start at 1 and follow the order of paths; each name is taken from its
            // path.
            UploadConverseFile file = new UploadConverseFile(path, IOUtils.getFileNameFromPath(path), files.size() + 1, "T", messageId, null);
            file.setRelationId(relationId);
            files.add(file);
        }
        // CompatDIModule is looked up on each call, so after recreateApplicationComponent the new
        // module's upload repository is used.
        return AOApplication.getApplication(mContext).getCompatDIModule().getUploadFileRepository().uploadFiles(files)
                .map(response -> {
                    // Only the id, name and preview flag of each response are kept.
                    FileInfo info = new FileInfo();
                    info.id = response.fileId;
                    info.name = response.fileName;
                    info.previewInd = response.filePreviewInd;
                    return info;
                })
                .collectInto(new ArrayList<FileInfo>(), ArrayList::add);
    }
}
