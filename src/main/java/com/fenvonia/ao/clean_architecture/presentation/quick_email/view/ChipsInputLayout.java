/*
 * Keeps mSelectedChips in step with the chip views of an inner FlowLayout, whose last child is the
 * input. It also feeds an ArrayAdapter of suggestions taken from mFilterableChips. Every text
 * change reruns filter, which hides the suggestion list when nothing matches and otherwise sizes
 * it to the window. Choosing a suggestion adds no chip here: the observers are told and may call
 * addSelectedChip. Typed text is judged by the optional validator and added as a private
 * TypedChip. Additions and removals reach the observers, except those made through
 * setSelectedChipList and removeChipViews.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvonia.ao.clean_architecture.presentation.quick_email.entities.ContactChipItem;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.utils.ContactChipValidator;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recipients as chips in a wrapping row ending in a text input. Typed text becomes a chip on
 * "done", on focus loss or through addDefaultCustomChip; while typing, the filterable contacts that
 * match show in a list below. A tap on a chip removes it.
 */
public class ChipsInputLayout extends LinearLayout {

    /**
     * Called after the done action has been handled, whether or not the text became a chip.
     */
    public interface OnChipKeyboardActionDoneListener {
        void onChipKeyboardActionDone();
    }

    public interface OnChipLayoutFocusChangeListener {
        /** @return whether typed text should become a chip now that the input lost focus */
        boolean OnChipLayoutFocusChange();
    }

    /**
     * Called from the task posted by addDefaultCustomChip, right after the typed chip was added
     * and the observers were told.
     */
    public interface OnChipLayoutMinimizeFinishListener {
        void OnChipLayoutMinimizeFinish();
    }

    /**
     * The layout relies on this input staying the last child of mChipsFlow.
     */
    public final EditText mChipsInput;
    private final FlowLayout mChipsFlow;
    private final ListView mFilteredList;
    private final ArrayAdapter<ContactChipItem> mFilterAdapter;
    /**
     * The chips shown, in the order their views were added; getSelectedChips hands out a copy.
     */
    private final List<Chip> mSelectedChips = new ArrayList<>();
    /**
     * The source of suggestions; only entries that are not already selected and that match the
     * query reach mFilterAdapter.
     */
    private final List<ContactChipItem> mFilterableChips = new ArrayList<>();
    /**
     * Each notification loop iterates over a copy of this list, so an observer that registers
     * another observer while being told does not break the iteration.
     */
    private final List<ChipDataSource.SelectionObserver> mObservers = new ArrayList<>();
    /**
     * When null, every typed text is accepted as valid.
     */
    private ContactChipValidator mValidator;
    private Typeface mTypeface;
    /**
     * When false, taps on chips no longer remove them and the input is disabled; chips already
     * shown stay.
     */
    private boolean mChipsEnabled = true;
    private OnChipKeyboardActionDoneListener mDoneListener;
    private OnChipLayoutFocusChangeListener mFocusListener;
    private OnChipLayoutMinimizeFinishListener mMinimizeFinishListener;

    public ChipsInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mChipsFlow = new FlowLayout(context);
        mChipsInput = new EditText(context);
        // No background and a single line let the input sit inside the chip row. Its 100dp minimum
        // width decides when it wraps to a new row in FlowLayout.place.
        mChipsInput.setBackground(null);
        mChipsInput.setSingleLine(true);
        mChipsInput.setMinWidth(Utils.dpToPx(100));
        // The editor listener below turns this done action into a chip.
        mChipsInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mChipsInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mChipsFlow.addView(mChipsInput);
        // A tap on empty space in the row focuses the input and opens the keyboard.
        mChipsFlow.setOnClickListener(v -> dispatchRequestFocusToInput());
        addView(mChipsFlow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // simple_list_item_2 has two TextViews. text1 is passed as the field id so ArrayAdapter
        // fills it with toString, and getView then overwrites both lines with the title and
        // subtitle.
        mFilterAdapter = new ArrayAdapter<ContactChipItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ContactChipItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSubtitle());
                return row;
            }
        };
        mFilteredList = new ListView(context);
        mFilteredList.setAdapter(mFilterAdapter);
        mFilteredList.setVisibility(GONE);
        mFilteredList.setOnItemClickListener((parent, view, position, id) -> {
            // The item is read before setText, because clearing the input reruns filter, which
            // empties mFilterAdapter and hides the list before the observers react.
            ContactChipItem chip = mFilterAdapter.getItem(position);
            mChipsInput.setText("");
            for (ChipDataSource.SelectionObserver observer : new ArrayList<>(mObservers)) {
                observer.onChipSelectedFromFilterable(chip);
            }
        });
        addView(mFilteredList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mChipsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a query of only spaces hides the suggestions.
                filter(s.toString().trim());
            }
        });
        mChipsInput.setOnEditorActionListener((v, actionId, event) -> {
            // Other IME actions are not consumed, so the editor handles them itself.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            if (!isChipsInputEmpty()) addDefaultCustomChip();
            if (mDoneListener != null) mDoneListener.onChipKeyboardActionDone();
            // Returning true consumes the done action.
            return true;
        });
        mChipsInput.setOnFocusChangeListener((v, hasFocus) -> {
            // The focus listener can veto: when it returns false, the typed text stays in the
            // input. Without a listener, any non-empty text becomes a chip when focus leaves.
            if (!hasFocus && !isChipsInputEmpty()
                    && (mFocusListener == null || mFocusListener.OnChipLayoutFocusChange())) {
                addDefaultCustomChip();
            }
        });
    }

    public void setOnChipKeyboardActionDoneListener(OnChipKeyboardActionDoneListener listener) {
        mDoneListener = listener;
    }

    public void setOnChipLayoutFocusChangeListener(OnChipLayoutFocusChangeListener listener) {
        mFocusListener = listener;
    }

    public void setOnChipLayoutMinimizeFinishListener(OnChipLayoutMinimizeFinishListener listener) {
        mMinimizeFinishListener = listener;
    }

    public void addSelectionObserver(ChipDataSource.SelectionObserver observer) {
        mObservers.add(observer);
    }

    public void setChipValidator(ContactChipValidator validator) {
        mValidator = validator;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        mChipsInput.setTypeface(typeface);
    }

    public void setInputHint(String hint) {
        mChipsInput.setHint(hint);
    }

    public boolean isChipsInputEmpty() {
        // Text made only of whitespace counts as empty.
        return TextUtils.isEmpty(mChipsInput.getText().toString().trim());
    }

    public List<Chip> getSelectedChips() {
        // A copy, so callers cannot change the layout's list through it.
        return new ArrayList<>(mSelectedChips);
    }

    public Chip getSelectedChipByPosition(int position) {
        // Throws IndexOutOfBoundsException outside 0..size-1, as ArrayList.get does.
        return mSelectedChips.get(position);
    }

    public void setFilterableChipList(List<ContactChipItem> chips) {
        mFilterableChips.clear();
        mFilterableChips.addAll(chips);
        // Refilters with the current text so an open suggestion list reflects the new contacts at
        // once.
        filter(mChipsInput.getText().toString().trim());
    }

    public void addSelectedChip(ContactChipItem chip) {
        // Observers are told, unlike with setSelectedChipList.
        addChip(chip, true);
    }

    /** Replaces the chips without telling the observers, who already know them. */
    public void setSelectedChipList(List<ContactChipItem> chips) {
        removeChipViews();
        for (ContactChipItem chip : chips) {
            addChip(chip, false);
        }
    }

    public void clearSelectedChips() {
        // Observers get a single onAllChipUnselected instead of one onChipDeselected per chip.
        removeChipViews();
        for (ChipDataSource.SelectionObserver observer : new ArrayList<>(mObservers)) {
            observer.onAllChipUnselected();
        }
    }

    /**
     * The typed text becomes a chip, valid when the validator accepts it. The input is cleared at
     * once; the observers hear of the chip on the next pass of the message queue, then the
     * minimize listener.
     */
    public void addDefaultCustomChip() {
        final String text = mChipsInput.getText().toString().trim();
        // Text that is empty after trimming adds nothing.
        if (text.isEmpty()) return;
        // The input is cleared before the post, so a focus loss or a second done in between finds
        // it empty and cannot add the same text twice.
        mChipsInput.setText("");
        final boolean valid = mValidator == null || mValidator.isValid(text);
        post(() -> {
            addChip(new TypedChip(text, valid), true);
            if (mMinimizeFinishListener != null) mMinimizeFinishListener.OnChipLayoutMinimizeFinish();
        });
    }

    public void dispatchRequestFocusToInput() {
        mChipsInput.requestFocus();
        ActivityUtils.showKeyboard(getContext(), mChipsInput);
    }

    public void setChipsEnabled(boolean enabled) {
        // Each chip's click listener reads this flag on every tap, so the change applies to
        // existing chips too.
        mChipsEnabled = enabled;
        mChipsInput.setEnabled(enabled);
    }

    /** Fits the suggestions into the window space left below them, keeping at least one row. */
    public void resizeFilteredList() {
        // Skipped while the list is hidden; filter calls this after every refilter.
        if (mFilteredList.getVisibility() != VISIBLE) return;
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        mFilteredList.getLocationOnScreen(location);
        int row = Utils.dpToPx(56);
        // Example, taking a row as 168px: 5 matches want 840px. With 500px of window left below
        // the list's top, the height is 500. With 100px left, it is still 168, one row.
        int height = Math.max(row, Math.min(row * mFilterAdapter.getCount(), frame.bottom - location[1]));
        ViewGroup.LayoutParams params = mFilteredList.getLayoutParams();
        // The layout params are replaced only when the height really changes, so each keystroke
        // does not request a new layout.
        if (params.height != height) {
            params.height = height;
            mFilteredList.setLayoutParams(params);
        }
    }

    private void filter(String text) {
        // An empty query leaves the adapter empty, which hides the list.
        mFilterAdapter.clear();
        if (!text.isEmpty()) {
            String query = text.toLowerCase(Locale.getDefault());
            for (ContactChipItem chip : mFilterableChips) {
                if (!mSelectedChips.contains(chip) && (contains(chip.getTitle(), query) || contains(chip.getSubtitle(), query))) {
                    mFilterAdapter.add(chip);
                }
            }
        }
        mFilteredList.setVisibility(mFilterAdapter.getCount() > 0 ? VISIBLE : GONE);
        resizeFilteredList();
    }

    private static boolean contains(String value, String query) {
        // A null title or subtitle never matches.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }

    /**
     * notify is false only when setSelectedChipList calls this.
     */
    private void addChip(Chip chip, boolean notify) {
        mSelectedChips.add(chip);
        TextView view = new TextView(getContext());
        // The trailing cross marks the chip as removable; the whole chip view is the tap target.
        view.setText(chip.getTitle() + "  \u2715");
        if (mTypeface != null) view.setTypeface(mTypeface);
        view.setTag(chip);
        int padding = Utils.dpToPx(8);
        view.setPadding(padding * 3 / 2, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utils.dpToPx(14));
        // The background color is the only visual sign of validity.
        background.setColor(chip.isValid() ? 0xFFE0E0E0 : 0xFFF8C8C8);
        view.setBackground(background);
        view.setOnClickListener(v -> {
            // The listener captures this chip and its view, so removal needs no index lookup.
            if (mChipsEnabled) removeChip(chip, v);
        });
        // Inserted just before the input so the input stays last, which FlowLayout.place and
        // removeChipViews depend on.
        mChipsFlow.addView(view, mChipsFlow.getChildCount() - 1);
        if (notify) {
            for (ChipDataSource.SelectionObserver observer : new ArrayList<>(mObservers)) {
                observer.onChipSelected(chip);
            }
        }
    }

    private void removeChip(Chip chip, View view) {
        // ArrayList.remove drops the first element equal to chip, which need not be this instance
        // when equal chips are present.
        mSelectedChips.remove(chip);
        mChipsFlow.removeView(view);
        for (ChipDataSource.SelectionObserver observer : new ArrayList<>(mObservers)) {
            observer.onChipDeselected(chip);
        }
    }

    private void removeChipViews() {
        mSelectedChips.clear();
        // Counts on the input being the last child; every view before it is a chip.
        mChipsFlow.removeViews(0, mChipsFlow.getChildCount() - 1);
    }

    /** A recipient typed by hand. */
    private static class TypedChip implements Chip {
        /**
         * TypedChip does not override equals, so typed chips with the same text are still distinct
         * entries.
         */
        private final String title;
        private final boolean valid;

        TypedChip(String title, boolean valid) {
            this.title = title;
            this.valid = valid;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            // With no subtitle, a typed chip shows its text alone.
            return null;
        }

        @Override
        public boolean isValid() {
            return valid;
        }
    }

    /** Children in rows, wrapped at the width; the last child (the input) fills the rest of its row. */
    private static class FlowLayout extends ViewGroup {
        /**
         * The gap between chips in a row and between rows.
         */
        private final int mSpacing = Utils.dpToPx(4);

        FlowLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With no width limit, place runs against a huge width so all children stay on one
            // row, and the view reports 320dp as its width.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? Integer.MAX_VALUE / 2 : MeasureSpec.getSize(widthMeasureSpec);
            // place already includes the top padding, so only the bottom padding is added.
            setMeasuredDimension(width == Integer.MAX_VALUE / 2 ? Utils.dpToPx(320) : width,
                    place(width, false) + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Only positions the children, using the widths measured in onMeasure.
            place(r - l, true);
        }

        /** Measures (or lays out) the children and returns the bottom of the last row. */
        private int place(int width, boolean layout) {
            int inner = width - getPaddingLeft() - getPaddingRight();
            int x = 0, y = getPaddingTop(), rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                boolean last = i == getChildCount() - 1;
                if (!layout) {
                    // Each child is first measured no wider than the inner width, with free
                    // height.
                    child.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
                int w = child.getMeasuredWidth();
                // A row wraps only when it already holds something, so a child wider than the row
                // still starts at the row's left edge.
                if (x > 0 && x + w > inner) {
                    x = 0;
                    y += rowHeight + mSpacing;
                    rowHeight = 0;
                }
                // The input is measured again to fill exactly what is left of its row. Example:
                // with an inner width of 1000px and an input of at least 300px, chips ending at x
                // 640 leave it on the row with 360px, while chips ending at x 750 make it wrap and
                // take the full 1000px.
                if (last && !layout) {
                    child.measure(MeasureSpec.makeMeasureSpec(inner - x, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    w = child.getMeasuredWidth();
                }
                if (layout) {
                    // x is measured from the left padding, and y already includes the top padding.
                    child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
                }
                // x moves past the trailing gap, and the wrap test counts that gap too.
                x += w + mSpacing;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            // The bottom of the last row, with the top padding included.
            return y + rowHeight;
        }
    }
}
