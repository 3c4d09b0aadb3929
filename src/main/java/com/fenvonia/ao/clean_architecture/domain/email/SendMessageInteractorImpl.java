/*
 * Sends a message by handing the relation id, subject, body and message id to the send repository.
 * The class is built with the local, upload and conversation file repositories, the file
 * interactor and the send repository, and sendMessage calls only the send repository.
 */
package com.fenvonia.ao.clean_architecture.domain.email;

import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;

import io.reactivex.Completable;

public class SendMessageInteractorImpl implements SendMessageInteractor {

    private final LocalFileRepository localFileRepository;
    private final FileInteractor fileInteractor;
    private final SendMessageRepository sendMessageRepository;
    private final ConverseFileRepository converseFileRepository;
    private final UploadFileRepository uploadFileRepository;

    /**
     * All five collaborators are stored exactly as given, with no null checks.
     */
    public SendMessageInteractorImpl(LocalFileRepository localFileRepository,
                                     FileInteractor fileInteractor,
                                     SendMessageRepository sendMessageRepository,
                                     ConverseFileRepository converseFileRepository,
                                     UploadFileRepository uploadFileRepository) {
        this.localFileRepository = localFileRepository;
        this.fileInteractor = fileInteractor;
        this.sendMessageRepository = sendMessageRepository;
        this.converseFileRepository = converseFileRepository;
        this.uploadFileRepository = uploadFileRepository;
    }

    @Override
    public Completable sendMessage(String relationId, String subject, String body, String messageId) {
        // messageId is forwarded unchanged and no id is reserved here, so an id that attachments
        // must also refer to has to come from SendMessageRepository.prepareMessageId before this
        // call.
        return sendMessageRepository.sendMessage(relationId, subject, body, messageId);
    }
}
