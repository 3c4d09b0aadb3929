/*
 * Jackson maps a user profile onto public fields and skips unknown keys. Rights come from JSON as
 * a list of UserRight ident/value pairs. prepareRights turns that list lazily into the lookup map
 * mRights, or setRights replaces the map from a JSON object, and getRight reads from whichever map
 * is in place. mLoggedInUser is set and read only through its own setter and getter.
 */
package com.fenvonia.ao.io.models.user;

import android.util.Log;

import com.fenvonia.ao.AOApplication;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

    public static final String SYSTEM_TYPE_CF_STD = "CF_STD";

    public static final String SYSTEM_TYPE_PL_STD = "PL_STD";

    public static final String SYSTEM_TYPE_NO_CTE = "NO_CTE";

    public static final String SYSTEM_TYPE_NO_EV = "NO_EV";

    public static final String SYSTEM_TYPE_NO_CTR = "NO_CTR";

    private static final String TAG = "UserInfo";
    @JsonProperty("UserName")
    public String userName;

    @JsonProperty("FullName")
    public String fullName;

    @JsonProperty("EmailAddress")
    public String emailAddress;

    @JsonProperty("SystemEmailAddress")
    public String systemEmailAddress;

    @JsonProperty("SecondEmailAddr")
    public String secondEmailAddress;

    @JsonProperty("PhoneNumberList")
    public ArrayList<PhoneNumber> phoneNumberList;

    @JsonProperty("LoginUserName")
    public String loginUserName;

    @JsonProperty("PersonalName")
    public String personalName;

    @JsonProperty("UserRole")
    public String userRole;

    @JsonProperty("UserRoleName")
    public String userRoleName;

    @JsonProperty("SystemType")
    public String systemType;

    @JsonProperty("ContactHours")
    public String contactHours;

    @JsonProperty("Address")
    public String address;

    @JsonProperty("Company")
    public Company company;

    @JsonProperty("UserNonEditFieldList")
    public ArrayList<String> userNonEditFieldList;

    /**
     * Stays 0 when the key is absent, since Jackson leaves field initializers in place for missing
     * properties.
     */
    @JsonProperty("SPMailRegExpiryTimeUTC")
    public long spmailRegExpiryTimeUTC =0;

    @JsonProperty("AccountActiveFlag")
    public String accountActiveFlag;

    @JsonProperty("SPMailRegLevelCode")
    public String spmailRegLevelCode;

    @JsonProperty("SPMailSkipCreditCardCheckFlag")
    public String spmailSkipCreditCardCheckFlag;

    @JsonProperty("EnableEmailSignatureFlag")
    public String enableEmailSignatureFlag;

    @JsonProperty("EmailSignatureHtml")
    public String emailSignatureHtml;

    @JsonProperty("ReqDefRelationInd")
    public String reqDefRelationInd;

    @JsonProperty("ShowPresenceFlag")
    public String showPresenceFlag;

    @JsonProperty("InclMyAreaNotifyAllRecentFlag")
    public String inclMyAreaNotifyAllRecentFlag;

    @JsonProperty("InviteCaptureMobileFlag")
    public String inviteCaptureMobile;

    @JsonProperty("ShowPresenceIndicatorsFlag")
    public String showPresenceIndicatorFlag;

    @JsonProperty("ReqCodeNewDeviceFlag")
    public String reqCodeNewDeviceFlag;

    @JsonProperty("UserFlags")
    public UserFlags flags;

    @JsonProperty("UserRightList")
    public ArrayList<UserRight> userRightList;

    @JsonProperty("EmailFwdCtrlSettings")
    public EmailFwdCtrlSettings emailFwdCtrlSettings;

    @JsonProperty("AppSettings")
    public AppSettings appSettings;

    @JsonProperty("AppTutorialUrl")
    public String appTutorialUrl;

    /**
     * Filled once from userRightList by prepareRights, or replaced whole by setRights; after that,
     * changes to userRightList are not seen here.
     */
    private Map<String, String> mRights;

    private boolean mLoggedInUser;

    public void setLoggedInUser(boolean loggedInUser) {
        mLoggedInUser = loggedInUser;
    }

    public boolean isLoggedInUser() {
        return mLoggedInUser;
    }

    /**
     * A null ident returns null without building the map; an ident not in the map also gives null.
     */
    public String getRight(String ident) {
        if (ident == null) {
            return null;
        }
        prepareRights();
        return mRights.get(ident);
    }

    /**
     * The map is built on the first call only, putting each right's ident to its value; with
     * duplicate idents the later entry wins. It needs userRightList set on that first call unless
     * setRights already ran. The live map is returned, not a copy.
     */
    public Map<String, String> prepareRights() {
        if(mRights == null){
            mRights = new HashMap<>();
            for(int i =0; i< userRightList.size(); i++){
                mRights.put(userRightList.get(i).ident, userRightList.get(i).value);
            }
        }
        return mRights;
    }

    /**
     * Read as a raw HashMap, so values keep whatever JSON type they had and the String typing is
     * unchecked. On a parse error mRights keeps its earlier value and the error is only logged.
     */
    @SuppressWarnings("unchecked")
    public void setRights(String rightsJson) {
        ObjectMapper mapper = AOApplication.getJsonParser();
        try {
            this.mRights = mapper.readValue(rightsJson, HashMap.class);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Replaces the whole list rather than appending to it; null clears it, and a parse error
     * leaves the old list and is only logged.
     */
    public void addUserNonEditFieldList(String nonEditableFieldList){
        if(nonEditableFieldList != null) {
            ObjectMapper mapper = AOApplication.getJsonParser();
            try {
                this.userNonEditFieldList = mapper.readValue(nonEditableFieldList, ArrayList.class);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }else{
            userNonEditFieldList = null;
        }
    }
}
