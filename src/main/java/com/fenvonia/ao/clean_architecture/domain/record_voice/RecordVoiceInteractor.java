package com.fenvonia.ao.clean_architecture.domain.record_voice;

import io.reactivex.Completable;

public interface RecordVoiceInteractor {

    /** A new file path for a recording, in the app's media folder. */
    String createRecordFilePath();

    Completable deleteRecord(String path);
}
