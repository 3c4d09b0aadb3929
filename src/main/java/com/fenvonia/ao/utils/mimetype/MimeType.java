/*
 * Each constant pairs a name string resource and an icon string resource with the lowercase
 * extensions that identify it. MimeTypeResolver walks values() in declaration order and takes the
 * first constant whose list holds the extension, so this order decides any overlap. FOLDER and
 * FILE hold no extensions, so an extension lookup never picks them.
 */
package com.fenvonia.ao.utils.mimetype;

import com.fenvonia.ao.R;

import java.util.Arrays;
import java.util.List;

/**
 * File kinds the app tells apart, with the file name extensions of each. Enums are Serializable, as PreviewItem needs.
 */
public enum MimeType {
    FOLDER(R.string.mime_type_folder, R.string.ic_mime_type_folder),
    IMAGE(R.string.mime_type_image, R.string.ic_mime_type_image, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
    AUDIO(R.string.mime_type_audio, R.string.ic_mime_type_audio, "mp3", "wav", "m4a", "aac", "ogg", "amr", "3ga", "flac"),
    VIDEO(R.string.mime_type_video, R.string.ic_mime_type_video, "mp4", "3gp", "mov", "avi", "mkv", "webm", "m4v"),
    PDF(R.string.mime_type_pdf, R.string.ic_mime_type_pdf, "pdf"),
    HTML(R.string.mime_type_html, R.string.ic_mime_type_html, "htm", "html"),
    TXT(R.string.mime_type_txt, R.string.ic_mime_type_txt, "txt"),
    FILE(R.string.mime_type_file, R.string.ic_mime_type_file);

    private final int mNameResource;
    private final int mIconResource;
    private final List<String> mExtensions;

    MimeType(int nameResource, int iconResource, String... extensions) {
        mNameResource = nameResource;
        mIconResource = iconResource;
        // Lookups compare strings exactly, so extensions must be listed in lowercase; the resolver
        // lowercases before it calls hasExtension.
        mExtensions = Arrays.asList(extensions);
    }

    public int getNameResource() {
        return mNameResource;
    }

    public int getIconResource() {
        return mIconResource;
    }

    /**
     * Package-private, so only code in this package can test extensions.
     */
    boolean hasExtension(String extension) {
        return mExtensions.contains(extension);
    }
}
