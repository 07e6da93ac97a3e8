/*
 * Shows the feedback reasons as a column of check buttons, reading the current main controller and
 * the loaded reason list from the FeedbackInstance singleton. The list is built once when the
 * layout finishes inflating and rebuilt by notifyRefresh whenever reasons arrive. A click hands
 * its reason to the controller, which switches to the main page.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.CheckedButton;

import java.util.List;

/**
 * First page: one button per feedback reason; a loading text until the reasons arrive.
 */
public class FeedbackStartPage extends LinearLayout implements Page<FeedbackStartPage> {

    private LinearLayout reasonLayout;
    private View loading;

    public FeedbackStartPage(Context context) {
        super(context);
    }

    public FeedbackStartPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static int layoutId() {
        return R.layout.feedback_page_start;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        reasonLayout = findViewById(R.id.feedback_reason_layout);
        loading = findViewById(R.id.feedback_loading);
        // The reasons may already be loaded when the page is inflated, so the list is built here
        // too rather than only on the first refresh.
        notifyRefresh();
    }

    @Override
    public int getLayoutId() {
        return layoutId();
    }

    /**
     * Lists the reasons; picking one opens the main page, straight at the submit form for a
     * reason that asks for custom input.
     */
    @Override
    public void notifyRefresh() {
        final DialogControllerForMain controller = FeedbackInstance.getInst().currentController();
        List<FeedbackReason> reasons = FeedbackInstance.getInst().getReasons();
        // Clearing first makes each refresh replace the buttons instead of appending duplicates.
        reasonLayout.removeAllViews();
        // The loading view stays visible while the list is empty, even if no reasons ever come.
        loading.setVisibility(reasons.isEmpty() ? VISIBLE : GONE);
        // Without a controller no buttons are added, but the loading view still follows the reason
        // list.
        if (controller == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final FeedbackReason reason : reasons) {
            // Inflating against reasonLayout without attaching gives the button that layout's
            // params before addView.
            CheckedButton button = (CheckedButton) inflater.inflate(R.layout.feedback_check_button, reasonLayout, false);
            button.setText(Helper.getText(controller.locales, reason.getDescriptions()));
            // Both switch flags take the reason's custom-input mode, so they are always true
            // together or false together.
            button.setOnClickListener(v -> controller.switchToMainPage(reason, reason.isCustomInputMode(), reason.isCustomInputMode()));
            reasonLayout.addView(button);
        }
    }

    @Override
    public FeedbackStartPage self() {
        return this;
    }
}
