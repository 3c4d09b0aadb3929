/*
 * Receives PubNub event broadcasts while the app is in the foreground and sends each one, by its
 * action string, to a handler. Handlers parse the JSON extra, then act through three outlets: the
 * injected PubnubEventRepository, posts on the shared event bus, and user notifications. The
 * repository is injected on the first broadcast that finds it null, before the switch runs,
 * because most branches call it. Events that should alert the user go through
 * notifyUserAboutNewEvent. It drops events sent by the current user and then either shows a
 * grouped notification or plays a sound, depending on the notification preference for that event
 * type.
 */
package com.fenvonia.ao.pubnub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.pubnub_event.PubnubEventRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.module.pubnub_event.PubnubEventModule;
import com.fenvonia.ao.clean_architecture.presentation.sound.SoundEventManager;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.PreferencedUpdatedEvent;
import com.fenvonia.ao.eventbus.VaultUpdateEvent;
import com.fenvonia.ao.eventbus.callevents.CallAcceptedEvent;
import com.fenvonia.ao.eventbus.callevents.CallAcceptedOnOtherDeviceEvent;
import com.fenvonia.ao.eventbus.callevents.CallRejectedEvent;
import com.fenvonia.ao.eventbus.callevents.CallRejectedOnOtherDeviceEvent;
import com.fenvonia.ao.eventbus.callevents.UserHangUpEvent;
import com.fenvonia.ao.eventbus.callevents.UserLeftMeetingEvent;
import com.fenvonia.ao.eventbus.pincode.IgnorePinOnCallActionEvent;
import com.fenvonia.ao.eventbus.vaultevents.VaultFileDeletedEvent;
import com.fenvonia.ao.eventbus.vaultevents.utils.VaultDeleteType;
import com.fenvonia.ao.firebase.FCMType;
import com.fenvonia.ao.livevideo.CallStateManager;
import com.fenvonia.ao.pubnub.models.CallEvent;
import com.fenvonia.ao.pubnub.models.MsgEvent;
import com.fenvonia.ao.pubnub.models.PubnubDashboardEvent;
import com.fenvonia.ao.pubnub.models.VaultEvent;
import com.fenvonia.ao.pubnub.models.file.FileEvent;
import com.fenvonia.ao.pubnub.models.internal.PrivateTypeEvent;
import com.fenvonia.ao.pubnub.models.preference.AppSetting;
import com.fenvonia.ao.pubnub.models.preference.PreferencesEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.ui.IncomingCallActivity;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.NotificationPrefs;
import com.fenvonia.ao.utils.PreferencePrefs;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.filters.FiltersStateManager;

import java.io.IOException;
import java.math.BigInteger;

import javax.inject.Inject;

public class PubnubEventReceiver extends BroadcastReceiver {
    private static final String TAG = "PubnubEventReceiver";
    /**
     * Extra key used by most actions; the UPDATE, MEMO_EVENT and APP_SETTINGS actions read
     * PRIVATE_MESSAGE instead.
     */
    public static final String PUBLIC_MESSAGE = "public_message";
    public static final String PRIVATE_MESSAGE = "message";

    /**
     * Stays null until the first onReceive builds the PubNub event subcomponent from the
     * application component and injects this instance.
     */
    @Inject
    PubnubEventRepository repository;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every action is dropped while the app is in the background, including incoming call
        // events, so no handler below runs then.
        if (AppForeground.get().isBackground()) return;

        if (repository == null) {
            ((AOApplication)context.getApplicationContext()).getApplicationComponent()
                    .plusPubnubEventComponent(new PubnubEventModule()).inject(this);
        }

        try {
            // The intent must carry an action, because a switch on a null String throws
            // NullPointerException. Actions not listed here are ignored without logging.
            switch (intent.getAction()) {
                case "com.alwaysorg.ao.pubnub.MESSAGE_EVENT":
                    handleMessageEvent(context, intent.getStringExtra(PUBLIC_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.CHAT_EVENT_MESSAGE":
                    handleTextChatEvent(context, intent.getStringExtra(PUBLIC_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.VAULT_EVENT":
                    handleVaultEvent(context, intent.getStringExtra(PUBLIC_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.CALL_EVENT":
                    handleCallEvent(context, intent.getStringExtra(PUBLIC_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.ACCOUNT_MANAGE":
                    repository.accountManageEventReceived(intent.getStringExtra(PUBLIC_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.UPDATE":
                    // Passes the raw private payload, while E_SIGN_EVENT and several handlers
                    // refresh the history with null.
                    repository.updateConverseHistory(intent.getStringExtra(PRIVATE_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.MEMO_EVENT":
                    handleMemoEvent(context, intent.getStringExtra(PRIVATE_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.FILE_EVENT":
                    handleFileEvent(context, intent.getStringExtra(PUBLIC_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.LOG_OUT":
                    repository.processLogout(R.string.n_logout_elsewhere_message);
                    break;

                case "com.alwaysorg.ao.pubnub.APP_SETTINGS":
                    handleAppSettingsEvent(context, intent.getStringExtra(PRIVATE_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.E_SIGN_EVENT":
                    repository.updateConverseHistory(null);
                    break;

                case "com.alwaysorg.ao.pubnub.EMAIL_SIGNATURE":
                    handleEmailSignatureEvent(context, intent.getStringExtra(PUBLIC_MESSAGE));
                    break;

                case "com.alwaysorg.ao.pubnub.ACTION_SUBSCRIPTION":
                    repository.updateSubscription();
                    break;

                case "com.alwaysorg.ao.pubnub.ACTION_REGISTRATION":
                    repository.registrationEventReceived();
                    break;
            }
        } catch (IOException e) {
            // Only IOException from the parsers is caught here; any other exception thrown inside
            // a handler leaves onReceive.
            Log.e(TAG, "Event can't be parsed.  Message: " + e.getMessage());
        }
    }

    /**
     * Saves each setting by id, then posts one PreferencedUpdatedEvent and refreshes the history
     * after the loop. An empty settings list still triggers both. A null payload or an unparsed
     * event does nothing.
     */
    private void handleAppSettingsEvent(Context context, String json) throws IOException {
        if (json == null) return;

        PreferencesEvent event = AOApplication.getGson().fromJson(json, PreferencesEvent.class);

        if (event != null) {
            for (AppSetting setting : event.message.settings) {
                PreferencePrefs.savePreferenceSettingById(setting.id, setting.value);

                // The vault setting also updates the file-access total shown by the filters state.
                if (setting.id.equals("ao_settings_vault"))
                    FiltersStateManager.getInstance().showFileAccessTotal(setting.value);
            }
            BusProvider.getInstance().post(new PreferencedUpdatedEvent());
            repository.updateConverseHistory(null);
        }
    }

    /**
     * The history refresh runs before parsing, so even a payload with no message still refreshes
     * it. Only "ctm" chat messages go further; other chat types, such as "ctr", stop after the
     * refresh.
     */
    private void handleTextChatEvent(Context context, String json) throws IOException {
        if (json == null) return;

        repository.updateConverseHistory(null);
        TChatEvent event = AOApplication.getGson().fromJson(json, TChatEvent.class);

        if (event == null || event.message == null) {
            return;
        }
        // Cases: chat screen available and the event's relation is the picked one in the
        // foreground, then the event is posted only. Same relation in the background, then it is
        // posted and the user is notified. Any other relation, or no chat screen, then the user is
        // notified only.
        boolean isBackground = AppForeground.get(context).isBackground();

        if (event.message.chatType.equals(PubnubUtils.ChatEventTypes.CT_EVENT_MESSAGE)) {
            if (BusProvider.isChatAvailable()) {
                if (event.message.relationId.equals(PrefsUtils.getPickedRelationshipId()) && !isBackground) {
                    BusProvider.getInstance().post(event);
                } else  if (event.message.relationId.equals(PrefsUtils.getPickedRelationshipId()) && isBackground) {
                    BusProvider.getInstance().post(event);
                    notifyUserAboutNewEvent(context, event, event.sender);

                }
                else {
                    notifyUserAboutNewEvent(context, event, event.sender);
                }
            } else {
                notifyUserAboutNewEvent(context, event, event.sender);
            }
        }
    }

    /**
     * Refreshes the history, then notifies about the parsed message unless the current user sent
     * it.
     */
    private void handleMessageEvent(Context context, String json) throws IOException {
        if (json == null) return;
        repository.updateConverseHistory(null);

        MsgEvent event = AOApplication.getGson().fromJson(json, MsgEvent.class);
        notifyUserAboutNewEvent(context, event, event.sender);
    }

    /**
     * Only create-file events notify, and only below API 26. "delete" and "delete_version" events
     * that carry a fileId post a VaultFileDeletedEvent unless their id matches the last id this
     * device created. Every other event, including a delete without fileId, posts a general
     * VaultUpdateEvent.
     */
    private void handleVaultEvent(Context context, String json) throws IOException {
        if (json == null) return;

        repository.updateConverseHistory(null);
        VaultEvent event = AOApplication.getGson().fromJson(json, VaultEvent.class);

        // The type may be null; TextUtils.isEmpty treats null and "" alike, so neither branch
        // below matches it.
        String type = event.message.type;

        if (!TextUtils.isEmpty(type)) {
            if (PubnubUtils.VaultEventMessageTypes.VAULT_TYPE_CREATE_FILE.equals(type)) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    notifyUserAboutNewEvent(context, event, event.sender);
                }
            }
        }

        // Example: type "delete_version", fileId set and id equal to the stored id, so the stored
        // id is reset to 0 and nothing is posted or deleted.
        if (!TextUtils.isEmpty(type) &&
                (PubnubUtils.VaultEventMessageTypes.VAULT_TYPE_DELETE_VERSION.equals(type) || PubnubUtils.VaultEventMessageTypes.VAULT_TYPE_DELETE.equals(type)) &&
                event.message.fileId != null) {

            VaultDeleteType deleteType;
            if (PubnubUtils.VaultEventMessageTypes.VAULT_TYPE_DELETE_VERSION.equals(type)) {
                deleteType = VaultDeleteType.DELETE_VERSIONED_FILE;
                // An event created by this device only resets the stored id
                if (event.message.id != PrefsUtils.getPubNubLastCreatedEventId()){
                    // A versioned delete also removes the file locally through the repository
                    // before the bus event.
                    repository.deleteVersionedFile(event.message.fileId);
                    BusProvider.getInstance().post(new VaultFileDeletedEvent(event.message.fileId, deleteType));
                } else {
                    PrefsUtils.setPubNubLastCreatedEventId(0l);
                }
            } else {
                // A plain delete posts the bus event only and, unlike a versioned delete, leaves
                // the stored id unchanged when it matches.
                deleteType = VaultDeleteType.DELETE_FILE;
                if (event.message.id != PrefsUtils.getPubNubLastCreatedEventId()){
                    BusProvider.getInstance().post(new VaultFileDeletedEvent(event.message.fileId, deleteType));
                }
            }
        }else {
            BusProvider.getInstance().post(new VaultUpdateEvent());
        }
    }

    /**
     * Events whose sender equals the stored system user name stop ringing and post the
     * OnOtherDevice variants. Accepted posts CallAcceptedOnOtherDeviceEvent; busy and hang-up both
     * post CallRejectedOnOtherDeviceEvent. Every other event type from that sender is ignored.
     * Events from other senders update the call state and may start the incoming call screen.
     */
    private void handleCallEvent(Context context, String json) throws IOException {
        if (json == null) return;

        CallEvent event = AOApplication.getGson().fromJson(json, CallEvent.class);

        if (PrefsUtils.getSystemUserName().equals(event.sender)) {
            switch (event.message.eventType) {
                case PubnubUtils.CallEventTypes.CALL_EVENT_ACCEPTED:
                    CallStateManager.getInstance().onStopRinging();
                    BusProvider.getInstance().post(new CallAcceptedOnOtherDeviceEvent(event.message.eventData));
                    break;
                case PubnubUtils.CallEventTypes.CALL_EVENT_USER_BUSY:
                case PubnubUtils.CallEventTypes.CALL_EVENT_HANGING_UP:
                    CallStateManager.getInstance().onStopRinging();
                    BusProvider.getInstance().post(new CallRejectedOnOtherDeviceEvent(event.message.eventData));
                    break;
            }
            return;
        }

        switch (event.message.eventType) {
            case PubnubUtils.CallEventTypes.CALL_EVENT_ACCEPTED:
                BusProvider.getInstance().post(new CallAcceptedEvent(event.message.eventData, event.sender));
                CallStateManager.getInstance().onUserAccepted();
                break;
            case PubnubUtils.CallEventTypes.CALL_EVENT_USER_BUSY:
                BusProvider.getInstance().post(new CallRejectedEvent(event.message.eventData, event.sender));
                CallStateManager.getInstance().onUserBusy();
                break;
            case PubnubUtils.CallEventTypes.CALL_EVENT_HANGING_UP:
                BusProvider.getInstance().post(new UserHangUpEvent(event.message.eventData));
                // Checked before onUserHungUp changes the state, so a hang-up of an incoming call
                // not yet accepted still produces a missed-call notification.
                if (CallStateManager.getInstance().isNotAcceptedIncomingCall()) {
                    notifyUserAboutNewEvent(context, event, event.sender);
                }
                CallStateManager.getInstance().onUserHungUp();
                break;
            case PubnubUtils.CallEventTypes.CALL_EVENT_LEFT_MEETING:
                BusProvider.getInstance().post(new UserLeftMeetingEvent(event.message.eventData, event.sender));
                break;
            case PubnubUtils.CallEventTypes.CALL_EVENT_DIALING:
            case PubnubUtils.CallEventTypes.CALL_EVENT_CALLING:
                // When the app requires a PIN, the bus is told to skip the PIN prompt before the
                // incoming call screen opens.
                if (PrefsUtils.getAppRequirePin()){
                    BusProvider.getInstance().post(new IgnorePinOnCallActionEvent());
                }
                // When a call is already started, the new call is rejected through PubnubManager
                // and no screen or state change follows.
                if (BusProvider.isCallStarted()){
                    PubnubManager.rejectCall(event.message.getRelationId(), event.message.eventData, event.senderDN, event.relDN);
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                    // Activity. SINGLE_TOP reuses the screen if it is already on top. The extras
                    // carry the call id, relation, display names and the dialing or calling type.
                    context.startActivity(new Intent(context, IncomingCallActivity.class)
                            .setAction("com.fenvonia.action.INCOMING_CALL")
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("call_id", event.message.eventData)
                            .putExtra("rel_id", event.message.getRelationId())
                            .putExtra("sender_dn", event.senderDN)
                            .putExtra("rel_dn", event.relDN)
                            .putExtra("meeting_type", event.message.eventType)
                    );
                    CallStateManager.getInstance().onIncomingCall();
                }
                break;
        }
    }

    /**
     * Memo events published by this device are skipped. isCurrentDevice parses the payload on its
     * own before the Gson parse here.
     */
    private void handleMemoEvent(Context context, String json) throws IOException {
        if (json == null) return;

        if (PubnubUtils.isCurrentDevice(context, json)) return;

        PrivateTypeEvent event = AOApplication.getGson().fromJson(json, PrivateTypeEvent.class);

        if (event != null)
            repository.updateMemo(event.message.details.entry, event.message.details.action);
    }

    /**
     * Uses the app's JSON parser rather than Gson. A previous type of "L" reports the file to the
     * repository by relation and file id; any other value only refreshes the history.
     */
    private void handleFileEvent(Context context, String json) throws IOException {
        if (json == null) return;
        FileEvent event = AOApplication.getJsonParser().readValue(json, FileEvent.class);
        if (event.details.description.prevType.equals("L")) {
            repository.fileEventReceived(event.details.description.relationId, event.details.description.fileId);
        } else {
            repository.updateConverseHistory(null);
        }
    }

    private void handleEmailSignatureEvent(Context context, String json) throws IOException {
        if (json == null) return;
        // The raw JSON is passed to the repository unparsed.
        repository.emailSignatureEventReceived(json);

    }

    /**
     * Self-sent events are dropped. Otherwise the per-type preference chooses between a posted
     * notification and a sound only, so a disabled preference still plays a sound.
     */
    private void notifyUserAboutNewEvent(Context context, PubnubDashboardEvent event, String sender) {
        if (isMessageFromMyself(sender))
            return;
        if (isNotificationEnabled(event))
            showNotification(context, event);
        else
            SoundEventManager.playNotificationSound(context, event);
    }

    /**
     * sender must be non-null, since equals is called on it.
     */
    private static boolean isMessageFromMyself(String sender) {
        if (sender.equals(PrefsUtils.getSystemUserName()))
            return true;

        return false;
    }

    /**
     * Maps the event class to its notification preference id. Messages of type "email" use the
     * email setting; any other message type uses the "ao_settings_noti_ram" setting. Any other
     * event class returns false, which means sound only.
     */
    private static boolean isNotificationEnabled(PubnubDashboardEvent event) {
        if (event instanceof TChatEvent) {
            return NotificationPrefs.getNotificationSettingById("ao_settings_noti_tc");

        } else if (event instanceof MsgEvent) {
            if (((MsgEvent) event).message.type.equals("email")) {
                return NotificationPrefs.getNotificationSettingById("ao_settings_noti_emails");

            } else {
                return NotificationPrefs.getNotificationSettingById("ao_settings_noti_ram");

            }
        } else if (event instanceof VaultEvent) {
            return NotificationPrefs.getNotificationSettingById("ao_settings_noti_vault");

        } else if (event instanceof CallEvent) {
            return NotificationPrefs.getNotificationSettingById("ao_settings_noti_missed_call");

        } else {
            return false;
        }
    }

    private void showNotification(Context context, final PubnubDashboardEvent event) {
        final NotificationCompat.Builder builder =
                PBEventNotificationBuilder.buildEventNotification(context, event);
        // On API 24 (N) and later, notifications are grouped per relation. The summary is posted
        // under the relation id as a number, wrapped into an int when it is too long for one, so
        // the relation id must be a decimal string or NumberFormatException is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The same relation-id string serves as group key, summary group and summary
            // notification id.
            builder.setGroup(composeRelId(event));
            final NotificationCompat.Builder groupSummaryBuilder =
                    PBEventNotificationBuilder.buildGroupNotification(context, event, composeRelId(event));
            // intValue keeps the low 32 bits, so a relation id of "4294967297" gives summary id 1.
            ApplicationUtils.getNotificationManager(context).sendNotification(new BigInteger(composeRelId(event)).intValue(), groupSummaryBuilder.build());
        }
        // The per-event id is built from the relation id and the FCM type code, so it differs from
        // the summary id above.
        ApplicationUtils.getNotificationManager(context).sendNotification(composeNotificationId(event), builder.build());
    }

    private int composeNotificationId(PubnubDashboardEvent event){
        String relId = composeRelId(event);
        int type = composeFCMType(event).getValue();

        return AONotificationManager.composeNotificationId(relId, type);
    }

    /**
     * Any event that is not a chat, message or vault event is cast to CallEvent, so callers may
     * pass only these four types.
     */
    private String composeRelId(PubnubDashboardEvent event){
        String relId;
        if (event instanceof TChatEvent) {
            relId = ((TChatEvent) event).message.relationId;
        } else if (event instanceof MsgEvent) {
            relId = ((MsgEvent) event).message.getRelationId();
        } else if (event instanceof VaultEvent) {
            relId = ((VaultEvent) event).message.getRelationId();
        } else {
            relId = ((CallEvent) event).message.getRelationId();
        }

        return relId;
    }

    /**
     * Message types map as: "recorded-message" to RECORDING, "email" to EMAIL, "sms" to SMS,
     * anything else to UNKNOWN. Any event that is not a chat, message or vault event maps to
     * MISSED_CALL.
     */
    private FCMType composeFCMType(PubnubDashboardEvent event){
        FCMType type;
        if (event instanceof TChatEvent) {
            type = FCMType.TEXT_CHAT;
        } else if (event instanceof MsgEvent) {
            switch (((MsgEvent) event).message.type) {
                case "recorded-message":
                    type = FCMType.RECORDING;
                    break;
                case PubnubUtils.PUBNUB_EMAIL_TYPE:
                    type = FCMType.EMAIL;
                    break;
                case "sms":
                    type = FCMType.SMS;
                    break;
                default:
                    type = FCMType.UNKNOWN;
            }
        } else if (event instanceof VaultEvent){
            type = FCMType.VAULT;
        } else {
            type = FCMType.MISSED_CALL;
        }
        return type;
    }
}
