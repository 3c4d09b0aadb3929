/*
 * Makes paths for new voice recordings in the media folder and deletes recordings through the file
 * interactor.
 */
package com.fenvonia.ao.clean_architecture.domain.record_voice;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;

import io.reactivex.Completable;

import java.io.File;

public class RecordVoiceInteractorImpl implements RecordVoiceInteractor {

    private final FileInteractor fileInteractor;
    private final LocalFileRepository localFileRepository;

    public RecordVoiceInteractorImpl(FileInteractor fileInteractor,
                                     LocalFileRepository localFileRepository) {
        this.fileInteractor = fileInteractor;
        this.localFileRepository = localFileRepository;
    }

    @Override
    public String createRecordFilePath() {
        // Creates the folder if needed so the returned path can be written to at once.
        File dir = new File(localFileRepository.getMediaDirPath());
        dir.mkdirs();
        // The name carries the current time in milliseconds: at 123 it is voice_message_123.m4a
        // inside that folder.
        return new File(dir, "voice_message_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
    }

    @Override
    public Completable deleteRecord(String path) {
        return fileInteractor.deleteFileFromDevice(path);
    }
}
