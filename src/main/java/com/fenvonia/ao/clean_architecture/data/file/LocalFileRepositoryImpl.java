/*
 * Works with files under the per-user app root folder. It scales photos into the media folder,
 * copies chosen files into a folder, lists and clears the upload and temp folders, creates temp
 * capture files and lists subfolders. Every path is built from getAppRootDirPath, which depends on
 * the system user name kept in PrefsUtils. Most work is wrapped in RxJava sources that run only
 * when subscribed. dir() creates a folder when it is used, and open() reads both plain paths and
 * URIs.
 */
package com.fenvonia.ao.clean_architecture.data.file;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.file.entities.LocalFolders;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's files on the device, kept under the app's own storage: media (copies made for
 * upload), temp, upload (files handed to the app to send) and Download.
 */
public class LocalFileRepositoryImpl implements LocalFileRepository {

    /**
     * Longest side kept by scalePhoto. Sampling only divides by powers of two, so a 4000 px side
     * decodes with sample size 4 to about 1000 px.
     */
    private static final int MAX_PHOTO_SIDE = 1920;

    private final Application application;
    private final ResourceManager resourceManager;

    public LocalFileRepositoryImpl(Application application, ResourceManager resourceManager) {
        this.application = application;
        this.resourceManager = resourceManager;
    }

    @Override
    public Single<Uri> transformPhoto(Uri uri) {
        return Single.fromCallable(() -> scalePhoto(uri));
    }

    @Override
    public Single<ArrayList<Uri>> transformPhotos(ArrayList<Uri> uriList) {
        // Photos are scaled one after another; an exception for any photo fails the whole Single,
        // and no list is returned.
        return Single.fromCallable(() -> {
            ArrayList<Uri> result = new ArrayList<>();
            for (Uri uri : uriList) {
                result.add(scalePhoto(uri));
            }
            return result;
        });
    }

    @Override
    public Single<List<String>> copyLocalFile(List<String> filesPath, String destDirPath, String realPath) {
        // One copy per path, in order. Dots and colons in a name become underscores, as the
        // screens match uploaded files by that form of the name. realPath, when given, names the copy.
        return Single.fromCallable(() -> {
            File dir = dir(destDirPath);
            List<String> result = new ArrayList<>();
            for (String path : filesPath) {
                // When realPath is set, every copy takes its name, so copies after the first clash
                // and go into numbered subfolders.
                String name = IOUtils.getFileNameFromPath(realPath != null ? realPath : path);
                int dot = name.lastIndexOf('.');
                String base = dot > 0 ? name.substring(0, dot) : name;
                // Only the part before the last dot is changed; "my.photo:1.jpg" becomes
                // "my_photo_1.jpg". A name whose only dot is its first character, such as ".env",
                // has no extension and becomes "_env".
                String target = base.replace(".", "_").replace(":", "_") + (dot > 0 ? name.substring(dot) : "");
                File copy = new File(dir, target);
                // A clashing target goes into a subfolder named after the number of earlier
                // copies; for example, a third path that clashes lands in dir/2/.
                if (result.contains(copy.getAbsolutePath())) {
                    copy = new File(dir(new File(dir, String.valueOf(result.size())).getPath()), target);
                }
                // A file already at its target is not copied onto itself, but its path is still
                // returned.
                if (!copy.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
                    try (InputStream in = open(path)) {
                        // An older file of the same name at the target is overwritten.
                        Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                result.add(copy.getAbsolutePath());
            }
            return result;
        });
    }

    @Override
    public Single<String> clearUploadFolder() {
        // Empties the upload folder, creating it if needed, and keeps the folder itself; the
        // result is its absolute path.
        return Single.fromCallable(() -> {
            File dir = dir(uploadDirPath());
            clear(dir);
            return dir.getAbsolutePath();
        });
    }

    @Override
    public Completable clearTempDir() {
        // The temp folder is not created here; if it is missing, listFiles returns null and
        // nothing happens.
        return Completable.fromAction(() -> clear(new File(getTempDirPath())));
    }

    @Override
    public Observable<String> getFileUriForUpload() {
        // defer lists the folder anew at each subscription. Only plain files are emitted, not
        // subfolders, and listFiles gives no guaranteed order.
        return Observable.defer(() -> {
            File[] files = dir(uploadDirPath()).listFiles(File::isFile);
            List<String> paths = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
            }
            return Observable.fromIterable(paths);
        });
    }

    @Override
    public Single<String> getUploadFileNameFromPath(String filePath) {
        return Single.fromCallable(() -> IOUtils.getFileNameFromPath(filePath));
    }

    @Override
    public String getTempDirPath() {
        return subDir("temp");
    }

    @Override
    public String getAppRootDirPath() {
        return IOUtils.getAppRootDirPath(application, PrefsUtils.getSystemUserName());
    }

    @Override
    public String getMediaDirPath() {
        return subDir("media");
    }

    @Override
    public String getDownloadDirPath() {
        return subDir("Download");
    }

    @Override
    public Single<Boolean> isLocalFileExist(String filePath) {
        return Single.fromCallable(() -> IOUtils.isFileExists(filePath));
    }

    @Override
    public Completable renameLocalFile(String from, String to) {
        return Completable.fromAction(() -> {
            // renameTo reports failure only as false, which is turned into an IOException so the
            // Completable errors.
            if (!new File(from).renameTo(new File(to))) {
                throw new IOException("Can't rename " + from);
            }
        });
    }

    @Override
    public Single<File> createTempPhotoFile() {
        return Single.fromCallable(() -> createTempFile("IMG_", ".jpg"));
    }

    @Override
    public Single<File> createTempVideoFile() {
        return Single.fromCallable(() -> createTempFile("VID_", ".mp4"));
    }

    @Override
    public Completable deleteLocalFile(String filePath) {
        // The Completable completes whether or not the file existed or was removed.
        return Completable.fromAction(() -> new File(filePath).delete());
    }

    @Override
    public Single<LocalFolders> getLocalFolders(String rootDirPath, String excludeDirPath) {
        return Single.fromCallable(() -> {
            List<String> folders = new ArrayList<>();
            File[] dirs = new File(rootDirPath).listFiles(File::isDirectory);
            if (dirs != null) {
                for (File dir : dirs) {
                    // The exclusion is matched by absolute path; a null excludeDirPath excludes
                    // nothing, and only direct subfolders are listed.
                    if (excludeDirPath == null || !dir.getAbsolutePath().equals(new File(excludeDirPath).getAbsolutePath())) {
                        folders.add(dir.getAbsolutePath());
                    }
                }
            }
            return new LocalFolders(rootDirPath, folders);
        });
    }

    @Override
    public Completable isSdCardAvailable() {
        return Completable.fromAction(() -> {
            // A root folder that cannot be written fails with the localized storage-unavailable
            // message.
            if (!new File(getAppRootDirPath()).canWrite()) {
                throw new DefaultException(resourceManager.getLocalizedString(R.string.data_storage_unavailable));
            }
        });
    }

    /**
     * Copies the photo into the media folder, upright and at most MAX_PHOTO_SIDE pixels a side.
     */
    private Uri scalePhoto(Uri uri) throws IOException {
        // The first pass reads only the image size, so no pixels are allocated yet.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri.toString())) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // The sample size doubles until the longest side fits. If the size could not be read,
        // outWidth is -1, the loop is skipped and the failed decode below is reported.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        int degrees;
        try (InputStream in = open(uri.toString())) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // The stream is opened a third time because decoding consumes it; the rotation comes from
        // EXIF, which the decoded bitmap does not carry.
        try (InputStream in = open(uri.toString())) {
            degrees = new ExifInterface(in).getRotationDegrees();
        }
        // A null bitmap means the data could not be decoded, which is reported as an IOException.
        if (bitmap == null) {
            throw new IOException("Can't read " + uri);
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The rotated copy is filtered; width and height swap for 90 or 270 degrees.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        String name = IOUtils.getFileNameFromPath(uri.getLastPathSegment());
        int dot = name.lastIndexOf('.');
        // The extension is always replaced with .jpg, so "IMG_1.png" becomes "IMG_1.jpg", and a
        // file of that name already in the media folder is overwritten.
        File file = new File(dir(getMediaDirPath()), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality 85 is applied whatever format the source was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return Uri.fromFile(file);
    }

    private InputStream open(String path) throws IOException {
        Uri uri = Uri.parse(path);
        // content and other non-file schemes go through ContentResolver. A file URI uses its path,
        // and a string without a scheme is read as a plain path.
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            InputStream in = application.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is turned into an IOException so callers
            // always get a stream or an error.
            if (in == null) {
                throw new IOException("Can't read " + path);
            }
            return in;
        }
        return new FileInputStream(uri.getScheme() != null ? uri.getPath() : path);
    }

    private File createTempFile(String prefix, String suffix) {
        // The name comes from the current time in milliseconds, so two calls within the same
        // millisecond give the same file.
        return new File(dir(getTempDirPath()), prefix + System.currentTimeMillis() + suffix);
    }

    private String uploadDirPath() {
        return subDir("upload");
    }

    private String subDir(String name) {
        return new File(getAppRootDirPath(), name).getAbsolutePath();
    }

    /**
     * The result of mkdirs is ignored; a folder that already exists is returned as it is.
     */
    private static File dir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes depth first, clearing each subfolder before removing it; dir itself stays.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clear(file);
                }
                file.delete();
            }
        }
    }
}
