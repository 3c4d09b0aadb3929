/*
 * Keeps the open chat's messages in memory in display order and hands the whole list to the view
 * after each change. viewCreated reads the relationship id that every later send, upload, save and
 * event check uses, so it has to run first. Typed, uploaded and received messages all go through
 * add, which redraws and saves. Message ids are the duplicate key between the stored log and live
 * events.
 */
package com.fenvonia.ao.clean_architecture.presentation.chat;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.chat.ChatInteractor;
import com.fenvonia.ao.clean_architecture.domain.chat.ChatRepository;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.chat.entity.ChatMessage;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewData;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.pubnub.PubnubUtils;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The chat of the picked relationship: the messages kept on the device, messages sent through the
 * relationship's channel and those arriving on it. Every message shown is also stored.
 */
public class ChatPresenter extends BasePresenter<ChatView> {

    private final ChatRepository repository;
    private final ChatInteractor interactor;
    private final ResourceManager resourceManager;
    private final Router router;
    /**
     * The adapter copies this list on each showMessages; changes here show only after the next
     * call.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Null until viewCreated; while null, chatEventReceived drops every event.
     */
    private String relId;

    public ChatPresenter(PublishSubject<PreviewFileAction> previewFileActionSubject, ChatRepository repository,
                         ChatInteractor interactor, ResourceManager resourceManager, Router router,
                         PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        this.repository = repository;
        this.interactor = interactor;
        this.resourceManager = resourceManager;
        this.router = router;
    }

    public void viewCreated(String sharedText, List<String> sharedFiles) {
        relId = PrefsUtils.getPickedRelationshipId();
        if (!TextUtils.isEmpty(sharedText)) {
            mView.setInputText(sharedText);
        }
        if (sharedFiles != null && !sharedFiles.isEmpty()) {
            filesPicked(sharedFiles);
        }
        // The stored log arrives asynchronously, after sends or live events may already be listed;
        // ids already present are skipped and the rest are appended after them.
        mCompositeDisposable.add(repository.loadMessages(relId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stored -> {
                    for (ChatMessage message : stored) {
                        if (indexOf(message.getId()) < 0) messages.add(message);
                    }
                    mView.showMessages(messages);
                }, this::showErrorMessage));
    }

    public void sendClicked(String text) {
        // Blank text sends nothing; the trimmed text is what goes out, is shown and is saved.
        if (text.trim().isEmpty()) return;
        // A fresh random id and the time in whole seconds, so 5999 ms gives 5; the same id goes on
        // the channel and into the local log.
        ChatMessage message = new ChatMessage(UUID.randomUUID().toString(), PrefsUtils.getSystemUserName(),
                PrefsUtils.getUserPersonalName(), text.trim(), System.currentTimeMillis() / 1000, true, null, null);
        mView.setInputText("");
        PubnubManager.sendChatMessage(relId, message.getId(), message.getText(), message.getTimeSeconds(),
                PrefsUtils.getUserPersonalName(), PrefsUtils.getPickedRelationshipName(), null);
        add(message);
    }

    /** Files picked on the device (paths or content URIs): uploaded, then sent as one message. */
    public void filesPicked(List<String> paths) {
        // Made before the upload so the uploaded files, the channel message and the local message
        // share one id.
        String id = UUID.randomUUID().toString();
        mView.showLoading(true);
        // prepareUploadPath turns the picked entries into local paths, then they are uploaded
        // under this relationship and id; both steps run on the io scheduler.
        mCompositeDisposable.add(interactor.prepareUploadPath(paths)
                .flatMap(localPaths -> repository.uploadFiles(relId, id, localPaths))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(files -> {
                    long time = System.currentTimeMillis() / 1000;
                    PubnubManager.sendChatMessage(relId, id, "", time, PrefsUtils.getUserPersonalName(),
                            PrefsUtils.getPickedRelationshipName(), files);
                    // Names are joined with ", " and ids with ","; filesClicked splits on exactly
                    // these, so the two must stay matched.
                    add(new ChatMessage(id, PrefsUtils.getSystemUserName(), PrefsUtils.getUserPersonalName(), "", time, true,
                            TextUtils.join(", ", FileInfo.obtainNames(files)), TextUtils.join(",", FileInfo.obtainIds(files))));
                }, this::showErrorMessage));
    }

    /** A message on the relationship's channel; one already shown (our own echo) is skipped. */
    public void chatEventReceived(TChatEvent event) {
        if (event.message == null || relId == null || !relId.equals(event.message.relationId)
                || !PubnubUtils.ChatEventTypes.CT_EVENT_MESSAGE.equals(event.message.chatType)
                || indexOf(event.message.eventId) >= 0) {
            return;
        }
        // A null or empty file list means no attachments: both strings stay null and the adapter
        // hides the file line.
        String fileNames = event.message.fileInfoList == null || event.message.fileInfoList.isEmpty() ? null
                : TextUtils.join(", ", FileInfo.obtainNames(event.message.fileInfoList));
        String fileIds = fileNames == null ? null : TextUtils.join(",", FileInfo.obtainIds(event.message.fileInfoList));
        add(new ChatMessage(event.message.eventId, event.sender, event.senderDN, event.message.getMessage(),
                event.message.sent, TextUtils.equals(PrefsUtils.getSystemUserName(), event.sender), fileNames, fileIds));
    }

    /** The message's files in the preview, opened from the chat, where a file can be moved to the vault. */
    public void filesClicked(ChatMessage message) {
        ArrayList<PreviewItem> items = new ArrayList<>();
        // Reached only from the file line, which shows only when fileNames is not null. The two
        // splits pair up by index, so "a.pdf, b.png" with "7,9" gives (7, a.pdf) and (9, b.png).
        String[] names = message.getFileNames().split(", ");
        String[] ids = message.getFileIds().split(",");
        for (int i = 0; i < ids.length; i++) {
            items.add(new PreviewItem(relId, ids[i], names[i], IOUtils.getConverseFilePreview(relId, "T", message.getId(), ids[i], "Y", "T"),
                    "T", message.getId(), null, "T", IOUtils.getConverseFilePreview(relId, "T", message.getId(), ids[i], "Y", "L"), null));
        }
        router.navigateFromChatToPreviewView(new PreviewData(items, "0"));
    }

    public void messageLongClicked(ChatMessage message) {
        mView.showMessageActions(message);
    }

    public void copyClicked(ChatMessage message) {
        mView.copyToClipboard(message.getText());
        mView.showSucceededMessage(resourceManager.getLocalizedString(R.string.chat_message_copied));
    }

    public void quoteClicked(ChatMessage message) {
        // Wraps the text in double quotes and adds a newline, so hi becomes "hi" followed by a
        // line break.
        mView.setInputText("\"" + message.getText() + "\"\n");
    }

    private void add(ChatMessage message) {
        // Appended and redrawn first, then saved in the background; a failed save shows an error
        // while the message stays listed.
        messages.add(message);
        mView.showMessages(messages);
        mCompositeDisposable.add(repository.saveMessage(relId, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, this::showErrorMessage));
    }

    /**
     * Linear search by id, returning -1 when absent; serves as the duplicate check for stored and
     * received messages.
     */
    private int indexOf(String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(id)) return i;
        }
        return -1;
    }
}
