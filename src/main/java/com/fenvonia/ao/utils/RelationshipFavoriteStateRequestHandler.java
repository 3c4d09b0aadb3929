package com.fenvonia.ao.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonia.ao.provider.AoContract;

import java.util.LinkedList;

/**
 * Handle relationship favorite state requests
 * Reverts the favorite state when a request fails
 */
public class RelationshipFavoriteStateRequestHandler {

    /** the instance of the request handler */
    private static RelationshipFavoriteStateRequestHandler sInstance = null;

    /** the list of request intent */
    private final LinkedList<Intent> mRequests;

    /** the key to be used to get/set relationship id data */
    private final String mKeyRelationshipId;

    /** the key to be used to get/set the favorite index */
    private final String mKeyFavoriteIndex;

    /** Log tag to be used for print logs */
    private final String TAG = RelationshipFavoriteStateRequestHandler.class.getSimpleName();

    /**
     * Default private constructor
     * @param keyRelationshipId the key to be used to get/set relationship id data
     * @param keyFavoriteIndex the key to be used to get/set the favorite index
     */
    private RelationshipFavoriteStateRequestHandler(String keyRelationshipId, String keyFavoriteIndex) {
        mKeyRelationshipId = keyRelationshipId;
        mKeyFavoriteIndex = keyFavoriteIndex;
        mRequests = new LinkedList<>();
    }

    /**
     * Get the instance of the request handler
     * @param keyRelationshipId the key to be used to get/set relationship id data
     * @param keyFavoriteIndex the key to be used to get/set the favorite index
     * @return the instance of {@link RelationshipFavoriteStateRequestHandler}
     */
    public static RelationshipFavoriteStateRequestHandler getInstance(String keyRelationshipId, String keyFavoriteIndex) {
        // The keys are used only on the first call. Later calls return the first instance and
        // ignore the keys they pass.
        if(sInstance == null) {
            sInstance = new RelationshipFavoriteStateRequestHandler(keyRelationshipId, keyFavoriteIndex);
        }
        return sInstance;
    }

    /**
     * Add new request intent
     * @param requestIntent the request with keys and its values
     */
    public void addNewRequest(@NonNull Intent requestIntent) {
        this.mRequests.add(requestIntent);
    }

    /**
     * Handle the finished request
     * @param context the context to use
     * @param resultIntent the result intent with keys and its values
     * @param e the exception if there's any issue while execute the request
     */
    public void handleFinishedRequest(@NonNull final Context context, @NonNull final Intent resultIntent, @Nullable final Exception e) {
        //if there's an exception, should revert back the favorite state for specific relationship id
        if(e != null) {
            // On failure, the state stored for this relationship is flipped back from the value
            // carried in the result intent.
            final String relationshipId = resultIntent.getStringExtra(this.mKeyRelationshipId);
            final String favoriteIndex = resultIntent.getStringExtra(this.mKeyFavoriteIndex);

            // Without a relationship id nothing is reverted, but the request is still removed
            // below.
            if(relationshipId != null) {
                Uri uri = AoContract.RelationshipsContract.buildFavoriteIndexUri(relationshipId);
                ContentValues values = new ContentValues();
                // Only "Y" reverts to "N"; any other value reverts to "Y". The favorite index must
                // be present whenever the relationship id is.
                values.put("is_favorite", favoriteIndex.equals("Y") ? "N" : "Y");
                context.getContentResolver().update(uri, values, null, null);
            }
        }

        //delete this request from our list
        this.deleteFinishedRequest(resultIntent);
    }

    /**
     * Delete finished request from our list
     * @param resultIntent the result intent with keys and its values
     */
    private void deleteFinishedRequest(@NonNull Intent resultIntent) {
        // Intent does not override equals, so this matches only the very Intent object passed to
        // addNewRequest. A copy is not found.
        int requestIndex = mRequests.indexOf(resultIntent);
        // An intent that was never added, or was already removed, is ignored.
        if(requestIndex == -1) {
            return;
        }
        mRequests.remove(requestIndex);
    }
}
