/*
 * Gathers the people the user can invite from three sources and sends invitations. The server's
 * contact directory, the device address book and the stored relationships each become
 * InviteContact lists through InviteEntityMapper. The two local queries run inside fromCallable,
 * so nothing is read until subscription, and the reading happens on the subscriber's thread.
 * createRelationship posts a form with the session values and the numbered invitees.
 */
package com.fenvonia.ao.clean_architecture.data.invite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.invite.entity.InviteEntityMapper;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.InviteApi;
import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.io.handlers.ManagedUsersHandler;
import com.fenvonia.ao.io.handlers.RelatedUsersHandler;
import com.fenvonia.ao.provider.AoContract;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class InviteRepositoryImpl extends BaseHttpRepository implements InviteRepository {

    private final InviteApi api;
    private final InviteEntityMapper mapper;

    public InviteRepositoryImpl(Context context,
                                AuthHolder authHolder,
                                ExceptionMapper exceptionMapper,
                                InviteApi api,
                                InviteEntityMapper mapper,
                                ManagedUsersHandler managedUsersHandler,
                                RelatedUsersHandler relatedUsersHandler,
                                ApplicationLogoutExecutor applicationLogoutExecutor,
                                UserRemovedExecutor userRemovedExecutor) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Single<List<InviteContact>> getPrivateContacts() {
        // Because the handler comes after map, it also receives any error thrown while mapping.
        return api.getContactDirectory(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(mapper::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<List<InviteContact>> getTelephoneContacts() {
        // Without the permission the address book stays closed and gives no contacts.
        return Single.fromCallable(() -> {
            // The permission is checked at each subscription, so granting it later lets the next
            // call read the address book.
            if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return new ArrayList<>();
            }
            // Only email and phone rows are requested, sorted by display name, so a person with
            // several addresses or numbers gives several adjacent rows. A null cursor is allowed:
            // try-with-resources does not close null, and the mapper returns an empty list for it.
            try (Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                    ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    ContactsContract.Data.DISPLAY_NAME)) {
                return mapper.transformTelephoneContacts(cursor);
            }
        });
    }

    @Override
    public Single<List<InviteContact>> getRelations() {
        return Single.fromCallable(() -> {
            // With no columns, filter or sort order given, every relationship row comes back in
            // the provider's order, and the cursor is closed after mapping.
            try (Cursor cursor = mContext.getContentResolver().query(AoContract.RelationshipsContract.CONTENT_ALL_CONTACTS_URI,
                    null, null, null, null)) {
                return mapper.transformRelations(cursor);
            }
        });
    }

    @Override
    public Completable createRelationship(String displayName, List<InviteContact> contacts) {
        // The form is built when this method is called, not on subscription, so the token and user
        // name are those current at call time; the relationship type is always COLLEAGUE.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("AuthToken", mAuthHolder.getToken())
                .addFormDataPart("UserName", mAuthHolder.getUsername())
                .addFormDataPart("RelTypeIdent", "COLLEAGUE");
        if (displayName != null) {
            body.addFormDataPart("RelDisplayName", displayName);
        }
        // The reply is dropped before error handling, so failures go through the Completable form
        // of the base class handler.
        return api.createRelationship(InviteEntityMapper.addInvitees(body, contacts).build())
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }
}
