/*
 * Voice recording in which the presenter decides and the fragment carries out. Clicks become
 * recordClicked, doneClicked and cancelClicked, and the presenter calls back startRecorder,
 * stopRecorder, showRecording, showDuration, setDoneEnabled, returnRecord and close. The fragment
 * holds one MediaRecorder, created in startRecorder and released in stopRecorder, and onDestroy
 * also calls stopRecorder so a running recording stops when the screen goes. Recording starts only
 * with RECORD_AUDIO granted, either at once or after the permission dialog.
 */
package com.fenvonia.ao.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.record_voice.RecordVoiceModule;
import com.fenvonia.ao.clean_architecture.presentation.record_voice.RecordVoicePresenter;
import com.fenvonia.ao.clean_architecture.presentation.record_voice.RecordVoiceView;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.converse.RecordVoiceMessageInfo;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.RequestPermissionHelper;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Records a voice message with the microphone; the recording goes back to the opener as a
 * RecordMsgItem under ARG_DATA with RESULT_OK, or, opened without asking for a result (the
 * relationship dashboard), is sent to the picked relationship.
 */
public class RecordVoiceFragment extends BaseFragment implements RecordVoiceView {

    @Inject
    RecordVoicePresenter mPresenter;

    private TextView tvDuration;
    private Button btnRecord;
    private Button btnDone;
    /**
     * Non-null only between a successful startRecorder and the next stopRecorder.
     */
    private MediaRecorder recorder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusRecordVoiceComponent(new RecordVoiceModule())
                .inject(this);
        mPresenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvDuration = view.findViewById(R.id.tv_record_voice_duration);
        btnRecord = view.findViewById(R.id.btn_record_voice_record);
        btnDone = view.findViewById(R.id.btn_record_voice_done);
        btnRecord.setOnClickListener(v -> {
            // When the permission is missing, the answer arrives in onRequestPermissionsResult,
            // which repeats the click if it was granted.
            if (RequestPermissionHelper.isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
                mPresenter.recordClicked();
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RequestPermissionHelper.REQUEST_RECORD_AUDIO);
            }
        });
        btnDone.setOnClickListener(v -> mPresenter.doneClicked());
        setCustomActionBarTitle(getString(R.string.record_voice_title));
        mPresenter.viewCreated();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestPermissionHelper.REQUEST_RECORD_AUDIO
                && RequestPermissionHelper.isPermissionsAfterRequestGranted(grantResults)) {
            mPresenter.recordClicked();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed here. The presenter decides what follows.
        mPresenter.cancelClicked();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopRecorder returns at once when nothing is recording, so this is harmless after a
        // normal stop.
        stopRecorder();
        mPresenter.detachView();
    }

    @Override
    public boolean startRecorder(String path) {
        // The setters follow MediaRecorder's required order: source, format, encoder and file,
        // then prepare and start. A wrong state throws IllegalStateException, which the
        // RuntimeException branch catches like a failed prepare.
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            // Releasing and clearing the recorder on failure leaves stopRecorder with nothing to
            // do. The false result tells the caller recording never began.
            recorder.release();
            recorder = null;
            showErrorWithoutAction(R.string.record_voice_failed);
            return false;
        }
    }

    @Override
    public void stopRecorder() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stopped right after the start: nothing was written
        }
        // Release runs whether or not stop threw, so the microphone is always freed.
        recorder.release();
        recorder = null;
    }

    @Override
    public void showRecording(boolean recording) {
        btnRecord.setText(recording ? R.string.record_voice_stop : R.string.record_voice_record);
    }

    @Override
    public void showDuration(long seconds) {
        tvDuration.setText(DateTimeFormatter.formatDurationToString(seconds));
    }

    @Override
    public void setDoneEnabled(boolean enabled) {
        btnDone.setEnabled(enabled);
    }

    @Override
    public void returnRecord(String path, long seconds) {
        // With no calling activity nobody waits for a result, so the recording is sent straight to
        // the picked relationship. Otherwise only the path goes back and the duration is dropped.
        if (getActivity().getCallingActivity() == null) {
            AOService.sendRecordMessage(getContext(), PrefsUtils.getPickedRelationshipId(), PrefsUtils.getPickedRelationshipName(), path, seconds);
        } else {
            getActivity().setResult(Activity.RESULT_OK,
                    new Intent().putExtra("ARG_DATA", new RecordVoiceMessageInfo.RecordMsgItem(path)));
        }
        // Both branches end by finishing the screen.
        getActivity().finish();
    }

    @Override
    public void close() {
        getActivity().finish();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
    }
}
