/*
 * Converts a user profile into one insert at a URI built from the user name, flattening nested
 * data into columns. Rights become JSON object text, the non-editable field list becomes JSON
 * array text, only the first phone number's parts are kept, and company details fill company
 * columns. Optional parts that are null are skipped, so their columns are absent from the insert.
 * A null model gives an empty batch.
 */
package com.fenvonia.ao.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.io.models.user.UserInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.Lists;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHandler extends ContentProviderHandler<UserInfo> {

    public UserHandler(Context context, ContentResolver contentResolver) {
        super(context, "com.alwaysorg.ao.provider", contentResolver);
    }

    @Override
    protected ArrayList<ContentProviderOperation> parse(UserInfo model, ContentResolver contentResolver) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (model != null) {

            ContentValues values = new ContentValues(13);

            // The rights are stored as the string form of a JSONObject built from prepareRights().
            JSONObject rights = new JSONObject(model.prepareRights());

            // A null list leaves user_non_edit_field_list out of the insert instead of writing an
            // empty array.
            if (model.userNonEditFieldList != null){
                JSONArray fields = new JSONArray(model.userNonEditFieldList);
                values.put("user_non_edit_field_list", fields.toString());
            }
            values.put("user_rights", rights.toString());
            values.put("user_name", model.userName);
            values.put("user_role", model.userRole);
            values.put("user_role_name", model.userRoleName);
            values.put("personal_name", model.personalName);
            values.put("email", model.emailAddress);
            values.put("second_email", model.secondEmailAddress);
            values.put("system_email", model.systemEmailAddress);
            values.put("contact_hours", model.contactHours);
            values.put("address", model.address);
            values.put("req_def_relation_ind", model.reqDefRelationInd);
            values.put("req_code_new_device_flag", model.reqCodeNewDeviceFlag);

            // A null phone list omits all four phone columns. An empty list writes each of them as
            // an empty string. Otherwise only entry 0 is used, so with two numbers the second is
            // dropped.
            if (model.phoneNumberList != null){
                String phoneNumber = "";
                String countryCode = "";
                String countryCodeAlpha = "";
                String editNumber = "";

                if (model.phoneNumberList.size() > 0){
                    phoneNumber = model.phoneNumberList.get(0).number;
                    countryCode = model.phoneNumberList.get(0).countryCode;
                    countryCodeAlpha = model.phoneNumberList.get(0).countryCodeAlpha;
                    editNumber = model.phoneNumberList.get(0).editNumber;
                }

                values.put("phone_numbers", phoneNumber);
                values.put("country_code", countryCode);
                values.put("country_code_alpha", countryCodeAlpha);
                values.put("edit_number", editNumber);
            }

            // A null company leaves every company column out of the insert.
            if (model.company != null){
                values.put("complany_id", model.company.id);
                values.put("company_ident", model.company.ident);
                values.put("company_name", model.company.name);
                values.put("company_type", model.company.type);

                // A null flag leaves company_flag out, so the insert carries no value for that
                // column.
                if (model.company.flagShowNoContactsHelper != null){
                    values.put("company_flag", model.company.flagShowNoContactsHelper);
                }
            }


            // Exactly one insert is produced per call. What happens when a row for the same user
            // name already exists depends on the provider's insert handling.
            batch.add(ContentProviderOperation.newInsert(AoContract.UsersContract.buildUserUri(model.userName))
                    .withValues(values)
                    .build());

        }

        return batch;
    }
}
