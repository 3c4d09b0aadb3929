/*
 * Answers, for each file action in the vault menu, whether it should be shown, choosing between
 * two fixed flag sets by the app's company identifier. Each query returns its SPM constant when
 * AOConstants.COMPANY_IDENT equals the identifier string every method checks, and its SP constant
 * otherwise. For example, isUploadNewVersionVisible gives false for the matching identifier and
 * true for any other.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.utils;

import com.fenvonia.ao.AOConstants;

public class FileOptionsUtils {

    /* INFO BUTTONS */
    private static final boolean INFO_SP = true;
    /**
     * Info and share are on for both sets. Copy, move, save, send by email and the combined
     * info/copy/move/delete buttons are off for both.
     */
    private static final boolean INFO_SPM = true;

    /* UPLOAD NEW VERSION */
    private static final boolean UPLOAD_NEW_VERSION_SP = true;
    private static final boolean UPLOAD_NEW_VERSION_SPM = false;

    /* COPY TO VISIBILITY */
    private static final boolean COPY_TO_SPM = false;
    private static final boolean COPY_TO_SP = false;

    /* MOVE TO OTHER AREA VISIBILITY */
    private static final boolean MOVE_TO_OTHER_AREA_SPM = false;
    private static final boolean MOVE_TO_OTHER_AREA_SP = false;

    /* SAVE VISIBILITY */
    private static final boolean SAVE_SPM = false;
    private static final boolean SAVE_SP = false;

    /* SHARE VISIBILITY */
    private static final boolean SHARE_SPM = true;
    private static final boolean SHARE_SP = true;

    /* ACTIVE SEND BY EMAIL IN VAULT FILE MENU */
    private static final boolean SEND_BY_EMAIL_SPM = false;
    private static final boolean SEND_BY_EMAIL_SP = false;

    /* ACTIVE INFO, COPY, MOVE, DELETE BUTTONS IN VAULT FILE MENU */
    private static final boolean INFO_COPY_MOVE_DEL_SPM = false;
    private static final boolean INFO_COPY_MOVE_DEL_SP = false;

    /**
     * Putting the string literal first means a null COMPANY_IDENT falls through to the SP value
     * instead of throwing.
     */
    public static boolean isShareVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) return SHARE_SPM;
        return SHARE_SP;
    }

    public static boolean isInfoVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) return INFO_SPM;
        return INFO_SP;
    }

    public static boolean isUploadNewVersionVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) return UPLOAD_NEW_VERSION_SPM;
        return UPLOAD_NEW_VERSION_SP;
    }

    public static boolean isCopyToVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) return COPY_TO_SPM;
        return COPY_TO_SP;
    }

    public static boolean isMoveToOtherAreaVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) return MOVE_TO_OTHER_AREA_SPM;
        return MOVE_TO_OTHER_AREA_SP;
    }

    public static boolean isSaveVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) return SAVE_SPM;
        return SAVE_SP;
    }

    public static boolean isSendByEmailVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) return SEND_BY_EMAIL_SPM;
        return SEND_BY_EMAIL_SP;
    }

    /**
     * The combined button group follows the same two-way choice. Changing one set's constant
     * affects only menus under that identity.
     */
    public static boolean isInfoCopyMoveDeleteButtonsVisible() {
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT))
            return INFO_COPY_MOVE_DEL_SPM;
        return INFO_COPY_MOVE_DEL_SP;
    }
}
