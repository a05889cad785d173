/*
 * One EditText holds every digit here, where the library gives each digit its own box, and the
 * length is fixed at four, not set by setPinLength.
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the goodiebag Pinview library (not served): a box for a 4-digit pin that collects
 * the digits typed and reports them to its listener once all are in.
 */
public class Pinview extends LinearLayout {
    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private static final int PIN_LENGTH = 4;
    private final EditText digits;
    private PinViewEventListener listener;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        digits = new EditText(context);
        digits.setInputType(InputType.TYPE_CLASS_NUMBER);
        digits.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        digits.setEms(PIN_LENGTH);
        digits.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // fromUser is always true here, even though the library reports false when the
                // value was not typed.
                if (s.length() == PIN_LENGTH && listener != null) listener.onDataEntered(Pinview.this, true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        addView(digits);
    }

    public String getValue() {
        return digits.getText().toString();
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return digits.requestFocus(direction, previouslyFocusedRect);
    }
}
