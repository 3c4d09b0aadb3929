/*
 * Drives a contact dashboard screen with a row of contact actions, a paged list of recent events,
 * a leave or delete control and a favorite and info menu. It has two modes: the user's own area,
 * chosen by the "is_myself" argument, and a picked relationship. onAttach reads the mode and
 * onCreate resolves the relationship id, cancels that relationship's notifications, injects the
 * presenter and attaches this fragment as its view. The presenter then calls back through the
 * ContactActionDashboardView methods to build and fill the adapter. PrefsUtils carries shared
 * state between screens, such as the picked relationship id and name and the dashboard update
 * flags. Leaving goes from a confirm dialog, through a second warning dialog and a server call, to
 * an event that clears local rows and finishes the activity.
 */
package com.fenvonia.ao.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryService;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;
import com.fenvonia.ao.clean_architecture.presentation.chat.ChatActivity;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.email_delete.ConverseHistoryDeleteEmailDelegate;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardType;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.OnDashboardActionListener;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard.ContactActionDashboardPresenter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard.ContactActionDashboardView;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard.ContactDashboardAdapter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventItem;
import com.fenvonia.ao.clean_architecture.presentation.di.module.dashboard.DashboardModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.memo.list.MemoListActivity;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.QuickEmailActivity;
import com.fenvonia.ao.clean_architecture.presentation.relationship.RelationshipInfoObservable;
import com.fenvonia.ao.clean_architecture.presentation.relationship.RelationshipInfoObserver;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.RelationshipSettingsActivity;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.eventbus.historyevents.ConvHistoryLoadedEvent;
import com.fenvonia.ao.eventbus.relationshipevents.ExitFromRelationshipEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.firebase.FCMType;
import com.fenvonia.ao.io.models.relations.ApiRelationship;
import com.fenvonia.ao.io.models.relations.RelationshipTypes;
import com.fenvonia.ao.provider.AoAsyncQueryHandler;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.HistoryActivity;
import com.fenvonia.ao.ui.MainActivity;
import com.fenvonia.ao.ui.OfficeToolsActivity;
import com.fenvonia.ao.ui.OnMainActivityActionListener;
import com.fenvonia.ao.ui.delegate.RelationshipFavoriteIndexDelegate;
import com.fenvonia.ao.ui.fragments.base.BaseRelActionFragment;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.ui.views.IconedTextView;
import com.fenvonia.ao.ui.views.contactactionslayout.ContactActionsLayout;
import com.fenvonia.ao.ui.views.contactactionslayout.FlingEndDetectedRecyclerView;
import com.fenvonia.ao.utils.AONotificationManager;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.RequestPermissionHelper;
import com.fenvonia.ao.utils.SystemFeatureController;
import com.fenvonia.ao.utils.eventdescriptor.EventDescriptor;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

/**
 * One instance serves as the listener for the action layout, the leave button, relationship info
 * changes, the email delete delegate, the presenter's view calls and the adapter's dashboard
 * callbacks.
 */
public class ContactActionsFragment extends BaseRelActionFragment implements View.OnClickListener, ContactActionsLayout.OnActionClickListener,
        RelationshipInfoObserver,ConverseHistoryDeleteEmailDelegate.ConverseHistoryDeleteEmail, ContactActionDashboardView, OnDashboardActionListener {

    private LinearLayout mLlLeaveRelationships;
    private HelveticaNeueTextView mHtvLeaveRelationships;
    /**
     * Null until onCreateOptionsMenu runs. It stays disabled until relationship info has loaded,
     * and changeDeleteRelButtons disables it again.
     */
    private MenuItem mMiInfo;

    /**
     * Null until the injection in onCreate, so no presenter call may come before that.
     */
    @Inject
    ContactActionDashboardPresenter presenter;

    /**
     * Set in onAttach, which runs before onCreate, so every mode branch in onCreate already sees
     * the right value; a missing argument means false.
     */
    private boolean isInMyArea;
    /**
     * Holds the solo relationship id in the own area, otherwise the "rel_id" argument, or the last
     * picked id when that argument is absent.
     */
    private String mRelationshipId;
    private ContactActionsLayout mCalLinear;
    /**
     * Rebuilt by applyUserRights, passed to the adapter in initAdapter and shrunk by
     * setContactActionVisibility. Its entries are ContactActionsLayout action keys.
     */
    private Set<Integer> mDisabledContactActions;
    /**
     * Zero switches the leave labels and dialogs to delete wording. It is set from the loaded user
     * count and forced to zero by changeDeleteRelButtons.
     */
    private int mOtherUsersInRelationship;
    /**
     * Created only outside the own area, like the observer below, so every use of either is
     * guarded by !isInMyArea.
     */
    private RelationshipFavoriteIndexDelegate mFavoriteIndexDelegate;
    private RelationshipInfoObservable mRelationshipChangeObserver;
    /**
     * Null until relationship info loads. Until then isGroupRelation gets null, and onClick(View)
     * treats the relationship as a single contact.
     */
    private String mRelationType;
    private boolean isOpenFromNotification;
    private boolean isGroupRel;
    private TextView mTvEmptyMessage;
    private FlingEndDetectedRecyclerView mFedRvEvents;
    private ContactDashboardAdapter adapter;
    /**
     * Only set in the own area when hosted by MainActivity; otherwise it stays null and
     * displayUnreadIndex does nothing.
     */
    private OnMainActivityActionListener onMainActivityActionListener;
    private ConverseHistoryDeleteEmailDelegate converseHistoryDeleteEmailDelegate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() must be non-null here, because every mode of this fragment reads its
        // arguments.
        this.isInMyArea = getArguments().getBoolean("is_myself");
        if (isInMyArea) {
            if (getActivity() instanceof MainActivity) {
                // The host type is checked on getActivity(), while the cast is applied to the
                // context, so the attaching context must implement OnMainActivityActionListener.
                this.onMainActivityActionListener = (OnMainActivityActionListener) context;
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        if (isInMyArea) {
            // The own area always uses the solo relationship and never writes the picked id here.
            this.mRelationshipId = PrefsUtils.getSoloRelId();
        } else {
            this.mRelationshipId = getArguments().getString("rel_id");
            // An explicit id wins and becomes the picked id for the screens launched later.
            // Without one, the last picked id is reused, and it may still be null.
            if (mRelationshipId != null) {
                PrefsUtils.setPickedRelationshipId(mRelationshipId);
            } else {
                this.mRelationshipId = PrefsUtils.getPickedRelationshipId();
            }
            // The favorite delegate and the observer subscription are released in onDestroy under
            // the same !isInMyArea condition.
            this.mFavoriteIndexDelegate = new RelationshipFavoriteIndexDelegate(mRelationshipId);
            this.mFavoriteIndexDelegate.onCreate(this);
            this.mRelationshipChangeObserver = RelationshipInfoObservable.getInstance();
            this.mRelationshipChangeObserver.subscribe(this);
        }
        isOpenFromNotification = getArguments().getBoolean("OPEN_FROM_NOTIFICATION");
        isGroupRel = getArguments().getBoolean("ARG_IS_GROUP_RELATION");
        // In the own area this stores the solo id as picked. For others it repeats what the
        // argument branch above may already have done.
        if (isOpenFromNotification) {
            PrefsUtils.setPickedRelationshipId(mRelationshipId);
        }
        // Runs after the id is resolved, because closeNotificationRelatedToRelId returns early on
        // a null id.
        closeNotificationRelatedToRelId();
        converseHistoryDeleteEmailDelegate = new ConverseHistoryDeleteEmailDelegate(this, mLocalisationManager, this);
        // Paired with onDetach in onDestroy.
        converseHistoryDeleteEmailDelegate.onAttach();
        // Client users get the client dashboard type, and all others get the contact dashboard
        // type, and the choice goes into the DashboardModule built on the next line.
        final DashboardType dashboardType = mUserController.isClient() ? DashboardType.CLIENT_CONTACT_DASHBOARD : DashboardType.CONTACT_DASHBOARD;
        ((AOApplication)getActivity().getApplication()).getApplicationComponent().plusDashboardComponent(new DashboardModule(new EventDescriptor(context()), dashboardType, mRelationshipId)).inject(this);
        // Must follow the injection on the line above, because the presenter field is null until
        // then.
        presenter.attachView(this);
    }

    private void closeNotificationRelatedToRelId() {
        // Without a relationship id there is no notification id to derive, so nothing is
        // cancelled.
        if (mRelationshipId == null) {
            return;
        }
        // Below API 24 one notification id exists per FCM type, built by appending the type index
        // to the relationship id as text, as the notifications are posted; for example id "42"
        // with index 3 gives 423. A number too long for an int wraps, as it does when posted.
        if (Build.VERSION.SDK_INT < 24) {
            // Cancels one id for each FCMType value, so the number of ids cancelled equals the
            // number of enum values.
            for (FCMType fcmType : FCMType.values()) {
                ApplicationUtils.getNotificationManager(getActivity()).cancelNotification(AONotificationManager.composeNotificationId(mRelationshipId, fcmType.getIndex()));
            }
        } else {
            final String id = mRelationshipId;
            // The id string must be a decimal integer, or new BigInteger throws
            // NumberFormatException. intValue keeps only the low 32 bits.
            ApplicationUtils.getNotificationManager(getActivity()).cancelNotification(new BigInteger(id).intValue());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the views must be found before the list setup, the listeners and
        // applyUserRights use them, and the layout manager is set before the presenter later
        // attaches an adapter.
        findViews(view);
        initListComponents();
        setListeners(view);
        init(view);
        // The event argument is ignored by applyTheme, so passing null is enough to apply the
        // fixed colour.
        applyTheme(null);
        applyUserRights();
    }

    private void findViews(View view) {
        mTvEmptyMessage = view.findViewById(R.id.tv_contact_actions_empty_message);
        mCalLinear = view.findViewById(R.id.cal_linear);
        mFedRvEvents = view.findViewById(R.id.fedrv_contact_actions_last_events);
        mLlLeaveRelationships = view.findViewById(R.id.ll_contact_actions_leave_relationships);
        mHtvLeaveRelationships = view.findViewById(R.id.htv_contact_actions_leave_relationships);
    }

    private void setListeners(View view) {
        mCalLinear.setOnActionClickListener(this);
        mHtvLeaveRelationships.setOnClickListener(this);
        // Runs on every layout pass until it removes itself, which happens only once the list
        // holds exactly one item and that item's view has been laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = view.getViewTreeObserver();
                // The observer is fetched again because the one captured at registration can die
                // when the view is re-attached, and calling remove on a dead observer throws.
                if (obs.isAlive()) {
                    RecyclerView rvEvents = mFedRvEvents;
                    RecyclerView.Adapter adapter = rvEvents.getAdapter();
                    RecyclerView.LayoutManager layoutManager = rvEvents.getLayoutManager();

                    // With more or fewer items the message is left where it is and the listener
                    // keeps running.
                    if ((adapter != null) && (adapter.getItemCount() == 1)) {
                        View child = layoutManager.getChildAt(0);

                        if (child != null) {
                            // Center the empty message in the space below the only RecyclerView item:
                            int first = child.getBottom();
                            int last = mFedRvEvents.getBottom();
                            int childHeight = last - first;

                            // For example, a child bottom of 200 and a list bottom of 1000 give a
                            // height of 800 and a middle of 600. A 40 px tall message then gets y
                            // = 580.
                            int middle = first + childHeight / 2;

                            mTvEmptyMessage.setY(middle - (mTvEmptyMessage.getHeight() / 2));
                            obs.removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            }
        });
    }

    private void initListComponents() {
        if(isInMyArea){
            // The own area drops the list's margins. The cast assumes the list sits directly in a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFedRvEvents.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            mFedRvEvents.setLayoutParams(layoutParams);
        }
        // Vertical and not reversed, so index 0 is the top row the adapter refreshes on connection
        // changes.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mFedRvEvents.setLayoutManager(layoutManager);
    }

    private void init(View view) {
        final IconedTextView itvLeaveRelationships = view.findViewById(R.id.itv_contact_actions_leave_relationships);
        // The icon view draws its glyph from the app's icon typeface, so it needs that typeface
        // set.
        itvLeaveRelationships.setTypeface(AOApplication.getIconedStayPrivateTypeface(getContext()));
    }

    @Override
    public void applyTheme(GetCompanyThemeResult event) {
        // Uses a fixed red from resources whatever the company theme is, so the leave label always
        // reads as destructive.
        int color = ContextCompat.getColor(getActivity(), R.color.scheme_color_red);
        mThemeManager.applyTextColor(color, mHtvLeaveRelationships);
    }

    @Override
    public void applyUserRights() {
        super.applyUserRights();
        // The set is rebuilt on every call. Its entries are the action keys handled in onClick(int).
        mDisabledContactActions = new HashSet<>();

        // The own area hides chat, email and vault, and hides memo only when the user cannot
        // create memos. Other relationships always hide memo and the personal vault.
        if (isInMyArea) {
            mDisabledContactActions.add(ContactActionsLayout.LIVE_VIDEO);
            mDisabledContactActions.add(ContactActionsLayout.TEXT_CHAT);
            mDisabledContactActions.add(ContactActionsLayout.EMAIL);
            mDisabledContactActions.add(ContactActionsLayout.VAULT);

            if (mUserController.isVaultAccessTypeReadOnly()) mDisabledContactActions.add(ContactActionsLayout.VAULT);

            if (!mUserController.canCreateMemo()) mDisabledContactActions.add(ContactActionsLayout.MEMO);
        } else {
            mDisabledContactActions.add(ContactActionsLayout.MEMO);
            mDisabledContactActions.add(ContactActionsLayout.PERSONAL_VAULT);
        }

        //Handles conditions for hiding unintended/turn off services
        if (!SystemFeatureController.hasMicrophoneFeature(getActivity())) mDisabledContactActions.add(ContactActionsLayout.RECORDING);

        // Recording is hidden when either the device has no microphone or the user lacks the
        // right; adding the same key twice is harmless in a set.
        if (!mUserController.canRecordVoiceMsg()) mDisabledContactActions.add(ContactActionsLayout.RECORDING);

        if (!mUserController.canDoSystemCalls()) mDisabledContactActions.add(ContactActionsLayout.LIVE_VIDEO);

        if (!mUserController.canDoTextChat()) mDisabledContactActions.add(ContactActionsLayout.TEXT_CHAT);

        if (!mUserController.canSendMessage()) mDisabledContactActions.add(ContactActionsLayout.EMAIL);

        // No vault access hides both vault actions, whichever mode is active.
        if (mUserController.isVaultAccessTypeNo()) {
            mDisabledContactActions.add(ContactActionsLayout.VAULT);
            mDisabledContactActions.add(ContactActionsLayout.PERSONAL_VAULT);
        }

        if (!mUserController.canScheduleMeeting()) mDisabledContactActions.add(ContactActionsLayout.SCHEDULE);

        // Clients never see the leave control, and neither does the own area;
        // onRelationshipInfoLoaded also hides it there.
        if ((mUserController.isClient()) || (isInMyArea)) {
            mLlLeaveRelationships.setVisibility(View.GONE);
        }

        // The call action is removed in every case, whatever the user's rights.
        mDisabledContactActions.add(ContactActionsLayout.LIVE_VIDEO);
        // For example, a non-client in another relationship who lacks chat rights ends with MEMO,
        // PERSONAL_VAULT, TEXT_CHAT and LIVE_VIDEO removed.
        mCalLinear.removeActions(mDisabledContactActions);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only other relationships get the favorite and info menu, which matches the isInMyArea
        // branch in onCreateOptionsMenu.
        if (!isInMyArea) {
            setHasOptionsMenu(true);
        }
        // Starts the presenter's first load; the adapter is only created when the presenter later
        // calls initAdapter.
        presenter.viewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check must come before closeNotificationRelatedToRelId below cancels them. An
        // active notification whose id string equals the relationship id means new events, so they
        // are refreshed and the dashboard is flagged for update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String notId : ApplicationUtils.getNotificationManager(getActivity()).getActiveNotificationId()) {
                if (notId.equals(mRelationshipId)) {
                    ConverseHistoryService.refreshEvents(getActivity());
                    PrefsUtils.setNeedUpdateContactDashboard(true);
                    break;
                }
            }
        }

        closeNotificationRelatedToRelId();

        // A screen opened from a notification both refreshes and flags an update. Other
        // relationships refresh on every resume, and the own area refreshes only through the
        // notification check above.
        if (isOpenFromNotification) {
            ConverseHistoryService.refreshEvents(getActivity());
            PrefsUtils.setNeedUpdateContactDashboard(true);
        } else if (!isInMyArea) {
            ConverseHistoryService.refreshEvents(getActivity());
        }

        // A one-shot flag: it is cleared right after the reload so the next resume does not reload
        // again.
        if (PrefsUtils.needUpdateDashboardWhenOpen()) {
            presenter.reloadEvents(false);
            PrefsUtils.setNeedUpdateDashboardWhenOpen(false);
        }

        // Reload relationship info
        if (PrefsUtils.getPickedRelationshipId() != null) reloadRelationshipInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, where the favorite delegate and the subscription exist only outside
        // the own area.
        if (!isInMyArea) {
            mFavoriteIndexDelegate.onDestroy();
            mRelationshipChangeObserver.unsubscribe(this);
        }
        converseHistoryDeleteEmailDelegate.onDetach();
        // Detaching the presenter last keeps it attached while the delegate above shuts down.
        presenter.detachView();
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_relationship, menu);
        this.mMiInfo = menu.findItem(R.id.menu_item_info);
        final MenuItem menuItemFavorite = menu.findItem(R.id.menu_item_favorite);

        if (isInMyArea) {
            menuItemFavorite.setVisible(false);
            mMiInfo.setVisible(false);
        } else {
            mMiInfo.setIcon(Drawing.createDrawableSelector(getActivity(), R.drawable.ic_info_outline, mThemeManager.getColorDisabled(), mThemeManager.getColor()));

            // The menu can be created before or after the info arrives. If the info is already
            // loaded the item stays enabled; otherwise onRelationshipInfoLoaded enables it later.
            if (!isRelationshipInfoLoaded()) {
                this.mMiInfo.setEnabled(false);
            }

            // The delegate takes over the favorite item's state and colours.
            mFavoriteIndexDelegate.onOptionsMenuCreated(menuItemFavorite, mThemeManager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items return false so the hosting activity or other fragments can handle them.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_favorite: {
                mFavoriteIndexDelegate.onFavoriteMenuItemSelected();
                break;
            }
            case R.id.menu_item_info: {
                final Intent intent = new Intent(getActivity(), RelationshipSettingsActivity.class);
                // The settings screen gets the relationship explicitly, not through the picked id
                // in PrefsUtils.
                intent.putExtra("rel_id", mRelationshipId);
                startActivity(intent);
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Codes 15 (group) and 17 (single contact) come from the first confirm dialog in
            // onClick(View). A result code of 1 opens a second warning.
            case 15:
            case 17: {
                if (resultCode == 1) {
                    DialogArgumentsBuilder argumentsBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);

                    // With nobody else left the title warns of deletion, otherwise of removal;
                    // both use the same message and buttons.
                    if (mOtherUsersInRelationship == 0) {
                        argumentsBuilder
                                .setTitle(R.string.n_delete_relationship_warning_title)
                                .setMessage(R.string.n_remove_relationship_warning_message)
                                .setPositiveButtonMessage(R.string.misc_confirm)
                                .setNegativeButtonMessage(R.string.misc_cancel);
                    } else {
                        argumentsBuilder
                                .setTitle(R.string.n_remove_relationship_warning_title)
                                .setMessage(R.string.n_remove_relationship_warning_message)
                                .setPositiveButtonMessage(R.string.misc_confirm)
                                .setNegativeButtonMessage(R.string.misc_cancel);
                    }

                    final AlertDialogFragment alertFragment = new AlertDialogFragment();
                    alertFragment.setArguments(argumentsBuilder.getArguments());
                    // Target code 16 routes the second dialog's answer to the case below.
                    alertFragment.setTargetFragment(this, 16);
                    alertFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
                }
                break;
            }

            case 16: {
                if (resultCode == 1) {
                    // The progress shown here is dismissed in onUserRemovedFromRelation. The
                    // signed-in user name is passed in both user positions of the call.
                    ProgressManager.show(getActivity());
                    AOService.removeUserFromRelation(getActivity(),
                            PrefsUtils.getSystemUserName(),
                            PrefsUtils.getUserAuthToken(),
                            PrefsUtils.getSystemUserName(),
                            this.mRelationshipId);
                }
                break;
            }

            // Comes back from the quick email screen started with code 95 in onClick(int).
            case 95: {
                if (resultCode == Activity.RESULT_OK) {
                    showSucceededMessage(getLocalisedString(R.string.n_quick_email_success));
                }
                break;
            }
            case 57: {
                if(resultCode == 1) {
                    // The confirmation is passed on to the delegate, which performs the email
                    // delete.
                    converseHistoryDeleteEmailDelegate.deleteEmail();
                }
                break;
            }
            case 59: {
                // The presenter is told whether the details screen returned RESULT_OK, and the
                // pending dashboard update flag is cleared.
                presenter.itemDetailsResultReturned(resultCode == Activity.RESULT_OK);
                PrefsUtils.setNeedUpdateContactDashboard(false);
                break;
            }

            // History (75) and vault (202) screens trigger a reload on any result code, because
            // either may have changed the events.
            case 75:
            case 202: {
                presenter.reloadEvents(false);
                break;
            }
            default: {
                // Unhandled codes fall through to the base fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    protected void onDisconnectedState() {
        // Disconnection is passed to the action layout, the adapter's first row, the presenter and
        // the delete delegate. This requires initAdapter to have already run, because the adapter
        // is used directly.
        mCalLinear.setConnectionState(false);
        adapter.setConnectionState(false);
        adapter.notifyItemChanged(0);
        presenter.setInternetConnected(false);
        converseHistoryDeleteEmailDelegate.setInternetConnected(false);
    }

    @Override
    protected void onConnectedState() {
        // The reverse of onDisconnectedState, updating the same four receivers.
        mCalLinear.setConnectionState(true);
        adapter.setConnectionState(true);
        adapter.notifyItemChanged(0);
        presenter.setInternetConnected(true);
        converseHistoryDeleteEmailDelegate.setInternetConnected(true);
    }

    @Override
    public void onClick(View v) {
        // Only the leave label is handled; other views registered with this listener do nothing.
        if (v.getId() == R.id.htv_contact_actions_leave_relationships) {
            int titleId = 0;
            int message = 0;
            int buttonString = 0;
            int actionCode = 0;

            // A group with nobody else left offers delete, a group with others offers leave, and a
            // single contact always offers delete. Groups use code 15 and contacts use code 17.
            if (RelationshipTypes.isGroupRelation(mRelationType)) {
                if (mOtherUsersInRelationship == 0) {
                    titleId = R.string.n_confirm_delete_group_title;
                    message = R.string.n_confirm_delete_group_message;
                    buttonString = R.string.misc_delete;
                } else {
                    titleId = R.string.n_confirm_leave_group_title;
                    message = R.string.n_confirm_leave_group_message;
                    buttonString = R.string.misc_leave;
                }
                actionCode = 15;
            } else {
                titleId = R.string.n_confirm_delete_contact_title;
                message = R.string.n_confirm_delete_contact_message;
                buttonString = R.string.misc_delete;
                actionCode = 17;
            }

            String localisedMessage = getLocalisedString(message);

            // The localised message is expected to hold a format slot for the picked relationship
            // name.
            String messageFormatted = String.format(localisedMessage, PrefsUtils.getPickedRelationshipName());
            final DialogArgumentsBuilder argumentsBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
            argumentsBuilder
                    .setTitle(titleId)
                    .setMessage(messageFormatted)
                    .setPositiveButtonMessage(buttonString)
                    .setNegativeButtonMessage(R.string.misc_cancel);

            final AlertDialogFragment alertFragment = new AlertDialogFragment();
            alertFragment.setArguments(argumentsBuilder.getArguments());
            // The request code is read back in onActivityResult to pick the second warning dialog.
            alertFragment.setTargetFragment(this, actionCode);
            alertFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
        }
    }

    @Override
    public void onClick(int index) {
        // The launched screens read the picked id and name from PrefsUtils, so the own area stores
        // its solo values before any launch.
        if (isInMyArea) {
            PrefsUtils.setPickedRelationshipName(getLocalisedString(R.string.nav_my_office));
            PrefsUtils.setPickedRelationshipId(PrefsUtils.getSoloRelId());
        }

        // Used only by the recording case; the other cases build their own intents.
        final Intent intent = new Intent(getActivity(), ActionActivity.class);
        switch (index) {
            case ContactActionsLayout.TEXT_CHAT: {
                startActivity(new Intent(getActivity(), ChatActivity.class));
                break;
            }
            case ContactActionsLayout.LIVE_VIDEO: {
                // Camera, audio and storage must all be granted before the call screen opens;
                // otherwise they are requested with code 1001.
                if (RequestPermissionHelper.isPermissionGranted(getActivity(),
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    mRouter.navigateToCallScreen(false);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                }
                break;
            }
            case ContactActionsLayout.EMAIL: {
                // An active account flag of "N" blocks both email and recording with a dialog; a
                // null flag lets the action through.
                if (PrefsUtils.getAccountActive() != null && PrefsUtils.getAccountActive().equals("N")) {
                    showAccountInactiveDialog();
                    return;
                }
                Intent quickEmailIntent = new Intent(getActivity(), QuickEmailActivity.class);
                quickEmailIntent.putExtra("ARG_FROM_DASHBOARD", true);
                // Started with code 95 so onActivityResult can show the success message.
                startActivityForResult(quickEmailIntent, 95);
                break;
            }
            case ContactActionsLayout.RECORDING: {
                if (PrefsUtils.getAccountActive() != null && PrefsUtils.getAccountActive().equals("N")) {
                    showAccountInactiveDialog();
                    return;
                }
                intent.putExtra("ACTION_CLASS_NAME", RecordVoiceFragment.class.getName());
                startActivity(intent);
               break;
            }
            case ContactActionsLayout.VAULT: {
                // Both vault actions open the same activity with code 202, which reloads events on
                // return.
                startActivityForResult(new Intent(getActivity(), VaultActivity.class), 202);
                break;
            }
            case ContactActionsLayout.PERSONAL_VAULT: {
                startActivityForResult(new Intent(getActivity(), VaultActivity.class), 202);

                break;
            }
            case ContactActionsLayout.SCHEDULE: {
                startActivity(new Intent(getActivity(), OfficeToolsActivity.class));
                break;

            }

            case ContactActionsLayout.MEMO: {
                startActivity(new Intent(getActivity(), MemoListActivity.class));
                break;
            }
            case ContactActionsLayout.HISTORY: {
                if (isInMyArea) {
                    PrefsUtils.setPickedRelationshipId(PrefsUtils.getSoloRelId());
                    PrefsUtils.setPickedRelationshipName(getLocalisedString(R.string.nav_my_office));
                }

                // Without a picked id the history screen is not opened at all. An index matching
                // no case does nothing.
                if (PrefsUtils.getPickedRelationshipId() != null) {
                    startActivityForResult(new Intent(getActivity(), HistoryActivity.class), 75);
                }
                break;
            }
        }
    }

    /**
     * Opens the call screen without a new permission check; callers are expected to have checked
     * permissions first.
     */
    public void callPermissionEnabled(){
        mRouter.navigateToCallScreen(false);
    }

    @Override
    protected void onRelationshipInfoLoaded(RelationshipInfo relationshipInfo) {
        super.onRelationshipInfoLoaded(relationshipInfo);
        // These values drive the leave labels here, the dialogs in onClick(View) and
        // onActivityResult, and changeDeleteRelButtons.
        this.mRelationType = relationshipInfo.getTypeIdent();
        this.mOtherUsersInRelationship = relationshipInfo.getUserCount();

        if (!isInMyArea) {
            String typedString;
            // For example, a group with a count of 0 shows the delete-group text, a count of 2
            // shows leave-group, and any single contact shows the plain leave text.
            if (RelationshipTypes.isGroupRelation(mRelationType)) {
                if (mOtherUsersInRelationship == 0) {
                    typedString = getLocalisedString(R.string.misc_delete_relationship_g);
                } else {
                    typedString = getLocalisedString(R.string.misc_leave_relationship_g);
                }
            } else {
                typedString = getLocalisedString(R.string.misc_leave_relationship);
            }
            mHtvLeaveRelationships.setText(typedString);
        } else {
            mLlLeaveRelationships.setVisibility(View.GONE);
        }

        // The menu may not exist yet; if it is created later, onCreateOptionsMenu sees the info as
        // loaded.
        if (mMiInfo != null) {
            mMiInfo.setEnabled(true);
        }
    }

    @Override
    protected boolean shouldShowActionBarSubtitle() {
        // The presence flag must be non-null, and only "Y" shows the subtitle.
        return PrefsUtils.getShowPresenceIndicatorFlag().equals("Y");
    }

    @Override
    public void onRelationshipInfoChanged(RelationshipInfo relationshipInfo) {
        // Called by RelationshipInfoObservable, which is subscribed only outside the own area.
        setRelationshipInfoInActionBar(relationshipInfo);
    }

    @Subscribe
    public void onUserRemovedFromRelation(ExitFromRelationshipEvent event) {
        final ArrayList<ApiRelationship> relationList = event.getRelationList();
        final AoAsyncQueryHandler queryHandler = new AoAsyncQueryHandler(getActivity().getContentResolver());
        // Each removed relationship has its rows queued for delete in seven local tables. The
        // deletes run asynchronously, so the activity may finish before they complete.
        for (ApiRelationship apiRelationship : relationList) {
            queryHandler.startDelete(AoContract.RelationshipsContract.buildUri(apiRelationship.id));
            queryHandler.startDelete(AoContract.CallLogContract.buildUri(apiRelationship.id));
            queryHandler.startDelete(AoContract.MessageLogContract.buildUri(apiRelationship.id));
            queryHandler.startDelete(AoContract.FileAccessLogContract.buildUri(apiRelationship.id));
            queryHandler.startDelete(AoContract.ConvFileAccessLogContract.buildUri(apiRelationship.id));
            queryHandler.startDelete(AoContract.TextChatLogContract.buildUri(apiRelationship.id));
            queryHandler.startDelete(AoContract.AccountManageLogContract.buildUri(apiRelationship.id));
        }
        // Closes the progress opened in the case-16 branch of onActivityResult.
        ProgressManager.dismiss();
        getActivity().finish();
    }


    public void onConvHistoryLoaded(ConvHistoryLoadedEvent event) {
        // While less than 10 percent of the history has loaded and no update is pending, the
        // lighter reload runs. Otherwise a pending update triggers a full reload.
        if (PrefsUtils.converseHistoryLoadLessThen10Percent() && !PrefsUtils.needUpdateContactDashboard()) {
            presenter.reloadEventsDuringLoadConverseHistory();
        } else if (PrefsUtils.needUpdateContactDashboard()) {
            presenter.reloadEvents(false);
            // Only other relationships clear the flag, so in the own area every later history
            // event reloads again.
            if(!isInMyArea) {
                PrefsUtils.setNeedUpdateContactDashboard(false);
            }
        }
    }

    @Override
    public void updateEvents(boolean reload) {
        // The reload argument is ignored; the presenter always gets false.
        presenter.reloadEvents(false);
    }

    @Override
    public void receiveMessageDeletedEvent(String messageId) {
        presenter.reloadEvents(false);
    }

    @Override
    public void displayItems(ArrayList<EventExpandedItem> events) {
        adapter.setEvents(events);
    }


    @Override
    public void initAdapter(ArrayList<EventExpandedItem> events) {
        // The disabled set and the flag permission are passed in here, so applyUserRights must run
        // before this; this fragment serves as both the dashboard listener and the view.
        adapter = new ContactDashboardAdapter(events, this, mThemeManager, mUserController.canFlagNotification(), mDisabledContactActions, this);
        mFedRvEvents.setAdapter(adapter);
    }

    @Override
    public void displayEmptyState(boolean mustDisplay) {
       // The message's vertical position is set separately by the layout listener in setListeners.
       if(mustDisplay){
           mTvEmptyMessage.setVisibility(View.VISIBLE);
       } else {
           mTvEmptyMessage.setVisibility(View.GONE);
       }
    }

    @Override
    public void displayDeleteEmailEventDialog(String id) {
        converseHistoryDeleteEmailDelegate.displayDeleteConformationDialog(id);
    }

    /**
     * "T" restores the chat action and "F" restores the vault action; any other flag leaves the
     * set as is. The layout and the adapter's first row are then rebuilt from the set.
     */
    @Override
    public void setContactActionVisibility(String flag){
        if(flag.equals("T")) {
            mDisabledContactActions.remove(ContactActionsLayout.TEXT_CHAT);
        }

        if(flag.equals("F")) {
            mDisabledContactActions.remove(ContactActionsLayout.VAULT);
        }

        mCalLinear.recreateLayout(mDisabledContactActions);
        adapter.notifyParentChanged(0);
    }


    @Override
    public void displayUnreadIndex(boolean showDot) {
        // A no-op outside MainActivity's own area, where no listener was stored.
        if(onMainActivityActionListener != null) {
            onMainActivityActionListener.displayUnreadIndex(showDot, true);
        }
    }

    @Override
    public Context context() {
        // Returns null once the fragment is detached, so presenter calls after detachView should
        // not rely on it.
        return getActivity();
    }

    @Override
    public void showLoading(boolean useTimeout) {
        // useTimeout is ignored; the progress stays until hideLoading or another dismiss.
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean force) {
        // force is ignored. The progress is kept while the initial setup progress is shown, so
        // that flow keeps control of dismissal.
        if (!PrefsUtils.isInitialSetupProgressShown()) {
            ProgressManager.dismiss();
        }
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorWithoutAction(message);
    }

    @Override
    public void showNoInternetError() {
       // The error is shown through the same path as a real network loss, which ends in
       // onDisconnectedState.
       onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    public void changeDeleteRelButtons(){
        // Forcing the count to zero makes later dialogs use delete wording. The label shows plain
        // leave only when neither the loaded type nor the group argument marks a group.
        mOtherUsersInRelationship = 0;
        String typedString = !RelationshipTypes.isGroupRelation(mRelationType) && !isGroupRel ? getLocalisedString(R.string.misc_leave_relationship) : getLocalisedString(R.string.misc_delete_relationship_g);
        mHtvLeaveRelationships.setText(typedString);
        if (mMiInfo != null) {
            mMiInfo.setEnabled(false);
        }
    }

    public void checkRelForUpdate(String relId){
        // A null id or a different relationship is ignored.
        if (relId != null && relId.equals(mRelationshipId)) {
            reloadRelationshipInfo();
        }
    }

    @Override
    public void onDashboardEventClick(int eventType, int position) {
        // The source tag is the class name, except in the own area when not opened from a
        // notification, where the bottom-tab prefix is used.
        String source = ContactActionsFragment.class.getSimpleName();
        if(!isOpenFromNotification && isInMyArea) {
            source = "PREFIX_BOTTOM_TAB_2";
        }

        presenter.eventClicked(eventType, position, source);
    }

    @Override
    public boolean onDashboardEventLongClick(EventItem eventItem) {
        // The presenter's result decides whether the long click is consumed.
        return presenter.eventLongClicked(eventItem);
    }

    @Override
    public void onFlagClick(int position, int flag) {
        presenter.flagClicked(position, flag);
    }

    @Override
    public void onBottomReached() {
        // Called by the list when a fling reaches the end; the presenter loads the next page after
        // the events already shown.
        presenter.loadEventsWithOffset();
    }

    @Override
    public void onDashboardExpandEventClick(int position) {
        presenter.expandedEventClicked(position);
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        // Always true, so the base fragment shows its internet state bar on this screen.
        return true;
    }
}
