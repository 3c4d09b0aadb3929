package com.fenvonia.ao.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Class to access request permission handler
 */
public class RequestPermissionHelper {
    
    /** the id value for an undefined request */
    public static final int UNDEFINED_REQUEST_ID = -1;

    /** the used request permission id for contact invite task */
    public static final int REQUEST_CONTACTS_INVITE = 1000;

    /** the used request permission id for make call task */
    public static final int REQUEST_MAKE_CALL = 1001;

    /** the used request permission id for accept call task */
    public static final int REQUEST_ACCEPT_CALL = 1002;
    
    /** the used request permission id for record audio task */
    public static final int REQUEST_RECORD_AUDIO = 1004;

    /** the used request permission id for camera photo task */
    public static final int REQUEST_CAMERA_PHOTO = 1005;

    /** the used request permission id for camera video task */
    public static final int REQUEST_CAMERA_VIDEO = 1006;

    /** the used request permission id for write external storage task */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1007;

    /** the used request permission id for init visualizer task */
    public static final int REQUEST_INIT_VISUALIZER = 1008;

    /** the used request permission id for init visualizer task for video */
    public static final int REQUEST_INIT_VISUALIZER_VIDEO = 1015;

    /** the used request permission id for tc download task */
    public static final int REQUEST_TC_DOWNLOAD = 1009;
    
    /** the used request permission id for save file task */
    public static final int REQUEST_SAVE_FILE = 1010;

    /** the used request permission id for upload file task */
    public static final int REQUEST_UPLOAD_FILE = 1011;

    /** the used request permission id for vault download task */
    public static final int REQUEST_VAULT_DOWNLOAD_FILE = 1012;

    /** the used request permission id for preview task */
    public static final int REQUEST_PREVIEW = 1013;

    /** the used request permission id for download task */
    public static final int REQUEST_DOWNLOAD_FILE = 1014;

    /** the used request permission id for read external storage task */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 1016;
    
    /**
     * Check if the request permissions are granted or not
     * @param context the context to use
     * @param permissions the list of permissions to check
     * @return the flag to give us back if the permission are given or not
     */
    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String... permissions) {
        // With no permissions passed, the loop never runs and the result is true.
        boolean isPermissionsGranted = true;

        //Loop on the permissions and stop at the first one not granted
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
			// Each pass overwrites the flag. The break keeps the first denial, so the result is
			// true only if every permission is granted.
			isPermissionsGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if(!isPermissionsGranted) {
                break;
            }
        }
        return isPermissionsGranted;
    }

    /**
     * Check if the request permissions are granted or not in the {@link android.app.Activity#onRequestPermissionsResult(int, String[], int[])}
     * @param results the permission result
     * @return the flag to give us back if the permission are given or not
     */
    public static boolean isPermissionsAfterRequestGranted(@NonNull int[] results){
        // An empty result array, as delivered when the request is interrupted, counts as not
        // granted. This is the reverse of the empty case in isPermissionGranted.
        if(results.length == 0) {
            return false;
        }

        boolean isPermissionsGranted = true;
        for (int i = 0; i < results.length; i++) {
            // One denied entry is enough: for example, results {GRANTED, DENIED} gives false.
            isPermissionsGranted = results[i] == PackageManager.PERMISSION_GRANTED;
            if(!isPermissionsGranted) {
                break;
            }
        }

        return isPermissionsGranted;
    }
}
