/*
 * Starts the device camera for a photo or a video, and does nothing when no app can handle the
 * intent. For a photo it first builds a new file in the app's pictures directory and remembers its
 * URI in mUploadingFileUri for whatever handles the result.
 */
package com.fenvonia.ao.clean_architecture.presentation.file.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fenvonia.ao.ui.fragments.base.BaseFileShareFragment;

import java.io.File;

/**
 * Adds the camera to the file picker: a photo comes back under request code 1, written to
 * mUploadingFileUri, and a video under request code 2.
 */
public abstract class CompatibilityBaseUploadFragment extends BaseFileShareFragment {

    /**
     * A file URI, while the camera receives a FileProvider content URI for the same file.
     */
    protected Uri mUploadingFileUri;

    protected void sendTakePictureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
            File dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Named IMG_ plus the current milliseconds, so each shot gets a time-based name.
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            mUploadingFileUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(), "com.alwaysorg.ao", photo));
            startActivityForResult(intent, 1);
        }
    }

    protected void sendRecordVideoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }
}
