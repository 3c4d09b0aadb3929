/*
 * Inserts one user-role row per role in the managed roles model, each holding the role ident and
 * role name. No delete is queued beforehand. A null model or a null or empty role list gives an
 * empty batch.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.models.user.ManagedRoles;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

public class ManagedUserRolesHandler extends ContentProviderHandler<ManagedRoles> {

    public ManagedUserRolesHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(ManagedRoles model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null && model.roles != null && model.roles.size() > 0) {
            ArrayList<ManagedRoles.Role> roles = model.roles;
            for (ManagedRoles.Role role : roles) {

                ContentValues values = new ContentValues();
                values.put("user_role_ident", role.roleIdent);
                values.put("user_role_name", role.roleName);

                // Rows are inserted in list order. Whether a repeated role ident replaces a stored
                // row or adds a second one depends on how the provider handles inserts.
                batch.add(ContentProviderOperation.newInsert(AoContract.UserRolesContract.CONTENT_URI)
                        .withValues(values)
                        .build());

            }
        }

        return batch;
    }
}
