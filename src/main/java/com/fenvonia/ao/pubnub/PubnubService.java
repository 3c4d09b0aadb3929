/*
 * Runs an Android started service that keeps one PubNub client alive, sends the app's outgoing
 * events through it and turns incoming messages into broadcasts inside the app. Callers control it
 * through start intents that carry an integer "op" extra. Op 2 builds the client, then subscribes
 * to one public channel per stored relationship, to the user's private channel and to the user's
 * misc channel. Most other ops build an event model and publish it either to a relation's public
 * channel or to the user's private channel. Incoming messages go through mSubscribeCallback, which
 * picks a handler by channel name, and each handler rebroadcasts the raw JSON under an action
 * chosen by its type. The handlers and publish rely on shared state: mSender and mCompanyIdent are
 * set in init and name every channel, mPublicChannelSet is filled by populatePublicChannels, and
 * LAST_PRIVATE_EVENT_ID lets the service recognise its own private events when they come back.
 */
package com.fenvonia.ao.pubnub;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.models.CallEvent;
import com.fenvonia.ao.pubnub.models.MsgEvent;
import com.fenvonia.ao.pubnub.models.VaultEvent;
import com.fenvonia.ao.pubnub.models.e_sign.ESignEvent;
import com.fenvonia.ao.pubnub.models.e_sign.ESignPrivateUpdate;
import com.fenvonia.ao.pubnub.models.internal.PrivateTypeEvent;
import com.fenvonia.ao.pubnub.models.internal.UpdateFlagPrivateEvent;
import com.fenvonia.ao.pubnub.models.internal.UpdateNotePrivateEvent;
import com.fenvonia.ao.pubnub.models.preference.PreferencesEvent;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.TextChatManager;
import com.fenvonia.ao.utils.Utils;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult;
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult;
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPubnubService but exposes no binder, so all work arrives through onStartCommand and
 * all results leave as package-scoped broadcasts.
 */
public class PubnubService extends Service implements IPubnubService {

    private static final String TAG = PubnubService.class.getSimpleName();
    /**
     * The user id read from the init extras. It also becomes the PubNub UUID and names the private
     * and misc channels, so it must be set before any subscribe or publish.
     */
    private String mSender;
    /**
     * The company identifier from the init extras. Every channel name here is derived from it
     * together with a relation id or mSender.
     */
    private String mCompanyIdent;

    /**
     * Public channel names, one per relationship row. They are rebuilt on each init and reused by
     * subscribe, hereNow and unsubscribe, so all three act on the same channels.
     */
    private final HashSet<String> mPublicChannelSet = new HashSet<>();

    /**
     * Null before the first init and after onDestroy. publish and unsubscribeAll return early
     * while it is null.
     */
    private PubNub mPubnub;

    /**
     * Holds the timestamp of the last log-out or email-signature event this service published, so
     * that handlePrivateChannelEvent can skip that event's echo on the private channel. It is
     * static and public, so the value is shared by every instance and any class can read or change
     * it.
     */
    public static long LAST_PRIVATE_EVENT_ID;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Returning null makes bindService fail, so clients must use
        // startService with an op.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the listener before destroy so no callback fires on a torn-down service.
        // Clearing the field also makes later publish calls no-ops.
        if (mPubnub != null) {
            mPubnub.removeListener(mSubscribeCallback);
            mPubnub.destroy();
            mPubnub = null;
        }
        super.onDestroy();
    }

    /**
     * Builds a PendingIntent that opens LoginActivity. CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance on top of the task instead of stacking a new one.
     */
    private PendingIntent getPendingIntent() {
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this, LoginActivity.class);

        // Create the PendingIntent
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        notificationIntent.setFlags(flags);
        // With FLAG_UPDATE_CURRENT, a PendingIntent already held under request code 0 keeps its
        // identity but takes this intent's extras.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent after it kills it,
        // so a null intent is skipped here instead of being dispatched.
        if (intent != null) {
            onNewCommand(intent);
        }

        // Asks the system to recreate the service after it is killed. A recreated service still
        // has no client until an op 2 intent arrives again.
        return Service.START_STICKY;
    }

    /**
     * Dispatches one start intent on its integer "op" extra. An intent without "op" reads as -1
     * and falls to the default branch, which does nothing. Publish ops read their fields from
     * intent extras, build a model and send it on a channel derived from mCompanyIdent.
     */
    private void onNewCommand(Intent intent) {
        try {
            int op = intent.getIntExtra("op", -1);
            switch (op) {
                // The order matters here: init creates mPubnub, which every later call in this
                // branch uses. populatePublicChannels must fill the set before
                // subscribePublicChannels reads it.
                case 2: // init
                    init(intent.getExtras());
                    // Runs on the new client so that it starts with no subscriptions. Channels
                    // from the previous session were already unsubscribed inside init.
                    mPubnub.unsubscribeAll();
                    populatePublicChannels();
                    subscribePublicChannels();
                    subscribePrivateChannel();
                    subscribeMiscChannel();
                    break;
                case 3: // stop
                    // Unsubscribes before stopSelf. onDestroy then removes the listener and
                    // destroys the client.
                    unsubscribeAll();
                    stopSelf();
                    break;
                case 4: // obtain public channel status
                    // Requests who is on each public channel. Results come back as
                    // NEW_PRESENCE_EVENT broadcasts through mHereNowCallback.
                    obtainChannelStatuses();
                    break;
                case 5: // public chat message
                    String recipientRelId = intent.getStringExtra("rel_id");
                    String eventId = intent.getStringExtra("event_id");
                    String message = intent.getStringExtra("message");
                    long timestamp = intent.getLongExtra("timestamp", 0);
                    String senderDn = intent.getStringExtra("sender_dn");
                    String relationDn = intent.getStringExtra("relation_dn");
                    // A raw list of attachment descriptions. Its presence decides which chat
                    // builder runs below.
                    ArrayList attachmentFileInfoList = (ArrayList) intent.getSerializableExtra("file-info-list");

                    TChatEvent textChatEvent;
                    // A non-null, non-empty list selects the attachment message, which also
                    // carries "m_id". A missing or empty list yields a plain text message.
                    if (attachmentFileInfoList != null && !attachmentFileInfoList.isEmpty()) {
                        String mId = intent.getStringExtra("m_id");

                        textChatEvent = TextChatManager.getInstance(this)
                                .buildChatTextAttachmentMessage(message, mId, eventId, recipientRelId, timestamp, attachmentFileInfoList, senderDn, relationDn, mSender);
                    } else {
                        textChatEvent = TextChatManager.getInstance(this)
                                .buildChatTextMessage(message, eventId, recipientRelId, timestamp, senderDn, relationDn, mSender);
                    }
                    // A chat message goes to the recipient relation's public channel, the same
                    // channel this device subscribed to for that relation in
                    // populatePublicChannels.
                    String channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelId);
                    publish(channelName, textChatEvent);
                    break;

                case 6: { // chat message delivered
                    String chargedRelId = intent.getStringExtra("rel_id");
                    TChatEvent outgoingTchatMessage = (TChatEvent) intent.getSerializableExtra("text_chat_event");
                    // Builds the delivery receipt from the original outgoing chat event and sends
                    // it back on the public channel of the relation in "rel_id".
                    TChatEvent deliveredEvent = TextChatManager.getInstance(this).updateDeliveryStatus(outgoingTchatMessage, mSender);
                    channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, chargedRelId);
                    publish(channelName, deliveredEvent);
                    break;
                }

                // Ops 7 through 10 and op 16 differ only in the call type string. Op 7 takes it
                // from the "call_type" extra, and the others fix it as "userbusy", "accepted",
                // "hangingup" or "leftmeeting".
                case 7: { // call initiated
                    String recipientRelIdC = intent.getStringExtra("rel_id");
                    String eventIdC = intent.getStringExtra("event_id");
                    String senderDnC = intent.getStringExtra("sender_dn");
                    String relationDnC = intent.getStringExtra("relation_dn");
                    String callType = intent.getStringExtra("call_type");

                    // The final false argument is passed the same way by every call op here.
                    CallEvent initCallEvent = new CallEvent(recipientRelIdC, mSender, senderDnC, relationDnC, eventIdC, callType, false);
                    channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelIdC);
                    publish(channelName, initCallEvent);
                    break;
                }

                case 8: { // call: user busy
                    String recipientRelIdB = intent.getStringExtra("rel_id");
                    String eventIdB = intent.getStringExtra("event_id");
                    String senderDnB = intent.getStringExtra("sender_dn");
                    String relationDnB = intent.getStringExtra("relation_dn");

                    CallEvent initCallEvent = new CallEvent(recipientRelIdB, mSender, senderDnB, relationDnB,
                            eventIdB, "userbusy", false);
                    channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelIdB);
                    publish(channelName, initCallEvent);
                    break;
                }

                case 9: { // call accepted
                    String recipientRelIdA = intent.getStringExtra("rel_id");
                    String eventIdA = intent.getStringExtra("event_id");
                    String senderDnA = intent.getStringExtra("sender_dn");
                    String relationDnA = intent.getStringExtra("relation_dn");

                    CallEvent initCallEvent = new CallEvent(recipientRelIdA, mSender, senderDnA, relationDnA,
                            eventIdA, "accepted", false);
                    channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelIdA);
                    publish(channelName, initCallEvent);
                    break;
                }

                case 10: { // call hanging up
                    String recipientRelIdH = intent.getStringExtra("rel_id");
                    String eventIdH = intent.getStringExtra("event_id");
                    String senderDnH = intent.getStringExtra("sender_dn");
                    String relationDnH = intent.getStringExtra("relation_dn");

                    CallEvent initCallEvent = new CallEvent(recipientRelIdH, mSender, senderDnH, relationDnH,
                            eventIdH, "hangingup", false);
                    channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelIdH);
                    publish(channelName, initCallEvent);
                    break;
                }

                // A private update goes to the user's own private channel, where the user's other
                // devices receive it.
                case 11: { // private update
                    String update_type = intent.getStringExtra("update");
                    String private_entry_type = intent.getStringExtra("item_type");
                    String private_entry_id = intent.getStringExtra("id");
                    String private_entry_relId = intent.getStringExtra("rel_id");

                    String private_entry_data = intent.getStringExtra("note_value");
                    boolean is_dont_notify = intent.getBooleanExtra("flag_value", false);

                    Object privateEvent;

                    // Only "note_update" builds a note event carrying "note_value". Any other
                    // update value, including null, builds a flag event carrying this device's id
                    // and "flag_value", which defaults to false.
                    if ("note_update".equals(update_type)) {
                        privateEvent = new UpdateNotePrivateEvent(mSender, "update", update_type,
                                PubnubUtils.formatPrivateEventEntry(private_entry_type, private_entry_id, private_entry_relId),
                                private_entry_data);
                    } else {
                        privateEvent = new UpdateFlagPrivateEvent(mSender, Utils.getDeviceId(this), "update",
                                update_type,
                                PubnubUtils.formatPrivateEventEntry(private_entry_type, private_entry_id, private_entry_relId),
                                is_dont_notify);
                    }

                    // The private channel is named from mSender, not from "rel_id". The relation
                    // id travels inside the formatted entry instead.
                    String channelnameP = PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender);
                    publish(channelnameP, privateEvent);
                    break;
                }
                case 12: { // public vault event
                    // Here "event_id" is read as a long timestamp. It falls back to the current
                    // time in milliseconds when the extra is absent.
                    timestamp = intent.getLongExtra("event_id", System.currentTimeMillis());
                    String x_type = intent.getStringExtra("x_type");
                    String summary = intent.getStringExtra("summary");
                    recipientRelId = intent.getStringExtra("rel_id");
                    senderDn = intent.getStringExtra("sender_dn");
                    relationDn = intent.getStringExtra("relation_dn");
                    String id = intent.getStringExtra("id");

                    VaultEvent vaultEvent = new VaultEvent(timestamp, x_type, summary, mSender, senderDn,
                            relationDn, recipientRelId, id);
                    String channelNameV = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelId);
                    publish(channelNameV, vaultEvent);
                    break;
                }

                case 13: { // public msg event
                    // A message event is always stamped with the current time. Its "event_id"
                    // extra is a separate string id.
                    timestamp = System.currentTimeMillis();
                    String x_type = intent.getStringExtra("x_type");
                    eventId = intent.getStringExtra("event_id");
                    recipientRelId = intent.getStringExtra("rel_id");
                    String summary = intent.getStringExtra("summary");
                    senderDn = intent.getStringExtra("sender_dn");
                    relationDn = intent.getStringExtra("relation_dn");

                    MsgEvent msgEvent = new MsgEvent(timestamp, x_type, recipientRelId, eventId, summary, mSender, senderDn, relationDn);
                    String channelNameM = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelId);
                    publish(channelNameM, msgEvent);
                    break;
                }

                case 14: { // private log out
                    // The log-out id is the "event_id" long, default 0. It is stored in
                    // LAST_PRIVATE_EVENT_ID before publishing, so the copy this device receives
                    // back on its private channel has a matching id and is not rebroadcast as
                    // LOG_OUT.
                    timestamp = intent.getLongExtra("event_id", 0);
                    String sender = intent.getStringExtra("sender");
                    String sender_dn = intent.getStringExtra("sender_dn");
                    LAST_PRIVATE_EVENT_ID = timestamp;
                    PrivateTypeEvent pteEvent = new PrivateTypeEvent(timestamp, "log_out",
                            sender, sender_dn, "");
                    // Publishes to the channel named from mSender. The "sender" extra is only
                    // placed inside the event.
                    String channelNamePr = PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender);
                    publish(channelNamePr, pteEvent);
                    break;
                }
                case 15: { // preferences event
                    String sender = intent.getStringExtra("sender");
                    String sender_dn = intent.getStringExtra("sender_dn");
                    String relation_dn = intent.getStringExtra("relation_dn");
                    // A raw list of settings passed as-is into the event. Receivers on the private
                    // channel see it under the "app_settings" private type.
                    ArrayList appSettingsInfoList = (ArrayList) intent.getSerializableExtra("app_settings");
                    PreferencesEvent pEvent = new PreferencesEvent(sender, sender_dn, relation_dn, appSettingsInfoList);
                    String channelNamePr = PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender);
                    publish(channelNamePr, pEvent);
                    break;
                }
                case 16: { // call: left meeting
                    recipientRelId = intent.getStringExtra("rel_id");
                    eventId = intent.getStringExtra("event_id");
                    senderDn = intent.getStringExtra("sender_dn");
                    relationDn = intent.getStringExtra("relation_dn");

                    CallEvent leftMeetingCallEvent = new CallEvent(recipientRelId, mSender, senderDn, relationDn,
                            eventId, "leftmeeting", false);
                    channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelId);
                    publish(channelName, leftMeetingCallEvent);
                    break;
                }

                case 17: { // e-sign private update
                    // The e-sign private update carries the current time together with the
                    // relation, "m_id" and "file_id", so the user's other devices can find the
                    // signed item.
                    timestamp = System.currentTimeMillis();
                    String sender = intent.getStringExtra("sender");
                    String sender_dn = intent.getStringExtra("sender_dn");
                    String relation_dn = intent.getStringExtra("relation_dn");

                    String mId = intent.getStringExtra("m_id");
                    recipientRelId = intent.getStringExtra("rel_id");
                    String fileId = intent.getStringExtra("file_id");
                    ESignPrivateUpdate eSignUpdEvent = new ESignPrivateUpdate(sender, sender_dn, relation_dn,
                            timestamp, recipientRelId, mId, fileId);
                    String channelNamePr = PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender);
                    publish(channelNamePr, eSignUpdEvent);
                    break;
                }

                // An e-sign status goes to the relation's public channel, where
                // handlePublicChannelEvent routes "esign-event" to E_SIGN_EVENT.
                case 18: { // e-sign event
                    recipientRelId = intent.getStringExtra("rel_id");
                    String sender = intent.getStringExtra("sender");
                    String sender_dn = intent.getStringExtra("sender_dn");
                    String relation_dn = intent.getStringExtra("relation_dn");

                    String e_sign_status = intent.getStringExtra("e_sign_status");
                    ESignEvent eSignEvent = new ESignEvent(e_sign_status, sender, sender_dn, relation_dn);
                    channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, recipientRelId);
                    publish(channelName, eSignEvent);
                    break;
                }

                case 19: { // private memo update
                    timestamp = System.currentTimeMillis();
                    String sender = intent.getStringExtra("sender");
                    String sender_dn = intent.getStringExtra("sender_dn");
                    String relation_dn = intent.getStringExtra("relation_dn");
                    String mId = intent.getStringExtra("m_id");

                    // This constructor also records the device id, with "memo" as the private type
                    // and "memo_update" as the update, so receivers can tell which device made the
                    // change.
                    PrivateTypeEvent pteMemoEvent = new PrivateTypeEvent(sender, sender_dn, relation_dn,
                            Utils.getDeviceId(this), timestamp, "memo", mId, "memo_update");
                    String channelNamePr = PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender);
                    publish(channelNamePr, pteMemoEvent);
                    break;
                }

                case 20: { // private email signature update
                    timestamp = System.currentTimeMillis();
                    String sender = intent.getStringExtra("sender");
                    String sender_dn = intent.getStringExtra("sender_dn");
                    String relation_dn = intent.getStringExtra("relation_dn");
                    // The current time becomes both the event id and LAST_PRIVATE_EVENT_ID. For
                    // example, if it is t, any later email-signature message whose text contains
                    // the digits of t is treated as this device's echo and is not broadcast.
                    LAST_PRIVATE_EVENT_ID = timestamp;
                    PrivateTypeEvent pteNoEvent = new PrivateTypeEvent(timestamp, "email-signature",
                            sender, sender_dn, relation_dn);
                    String channelNamePr = PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender);
                    publish(channelNamePr, pteNoEvent);
                    break;
                }


                // Unknown ops and the -1 default for a missing "op" are ignored without logging.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the client from the extras. Any existing client is torn down first, and the
     * unsubscribe runs before mSender and mCompanyIdent are replaced so it names the old session's
     * channels.
     */
    private void init(Bundle extras) {
        // Tearing down the old client first keeps two clients from delivering the same messages to
        // the one shared listener.
        if (mPubnub != null) {
            unsubscribeAll();
            mPubnub.removeListener(mSubscribeCallback);
            mPubnub.destroy();
        }

        // Every setting comes from the op 2 extras. A missing key reads as null and is handed to
        // the configuration as is.
        String subscribeKey = extras.getString("subscribe_key");
        String publishKey = extras.getString("publish_key");
        String cipherKey = extras.getString("cipher_key");
        String authKey = extras.getString("auth_key");
        String pam = extras.getString("pam");

        // Both fields are set here before the client is built, because the UUID and every channel
        // name depend on them.
        mSender = extras.getString("sender");
        mCompanyIdent = extras.getString("company_ident");

        // The sender id becomes the client UUID, which is the id that presence events and hereNow
        // occupants report. The presence timeout is 300 seconds, the connect timeout is 10
        // seconds, TLS is on, and dropped connections are retried on a linear schedule.
        PNConfiguration config = new PNConfiguration().setSubscribeKey(subscribeKey).setPublishKey(publishKey).setCipherKey(cipherKey)
                .setSecure(true).setUuid(mSender).setPresenceTimeoutWithCustomInterval(300, 0)
                .setConnectTimeout(10).setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        // The auth key is applied only when "pam" is exactly "Y". Any other value, including null,
        // connects without it.
        if ("Y".equals(pam)) {
            config.setAuthKey(authKey);
        }
        // A set origin (host[:port]) points the client at another PubNub network, e.g. a local stand-in.
        if (!TextUtils.isEmpty(PrefsUtils.getPubnubOrigin())) {
            config.setOrigin(PrefsUtils.getPubnubOrigin());
        }
        // The listener is added right after the client is created, before any subscribe, so no
        // early message is lost.
        mPubnub = new PubNub(config);
        mPubnub.addListener(mSubscribeCallback);
    }

    /**
     * Rebuilds the public channel set from every row of the relationships provider, with one
     * channel per rel_id.
     */
    private void populatePublicChannels() {
        // Clearing first drops channels for relationships removed since the last init. The set
        // merges duplicate rel_ids into one channel.
        mPublicChannelSet.clear();

        // A null cursor leaves the set empty. Subscribing then covers only the private and misc
        // channels.
        Cursor cursor = getContentResolver().query(AoContract.RelationshipsContract.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves the position after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Reads rel_id by column name, so the result does not depend on the provider's
                // column order.
                String relId = cursor.getString(cursor.getColumnIndex("rel_id"));
                String channelName = PubnubUtils.getPublicChannelName(mCompanyIdent, relId);
                mPublicChannelSet.add(channelName);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Presence is requested only for non-personal companies. Personal ones still get messages on
     * these channels, but no presence callbacks.
     */
    private void subscribePublicChannels() {
        // withPresence also subscribes to each channel's presence feed. That feed is what drives
        // the presence callback and its NEW_PRESENCE_EVENT broadcasts.
        if (!Utils.isPersonalCompany()) {
            mPubnub.subscribe()
                    .channels(new ArrayList<>(mPublicChannelSet))
                    .withPresence()
                    .execute();
        } else {
            mPubnub.subscribe()
                    .channels(new ArrayList<>(mPublicChannelSet))
                    .execute();
        }
    }

    /**
     * The private channel is one per company and sender. Its messages reach
     * handlePrivateChannelEvent.
     */
    private void subscribePrivateChannel() {
        mPubnub.subscribe()
                .channels(Arrays.asList(PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender)))
                .execute();
    }

    /**
     * The misc channel is one per company and sender. Its messages reach handleMiscChannelEvent.
     */
    private void subscribeMiscChannel() {
        mPubnub.subscribe()
                .channels(Arrays.asList(PubnubUtils.getMiscChannelName(mCompanyIdent, mSender)))
                .execute();
    }

    /**
     * Asks PubNub who is currently on each public channel, including UUIDs and state, and answers
     * through mHereNowCallback.
     */
    private void obtainChannelStatuses() {
        // An empty set sends no request, so no presence broadcasts follow.
        if (mPublicChannelSet.size() > 0) {
            mPubnub.hereNow()
                    .channels(new ArrayList<>(mPublicChannelSet))
                    .includeState(true)
                    .includeUUIDs(true)
                    .async(mHereNowCallback);
        }
    }

    /**
     * Sends an event object asynchronously, leaving its serialisation to the client. Failures are
     * only logged; callers are not told.
     */
    private void publish(String channel, Object message) throws JSONException {
        // Before init or after onDestroy the message is dropped without a log.
        if (mPubnub == null) {
            return;
        }

        mPubnub.publish()
                .message(message)
                .channel(channel)
                .async(new PNCallback<PNPublishResult>() {

                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {
                        // Only error statuses are logged. A successful publish has no further
                        // effect here.
                        if (status.isError()) {
                            // Falls back to "Unknown error" when any link from the status to the
                            // throwable's message is null.
                            String errorMsg = hasErrorMessage(status) ? status.getErrorData().getThrowable().getMessage() : "Unknown error";
                            String detailedErrorMsg = "Error when publish pubnub message: " + errorMsg;
                            Log.e(TAG, detailedErrorMsg);
                        }
                    }

                    // Checks each step of the chain in turn, so reading the message on the line
                    // above cannot throw on a partial error status.
                    boolean hasErrorMessage(PNStatus status) {
                        return status != null && status.getErrorData() != null
                                && status.getErrorData().getThrowable() != null
                                && status.getErrorData().getThrowable().getMessage() != null;
                    }
                });
    }

    /**
     * Does nothing before init. Otherwise it builds channel names from the current field values,
     * so it must run before those fields change.
     */
    private void unsubscribeAll() {
        if (mPubnub == null) {
            return;
        }
        mPubnub.unsubscribe()
                .channels(new ArrayList<>(mPublicChannelSet))
                .channels(Arrays.asList(PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender)))
                .channels(Arrays.asList(PubnubUtils.getMiscChannelName(mCompanyIdent, mSender)))
                .execute();
    }

    /**
     * Routes a public channel message by its "type" field and broadcasts the raw JSON as
     * "public_message". A message without "type" throws JSONException, which the subscribe
     * callback logs.
     */
    private void handlePublicChannelEvent(String message) throws JSONException {
        // Logs the service object's own description, not the incoming message.
        Log.d(TAG, toString());
        JSONObject json = new JSONObject(message);
        String eventType = json.getString("type");
        Intent intent = new Intent();
        switch (eventType) {
            case "chat-event":
                intent.setAction("com.alwaysorg.ao.pubnub.CHAT_EVENT_MESSAGE");
                intent.putExtra("public_message", message);
                // setPackage limits delivery to receivers inside this app. Every broadcast in this
                // service does the same.
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            case "call-event":
                intent.setAction("com.alwaysorg.ao.pubnub.CALL_EVENT");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            case "vault-event":
                intent.setAction("com.alwaysorg.ao.pubnub.VAULT_EVENT");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            case "msg-event":
                intent.setAction("com.alwaysorg.ao.pubnub.MESSAGE_EVENT");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            // Account events on public channels are dropped without a broadcast or a log.
            case "acc-event":
                // ignored
                break;
            case "esign-event":
                intent.setAction("com.alwaysorg.ao.pubnub.E_SIGN_EVENT");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            // Unknown types are logged as warnings together with the full message and are not
            // broadcast.
            default:
                Log.w(TAG, "[PUBNUB] UNKNOWN PUBNUB EVENT: " + message);
                break;
        }
    }

    /**
     * Routes a private channel message. The first two checks look at the raw text; every other
     * message is parsed as a PrivateTypeEvent and routed by its private type. Any exception
     * inside, such as a parse failure or a null private type, is logged with the message and
     * dropped.
     */
    private void handlePrivateChannelEvent(String message) throws JSONException {
        try {
            Intent intent = new Intent();

            // This text match runs first, so any private message containing "vault-event" anywhere
            // goes to VAULT_EVENT, even one that also contains "email-signature".
            if (message.contains("vault-event")) {
                intent.setAction("com.alwaysorg.ao.pubnub.VAULT_EVENT");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
            } else if (message.contains("email-signature")) {
                // skip the echo of an email signature event sent by this device
                if (LAST_PRIVATE_EVENT_ID == 0 || !message.contains(String.valueOf(LAST_PRIVATE_EVENT_ID))) {
                    // The broadcast happens only when no id is stored, or when the stored id's
                    // digits do not appear in the message text. The check is a substring match,
                    // not a comparison of fields.
                    intent.setAction("com.alwaysorg.ao.pubnub.EMAIL_SIGNATURE");
                    intent.putExtra("public_message", message);
                    intent.setPackage(getApplicationContext().getPackageName());
                    sendBroadcast(intent);
                    // Clears the stored id only after a message from another device is broadcast.
                    // When the echo is skipped, the id stays set.
                    LAST_PRIVATE_EVENT_ID = 0;
                }
            } else {
                // The Gson parse needs the message to fit PrivateTypeEvent's nested message
                // object, and the switch below reads that object's privateType.
                PrivateTypeEvent pMsgEvent = AOApplication.getGson().fromJson(message, PrivateTypeEvent.class);
                switch (pMsgEvent.message.privateType) {
                    case "update":
                        intent.setAction("com.alwaysorg.ao.pubnub.UPDATE");
                        intent.putExtra("message", message);
                        intent.setPackage(getApplicationContext().getPackageName());
                        sendBroadcast(intent);
                        break;
                    case "log_out":
                        // skip the echo of a log out event sent by this device
                        if (pMsgEvent.message.id != LAST_PRIVATE_EVENT_ID) {
                            // This is reached only when the event id differs from the one this
                            // device stored while publishing op 14. The broadcast carries no
                            // extras, so receivers learn only that a log-out happened.
                            intent.setAction("com.alwaysorg.ao.pubnub.LOG_OUT");
                            intent.setPackage(getApplicationContext().getPackageName());
                            sendBroadcast(intent);
                        }
                        break;
                    case "esign_update":
                        intent.setAction("com.alwaysorg.ao.pubnub.E_SIGN_EVENT");
                        intent.putExtra("message", message);
                        intent.setPackage(getApplicationContext().getPackageName());
                        sendBroadcast(intent);
                        break;
                    case "memo":
                        intent.setAction("com.alwaysorg.ao.pubnub.MEMO_EVENT");
                        intent.putExtra("message", message);
                        intent.setPackage(getApplicationContext().getPackageName());
                        sendBroadcast(intent);
                        break;
                    case "app_settings":
                        intent.setAction("com.alwaysorg.ao.pubnub.APP_SETTINGS");
                        intent.putExtra("message", message);
                        intent.setPackage(getApplicationContext().getPackageName());
                        sendBroadcast(intent);
                        break;
                    // Stop-ringing events and any other private types cause no broadcast.
                    case "stop_ringing":
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // Catches every exception, not only the declared JSONException, so one bad private
            // message cannot escape to the PubNub listener.
            e.printStackTrace();
            String errorMessage = "Error while parse pubnub private channel message: " + message;
            Log.e(TAG, errorMessage);
        }

    }


    /**
     * One listener shared by the client for its whole life. It acts only on messages and presence;
     * metadata, status, signal, action and file callbacks do nothing.
     */
    private SubscribeCallback mSubscribeCallback = new SubscribeCallback() {

        @Override
        public void channel(PubNub pubnub, PNChannelMetadataResult result) {}

        @Override
        public void uuid(PubNub pubnub, PNUUIDMetadataResult result) {}

        @Override
        public void membership(PubNub pubnub, PNMembershipResult result) {}

        // Connection status changes are ignored, so reconnects and errors after init are not
        // reported anywhere.
        @Override
        public void status(PubNub pubnub, PNStatus pnStatus) {
        }

        // Picks a handler by exact channel name, ignoring case. Any channel that is neither the
        // private nor the misc channel is treated as public.
        @Override
        public void message(PubNub pubnub, PNMessageResult result) {
            // A message with no payload is skipped before any channel routing.
            if (result.getMessage() == null) {
                return;
            }

            try {
                // The names are rebuilt from the current fields on each message, so they match
                // whatever the latest init set.
                if (result.getChannel().equalsIgnoreCase(PubnubUtils.getPrivateChannelName(mCompanyIdent, mSender))) {
                    handlePrivateChannelEvent(result.getMessage().toString());
                } else if (result.getChannel().equalsIgnoreCase(PubnubUtils.getMiscChannelName(mCompanyIdent, mSender))) {
                    handleMiscChannelEvent(result.getMessage().toString());
                } else {
                    // The public handler is the fallback for every other channel, so it must
                    // tolerate any type value.
                    handlePublicChannelEvent(result.getMessage().toString());
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Called for presence feeds from public channels subscribed with withPresence. It
        // broadcasts the UUID, which is the other user's sender id, with a joined flag.
        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult pnPresenceEventResult) {
            Intent intent = new Intent();
            intent.setAction("com.alwaysorg.ao.pubnub.NEW_PRESENCE_EVENT");
            intent.putExtra("uuid", pnPresenceEventResult.getUuid());
            // Only a "join" event counts as joined. "leave", "timeout" and any other event send
            // false.
            intent.putExtra("joined_status",
                    "join".equalsIgnoreCase(pnPresenceEventResult.getEvent()));
            intent.setPackage(getApplicationContext().getPackageName());
            sendBroadcast(intent);
        }

        @Override
        public void signal(PubNub pubnub, PNSignalResult result) {

        }

        @Override
        public void messageAction(PubNub pubnub, PNMessageActionResult result) {

        }

        @Override
        public void file(PubNub pubnub, PNFileEventResult result) {

        }

    };

    /**
     * Turns a hereNow response into one joined presence broadcast per distinct occupant UUID,
     * using the same action that live presence events use.
     */
    private PNCallback<PNHereNowResult> mHereNowCallback = new PNCallback<PNHereNowResult>() {
        @Override
        public void onResponse(PNHereNowResult result, PNStatus status) {
            // A failed request is logged and produces no broadcasts, so receivers keep their
            // previous presence state.
            if (status.isError()) {
                Log.e(TAG, "[PUBNUB] HereNow request failed.");
                return;
            }

            // Removes duplicates across channels. For example, a user present on both channel A
            // and channel B is broadcast once.
            HashSet<String> memberExists = new HashSet<>();

            for (String channelName : result.getChannels().keySet()) {
                PNHereNowChannelData channelData = result.getChannels().get(channelName);
                // Every listed occupant is reported as joined. Users absent from the response get
                // no "left" broadcast.
                for (PNHereNowOccupantData occupantData : channelData.getOccupants()) {
                    if (!memberExists.contains(occupantData.getUuid())) {
                        Intent intent = new Intent();
                        intent.setAction("com.alwaysorg.ao.pubnub.NEW_PRESENCE_EVENT");
                        intent.putExtra("uuid", occupantData.getUuid());
                        intent.putExtra("joined_status", true);
                        intent.setPackage(getApplicationContext().getPackageName());
                        sendBroadcast(intent);
                        memberExists.add(occupantData.getUuid());
                    }
                }
            }
        }
    };


    /**
     * Routes a misc channel message on a one-letter "type" field and broadcasts the raw JSON as
     * "public_message". A missing "type" throws JSONException, which the subscribe callback logs.
     */
    private void handleMiscChannelEvent(String message) throws JSONException {
        Log.d(TAG, toString());
        JSONObject json = new JSONObject(message);
        String eventType = json.getString("type");
        Intent intent = new Intent();
        switch (eventType) {
            // Each known letter maps to one action: "R" to ACTION_REGISTRATION, "F" to FILE_EVENT,
            // "A" to ACCOUNT_MANAGE and "S" to ACTION_SUBSCRIPTION.
            case "R":
                intent.setAction("com.alwaysorg.ao.pubnub.ACTION_REGISTRATION");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            case "F":
                intent.setAction("com.alwaysorg.ao.pubnub.FILE_EVENT");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            case "A":
                intent.setAction("com.alwaysorg.ao.pubnub.ACCOUNT_MANAGE");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            case "S":
                intent.setAction("com.alwaysorg.ao.pubnub.ACTION_SUBSCRIPTION");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
                break;
            // Any other type is sent as ACCOUNT_MANAGE, the same action as "A", so the receiver
            // for that action must handle types it does not expect.
            default:
                intent.setAction("com.alwaysorg.ao.pubnub.ACCOUNT_MANAGE");
                intent.putExtra("public_message", message);
                intent.setPackage(getApplicationContext().getPackageName());
                sendBroadcast(intent);
        }
    }
}
