/*
 * Retrofit endpoints for three read-only lists (relations, roles, users) and the changes to them:
 * editing a group in one multipart call, or assigning and unassigning a single user. Each
 * form-encoded call sends AuthToken and UserName, and the edits return a raw ResponseBody.
 */
package com.fenvonia.ao.clean_architecture.data.net.api;

import com.fenvonia.ao.io.models.relations.ManagedRelations;
import com.fenvonia.ao.io.models.relations.ManagedUsers;
import com.fenvonia.ao.io.models.user.ManagedRoles;

import io.reactivex.Single;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import okhttp3.RequestBody;
import retrofit2.http.Body;

/**
 * Relationships and users the user manages as an administrator.
 */
public interface ManageRelationshipApi {

    /**
     * The three getters take only the credentials and differ only in path and result type.
     */
    @FormUrlEncoded
    @POST("getManagedRelations.php")
    Single<ManagedRelations> getManagedRelations(@Field("AuthToken") String token, @Field("UserName") String username);

    @FormUrlEncoded
    @POST("getManagedRoles.php")
    Single<ManagedRoles> getManagedRoles(@Field("AuthToken") String token, @Field("UserName") String username);

    @FormUrlEncoded
    @POST("getManagedUsers.php")
    Single<ManagedUsers> getManagedUsers(@Field("AuthToken") String token, @Field("UserName") String username);

    /**
     * Multipart: AuthToken, UserName, RelationId, RelDisplayName, GroupFlag, ClientDefaultFlag, UserName1..N (the members).
     */
    @POST("editRelationGroup.php")
    Single<ResponseBody> editRelationGroup(@Body RequestBody body);

    /**
     * UserName is the acting user and UserNameToAssign the user being added to RelationId, so the
     * two must not be swapped.
     */
    @FormUrlEncoded
    @POST("assignUserToRelation.php")
    Single<ResponseBody> assignUserToRelation(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                              @Field("UserNameToAssign") String userNameToAssign);

    /**
     * Mirrors assignUserToRelation field for field, including UserNameToAssign, here naming the
     * user being removed.
     */
    @FormUrlEncoded
    @POST("unassignUserFromRelation.php")
    Single<ResponseBody> unassignUserFromRelation(@Field("AuthToken") String token, @Field("UserName") String username, @Field("RelationId") String relationId,
                                                  @Field("UserNameToAssign") String userNameToAssign);
}
