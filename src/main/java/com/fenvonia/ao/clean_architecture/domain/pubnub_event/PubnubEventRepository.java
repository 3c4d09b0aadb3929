/*
 * Handlers a data layer implements to act on incoming realtime events. These cover registration,
 * logout with a code, subscription refresh, e-sign, conversation history, account management,
 * versioned file deletion, memo updates and file events. All return void, and two can throw
 * IOException to their caller.
 */
package com.fenvonia.ao.clean_architecture.domain.pubnub_event;

import java.io.IOException;

public interface PubnubEventRepository {
    void registrationEventReceived();

    void processLogout(int code);

    void updateSubscription();

    void emailSignatureEventReceived(String fileId);

    /**
     * Throws IOException to the caller instead of handling it, as does accountManageEventReceived.
     */
    void updateConverseHistory(String converseName) throws IOException;

    void accountManageEventReceived(String code) throws IOException;

    void deleteVersionedFile(String fileId);

    void updateMemo(String folderId, String memo);

    void fileEventReceived(String fileId, String fileName);
}
