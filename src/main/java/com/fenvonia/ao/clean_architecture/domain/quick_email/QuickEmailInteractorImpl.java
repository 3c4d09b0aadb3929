/*
 * Implements the quick-email use cases by delegating to repositories and combining their results
 * with RxJava. Contact loading zips relation and invite sources into one ContactItem list. Group
 * expansion fetches members and then overlays name-and-id pairs. Uploads copy files into the media
 * directory before handing UploadConverseFile items to the upload repository. Draft saving chains
 * a delete and a save, vault fetches fan out into merged per-file streams, and most remaining
 * methods forward unchanged, with no state beyond the collaborators fixed at construction.
 */
package com.fenvonia.ao.clean_architecture.domain.quick_email;

import android.net.Uri;

import androidx.core.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;
import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItem;
import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItemMapper;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadConverseFile;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickEmailInteractorImpl implements QuickEmailInteractor {
    private final QuickEmailRepository quickEmailRepository;
    private final LocalFileRepository localFileRepository;
    private final InviteRepository inviteRepository;
    private final ContactItemMapper contactItemMapper;
    private final UploadFileRepository uploadFileRepository;
    private final ConverseFileRepository converseFileRepository;
    private final FileInteractor fileInteractor;
    private final RelationshipRepository relationshipRepository;

    public QuickEmailInteractorImpl(QuickEmailRepository quickEmailRepository,
                                    LocalFileRepository localFileRepository,
                                    InviteRepository inviteRepository,
                                    ContactItemMapper contactItemMapper,
                                    UploadFileRepository uploadFileRepository,
                                    ConverseFileRepository converseFileRepository,
                                    FileInteractor fileInteractor,
                                    RelationshipRepository relationshipRepository
    ) {
        this.quickEmailRepository = quickEmailRepository;
        this.localFileRepository = localFileRepository;
        this.inviteRepository = inviteRepository;
        this.contactItemMapper = contactItemMapper;
        this.uploadFileRepository = uploadFileRepository;
        this.converseFileRepository = converseFileRepository;
        this.fileInteractor = fileInteractor;
        this.relationshipRepository = relationshipRepository;
    }

    @Override
    public Single<String> prepareMessageId(String accountId, String relationId, String subject, String messageId) {
        return quickEmailRepository.prepareMessageId(accountId, relationId, subject, messageId);
    }

    @Override
    public Single<List<ContactItem>> loadContacts(boolean isCampaign, boolean isPrivate, boolean isTelephone) {
        // Picks one of four source combinations, and relations are loaded in each; for example
        // isTelephone=true with isPrivate=false zips telephone contacts with relations only.
        if (isTelephone) {
            if (isPrivate) {
                // Single.zip subscribes to all three sources and emits only when each succeeds, so
                // an error from any one fails the whole load; items are appended relations first,
                // then private, then telephone contacts, so list order follows source order.
                return Single.zip(
                        inviteRepository.getPrivateContacts(), inviteRepository.getTelephoneContacts(),
                        quickEmailRepository.loadRelations(), (privateContacts, telephoneContacts, contactGroups) -> {
                            List<ContactItem> contactItemList = new ArrayList<>();
                            contactItemList.addAll(contactItemMapper.transformRelations(contactGroups));
                            contactItemList.addAll(contactItemMapper.transformInviteContacts(privateContacts));
                            contactItemList.addAll(contactItemMapper.transformInviteContacts(telephoneContacts));
                            return contactItemList;
                        });
            } else {
                return Single.zip(
                        inviteRepository.getTelephoneContacts(),
                        quickEmailRepository.loadRelations(), (telephoneContacts, contactGroups) -> {
                            List<ContactItem> contactItemList = new ArrayList<>();
                            contactItemList.addAll(contactItemMapper.transformRelations(contactGroups));
                            contactItemList.addAll(contactItemMapper.transformInviteContacts(telephoneContacts));
                            return contactItemList;
                        });
            }
        } else {
            if (isPrivate) {
                return Single.zip(
                        inviteRepository.getPrivateContacts(),
                        quickEmailRepository.loadRelations(), (privateContacts, contactGroups) -> {
                            List<ContactItem> contactItemList = new ArrayList<>();
                            contactItemList.addAll(contactItemMapper.transformRelations(contactGroups));
                            contactItemList.addAll(contactItemMapper.transformInviteContacts(privateContacts));
                            return contactItemList;
                        });
            } else {
                // With neither flag set no invite source is queried and the result is just the
                // mapped relations.
                return quickEmailRepository.loadRelations().map(contactGroups -> {
                    List<ContactItem> contactItemList = new ArrayList<>();
                    contactItemList.addAll(contactItemMapper.transformRelations(contactGroups));
                    return contactItemList;
                });
            }
        }
    }

    @Override
    public void sendQuickEmail(
            boolean isCampaign,
            String accountId,
            String messageId,
            String subject,
            String relationId,
            List<ContactItem> contactItemList,
            String body,
            String signature,
            String schedule) {
        // Non-campaign sends use the short sendMessage with ids only; campaigns send the full
        // content unless the company is personal and the registration level code equals "N", in
        // which case the short path is used as well.
        if (isCampaign) {
            if (Utils.isPersonalCompany()) {
                if (PrefsUtils.getRegistrationLevelCode().equals("N")) {
                    quickEmailRepository.sendMessage(accountId, messageId, relationId);
                } else {
                    quickEmailRepository.sendQuickEmail(accountId, messageId, subject, relationId, contactItemList, body, signature, schedule);
                }

            } else {
                quickEmailRepository.sendQuickEmail(
                        accountId,
                        messageId,
                        subject,
                        relationId,
                        contactItemList,
                        body,
                        signature,
                        schedule
                );
            }
        } else {
            quickEmailRepository.sendMessage(accountId, messageId, relationId);
        }
    }

    @Override
    public Single<String> deleteFile(String messageId, String fileId, String userId, String vaultId, boolean sendToTrash) {
        // Reorders the arguments into deleteConverseFile's order, with vaultId before fileId,
        // passes a fixed false for its fifth parameter and forwards sendToTrash unchanged.
        return fileInteractor.deleteConverseFile(messageId, vaultId, fileId, userId, false, sendToTrash);
    }

    @Override
    public Completable cancelUpload() {
        // fromAction defers the call, so no upload is cancelled until the returned Completable is
        // subscribed, and an exception thrown by cancelUpload arrives as onError.
        return Completable.fromAction(uploadFileRepository::cancelUpload);
    }

    @Override
    public Observable<UploadResponseBody> uploadFile(ArrayList<String> filePathList,
                                                     String userId,
                                                     String accountId,
                                                     String relationId) {
        // a single null path means the file path is taken from getFileUriForUpload
        if (filePathList.size() == 1 && filePathList.get(0) == null) {
            // The caller's list is mutated: it is cleared and refilled with the single chosen URI,
            // so after this step filePathList and newList are the same one-element list.
            return localFileRepository.getFileUriForUpload()
                    .map(uri -> {
                        filePathList.clear();
                        filePathList.add(uri);
                        return filePathList;
                    })
                    .flatMap(newList ->
                            localFileRepository.copyLocalFile(filePathList, localFileRepository.getMediaDirPath(), null)
                                    .map(strings -> {
                                        ArrayList<UploadConverseFile> files = new ArrayList<>();
                                        // Sequence numbers start at 1, so two copies get 1 and 2;
                                        // the display name here is derived from the original URI
                                        // string rather than from the copied path.
                                        for (int i = 0; i < strings.size(); i++) {
                                            String path = strings.get(i);
                                            // Display names come from newList at the same index,
                                            // so copyLocalFile must return one path per input in
                                            // input order; an extra entry would fail on get(i).
                                            UploadConverseFile file = new UploadConverseFile(
                                                    path,
                                                    IOUtils.getFileNameFromPath(newList.get(i)),
                                                    i + 1,
                                                    "E",
                                                    userId,
                                                    accountId
                                            );
                                            file.setRelationId(relationId);
                                            files.add(file);
                                        }
                                        return files;
                                    })
                                    .flatMapObservable(uploadFileRepository::uploadFiles));
        }
        // For ordinary paths the same copy-then-upload chain runs, but each display name is
        // derived from the copied path, so it reflects whatever name copyLocalFile gave the copy.
        // An empty input list still passes through copyLocalFile, and the resulting empty list is
        // handed to uploadFiles.
        return localFileRepository.copyLocalFile(filePathList, localFileRepository.getMediaDirPath(), null)
                .map(strings -> {
                    ArrayList<UploadConverseFile> files = new ArrayList<>();
                    for (int i = 0; i < strings.size(); i++) {
                        String path = strings.get(i);
                        UploadConverseFile file = new UploadConverseFile(path, IOUtils.getFileNameFromPath(path), i + 1, "E", userId, accountId);
                        file.setRelationId(relationId);
                        files.add(file);
                    }
                    return files;
                }).flatMapObservable(uploadFileRepository::uploadFiles);

    }

    @Override
    public Observable<FileInfo> obtainConverseFileFromVault(String userId,
                                                            String accountId,
                                                            String conversationId,
                                                            String vaultId,
                                                            ArrayList<FileInfo> fileInfoList) {
        ArrayList<Observable<FileInfo>> listObservable = new ArrayList<>();
        // Each FileInfo gets its own Single converted to an Observable; no request runs until the
        // merged stream is subscribed.
        for (FileInfo item : fileInfoList) {
            String name = item.name;
            Observable<FileInfo> ob = converseFileRepository.obtainConverseFileFromVault(userId, accountId, conversationId, item.id, vaultId, name)
                    .map(obj -> {
                        // The input FileInfo is updated in place with the returned file id, stream
                        // URL and preview indicator, and that same object is emitted, so the
                        // caller's list holds the results too.
                        item.id = obj.getFileId();
                        item.stream = obj.getMediaStreamUrl();
                        item.previewInd = obj.getFilePreviewInd();
                        return item;
                    }).toObservable();
            listObservable.add(ob);
        }
        // merge subscribes to every per-file stream at once and emits in completion order, not
        // list order; an empty list gives a stream that completes at once, and one failing file
        // ends the whole stream with its error.
        return Observable.merge(listObservable);
    }

    @Override
    public Completable saveDraftMessage(DraftMessage draftMessage) {
        // andThen subscribes to the save only after the delete completes, so saving a draft whose
        // message id already exists replaces it; if the delete fails, nothing is saved.
        return quickEmailRepository.deleteDraftMessage(draftMessage.getMessageId())
                .andThen(quickEmailRepository.saveDraftMessage(draftMessage));
    }

    @Override
    public Single<ArrayList<DraftMessage>> getDraftMessages(boolean isCampaign, String userId) {
        return quickEmailRepository.getDraftMessages(isCampaign, userId);
    }

    @Override
    public Single<String> getDraftMessagesCount(boolean isCampaign, String userId) {
        return quickEmailRepository.getDraftMessagesCount(isCampaign, userId);
    }

    @Override
    public Completable deleteDraftMessage(String messageId) {
        return quickEmailRepository.deleteDraftMessage(messageId);
    }

    @Override
    public Single<ArrayList<ContactItem>> getContactsFromGroup(String groupId) {
        return relationshipRepository.getInfo(groupId)
                .flatMap(relationshipInfo -> {
                    // Members are keyed by personal name, so two users sharing a personal name
                    // collapse into the last one seen.
                    List<RelationshipUser> contactList = relationshipInfo.getUsers();
                    HashMap<String, ContactItem> contactMap = new HashMap<>();
                    ArrayList<String> nameList = new ArrayList<>();
                    for (RelationshipUser contactItem : contactList) {
                        nameList.add(contactItem.getPersonalName());
                        // First-pass entries carry only the personal name and username; the
                        // second, fourth and fifth arguments are null.
                        ContactItem contact = new ContactItem(
                                contactItem.getPersonalName(),
                                null,
                                contactItem.getUsername(),
                                null,
                                null);
                        contactMap.put(contactItem.getPersonalName(), contact);
                    }

                    // Every name the repository resolves overwrites its first-pass entry with one
                    // holding the name and id but no username, while unresolved names keep their
                    // username entry. Example: members Ann and Bo with only Ann resolved give Ann
                    // with an id and Bo with a username.
                    return relationshipRepository.getRelationshipNameAndIds(nameList)
                            .map(relationshipNameAndIds -> {
                                for (Pair<String, String> nameAndId : relationshipNameAndIds) {
                                    ContactItem contact = new ContactItem(
                                            nameAndId.first,
                                            nameAndId.second,
                                            null,
                                            null,
                                            null
                                    );
                                    contactMap.put(nameAndId.first, contact);
                                }
                                // The list is built from HashMap values, so its order is
                                // unspecified and unrelated to member order.
                                return new ArrayList<>(contactMap.values());
                            });
                });
    }

    @Override
    public Single<Uri> transformPhoto(Uri uri) {
        return localFileRepository.transformPhoto(uri);
    }

    @Override
    public Single<ArrayList<Uri>> transformPhotos(ArrayList<Uri> newUriList) {
        return localFileRepository.transformPhotos(newUriList);
    }

}
