/*
 * Answers permission questions for the signed-in user from a cached UserInfo. The cache is filled
 * in one of two ways: by a UserInfoLoadedEvent on the event bus for the current system user name,
 * or lazily from the users content provider whenever the stored user name differs from the cached
 * one. An empty user name clears the cache. The right checks go through right(), so a missing user
 * or a missing right comes out as not granted. Loading also stores the company type in
 * preferences, which the company checks then read, and a static helper refreshes relationship
 * totals from the server in the background.
 */
package com.fenvonia.ao.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.entities.RelationshipEditRulesResolver;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.userevents.UserInfoLoadedEvent;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.io.handlers.RelationshipStatsHandler;
import com.fenvonia.ao.io.models.converse.RelStatsItemTotalList;
import com.fenvonia.ao.io.models.user.UserInfo;
import com.fenvonia.ao.provider.AoContract;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The signed-in user's rights, from the user info the server sent (kept in the users table).
 * A right holds "Y" when granted; CAN_VAULT holds one of the VAULT_* levels ("Y" full access).
 */
public class UserController {

    /**
     * Keys into the user's rights; their values are compared with YES or with the VAULT_* levels.
     */
    private static final String RIGHT_QUICK_EMAIL = "CAN_QUICK_EMAIL";
    private static final String RIGHT_E_SIGN_EMAIL = "CAN_E_SIGN";
    private static final String RIGHT_SEND_INVITATION = "CAN_INVITE";
    private static final String RIGHT_SYSTEM_CALLS = "CAN_CALL";
    private static final String RIGHT_TEXT_CHAT = "CAN_CHAT";
    private static final String RIGHT_SEND_MESSAGE = "CAN_EMAIL";
    private static final String RIGHT_CREATE_MEMO = "CAN_MEMO";
    private static final String RIGHT_RECORD_VOICE_MSG = "CAN_RECORD_VOICE";
    private static final String RIGHT_SCHEDULE_MEETING = "CAN_SCHEDULE_MEETING";
    private static final String RIGHT_FLAG_NOTIFICATION = "CAN_FLAG";
    private static final String RIGHT_ADD_NOTES = "CAN_ADD_NOTES";
    private static final String RIGHT_REPLY_OPTIONS = "CAN_REPLY_OPTIONS";
    private static final String RIGHT_EDIT_OWN_DATA = "CAN_EDIT_OWN_DATA";
    private static final String RIGHT_SHOW_UAM = "CAN_SEE_UAM";
    /** "Y" edit, "P" partial edit, "N" none (see RelationshipEditRulesResolver). */
    private static final String RIGHT_EDIT_RELATION = "CAN_EDIT_RELATION";
    private static final String RIGHT_DELETE_RELATION = "CAN_DELETE_RELATION";
    private static final String RIGHT_PRIVATE_CONTACT_LIST = "CAN_PRIVATE_CONTACTS";
    private static final String RIGHT_PHONEBOOK_CONTACT = "CAN_PHONEBOOK_CONTACTS";
    private static final String RIGHT_VAULT_ACCESS = "CAN_VAULT";
    private static final String VAULT_NO = "N";
    private static final String VAULT_READ_ONLY = "R";
    private static final String VAULT_UPLOAD_NEW = "U";
    private static final String VAULT_FULL = "Y";
    private static final String ROLE_CLIENT = "CLIENT";
    private static final String ROLE_SYSTEM_ADMIN = "ADMIN";
    private static final String COMPANY_CHAT_FOSS = "CHAT_FOSS";
    private static final String YES = "Y";
    /**
     * Code passed with the totals post, which identifies the request to the proxy client.
     */
    private static final int TOTALS_REQUEST_CODE = 91;

    private final Context mContext;
    /**
     * Cached info for the current system user; it is read and replaced only under the object lock,
     * in setUserInfo and getUserInfo.
     */
    private UserInfo mUserInfo;

    public UserController(Context context) {
        mContext = context.getApplicationContext();
        // Registering is what delivers UserInfoLoadedEvent posts to onUserInfoLoaded.
        BusProvider.getInstance().register(this);
    }

    public static boolean isUserLoggedIn() {
        // Logged in means a non-empty auth token is stored.
        return !TextUtils.isEmpty(PrefsUtils.getUserAuthToken());
    }

    /** A user without a solo relationship has no "my area". */
    public static boolean hasNoPrivateArea() {
        return TextUtils.isEmpty(PrefsUtils.getSoloRelId());
    }

    /**
     * Reloads the per-relationship item totals (getConverseHistTotals) into the relationships table.
     */
    public static void updateConverseHistoryTotals(Context context) {
        // Only the application context is captured, so the background work holds no screen.
        Context app = context.getApplicationContext();
        HashMap<String, String> params = new HashMap<>();
        // The credentials are read when this method is called, not when the background request
        // runs.
        params.put("UserName", PrefsUtils.getSystemUserName());
        params.put("AuthToken", PrefsUtils.getUserAuthToken());
        // The post and the parsing run on an RxJava io thread; a failure is only logged, and the
        // caller gets no result either way.
        Completable.fromAction(() -> new RelationshipStatsHandler(app, app.getContentResolver()).parseAndApply(
                new AOProxyClient(app).post(AOProxyUrl.CONVERSE_HISTORY_TOTAL, params, TOTALS_REQUEST_CODE,
                        RelStatsItemTotalList.class)))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> Log.w("UserController", "Converse history totals not updated", e));
    }

    @Subscribe
    public void onUserInfoLoaded(UserInfoLoadedEvent event) {
        UserInfo info = event.getUserInfo();
        // Info for any user other than the stored system user name is dropped, so it can't replace
        // the current user's rights or settings.
        if (info != null && info.userName != null && info.userName.equals(PrefsUtils.getSystemUserName())) {
            setUserInfo(info);
            PreferencePrefs.setPreferenceSettings(info.appSettings);
            PrefsUtils.setShowPresenceIndicatorFlag(info.showPresenceIndicatorFlag);
            PrefsUtils.setShowPresenceFlag(info.showPresenceFlag);
            PrefsUtils.setInviteCaptureMobile(info.inviteCaptureMobile);
            // Without that block, the stored forwarding flags keep their earlier values.
            if (info.emailFwdCtrlSettings != null) {
                PrefsUtils.setShowTrustFwdCtrl(info.emailFwdCtrlSettings.showTrustFwdCtrl);
                PrefsUtils.setShowNonTrustFwdCtrl(info.emailFwdCtrlSettings.showNonTrustFwdCtrl);
            }
            // The notification channels follow the rights.
            new AONotificationManager(mContext).adjustedNotificationChannels(this);
        }
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        // A missing rights list is replaced by an empty one, so the cached info always carries a
        // list.
        if (userInfo != null && userInfo.userRightList == null) {
            userInfo.userRightList = new ArrayList<>();
        }
        mUserInfo = userInfo;
        // The company type goes to preferences, where isPersonalCompany and isChatFOSSCompany read
        // it.
        if (userInfo != null && userInfo.company != null) {
            PrefsUtils.setCompanyType(userInfo.company.type);
        }
    }

    public boolean canSendQuickEmail() {
        return granted(RIGHT_QUICK_EMAIL);
    }

    public boolean canSendESignEmail() {
        return granted(RIGHT_E_SIGN_EMAIL);
    }

    public boolean canSendInvitation() {
        return granted(RIGHT_SEND_INVITATION);
    }

    public boolean canDoSystemCalls() {
        return granted(RIGHT_SYSTEM_CALLS);
    }

    public boolean canDoTextChat() {
        return granted(RIGHT_TEXT_CHAT);
    }

    public boolean canSendMessage() {
        return granted(RIGHT_SEND_MESSAGE);
    }

    public boolean canCreateMemo() {
        return granted(RIGHT_CREATE_MEMO);
    }

    public boolean canRecordVoiceMsg() {
        return granted(RIGHT_RECORD_VOICE_MSG);
    }

    public boolean canScheduleMeeting() {
        return granted(RIGHT_SCHEDULE_MEETING);
    }

    public boolean canFlagNotification() {
        return granted(RIGHT_FLAG_NOTIFICATION);
    }

    public boolean canAddNotes() {
        return granted(RIGHT_ADD_NOTES);
    }

    public boolean canAllowReplyOptions() {
        return granted(RIGHT_REPLY_OPTIONS);
    }

    public boolean canEditOwnData() {
        return granted(RIGHT_EDIT_OWN_DATA);
    }

    public boolean showUamInUserAppSetting() {
        return granted(RIGHT_SHOW_UAM);
    }

    public boolean canEditRelation() {
        // A missing right, or no signed-in user at all, counts as not editable.
        String edit = right(RIGHT_EDIT_RELATION);
        return YES.equals(edit) || "P".equals(edit);
    }

    public boolean canDeleteRelation() {
        return granted(RIGHT_DELETE_RELATION);
    }

    public boolean canShowFromPrivateContactList() {
        return granted(RIGHT_PRIVATE_CONTACT_LIST);
    }

    public boolean canShowFromPhonebookContact() {
        return granted(RIGHT_PHONEBOOK_CONTACT);
    }

    /** A missing vault right means no access. */
    public boolean isVaultAccessTypeNo() {
        String access = right(RIGHT_VAULT_ACCESS);
        return access == null || VAULT_NO.equals(access);
    }

    /**
     * At most one of the four vault checks is true; a value outside N, R, U and Y makes all four
     * false.
     */
    public boolean isVaultAccessTypeReadOnly() {
        return VAULT_READ_ONLY.equals(right(RIGHT_VAULT_ACCESS));
    }

    public boolean isVaultAccessTypeUploadNew() {
        return VAULT_UPLOAD_NEW.equals(right(RIGHT_VAULT_ACCESS));
    }

    public boolean isVaultAccessTypeFull() {
        return VAULT_FULL.equals(right(RIGHT_VAULT_ACCESS));
    }

    public boolean isClient() {
        UserInfo info = getUserInfo();
        // The role must match exactly, so a user is at most one of client and system admin.
        return info != null && ROLE_CLIENT.equals(info.userRole);
    }

    public boolean isSystemAdmin() {
        UserInfo info = getUserInfo();
        return info != null && ROLE_SYSTEM_ADMIN.equals(info.userRole);
    }

    public boolean isPersonalCompany() {
        // getUserInfo is called for its side effect: when it loads from the users table, the
        // company type is stored before Utils reads it.
        getUserInfo();
        return Utils.isPersonalCompany();
    }

    public boolean isChatFOSSCompany() {
        // The same load step as in isPersonalCompany runs before the stored type is compared.
        getUserInfo();
        return COMPANY_CHAT_FOSS.equals(PrefsUtils.getCompanyType());
    }

    public ArrayList<String> getNonEditFields() {
        UserInfo info = getUserInfo();
        // null when nobody is signed in.
        return info != null ? info.userNonEditFieldList : null;
    }

    public RelationshipEditRulesResolver getRelationshipEditRulesResolver() {
        UserInfo info = getUserInfo();
        String companyType = PrefsUtils.getCompanyType();
        // A missing company type is passed as an empty string, and a missing default-relationship
        // indicator is passed below as "N".
        RelationshipEditRulesResolver resolver = new RelationshipEditRulesResolver(companyType != null ? companyType : "");
        resolver.setEditRelationshipIndex(right(RIGHT_EDIT_RELATION));
        String reqDefault = info != null ? info.reqDefRelationInd : null;
        resolver.setReqDefaultRelationshipIndex(reqDefault != null ? reqDefault : "N");
        resolver.setCanSendInvitation(canSendInvitation());
        return resolver;
    }

    private boolean granted(String ident) {
        // Only an exact "Y" grants a right; any other value, a missing right or no signed-in user
        // denies it.
        return YES.equals(right(ident));
    }

    private String right(String ident) {
        UserInfo info = getUserInfo();
        return info != null ? info.getRight(ident) : null;
    }

    /** The signed-in user's info, read from the users table when not held yet or held for another user. */
    private synchronized UserInfo getUserInfo() {
        String userName = PrefsUtils.getSystemUserName();
        if (TextUtils.isEmpty(userName)) {
            // Dropping the cache on an empty user name makes every right read as denied after
            // logout.
            mUserInfo = null;
        } else if (mUserInfo == null || !userName.equals(mUserInfo.userName)) {
            // A different stored name forces a reload; the result is null if the users table has
            // no row for that name.
            mUserInfo = loadUserInfo(userName);
        }
        return mUserInfo;
    }

    private UserInfo loadUserInfo(String userName) {
        Cursor cursor = mContext.getContentResolver().query(AoContract.UsersContract.buildUserUri(userName),
                new String[]{AoContract.UsersContract.USER_RIGHTS, AoContract.UsersContract.USER_NON_EDIT_FIELDS,
                        AoContract.UsersContract.USER_ROLE, AoContract.UsersContract.REG_DEF_RELATION_IND,
                        AoContract.UsersContract.COMPANY_TYPE}, null, null, null);
        // A null cursor or an empty result leaves the info null, so every right reads as denied.
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserInfo info = new UserInfo();
            info.userName = userName;
            info.userRightList = new ArrayList<>();
            String rights = cursor.getString(0);
            // A null rights column is replaced by "{}", so setRights gets an empty object instead
            // of null.
            info.setRights(rights != null ? rights : "{}");
            info.addUserNonEditFieldList(cursor.getString(1));
            info.userRole = cursor.getString(2);
            info.reqDefRelationInd = cursor.getString(3);
            // The company type is stored only when the column has a value, so a null column keeps
            // the type stored earlier.
            if (cursor.getString(4) != null) {
                PrefsUtils.setCompanyType(cursor.getString(4));
            }
            return info;
        } finally {
            // Closing in finally covers the early return for an empty result and any exception.
            cursor.close();
        }
    }
}
