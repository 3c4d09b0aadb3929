/*
 * Maps a vault entry's name and class to a MimeType, and a name to a platform MIME string. A
 * folder is decided by the class alone. Any other entry is typed by the text after its last dot,
 * lowercased, and looked up in MimeType. The static is* helpers each test for one constant.
 */
package com.fenvonia.ao.utils.mimetype;

import java.net.URLConnection;
import java.util.Locale;

public class MimeTypeResolver {

    private static MimeTypeResolver sInstance;

    public static synchronized MimeTypeResolver getInstance() {
        if (sInstance == null) {
            sInstance = new MimeTypeResolver();
        }
        return sInstance;
    }

    /** entryClass is the vault entry class: "D" for a folder, "F" for a file, typed by its extension. */
    public MimeType resolveMimeType(String name, String entryClass) {
        if ("D".equals(entryClass)) {
            return MimeType.FOLDER;
        }
        // With no dot, lastIndexOf gives -1, so the whole name is the extension: "README" is
        // looked up as "readme" and ends as FILE, while "photo.JPG" gives "jpg" and IMAGE.
        // Locale.US keeps the lowercasing the same on every device locale.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (MimeType type : MimeType.values()) {
            if (type.hasExtension(extension)) {
                return type;
            }
        }
        // Unknown extensions, including the empty one of a name ending in a dot, fall back to
        // FILE.
        return MimeType.FILE;
    }

    public String getNativeMimeType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "*/*";
    }

    public static boolean isImage(MimeType type) {
        return type == MimeType.IMAGE;
    }

    public static boolean isAudio(MimeType type) {
        return type == MimeType.AUDIO;
    }

    public static boolean isVideo(MimeType type) {
        return type == MimeType.VIDEO;
    }

    public static boolean isPdf(MimeType type) {
        return type == MimeType.PDF;
    }

    public static boolean isHtml(MimeType type) {
        return type == MimeType.HTML;
    }

    public static boolean isTxt(MimeType type) {
        return type == MimeType.TXT;
    }

    /** No preview can be shown for the file on the device. */
    public static boolean isUnsupported(MimeType type) {
        return type == MimeType.FILE;
    }
}
