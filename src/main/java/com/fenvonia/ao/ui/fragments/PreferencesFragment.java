/*
 * Android settings screen that shows one switch per preference key, loads each switch's state from
 * local storage and saves each toggle locally, sending most of them to the server as well. Two
 * parallel arrays pair every key with its switch by index, and every loop relies on that pairing.
 * onViewCreated finds the views, wires the notification-channel rows, sets version- and
 * PIN-dependent visibility, themes the switches and hides rows the user's rights exclude.
 * onActivityCreated then posts a task that fills the switches from storage before attaching the
 * change listener, so the initial fill sends nothing. A preferences-updated event refills the
 * switches while a flag makes onCheckedChanged ignore the resulting callbacks.
 */
package com.fenvonia.ao.ui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.PreferencedUpdatedEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.pubnub.models.preference.AppSetting;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PreferencePrefs;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.PublicPrefsUtils;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.filters.FiltersStateManager;
import com.fenvonia.ao.utils.notification.NotificationChannelType;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * Preferences of the system.
 */

public class PreferencesFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "PreferencesFragment";

    /**
     * Preference keys, matched by index to PREFERENCES_SWITCH_IDS; both arrays hold 18 entries and
     * must keep the same length and order. For example, index 9 pairs "ao_settings_sound_tc_sent"
     * with sw_pref_ao_settings_sound_chat_sent, and index 16 pairs "ao_settings_uam_in" with the
     * forward-user-account-emails switch.
     */
    private static final String[] PREFERENCES_KEYS = new String[]{
            "ao_settings_date_format",
            "ao_settings_video_on",
            "ao_settings_presence_updates",
            "ao_settings_sam_in",
            "ao_settings_sam_out",
            "ao_settings_sms_in",
            "ao_settings_vault",
            "ao_settings_sup_in",
            "ao_settings_sup_out",
            "ao_settings_sound_tc_sent",
            "ao_settings_sound_tc_received",
            "ao_settings_sound_email_sent",
            "ao_settings_sound_email_received",
            "ao_settings_sound_file_uploaded",
            "ao_settings_sound_file_received",
            "ao_settings_prevent_auto_lock",
            "ao_settings_uam_in",
            "ao_settings_biometric_authentication"
    };

    /**
     * Switch view ids in the same order as PREFERENCES_KEYS; an entry added or moved here must be
     * mirrored there, or a switch would read and save another key's value.
     */
    private static final int[] PREFERENCES_SWITCH_IDS = new int[]{
            R.id.sw_pref_ao_settings_date_format,
            R.id.sw_pref_ao_settings_video_on,
            R.id.sw_display_presence_updates,
            R.id.sw_pref_ao_settings_sam_in,
            R.id.sw_pref_ao_settings_sam_out,
            R.id.sw_pref_ao_settings_sms_in,
            R.id.sw_pref_ao_settings_vault,
            R.id.sw_pref_ao_settings_sup_in,
            R.id.sw_pref_ao_settings_sup_out,
            R.id.sw_pref_ao_settings_sound_chat_sent,
            R.id.sw_pref_ao_settings_sound_chat_received,
            R.id.sw_pref_ao_settings_sound_email_sent,
            R.id.sw_pref_ao_settings_sound_email_received,
            R.id.sw_pref_ao_settings_sound_file_uploaded,
            R.id.sw_pref_ao_settings_sound_file_received,
            R.id.sw_pref_ao_settings_prevent_auto_lock, // this switch is irrelevant on the server side
            R.id.sw_pref_ao_settings_forward_user_account_emails,
            R.id.sw_pref_ao_settings_biometric_authentication
    };

    /**
     * Inflated root kept by findViews; the switches are looked up from it by id in the loops
     * rather than held in fields.
     */
    private View mRoot;

    private ConstraintLayout clDataFormat;
    private ConstraintLayout clVideo;
    private ConstraintLayout clPresenceUpdate;
    private ConstraintLayout clForwardInboundEmails;
    private ConstraintLayout clForwardOutboundEmails;
    private ConstraintLayout clForwardInboundSms;
    private ConstraintLayout clVaultActivityNotification; // Vault Activity Notifications
    private ConstraintLayout clForwardInboundSupportEmails;
    private ConstraintLayout clForwardOutboundSupportEmails;
    private ConstraintLayout clSoundChatSent;
    private ConstraintLayout clSoundChatReceived;
    private ConstraintLayout clSoundEmailSent;
    private ConstraintLayout clSoundEmailReceived;
    private ConstraintLayout clSoundFileUploaded;
    private ConstraintLayout clSoundFileReceived;
    private ConstraintLayout clPreventAutoLock; // this constraint layout is irrelevant on the server side
    private ConstraintLayout clForwardUserAccountEmails;
    private ConstraintLayout clBiometricAuthentication;

    /**
     * Only these four sound switches are kept as fields, because init shows or hides them
     * depending on the platform version.
     */
    private SwitchCompat swSoundChatReceived;
    private SwitchCompat swSoundEmailReceived;
    private SwitchCompat swSoundFileUploaded;
    private SwitchCompat swSoundFileReceived;

    private boolean isUpdatedFromOtherDevice; // set while the switches are refreshed from an update event

    /**
     * Current value of every server-synced key (16 of the 18, without prevent auto lock and
     * biometric authentication); built by initData, updated by onCheckedChanged and sent whole by
     * saveChanges. It stays null until the posted refresh runs, and the change listeners are
     * attached only after that.
     */
    private HashMap<String, Boolean> mSettingsMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first, since every later step dereferences the fields it fills.
        findViews(view);
        setListener();
        init();
        // applyTheme does not read its event argument, so null is enough for the first theming
        // pass.
        applyTheme(null);
        applyUserRights();
    }

    private void findViews(View view) {
        mRoot = view;

        swSoundChatReceived = (SwitchCompat) view.findViewById(R.id.sw_pref_ao_settings_sound_chat_received);
        swSoundEmailReceived = (SwitchCompat) view.findViewById(R.id.sw_pref_ao_settings_sound_email_received);
        swSoundFileUploaded = (SwitchCompat) view.findViewById(R.id.sw_pref_ao_settings_sound_file_uploaded);
        swSoundFileReceived = (SwitchCompat) view.findViewById(R.id.sw_pref_ao_settings_sound_file_received);

        clDataFormat = (ConstraintLayout) view.findViewById(R.id.cl_data_format);
        clVideo = (ConstraintLayout) view.findViewById(R.id.cl_video);
        clPresenceUpdate= (ConstraintLayout) view.findViewById(R.id.cl_presence_updates);
        clForwardInboundEmails = (ConstraintLayout) view.findViewById(R.id.cl_forward_inbound_emails);
        clForwardOutboundEmails = (ConstraintLayout) view.findViewById(R.id.cl_forward_outbound_emails);
        clForwardInboundSms = (ConstraintLayout) view.findViewById(R.id.cl_forward_inbound_sms);
        clVaultActivityNotification = (ConstraintLayout) view.findViewById(R.id.cl_vault_activity_notifications);
        clPreventAutoLock = (ConstraintLayout) view.findViewById(R.id.cl_prevent_auto_lock);
        clForwardInboundSupportEmails = (ConstraintLayout) view.findViewById(R.id.cl_forward_inbound_support_emails);
        clForwardOutboundSupportEmails = (ConstraintLayout) view.findViewById(R.id.cl_forward_outbound_support_emails);
        clForwardUserAccountEmails = (ConstraintLayout) view.findViewById(R.id.cl_forward_user_account_emails);
        clBiometricAuthentication = (ConstraintLayout) view.findViewById(R.id.cl_biometric_authentication);

        clSoundChatSent = (ConstraintLayout) view.findViewById(R.id.cl_sound_chat_sent);
        clSoundEmailSent = (ConstraintLayout) view.findViewById(R.id.cl_sound_email_sent);
        clSoundChatReceived = (ConstraintLayout) view.findViewById(R.id.cl_sound_chat_received);
        clSoundEmailReceived = (ConstraintLayout) view.findViewById(R.id.cl_sound_email_received);
        clSoundFileUploaded = (ConstraintLayout) view.findViewById(R.id.cl_sound_file_uploaded);
        clSoundFileReceived = (ConstraintLayout) view.findViewById(R.id.cl_sound_file_received);
    }

    private void setListener() {
        // On API 26 and above, sound for these four rows is set per notification channel, so
        // tapping a row opens the system settings screen of the matching channel for this app
        // instead of toggling a switch.
        if (Build.VERSION.SDK_INT >= 26) {

            clSoundChatReceived.setOnClickListener(view -> {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                // getActivity() is read when the row is tapped, so the click relies on the
                // fragment still being attached to its activity.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelType.TEXT_CHAT.getChannelId());
                startActivity(intent);
            });

            clSoundEmailReceived.setOnClickListener(view -> {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelType.EMAIL.getChannelId());
                startActivity(intent);
            });

            clSoundFileUploaded.setOnClickListener(view -> {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelType.FILE_UPLOAD.getChannelId());
                startActivity(intent);
            });

            // The file-received row opens the VAULT channel, not a file-upload channel.
            clSoundFileReceived.setOnClickListener(view -> {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelType.VAULT.getChannelId());
                startActivity(intent);
            });
        }
    }

    private void init() {
        // Below API 26 the switches are shown and can be toggled directly. From API 26 they are
        // made INVISIBLE rather than GONE, so the row keeps its layout space and the row click
        // shown above takes over.
        if (Build.VERSION.SDK_INT < 26) {
            swSoundChatReceived.setVisibility(View.VISIBLE);
            swSoundEmailReceived.setVisibility(View.VISIBLE);
            swSoundFileUploaded.setVisibility(View.VISIBLE);
            swSoundFileReceived.setVisibility(View.VISIBLE);
        } else {
            swSoundChatReceived.setVisibility(View.INVISIBLE);
            swSoundEmailReceived.setVisibility(View.INVISIBLE);
            swSoundFileUploaded.setVisibility(View.INVISIBLE);
            swSoundFileReceived.setVisibility(View.INVISIBLE);
        }

        if (PrefsUtils.getAppRequirePin() == false) {
            //case when the app pin is not enabled then the biometric authentication cannot work
            clBiometricAuthentication.setVisibility(View.GONE);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //can authenticate returns the biometric status
            final int canAuthenticate = BiometricManager.from(getActivity()).canAuthenticate();
            if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
                clBiometricAuthentication.setVisibility(View.VISIBLE);
                //set the proper message to the Biometric authentication hint
                String biometricAuthenticationHint = String.format(getLocalisedString(R.string.n_pref_ao_settings_biometric_authentication_subtitle),
                        getString(R.string.app_name));
                TextView tv = ((TextView) mRoot.findViewById(R.id.tv_biometric_authentication));
                tv.setText(biometricAuthenticationHint);
            } else {
                //case when the biometric authentication is not enabled
                clBiometricAuthentication.setVisibility(View.GONE);
            }
        } else {
            //on Build version older than M then BIOMETRIC authentication is not supported
            clBiometricAuthentication.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the server map from the switches' current checked states. It runs only after
     * updatePreferenceSwitchItems has set them from storage, so the map mirrors the stored values.
     */
    private void initData() {
        mSettingsMap = new HashMap<>();

        for (int i = 0; i < PREFERENCES_KEYS.length; i++) {
            if (PREFERENCES_SWITCH_IDS[i] != R.id.sw_pref_ao_settings_prevent_auto_lock
                    && PREFERENCES_SWITCH_IDS[i] != R.id.sw_pref_ao_settings_biometric_authentication) { // don't send prevent auto lock and biometric authentication to server
                SwitchCompat switchItem = (SwitchCompat) mRoot.findViewById(PREFERENCES_SWITCH_IDS[i]);
                mSettingsMap.put(PREFERENCES_KEYS[i], switchItem.isChecked());
            }
        }
    }

    /**
     * Recolors all 18 switches, hidden ones included, using the theme manager from the base
     * fragment.
     */
    @Override
    public void applyTheme(GetCompanyThemeResult event) {
        for (int i = 0; i < PREFERENCES_KEYS.length; i++) {
            SwitchCompat switchItem = (SwitchCompat) mRoot.findViewById(PREFERENCES_SWITCH_IDS[i]);
            Utils.changeSwitchColor(getContext(), switchItem, mThemeManager);
        }
    }

    /**
     * Each rule only sets rows to GONE and never back to VISIBLE, so the rules add up: a row
     * hidden by any rule stays hidden. For example, a client who cannot do system calls loses the
     * video row twice, with the same result.
     */
    @Override
    public void applyUserRights() {
        // hide switches by user rights
        if (mUserController.isClient()) {
            clVideo.setVisibility(View.GONE);
            clForwardInboundEmails.setVisibility(View.GONE);
            clForwardOutboundEmails.setVisibility(View.GONE);
            clForwardInboundSms.setVisibility(View.GONE);
            clForwardInboundSupportEmails.setVisibility(View.GONE);
            clForwardOutboundSupportEmails.setVisibility(View.GONE);
        }

        if (!mUserController.canDoSystemCalls()) {
            clVideo.setVisibility(View.GONE);
        }

        if (!mUserController.canSendMessage()) {
            clForwardOutboundEmails.setVisibility(View.GONE);
            clSoundEmailSent.setVisibility(View.GONE);
        }

        if (mUserController.isVaultAccessTypeNo()) {
            clVaultActivityNotification.setVisibility(View.GONE);
            clSoundFileReceived.setVisibility(View.GONE);
        }

        if (!mUserController.canDoTextChat()) {
            clSoundChatSent.setVisibility(View.GONE);
            clSoundChatReceived.setVisibility(View.GONE);
        }

        // The file-uploaded sound row is hidden only when both hold, no vault access and no right
        // to send messages; either right alone keeps it.
        if (mUserController.isVaultAccessTypeNo()
                && !mUserController.canSendMessage()) {
            clSoundFileUploaded.setVisibility(View.GONE);
        }

        // The user-account-emails row stays for system admins, or for other users when
        // showUamInUserAppSetting allows it.
        if (!mUserController.isSystemAdmin() && !mUserController.showUamInUserAppSetting()) {
            clForwardUserAccountEmails.setVisibility(View.GONE);
        }

        // these switches are always hidden
        clForwardInboundSms.setVisibility(View.GONE);
        clForwardInboundSupportEmails.setVisibility(View.GONE);
        clForwardOutboundSupportEmails.setVisibility(View.GONE);

        // hide presence updates preference
        if (!PrefsUtils.getShowPresenceFlag().equals("Y")) {
            mRoot.findViewById(R.id.sw_display_presence_updates).setVisibility(View.GONE);
        }
        if (!PrefsUtils.getShowPresenceIndicatorFlag().equals("Y")) {
            clPresenceUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting runs the work later on the main thread, after the view has been set up. Filling
        // the switches before setListeners means those setChecked calls reach no listener, so the
        // stored values are not saved and sent straight back.
        mRoot.post(() -> {
            updatePreferenceSwitchItems();
            setListeners();
        });
    }

    /**
     * Sets each switch from the stored boolean for its key, then rebuilds mSettingsMap from the
     * refreshed switches.
     */
    private void updatePreferenceSwitchItems() {
        for (int i = 0; i < PREFERENCES_SWITCH_IDS.length; i++) {
            SwitchCompat switchItem = (SwitchCompat) mRoot.findViewById(PREFERENCES_SWITCH_IDS[i]);
            switchItem.setChecked(PreferencePrefs.getPreferenceSettingById(PREFERENCES_KEYS[i]));
        }
        initData();
    }

    private void setListeners() {
        for (int switchId : PREFERENCES_SWITCH_IDS) {
            SwitchCompat switchItem = (SwitchCompat) mRoot.findViewById(switchId);
            switchItem.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Called when preferences are reported as updated. Once the listeners are attached, setChecked
     * calls onCheckedChanged synchronously whenever a switch's state really changes; the flag is
     * held for the whole refresh so those callbacks neither save nor resend the values just
     * received.
     */
    @Subscribe
    public void onPreferencesUpdated(PreferencedUpdatedEvent event) {
        isUpdatedFromOtherDevice = true;
        updatePreferenceSwitchItems();
        isUpdatedFromOtherDevice = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Finds the index of the toggled switch by a linear scan over the ids, then uses the same
        // index for its key.
        if (!isUpdatedFromOtherDevice) {
            for (int i = 0; i < PREFERENCES_SWITCH_IDS.length; i++) {
                if (PREFERENCES_SWITCH_IDS[i] == compoundButton.getId()) {

                    // Prevent auto lock stays on the device: it is stored locally and applied at
                    // once to the host activity, which is cast to BaseActivity.
                    if (PREFERENCES_SWITCH_IDS[i] == R.id.sw_pref_ao_settings_prevent_auto_lock) {
                        //save the preference for the prevent auto lock
                        PreferencePrefs.savePreferenceSettingById(PREFERENCES_KEYS[i], isChecked);

                        ((BaseActivity) getActivity()).setPreventAutoLockFlag(isChecked);

                    } else {
                        // Biometric authentication is also device-only. It is stored locally and
                        // the first-time prompt is marked as asked, and the return skips the break
                        // below with the same effect.
                        if (PREFERENCES_SWITCH_IDS[i] == R.id.sw_pref_ao_settings_biometric_authentication) {
                            //save the preference for the biometric authentication
                            PreferencePrefs.savePreferenceSettingById(PREFERENCES_KEYS[i], isChecked);

                            //mark the biometric authentication as already asked
                            PublicPrefsUtils.setBiometricFirstAsked();

                            return;
                        } else {
                            // For a server-synced key, a one-item list with just the changed
                            // setting is sent together with the full map.
                            final ArrayList<AppSetting> appSettings = new ArrayList<>();
                            appSettings.add(new AppSetting(String.valueOf(PREFERENCES_KEYS[i]), isChecked));
                            // save preferences locally
                            PreferencePrefs.savePreferenceSettingById(PREFERENCES_KEYS[i], isChecked);
                            // Keeps the map in step with the toggle, so the full map sent next
                            // holds the new value, for example "ao_settings_vault" mapped to false
                            // after switching vault notifications off.
                            mSettingsMap.put(PREFERENCES_KEYS[i], isChecked);

                            // Turning the vault setting on or off also shows or hides the file
                            // access total through FiltersStateManager.
                            if(PREFERENCES_KEYS[i].equals("ao_settings_vault")){
                                FiltersStateManager.getInstance().showFileAccessTotal(isChecked);
                            }

                            // send the changed settings
                            saveChanges(appSettings);
                        }
                    }
                    // Switch ids are unique, so the scan stops at the first match.
                    break;
                }
            }
        }
    }

    /**
     * Passes the current user name, auth token, full settings map and the changed items to
     * AOService.storeUserAppSettings, with the activity as context.
     */
    private void saveChanges(ArrayList<AppSetting> appSettings) {
        AOService.storeUserAppSettings(getActivity(),
                PrefsUtils.getSystemUserName(),
                PrefsUtils.getUserAuthToken(),
                mSettingsMap, appSettings);
    }

    /**
     * Returns true, which reports to BaseFragment that this screen supports the internet state
     * bar.
     */
    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }
}
