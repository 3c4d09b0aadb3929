package com.fenvonia.ao.io.models.user;

/**
 * Why a session ended, as the server's TokenExpiredReasonInd names it; UN when unknown.
 */
public enum LogoutReason {
    UN;

    public static LogoutReason getReasonID(String reasonInd) {
        for (LogoutReason reason : values()) {
            if (reason.name().equals(reasonInd)) {
                return reason;
            }
        }
        return UN;
    }
}
