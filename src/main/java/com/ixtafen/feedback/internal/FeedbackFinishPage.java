/*
 * Final page of the feedback dialog, inflated from feedback_page_finish. After inflation it looks
 * up the finish button and animation view and exposes them to whoever drives the page; both
 * getters throw if called before onFinishInflate has run.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements Page<FeedbackFinishPage> {

    private Button finishButton;
    private FeedbackAnimView animView;

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findRequiredView throws if the layout lacks either id, so a broken layout fails at
        // inflation rather than on first use.
        finishButton = findRequiredView(R.id.feedback_finish_button);
        animView = findRequiredView(R.id.feedback_finish_anim);
    }

    public Button getFinishButton() {
        return Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
    }

    public FeedbackAnimView getAnimView() {
        return Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
    }

    /**
     * Static so the id can be read without an instance; getLayoutId delegates here so both return
     * the same layout.
     */
    static int layoutId() {
        return R.layout.feedback_page_finish;
    }

    @Override
    public int getLayoutId() {
        return layoutId();
    }

    @Override
    public void notifyRefresh() {
        // nothing to do
    }

    /**
     * The return type is inferred from the caller, so the cast to T is unchecked and a wrong view
     * type fails only where the result is used.
     */
    private <T extends View> T findRequiredView(int id) {
        return Objects.requireNonNull(findViewById(id), "View is null");
    }

    @Override
    public FeedbackFinishPage self() {
        return this;
    }
}
