/*
 * Tips dialog opened by Feedback.showTips. It inflates feedback_tips_dialog, applies the padding
 * and width rules shared with the main dialog, and gives content and behavior to a
 * DialogControllerForTips built from the showTips arguments. Unlike the main dialog, it passes no
 * landscape flag to its controller, though it still caps the landscape height. The controller is
 * built in onCreate and released through the dialog's own dismiss listener.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.DialogControllerForTips;
import com.ixtafen.feedback.internal.Helper;

/**
 * 独立的提示弹窗
 */
public class FeedbackTipsDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Built in onCreate and released in onDismiss.
     */
    private DialogControllerForTips controller;
    private final Feedback.Settings settings;
    private final String verName;
    private final String appId;
    private final FeedbackLifecycleFragment fragment;
    private final Feedback.Listener listener;

    public FeedbackTipsDialog(@NonNull Context context,
                              String verName, String appId,
                              Feedback.Settings settings,
                              FeedbackLifecycleFragment fragment,
                              Feedback.Listener listener) {
        super(context, settings.themeId);
        this.settings = settings;
        this.verName = verName;
        this.appId = appId;
        this.fragment = fragment;
        this.listener = listener;
        // Touches outside do not close the dialog, and each dismissal reaches onDismiss below.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_tips_dialog);

        Window window = getWindow();
        if(window == null) {
            return;
        }

        Margin marginFinal;
        if(!Helper.isSW600dp(getContext())) {
            marginFinal = settings.paddings;
        } else {
            marginFinal = settings.sw600dpPaddings;
        }
        //noinspection ConstantConditions
        ((ViewGroup) findViewById(R.id.feedback_root_layout)).setPadding(
                Helper.dip2px(getContext(), marginFinal.left),
                Helper.dip2px(getContext(), marginFinal.top),
                Helper.dip2px(getContext(), marginFinal.right),
                Helper.dip2px(getContext(), marginFinal.bottom));

        int width;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Example on sw600dp: 24dp left and right padding gives 350+48=398, capped to 380; zero
        // padding gives 350.
        if(Helper.isSW600dp(getContext())) {
            width = (int) (350f + marginFinal.left + marginFinal.right);
            width = Math.min(380, width);
        } else {
            width = (int) (290f + marginFinal.left + marginFinal.right);
            width = Math.min(320, width);
        }
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Landscape overrides the width above with 400 plus padding, at most 420dp.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (400f + marginFinal.left + marginFinal.right);
            width = Math.min(420, width);
            // h and h2 are pixels. The height is capped at 420dp only when the app area is taller
            // than that; otherwise it wraps content.
            int h = Helper.getAppScreenHeight(window);
            int h2 = Helper.dip2px(getContext(), 420f);
            if(h > h2) {
                height = h2;
            }
        }

        controller = new DialogControllerForTips(this,
                verName, appId, fragment, settings, listener);

        //noinspection SuspiciousNameCombination
        window.setLayout(Helper.dip2px(getContext(), width), height);
        if(Build.VERSION.SDK_INT >= 21) {
            window.setBackgroundDrawable(null);
        } else {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Debug mode makes the debug view visible with its border drawable.
        if(settings.debug) {
            //noinspection ConstantConditions
            View debugView = findViewById(R.id.feedback_debug_view);
            debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
            debugView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the controller on every dismissal, including back press.
        controller.onDestroy();
    }
}
