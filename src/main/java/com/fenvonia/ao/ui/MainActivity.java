/*
 * Runs the app's main screen: a bottom bar with three tabs, over four tab fragments kept in one
 * container, plus a shared top bar of action views and a search box. Tab clicks map a bar position
 * to a fragment key, hide the old fragment, show the new one, then change which top bar views are
 * visible and which fragment's listeners drive the search box. When the user has no private area,
 * bar position 2 maps to the settings fragment (key 3) in place of the "me" fragment (key 2). The
 * screen also handles notification extras, quick email launch, meeting and unread badges, and
 * teleport links that open a relationship's vault after checking it in the background.
 */
package com.fenvonia.ao.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.ConverseHistoryDelegate;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.QuickEmailActivity;
import com.fenvonia.ao.clean_architecture.presentation.registration.delegate.CurrencyInfoDelegate;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultActivity;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.eventbus.MeetingsInfoEvent;
import com.fenvonia.ao.eventbus.OpenedVaultByTeleportLinkEvent;
import com.fenvonia.ao.eventbus.historyevents.ConvHistoryLoadedEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.pubnub.PubnubManager;
import com.fenvonia.ao.pubnub.PubnubService;
import com.fenvonia.ao.ui.fragments.ContactActionsFragment;
import com.fenvonia.ao.ui.fragments.DashboardTabFragment;
import com.fenvonia.ao.ui.fragments.RelationshipsTabFragment;
import com.fenvonia.ao.ui.fragments.SettingsFragment;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.ui.views.IconedTextView;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.ColorUtils;
import com.fenvonia.ao.utils.NotificationPostClickActionManager;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.RequestPermissionHelper;
import com.fenvonia.ao.utils.UserController;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.filters.FiltersStateManager;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements ConverseHistoryDelegate
    .ConverseHistoryLoadListener, View.OnClickListener, OnMainActivityActionListener {

  /**
   * Prefix of each tab fragment's map key and fragment manager tag; the position number is
   * appended to it.
   */
  public static final String PREFIX_BOTTOM_TAB = "PREFIX_BOTTOM_TAB_";
  private static final String ARG_CURRENT_ITEM_POSITION = "ARG_CURRENT_ITEM_POSITION";

  private AHBottomNavigation bottomNavigation;

  /**
   * Resume uses this: a positive value keeps the picked relationship once and is then reset to 0;
   * zero makes resume clear the pick.
   */
  private int notificationRequestCode;

  /**
   * Built in the field initializer, which works because getBottomTabFragmentId only reads the
   * static prefix; gives "PREFIX_BOTTOM_TAB_0" to "PREFIX_BOTTOM_TAB_3".
   */
  private String[] bottomTabFragmentKeys = new String[]{getBottomTabFragmentId(0),
      getBottomTabFragmentId(1), getBottomTabFragmentId(2), getBottomTabFragmentId(3)};

  /**
   * Fragment per key; only three of the four keys are filled, because keys 2 and 3 are never both
   * present.
   */
  private HashMap<String, BaseFragment> bottomTabFragments = new HashMap<>();

  private ImageView ivLogo;
  private ImageView ivFilter;
  private ImageView ivSettings;
  private TextView tvQuickEmail;
  private IconedTextView itvAddRelation;
  private TextView tvTabName;
  private SearchView searchView;
  /**
   * True while the dashboard tab is chosen; the search close handler uses it to pick which top bar
   * views come back.
   */
  private boolean isDashboardTabOpen;
  private ConverseHistoryDelegate mConverseHistoryDelegate;
  private UserController userController;
  private CurrencyInfoDelegate currencyInfoDelegate;
  private CompositeDisposable compositeDisposable;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Views are looked up first because init, setListeners and the bottom bar setup all use them.
    findViews();
    init(savedInstanceState);
    setListeners();
    initBottomNavigation(savedInstanceState);
    initSearchView();
    applyTheme(null);

    // Currency setup runs only for the personal company, and
    // initAdditionalParamsForPersonalCompany tests the same condition again.
    if (Utils.isPersonalCompany()) {
      initAdditionalParamsForPersonalCompany();
    }
  }

  private void findViews() {
    bottomNavigation = findViewById(R.id.bottom_navigation);
    ivLogo = findViewById(R.id.iv_contact_logo_in_menu);
    ivFilter = findViewById(R.id.iv_dashboard_action_filters);
    ivSettings = findViewById(R.id.iv_dashboard_action_settings);
    tvQuickEmail = findViewById(R.id.tv_dashboard_action_quick_email);
    tvTabName = findViewById(R.id.tv_tab_name);
    itvAddRelation = findViewById(R.id.itv_contact_action_add_relation);
    searchView = findViewById(R.id.sv_search_action);
  }

  private void init(Bundle savedInstanceState) {
    itvAddRelation.setTypeface(AOApplication.getIconedStayPrivateTypeface(this));
    mConverseHistoryDelegate = new ConverseHistoryDelegate(this, this);
    mConverseHistoryDelegate.onCreate();

    // Messaging starts and subscribes only on a fresh start; after recreation the previous
    // instance has already done this.
    if (savedInstanceState == null) {
      if (!Utils.isServiceRunning(PubnubService.class, this)) {
        PubnubManager.start();
      }
      PubnubManager.subscribe();
      PubnubManager.obtainCurrentStatuses();
    }

    // A launch from a notification brings its extras here; later notifications arrive through
    // onNewIntent.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      processNotificationEvent(bundle);
    }

    if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
      initLogo();
    } else {
      loadLogo(ivLogo);
    }

    userController = AOApplication.getApplication(this).getUserController();
    if (userController.canSendQuickEmail()) {
      tvQuickEmail.setVisibility(View.VISIBLE);
    } else {
      tvQuickEmail.setVisibility(View.GONE);
    }

    // Uses the SearchView's built-in child ids to tint the search icon with the theme color and
    // set the typeface of the text field.
    ImageView ivSearchMag = searchView.findViewById(R.id.search_button);
    ivSearchMag.setColorFilter(mThemeManager.getColor());

    TextView textView = searchView.findViewById(R.id.search_src_text);
    textView.setTypeface(AOApplication.getHelveticaRegularTypeface(this));
  }

  private void initLogo() {
    Glide.with(this).load(R.drawable.big_logo).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivLogo);
  }

  /**
   * Builds three bar items but fills fragments for a four-key scheme. On a fresh start it adds the
   * "me" or settings fragment hidden, then dashboard shown and relationships hidden; commitNow
   * runs each add at once, so tag lookups work right after. After recreation the fragment manager
   * has already restored the fragments, so they are only found again by tag and the saved tab is
   * reused.
   */
  private void initBottomNavigation(Bundle savedInstanceState) {
    int currentItemPosition = 0;
    AHBottomNavigationItem dashboard = new AHBottomNavigationItem(
        getLocalisedString(R.string.n_dashboard_nav_mobile_label),
        R.drawable.ic_navigation_dashboard);
    AHBottomNavigationItem relationships = new AHBottomNavigationItem(
        getLocalisedString(R.string.n_relationships_nav_mobile_label),
        R.drawable.ic_navigation_contacts);
    AHBottomNavigationItem me = new AHBottomNavigationItem(getLocalisedString(R.string.n_me_nav_label),
        R.drawable.ic_navigation_myarea);

    bottomNavigation.addItem(dashboard);
    bottomNavigation.addItem(relationships);
    bottomNavigation.addItem(me);
    bottomNavigation.setDefaultBackgroundColor(ColorUtils.parseColor("#ffffffff"));
    bottomNavigation.setInactiveColor(ColorUtils.parseColor("#929292"));
    bottomNavigation.setAccentColor(mThemeManager.getNavBtnHighlightColor());
    bottomNavigation.setNotificationBackgroundColor(ColorUtils.parseColor("#e84c3d"));

    if (savedInstanceState == null) {
      ContactActionsFragment meFragment = new ContactActionsFragment();
      Bundle bundle = new Bundle();
      // These arguments make the contact actions fragment show the user's own solo area.
      bundle.putString("relation_type", "SOLO");
      bundle.putBoolean("is_myself", true);
      meFragment.setArguments(bundle);
      SettingsFragment settingsFragment = new SettingsFragment();

      bottomTabFragments.put(getBottomTabFragmentId(0), new DashboardTabFragment());
      bottomTabFragments.put(getBottomTabFragmentId(1), new RelationshipsTabFragment());
      bottomTabFragments.put(getBottomTabFragmentId(2), meFragment);
      bottomTabFragments.put(getBottomTabFragmentId(3), settingsFragment);

      // Only one of the "me" and settings fragments is added, the one that bar position 2 will
      // show.
      if (UserController.hasNoPrivateArea()){
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fl_main_container, bottomTabFragments.get(bottomTabFragmentKeys[3]), bottomTabFragmentKeys[3])
            .hide(bottomTabFragments.get(bottomTabFragmentKeys[3])).commitNow();
      } else {
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fl_main_container, bottomTabFragments.get(bottomTabFragmentKeys[2]), bottomTabFragmentKeys[2])
            .hide(bottomTabFragments.get(bottomTabFragmentKeys[2])).commitNow();
      }

      getSupportFragmentManager().beginTransaction()
          .add(R.id.fl_main_container, bottomTabFragments.get(bottomTabFragmentKeys[0]), bottomTabFragmentKeys[0])
          .add(R.id.fl_main_container, bottomTabFragments.get(bottomTabFragmentKeys[1]), bottomTabFragmentKeys[1])
          .hide(bottomTabFragments.get(bottomTabFragmentKeys[1])).commitNow();

    } else {
      bottomTabFragments.put(bottomTabFragmentKeys[0],
          (DashboardTabFragment) getSupportFragmentManager().findFragmentByTag(bottomTabFragmentKeys[0]));
      bottomTabFragments.put(bottomTabFragmentKeys[1],
          (RelationshipsTabFragment) getSupportFragmentManager().findFragmentByTag(bottomTabFragmentKeys[1]));
      if (UserController.hasNoPrivateArea()){
        bottomTabFragments.put(bottomTabFragmentKeys[3],
            (SettingsFragment) getSupportFragmentManager().findFragmentByTag(bottomTabFragmentKeys[3]));
      } else {
        bottomTabFragments.put(bottomTabFragmentKeys[2],
            (ContactActionsFragment) getSupportFragmentManager().findFragmentByTag(bottomTabFragmentKeys[2]));
      }
      // Falls back to the dashboard (0) if no position was saved.
      currentItemPosition = savedInstanceState.getInt(ARG_CURRENT_ITEM_POSITION, 0);
    }
    bottomNavigation.setCurrentItem(currentItemPosition);
    setActionBarItemsVisibility(getCurrentBottomTabKey());
  }

  private void setListeners() {
    tvQuickEmail.setOnClickListener(this);
    ivFilter.setOnClickListener(this);
    itvAddRelation.setOnClickListener(this);
    ivSettings.setOnClickListener(this);

    // The listener is called for reselection too; the hide/show switch runs only when the position
    // changes, while the per-tab setup below runs every time.
    bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
      if (position != bottomNavigation.getCurrentItem()) {
        // Maps bar positions to fragment keys: with no private area, position 2 becomes key 3, so
        // going from tab 2 to tab 0 hides "PREFIX_BOTTOM_TAB_3" and shows "PREFIX_BOTTOM_TAB_0".
        int currentKey = bottomNavigation.getCurrentItem();
        int newKey = position;
        if (UserController.hasNoPrivateArea()){
          if (currentKey == 2){
            currentKey++;
          }
          if (position == 2){
            newKey++;
          }
        }

        getSupportFragmentManager()
            .beginTransaction()
            .hide(bottomTabFragments.get(getBottomTabFragmentId(currentKey)))
            .show(bottomTabFragments.get(getBottomTabFragmentId(newKey)))
            .commit();

        setActionBarItemsVisibility(newKey);

        // The IME options are read before the collapse and written back after, so collapsing keeps
        // them as they were.
        int options = searchView.getImeOptions();
        searchView.onActionViewCollapsed();
        searchView.setImeOptions(options);
      }

      // These checks use the raw bar position: with no private area, position 2 finds no entry
      // under key 2 and goes to the last branch.
      if (bottomTabFragments.get(getBottomTabFragmentId(position)) instanceof DashboardTabFragment) {
        isDashboardTabOpen = true;
        // Choosing the dashboard sets the picked relationship type to notifications before the
        // filter icon is redrawn for that type.
        PrefsUtils.setPickedRelationshipType("RELATIONSHIP_TYPE_NOTIFICATIONS");
        updateFilterViewState();
        initSearchViewForDashboard();
      } else if (bottomTabFragments.get(getBottomTabFragmentId(position)) instanceof RelationshipsTabFragment) {
        isDashboardTabOpen = false;
        initSearchViewForRelations();
        ((RelationshipsTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[1])).reloadRelationsList(false);
      } else if (bottomTabFragments.get(getBottomTabFragmentId(position)) instanceof ContactActionsFragment) {
        PrefsUtils.setPickedRelationshipType("RELATIONSHIP_TYPE_MY_OFFICE");
        isDashboardTabOpen = false;
      } else {
        isDashboardTabOpen = false;
      }
      return true;
    });
  }

  /**
   * The dashboard fragment supplies the query listener, the suggestion click listener and the
   * suggestion adapter.
   */
  private void initSearchViewForDashboard() {
    searchView.setOnQueryTextListener(
        ((DashboardTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[0])).queryTextListener);
    searchView.setOnSuggestionListener(
        ((DashboardTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[0])).mSearchSuggestionsListener);
    searchView.setSuggestionsAdapter(
        ((DashboardTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[0])).mSuggestionsAdapter);
  }

  /**
   * Listeners and the adapter are cleared first so dashboard suggestions do not show while
   * relationships are searched.
   */
  private void initSearchViewForRelations() {
    searchView.setOnSuggestionListener(null);
    searchView.setSuggestionsAdapter(null);
    searchView.setOnQueryTextListener(
        ((RelationshipsTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[1])).mSearchQueryTextListener);
  }

  private String getBottomTabFragmentId(int position) {
    return PREFIX_BOTTOM_TAB + position;
  }

  /**
   * Same position-to-key mapping as the tab listener: with no private area, bar item 2 gives key
   * 3.
   */
  private int getCurrentBottomTabKey() {
    int key = bottomNavigation.getCurrentItem();
    if (UserController.hasNoPrivateArea() && key == 2) {
      key++;
    }
    return key;
  }

  /**
   * Takes a fragment key, not a bar position. Key 0 shows logo, filter and search; key 1 shows the
   * tab title, search and, if the user can invite, add relation; key 2 shows the title and
   * settings; key 3 shows only the title.
   */
  private void setActionBarItemsVisibility(int position) {
    if (getBottomTabFragmentId(position).equals(bottomTabFragmentKeys[0])) {
      ivLogo.setVisibility(View.VISIBLE);
      ivFilter.setVisibility(View.VISIBLE);
      itvAddRelation.setVisibility(View.GONE);
      searchView.setVisibility(View.VISIBLE);
      tvTabName.setVisibility(View.GONE);
      ivSettings.setVisibility(View.GONE);
    } else if (getBottomTabFragmentId(position).equals(bottomTabFragmentKeys[1])) {
      ivLogo.setVisibility(View.GONE);
      ivFilter.setVisibility(View.GONE);
      ivSettings.setVisibility(View.GONE);
      if (!userController.canSendInvitation()){
        itvAddRelation.setVisibility(View.GONE);
      } else {
        itvAddRelation.setVisibility(View.VISIBLE);
      }
      searchView.setVisibility(View.VISIBLE);
      tvTabName.setVisibility(View.VISIBLE);
      tvTabName.setText(getLocalisedString(R.string.n_relationships_nav_mobile_label));
    } else if (getBottomTabFragmentId(position).equals(bottomTabFragmentKeys[2])) {
      ivLogo.setVisibility(View.GONE);
      ivFilter.setVisibility(View.GONE);
      itvAddRelation.setVisibility(View.GONE);
      searchView.setVisibility(View.GONE);
      ivSettings.setVisibility(View.VISIBLE);
      tvTabName.setVisibility(View.VISIBLE);
      tvTabName.setText(getLocalisedString(R.string.n_me_nav_label));
    } else if (getBottomTabFragmentId(position).equals(bottomTabFragmentKeys[3])) {
      ivLogo.setVisibility(View.GONE);
      ivFilter.setVisibility(View.GONE);
      itvAddRelation.setVisibility(View.GONE);
      searchView.setVisibility(View.GONE);
      ivSettings.setVisibility(View.GONE);
      tvTabName.setVisibility(View.VISIBLE);
      tvTabName.setText(getLocalisedString(R.string.n_me_nav_label));
    }

    // Quick email visibility depends only on permission, whatever the tab.
    if (userController.canSendQuickEmail()) {
      tvQuickEmail.setVisibility(View.VISIBLE);
    } else {
      tvQuickEmail.setVisibility(View.GONE);
    }
  }

  private void initSearchView() {
    // Lets the expanded search box use the whole width of the top bar.
    searchView.setMaxWidth(Integer.MAX_VALUE);

    AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
    // A threshold of 0 lets suggestions show even with no typed text.
    searchTextView.setThreshold(0);

    // Opening search hides the other top bar views so the search field has the room.
    searchView.setOnSearchClickListener(view -> {
      ivLogo.setVisibility(View.GONE);
      ivFilter.setVisibility(View.GONE);
      itvAddRelation.setVisibility(View.GONE);
      tvTabName.setVisibility(View.GONE);
      tvQuickEmail.setVisibility(View.GONE);
    });

    // On close, the views the tab had are shown again; the dashboard fragment is also told search
    // mode has ended if it is the current fragment. Returning false lets the SearchView go on with
    // its own close handling.
    searchView.setOnCloseListener(() -> {
      if (isDashboardTabOpen) {
        ivLogo.setVisibility(View.VISIBLE);
        ivFilter.setVisibility(View.VISIBLE);
        if (bottomTabFragments.get(getBottomTabFragmentId(bottomNavigation.getCurrentItem())) instanceof DashboardTabFragment) {
          ((DashboardTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[0])).setSearchModeClosed();
        }
      } else {
        if (!userController.canSendInvitation()){
          itvAddRelation.setVisibility(View.GONE);
        } else {
          itvAddRelation.setVisibility(View.VISIBLE);
        }
        tvTabName.setVisibility(View.VISIBLE);
      }
      if (userController.canSendQuickEmail()) {
        tvQuickEmail.setVisibility(View.VISIBLE);
      } else {
        tvQuickEmail.setVisibility(View.GONE);
      }
      return false;
    });
  }

  private void initAdditionalParamsForPersonalCompany() {
    // Currency info is loaded when either the card check skip flag or the registration level is
    // "N".
    if (Utils.isPersonalCompany() && (PrefsUtils.getRegistrationSkipCreditCardCheckFlag().equals("N") || PrefsUtils
        .getRegistrationLevelCode().equals("N"))) {
      currencyInfoDelegate = CurrencyInfoDelegate.init();
      currencyInfoDelegate.initCurrency(this);
    }
  }

  @Override protected void onResume() {
    super.onResume();

    ActivityUtils.hideKeyboard(this);

    // A positive notification code means this resume follows a notification, so the picked
    // relationship is kept one time.
    if (notificationRequestCode > 0) {
      notificationRequestCode = 0;
    } else {
      PrefsUtils.setPickedRelationshipId(null);
      PrefsUtils.setPickedRelationshipName(null);
    }

    // If query text remains, the top bar stays in search layout; otherwise search is collapsed and
    // the tab's views are restored.
    if (!searchView.getQuery().toString().isEmpty()) {
      ivLogo.setVisibility(View.GONE);
      ivFilter.setVisibility(View.GONE);
      itvAddRelation.setVisibility(View.GONE);
      tvTabName.setVisibility(View.GONE);
      tvQuickEmail.setVisibility(View.GONE);
    } else {
      closeSearch();
    }

    // Each resume checks for stored teleport values, so a link is acted on when the screen comes
    // back.
    openFromTeleportLink();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent.getExtras() != null) {
      processNotificationEvent(intent.getExtras());
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Clears the shared filter state and stops the history delegate, pending teleport checks and
    // currency work tied to this screen.
    FiltersStateManager.getInstance().resetFilters();
    mConverseHistoryDelegate.onDestroy();
    if (compositeDisposable != null) {
      compositeDisposable.clear();
    }
    if (currencyInfoDelegate != null){
      currencyInfoDelegate.onDestroy();
    }
  }

  @Override public void onBackPressed() {
    // Back does not go back through tabs; it goes straight to exitApplication.
    exitApplication();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saves the bar position, not the fragment key; restore maps it again through
    // getCurrentBottomTabKey.
    int selectedTabPosition = bottomNavigation.getCurrentItem();
    outState.putInt(ARG_CURRENT_ITEM_POSITION, selectedTabPosition);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // 94 is the request code startQuickEmail uses; only a successful result shows the message.
    if (requestCode == 94 && resultCode == RESULT_OK) {
      showSuccessMessage(R.string.n_quick_email_success);
    }
  }

  /**
   * Finds fragments by tag in the fragment manager and notifies each one present; with no private
   * area, key 2 has no fragment and is skipped.
   */
  @Override public void onConverseHistoryPageLoaded() {
    Fragment dashboardTabFragment = getSupportFragmentManager().findFragmentByTag(bottomTabFragmentKeys[0]);
    if (dashboardTabFragment != null) {
      ((DashboardTabFragment) dashboardTabFragment).onConvHistoryLoaded(new ConvHistoryLoadedEvent());
    }
    Fragment contactActionsFragment = getSupportFragmentManager().findFragmentByTag(bottomTabFragmentKeys[2]);
    if (contactActionsFragment != null) {
      ((ContactActionsFragment) contactActionsFragment).onConvHistoryLoaded(new ConvHistoryLoadedEvent());
    }
    Fragment relationsTabFragment = getSupportFragmentManager().findFragmentByTag(bottomTabFragmentKeys[1]);
    if (relationsTabFragment != null) {
      ((RelationshipsTabFragment) relationsTabFragment).onConvHistoryLoaded();
    }
  }

  /**
   * Only the page callback drives fragment updates; the full load callback does nothing here.
   */
  @Override public void onConverseHistoryLoaded() {

  }

  private void processNotificationEvent(Bundle bundle) {
    // A code above 0 marks a notification click: the dashboard tab is chosen first, then the
    // manager handles the click.
    int requestCode = bundle.getInt("notification_request_code", 0);
    if (requestCode > 0) {
      bottomNavigation.setCurrentItem(0);
      NotificationPostClickActionManager.processPhoneNotificationClick(this, requestCode, bundle);
    }
  }

  @Override public void applyTheme(GetCompanyThemeResult result) {
    super.applyTheme(result);

    // Quick email and add relation take the theme text color; filter and settings icons take the
    // theme tint.
    mThemeManager.applyThemeTextColor(tvQuickEmail, itvAddRelation);
    ivFilter.setColorFilter(mThemeManager.getColor());
    ivSettings.setColorFilter(mThemeManager.getColor());
  }

  private void openFromTeleportLink() {

    // The target value holds a marker character then the folder id: "F12" gives folder "12", and a
    // one-character value gives no folder, which opens the vault root.
    if (PrefsUtils.getTeleportRelationId() != null && PrefsUtils.getTeleportTargetInd() != null) {
      String folderId = null;
      if (PrefsUtils.getTeleportTargetInd().length() > 1) {
        folderId = PrefsUtils.getTeleportTargetInd().substring(1);
      }

      openVaultByTeleportLink(PrefsUtils.getTeleportRelationId(), folderId);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onMeetingListReceived(
      MeetingsInfoEvent meetingsInfoEvent) {

    // A missing meeting list counts as 0, which clears the badge.
    int count = 0;
    if (meetingsInfoEvent.mApiMeetingList != null) {
      count = meetingsInfoEvent.mApiMeetingList.size();
    }
    updateMeetingIndicatorState(count);
  }

  /**
   * Badge on bar item 1: 0 gives an empty notification that clears it, 1 to 9 show the digit, and
   * 10 or more show "9+".
   */
  private void updateMeetingIndicatorState(int meetingCount) {
    AHNotification notification;
    if (meetingCount == 0) {
      notification = new AHNotification();
    } else if (meetingCount > 0 && meetingCount < 10) {
      notification = AHNotification.justText(String.valueOf(meetingCount));
    } else {
      notification = AHNotification.justText("9+");
    }

    bottomNavigation.setNotification(notification, 1);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_dashboard_action_quick_email:
        // When invites capture mobile numbers, contacts permission is needed first; below Android
        // M there is no runtime request, so nothing happens if it is missing.
        if (PrefsUtils.getInviteCaptureMobile().equals("Y")) {
          if (RequestPermissionHelper.isPermissionGranted(this, "android.permission.READ_CONTACTS")) {
            startQuickEmail();
          } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 1000);
            }
          }
        } else {
          startQuickEmail();
        }

        break;
      case R.id.itv_contact_action_add_relation:
        ((RelationshipsTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[1])).onClick(v);
        break;
      case R.id.iv_dashboard_action_filters:
        ((DashboardTabFragment) bottomTabFragments.get(bottomTabFragmentKeys[0])).onClick(v);
        break;
      case R.id.iv_dashboard_action_settings:
        startActivity(new Intent(this, SettingsActivity.class));
        break;
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 1000 is the contacts request above; quick email starts whatever the grant result.
    if (requestCode == 1000) {
      startQuickEmail();
    }
  }

  public void startQuickEmail() {
    // Order matters: a personal company with registration level "N" gets the register prompt, then
    // an inactive account gets its dialog, else the composer opens with code 94. Dialogs come from
    // the fragment for the current key.
    if (Utils.isPersonalCompany() && PrefsUtils.getRegistrationLevelCode().equals("N")) {
      bottomTabFragments.get(getBottomTabFragmentId(getCurrentBottomTabKey())).showRegistrationNowDialog();
    } else if (PrefsUtils.getAccountActive() != null && PrefsUtils.getAccountActive().equals("N")) {
      bottomTabFragments.get(getBottomTabFragmentId(getCurrentBottomTabKey())).showAccountInactiveDialog();
    } else {
      startActivityForResult(new Intent(this, QuickEmailActivity.class), 94);
    }
  }

  @Override public void closeSearch() {
    // Restores the top bar for the current tab before collapsing the search view.
    setActionBarItemsVisibility(getCurrentBottomTabKey());
    int options = searchView.getImeOptions();
    searchView.onActionViewCollapsed();
    searchView.setImeOptions(options);
  }

  @Override public void clearSearchFocus() {
    searchView.clearFocus();
  }

  /**
   * Reads the "query_text" column from the suggestion row at the given position and submits it as
   * the query.
   */
  @Override public void setSearchSuggestionQuery(int position) {
    Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().
        getItem(position);
    int index = cursor.
        getColumnIndex("query_text");
    searchView.setQuery(cursor.
        getString(index), true);
  }

  @Override public String getSearchQuery() {
    return searchView.getQuery().toString();
  }

  @Override public void updateFilterViewState() {
    // Shows the active filter icon when the notification-type dashboard filter is not at its
    // default.
    ivFilter.setImageResource(FiltersStateManager.getInstance()
        .isDashboardHistoryFilterDefault("RELATIONSHIP_TYPE_NOTIFICATIONS")
        ? R.drawable.ic_dashboard_filter : R.drawable.ic_filter_active);

    // Hides the filter only if the user has none of the four abilities; showing it again is left
    // to setActionBarItemsVisibility.
    if (!userController.canDoSystemCalls()
        && !userController.canDoTextChat()
        && !userController.canSendMessage()
        && userController.isVaultAccessTypeNo()) {
      ivFilter.setVisibility(View.GONE);
    }
  }

  @Override public void setSearchSuggestionsAdapter(SimpleCursorAdapter adapter) {
    // The adapter is swapped only while one is set, which happens while the dashboard search setup
    // is active, since the relations setup sets it to null.
    if (searchView != null && searchView.getSuggestionsAdapter() != null) {
      searchView.setSuggestionsAdapter(adapter);
    }
  }

  /**
   * Puts a blank text badge on item 2 for a new conversation, or on item 0 otherwise; an empty
   * notification clears that badge.
   */
  @Override public void displayUnreadIndex(boolean isSMSChatSelected, boolean isNewConverse) {
    AHNotification notification;
    if (isSMSChatSelected) {
      notification = AHNotification.justText(" ");
    } else {
      notification = new AHNotification();
    }
    bottomNavigation.setNotification(notification, isNewConverse ? 2 : 0);
  }

  private void openVaultByTeleportLink(final String relationshipId, final String folderId) {
    // One CompositeDisposable holds every call's work, and onDestroy clears it.
    if (compositeDisposable == null) {
      compositeDisposable = new CompositeDisposable();
    }
    compositeDisposable.add(isRelationExist(relationshipId)
        .flatMap(isExist -> {
          if (isExist) {
            if (folderId != null) {
              return isFolderExist(relationshipId, folderId);
            } else {
              return Single.just(true);
            }
          } else {
            return Single.just(false);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(isExist -> {
          // On success the relationship is picked and the teleport values are cleared, so later
          // resumes do not open the vault again.
          if (isExist) {
            PrefsUtils.setPickedRelationshipId(relationshipId);
            PrefsUtils.setTeleportRelationId(null);
            PrefsUtils.setTeleportTargetInd(null);

            Intent intent = new Intent(MainActivity.this, VaultActivity.class);
            if (folderId != null) {
              intent.putExtra("folder_id", folderId);
            }
            startActivity(intent);
          }
        }, throwable -> {
          // The teleport values stay stored, so a later onResume runs the check again.
        }));
  }

  /**
   * fromCallable defers the lookup until subscription, so it runs on the io scheduler; a non-null
   * info result means the relationship exists.
   */
  private Single<Boolean> isRelationExist(final String relationshipId) {
    return Single.fromCallable(() -> {
      AOApplication application = (AOApplication) getApplicationContext();
      return application.getCompatDIModule()
          .getUserRelationshipDataSource()
          .getRelationshipInfo(relationshipId) != null;
    });
  }

  /**
   * Gives true at the first folder entry with a matching id, and false for an empty list or no
   * match.
   */
  private Single<Boolean> isFolderExist(String relationshipId, String folderId) {
    AOApplication application = (AOApplication) getApplicationContext();
    return application.getCompatDIModule()
        .getVaultRepository()
        .getVaultFolders(relationshipId)
        .flatMap(vaultFiles -> {
          for (VaultFile vaultFile : vaultFiles) {
            // Match only folders with the requested id.
            if (vaultFile.isFolder() && vaultFile.getId().equals(folderId)) {
              return Single.just(true);
            }
          }
          return Single.just(false);
        });
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onOpenedVaultByTeleportLinkEvent(
      OpenedVaultByTeleportLinkEvent event) {

    // Reads the same stored teleport values as openFromTeleportLink and starts the same existence
    // check.
    String folderId = null;
    if (PrefsUtils.getTeleportTargetInd() != null && PrefsUtils.getTeleportTargetInd().length() > 1) {
      folderId = PrefsUtils.getTeleportTargetInd().substring(1);
    }
    openVaultByTeleportLink(PrefsUtils.getTeleportRelationId(), folderId);
  }
}
