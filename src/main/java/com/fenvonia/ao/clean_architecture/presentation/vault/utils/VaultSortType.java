/*
 * Maps each sort type to its title string resource and to a comparator. comparator builds the
 * chosen order and puts a folders-versus-files key in front of it with thenComparing, so the
 * chosen order only decides ties inside each group.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.utils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;

import java.util.Comparator;

/**
 * Orders of the vault list: 1/2 name A-Z/Z-A, 3/4 newest/oldest, 5/6 largest/smallest. Folders
 * always come first.
 */
public final class VaultSortType {

    public static final int NAME_ASC = 1;
    public static final int NAME_DESC = 2;
    public static final int DATE_NEWEST = 3;
    public static final int DATE_OLDEST = 4;
    public static final int SIZE_LARGEST = 5;
    public static final int SIZE_SMALLEST = 6;

    /**
     * A title is looked up at index sortType minus 1, so this array must stay in the same order as
     * the constants above.
     */
    public static final int[] TITLES = {R.string.vault_sort_name_asc, R.string.vault_sort_name_desc,
            R.string.vault_sort_date_newest, R.string.vault_sort_date_oldest, R.string.vault_sort_size_largest,
            R.string.vault_sort_size_smallest};

    private VaultSortType() {
    }

    public static int title(int sortType) {
        // Any value outside 1 to 6 falls back to NAME_ASC. For example, 0 or 7 both give
        // TITLES[0].
        return TITLES[(sortType < NAME_ASC || sortType > SIZE_SMALLEST ? NAME_ASC : sortType) - 1];
    }

    public static Comparator<VaultFile> comparator(int sortType) {
        Comparator<VaultFile> order;
        switch (sortType) {
            case NAME_DESC:
                order = (a, b) -> b.getName().compareToIgnoreCase(a.getName());
                break;
            case DATE_NEWEST:
                // Swapping the arguments reverses the order. For instance, a file from 2000 ms
                // against one from 1000 ms gives compare(1000, 2000) = -1, so the newer file comes
                // first.
                order = (a, b) -> Long.compare(millis(b), millis(a));
                break;
            case DATE_OLDEST:
                order = (a, b) -> Long.compare(millis(a), millis(b));
                break;
            case SIZE_LARGEST:
                order = (a, b) -> Double.compare(size(b), size(a));
                break;
            case SIZE_SMALLEST:
                order = (a, b) -> Double.compare(size(a), size(b));
                break;
            // NAME_ASC and every unknown value end up here.
            default:
                order = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
        }
        // Boolean.compare puts false before true. A folder has isFile false, so folder against
        // file gives compare(false, true) = -1 and the folder comes first.
        Comparator<VaultFile> foldersFirst = (a, b) -> Boolean.compare(a.isFile(), b.isFile());
        return foldersFirst.thenComparing(order);
    }

    private static long millis(VaultFile file) {
        // If reading the upload date throws NumberFormatException, the file counts as time 0. That
        // puts it last when sorting newest first and first when sorting oldest first.
        try {
            return file.getUploadedDateInMillis();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double size(VaultFile file) {
        try {
            // A null or unparseable size counts as 0, so that file sorts with the smallest. For
            // example, "2.5" becomes 2.5 and null becomes 0.
            return file.getSizeMB() == null ? 0 : Double.parseDouble(file.getSizeMB());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
