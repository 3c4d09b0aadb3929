package com.fenvonia.ao.clean_architecture.domain.record_voice;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;

public class RecordVoiceInteractorImpl implements RecordVoiceInteractor {

    private final FileInteractor fileInteractor;
    private final LocalFileRepository localFileRepository;

    public RecordVoiceInteractorImpl(FileInteractor fileInteractor,
                                     LocalFileRepository localFileRepository) {
        this.fileInteractor = fileInteractor;
        this.localFileRepository = localFileRepository;
    }
}
