/*
 * Defines the data-side contract the quick-email interactor relies on: preparing a message id, two
 * void send operations, loading relations as RelationItem lists, and saving, counting, listing and
 * deleting draft messages.
 */
package com.fenvonia.ao.clean_architecture.domain.quick_email;

import com.fenvonia.ao.clean_architecture.data.quick_email.entities.RelationItem;
import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItem;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface QuickEmailRepository {

    Single<String> prepareMessageId(String accountId, String relationId, String subject, String messageId);

    /**
     * This short send takes only ids; the interactor uses it for non-campaign messages and for one
     * campaign case, while sendQuickEmail carries the contact list, body, signature and schedule.
     */
    void sendMessage(String accountId, String messageId, String relationId);

    void sendQuickEmail(String accountId,
                        String messageId,
                        String subject,
                        String relationId,
                        List<ContactItem> contactList,
                        String body,
                        String signature,
                        String schedule);

    Single<List<RelationItem>> loadRelations();

    Completable saveDraftMessage(DraftMessage draftMessage);

    Single<ArrayList<DraftMessage>> getDraftMessages(boolean isCampaign, String userId);

    Single<String> getDraftMessagesCount(boolean isCampaign, String userId);

    Completable deleteDraftMessage(String messageId);

}
