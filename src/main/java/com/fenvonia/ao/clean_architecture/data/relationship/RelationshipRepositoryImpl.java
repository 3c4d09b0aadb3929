/*
 * Serves relationship data from a local data source and keeps it in step with the server. Reads
 * (info and name-and-id pairs) go to UserRelationshipDataSource, while updates fetch relationships
 * and related users from the server and write them locally. Settings changes, invitation lists and
 * new invitations are server calls authenticated with the token and user name from AuthHolder.
 * Every server call routes its errors through the base class's handler, and local reads run only
 * on subscription.
 */
package com.fenvonia.ao.clean_architecture.data.relationship;

import android.content.Context;

import androidx.core.util.Pair;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.invite.entity.InviteEntityMapper;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.InviteApi;
import com.fenvonia.ao.clean_architecture.data.net.api.RelationshipApi;
import com.fenvonia.ao.clean_architecture.data.relationship.entities.ApiRelationInvitations;
import com.fenvonia.ao.clean_architecture.data.relationship.entities.RelationshipDomainEntityMapper;
import com.fenvonia.ao.clean_architecture.domain.data_source.UserRelationshipDataSource;
import com.fenvonia.ao.clean_architecture.domain.exceptions.RelationshipNotFoundException;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContact;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.io.handlers.RelatedUsersHandler;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * Relationships as stored by the content provider, refreshed from and edited on the server.
 */
public class RelationshipRepositoryImpl extends BaseHttpRepository implements RelationshipRepository {

    /**
     * Supplies the localized message for the not-found error.
     */
    private final ResourceManager resourceManager;
    private final RelationshipApi api;
    private final UserRelationshipDataSource dataSource;
    /**
     * Separate API, used here only for sending invitations.
     */
    private final InviteApi inviteApi;

    public RelationshipRepositoryImpl(Context context,
                                      RelationshipDomainEntityMapper mapper,
                                      ResourceManager resourceManager,
                                      AuthHolder authHolder,
                                      RelationshipApi api,
                                      ExceptionMapper exceptionMapper,
                                      ApplicationLogoutExecutor applicationLogoutExecutor,
                                      UserRemovedExecutor userRemovedExecutor,
                                      UserRelationshipDataSource dataSource,
                                      InviteApi inviteApi) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.resourceManager = resourceManager;
        this.api = api;
        this.dataSource = dataSource;
        this.inviteApi = inviteApi;
    }

    @Override
    public Single<RelationshipInfo> getInfo(String relId) {
        // A missing relationship becomes an error carrying a localized message, since a Single
        // cannot emit null.
        return Single.fromCallable(() -> {
            RelationshipInfo info = dataSource.getRelationshipInfo(relId);
            if (info == null) {
                throw new RelationshipNotFoundException(resourceManager.getLocalizedString(R.string.error_relationship_users_not_found));
            }
            return info;
        });
    }

    @Override
    public Single<ArrayList<Pair<String, String>>> getRelationshipNameAndIds(ArrayList<String> names) {
        // Deferred lookup of the given names; the pairing is done by the data source.
        return Single.fromCallable(() -> dataSource.getRelationshipNameAndIds(names));
    }

    /**
     * Reloads all relationships and their members; the given relationship is among them.
     */
    @Override
    public Completable updateRelationship(String relId) {
        // The relationships are stored before related users are requested. A failure of the first
        // request therefore skips the second, while a failure of the second leaves the new
        // relationships already stored.
        return api.getUserRelations(mAuthHolder.getToken(), mAuthHolder.getUsername())
                .doOnSuccess(dataSource::updateUserRelationships)
                .flatMap(relations -> api.getRelatedUsers(mAuthHolder.getToken(), mAuthHolder.getUsername()))
                .doOnSuccess(users -> new RelatedUsersHandler(mContext, mContext.getContentResolver()).parseAndApply(users))
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    @Override
    public Completable updateRelationshipSettings(String relId, String displayName, boolean isDefaultClient) {
        // Renames first, then sends the default-client flag as "Y" or "N". If the rename fails the
        // flag is not sent, and if the flag call fails the rename has already been applied on the
        // server.
        return api.renameRelationship(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, displayName)
                .flatMap(renamed -> api.setClientDefault(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId,
                        isDefaultClient ? "Y" : "N"))
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    @Override
    public Single<List<InviteContact>> getInvitations(String relId) {
        // Each invitation becomes an InviteContact tagged with relId; a null invitation list gives
        // an empty result rather than an error.
        return api.getRelationInvitations(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId)
                .map(invitations -> {
                    List<InviteContact> contacts = new ArrayList<>();
                    if (invitations.invitationList != null) {
                        for (ApiRelationInvitations.Invitation invitation : invitations.invitationList) {
                            contacts.add(new InviteContact(invitation.personalName, invitation.emailAddress,
                                    invitation.mobileNumber, relId));
                        }
                    }
                    return contacts;
                })
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable inviteToRelationship(String relId, List<InviteContact> contacts) {
        // The auth token, user name and relation id go in as form fields; InviteEntityMapper then
        // gets the builder with the contacts before the body is built.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("AuthToken", mAuthHolder.getToken())
                .addFormDataPart("UserName", mAuthHolder.getUsername())
                .addFormDataPart("RelationId", relId);
        // The raw response is closed on success, because only success or failure matters here.
        return inviteApi.inviteToRelationship(InviteEntityMapper.addInvitees(body, contacts).build())
                .doOnSuccess(response -> response.close())
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }
}
