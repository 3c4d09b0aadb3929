/*
 * Builds a WHERE clause from chained calls and passes it with a table name to SQLiteDatabase for a
 * query, update or delete. Fragments and their ? arguments are appended in call order, so the
 * arguments line up with the placeholders from left to right.
 */
package com.fenvonia.ao.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects a table and WHERE clauses (joined with AND, each with its own arguments) and runs a
 * query, update or delete with them.
 */
public class SelectionBuilder {

    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * An empty selection adds nothing, and its arguments are ignored.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Each fragment is put in parentheses so an OR inside it can't bind across the AND:
        // where("a=? OR b=?", x, y) then where("c=?", z) gives (a=? OR b=?) AND (c=?) with args
        // [x, y, z].
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    private String getSelection() {
        // null tells SQLiteDatabase there is no WHERE clause, so with no where calls an update or
        // delete touches every row.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[0]);
    }

    private String checkedTable() {
        // Every run method needs table() to have been called first.
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
        return mTable;
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        return db.query(checkedTable(), projection, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(checkedTable(), values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(checkedTable(), getSelection(), getSelectionArgs());
    }
}
