/*
 * A four-digit PIN keypad. Digit taps append the tapped view's text to a buffer and press the
 * matching indicator. The delete view removes the last digit, or reports a cancel to the listener
 * when nothing is entered. Its label shows the cancel text while the buffer is empty and a delete
 * label otherwise. At four digits the listener receives the code, and later digit taps are ignored
 * until a delete or clear() shortens the buffer.
 */
package com.fenvonia.ao.ui.views.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.utils.ThemeManager;

public class PinCodeContainerView extends LinearLayout implements View.OnClickListener {

    /**
     * Appends stop at this count, which keeps indicator index length - 1 within the indicator
     * array.
     */
    static final int MAX_PIN_ENTRIES_COUNT = 4;
    static final int COLUMNS_COUNT = 3;
    static final int NUMBERS_COUNT = 10;

    private OnPinActionListener mOnPinActionListener;

    private String cancelText;
    private StringBuffer mEnteredPinCode = new StringBuffer();

    private TextView mTvDeleteAction;
    /**
     * Index i holds the view for digit i, but onClick appends the tapped view's text, not its
     * index.
     */
    private final HelveticaNeueTextView[] mTvNumbers = new HelveticaNeueTextView[NUMBERS_COUNT];
    private final TextView[] mTvIndicators = new TextView[MAX_PIN_ENTRIES_COUNT];


    public PinCodeContainerView(Context context) {
        this(context, null);
    }

    public PinCodeContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinCodeContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_pin_container, this);

        mTvDeleteAction = findViewById(R.id.tv_pin_code_delete_action);

        mTvNumbers[0] = findViewById(R.id.tv_pin_code_zero);
        mTvNumbers[1] = findViewById(R.id.tv_pin_code_one);
        mTvNumbers[2] = findViewById(R.id.tv_pin_code_two);
        mTvNumbers[3] = findViewById(R.id.tv_pin_code_three);
        mTvNumbers[4] = findViewById(R.id.tv_pin_code_four);
        mTvNumbers[5] = findViewById(R.id.tv_pin_code_five);
        mTvNumbers[6] = findViewById(R.id.tv_pin_code_six);
        mTvNumbers[7] = findViewById(R.id.tv_pin_code_seven);
        mTvNumbers[8] = findViewById(R.id.tv_pin_code_eight);
        mTvNumbers[9] = findViewById(R.id.tv_pin_code_nine);

        mTvIndicators[0] = findViewById(R.id.tv_pin_code_first_indicator);
        mTvIndicators[1] = findViewById(R.id.tv_pin_code_second_indicator);
        mTvIndicators[2] = findViewById(R.id.tv_pin_code_third_indicator);
        mTvIndicators[3] = findViewById(R.id.tv_pin_code_fourth_indicator);


        // The delete view and every digit view share this one listener; onClick treats any view
        // without the delete id as a digit and casts it to TextView.
        mTvDeleteAction.setOnClickListener(this);
        for (HelveticaNeueTextView numberView : mTvNumbers) {
            numberView.setOnClickListener(this);
        }
    }

    public void applyTheme(ThemeManager themeManager) {
        themeManager.applyThemeTextColor(mTvDeleteAction);
        themeManager.applyThemeRoundBtns(mTvNumbers);
        themeManager.applyThemePinCodeIndicators(mTvIndicators);
    }

    /**
     * Kept so the label can be restored each time the buffer becomes empty again.
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        mTvDeleteAction.setText(this.cancelText);
    }

    public void setOnPinActionListener(OnPinActionListener onPinActionListener) {
        this.mOnPinActionListener = onPinActionListener;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_pin_code_delete_action) {//delete
            if (mEnteredPinCode.length() > 0) {
                // For example, with "123" entered, the indicator at index 2 is unpressed before
                // the last digit is removed.
                mTvIndicators[mEnteredPinCode.length() - 1].setPressed(false);

                mEnteredPinCode.deleteCharAt(mEnteredPinCode.length() - 1);

                if (mEnteredPinCode.length() == 0) {
                    mTvDeleteAction.setText(cancelText);
                }

            }else if(mOnPinActionListener != null){
                mOnPinActionListener.onPinCanceled();
            }
        } else if (mEnteredPinCode.length() < MAX_PIN_ENTRIES_COUNT) {
            // The first digit switches the label from cancel to delete, because the same view now
            // removes a digit instead of cancelling.
            if (mEnteredPinCode.length() == 0) {
                mTvDeleteAction.setText(R.string.misc_delete);
            }

            mEnteredPinCode.append(((TextView) v).getText());
            mTvIndicators[mEnteredPinCode.length() - 1].setPressed(true);

            // The code is reported once, on reaching four digits. The buffer is not reset here.
            if (mEnteredPinCode.length() == MAX_PIN_ENTRIES_COUNT) {
                if (mOnPinActionListener != null) {
                    mOnPinActionListener.onPinAdmitted(mEnteredPinCode.toString());
                }

            }
        }

    }

    public interface OnPinActionListener {
        void onPinAdmitted(String code);

        void onPinCanceled();
    }

    /**
     * Only indicators for entered digits are unpressed. An empty buffer leaves the label and
     * indicators untouched.
     */
    public void clear() {
        if (mEnteredPinCode.length() > 0) {
            mTvDeleteAction.setText(cancelText);
            for(int i=0;i<mEnteredPinCode.length();i++){
                mTvIndicators[i].setPressed(false);
            }
            mEnteredPinCode.delete(0,mEnteredPinCode.length());
        }
    }
}
