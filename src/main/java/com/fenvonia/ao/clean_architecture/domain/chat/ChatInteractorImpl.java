/*
 * Prepares files for a chat upload: the chat repository stages the chosen paths in the temporary
 * directory, the staged files are copied into the media directory, and the temporary directory is
 * emptied before the media paths are emitted.
 */
package com.fenvonia.ao.clean_architecture.domain.chat;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;

import io.reactivex.Single;

import java.util.List;

public class ChatInteractorImpl implements ChatInteractor {

    private final ChatRepository chatRepository;
    private final FileInteractor fileInteractor;
    private final LocalFileRepository localFileRepository;

    public ChatInteractorImpl(ChatRepository chatRepository,
                              FileInteractor fileInteractor,
                              LocalFileRepository localFileRepository) {
        this.chatRepository = chatRepository;
        this.fileInteractor = fileInteractor;
        this.localFileRepository = localFileRepository;
    }

        /**
         * Each stage starts only after the previous one succeeds, so a failed staging or copy
         * leaves the temporary directory uncleared. copyLocalFile gets a null realPath here.
         */
        @Override
        public Single<List<String>> prepareUploadPath(List<String> filePaths) {
            return chatRepository.
                    prepareUploadPath(filePaths, localFileRepository.getTempDirPath())
                    .flatMap(tempFilePaths -> localFileRepository.copyLocalFile(tempFilePaths, localFileRepository.getMediaDirPath(),null)
                            .flatMap(mediaFilePaths -> localFileRepository.clearTempDir().andThen(Single.just(mediaFilePaths))));
        }

}
