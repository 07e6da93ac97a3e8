/*
 * Builds the tips dialog's page: once inflated it finds its text field, submit button and progress
 * animation, then fills a radio list from the tips held by FeedbackInstance. The current tips
 * controller is set as the listener for the text field's focus and for each radio button's check
 * changes. The page itself only disables submit at start; the other fields are package-visible so
 * code outside the page can read and drive them.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the tips dialog: a radio button per tip, a free text and the submit button, which is
 * enabled once a tip is picked or text is written.
 */
public class FeedbackTipsPage extends LinearLayout implements Page<FeedbackTipsPage> {

    /**
     * Mirrors the radio buttons in reasonLayout; cleared and refilled on every refresh, so it
     * never holds buttons from an earlier list.
     */
    final List<AppCompatRadioButton> reasonViews = new ArrayList<>();
    EditText userInput;
    Button submit;
    FeedbackAnimView animView;
    private LinearLayout reasonLayout;

    public FeedbackTipsPage(Context context) {
        super(context);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static int layoutId() {
        return R.layout.feedback_page_tips;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userInput = findViewById(R.id.feedback_user_input);
        submit = findViewById(R.id.feedback_submit);
        animView = findViewById(R.id.feedback_finish_anim);
        reasonLayout = findViewById(R.id.feedback_reason_layout);
        // Submit starts disabled; nothing on this page enables it again.
        submit.setEnabled(false);
        DialogControllerForTips controller = FeedbackInstance.getInst().currentTipsController();
        // With no tips controller, focus changes go unheard, and notifyRefresh below adds no
        // buttons either.
        if (controller != null) {
            userInput.setOnFocusChangeListener(controller);
        }
        notifyRefresh();
    }

    @Override
    public int getLayoutId() {
        return layoutId();
    }

    /** One radio button per tip, tagged with the tip's id. */
    @Override
    public void notifyRefresh() {
        DialogControllerForTips controller = FeedbackInstance.getInst().currentTipsController();
        reasonLayout.removeAllViews();
        // Both the views and the list are cleared before the controller check, so a refresh with
        // no controller leaves the page empty.
        reasonViews.clear();
        if (controller == null) return;
        for (FeedbackReason tip : FeedbackInstance.getInst().getTips()) {
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            button.setText(Helper.getText(controller.locales, tip.getDescriptions()));
            // The id tag is what identifies the tip to a listener that only receives the button.
            button.setTag(tip.getId());
            button.setOnCheckedChangeListener(controller);
            // Each button spans the full width and wraps its height; RadioGroup.LayoutParams is a
            // LinearLayout.LayoutParams, so it fits reasonLayout.
            reasonLayout.addView(button, new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            reasonViews.add(button);
        }
    }

    @Override
    public FeedbackTipsPage self() {
        return this;
    }
}
