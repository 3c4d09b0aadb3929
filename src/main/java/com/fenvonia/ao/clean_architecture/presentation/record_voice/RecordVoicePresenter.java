/*
 * Drives a record screen through isRecording and recordPath. The view starts and stops the
 * recorder, the interactor makes and deletes files, and an Rx interval counts seconds on the main
 * thread. recordPath holds the one file this screen owns until it is handed over or deleted.
 */
package com.fenvonia.ao.clean_architecture.presentation.record_voice;

import com.fenvonia.ao.clean_architecture.domain.record_voice.RecordVoiceInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Records one voice message: record and stop (a new recording replaces the last one), then use
 * it or leave, which deletes it.
 */
public class RecordVoicePresenter extends BasePresenter<RecordVoiceView> {

    private final RecordVoiceInteractor interactor;
    private String recordPath;
    private boolean isRecording;
    private long seconds;
    private Disposable timer;

    public RecordVoicePresenter(RecordVoiceInteractor interactor) {
        this.interactor = interactor;
    }

    public void viewCreated() {
        mView.showRecording(false);
        mView.showDuration(0);
        mView.setDoneEnabled(false);
    }

    public void recordClicked() {
        // The same button stops a running recording.
        if (isRecording) {
            stop();
            return;
        }
        // A finished take that was not used is deleted before a new path is made.
        deleteRecord();
        recordPath = interactor.createRecordFilePath();
        if (!mView.startRecorder(recordPath)) {
            recordPath = null;
            return;
        }
        isRecording = true;
        mView.showRecording(true);
        mView.setDoneEnabled(false);
        mView.showDuration(seconds = 0);
        // interval emits 0 after the first second, so tick + 1 is the elapsed time: a recording
        // stopped at 3.5s gives seconds of 3.
        timer = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> mView.showDuration(seconds = tick + 1));
        mCompositeDisposable.add(timer);
    }

    public void doneClicked() {
        if (isRecording) stop();
        if (recordPath != null) {
            mView.returnRecord(recordPath, seconds);
            // Cleared so that a later cancel does not delete the file just handed over.
            recordPath = null;
        }
    }

    public void cancelClicked() {
        if (isRecording) stop();
        deleteRecord();
        mView.close();
    }

    private void stop() {
        mView.stopRecorder();
        isRecording = false;
        // CompositeDisposable.remove also disposes the timer, which ends the ticks.
        mCompositeDisposable.remove(timer);
        mView.showRecording(false);
        mView.setDoneEnabled(true);
    }

    private void deleteRecord() {
        if (recordPath != null) {
            // Fire-and-forget on the io scheduler; a failed delete is ignored.
            interactor.deleteRecord(recordPath).subscribeOn(Schedulers.io()).onErrorComplete().subscribe();
            recordPath = null;
        }
    }
}
