/*
 * Runs the app's older server requests inside a started service. Each static entry point packs an
 * operation code, a map of form fields, an optional Serializable payload and a boolean into an
 * Intent; onStartCommand reads them and queues the work on a single-thread executor, so requests
 * finish in the order they arrive. execute switches on the code, calls AOProxyClient, saves
 * results through the handlers, the provider or PrefsUtils, and posts bus events on the main
 * thread. Any exception is sent to onFailed on the main thread, and each task ends by stopping its
 * own start id.
 */
package com.fenvonia.ao.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiUserLogin;
import com.fenvonia.ao.clean_architecture.data.dashboard.entities.DashboardMapper;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.FieldsToVerify;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodeTempCredentials;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.eventbus.ApiDeployBaseUrlEvent;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.GenUserPasswordResetLinkEvent;
import com.fenvonia.ao.eventbus.PreferencedUpdatedEvent;
import com.fenvonia.ao.eventbus.relationshipevents.ExitFromRelationshipEvent;
import com.fenvonia.ao.eventbus.userevents.AcceptedTermsAndConditionsEvent;
import com.fenvonia.ao.eventbus.userevents.CompanyInfoLoaded;
import com.fenvonia.ao.eventbus.userevents.CompanyPreloadProcessedForInviteLink;
import com.fenvonia.ao.eventbus.userevents.UserInfoLoadedEvent;
import com.fenvonia.ao.eventbus.userevents.UserInfoUpdatedEvent;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;
import com.fenvonia.ao.eventbus.userevents.UserNameUpdatedEvent;
import com.fenvonia.ao.eventbus.userevents.UserPasswordResetEvent;
import com.fenvonia.ao.eventbus.vaultevents.FileAccessHistoryUpdateEvent;
import com.fenvonia.ao.io.AOProxyClient;
import com.fenvonia.ao.io.AOProxyUrl;
import com.fenvonia.ao.io.handlers.FileAccessHistoryHandler;
import com.fenvonia.ao.io.handlers.ManagedRelationsHandler;
import com.fenvonia.ao.io.handlers.ManagedUsersHandler;
import com.fenvonia.ao.io.handlers.RelatedUsersHandler;
import com.fenvonia.ao.io.handlers.UserHandler;
import com.fenvonia.ao.io.models.converse.ConvBaseItem;
import com.fenvonia.ao.io.models.converse.ConvFileAccessItem;
import com.fenvonia.ao.io.models.converse.ConverseEventType;
import com.fenvonia.ao.io.models.converse.ConverseHistory;
import com.fenvonia.ao.io.models.relations.ManagedRelations;
import com.fenvonia.ao.io.models.relations.ManagedUsers;
import com.fenvonia.ao.io.models.relations.RelUserList;
import com.fenvonia.ao.io.models.relations.UserRelations;
import com.fenvonia.ao.io.models.user.UserInfo;
import com.fenvonia.ao.io.rest.RequestExceptionHandler;
import com.fenvonia.ao.io.rest.exception.HandledServerErrorException;
import com.fenvonia.ao.io.rest.exception.ServerErrorException;
import com.fenvonia.ao.io.rest.exception.UnprocessableEntityException;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.pubnub.models.preference.AppSetting;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.RelationshipFavoriteStateRequestHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The old request layer: each static call starts this service with an operation and its form
 * fields. Requests run one at a time on a worker thread; the answer is stored through the
 * io.handlers and announced on the bus, failures go to RequestExceptionHandler.
 */
public class AOService extends Service {

    /**
     * Intent extra keys shared by start and onStartCommand: data carries the credentials or login
     * event, flag the app update boolean.
     */
    private static final String EXTRA_OP = "op";
    private static final String EXTRA_PARAMS = "params";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_FLAG = "flag";

    /**
     * Each code picks the branch in execute and is also passed to AOProxyClient and
     * RequestExceptionHandler, so the codes must stay distinct; an intent without a code reads as
     * 0 and falls to the default branch, which does nothing.
     */
    private static final int OP_COMPANY_PRELOAD = 1;
    private static final int OP_MANAGED_USERS = 2;
    private static final int OP_USER_RELATIONS = 3;
    private static final int OP_RELATED_USERS = 4;
    private static final int OP_MANAGED_RELATIONS = 5;
    private static final int OP_USER_INFO = 6;
    private static final int OP_API_DEPLOY_BASE_URL = 7;
    private static final int OP_RESET_PASSWORD_BY_CODE = 8;
    private static final int OP_GEN_PASSWORD_RESET_LINK = 9;
    private static final int OP_REMOVE_USER_FROM_RELATION = 10;
    private static final int OP_VAULT_FILE_ACCESS_HIST = 12;
    private static final int OP_UPDATE_ITEM_INDEX = 13;
    private static final int OP_UPDATE_EVENT_NOTE = 14;
    private static final int OP_STORE_APP_SETTINGS = 15;
    private static final int OP_UPDATE_COMPANY_USERNAME = 16;
    private static final int OP_UPDATE_USER_INFO = 17;
    private static final int OP_ACCEPT_TERMS = 18;
    // RequestExceptionHandler answers a failed 97 with RelationshipFavoriteIndexErrorEvent.
    private static final int OP_UPDATE_FAVORITE_IND = 97;
    private static final int OP_SEND_RECORD_MESSAGE = 19;
    // RequestExceptionHandler posts no FailedResultEvent for 86; the login answer is posted here.
    private static final int OP_LOGIN = 86;

    /**
     * Bound to the main looper; worker tasks use it to send bus events and failure handling back
     * to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Each name is used both as the key read from the theme JSON and as the provider column it is
     * written to, so the two must match.
     */
    private static final String[] THEME_COLUMNS = {AoContract.ThemeSettingsContract.BG_COLOR, AoContract.ThemeSettingsContract.BORDER_COLOR,
            AoContract.ThemeSettingsContract.BORDER_DISABLED_COLOR, AoContract.ThemeSettingsContract.COLOR, AoContract.ThemeSettingsContract.COLOR_DISABLED,
            AoContract.ThemeSettingsContract.COLOR_NAV_BTN, AoContract.ThemeSettingsContract.COLOR_NAV_BTN_HIGHLIGHT, AoContract.ThemeSettingsContract.LOGO_ROOT,
            AoContract.ThemeSettingsContract.LOGO_ALPHA, AoContract.ThemeSettingsContract.SLIDER_RANGE_BG_COLOR,
            AoContract.ThemeSettingsContract.WIDGET_ACTIVE_BG_COLOR, AoContract.ThemeSettingsContract.WIDGET_HOVER_BG_COLOR};

    /**
     * Created in onCreate; the executor has a single thread, which is what keeps requests in
     * order.
     */
    private ExecutorService mExecutor;
    private AOProxyClient mClient;
    private RequestExceptionHandler mExceptionHandler;

    /**
     * Login fields travel in the intent like all others; login adds the device identifier later,
     * on the worker.
     */
    public static void userLogin(Context context, String companyIdent, String loginUserName, String password) {
        start(context, OP_LOGIN, params("CompanyIdent", companyIdent, "UserName", loginUserName, "Password", password), null, false);
    }

    public static void processCompanyPreload(Context context, String companyCode) {
        start(context, OP_COMPANY_PRELOAD, params("CompanyCode", companyCode), null, false);
    }

    public static void getCompanyApiDeployBaseUrl(Context context, String companyIdent, boolean becauseOfAppUpdate,
                                                  SecurityCodeTempCredentials credentials) {
        // Credentials ride as the payload and becauseOfAppUpdate as the flag; both come back in
        // ApiDeployBaseUrlEvent.
        start(context, OP_API_DEPLOY_BASE_URL, params("CompanyIdent", companyIdent), credentials, becauseOfAppUpdate);
    }

    public static void getManagedUsers(Context context, String userName, String token) {
        start(context, OP_MANAGED_USERS, params("UserName", userName, "AuthToken", token), null, false);
    }

    public static void getUserRelations(Context context, String userName, String token) {
        start(context, OP_USER_RELATIONS, params("UserName", userName, "AuthToken", token), null, false);
    }

    public static void getRelatedUsers(Context context, String userName, String token) {
        start(context, OP_RELATED_USERS, params("UserName", userName, "AuthToken", token), null, false);
    }

    public static void getManagedRelations(Context context, String userName, String token) {
        start(context, OP_MANAGED_RELATIONS, params("UserName", userName, "AuthToken", token), null, false);
    }

    /**
     * With a login event, CompanyInfoLoaded carries it on once the user's info is stored.
     */
    public static void getUserInfo(Context context, String userName, String token, UserLoginEvent loginEvent) {
        start(context, OP_USER_INFO, params("UserName", userName, "AuthToken", token), loginEvent, false);
    }

    public static void resetUserPasswordByCode(Context context, String userName, String companyIdent, String resetCode,
                                               String password, String confirmPassword) {
        start(context, OP_RESET_PASSWORD_BY_CODE, params("UserName", userName, "CompanyIdent", companyIdent,
                "ResetCode", resetCode, "NewPassword", password, "ConfirmPassword", confirmPassword), null, false);
    }

    public static void genUserPasswordResetLink(Context context, String userName, String email, String companyIdent) {
        start(context, OP_GEN_PASSWORD_RESET_LINK, params("UserName", userName, "EmailAddress", email,
                "CompanyIdent", companyIdent), null, false);
    }

    public static void removeUserFromRelation(Context context, String userName, String token, String userNameToRemove,
                                              String relationId) {
        start(context, OP_REMOVE_USER_FROM_RELATION, params("UserName", userName, "AuthToken", token,
                "UserNameToRemove", userNameToRemove, "RelationId", relationId), null, false);
    }

    public static void getVaultFileAccessHist(Context context, String userName, String token, String relationId,
                                              String vaultFileId) {
        start(context, OP_VAULT_FILE_ACCESS_HIST, params("UserName", userName, "AuthToken", token,
                "RelationId", relationId, "VaultFileId", vaultFileId), null, false);
    }

    /**
     * index "read" sets the read indicator of the item, any other the flag.
     */
    public static void updateItemIndex(Context context, String userName, String token, String itemType, String itemId,
                                       String index, boolean value, String relationId) {
        // Any index other than exactly read, including null, is treated as the flag.
        boolean read = "read".equals(index);
        // read picks endpoint kind 0, anything else kind 1; for example, an item whose type maps
        // to CallItem gets UPDATE_READ_IND_CALL when marked read and UPDATE_FLAGGED_IND_CALL when
        // flagged.
        String url = endpoint(ConverseEventType.getEventTypeByItemType(itemType), read ? 0 : 1);
        // The field name follows the index and the value becomes Y or N; the URL goes into the map
        // only to reach the worker, where execute removes it before posting.
        start(context, OP_UPDATE_ITEM_INDEX, params("UserName", userName, "AuthToken", token, "RelationId", relationId,
                "ItemId", itemId, read ? "ReadInd" : "FlaggedInd", value ? "Y" : "N", "Url", url), null, false);
    }

    public static void updateEventNote(Context context, String token, String userName, ConverseEventType eventType,
                                       String itemType, String itemId, String note, String relationId) {
        // Kind 2 selects the notes endpoint; ItemType and ItemId also let execute find the stored
        // item afterwards.
        start(context, OP_UPDATE_EVENT_NOTE, params("UserName", userName, "AuthToken", token, "RelationId", relationId,
                "ItemType", itemType, "ItemId", itemId, "Notes", note, "Url", endpoint(eventType, 2)), null, false);
    }

    /**
     * Every setting goes as a Y/N field named by its key; ChangedSettings lists the keys just changed.
     */
    public static void storeUserAppSettings(Context context, String userName, String token,
                                            HashMap<String, Boolean> settings, ArrayList<AppSetting> changed) {
        // A null setting value counts as off and is sent as N.
        HashMap<String, String> params = params("UserName", userName, "AuthToken", token);
        for (Map.Entry<String, Boolean> setting : settings.entrySet()) {
            params.put(setting.getKey(), Boolean.TRUE.equals(setting.getValue()) ? "Y" : "N");
        }
        // Ids are joined with commas and no leading separator: changed settings a and b give a,b,
        // and an empty list sends ChangedSettings with no ids.
        StringBuilder changedIds = new StringBuilder();
        for (AppSetting setting : changed) {
            changedIds.append(changedIds.length() > 0 ? "," : "").append(setting.id);
        }
        params.put("ChangedSettings", changedIds.toString());
        start(context, OP_STORE_APP_SETTINGS, params, null, false);
    }

    public static void updateCompanyUsername(Context context, String userName, String token, String oldCompanyUserName,
                                             String newCompanyUserName) {
        start(context, OP_UPDATE_COMPANY_USERNAME, params("UserName", userName, "AuthToken", token,
                "OldUserName", oldCompanyUserName, "NewUserName", newCompanyUserName), null, false);
    }

    public static void updateUserInfo(Context context, String userName, String token, String personalName, String email,
                                      String mobile, String secondEmail, String address, String countryCode,
                                      String countryCodeAlpha) {
        start(context, OP_UPDATE_USER_INFO, params("UserName", userName, "AuthToken", token, "PersonalName", personalName,
                "EmailAddress", email, "MobileNumber", mobile, "SecondEmailAddress", secondEmail, "Address", address,
                "CountryCode", countryCode, "CountryCodeAlpha", countryCodeAlpha), null, false);
    }

    public static void acceptTermsAndConditions(Context context, String userName, String token, String termsId) {
        start(context, OP_ACCEPT_TERMS, params("UserName", userName, "AuthToken", token, "TermsId", termsId), null, false);
    }

    public static void updateRelationFavouriteInd(Context context, String userName, String token, String relationId,
                                                  boolean favorite) {
        // The favorite flag travels as Y or N under FavouriteInd, the key updateFavoriteInd reads
        // back into its request intent.
        start(context, OP_UPDATE_FAVORITE_IND, params("UserName", userName, "AuthToken", token, "RelationId", relationId,
                "FavouriteInd", favorite ? "Y" : "N"), null, false);
    }

    /** Uploads the recording, then puts it in the relationship's history as a voice message. */
    public static void sendRecordMessage(Context context, String relationId, String relationName, String path, long seconds) {
        // User name and token are read from PrefsUtils at call time; Path and RelName are removed
        // by execute before the upload.
        start(context, OP_SEND_RECORD_MESSAGE, params("UserName", PrefsUtils.getSystemUserName(), "AuthToken", PrefsUtils.getUserAuthToken(),
                "RelationId", relationId, "Duration", String.valueOf(seconds), "Path", path, "RelName", relationName), null, false);
    }

    /**
     * Each call starts the service again; every extra must be Serializable, which the HashMap of
     * params is.
     */
    private static void start(Context context, int op, HashMap<String, String> params, Serializable data, boolean flag) {
        context.startService(new Intent(context, AOService.class)
                .putExtra(EXTRA_OP, op)
                .putExtra(EXTRA_PARAMS, params)
                .putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_FLAG, flag));
    }

    /**
     * Reads the arguments as key, value pairs: params(A, 1, B, 2) gives {A=1, B=2}. A repeated key
     * keeps the later value, and an odd count throws ArrayIndexOutOfBoundsException when the last
     * key has no value.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * kind: 0 read indicator, 1 flag, 2 notes.
     */
    private static String endpoint(ConverseEventType type, int kind) {
        String[] names;
        // A null type uses the message endpoints, since MsgItem has no case of its own and lands
        // in default.
        switch (type == null ? ConverseEventType.MsgItem : type) {
            case CallItem:
                names = new String[]{AOProxyUrl.UPDATE_READ_IND_CALL, AOProxyUrl.UPDATE_FLAGGED_IND_CALL, AOProxyUrl.UPD_CALL_NOTES};
                break;
            case RecordMsgItem:
                names = new String[]{AOProxyUrl.UPDATE_READ_IND_RECORD_MESSAGE, AOProxyUrl.UPDATE_FLAGGED_IND_RECORD_MESSAGE, AOProxyUrl.UPD_RECORD_MSG_NOTES};
                break;
            case TextChatItem:
                names = new String[]{AOProxyUrl.UPDATE_READ_IND_TEXT_CHAT, AOProxyUrl.UPDATE_FLAGGED_IND_TEXT_CHAT, AOProxyUrl.UPD_TEXT_CHAT_NOTES};
                break;
            case FileAccessItem:
                names = new String[]{AOProxyUrl.UPDATE_READ_IND_VAULT_FILE, AOProxyUrl.UPDATE_FLAGGED_IND_VAULT_FILE, AOProxyUrl.UPD_VAULT_FILE_ACCESS_NOTES};
                break;
            case ConvFileAccessItem:
                names = new String[]{AOProxyUrl.UPDATE_READ_IND_CONVERSE_FILE, AOProxyUrl.UPDATE_FLAGGED_IND_CONVERSE_FILE, AOProxyUrl.UPD_CONVERSE_FILE_ACCESS_NOTES};
                break;
            case AccountManageItem:
                names = new String[]{AOProxyUrl.UPDATE_READ_IND_ACCOUNT_MANAGE, AOProxyUrl.UPDATE_FLAGGED_IND_ACCOUNT_MANAGE, AOProxyUrl.UPD_ACCOUNT_MANAGE_NOTES};
                break;
            default:
                names = new String[]{AOProxyUrl.UPDATE_READ_IND_MESSAGE, AOProxyUrl.UPDATE_FLAGGED_IND_MESSAGE, AOProxyUrl.UPD_TEXT_MSG_NOTES};
        }
        // kind must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException.
        return names[kind];
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newSingleThreadExecutor();
        mClient = new AOProxyClient(this);
        CompatDIModule di = AOApplication.getApplication(this).getCompatDIModule();
        // The handler receives the application logout and user-removed executors from the DI
        // module for the failures it handles.
        mExceptionHandler = new RequestExceptionHandler(this, di.getApplicationLogoutExecutor(), di.getUserRemovedExecutor());
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no operation to run, so this start id is stopped at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Extras are read here on the main thread and captured by the task, so the worker never
        // touches the intent.
        int op = intent.getIntExtra(EXTRA_OP, 0);
        HashMap<String, String> params = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_PARAMS);
        Serializable data = intent.getSerializableExtra(EXTRA_DATA);
        boolean flag = intent.getBooleanExtra(EXTRA_FLAG, false);
        // Any exception from execute goes to onFailed on the main thread; the task then stops its
        // start id whether it succeeded or failed, and stopSelf(startId) ends the service only
        // when that id is the latest one.
        mExecutor.execute(() -> {
            try {
                execute(op, params, data, flag);
            } catch (Exception e) {
                MAIN.post(() -> onFailed(op, e));
            }
            stopSelf(startId);
        });
        // Not sticky: a killed service is not restarted to resume its work.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new tasks but lets already submitted ones run.
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void execute(int op, HashMap<String, String> params, Serializable data, boolean flag) throws Exception {
        switch (op) {
            case OP_LOGIN:
                login(params);
                break;
            case OP_COMPANY_PRELOAD: {
                // The device identifier goes into the preload URL; CompanyIdent is saved only when
                // the answer has a non-null value for it, yet the event is posted either way.
                String deviceId = AOApplication.getApplication(this).getCompatDIModule().getAuthHolder().getDeviceIdentifier();
                JsonNode company = mClient.get(AOProxyUrl.buildCompanyPreloadUrl(params.get("CompanyCode"), deviceId), op, JsonNode.class);
                if (company.hasNonNull("CompanyIdent")) PrefsUtils.setCompanyIdent(company.get("CompanyIdent").asText());
                post(new CompanyPreloadProcessedForInviteLink());
                break;
            }
            case OP_API_DEPLOY_BASE_URL:
                loadApiDeployBaseUrl(params, (SecurityCodeTempCredentials) data, flag);
                break;
            case OP_MANAGED_USERS:
                // These list branches hand the parsed answer to a handler's parseAndApply, or for
                // relationships to the DI data source; they post no bus event themselves.
                new ManagedUsersHandler(this, getContentResolver())
                        .parseAndApply(mClient.post(AOProxyUrl.GET_MANAGED_USERS, params, op, ManagedUsers.class));
                break;
            case OP_USER_RELATIONS:
                AOApplication.getApplication(this).getCompatDIModule().getUserRelationshipDataSource()
                        .updateUserRelationships(mClient.post(AOProxyUrl.USER_RELATIONS, params, op, UserRelations.class));
                break;
            case OP_RELATED_USERS:
                new RelatedUsersHandler(this, getContentResolver())
                        .parseAndApply(mClient.post(AOProxyUrl.RELATED_USERS, params, op, RelUserList.class));
                break;
            case OP_MANAGED_RELATIONS:
                new ManagedRelationsHandler(this, getContentResolver())
                        .parseAndApply(mClient.post(AOProxyUrl.GET_MANAGED_RELATIONS, params, op, ManagedRelations.class));
                break;
            case OP_USER_INFO:
                loadUserInfo(params, (UserLoginEvent) data);
                break;
            case OP_RESET_PASSWORD_BY_CODE:
                // The answer body is not read; reaching the next line means the request did not
                // throw, and only then is the event posted.
                mClient.post(AOProxyUrl.RESET_USER_PASSWORD_BY_CODE, params, op, JsonNode.class);
                post(new UserPasswordResetEvent());
                break;
            case OP_GEN_PASSWORD_RESET_LINK:
                mClient.post(AOProxyUrl.GEN_USER_PASSWORD_RESET_LINK, params, op, JsonNode.class);
                post(new GenUserPasswordResetLinkEvent());
                break;
            case OP_REMOVE_USER_FROM_RELATION:
                ManagedRelations left = mClient.post(AOProxyUrl.REMOVE_USER_FROM_RELATION, params, op, ManagedRelations.class);
                // A null relations list becomes an empty one, so the event never carries null.
                post(new ExitFromRelationshipEvent(left.relationsList != null ? left.relationsList : new ArrayList<>()));
                break;
            case OP_VAULT_FILE_ACCESS_HIST: {
                ConverseHistory history = mClient.post(AOProxyUrl.GET_VAULT_FILE_ACCESS_HIST, params, op, ConverseHistory.class);
                // Only file access items are kept; a null history list still applies and announces
                // an empty list.
                ArrayList<ConvFileAccessItem> items = new ArrayList<>();
                if (history.converseHistList != null) {
                    for (ConvBaseItem item : history.converseHistList) {
                        if (item instanceof ConvFileAccessItem) items.add((ConvFileAccessItem) item);
                    }
                }
                new FileAccessHistoryHandler(this, getContentResolver()).parseAndApply(items);
                post(new FileAccessHistoryUpdateEvent());
                break;
            }
            case OP_UPDATE_ITEM_INDEX:
                // remove returns the URL and also drops it from the map, so it is not sent as a
                // form field.
                mClient.post(params.remove("Url"), params, op, JsonNode.class);
                break;
            case OP_UPDATE_EVENT_NOTE: {
                mClient.post(params.remove("Url"), params, op, JsonNode.class);
                // The stored item keeps the saved note, so it shows when the item opens again.
                ContentValues note = new ContentValues();
                note.put(AoContract.BaseLogColumns.NOTES, params.get("Notes"));
                // Runs only after the post returned, since a failed post throws before it; the row
                // is found from the item type and id kept in params.
                getContentResolver().update(new DashboardMapper().transformLogUri(params.get("ItemType"), params.get("ItemId")), note, null, null);
                break;
            }
            case OP_STORE_APP_SETTINGS:
                // PreferencedUpdatedEvent is posted only after the store request succeeded.
                mClient.post(AOProxyUrl.STORE_USER_APP_SETTINGS, params, op, JsonNode.class);
                post(new PreferencedUpdatedEvent());
                break;
            case OP_UPDATE_COMPANY_USERNAME:
                mClient.post(AOProxyUrl.USER_NAME_EDIT, params, op, JsonNode.class);
                post(new UserNameUpdatedEvent());
                break;
            case OP_UPDATE_USER_INFO: {
                JsonNode answer = mClient.post(AOProxyUrl.USER_EDIT, params, op, JsonNode.class);
                ArrayList<String> fields = new ArrayList<>();
                // path returns a missing node when FieldsToVerify is absent, and iterating it
                // yields nothing, so the event then carries an empty list.
                for (JsonNode field : answer.path("FieldsToVerify")) fields.add(field.asText());
                post(new UserInfoUpdatedEvent(new FieldsToVerify(fields)));
                break;
            }
            case OP_UPDATE_FAVORITE_IND:
                updateFavoriteInd(params);
                break;
            case OP_SEND_RECORD_MESSAGE: {
                // Path and RelName are taken out so only the user, token, relation and duration go
                // with the upload; the same map then gets FileId and is sent to store the message.
                File file = new File(params.remove("Path"));
                String relName = params.remove("RelName");
                JsonNode uploaded = mClient.upload(AOProxyUrl.UPLOAD_LOCAL_RECORDING, params, file, op, JsonNode.class);
                params.put("FileId", uploaded.path("FileId").asText());
                JsonNode stored = mClient.post(AOProxyUrl.STORE_RECORD_MESSAGE_INFO, params, op, JsonNode.class);
                // The MsgId from the store answer and the relation id are passed to
                // PubnubManager.sendMessage with the type recorded-message.
                PubnubManager.sendMessage("recorded-message", stored.path("MsgId").asText(), params.get("RelationId"),
                        getString(R.string.record_voice_title), PrefsUtils.getUserPersonalName(), relName);
                // The recording is deleted only when every step succeeded; a failure leaves the
                // file on disk.
                file.delete();
                break;
            }
            case OP_ACCEPT_TERMS:
                mClient.post(AOProxyUrl.SET_USER_ACCEPT_TERMS, params, op, JsonNode.class);
                // Posted sticky, unlike the other events, so a subscriber that registers later
                // still receives it.
                MAIN.post(() -> BusProvider.getInstance().postSticky(new AcceptedTermsAndConditionsEvent()));
                break;
            default:
                break;
        }
    }

    /**
     * A login that still needs the security code keeps its temporary credentials out of the
     * session and goes on to the base URL with them; a full login is stored, then its user info.
     */
    private void login(HashMap<String, String> params) throws Exception {
        CompatDIModule di = AOApplication.getApplication(this).getCompatDIModule();
        // The device identifier is added on the worker, so the login intent never carries it.
        params.put("DeviceIdentifier", di.getAuthHolder().getDeviceIdentifier());
        ApiUserLogin login = mClient.post(AOProxyUrl.USER_LOGIN, params, OP_LOGIN, ApiUserLogin.class);
        // Company ident and login user name are saved as soon as the request succeeds, before the
        // security code check, so both paths keep them.
        PrefsUtils.setCompanyIdent(params.get("CompanyIdent"));
        PrefsUtils.setLoginUserName(params.get("UserName"));
        // With the flag Y the login is not saved; the token and system user name travel only in
        // SecurityCodeTempCredentials, and the base URL request uses a new map holding just
        // CompanyIdent.
        if ("Y".equals(login.securityCodeRequiredFlag)) {
            loadApiDeployBaseUrl(params("CompanyIdent", params.get("CompanyIdent")),
                    new SecurityCodeTempCredentials(login.authToken, login.systemUserName), false);
            return;
        }
        // A full login is saved first, then user info is loaded with the returned system user name
        // and token; the login event carries the terms id on to CompanyInfoLoaded.
        di.getAuthHolder().saveLogin(login);
        loadUserInfo(params("UserName", login.systemUserName, "AuthToken", login.authToken),
                new UserLoginEvent(login.systemUserName, login.authToken, login.termsId));
    }

    private void loadApiDeployBaseUrl(HashMap<String, String> params, SecurityCodeTempCredentials credentials,
                                      boolean becauseOfAppUpdate) throws Exception {
        JsonNode urls = mClient.post(AOProxyUrl.GET_API_DEPLOY_BASE_URL, params, OP_API_DEPLOY_BASE_URL, JsonNode.class);
        // Each URL is saved only when present and non-null, so a missing one keeps the value saved
        // before.
        if (urls.hasNonNull("ApiBaseDeployUrl")) PrefsUtils.setApiBaseDeployUrl(urls.get("ApiBaseDeployUrl").asText());
        if (urls.hasNonNull("ApiCustomerPhpUrl")) PrefsUtils.setApiCustomerPhpUrl(urls.get("ApiCustomerPhpUrl").asText());
        // The event is posted before the theme request, so listeners do not wait for the theme;
        // without a ThemeId no theme is requested.
        post(new ApiDeployBaseUrlEvent(becauseOfAppUpdate, credentials));
        if (urls.hasNonNull("ThemeId")) loadTheme(urls.get("ThemeId").asText());
    }

    /** The company's theme goes to the provider, from where the ThemeManager applies it to the screens. */
    private void loadTheme(String themeId) {
        try {
            // Uses the base URL code for the theme request; any failure here is logged and
            // swallowed, so it never reaches onFailed.
            JsonNode theme = mClient.get(AOProxyUrl.buildGetThemeUrl(themeId), OP_API_DEPLOY_BASE_URL, JsonNode.class);
            ContentValues values = new ContentValues();
            for (String column : THEME_COLUMNS) {
                if (theme.hasNonNull(column)) values.put(column, theme.get(column).asText());
            }
            // Only keys present and non-null in the answer become column values of the inserted
            // row.
            getContentResolver().insert(AoContract.ThemeSettingsContract.CONTENT_URI, values);
            // The theme manager is reset only after the insert succeeded.
            AOApplication.getApplication(this).getThemeManager().reset(this);
        } catch (Exception e) {
            Log.w("AOService", "Company theme not loaded", e);
        }
    }

    private void loadUserInfo(HashMap<String, String> params, UserLoginEvent loginEvent) throws Exception {
        UserInfo userInfo = mClient.post(AOProxyUrl.USER_INFO, params, OP_USER_INFO, UserInfo.class);
        // The user info is applied before any event is posted, and CompanyInfoLoaded is queued
        // after UserInfoLoadedEvent, so it arrives second.
        new UserHandler(this, getContentResolver()).parseAndApply(userInfo);
        post(new UserInfoLoadedEvent(userInfo));
        if (loginEvent != null) {
            post(new CompanyInfoLoaded(loginEvent));
        }
    }

    /**
     * The stored state was set before the request; a failed request sets it back.
     */
    private void updateFavoriteInd(HashMap<String, String> params) throws Exception {
        // The extra keys are the same names passed to getInstance.
        Intent request = new Intent().putExtra("rel_id", params.get("RelationId")).putExtra("favorite_ind", params.get("FavouriteInd"));
        RelationshipFavoriteStateRequestHandler handler = RelationshipFavoriteStateRequestHandler.getInstance("rel_id", "favorite_ind");
        // The request is registered before the server call and always finished afterwards, with
        // null on success or the exception on failure.
        handler.addNewRequest(request);
        try {
            mClient.post(AOProxyUrl.UPDATE_RELATIONSHIP_FAVORITE_INDEX, params, OP_UPDATE_FAVORITE_IND, JsonNode.class);
            handler.handleFinishedRequest(this, request, null);
        } catch (Exception e) {
            handler.handleFinishedRequest(this, request, e);
            // Rethrown so onFailed still runs and RequestExceptionHandler receives code 97.
            throw e;
        }
    }

    private void onFailed(int op, Exception e) {
        // Only these three login failures add a FailedResultEvent: a ServerErrorException shows
        // the generic network text, the others their own message. The event is queued on the main
        // thread, so subscribers get it after handleException has returned.
        if (op == OP_LOGIN && (e instanceof UnprocessableEntityException || e instanceof HandledServerErrorException
                || e instanceof ServerErrorException)) {
            post(new FailedResultEvent(e instanceof ServerErrorException ? getString(R.string.net_request_failed) : e.getMessage()));
        }
        // Runs for every exception that reaches onFailed, logins included, with the code of the
        // failed request.
        mExceptionHandler.handleException(e, op);
    }

    /** Answers reach the bus on the main thread, where their subscribers update the screens. */
    private static void post(Object event) {
        // Always queued through MAIN, even when called on the main thread, so delivery happens on
        // a later turn of the main loop.
        MAIN.post(() -> BusProvider.getInstance().post(event));
    }
}
