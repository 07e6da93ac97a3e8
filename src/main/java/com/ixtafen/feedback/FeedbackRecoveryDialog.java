/*
 * Dialog shown when saved feedback content exists, before the main dialog opens. It uses the same
 * screen-class padding and portrait width rules as the other dialogs, with no landscape sizing.
 * Both buttons dismiss it and then forward the click to the listener from Feedback.show, which
 * creates the main dialog; the recreate button first clears the stored content.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.ixtafen.feedback.internal.Helper;

/**
 * 恢复草稿弹窗
 */
public final class FeedbackRecoveryDialog extends Dialog implements View.OnClickListener {

    private final Feedback.Settings settings;
    /**
     * Called with the clicked view after dismissal; Feedback.show passes a lambda that opens
     * FeedbackDialog.
     */
    private final View.OnClickListener listener;

    FeedbackRecoveryDialog(@NonNull Context context,
                           @NonNull Feedback.Settings settings,
                           @NonNull View.OnClickListener listener) {
        super(context, settings.themeId);
        this.settings = settings;
        this.listener = listener;
        // Back press still cancels the dialog by default, and then the listener is not called, so
        // no main dialog opens.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_recovery_dialog);

        Margin marginFinal;
        if(!Helper.isSW600dp(getContext())) {
            marginFinal = settings.paddings;
        } else {
            marginFinal = settings.sw600dpPaddings;
        }
        //noinspection ConstantConditions
        ViewGroup rootView = findViewById(R.id.feedback_root_layout);
        rootView.setPadding(
                Helper.dip2px(getContext(), marginFinal.left),
                Helper.dip2px(getContext(), marginFinal.top),
                Helper.dip2px(getContext(), marginFinal.right),
                Helper.dip2px(getContext(), marginFinal.bottom));
        // Click listeners are set before the window check, so the buttons respond even if window
        // sizing is skipped.
        findViewById(R.id.feedback_recreate).setOnClickListener(this);
        findViewById(R.id.feedback_import).setOnClickListener(this);

        Window window = getWindow();
        if(window == null) {
            return;
        }

        int width;
        // Same width rule as the other dialogs: for example, a phone with 10dp left and right
        // padding gets 290+20=310dp, under the 320 cap.
        if(Helper.isSW600dp(getContext())) {
            width = (int) (350f + marginFinal.left + marginFinal.right);
            width = Math.min(380, width);
        } else {
            width = (int) (290f + marginFinal.left + marginFinal.right);
            width = Math.min(320, width);
        }

        //noinspection SuspiciousNameCombination
        window.setLayout(Helper.dip2px(getContext(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        if(Build.VERSION.SDK_INT >= 21) {
            window.setBackgroundDrawable(null);
        } else {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if(settings.debug) {
            //noinspection ConstantConditions
            View debugView = findViewById(R.id.feedback_debug_view);
            debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
            debugView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.feedback_recreate) {
            // Clears stored content before the listener runs, so the main dialog is created after
            // the clear. The other button leaves the content in place.
            FeedbackInstance.getInst().cleanContent();
        }
        // Dismisses first, so the recovery dialog is closed before the listener opens the main
        // dialog.
        dismiss();
        listener.onClick(v);
    }
}
