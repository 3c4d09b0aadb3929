/*
 * Subclasses implement parse; parseAndApply calls it with the resolver given at construction and
 * sends the result to applyBatch under the stored authority. An empty list skips applyBatch
 * entirely, and the RemoteException or OperationApplicationException from applyBatch reaches the
 * caller unchanged.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Turns a model into provider operations and applies them as one batch on the given authority.
 */
public abstract class ContentProviderHandler<T> {

    protected final Context mContext;
    private final String mAuthority;
    private final ContentResolver mContentResolver;

    public ContentProviderHandler(Context context, String authority, ContentResolver contentResolver) {
        mContext = context;
        mAuthority = authority;
        mContentResolver = contentResolver;
    }

    /**
     * Must return a non-null list, since parseAndApply calls isEmpty on the result before applying
     * it.
     */
    protected abstract ArrayList<ContentProviderOperation> parse(T model, ContentResolver contentResolver);

    public void parseAndApply(T model) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> batch = parse(model, mContentResolver);
        if (!batch.isEmpty()) {
            mContentResolver.applyBatch(mAuthority, batch);
        }
    }
}
