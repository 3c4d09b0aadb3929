/*
 * Immutable record whose eight values are all fixed in the constructor.
 */
package com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities;

/**
 * The company's stored files in total, and the largest one with who stored it.
 */
public class StorageUsage {

    private final int companyId;
    private final String companyName;
    private final int totalFiles;
    /**
     * Company total as fractional MB.
     */
    private final double totalSizeMb;
    /**
     * userName through sizeMb belong to the largest file; its size is a whole-MB int, unlike the
     * fractional total.
     */
    private final String userName;
    private final String displayFileName;
    private final long storedDate;
    private final int sizeMb;

    public StorageUsage(int companyId, String companyName, int totalFiles, double totalSizeMb, String userName,
                        String displayFileName, long storedDate, int sizeMb) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.totalFiles = totalFiles;
        this.totalSizeMb = totalSizeMb;
        this.userName = userName;
        this.displayFileName = displayFileName;
        this.storedDate = storedDate;
        this.sizeMb = sizeMb;
    }
}
