/*
 * Retrofit endpoints for the user's own relationships: listing relationships and related users,
 * reading invitations, changing a relationship's name, client-default flag or favourite indicator,
 * and removing a user. All are form-encoded POSTs with AuthToken and UserName, and most act on one
 * RelationId. The setters return a raw ResponseBody.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.clean_architecture.data.relationship.entities.ApiRelationInvitations;
import com.fenvonia.ao.io.models.relations.ManagedRelations;
import com.fenvonia.ao.io.models.relations.RelUserList;
import com.fenvonia.ao.io.models.relations.UserRelations;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RelationshipApi {

    /**
     * Lists the user's relationships, taking only the credentials.
     */
    @FormUrlEncoded
    @POST("getUserRelations.php")
    Single<UserRelations> getUserRelations(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Sends no RelationId, so the request does not limit the list to one relationship.
     */
    @FormUrlEncoded
    @POST("getRelatedUsers.php")
    Single<RelUserList> getRelatedUsers(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Changes RelDisplayName of one relationship; the path editRelationName.php differs from the
     * method name.
     */
    @FormUrlEncoded
    @POST("editRelationName.php")
    Single<ResponseBody> renameRelationship(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                            @Field("RelDisplayName") String displayName);

    @FormUrlEncoded
    @POST("setClientDefaultRelation.php")
    Single<ResponseBody> setClientDefault(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                          @Field("ClientDefaultFlag") String clientDefaultFlag);

    /**
     * Reads the invitations of one relationship into ApiRelationInvitations.
     */
    @FormUrlEncoded
    @POST("getRelationInvitations.php")
    Single<ApiRelationInvitations> getRelationInvitations(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId);

    /**
     * FavouriteInd is sent as a String indicator for one RelationId.
     */
    @FormUrlEncoded
    @POST("updRelationFavouriteInd.php")
    Single<ResponseBody> updateFavouriteInd(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                            @Field("FavouriteInd") String favouriteInd);

    /**
     * Answers the relationships the user was removed from.
     */
    @FormUrlEncoded
    @POST("removeUserFromRelationship.php")
    Single<ManagedRelations> removeUserFromRelation(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                                    @Field("UserNameToRemove") String userNameToRemove);
}
