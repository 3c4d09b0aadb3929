/*
 * Helpers for files the app shows, picks and opens. They build preview URLs that carry the stored
 * user name and auth token from PrefsUtils, and turn a chooser result into local paths by copying
 * picked content into the cache. They also read display names and sizes, hand a file to another
 * app through a FileProvider, and read a key-value map from an XML resource. All methods are
 * static and no state is kept between calls, apart from files written under the cache and files
 * directories.
 */
package com.fenvonia.ao.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();
    /**
     * Must equal the authority of the FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.alwaysorg.ao";

    private IOUtils() {
    }

    /**
     * URL of the preview image of a file attached to a conversation item.
     * @param previewInd "Y" to get the image itself
     * @param size "T" thumbnail or "L" large
     */
    public static String getConverseFilePreview(String relId, String converseType, String converseId, String fileId,
                                                String previewInd, String size) {
        // Starts from the session's user name and token; the keys put after them keep their
        // insertion order.
        Map<String, Object> params = authParams();
        params.put("RelationId", relId);
        params.put("ConverseType", converseType);
        params.put("ConverseId", converseId);
        params.put("ConverseFileId", fileId);
        params.put("PreviewInd", previewInd);
        params.put("PreviewSize", size);
        return AOProxyUrl.buildProxyUrl(AOProxyUrl.GET_CONVERSE_FILE_PREVIEW, params);
    }

    /** @param size "T" thumbnail or "L" large */
    public static String getVaultFilePreviewUrl(String fileId, String size) {
        Map<String, Object> params = authParams();
        params.put("VaultFileId", fileId);
        params.put("PreviewSize", size);
        return AOProxyUrl.buildProxyUrl(AOProxyUrl.GET_VAULT_FILE_PREVIEW, params);
    }

    private static Map<String, Object> authParams() {
        // LinkedHashMap keeps insertion order, so any iteration over params sees UserName,
        // AuthToken, then the caller's keys; both values are null when no session is stored.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("UserName", PrefsUtils.getSystemUserName());
        params.put("AuthToken", PrefsUtils.getUserAuthToken());
        return params;
    }

    /** Local paths of the files picked in a chooser; picked content is copied into the app's cache. */
    public static List<String> getMultiplePaths(Context context, Intent data) {
        List<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        // Multi-select results arrive in ClipData and a single pick arrives as getData, so the two
        // branches cover both cases.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addPath(context, clipData.getItemAt(i).getUri(), paths);
            }
        } else {
            addPath(context, data.getData(), paths);
        }
        return paths;
    }

    private static void addPath(Context context, Uri uri, List<String> paths) {
        if (uri == null) {
            return;
        }
        // file URIs and URIs with no scheme are used as plain paths, without a copy.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            paths.add(uri.getPath());
            return;
        }
        // Each copy gets its own numbered folder, cache/picked/<paths added so far>, so two picks
        // with the same name in one call do not overwrite each other; e.g. the third path added
        // goes under picked/2. Numbering restarts with every call.
        File dir = new File(new File(context.getCacheDir(), "picked"), String.valueOf(paths.size()));
        dir.mkdirs();
        // The display name is cut to its last path part so the copy stays inside dir.
        File file = new File(dir, new File(queryDisplayName(context.getContentResolver(), uri)).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null; that URI is then skipped and no path is added.
            if (in == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Added only after the whole copy succeeded; on IOException the URI is logged and left
            // out.
            paths.add(file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + uri, e);
        }
    }

    private static String queryDisplayName(ContentResolver resolver, Uri uri) {
        // DISPLAY_NAME is the user-visible name that providers report for openable content.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return getFileNameFromPath(uri.toString());
    }

    public static String getVideoPath(Uri uri, ContentResolver resolver) {
        // MediaStore's DATA column holds a file path for media rows; a provider that rejects the
        // column may throw, which is treated like a missing value.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return uri.getPath();
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so the whole string is kept;
        // "/a/b/my%20file.pdf" gives "my file.pdf".
        return Uri.decode(path.substring(path.lastIndexOf('/') + 1));
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Size in bytes, 0 for a missing file. */
    public static int getFileSize(String path) {
        return path == null ? 0 : (int) new File(path).length();
    }

    /** Opens a downloaded file in an app that can show it. */
    public static void openFile(Context context, String name, String path, MimeType mimeType) {
        // getUriForFile accepts only files under paths the provider is configured for and throws
        // IllegalArgumentException otherwise.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file name; the mimeType argument appears only in the log
        // message.
        intent.setDataAndType(uri, MimeTypeResolver.getInstance().getNativeMimeType(name));
        // The read grant lets the receiving app open the content URI; NEW_TASK lets startActivity
        // run from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + name + " (" + mimeType + ")");
        }
    }

    /** The directory kept for the user's files, created when missing. */
    public static String getAppRootDirPath(Context context, String userName) {
        // One subdirectory per user name under the app's private files directory.
        File dir = new File(context.getFilesDir(), userName != null ? userName : "");
        // mkdirs returns false when the folder already exists; the result is not checked, so the
        // path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Reads an XML resource of the form &lt;map&gt;&lt;entry key="k"&gt;value&lt;/entry&gt;...&lt;/map&gt;. */
    public static Map<String, String> getHashMapResource(Context context, int xmlRes) {
        Map<String, String> map = new LinkedHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            String key = null;
            // Walks parse events to the end; the key from an entry start tag waits for the next
            // text event, which becomes its value.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                    // A missing key attribute gives null, so that entry's text is ignored.
                    key = parser.getAttributeValue(null, "key");
                } else if (event == XmlPullParser.TEXT && key != null) {
                    map.put(key, parser.getText());
                    // Cleared so later text outside an entry is not stored under the same key; a
                    // repeated key keeps its first position but takes the later value.
                    key = null;
                }
            }
        } catch (Exception e) {
            // Any parse or resource error stops reading, and the entries read so far are still
            // returned.
            Log.e(TAG, "Can't read map resource", e);
        }
        return map;
    }

    public static ArrayList<Pair<String, String>> convertStringMapToListForNewUserFragment(Map<String, String> map) {
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keeps the map's iteration order, so a map from getHashMapResource gives pairs in XML
            // order.
            list.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
