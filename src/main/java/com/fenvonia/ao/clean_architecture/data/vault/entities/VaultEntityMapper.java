/*
 * Converts vault API holders into objects for the screens. A vault entry becomes a VaultFile
 * carrying its versioning data, a MIME type resolved from its name and type code, and its modified
 * time as both formatted text and milliseconds. A download check becomes a
 * VaultFileToBeDownloadedItem.
 */
package com.fenvonia.ao.clean_architecture.data.vault.entities;

import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileVersioned;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;

public class VaultEntityMapper {

    private final MimeTypeResolver mimeTypeResolver;

    public VaultEntityMapper(MimeTypeResolver mimeTypeResolver) {
        this.mimeTypeResolver = mimeTypeResolver;
    }

    public VaultFile transform(ApiVaultFile apiFile) {
        // Null versionedInd becomes "N". An empty or null versioningNo gives 0, "3" gives 3, and
        // non-numeric text throws NumberFormatException, which fails the calling stream.
        VaultFileVersioned versioned = new VaultFileVersioned(apiFile.versionedInd != null ? apiFile.versionedInd : "N",
                apiFile.currVersFileId,
                TextUtils.isEmpty(apiFile.versioningNo) ? 0 : Integer.parseInt(apiFile.versioningNo),
                apiFile.versionText);
        // The versioning data carries the entry's own id next to the current-version id.
        versioned.setFileId(apiFile.id);
        VaultFile file = new VaultFile(apiFile.id, apiFile.name, mimeTypeResolver.resolveMimeType(apiFile.name, apiFile.type),
                apiFile.sizeMB, versioned);
        file.setFolderId(apiFile.parentFolderId);
        file.setUploadedDate(DateTimeFormatter.formatTimeDateString(apiFile.lastModifiedTimeUTC));
        // The raw milliseconds are kept as a string next to the formatted date, so 1500 becomes
        // "1500".
        file.setUploadedDateInMillis(String.valueOf(apiFile.lastModifiedTimeUTC));
        return file;
    }

    public VaultFileToBeDownloadedItem transform(ApiVaultDownloadCheck check) {
        return new VaultFileToBeDownloadedItem(check.downloadMethodInd, check.downloadUrl);
    }
}
