/*
 * A checked text view that shows its state by color: one fill and text color pair when checked,
 * another when not. The colors are applied at construction and again after every setChecked call.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * Choice button of the feedback questions: a checked button is filled, an unchecked one is
 * plain.
 */
public class CheckedButton extends AppCompatCheckedTextView {

    private static final int CHECKED_COLOR = Color.parseColor("#1E88E5");
    private static final int UNCHECKED_COLOR = Color.parseColor("#ECEFF1");

    public CheckedButton(Context context) {
        this(context, null);
    }

    public CheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styles the starting state before any setChecked call.
        applyColors();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Must follow the super call, since applyColors reads isChecked.
        applyColors();
    }

    private void applyColors() {
        setBackgroundColor(isChecked() ? CHECKED_COLOR : UNCHECKED_COLOR);
        setTextColor(isChecked() ? Color.WHITE : Color.parseColor("#263238"));
    }
}
