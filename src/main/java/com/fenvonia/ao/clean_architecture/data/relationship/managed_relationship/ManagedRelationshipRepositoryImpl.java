/*
 * Calls the server for the relationships and users that the signed-in user manages, sending the
 * token and user name from the inherited auth holder with each call.
 * ManagedRelationshipEntityMapper turns the answers into domain entities, and failures pass
 * through the base class's HTTP error handlers. Reading one relationship fetches the whole managed
 * list and searches it by id. Editing posts a multipart form and keeps no answer body.
 */
package com.fenvonia.ao.clean_architecture.data.relationship.managed_relationship;

import android.content.Context;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.ManageRelationshipApi;
import com.fenvonia.ao.clean_architecture.domain.exceptions.RelationshipNotFoundException;
import com.fenvonia.ao.clean_architecture.domain.relationship.ManagedRelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipUser;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.io.models.relations.ApiRelationship;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;

public class ManagedRelationshipRepositoryImpl extends BaseHttpRepository implements ManagedRelationshipRepository {

    private final ManagedRelationshipEntityMapper mapper;
    private final ManageRelationshipApi api;

    public ManagedRelationshipRepositoryImpl(Context context,
                                             ManagedRelationshipEntityMapper mapper,
                                             ManageRelationshipApi api,
                                             AuthHolder authHolder,
                                             ExceptionMapper exceptionMapper,
                                             ApplicationLogoutExecutor applicationLogoutExecutor,
                                             UserRemovedExecutor userRemovedExecutor) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.mapper = mapper;
        this.api = api;
    }

    @Override
    public Single<RelationshipInfo> getManagedRelationship(String relId) {
        // onErrorResumeNext comes before map here, so only request failures go through the HTTP
        // handler; the not-found exception thrown inside map reaches the subscriber unchanged.
        return api.getManagedRelations(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .onErrorResumeNext(this::handleSingleRequestHttpError)
                .map(relations -> {
                    if (relations.relationsList != null) {
                        for (ApiRelationship relationship : relations.relationsList) {
                            // The first entry whose id matches wins, and later duplicates are
                            // ignored.
                            if (relationship.id.equals(relId)) {
                                return mapper.transform(relationship);
                            }
                        }
                    }
                    // This is reached when the list is null or empty, or when no id matches.
                    throw new RelationshipNotFoundException(mContext.getString(R.string.error_relationship_users_not_found));
                });
    }

    @Override
    public Single<List<RelationshipUser>> getManagedUsers() {
        // Here map comes first, so a failure inside the mapper also goes to the HTTP error
        // handler.
        return api.getManagedUsers(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .map(mapper::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable editRelationGroup(String relId, String displayName, boolean isGroup, boolean isDefaultClient,
                                         List<String> members) {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("AuthToken", mAuthHolder.getToken())
                .addFormDataPart("UserName", mAuthHolder.getUsername())
                .addFormDataPart("RelationId", relId)
                .addFormDataPart("RelDisplayName", displayName)
                .addFormDataPart("GroupFlag", isGroup ? "Y" : "N")
                .addFormDataPart("ClientDefaultFlag", isDefaultClient ? "Y" : "N");
        // Members become numbered parts starting from 1. For members [a, b] the form gets
        // UserName1=a and UserName2=b, next to the caller's own UserName part; an empty list adds
        // no parts.
        for (int i = 0; i < members.size(); i++) {
            body.addFormDataPart("UserName" + (i + 1), members.get(i));
        }
        // The response body is closed on success because nothing is read from it; ignoreElement
        // then turns the result into a plain completion.
        return api.editRelationGroup(body.build())
                .doOnSuccess(response -> response.close())
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }
}
