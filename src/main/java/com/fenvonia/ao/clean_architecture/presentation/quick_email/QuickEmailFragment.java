/*
 * Runs a compose-email screen where recipients are entered as chips, together with a subject, an
 * HTML body, an optional channel name, attachments, an encryption indicator and a drafts tab. An
 * injected QuickEmailPresenter holds the logic and calls back into this fragment through the
 * QuickEmailView methods. Nearly every edit, chip change, attachment change or connection change
 * sends the current chips, subject and body to presenter.enteredDataChanged. Dialogs and pickers
 * return through onActivityResult, keyed by the target request codes set in the show methods. The
 * flag isChipFormBeforeMinimize is shared by the click handler, the gesture listener and the chip
 * callbacks to coordinate collapsing the recipient chips into two summary labels.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.entity.InviteContactSourceType;
import com.fenvonia.ao.clean_architecture.presentation.di.module.quick_email.QuickEmailModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.AttachItemDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.AttachmentTypeDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.PreviewActionDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.ResizeImageItemDialog;
import com.fenvonia.ao.clean_architecture.presentation.email.CancelEmailBottomActionsDialog;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EmailEncryptionTypeItem;
import com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities.EncryptionType;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.CompatibilityBaseUploadFragment;
import com.fenvonia.ao.clean_architecture.presentation.invite.InviteContactsResult;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.DraftAdapter;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.utils.ContactChipValidator;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.Chip;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.ChipDataSource;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.view.ChipsInputLayout;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.InvitedUserInfo;
import com.fenvonia.ao.io.models.ShareContent;
import com.fenvonia.ao.io.models.converse.RecordVoiceMessageInfo;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.adapters.PreviewAdapter;
import com.fenvonia.ao.ui.fragments.RecordVoiceFragment;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.ui.views.HorizontalListView;
import com.fenvonia.ao.ui.views.IconedButton;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.MimeTypes;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.RequestPermissionHelper;
import com.fenvonia.ao.utils.Utils;
import com.fenvonia.ao.utils.mimetype.MimeType;
import com.fenvonia.ao.utils.mimetype.MimeTypeResolver;
import com.fenvonia.ao.utils.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import jp.wasabeef.richeditor.RichEditor;

import me.echodev.resizer.Resizer;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Registers itself as the listener for text, click, touch, popup menu, chip layout, rich editor
 * and draft events, so most UI callbacks below arrive as methods of this class.
 */
public class QuickEmailFragment extends CompatibilityBaseUploadFragment
        implements QuickEmailView,
        TextWatcher,
        View.OnClickListener,
        PreviewAdapter.OnItemsCountChangeListener,
        PopupMenu.OnMenuItemClickListener,
        View.OnTouchListener,
        ChipsInputLayout.OnChipKeyboardActionDoneListener,
        ChipsInputLayout.OnChipLayoutFocusChangeListener,
        ChipsInputLayout.OnChipLayoutMinimizeFinishListener,
        RichEditor.OnTextChangeListener,
        DraftAdapter.OnDraftsActionListener {

    /**
     * Filled by the quick-email subcomponent in onCreate, so it stays null until that call has
     * run.
     */
    @Inject
    QuickEmailPresenter presenter;

    private EditText etSubject;
    private RichEditor etBody;
    private EditText etGroupName;
    private ChipsInputLayout chipsInputLayout;
    private ScrollView scrollView;
    private HorizontalListView hlvPreview;
    private IconedButton ibAttachment;
    private IconedButton ibAdd;
    private ExpandableLayout expandableLinearLayout;
    private LinearLayout llExpander;
    private HelveticaNeueTextView tvChipsReplacerName;
    private HelveticaNeueTextView tvChipsReplacerMore;
    private TextView tvTo;
    private TextView tvSend;

    private TextView tvEmailEncryption;

    private View space;

    private PreviewAdapter previewAdapter;

    private View vDividerAttachmentsAndMessageBody;
    private View vDividerToAndSubject;
    private WebView wvSignature;
    private RadioGroup rgEmail;
    private RecyclerView rvDrafts;
    private ConstraintLayout clEmail;
    private DraftAdapter draftAdapter;
    private RadioButton rbDraft;
    private RadioButton rbEmail;

    /**
     * Holds the images waiting for the user's resize choice. showResizeImageItemDialog fills it,
     * and the request-code 203 branch of onActivityResult reads it and then clears it.
     */
    private final ArrayList<FileInfo> tempFilesPath = new ArrayList<>();

    // Used when permission is granted.
    private int permissionRequest;

    /**
     * Starts from NetworkUtils in init and is updated by notifyInternetConnected; every
     * enteredDataChanged call passes this value.
     */
    private boolean internetConnected;

    /**
     * Read from ARG_FORWARD in initFromArguments; adjustedTitleOfActionBar uses it only when
     * isReplay is false.
     */
    private boolean isForward;
    /**
     * Set from ARG_OPENED_FOR_REPLY in both init and initFromArguments. It gives the action bar
     * the reply title.
     */
    private boolean isReplay;
    /**
     * Receives touches from the subject, body and channel-name fields through onTouch, so a
     * confirmed single tap there can collapse the recipient chips.
     */
    private GestureDetectorCompat gestureDetector;
    private boolean isKeyboardOpenForToField;
    /**
     * Set to true when typed recipient text is turned into a chip just before collapsing. While
     * true, onChipSelected collapses again and OnChipLayoutFocusChange returns false;
     * OnChipLayoutMinimizeFinish sets it back to false.
     */
    private boolean isChipFormBeforeMinimize;

    /**
     * Runs on every layout pass of the scroll view's tree, including the one that happens when the
     * keyboard opens. While the recipients input has focus and holds typed text, it keeps that
     * input scrolled into view and resizes its suggestion list.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The root view height minus the scroll view height grows as the window shrinks. For
            // example, a 2000 px root and a 1200 px scroll view give 800.
            int heightDiff = scrollView.getRootView().getHeight() - scrollView.getHeight();
            int contentViewTop =
                    getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            if (chipsInputLayout.hasFocus()
                    && (!isKeyboardOpenForToField || heightDiff <= contentViewTop
                    || isKeyboardOpenForToField || heightDiff > contentViewTop)
                    && !chipsInputLayout.isChipsInputEmpty()) {
                // Scrolls to the top of the inner chips input rather than the layout itself, so
                // the line being typed sits at the top of the visible area.
                scrollView.scrollTo(0, chipsInputLayout.mChipsInput.getTop());
                chipsInputLayout.resizeFilteredList();
            }
        }
    };

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Injection has to happen after super.onCreate and before attachView, because attachView
        // uses the injected presenter.
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusQuickEmailComponent(
                        new QuickEmailModule()
                )
                .inject(this);

        // Attached before any view exists, so presenter calls made from init can reach this
        // fragment. onDestroy detaches it.
        presenter.attachView(this);

        // -1 means no permission result is waiting to be delivered in onResume.
        permissionRequest = -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; onViewCreated looks up and wires the child
        // views.
        return inflater.inflate(R.layout.fragment_quick_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        // The order matters. Views must be found before listeners are set, and init calls
        // presenter.viewCreated before initFromArguments hands over files, subject and body.
        initViews(view);
        setListeners(view);
        init();
        initFromArguments();

        applyTheme(null);
        // Enables onCreateOptionsMenu, which is the only place tvSend and tvEmailEncryption get
        // set. Until then both are null, which is why several methods check tvSend for null.
        setHasOptionsMenu(true);
    }

    /**
     * Only finds views. Every other method assumes these fields are non-null afterwards.
     */
    private void initViews(final View view) {
        vDividerToAndSubject = view.findViewById(R.id.v_divider_to_and_subject);
        scrollView = view.findViewById(R.id.scrv_quick_email);
        etSubject = view.findViewById(R.id.et_message_subject);
        etBody = view.findViewById(R.id.hedt_input_message);
        hlvPreview = view.findViewById(R.id.rv_preview);
        ibAttachment = view.findViewById(R.id.ib_attachment);
        ibAdd = view.findViewById(R.id.ib_add);
        etGroupName = view.findViewById(R.id.et_group_name);
        expandableLinearLayout = view.findViewById(R.id.expandable_layout);
        llExpander = view.findViewById(R.id.ll_expander);
        chipsInputLayout = view.findViewById(R.id.chips_input);
        tvTo = view.findViewById(R.id.htv_to);
        tvChipsReplacerName = view.findViewById(R.id.tv_chips_replacer_name);
        tvChipsReplacerMore = view.findViewById(R.id.tv_chips_replacer_more);
        vDividerAttachmentsAndMessageBody =
                view.findViewById(R.id.v_divider_attachments_and_message_body);
        wvSignature = view.findViewById(R.id.wv_signature);
        space = view.findViewById(R.id.sc_quick_email_input_space);
        rgEmail = view.findViewById(R.id.rg_email_mess_tabs);
        rvDrafts = view.findViewById(R.id.rv_drafts);
        clEmail = view.findViewById(R.id.cl_email);
        rbDraft = view.findViewById(R.id.rb_drafts);
        rbEmail = view.findViewById(R.id.rb_send_as_email);
    }

    private void setListeners(final View view) {
        // Channel name and subject share afterTextChanged, and the body goes through onTextChange.
        // All three routes end in presenter.enteredDataChanged.
        etGroupName.addTextChangedListener(this);
        etBody.setOnTextChangeListener(this);
        etSubject.addTextChangedListener(this);
        ibAttachment.setOnClickListener(this);
        ibAdd.setOnClickListener(this);
        ibAdd.setOnClickListener(this);
        llExpander.setOnClickListener(this);
        tvChipsReplacerName.setOnClickListener(this);
        tvChipsReplacerMore.setOnClickListener(this);
        space.setOnClickListener(this);
        tvTo.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.htv_channel_name)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.htv_subject)).setOnClickListener(this);

        // These touches go to the gesture detector, so a single tap in any of these fields runs
        // GestureListener.onSingleTapConfirmed.
        etGroupName.setOnTouchListener(this);
        etBody.setOnTouchListener(this);
        etSubject.setOnTouchListener(this);
        // Returns true for every touch, so the signature preview consumes all touch input and
        // never scrolls or reacts on its own.
        wvSignature.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        chipsInputLayout.setOnClickListener(this);
        chipsInputLayout.setOnChipKeyboardActionDoneListener(this);
        chipsInputLayout.setOnChipLayoutFocusChangeListener(this);
        chipsInputLayout.setOnChipLayoutMinimizeFinishListener(this);
        // Switching between the drafts and email radio buttons is reported to the presenter. The
        // -1 check skips the callback that fires when the group's selection is cleared.
        rgEmail.setOnCheckedChangeListener((group, checkedId) -> {
            if (group.getCheckedRadioButtonId() == -1) {
                return;
            }

            switch (checkedId) {
                case R.id.rb_drafts:
                    presenter.draftTabClicked();
                    break;
                case R.id.rb_send_as_email:
                    presenter.emailTabClicked();
                    break;
            }
        });
    }

    private void init() {
        ibAdd.setTypeface(AOApplication.getIconedStayPrivateTypeface(getActivity()));
        ibAttachment.setTypeface(AOApplication.getIconedStayPrivateTypeface(getActivity()));

        // The preview adapter reports count changes back here, but onItemsCountChanged does
        // nothing. Visibility is driven by setAttachmentsVisibility instead.
        previewAdapter = new PreviewAdapter(getActivity());
        previewAdapter.setOnItemsCountChangeListener(this);
        hlvPreview.setAdapter(previewAdapter);

        if (previewAdapter.getCount() > 0) {
            hlvPreview.setVisibility(View.VISIBLE);
        }
        // Tapping an attachment preview clears focus from the first focused field, in the order
        // body, subject, channel name, recipients. It then hides the keyboard and passes the
        // tapped position and the whole file list, with the tag "E", to the presenter.
        hlvPreview.setOnItemClickListener((parent, view, position, id) -> {
            if (etBody.hasFocus())
                etBody.clearFocus();
            else if (etSubject.hasFocus())
                etSubject.clearFocus();
            else if (etGroupName.hasFocus())
                etGroupName.clearFocus();
            else if (chipsInputLayout.hasFocus())
                chipsInputLayout.mChipsInput.clearFocus();

            hideKeyboard();
            presenter.itemClicked(position, previewAdapter.getFiles(), "E");
        });

        // The drafts list reports clicks and long clicks back to this fragment through
        // onDraftClicked and onDraftLongClicked.
        draftAdapter = new DraftAdapter(this, mLocalisationManager);
        rvDrafts.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        rvDrafts.setAdapter(draftAdapter);
        internetConnected = NetworkUtils.isNetworkAvailable(context());
        gestureDetector = new GestureDetectorCompat(getActivity(), new GestureListener());

        // Registered on the scroll view's tree so the keyboard-related scrolling above runs on
        // each layout pass.
        scrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(keyboardLayoutListener);
        isKeyboardOpenForToField = true;
        isChipFormBeforeMinimize = false;

        chipsInputLayout.setTypeface(AOApplication.getHelveticaRegularTypeface(getContext()));
        // The chips input is given the contact validator and the callbacks below. The presenter is
        // told about each added or removed chip before the full data is re-sent.
        chipsInputLayout.setChipValidator(new ContactChipValidator());
        chipsInputLayout.addSelectionObserver(new ChipDataSource.SelectionObserver() {
            @Override
            public void onChipSelected(Chip chip) {
                // Scrolls below the chips so the newly added chip stays visible, then tells the
                // presenter about that single chip.
                scrollView.scrollTo(0, chipsInputLayout.getBottom());
                presenter.selectedContactAdded(chip);
                final int selectedChipsCount = chipsInputLayout.getSelectedChips().size();

                // The hint is cleared once the first chip exists, so it does not show next to a
                // chip.
                if (selectedChipsCount == 1) {
                    chipsInputLayout.setInputHint("");
                }

                // Re-sends everything because the recipient list has changed.
                presenter.enteredDataChanged(
                        internetConnected,
                        chipsInputLayout.getSelectedChips(),
                        etSubject.getText().toString(),
                        etBody.getHtml() != null ? etBody.getHtml() : ""
                );

                // Minimize again when the chips are hidden or a minimize is pending.
                if (chipsInputLayout.getVisibility() == View.GONE) {
                    minimizeChips();
                } else if (isChipFormBeforeMinimize) {
                    minimizeChips();
                }
            }

            @Override
            public void onChipDeselected(Chip chip) {
                // Mirrors onChipSelected for removal. The hint is set to empty again when the last
                // chip goes, and the remaining data is re-sent.
                presenter.selectedContactRemoved(chip);
                final int selectedChipsCount = chipsInputLayout.getSelectedChips().size();
                if (selectedChipsCount == 0) {
                    chipsInputLayout.setInputHint("");
                }

                presenter.enteredDataChanged(
                        internetConnected,
                        chipsInputLayout.getSelectedChips(),
                        etSubject.getText().toString(),
                        etBody.getHtml() != null ? etBody.getHtml() : ""
                );
            }

            @Override
            public void onAllChipUnselected() {

            }

            @Override
            public void onChipSelectedFromFilterable(Chip chip) {
                // A chip picked from the suggestion list goes to its own presenter method. Data is
                // not re-sent here, because that happens in onChipSelected.
                presenter.selectedFilterableContactAdded(chip);
            }
        });

        // All launch flags default to false, so a fragment without arguments takes the plain
        // compose path.
        boolean isFromDashboard = false;
        boolean isOpenFromShare = false;
        boolean isOpenFromShareAsQuickEmail = false;
        boolean isFromVault = false;
        boolean isWithRecipient = false;
        isReplay = false;

        if (getArguments() != null) {
            isFromDashboard = getArguments().getBoolean("ARG_FROM_DASHBOARD", false);
            isReplay = getArguments().getBoolean("ARG_OPENED_FOR_REPLY", false);
            isOpenFromShare = getArguments().getBoolean("ARG_OPEN_FROM_SHARE", false);
            isOpenFromShareAsQuickEmail = getArguments().getBoolean("ARG_OPEN_FROM_SHARE_AS_QUICK_EMAIL", false);
            isFromVault = getArguments().getBoolean("ARG_FROM_VAULT", false);
            // ARG_WITH_RECIPIENT is only read when the screen was opened from the vault.
            if (isFromVault) {
                isWithRecipient = getArguments().getBoolean("ARG_WITH_RECIPIENT", false);
            }

            // When opened from a share, the drafts/email tab bar is hidden.
            if (isOpenFromShare) {
                rgEmail.setVisibility(View.GONE);
            }

            // The relationship id is stored in preferences before presenter.viewCreated is called
            // below.
            String relationshipId = getArguments().getString("ARG_RELATIONSHIP_ID", null);
            if (relationshipId != null) {
                PrefsUtils.setPickedRelationshipId(relationshipId);
            }
        }

        // Because && binds tighter than ||, the last term is (isOpenFromShare &&
        // !isOpenFromShareAsQuickEmail). For example, a share opened as a quick email passes false
        // unless the dashboard, reply or recipient flag is set.
        if (isFromDashboard || isReplay || isWithRecipient ||
                isOpenFromShare && !isOpenFromShareAsQuickEmail)
            presenter.viewCreated(internetConnected, true, isFromVault);
        else
            presenter.viewCreated(internetConnected, false, isFromVault);
    }

    /**
     * Runs after init, so presenter.viewCreated has already happened when files, subject and body
     * from the arguments are handed over. Without arguments it does nothing.
     */
    private void initFromArguments() {
        if (getArguments() == null) return;

        boolean isFromVault = getArguments().getBoolean("ARG_FROM_VAULT", false);
        isForward = getArguments().getBoolean("ARG_FORWARD", false);
        isReplay = getArguments().getBoolean("ARG_OPENED_FOR_REPLY", false);
        boolean isOpenFromShare = getArguments().getBoolean("ARG_OPEN_FROM_SHARE", false);

        if (isFromVault) {
            // Callers that set ARG_FROM_VAULT must also supply ARG_BUNDLE. A missing
            // ARG_SELECTED_FILES entry inside it is skipped.
            Bundle bundle = getArguments().getBundle("ARG_BUNDLE");
            ArrayList<FileInfo> selectedFiles =
                    (ArrayList<FileInfo>) bundle.getSerializable("ARG_SELECTED_FILES");
            if (selectedFiles != null) {
                presenter.receivedFilesFromVault(selectedFiles);
            }

        }

        // For a forward, subject and message fill the fields and are also recorded as the
        // presenter's initial values. The forward files are passed both as forward files and as
        // initial files. ARG_BUNDLE must be present here too.
        if (isForward) {
            String subject = getArguments().getString("ARG_MSG_SUBJECT");
            String message = getArguments().getString("ARG_MESSAGE");
            String srcConverseId = getArguments().getString("ARG_CONVERSE_ID");
            Bundle bundle = getArguments().getBundle("ARG_BUNDLE");
            ArrayList<FileInfo> forwardFiles =
                    (ArrayList<FileInfo>) bundle.getSerializable("ARG_FORWARD_FILES");

            if (srcConverseId != null) {
                presenter.initSrcConverseId(srcConverseId);
            }
            if (forwardFiles != null) {
                presenter.initForwardFiles(forwardFiles);
                presenter.setInitFiles(forwardFiles);
            }
            etSubject.setText(subject);
            etBody.setHtml(message);
            presenter.setInitSubject(subject);
            presenter.setInitMessage(message);

        }

        // A reply reads different keys from a forward. Once both fields are filled, the complete
        // state is sent to the presenter in one call.
        if (isReplay) {
            String subject = getArguments().getString("message_subject");
            String replyMessageBody = getArguments().getString("message_reply_body");

            etSubject.setText(subject);
            etBody.setHtml(replyMessageBody);

            presenter.setInitSubject(subject);
            presenter.setInitMessage(replyMessageBody);

            presenter.enteredDataChanged(
                    internetConnected,
                    chipsInputLayout.getSelectedChips(),
                    etSubject.getText().toString(),
                    etBody.getHtml() != null ? etBody.getHtml() : ""
            );
        }

        // Shared plain text fills the body first. The shared object's files take priority over its
        // message, which replaces the body only when there are no files.
        if (isOpenFromShare) {
            String sharedText = getArguments().getString("shared_text");
            ShareContent shareContent = (ShareContent) getArguments().getSerializable("ARG_SHARED_OBJECT");
            if (!TextUtils.isEmpty(sharedText)) {
                etBody.setHtml(sharedText);
            }

            if (shareContent != null && shareContent.getFiles() != null && !shareContent.getFiles().isEmpty()) {
                presenter.receivedFilesFromShare(new ArrayList<>(shareContent.getFiles()));
            } else if (shareContent != null && shareContent.getMessage() != null) {
                etBody.setHtml(shareContent.getMessage());
            }
        }
    }

    /**
     * Send and encryption are action views whose inner text views get this fragment as click
     * listener. presenter.menuCreated runs last, so both views exist when the presenter reacts.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_quick_email, menu);
        MenuItem itemSendAction = menu.findItem(R.id.action_send);
        View view = itemSendAction.getActionView();
        tvSend = view.findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        // The send label takes the theme text colour here because it does not exist yet when
        // applyTheme runs in onViewCreated.
        mThemeManager.applyThemeTextColor(tvSend);


        MenuItem itemEncryptionAction = menu.findItem(R.id.action_choose_encryption);
        View viewEncryption = itemEncryptionAction.getActionView();
        tvEmailEncryption = viewEncryption.findViewById(R.id.tv_encryption_icon);
        tvEmailEncryption.setOnClickListener(this);

        presenter.menuCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionRequest != -1) {
            presenter.permissionGranted(permissionRequest);
            permissionRequest = -1;
        }
        adjustedTitleOfActionBar();
    }

    /**
     * The reply title takes precedence over the forward title, and both are drawn at 20 sp over
     * their full length. If neither flag is set, the title is left unchanged.
     */
    private void adjustedTitleOfActionBar() {
        ActionBar actionBar;

        if (isReplay) {
            actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                SpannableString s = new SpannableString(getLocalisedString(R.string.l_reply));
                s.setSpan(new AbsoluteSizeSpan(Utils.spToPx(20, getContext())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(s);
            }
        } else if (isForward) {
            actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                SpannableString s = new SpannableString(getLocalisedString(R.string.n_forward));
                s.setSpan(new AbsoluteSizeSpan(Utils.spToPx(20, getContext())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(s);
            }
        }
    }

    /**
     * Only stores the code. The presenter receives it on the next onResume.
     */
    public void permissionGranted(int requestCode) {
        permissionRequest = requestCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached here so the presenter no longer calls into this destroyed fragment.
        presenter.detachView();
        getActivity().getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Dispatches results by request code. Most codes match the targets set in this class's show
     * methods, and any code not listed is passed to processFileSelection.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 33 is the target code of AttachItemDialog. Its data is read without checking resultCode.
        if (requestCode == 33) {
            attachActionSelected(data);
        } else if (requestCode == 65) {
            if (resultCode == Activity.RESULT_OK) {
                final int type = data.getIntExtra(
                        "ARG_ATTACHMENT_TYPE",
                        0
                );
                // The presenter receives true only when the selected attachment type is 2; a
                // missing extra defaults to 0 and gives false.
                presenter.attachTypeSelected(type == 2);
            }
        } else if (requestCode == 54) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                final InviteContactsResult result =
                        (InviteContactsResult) bundle.getSerializable("ARG_INVITE_CONTACTS_RESULT");
                presenter.newContactedAdded(result);
            }
        } else if (requestCode == 55) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                final InvitedUserInfo invitedUserInfo =
                        bundle.getParcelable("ARG_NEW_INVITED_USER_INFO");
                presenter.newContactedAdded(invitedUserInfo);
                showSuccessMessage(R.string.n_channel_added_successfully);
            }
        } else if (requestCode == 91) {
            // The vault selection arrives inside ARG_BUNDLE. A null file list is ignored.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra("ARG_BUNDLE");
                ArrayList<FileInfo> selectedFiles = (ArrayList<FileInfo>)
                        bundle.getSerializable("ARG_SELECTED_FILES");

                if (selectedFiles != null) {
                    presenter.selectFilesFromVault(selectedFiles);
                }
            }
        } else if (requestCode == 82) {
            // 82 is the file-size-limit dialog, and result 1 comes from its continue button.
            if (resultCode == 1) {
                presenter.uploadFileExcludedExceedLimit();
            }
        } else if (requestCode == 80) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.updateEmailEncryptionState();
            }
        } else if (requestCode == 83) {
            // 83 is the account-inactive dialog and 84 the subscription-limit dialog. Both open
            // subscription details on RESULT_FIRST_USER.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                presenter.showSubscriptionClicked();
            }

        } else if (requestCode == 84) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                presenter.showSubscriptionClicked();
            }

        } else if (requestCode == 6) {
            // 6 is the preview action sheet. The keyboard is hidden whatever the result, and a
            // missing button extra is passed as 1000.
            hideKeyboard();
            if (resultCode == Activity.RESULT_OK) {
                final int action = data.getIntExtra(
                        "ARG_PREVIEW_DIALOG_BUTTON",
                        1000
                );
                presenter.onPreviewActionClicked(action);
            }
        } else if (requestCode == 99) {
            // 99 is the cancel-upload dialog. Result 1 cancels with the current texts, and false
            // is passed as the last argument.
            if (resultCode == 1) {
                presenter.cancelUpload(
                        etGroupName.getText().toString(),
                        etSubject.getText().toString(),
                        etBody.getHtml() != null ? etBody.getHtml() : "",
                        false
                );
            }
        } else if (requestCode == 20) {

            // 20 is the cancel-email sheet. Action 1 discards, action 2 saves the current channel
            // name, subject and body as a draft, and any other value does nothing.
            if (resultCode == Activity.RESULT_OK) {
                final int action = data.getIntExtra(
                        "ARG_CANCEL_EMAIL_DIALOG_BUTTON",
                        0
                );
                hideKeyboard();
                if (action == 1) {
                    presenter.discardClicked();
                } else if (action == 2) {
                    presenter.saveToDraftClicked(
                            etGroupName.getText().toString(),
                            etSubject.getText().toString(),
                            etBody.getHtml() != null ? etBody.getHtml() : ""
                    );
                }
            }
        } else if (requestCode == 19) {
            // 19 is the delete-draft dialog, and result 1 confirms the deletion.
            if (resultCode == 1) {
                presenter.deleteDraftClicked();
            }
        } else if (requestCode == 203) {
            // 203 is the resize dialog, and the choice is read without checking resultCode. A
            // value of 0 keeps the original files.
            final int resizeValue = data.getIntExtra(
                    "ARG_RESIZE_IMAGE_VALUE_BUTTON",
                    0
            );

            ArrayList<FileInfo> resizedList = new ArrayList<>();

            if (resizeValue != 0) {

                for (int i = 0; i < tempFilesPath.size(); i++) {
                    File imageFile = new File(tempFilesPath.get(i).localPath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the bounds, which gives the width and height without loading
                    // the pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    // Takes the name between the last "/" and the last "." and adds "_r". For
                    // example, "/a/photo.jpg" gives "photo_r" with the extension ".jpg".
                    String filename = tempFilesPath.get(i).localPath
                            .substring(tempFilesPath.get(i).localPath.lastIndexOf("/") + 1,
                                    tempFilesPath.get(i).localPath.lastIndexOf(".")) + "_r";
                    String fileExtension = tempFilesPath.get(i).localPath
                            .substring(tempFilesPath.get(i).localPath.lastIndexOf("."));

                    try {
                        // The longest side divided by the chosen value becomes the target length.
                        // For example, 4000x3000 with value 2 gives 2000. Output goes to the app
                        // root directory of the current user at quality 100.
                        File compressedImageFile = new Resizer(context())
                                .setTargetLength(Math.max(height, width) / resizeValue)
                                .setQuality(100)
                                .setOutputFormat(fileExtension)
                                .setOutputFilename(filename)
                                .setOutputDirPath(IOUtils.getAppRootDirPath(context(),
                                        PrefsUtils.getSystemUserName()))
                                .setSourceImage(
                                        new File(tempFilesPath.get(i).localPath))
                                .getResizedFile();

                        resizedList.add(FileInfo.from(Uri.parse(compressedImageFile.getPath())));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If resizing fails, the original file is used instead, so the list still
                        // holds one entry per picked image.
                        resizedList.add(tempFilesPath.get(i));
                    }

                }

            } else {
                resizedList.addAll(tempFilesPath);
            }

            // The chosen files are uploaded and the pending list is cleared, so a later resize
            // dialog starts empty.
            presenter.uploadFileSelected(resizedList);
            tempFilesPath.clear();


        } else {

            // Posted to the current thread's looper, so file handling runs after onActivityResult
            // has returned.
            new Handler().post(() -> processFileSelection(requestCode, resultCode, data));
        }
    }

    private void processFileSelection(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled picks are ignored. An account marked "N" gets the inactive dialog and nothing
        // is uploaded; a null account state skips that check.
        if (resultCode != Activity.RESULT_OK) return;

        if (PrefsUtils.getAccountActive() != null) {
            String active = PrefsUtils.getAccountActive();
            if (active.equals("N")) {
                showAccountInactiveDialog();
                return;
            }
        }

        ArrayList<FileInfo> fileInfos = new ArrayList<>();

        switch (requestCode) {
            // A camera result uses the inherited mUploadingFileUri rather than the returned
            // intent.
            case 1:
                if (
                        mUploadingFileUri != null && mUploadingFileUri.getPath() != null
                ) {
                    presenter.transformPhoto(mUploadingFileUri);
                }
                break;
            // If the video path cannot be resolved, an empty list is still passed to the
            // presenter.
            case 2:
                String videoPath = null;
                if (data.getData() != null) {
                    videoPath = IOUtils.getVideoPath(data.getData(), getActivity().getContentResolver());
                }
                if (videoPath != null)
                    fileInfos.add(FileInfo.from(Uri.parse(videoPath)));

                presenter.uploadFileSelected(fileInfos);
                break;
            // For a multi-pick, unsupported paths are removed before parsing. areAllImages becomes
            // false at the first non-image and stays true for an empty list.
            case 3:
                List<String> pickedPaths = IOUtils.getMultiplePaths(getActivity(), data);
                removeUnsupportedPaths(pickedPaths);
                fileInfos.addAll(parseFilePaths(pickedPaths));

                boolean areAllImages = true;

                for (FileInfo fileInfo: fileInfos) {
                    MimeType mimeType = MimeTypeResolver.getInstance().resolveMimeType(fileInfo.name, "F");

                    if (!MimeTypeResolver.isImage(mimeType)) {
                        areAllImages = false;
                        break;
                    }

                }

                presenter.transformSelectedPhotos(fileInfos, areAllImages);
                break;
            // Code 4 matches the voice-recording screen started in attachActionSelected. The
            // recorded path comes back in ARG_DATA, and a null path gives an empty list.
            case 4:
                RecordVoiceMessageInfo.RecordMsgItem receivedRecord =
                        (RecordVoiceMessageInfo.RecordMsgItem) data.getSerializableExtra("ARG_DATA");
                final String path = receivedRecord.path;
                if (path != null)
                    fileInfos.add(
                            FileInfo.from(Uri.parse(path))
                    );

                presenter.uploadFileSelected(fileInfos);
                break;
        }
    }

    /**
     * Sums the sizes of the local files in bytes; a file that does not exist contributes 0. Below
     * 1 MB the result is whole KB, for example 800 KB. At 1 MB or more, the text after the dot is
     * the leftover KB in whole hundredths of a MB, so at most two digits. Example: 2,621,440 bytes is 2560
     * KB, which is 2 MB plus 512 KB, and is shown as "2.50 MB".
     */
    private String getImageSize(ArrayList<FileInfo> list) {
        String imageSize;
        long fileSizeBytes = 0;

        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i).localPath);
            fileSizeBytes = fileSizeBytes + file.length();
        }

        long fileSizeKb = fileSizeBytes / 1024;
        long fileSizeMb = fileSizeKb / 1024;

        if (fileSizeMb > 0) {
            long fileSizeKbCropped = (fileSizeKb - (1024 * fileSizeMb)) * 100 / 1024;

            imageSize = String.format(Locale.US, "%s.%02d MB", fileSizeMb, fileSizeKbCropped);
        } else {
            imageSize = String.format("%s KB", fileSizeKb);
        }

        return imageSize;
    }

    @Override
    public void applyTheme(final GetCompanyThemeResult result) {
        mThemeManager.applyThemeTextColor(
                ibAttachment,
                ibAdd,
                tvChipsReplacerMore,
                tvChipsReplacerName
        );
        mThemeManager.applyThemeBtnsSequence(rgEmail);
    }

    @Override
    protected void onConnectedState() {
        super.onConnectedState();
        // The local flag and the presenter are both updated on each connection change.
        notifyInternetConnected(true);
        presenter.internetConnectedStateChanged(true);
    }

    @Override
    protected void onDisconnectedState() {
        super.onDisconnectedState();
        notifyInternetConnected(false);
        presenter.internetConnectedStateChanged(false);
    }

    /**
     * Stores the flag first. If the menu does not exist yet (tvSend is null), it returns before
     * calling the presenter, so early connection events only update the flag.
     */
    private void notifyInternetConnected(boolean connect) {
        internetConnected = connect;

        if (tvSend == null) return;

        presenter.enteredDataChanged(
                connect,
                chipsInputLayout.getSelectedChips(),
                etSubject.getText().toString(),
                etBody.getHtml() != null ? etBody.getHtml() : ""
        );

        // Passes the field, which here always equals connect.
        presenter.reloadContacts(internetConnected);
    }

    @Override
    public boolean isPermissionGranted(int requestCode) {
        boolean granted = false;
        switch (requestCode) {
            case 1000:
                granted =
                        RequestPermissionHelper.isPermissionGranted(getContext(), Manifest.permission.READ_CONTACTS);
                break;
            case 1013:
                granted = RequestPermissionHelper.isPermissionGranted(
                        getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
                break;
        }

        return granted;
    }

    @Override
    public void requestPermission(int requestCode) {

        // Requests contacts for 1000 and storage for 1013; any other code does nothing.
        switch (requestCode) {
            case 1000:
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                break;
            case 1013: {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboard();
        presenter.backPressed(
                etSubject.getText().toString(),
                etBody.getHtml() != null ? etBody.getHtml() : "",
                etGroupName.getText().toString()
        );
        return true;
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean isPaginationLoading) {
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean isLoadMore) {
        ProgressManager.dismiss();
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
        // A no-internet error is shown through the same path as a real disconnect.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void onItemsCountChanged(int count) {
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        presenter.enteredDataChanged(
                internetConnected,
                chipsInputLayout.getSelectedChips(),
                etSubject.getText().toString(),
                etBody.getHtml() != null ? etBody.getHtml() : ""
        );
    }

    @Override
    public void onClick(View v) {
        // A click on anything other than the listed controls counts as leaving the recipients.
        // Typed text becomes a chip and marks a collapse as pending; otherwise the chips collapse
        // at once. For example, tapping the subject label with "bob@x" typed adds that chip, and
        // onChipSelected then collapses.
        if (v.getId() != R.id.chips_input &&
                v.getId() != R.id.tv_chips_replacer_name &&
                v.getId() != R.id.tv_chips_replacer_more &&
                v.getId() != R.id.ib_attachment &&
                v.getId() != R.id.ib_add &&
                v.getId() != R.id.tv_send &&
                v.getId() != R.id.ll_expander &&
                v.getId() != R.id.tv_encryption_icon) {
            if (!chipsInputLayout.isChipsInputEmpty()) {
                chipsInputLayout.addDefaultCustomChip();
                isChipFormBeforeMinimize = true;
            } else {
                minimizeChips();
            }
        }

        // Tapping either summary label shows the full chips input again. Focus is taken from the
        // other fields and given to the chip input, and the view scrolls to it.
        if (v.getId() == R.id.tv_chips_replacer_name) {
            chipsInputLayout.setVisibility(View.VISIBLE);
            tvChipsReplacerName.setVisibility(View.GONE);
            tvChipsReplacerMore.setVisibility(View.GONE);

            etSubject.clearFocus();
            etBody.clearFocus();
            etGroupName.clearFocus();

            chipsInputLayout.dispatchRequestFocusToInput();
            scrollView.scrollTo(0, chipsInputLayout.getBottom());
        } else if (v.getId() == R.id.tv_chips_replacer_more) {
            chipsInputLayout.setVisibility(View.VISIBLE);
            tvChipsReplacerName.setVisibility(View.GONE);
            tvChipsReplacerMore.setVisibility(View.GONE);

            etSubject.clearFocus();
            etBody.clearFocus();
            etGroupName.clearFocus();

            chipsInputLayout.dispatchRequestFocusToInput();
            scrollView.scrollTo(0, chipsInputLayout.getBottom());
        } else if (v.getId() == R.id.ib_attachment) {
            // The keyboard is hidden before the presenter shows the attachment options. Focus is
            // then cleared in the same order as for a preview tap, and the view scrolls to the
            // top.
            hideKeyboard();

            presenter.attachItemClicked();

            if (etBody.hasFocus()) {
                etBody.clearFocus();
            } else if (etSubject.hasFocus()) {
                etSubject.clearFocus();
            } else if (etGroupName.hasFocus())
                etGroupName.clearFocus();
            else if (chipsInputLayout.hasFocus())
                chipsInputLayout.mChipsInput.clearFocus();

            scrollView.scrollTo(0, 0);
        } else if (v.getId() == R.id.ib_add) {
            presenter.addClicked();

            if (etBody.hasFocus()) {
                etBody.clearFocus();
            }

            // Scrolls to the recipients so the result of the add action is in view.
            scrollView.scrollTo(0, chipsInputLayout.getTop());
        } else if (v.getId() == R.id.tv_send) {
            hideKeyboard();

            // Sends the current subject, body HTML (empty string if null) and channel name; the
            // presenter decides what happens next.
            presenter.sendClicked(
                    etSubject.getText().toString(),
                    etBody.getHtml() != null ? etBody.getHtml() : "",
                    etGroupName.getText().toString()
            );
        } else if (v.getId() == R.id.ll_expander) {
            presenter.expanderClicked();

            if (etBody.hasFocus()) {
                etBody.clearFocus();
            }
        } else if (v.getId() == R.id.sc_quick_email_input_space) {
            etBody.focusEditor();
            ActivityUtils.showKeyboard(getContext(), etBody);
        } else if (v.getId() == R.id.tv_encryption_icon) {
            presenter.emailEncryptionClicked();
        }
    }

    /**
     * Items are addressed by position, so the order in popup_menu_invite must be: 0 add new
     * contact, 1 mobile contacts, 2 private list, 3 phonebook, 4 relations. Items 1 and 4 use
     * their inflated titles as localisation keys.
     */
    public void showAddContactPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(context(), view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_invite, popupMenu.getMenu());

        final MenuItem privateListItem = popupMenu.getMenu().getItem(2);
        final MenuItem phonebookItem = popupMenu.getMenu().getItem(3);
        final MenuItem relations = popupMenu.getMenu().getItem(4);

        final MenuItem fromMobileContacts = popupMenu.getMenu().getItem(1);
        final MenuItem addNewContactItem = popupMenu.getMenu().getItem(0);
        fromMobileContacts.setTitle(getLocalisedString(fromMobileContacts.getTitle().toString()));
        privateListItem.setTitle(getLocalisedString(R.string.inv_user_from_private_contact_list));
        phonebookItem.setTitle(getLocalisedString(R.string.inv_user_from_contacts));

        relations.setTitle(getLocalisedString(relations.getTitle().toString()));

        // The private-list and phonebook entries appear only when the user controller allows them.
        if (!mUserController.canShowFromPrivateContactList())
            privateListItem.setVisible(false);

        if (!mUserController.canShowFromPhonebookContact())
            phonebookItem.setVisible(false);

        fromMobileContacts.setVisible(true);
        relations.setVisible(true);
        // Entering new contact details is always hidden here, while mobile contacts and relations
        // are always shown.
        addNewContactItem.setVisible(false);

        popupMenu.show();
    }

    @Override
    public void showAttachDialog() {
        DialogFragment attachItemDialog = new AttachItemDialog();
        // 33 routes the chosen button back to attachActionSelected through onActivityResult.
        attachItemDialog.setTargetFragment(this, 33);
        attachItemDialog.show(getFragmentManager(), attachItemDialog.getClass().getSimpleName());
    }

    @Override
    public void showAttachTypeDialog() {
        DialogFragment attachmentTypeDialog = new AttachmentTypeDialog();
        // 65 brings the chosen type back to presenter.attachTypeSelected.
        attachmentTypeDialog.setTargetFragment(this, 65);
        attachmentTypeDialog.show(getFragmentManager(), attachmentTypeDialog.getClass().getSimpleName());
    }

    @Override
    public void toggleExpanderLayout(boolean expanded, boolean force) {
        // With force set, nothing happens if the layout is already in the requested state. Without
        // force, it toggles whatever expanded says.
        if (force && ((expandableLinearLayout.isExpanded() && expanded) ||
                (!expandableLinearLayout.isExpanded() && !expanded)))
            return;

        // The arrow turns 180 to 0 degrees when collapsing and 0 to 180 when expanding, based on
        // the state before the toggle.
        if (expandableLinearLayout.isExpanded()) {
            createRotateAnimator(llExpander, 180f, 0f).start();
        } else {
            createRotateAnimator(llExpander, 0f, 180f).start();
        }

        expandableLinearLayout.toggle();
    }

    private ObjectAnimator createRotateAnimator(View target, float from, float to) {
        LinearInterpolator interpolator = new LinearInterpolator();
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        // 300 ms rotation at constant speed.
        animator.setDuration(300);
        animator.setInterpolator(interpolator);

        return animator;
    }

    @Override
    public void setContacts(List<ContactChipItem> contacts) {
        // These contacts become the suggestion list, not selected chips.
        chipsInputLayout.setFilterableChipList(contacts);
    }

    @Override
    public void addContacts(List<ContactChipItem> contacts) {
        // An empty list removes every selected chip. Otherwise each contact not already selected
        // (found through indexOf, so by equals) is added, and existing chips are never removed
        // here.
        if (contacts.size() == 0) {
            chipsInputLayout.clearSelectedChips();
        } else {
            for (ContactChipItem contactChipItem: contacts) {
                if (chipsInputLayout.getSelectedChips().indexOf(contactChipItem) != -1)
                    continue;

                chipsInputLayout.addSelectedChip(contactChipItem);
            }
        }
    }

    /**
     * The extra holds the button picked in AttachItemDialog. 2 uploads a file, 6 picks an
     * attachment through the presenter, 5 takes a photo, 4 records voice and 3 records video;
     * other values do nothing.
     */
    private void attachActionSelected(Intent data) {
        final int requestCode = data.getIntExtra(
                "ARG_VAULT_DIALOG_BUTTON",
                0
        );

        switch (requestCode) {
            case 2:
                // Cases 2 and 5 mark the app foreground tracker as opening an activity for result
                // before starting the external intent.
                AppForeground.get(getActivity()).setOpenActivityForResult(true);
                sendUploadNewFileIntent();
                break;
            case 6:
                presenter.selectAttachmentClicked();
                break;
            case 5:
                AppForeground.get(getActivity()).setOpenActivityForResult(true);
                sendTakePictureIntent();
                break;
            case 4:
                Intent intentRecord = new Intent(getActivity(), ActionActivity.class);
                intentRecord.putExtra("ACTION_CLASS_NAME",
                        RecordVoiceFragment.class.getName());
                intentRecord.putExtra("from quick email", true);
                // Request code 4 matches the voice-recording case in processFileSelection.
                startActivityForResult(
                        intentRecord,
                        4
                );
                break;
            case 3:
                sendRecordVideoIntent();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_from_mobile_contacts:
                // Adding from mobile contacts needs READ_CONTACTS. Without it, the request uses
                // code 1000, the same code isPermissionGranted checks, and the contact list is not
                // opened here.
                if (RequestPermissionHelper.isPermissionGranted(getActivity(), Manifest.permission.READ_CONTACTS))
                    presenter.addContactsListClicked(InviteContactSourceType.TELEPHONE);
                else
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1000);
                break;
            case R.id.action_enter_new_contact_details:
                presenter.addNewUserClicked();
                break;
            case R.id.action_add_from_private_contact_list:
                presenter.addContactsListClicked(InviteContactSourceType.PRIVATE_LIST);
                break;
            case R.id.action_add_from_relations:
                presenter.addContactsListClicked(InviteContactSourceType.RELATIONS);
                break;
            default:
                // Unknown items return false so the menu does not treat them as handled.
                return false;
        }

        return true;
    }

    @Override
    public void hideKeyboard() {
        // Hides the keyboard twice, once through the fragment view and once through the activity.
        ActivityUtils.hideKeyboard(getActivity(), getView());
        ActivityUtils.hideKeyboard(getActivity());
    }

    @Override
    public void setSendEmailButtonEnabled(boolean enable) {
        // tvSend is null until the options menu is created, so calls made before then are ignored.
        if (tvSend != null)
            tvSend.setEnabled(enable);
    }

    @Override
    public void setChipsReplacerText(String first, String second) {
        tvChipsReplacerName.setText(first);
        tvChipsReplacerMore.setText(second);
    }

    /**
     * Acts on single taps in the text fields only when the chips input is visible. With no typed
     * text and no chips it does nothing; typed text becomes a chip with a collapse pending;
     * otherwise the chips collapse at once. Focus is then cleared.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (chipsInputLayout.getVisibility() == View.VISIBLE) {
                if (chipsInputLayout.isChipsInputEmpty() && chipsInputLayout.getSelectedChips().size() == 0) {
                    return true;
                }

                if (!chipsInputLayout.isChipsInputEmpty()) {
                    isChipFormBeforeMinimize = true;
                    chipsInputLayout.addDefaultCustomChip();
                } else {
                    minimizeChips();
                }

                chipsInputLayout.clearFocus();
            }

            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the three text fields is fed to the detector, and its answer is returned.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * With no chips it does nothing. The presenter gets the first chip's title and the chip count,
     * and its boolean answer decides whether the chips are replaced by the two summary labels. For
     * example, three chips starting with "Ann" give chipsUnfocused("Ann", 3).
     */
    public void minimizeChips() {
        if (chipsInputLayout.getSelectedChips().size() == 0) return;

        if (presenter.chipsUnfocused(
                chipsInputLayout.getSelectedChipByPosition(0).getTitle(),
                chipsInputLayout.getSelectedChips().size()
        )) {
            chipsInputLayout.setVisibility(View.GONE);
            tvChipsReplacerMore.setVisibility(View.VISIBLE);
            tvChipsReplacerName.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void setSelectedChips(List<ContactChipItem> selectedChips) {
        // Replaces the whole selected list and then re-sends the data with the new recipients.
        chipsInputLayout.setSelectedChipList(selectedChips);
        presenter.enteredDataChanged(
                internetConnected,
                chipsInputLayout.getSelectedChips(),
                etSubject.getText().toString(),
                etBody.getHtml() != null ? etBody.getHtml() : ""
        );
    }

    @Override
    public void showAddContactPopupMenu() {
        showAddContactPopupMenu(ibAdd);
    }

    @Override
    public void onChipKeyboardActionDone() {
        // Collapses the chips, then moves focus to the channel name if the expandable area is
        // open, otherwise to the subject.
        minimizeChips();

        if (expandableLinearLayout.isExpanded()) {
            etGroupName.requestFocus();
        } else {
            etSubject.requestFocus();
        }
    }

    @Override
    public boolean OnChipLayoutFocusChange() {
        // Returns false while a collapse is pending after a chip was created from typed text.
        return !isChipFormBeforeMinimize;
    }

    @Override
    public void OnChipLayoutMinimizeFinish() {
        isChipFormBeforeMinimize = false;
    }

    @Override
    public void setAttachmentsVisibility(boolean visible) {
        // The divider below the attachments is shown and hidden together with the preview list.
        if (visible) {
            hlvPreview.setVisibility(View.VISIBLE);
            vDividerAttachmentsAndMessageBody.setVisibility(View.VISIBLE);
        } else {
            hlvPreview.setVisibility(View.GONE);
            vDividerAttachmentsAndMessageBody.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateAttachments(List<FileInfo> files) {
        // Replaces the adapter's files starting at position 0, then re-sends the data, since
        // attachments changed.
        previewAdapter.replaceFiles(0, files);
        presenter.enteredDataChanged(
                internetConnected,
                chipsInputLayout.getSelectedChips(),
                etSubject.getText().toString(),
                etBody.getHtml() != null ? etBody.getHtml() : ""
        );
    }

    @Override
    public void updateAttachment(FileInfo info) {
        // Updates the offline status of one preview, matched by file id, with its local path.
        previewAdapter.updateOfflineFileStatus(info.id, info.localPath);
    }

    @Override
    public void showUploadInterruptedDialog(final String title, final String message) {
        final DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_ok);
        final AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        // 81 is the target of an alert that has only an OK button.
        dialog.setTargetFragment(this, 81);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Its continue button comes back as result
     * 1 under code 82.
     */
    @Override
    public void showFileSizeLimitationIsExceededDialog(final String title, final String message) {
        final DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_continue_title)
                .setNegativeButtonMessage(R.string.misc_cancel)
                .setCanceledOnTouchOutside(false);
        final AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setTargetFragment(this, 82);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void setEmailEncryption(boolean applyRestriction, EmailEncryptionTypeItem selected) {
        // Without the restriction the icon is hidden. With it, the icon shows only when a type is
        // selected, and a null selection leaves the icon as it was.
        if (!applyRestriction) {
            tvEmailEncryption.setVisibility(View.GONE);
        } else {
            if (selected != null) {
                tvEmailEncryption.setVisibility(View.VISIBLE);
                tvEmailEncryption.setText(selected.getEncryptionIcon());
                // Reduced security uses the light icon font and every other type the solid one.
                // The background must be a GradientDrawable; it is tinted with the theme colour.
                Typeface typeface = selected.getType().equals(EncryptionType.REDUCED_SECURITY) ?
                        ResourcesCompat.getFont(tvEmailEncryption.getContext(), R.font.fa_light_300) :
                        ResourcesCompat.getFont(tvEmailEncryption.getContext(), R.font.fa_solid_900);
                tvEmailEncryption.setTypeface(typeface);
                ((GradientDrawable) tvEmailEncryption.getBackground()).setColor(mThemeManager.getColor());
            }
        }
    }

    @Override
    public void showAccountInactiveDialog() {
        final DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(this.mLocalisationManager);
        builder.setTitle(getLocalisedString(R.string.subscription_account_inactive_title))
                .setMessage(getLocalisedString(R.string.subscription_account_inactive))
                .setPositiveButtonMessage(getLocalisedString(R.string.subscription_more_details))
                .setNegativeButtonMessage(R.string.misc_cancel);
        final AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        // Result handling for 83 is shared with the subscription-limit dialog in onActivityResult.
        dialog.setTargetFragment(this, 83);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showSubscriptionLimitDialog(String additionalMsg) {
        final DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(this.mLocalisationManager);
        builder.setTitle(getLocalisedString(R.string.subscription_account_sl_title))
                .setPositiveButtonMessage(getLocalisedString(R.string.subscription_more_details))
                .setNegativeButtonMessage(R.string.misc_cancel);

        if (additionalMsg != null) {
            // Any additional text goes after three line breaks below the standard limit message.
            builder.setMessage(getLocalisedString(R.string.subscription_account_sl_exceeded) + "\n\n\n" + additionalMsg);
        } else {
            builder.setMessage(getLocalisedString(R.string.subscription_account_sl_exceeded));
        }

        final AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setTargetFragment(this, 84);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showPreviewBottomActionDialog(boolean sendActionEnable) {
        // Passes 2 when sending is allowed and 1 otherwise. The chosen action returns under
        // request code 6.
        DialogFragment previewActionDialog =
                PreviewActionDialog.newInstance(sendActionEnable ? 2 : 1);
        previewActionDialog.setTargetFragment(this, 6);
        previewActionDialog.show(getFragmentManager(), previewActionDialog.getClass().getSimpleName());
    }


    @Override
    public void setEmailSignature(String htmlSignature) {
        // Loads the signature as HTML with no base URL and UTF-8 encoding.
        wvSignature.loadDataWithBaseURL(null, htmlSignature, MimeTypes.TEXT_HTML.getPattern(), "UTF-8", null);
    }

    @Override
    public void finishActivity() {
        hideKeyboard();
        // Sets RESULT_OK for the caller before finishing the host activity.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void showDraftsTab() {
        // Showing drafts hides the email form and the keyboard and disables send.
        clEmail.setVisibility(View.GONE);
        rvDrafts.setVisibility(View.VISIBLE);
        hideKeyboard();
        setSendEmailButtonEnabled(false);
    }

    @Override
    public void showEmailTab() {
        rvDrafts.setVisibility(View.GONE);
        clEmail.setVisibility(View.VISIBLE);

        // Re-sends the data on return, because send was disabled while drafts were shown.
        presenter.enteredDataChanged(
                internetConnected,
                chipsInputLayout.getSelectedChips(),
                etSubject.getText().toString(),
                etBody.getHtml() != null ? etBody.getHtml() : ""
        );

        // Checks the email tab only when it is not already checked. check() fires the radio group
        // listener, which calls presenter.emailTabClicked.
        if (!rbEmail.isChecked()) {
            rgEmail.check(R.id.rb_send_as_email);
        }
    }

    @Override
    public void showSaveToDraftsDialog() {
        DialogFragment cancelEmailBottomActionsDialog = new CancelEmailBottomActionsDialog();
        // 20 brings back the discard or save-to-draft choice.
        cancelEmailBottomActionsDialog.setTargetFragment(this, 20);
        cancelEmailBottomActionsDialog.show(
                getFragmentManager(),
                cancelEmailBottomActionsDialog.getClass().getSimpleName()
        );
    }

    @Override
    public void showDraftMessages(ArrayList<DraftMessage> drafts) {
        draftAdapter.setDrafts(drafts);
    }

    @Override
    public void setDraftMessagesCount(String drafts) {
        // The draft count label is set as the text of the drafts radio button.
        rbDraft.setText(drafts);
    }

    @Override
    public void setChannelName(String name) {
        etGroupName.setText(name);
    }

    @Override
    public void setSubject(String subject) {
        etSubject.setText(subject);
    }

    @Override
    public void setMessage(String body) {
        etBody.setHtml(body);
    }

    @Override
    public void showDeleteDraftMessageDialog() {
        final DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(this.mLocalisationManager);
        builder.setMessage(R.string.ao_messages_drafts_delete_dialog_title)
                .setPositiveButtonMessage(R.string.misc_delete)
                .setNegativeButtonMessage(R.string.misc_cancel);

        final AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        // 19 brings back the confirmation, and result 1 deletes the draft.
        dialog.setTargetFragment(this, 19);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    /**
     * Shows or hides the whole recipient area together: label, chips, summary labels, add button,
     * expander, expandable section and divider.
     */
    @Override
    public void setAddingContactAreaVisibility(boolean visible) {
        if (visible) {
            expandableLinearLayout.setVisibility(View.VISIBLE);
            tvTo.setVisibility(View.VISIBLE);
            tvChipsReplacerName.setVisibility(View.VISIBLE);
            tvChipsReplacerMore.setVisibility(View.VISIBLE);
            chipsInputLayout.setVisibility(View.VISIBLE);
            llExpander.setVisibility(View.VISIBLE);
            ibAdd.setVisibility(View.VISIBLE);
            vDividerToAndSubject.setVisibility(View.VISIBLE);
        } else {
            expandableLinearLayout.setVisibility(View.GONE);
            tvTo.setVisibility(View.GONE);
            tvChipsReplacerName.setVisibility(View.GONE);
            tvChipsReplacerMore.setVisibility(View.GONE);
            chipsInputLayout.setVisibility(View.GONE);
            llExpander.setVisibility(View.GONE);
            ibAdd.setVisibility(View.GONE);
            vDividerToAndSubject.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAddAttachmentVisibility(boolean visible) {
        if (visible) {
            ibAttachment.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            ibAttachment.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the recipients and channel name read-only and hides the add and expander controls;
     * existing chips remain.
     */
    @Override
    public void disableToField() {
        tvChipsReplacerName.setEnabled(false);
        tvChipsReplacerMore.setEnabled(false);
        chipsInputLayout.setChipsEnabled(false);
        ibAdd.setVisibility(View.GONE);
        llExpander.setVisibility(View.GONE);
        etGroupName.setEnabled(false);
    }

    @Override
    public void showRelationshipNotFoundMessage() {
        showErrorWithoutAction(getLocalisedString(R.string.n_group_one_member_text));
    }

    /**
     * Turns the paths into files. An empty list shows nothing and leaves the pending list
     * untouched. Otherwise the pending list is replaced and their combined size label is passed to
     * the dialog, whose choice returns under request code 203.
     */
    @Override
    public void showResizeImageItemDialog(ArrayList<String> pathList) {

        ArrayList<FileInfo> files = new ArrayList<>();
        for (String filePath : pathList) {
            files.add(FileInfo.from(Uri.parse(filePath)));
        }

        if (!files.isEmpty()) {
            tempFilesPath.clear();
            tempFilesPath.addAll(files);

            Bundle bundle = new Bundle();
            String imageSize = getImageSize(files);
            bundle.putString("ARG_IMAGES_SIZE", imageSize);
            DialogFragment resizeImageItemDialog = new ResizeImageItemDialog();

            resizeImageItemDialog.setTargetFragment(this, 203);
            resizeImageItemDialog.setArguments(bundle);
            resizeImageItemDialog.show(getFragmentManager(), resizeImageItemDialog.getClass().getSimpleName());
        }


    }

    @Override
    public void onDraftClicked(DraftMessage draftMessage) {
        // Draft taps and long taps go straight to the presenter.
        presenter.draftClicked(draftMessage);
    }

    @Override
    public void onDraftLongClicked(DraftMessage draftMessage) {
        presenter.draftLongClicked(draftMessage);
    }

    @Override
    public void showCancelUploadDialog(final String title, final String message, final String positiveButton) {
        final DialogArgumentsBuilder builder =
                DialogArgumentsBuilder.builder(mLocalisationManager)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButtonMessage(positiveButton)
                        .setNegativeButtonMessage(R.string.misc_cancel)
                        .setCanceledOnTouchOutside(false);
        final AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        // 99 brings back the choice; result 1 cancels the upload with the current texts.
        dialog.setTargetFragment(QuickEmailFragment.this, 99);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void onTextChange(String text) {
        presenter.enteredDataChanged(
                internetConnected,
                chipsInputLayout.getSelectedChips(),
                etSubject.getText().toString(),
                etBody.getHtml() != null ? etBody.getHtml() : ""
        );
    }
}
