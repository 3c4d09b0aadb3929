/*
 * Hosts a ContactActionsFragment in one container and builds its arguments from the launch intent,
 * treating an intent with action "contact_dashboard" as a notification launch. onCreate adds the
 * fragment only on a fresh start; onNewIntent, when the new intent has extras, replaces it and
 * remembers that intent for onBackPressed. A ConverseHistoryDelegate created in onCreate and
 * released in onDestroy reports loaded history pages, which are passed to the fragment in the
 * container. Going back resets the filter for the picked relationship type and restores the type
 * that came in the intent.
 */
package com.fenvonia.ao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.ConverseHistoryDelegate;
import com.fenvonia.ao.eventbus.historyevents.ConvHistoryLoadedEvent;
import com.fenvonia.ao.ui.fragments.ContactActionsFragment;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.filters.FiltersStateManager;

public class ContactActionsActivity extends BaseActivity implements ConverseHistoryDelegate.ConverseHistoryLoadListener {

    /**
     * The intent that last configured the screen; onBackPressed reads its action to decide whether
     * to clear notification state, so onNewIntent must keep it current.
     */
    private Intent intent;
    private ConverseHistoryDelegate mConverseHistoryDelegate;
    /**
     * When present, the picked relationship type is switched to "RELATIONSHIP_OTHER" while this
     * screen is open and set back to this value on back.
     */
    private String mRelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_actions);
        mRelType = getIntent().getStringExtra("ARG_CURRENT_RELATIONSHIP_TYPE");
        String relationName = getIntent().getStringExtra("ARG_RELATION_NAME");
        boolean isGroupRelation = getIntent().getBooleanExtra("ARG_IS_GROUP_RELATION", false);

        if (mRelType != null) {
            PrefsUtils.setPickedRelationshipType("RELATIONSHIP_OTHER");
        }
        Bundle arguments = new Bundle();
        // This branch runs only for non-notification launches, so OPEN_FROM_NOTIFICATION is false
        // here and true in the other branch. Name and group flag are passed only here.
        if (!isOpenFromNotification(getIntent())) {
            arguments.putString("rel_id", getIntent().getStringExtra("rel_id"));
            arguments.putBoolean("is_myself", isMyArea(getIntent()));
            arguments.putBoolean("OPEN_FROM_NOTIFICATION", isOpenFromNotification(getIntent()));
            arguments.putString("ARG_RELATION_NAME", relationName);
            arguments.putBoolean("ARG_IS_GROUP_RELATION", isGroupRelation);
        } else {
            arguments.putString("rel_id", notificationRelId(getIntent()));
            arguments.putBoolean("is_myself", isMyArea(getIntent()));
            arguments.putBoolean("OPEN_FROM_NOTIFICATION", isOpenFromNotification(getIntent()));
        }
        // On recreation the fragment manager restores the existing fragment with its arguments;
        // adding another would put a second fragment in the container.
        if (savedInstanceState == null) {
            ContactActionsFragment fragment = new ContactActionsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_contact_actions_fragment_container, fragment, ContactActionsFragment.class.getSimpleName())
                    .commit();
        }

        intent = getIntent();

        // The activity is both context and listener; the delegate's onCreate here is paired with
        // its onDestroy in onDestroy.
        mConverseHistoryDelegate = new ConverseHistoryDelegate(this, this);
        mConverseHistoryDelegate.onCreate();
    }

    /**
     * The local holds the intent action, not an id; a null action gives false, and only the exact
     * action "contact_dashboard" gives true.
     */
    private boolean isOpenFromNotification(Intent intent) {
        String relId = intent.getAction();
        if (relId == null) return false;
        return relId.equals("contact_dashboard");
    }

    /** Each notification's intent names its relationship; the stored id is only the latest one's. */
    private String notificationRelId(Intent intent) {
        // Falls back to the id stored in preferences when the intent has no "rel_id" extra; the
        // result is null if neither is set.
        String relId = intent.getStringExtra("rel_id");
        return relId != null ? relId : PrefsUtils.getNotificationRelId();
    }

    private boolean isMyArea(Intent intent) {
        // For notification launches the self flag is derived by comparing the relationship id with
        // the solo relationship id from preferences, and a null id gives false. Other launches use
        // the intent's own "is_myself" extra, defaulting to false.
        if (isOpenFromNotification(intent)) {
            String relId = notificationRelId(intent);
            if (relId == null) return false;
            return relId.equals(PrefsUtils.getSoloRelId());
        } else {
            return intent.getBooleanExtra("is_myself", false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle handedExtras = intent.getExtras();
        // An intent without extras changes nothing: the fragment, mRelType and the stored intent
        // stay as they were.
        if (handedExtras != null) {
            mRelType = intent.getStringExtra("ARG_CURRENT_RELATIONSHIP_TYPE");
            if (mRelType != null) {
                PrefsUtils.setPickedRelationshipType("RELATIONSHIP_OTHER");
            }
            Bundle arguments = new Bundle();
            if (!isOpenFromNotification(intent)) {
                arguments.putString("rel_id", intent.getStringExtra("rel_id"));
                arguments.putBoolean("is_myself", isMyArea(intent));
                arguments.putBoolean("OPEN_FROM_NOTIFICATION", isOpenFromNotification(intent));
                arguments.putString("ARG_RELATION_NAME", intent.getStringExtra("ARG_RELATION_NAME"));
                arguments.putBoolean("ARG_IS_GROUP_RELATION", intent.getBooleanExtra("ARG_IS_GROUP_RELATION", false));
            } else {
                arguments.putString("rel_id", notificationRelId(intent));
                arguments.putBoolean("is_myself", isMyArea(intent));
                arguments.putBoolean("OPEN_FROM_NOTIFICATION", isOpenFromNotification(intent));
            }
            // Unlike onCreate, the fragment is always replaced, because the reused activity may
            // now be asked for another relationship.
            ContactActionsFragment fragment = new ContactActionsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_contact_actions_fragment_container, fragment, ContactActionsFragment.class.getSimpleName())
                    .commit();

            this.intent = intent;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConverseHistoryDelegate.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button runs the same back logic, so its resets apply there too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The filter is reset for the type picked before restoring, so with mRelType set the
        // "RELATIONSHIP_OTHER" filter is reset and then mRelType becomes the picked type again.
        FiltersStateManager.getInstance().resetFilter(PrefsUtils.getPickedRelationshipType());
        if (mRelType != null) {
            PrefsUtils.setPickedRelationshipType(mRelType);
        }
        // After a notification launch the dashboard is marked for update and the stored
        // notification id is cleared, so a later launch without "rel_id" does not reuse it.
        if (isOpenFromNotification(intent)) {
            PrefsUtils.setNeedUpdateDashboard(true);
            PrefsUtils.setNotificationRelId(null);
        }
    }


    /**
     * Nothing is done on a full load; only page loads reach the fragment.
     */
    @Override
    public void onConverseHistoryLoaded() {

    }

    @Override
    public void onConverseHistoryPageLoaded() {
        // The container is expected to hold a ContactActionsFragment; nothing happens if no
        // fragment is attached yet.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_contact_actions_fragment_container);
        if (fragment != null) {
            ContactActionsFragment f = (ContactActionsFragment) fragment;
            f.onConvHistoryLoaded(new ConvHistoryLoadedEvent());
        }
    }
}
