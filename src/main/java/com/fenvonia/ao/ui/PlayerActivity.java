/*
 * Streams the URI from the intent into a VideoView with the standard media controls. The progress
 * bar hides once playback is prepared or has failed. Playback starts on its own when prepared,
 * pauses with the activity and stops when it is destroyed.
 */
package com.fenvonia.ao.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvonia.ao.R;

/**
 * Plays the audio or video stream given by the _uri extra (ARG_FILE_NAME is the title, an
 * ARG_TYPE of audio shows the audio placeholder).
 */
public class PlayerActivity extends BaseActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        setActionBarTitle(getIntent().getStringExtra("ARG_FILE_NAME"));
        String type = getIntent().getStringExtra("ARG_TYPE");
        // Any type beginning with "audio", such as audio/mpeg, shows the placeholder; a missing
        // type hides it.
        findViewById(R.id.iv_player_audio).setVisibility(type != null && type.startsWith("audio") ? View.VISIBLE : View.GONE);

        mVideoView = findViewById(R.id.vv_player);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(player -> {
            findViewById(R.id.pb_player).setVisibility(View.GONE);
            mVideoView.start();
        });
        mVideoView.setOnErrorListener((player, what, extra) -> {
            findViewById(R.id.pb_player).setVisibility(View.GONE);
            showErrorWithoutAction(getLocalisedString(R.string.player_error));
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and calls no completion listener.
            return true;
        });
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("_uri")));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }
}
