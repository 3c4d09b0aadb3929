package com.fenvonia.ao.clean_architecture.presentation.record_voice;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface RecordVoiceView extends BaseView {

    /** @return whether the recorder started writing to path */
    boolean startRecorder(String path);

    void stopRecorder();

    void showRecording(boolean recording);

    void showDuration(long seconds);

    void setDoneEnabled(boolean enabled);

    /** Hands the recording to the screen that asked for it, or sends it to the picked relationship, and closes. */
    void returnRecord(String path, long seconds);

    void close();
}
