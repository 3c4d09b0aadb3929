/*
 * Tracks the resumed activity and the resumed non-dialog fragment through lifecycle callbacks it
 * registers itself, and uses them to start screens for presenters. Most methods build an Intent
 * with string extras and pass it to start, or to startForResult with a fixed request code. Sign-up
 * steps are instead fragments swapped by showStep inside the current activity. startForResult
 * tries a tagged fragment, then the tracked fragment, then the activity, and falls back to a plain
 * start from the Application when no activity is tracked.
 */
package com.fenvonia.ao.clean_architecture.presentation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.SecurityCodeFragment;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.FieldsToVerify;
import com.fenvonia.ao.clean_architecture.presentation.chat.ChatActivity;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.EmailEncryptionFragment;
import com.fenvonia.ao.clean_architecture.presentation.invite.SelectContactsActivity;
import com.fenvonia.ao.clean_architecture.presentation.invite.new_user.NewUserFragment;
import com.fenvonia.ao.clean_architecture.presentation.memo.create.CreateMemoFragment;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.clean_architecture.presentation.move_to_vault.MoveToVaultFragment;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewViewerActivity;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewData;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.QuickEmailActivity;
import com.fenvonia.ao.clean_architecture.presentation.registration.RegistrationFragment;
import com.fenvonia.ao.clean_architecture.presentation.registration.make_registration.RegistrationNowActivity;
import com.fenvonia.ao.clean_architecture.presentation.share.ShareActivity;
import com.fenvonia.ao.clean_architecture.presentation.share.ShareContentBy;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_personal_data.SignUpFragment;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code.SignUpSecureCodeFragment;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_success.SignUpSuccessFragment;
import com.fenvonia.ao.clean_architecture.presentation.subscription.SubscriptionFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateArguments;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.list.VaultVersionedListFragment;
import com.fenvonia.ao.io.models.ShareContent;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.views.AoToast;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.ItemDetailsActivity;
import com.fenvonia.ao.ui.LoginActivity;
import com.fenvonia.ao.ui.MainActivity;
import com.fenvonia.ao.ui.PinCodeActivity;
import com.fenvonia.ao.ui.SendMessageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Opens the app's screens for presenters. It follows the activity and the screen fragment on top:
 * a screen opened for a result answers to that fragment.
 */
public class Router extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Application mApplication;
    /**
     * Weak references let this application-wide object point at the top activity and fragment
     * without keeping them alive. Both start empty, so get() gives null until something resumes.
     */
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    private WeakReference<Fragment> mCurrentFragment = new WeakReference<>(null);

    public Router(Application application) {
        mApplication = application;
        // Only activities created after this registration get their fragments watched, since
        // fragment callbacks are registered in onActivityCreated.
        application.registerActivityLifecycleCallbacks(this);
    }

    public void navigateBack() {
        Activity activity = mCurrentActivity.get();
        if (activity != null) {
            // With no tracked activity nothing happens.
            activity.finish();
        }
    }

    public void navigateToLogin() {
        // NEW_TASK is needed to start from the Application context, and CLEAR_TASK drops every
        // screen of the session so Back can't return to them.
        mApplication.startActivity(new Intent(mApplication, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Opens the main screen in a new task, carrying the extras of the screen it leaves (a notification's target). */
    public void navigateToMain() {
        Activity activity = mCurrentActivity.get();
        Intent intent = new Intent(mApplication, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extras of the tracked activity's launch intent are carried over; with no tracked
        // activity the main screen opens without them.
        if (activity != null && activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        mApplication.startActivity(intent);
    }

    /** Locks the app behind the PIN screen, unless that screen is the one on top already. */
    public void navigateToPinCode() {
        // instanceof is false for null, so with no tracked activity the PIN screen is started
        // through the Application.
        if (!(mCurrentActivity.get() instanceof PinCodeActivity)) {
            start(new Intent(mApplication, PinCodeActivity.class));
        }
    }

    public void navigateToSignUpSecureCode(String email, String promoCode) {
        Bundle args = new Bundle();
        args.putString("ARG_EMAIL", email);
        args.putString("ARG_PROMO_CODE", promoCode);
        // A non-final step goes on the back stack, so Back returns to the previous step.
        showStep(new SignUpSecureCodeFragment(), args, false);
    }

    public void navigateToSignUp(String email, SignUpSecurityCode securityCode, String promoCode) {
        Bundle args = new Bundle();
        args.putString("ARG_EMAIL", email);
        args.putParcelable("ARG_SIGN_UP_SECURE_CODE", securityCode);
        args.putString("ARG_PROMO_CODE", promoCode);
        showStep(new SignUpFragment(), args, false);
    }

    /** Sign-up is done; its last step restarts the app through the teleport link. */
    public void navigateToSplashWIthTeleportLink(String teleportLink) {
        Bundle args = new Bundle();
        args.putString("ARG_TELEPORT_LINK", teleportLink);
        // Final: the whole back stack is popped first and this step isn't added, so Back can't
        // reach the earlier steps.
        showStep(new SignUpSuccessFragment(), args, true);
    }

    public void navigateFromItemDetailsToPreviewView(PreviewData previewData, boolean isOpenFromVault,
                                                     boolean isOpenFromVersionHistory) {
        Bundle bundle = previewBundle(previewData);
        // isOpenFromVault decides which one of ARG_FROM_FILE_INFO or ARG_FROM_EMAIL is set.
        // Request code 64 is also used by navigateFromVersionHistoryToPreviewView, so the receiver
        // can't tell the two apart by code.
        bundle.putBoolean(isOpenFromVault ? "ARG_FROM_FILE_INFO" : "ARG_FROM_EMAIL", true);
        bundle.putBoolean("ARG_FROM_VAULT", isOpenFromVault);
        bundle.putBoolean("ARG_FROM_VERSION_HISTORY", isOpenFromVersionHistory);
        startForResult(new Intent(mApplication, PreviewViewerActivity.class).putExtra("ARG_BUNDLE", bundle), 64, null);
    }

    public void navigateFromQuickEmailToPreviewView(PreviewData previewData) {
        Bundle bundle = previewBundle(previewData);
        bundle.putBoolean("ARG_FROM_QUICK_EMAIL", true);
        // Started without a request code, so no result comes back to the quick email screen.
        start(new Intent(mApplication, PreviewViewerActivity.class).putExtra("ARG_BUNDLE", bundle));
    }

    public void navigateFromChatToPreviewView(PreviewData previewData) {
        Bundle bundle = previewBundle(previewData);
        bundle.putBoolean("ARG_FROM_CHAT", true);
        start(new Intent(mApplication, PreviewViewerActivity.class).putExtra("ARG_BUNDLE", bundle));
    }

    /** The picked relationship's chat. */
    public void navigateToChat() {
        start(new Intent(mApplication, ChatActivity.class));
    }

    /**
     * Opens a history item; the answer (request code 59) goes to the fragment tagged source, or
     * to the screen on top.
     */
    public void navigateToItemDetails(String itemType, Uri uri, String itemId, String source) {
        // A tag that matches no fragment is treated like a null source.
        startForResult(new Intent(mApplication, ItemDetailsActivity.class)
                .putExtra("item_type", itemType)
                .putExtra("_uri", uri)
                .putExtra("ARG_ID", itemId), 59, source);
    }

    public void navigateFromItemDetailsToMessageItemDetails(String msgId) {
        // Opens a message as an item of type "E" without waiting for a result.
        start(new Intent(mApplication, ItemDetailsActivity.class)
                .putExtra("item_type", "E")
                .putExtra("_uri", AoContract.MessageLogContract.buildUri(msgId)));
    }

    public void navigateToQuickEmailForForwardMessage(String subject, String message, String converseId,
                                                      ArrayList<FileInfo> files) {
        Bundle bundle = new Bundle();
        // The forwarded files travel as a Serializable inside a nested bundle under ARG_BUNDLE,
        // next to the plain string extras.
        bundle.putSerializable("ARG_FORWARD_FILES", files);
        start(new Intent(mApplication, QuickEmailActivity.class)
                .putExtra("ARG_FORWARD", true)
                .putExtra("ARG_MSG_SUBJECT", subject)
                .putExtra("ARG_MESSAGE", message)
                .putExtra("ARG_CONVERSE_ID", converseId)
                .putExtra("ARG_BUNDLE", bundle));
    }

    /** The chosen vault files come back under request code 91. */
    public void navigateToVaultWithSelectAttachmentMode() {
        startForResult(new Intent(mApplication, VaultActivity.class)
                .putExtra("ARG_IS_SELECT_ATTACHMENT_MODE", true), 91, null);
    }

    /** The codes mailed for changed account fields; the answer comes back under request code 43. */
    public void navigateFromMyAccountToSecurityCode(FieldsToVerify fieldsToVerify) {
        startForResult(new Intent(mApplication, ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", SecurityCodeFragment.class.getName())
                .putExtra("ARG_FIELDS_TO_VERIFY", fieldsToVerify), 43, null);
    }

    /** A memo (null for a new one); the list hears back under request code 71. */
    public void navigateFromMemoListToMemo(boolean isOpen, Memo memo) {
        startForResult(new Intent(mApplication, ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", CreateMemoFragment.class.getName())
                .putExtra("ARG_MEMO", isOpen ? memo : null), 71, null);
    }

    /** The chosen security level is stored; the screen answers RESULT_OK under request code 80. */
    public void navigateToEmailEncryption() {
        startForResult(new Intent(mApplication, ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", EmailEncryptionFragment.class.getName()), 80, null);
    }

    /** A message to the picked relationship, prefilled (a reply). */
    public void navigateToSendMessage(String subject, String body, String msgType, boolean isReply) {
        start(new Intent(mApplication, SendMessageActivity.class)
                .putExtra("ARG_MSG_SUBJECT", subject)
                .putExtra("ARG_MESSAGE", body)
                .putExtra("ARG_MSG_TYPE", msgType)
                .putExtra("ARG_OPENED_FOR_REPLY", isReply));
    }

    public void navigateFromVaultToPreviewView(PreviewData previewData) {
        Bundle bundle = previewBundle(previewData);
        bundle.putBoolean("ARG_FROM_VAULT", true);
        start(new Intent(mApplication, PreviewViewerActivity.class).putExtra("ARG_BUNDLE", bundle));
    }

    public void navigateFromVersionHistoryToPreviewView(PreviewData previewData) {
        Bundle bundle = previewBundle(previewData);
        bundle.putBoolean("ARG_FROM_VAULT", true);
        bundle.putBoolean("ARG_FROM_VERSION_HISTORY", true);
        // This route uses the same request code 64 as the item details route, with both
        // ARG_FROM_VAULT and ARG_FROM_VERSION_HISTORY set to true.
        startForResult(new Intent(mApplication, PreviewViewerActivity.class).putExtra("ARG_BUNDLE", bundle), 64, null);
    }

    public void navigateFromOfflineFilesToPreviewView(PreviewData previewData) {
        Bundle bundle = previewBundle(previewData);
        bundle.putBoolean("ARG_FROM_MANAGED_OFFLINE_FILES", true);
        start(new Intent(mApplication, PreviewViewerActivity.class).putExtra("ARG_BUNDLE", bundle));
    }

    /** The info of a vault file or folder; the vault hears of changes under request code 11. */
    public void navigateFromVaultToFileInfo(String fileId, boolean isFolder) {
        startForResult(new Intent(mApplication, ItemDetailsActivity.class)
                .putExtra("item_type", isFolder ? "D" : "F")
                .putExtra("_uri", AoContract.FileAccessLogContract.buildVaultFileUri(fileId))
                .putExtra("ARG_FROM_VAULT", true), 11, null);
    }

    public void navigateFromVaultToVersionHistory(VaultFile file) {
        // Opens the version list for the file by its id and name; the answer comes back under
        // request code 11, the same code as file info.
        startForResult(new Intent(mApplication, ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", VaultVersionedListFragment.class.getName())
                .putExtra("ARG_FILE_ID", file.getId())
                .putExtra("ARG_FILE_NAME", file.getName()), 11, null);
    }

    /** The id of the file with its new version comes back under request code 62 as ARG_FILE_ID. */
    public void navigateFromFileInfoToVersionedCreated(VaultVersionedCreateArguments arguments) {
        startForResult(new Intent(mApplication, ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", VaultVersionedCreateFragment.class.getName())
                .putExtra("ARG_VAULT_VERSIONED_CREATE_ARGUMENTS", arguments), 62, null);
    }

    /** Lets the user pick which attachments of the email or chat item go into the relationship's vault. */
    public void navigateFromItemDetailsToMoveToVault(String converseId, String converseType, String relId,
                                                     ArrayList<FileInfo> files) {
        // Started without a result, so the calling screen hears nothing back through
        // onActivityResult.
        start(new Intent(mApplication, ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", MoveToVaultFragment.class.getName())
                .putExtra("ARG_CONVERSE_ID", converseId)
                .putExtra("ARG_CONVERSE_TYPE", converseType)
                .putExtra("ARG_REL_ID", relId)
                .putExtra("ARG_FILES", files));
    }

    /** Hands files to a screen of the app as if they were shared into it from another app. */
    public void navigateToShare(ShareContentBy shareBy, ShareContent content) {
        start(new Intent(mApplication, ShareActivity.class)
                .putExtra("ARG_SHARE_BY", shareBy)
                .putExtra("ARG_SHARED_OBJECT", content)
                .putExtra("ARG_OPEN_FROM_SHARE", true));
    }

    public void navigateToSubscription() {
        start(new Intent(mApplication, ActionActivity.class).putExtra("ACTION_CLASS_NAME", SubscriptionFragment.class.getName()));
    }

    /** The registration state of a personal account, with the way to the registration page. */
    public void navigateToRegistration() {
        start(new Intent(mApplication, ActionActivity.class).putExtra("ACTION_CLASS_NAME", RegistrationFragment.class.getName()));
    }

    /** The registration page answers under request code 202. */
    public void navigateToRegistrationNow() {
        startForResult(new Intent(mApplication, RegistrationNowActivity.class), 202, null);
    }

    /**
     * The picked contacts come back under request code 54; from the main screen they are invited to
     * a new relationship instead.
     */
    public void navigateToSelectContactsActivity(InviteContactSourceType sourceType) {
        startForResult(new Intent(mApplication, SelectContactsActivity.class)
                .putExtra("ARG_INVITE_CONTACT_TYPE", sourceType)
                .putExtra("ARG_PICK_CONTACTS", !(mCurrentActivity.get() instanceof MainActivity)), 54, null);
    }

    /** A new contact, as navigateToSelectContactsActivity, under request code 55. */
    public void navigateToNewUserActivity() {
        startForResult(new Intent(mApplication, ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", NewUserFragment.class.getName())
                .putExtra("ARG_PICK_CONTACTS", !(mCurrentActivity.get() instanceof MainActivity)), 55, null);
    }

    /**
     * The video call screen runs on a call engine that is not part of this build (see README): a plain
     * stand-in that tells the user so.
     */
    public void navigateToCallScreen(boolean isAnsweredCall) {
        AoToast.makeText(mApplication, R.string.call_screen_unavailable, Toast.LENGTH_LONG).show();
    }

    /**
     * Every preview route puts the item list and the chosen position, the latter as a string,
     * under these two keys; callers then add their own origin flags.
     */
    private Bundle previewBundle(PreviewData previewData) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ARG_PREVIEW_LIST", previewData.getItems());
        bundle.putString("ARG_PREVIEW_CHOSEN_POSITION", previewData.getPositionOfChosenFile());
        return bundle;
    }

    /** Replaces the current step of a one-screen flow; a final step can't be left back to the earlier ones. */
    private void showStep(Fragment fragment, Bundle args, boolean isFinal) {
        Activity activity = mCurrentActivity.get();
        // With no activity on top, or one that isn't a FragmentActivity, the step does nothing.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        if (isFinal) {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, so
            // earlier steps can't come back.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragment.setArguments(args);
        // The step replaces whatever fills android.R.id.content, the activity's root content view.
        FragmentTransaction transaction = manager.beginTransaction().replace(android.R.id.content, fragment);
        if (!isFinal) {
            // Back stack entries are named by the fragment class's simple name.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commit();
    }

    private void start(Intent intent) {
        Activity activity = mCurrentActivity.get();
        if (activity != null) {
            // From an activity the new screen joins that activity's task. From the Application
            // NEW_TASK is required, and addFlags changes the passed Intent itself.
            activity.startActivity(intent);
        } else {
            mApplication.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void startForResult(Intent intent, int requestCode, String fragmentTag) {
        Activity activity = mCurrentActivity.get();
        // The tag is looked up only when a FragmentActivity is on top; otherwise the tracked
        // fragment is the candidate.
        Fragment fragment = fragmentTag != null && activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragmentTag) : null;
        if (fragment == null) {
            fragment = mCurrentFragment.get();
        }
        // The candidate is used only while it is added to the tracked activity. A fragment
        // remembered from an activity below, still added there, is skipped, so the request starts
        // from the top activity instead. With no tracked activity the screen starts without a
        // result.
        if (fragment != null && fragment.isAdded() && fragment.getActivity() == activity) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            start(intent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the tracked activity, so it is always the one resumed last.
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity is cleared only if it is still the tracked one; destroying a lower activity
        // leaves the top one in place.
        if (mCurrentActivity.get() == activity) {
            mCurrentActivity.clear();
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
        // Dialogs are skipped, so a result request goes to the screen under the dialog.
        if (!(fragment instanceof DialogFragment)) {
            mCurrentFragment = new WeakReference<>(fragment);
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment fragment) {
        // Cleared only when the destroyed fragment is the tracked one.
        if (mCurrentFragment.get() == fragment) {
            mCurrentFragment.clear();
        }
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
