/*
 * Sends either a quick email to chosen contacts or a message to the picked relation, each as a
 * multipart form request. A successful send is announced through PubnubManager, plays an action
 * sound and deletes the local draft rows. It then posts SendEmailEvent with true; an error
 * reaching the subscriber posts it with false. HTTP errors first pass through the base class's
 * handleSingleRequestHttpError, and each subscription is held in compositeDisposable.
 */
package com.fenvonia.ao.services.email;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.QuickEmailApi;
import com.fenvonia.ao.clean_architecture.data.quick_email.entities.QuickEmailMapper;
import com.fenvonia.ao.clean_architecture.domain.quick_email.entities.ContactItem;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.email.entities.SendEmailEvent;
import com.fenvonia.ao.clean_architecture.presentation.sound.SoundEventManager;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EmailExecutor extends BaseHttpRepository {

    /**
     * Each send adds its subscription here.
     */
    final CompositeDisposable compositeDisposable;
    private final AuthHolder authHolder;
    private final QuickEmailApi api;
    private final QuickEmailMapper mapper;

    public EmailExecutor(Context context,
                         AuthHolder authHolder,
                         ExceptionMapper exceptionMapper,
                         ApplicationLogoutExecutor applicationLogoutExecutor,
                         UserRemovedExecutor userRemovedExecutor,
                         QuickEmailApi api,
                         QuickEmailMapper mapper) {
        super(context, authHolder, exceptionMapper,applicationLogoutExecutor,userRemovedExecutor);

        this.authHolder = authHolder;
        this.api = api;
        this.mapper = mapper;
        compositeDisposable = new CompositeDisposable();
    }

    public void onCreate() {
    }

    /**
     * Send quick email
     */
    public void sendQuickEmail(String subject, String body, String displayName,
                               String msgId, final List<ContactItem> contacts, String strErrorCode,
                               String strResponseCode, String strResponseDetail ) {
        // The request runs on the io scheduler and results are observed on the main thread. The
        // last three arguments fill the SrcConverseType, SrcConverseId and ConvFileIds parts. The
        // draft is deleted only for a value that gets past the error step. The success event is
        // posted only after that deletion completes, and errors from the request, the mapping, the
        // announcement or the deletion reach the second subscriber.
        compositeDisposable.add(
                api.sendQuickEmail(createQuickEmailObject(subject, body, displayName, msgId,
                        PrefsUtils.getInternalOnlyFlag(), PrefsUtils.getTrustedDomainFwdInd(),
                        contacts, strErrorCode, strResponseCode, strResponseDetail))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(mapper::transformApiSendQuickEmail)
                        .flatMap(email -> {
                            // The announcement uses the id and display name from the mapped
                            // response, not from the caller's arguments.
                            PubnubManager.sendMessage("email", msgId,
                                    email.getId(), buildMessageSummary(subject,body),
                                    PrefsUtils.getUserPersonalName(), email.getDisplayName());
                            SoundEventManager.playActionSound(mContext, 201);
                            // Passes the mapped email on unchanged so the chain can continue.
                            return Single.just(email);
                        })
                        .onErrorResumeNext(this::handleSingleRequestHttpError)
                        .flatMapCompletable((a) -> deleteDraftMessage(msgId))
                        .subscribe(() -> BusProvider.getInstance().post(new SendEmailEvent(true, null)),
                                e -> BusProvider.getInstance().post(new SendEmailEvent(false, e))));
    }

    /**
     * The caller's displayName arrives here as relDN and is sent as RelDisplayName.
     */
    private RequestBody createQuickEmailObject(String subject, String body, String relDN,
                                               String msgId, String internalOnlyFlag, String trustedDomainFwdInd,
                                               final List<ContactItem> contacts,
                                               String srcConverseType,
                                               String srcConverseId,
                                               String convFileIds) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // The credentials are always sent; the optional fields below are left out when null or
        // empty.
        builder
                .addFormDataPart("AuthToken", authHolder.getToken())
                .addFormDataPart("UserName", authHolder.getUsername());
        if (subject != null && !subject.isEmpty()) {
            builder.addFormDataPart("EmailSubject", subject);
        }

        if (body != null && !body.isEmpty()) {
            builder.addFormDataPart("EmailBody", body);
        }

        if (relDN != null && !relDN.isEmpty()) {
            builder.addFormDataPart("RelDisplayName", relDN);
        }

        if (msgId != null && !msgId.isEmpty()) {
            builder.addFormDataPart("MsgId", msgId);
        }

        // Forwarded files (of the source item, or vault files) travel by id; the server copies them.
        if (srcConverseId != null) {
            builder.addFormDataPart("SrcConverseType", srcConverseType)
                    .addFormDataPart("SrcConverseId", srcConverseId);
        }

        if (convFileIds != null) {
            builder.addFormDataPart("ConvFileIds", convFileIds);
        }

        // Always added, with the values read from preferences by the caller.
        builder
                .addFormDataPart("InternalOnlyFlag", internalOnlyFlag)
                .addFormDataPart("TrustedDomainFwdInd", trustedDomainFwdInd);


        // Relation ids and user names have their own 1-based counters; emails and phones share one,
        // so each PersonalNameN names one address. Contacts [relation, email, phone, relation] give
        // RelationId1, EmailAddress1, MobileNumber2, RelationId2.
        int relId = 1;
        int address = 1;
        int usr = 1;

        // contacts must not be null; an empty list adds no recipient parts.
        for (ContactItem contact : contacts) {
            // A relation id takes precedence: such a contact adds only a RelationId part, even if
            // it also has an email or phone.
            if (contact.getRelationId() != null && !contact.getRelationId().isEmpty()) {
                builder.addFormDataPart("RelationId" + String.valueOf(relId), contact.getRelationId());
                relId++;
            } else {
                // Otherwise email beats phone, and phone beats user name. A contact with none of
                // these adds nothing and advances no counter.
                if (contact.getEmail() != null && !contact.getEmail().isEmpty()) {
                    builder.addFormDataPart("EmailAddress" + String.valueOf(address), contact.getEmail());
                    if (contact.getDisplayName() != null && !contact.getDisplayName().isEmpty()) {
                        // Numbered with the address index, pairing it with EmailAddressN.
                        builder.addFormDataPart("PersonalName" + String.valueOf(address), contact.getDisplayName());//display name instead of personal name
                    }
                    address++;
                } else if (contact.getPhone() != null && !contact.getPhone().isEmpty()) {
                    builder.addFormDataPart("MobileNumber" + String.valueOf(address), contact.getPhone());
                    if (contact.getDisplayName() != null && !contact.getDisplayName().isEmpty()) {
                        // Numbered with the address index, pairing it with MobileNumberN.
                        builder.addFormDataPart("PersonalName" + String.valueOf(address), contact.getDisplayName());//display name instead of personal name
                    }
                    address++;
                } else if (contact.getUserName() != null && !contact.getUserName().isEmpty()) {
                    // User names get no PersonalName part.
                    builder.addFormDataPart("UserName" + String.valueOf(usr), contact.getUserName());
                    usr++;
                }
            }
        }

        return builder.build();
    }

    /**
     * Joins subject and body with the platform line separator only when both are present. "Hi" and
     * "See you" give "Hi", a separator, then "See you"; only a body gives the body; neither gives
     * "".
     */
    private String buildMessageSummary(String subject, String body) {
        StringBuilder summary = new StringBuilder();
        if (!TextUtils.isEmpty(subject)) {
            summary.append(subject);
        }
        if (!TextUtils.isEmpty(body)) {
            if (!TextUtils.isEmpty(subject)) {
                summary.append(System.getProperty("line.separator"));
            }
            summary.append(body);
        }
        return summary.toString();
    }

    /**
     * Send message with email subject and picked relation as recipient
     */
    public void sendMessage(final String emailSubject, final String emailBody, final String msgId) {
        // Same flow as the quick email, but with no response mapping. The announcement uses the
        // picked relationship id and name from preferences.
        compositeDisposable.add(
                api.sendMessage(createMessageObject(emailSubject, emailBody, msgId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess((wrappedResponse) -> {
                            PubnubManager.sendMessage("email", msgId,
                                    PrefsUtils.getPickedRelationshipId(), buildMessageSummary(emailSubject,emailBody),
                                    PrefsUtils.getUserPersonalName(), PrefsUtils.getPickedRelationshipName());
                            SoundEventManager.playActionSound(mContext, 201);
                        })
                        .onErrorResumeNext(this::handleSingleRequestHttpError)
                        .flatMapCompletable((a) -> deleteDraftMessage(msgId))
                        .subscribe(() -> BusProvider.getInstance().post(new SendEmailEvent(true, null)),
                                e -> BusProvider.getInstance().post(new SendEmailEvent(false, e))));
    }

    private RequestBody createMessageObject(String emailSubject,
                                            String emailBody,
                                            String msgId) {
        // The relation id is always sent, taken from authHolder.
        MultipartBody.Builder builder =
                new MultipartBody
                        .Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("UserName", authHolder.getUsername())
                        .addFormDataPart("AuthToken", authHolder.getToken())
                        .addFormDataPart("RelationId", authHolder.getRelationshipId())
                        .addFormDataPart("MsgType", "E");

        // Subject, body and id are sent only when not null or empty.
        if (!TextUtils.isEmpty(emailSubject)) {
            builder.addFormDataPart("MsgSubject", emailSubject);
        }

        if (!TextUtils.isEmpty(emailBody)) {
            builder.addFormDataPart("MsgBody", emailBody);
        }

        if (!TextUtils.isEmpty(msgId)) {
            builder.addFormDataPart("MsgId", msgId);
        }

        return builder.build();
    }

    /**
     * Removes the draft message together with its attachments and contacts.
     */
    private Completable deleteDraftMessage(final String message_guid) {
        // Runs only when subscribed, on the thread where the upstream value arrives.
        return Completable.fromAction(() -> {
            Uri messageUri, attachmentUri, contactUri;

            messageUri = AoContract.DraftMessageContract.buildMessageUri();
            attachmentUri = AoContract.DraftMessageContract.buildAttachmentUri();
            contactUri = AoContract.DraftMessageContract.buildContactUri();

            // Removes the message, its attachments and its contacts, in that order. An exception
            // in one delete skips the rest and fails the Completable, so the send is reported as
            // failed.
            mContext.getContentResolver().delete(messageUri,
                    "message_id=?",
                    new String[]{message_guid});

            mContext.getContentResolver().delete(attachmentUri,
                    "message_id=?",
                    new String[]{message_guid});

            mContext.getContentResolver().delete(contactUri,
                    "message_id=?",
                    new String[]{message_guid});
        });
    }


}
