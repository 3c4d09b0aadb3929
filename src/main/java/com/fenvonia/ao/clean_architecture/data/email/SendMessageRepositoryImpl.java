/*
 * Sends an email over SendMessageApi in two calls. prepareMessageId asks the server for a message
 * id for the relationship and subject. sendMessage posts the message as a multipart form and can
 * carry that id in its MsgId part. Both calls take the token and user name from AuthHolder and
 * pass request errors through handleSingleRequestHttpError.
 */
package com.fenvonia.ao.clean_architecture.data.email;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.SendMessageApi;
import com.fenvonia.ao.clean_architecture.domain.email.SendMessageRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.MultipartBody;

/**
 * An email (MsgType "E") to one relationship.
 */
public class SendMessageRepositoryImpl extends BaseHttpRepository implements SendMessageRepository {

    private final SendMessageApi api;

    public SendMessageRepositoryImpl(Context context,
                                     AuthHolder authHolder,
                                     ExceptionMapper exceptionMapper,
                                     ApplicationLogoutExecutor applicationLogoutExecutor,
                                     UserRemovedExecutor userRemovedExecutor,
                                     SendMessageApi api) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
    }

    @Override
    public Single<String> prepareMessageId(String relationId, String subject, String messageId) {
        // An existing messageId may be passed on; the result is the msgId field of the server
        // response.
        return api.prepareMessage(mAuthHolder.getToken(), mAuthHolder.getUsername(), "E", relationId, subject, messageId)
                .map(response -> response.msgId)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable sendMessage(String relationId, String subject, String body, String messageId) {
        // UserName, AuthToken, RelationId and MsgType are always present, and the FORM type makes
        // the body multipart/form-data.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("UserName", mAuthHolder.getUsername())
                .addFormDataPart("AuthToken", mAuthHolder.getToken())
                .addFormDataPart("RelationId", relationId)
                .addFormDataPart("MsgType", "E");
        // Optional parts are left out when null rather than sent empty; for example, a message
        // with no subject has no MsgSubject part at all.
        if (subject != null) {
            builder.addFormDataPart("MsgSubject", subject);
        }
        if (body != null) {
            builder.addFormDataPart("MsgBody", body);
        }
        if (messageId != null) {
            builder.addFormDataPart("MsgId", messageId);
        }
        // ignoreElement drops the response, so callers see only completion or the mapped error.
        return api.sendMessage(builder.build())
                .onErrorResumeNext(this::handleSingleRequestHttpError)
                .ignoreElement();
    }
}
