package com.fenvonia.ao.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * A simple sound manager to call sounds
 */
public class SoundManager {
	
	/** the sounds folder in the assets */
	public static final String SOUNDS_FOLDER = "sounds/";

	/** filenames list from assets */
	public static final String FILENAME_SOUND_CALL_RING = "call-ring.mp3";

	/** file name of the meeting ring sound */
	public static final String FILENAME_SOUND_MEETING_RING = "meeting-ring.mp3";

	/** filenames list from assets */
	public static final String FILENAME_SOUND_CALLING = "calling.mp3";

	/** filenames list from assets */
	public static final String FILENAME_SOUND_DISCONNECT = "disconnect.mp3";

	/** file name of the text chat sound */
	public static final String FILENAME_SOUND_TEXT_CHAT = "chat01.mp3";

	/** the main volume sound player */
	private static MediaPlayer sPlayer;

	/** logging tag to be used for print logs */
	private static final String TAG = SoundManager.class.getName();
	
	/**
	 * Play sound file from assets
	 * @param context the context to use
	 * @param type the sound type to access in the application
	 */
	public static void playSound(@NonNull final Context context, @NonNull final SoundTypes type) {
		// Every current SoundTypes value has a case below. A new value without one leaves only the
		// folder path to open.
		String filename = SOUNDS_FOLDER;
		
		switch (type) {
		case CALL_RING:
			filename += FILENAME_SOUND_CALL_RING;
			break;
		case MEETING_RING:
			filename += FILENAME_SOUND_MEETING_RING;
			break;
		case CALLING:
			filename += FILENAME_SOUND_CALLING;		
			break;
		case CHAT_MESSAGE:
			filename += FILENAME_SOUND_TEXT_CHAT;
			break;
		case DISCONNECT:
			filename += FILENAME_SOUND_DISCONNECT;
			break;
		default:
			break;			
		}

		try {
			if(sPlayer == null){
				sPlayer = new MediaPlayer();
			} else {
				// stop() then reset() returns the shared player to its idle state, so a new data
				// source can be set on it.
				sPlayer.stop();
				sPlayer.reset();
			}
			// Playing on the ring stream makes the volume follow the ringer volume.
			sPlayer.setAudioStreamType(AudioManager.STREAM_RING);

			//read the raw file
			AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(filename);
			//assign the record in the sound player objects
			sPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			//close the connection with the file
			assetFileDescriptor.close();

			sPlayer.prepare();
			sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer player) {
					// Only DISCONNECT and CHAT_MESSAGE play once. The other sounds loop until
					// stopAllSounds() is called.
					if(!type.equals(SoundTypes.DISCONNECT) && !type.equals(SoundTypes.CHAT_MESSAGE)) {
						//make it play in loop
						player.setLooping(true);
					}
					//start the sound
					player.start();
				}
			});

			// A looping player never completes, so this release only happens for the one-shot
			// sounds.
			sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					//stop all sounds after completion
					stopAllSounds();
				}
			});

			sPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAllSounds();
					// Returning false also fires the completion listener. The second
					// stopAllSounds() call then finds sPlayer null and does nothing.
					return false;
				}
			});

		} catch (IOException e) {
			 Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Stop all running sounds
	 */
	public static void stopAllSounds() {
		if(sPlayer != null){
			// If stop() throws, release() and the nulling are skipped and the same player instance
			// is kept.
			try {
				//stop the player
				sPlayer.stop();
				//release resources
				sPlayer.release();
				//assign the null to kill the reference
				sPlayer = null;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * The type decides both the asset file and whether the sound loops.
	 */
	public enum SoundTypes {

		/**
		 * ring sound for a call
		 */
		CALL_RING,

		/**
		 * ring sound for a meeting
		 */
		MEETING_RING,

		/**
		 * sound when calling another person
		 */
		CALLING,

		/**
		 * sound for a chat message
		 */
		CHAT_MESSAGE,

		/**
		 * Sound for disconnecting call
		 */
		DISCONNECT
	}
}
