/*
 * Main feedback dialog. It inflates feedback_dialog, pads the root with the Settings padding
 * chosen by screen class, sizes the window, and gives the dialog and all show arguments to a
 * DialogControllerForMain. The dialog registers itself as its own dismiss listener, so the
 * controller built in onCreate is released in onDismiss. Width is a base dp value plus horizontal
 * padding, then capped; landscape uses a wider base and may also cap the height.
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
import com.ixtafen.feedback.internal.DialogControllerForMain;
import com.ixtafen.feedback.internal.Helper;

/**
 * 独立的反馈弹窗
 */
public final class FeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Built in onCreate and released in onDismiss.
     */
    private DialogControllerForMain controller;
    private final Feedback.Settings settings;
    private final String verName;
    private final String appId;
    private final FeedbackLifecycleFragment fragment;
    private final Feedback.Listener listener;

    FeedbackDialog(@NonNull Context context,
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
        // Touches outside do not close the dialog, and every dismissal reaches onDismiss below
        // because the dialog listens to itself.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_dialog);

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
        boolean isLandscape = false;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Example with 20dp left and right padding: on a phone 290+40=330 is capped to 320; on
        // sw600dp 350+40=390 is capped to 380. The (int) cast truncates fractional dp.
        if(Helper.isSW600dp(getContext())) {
            width = (int) (350f + marginFinal.left + marginFinal.right);
            width = Math.min(380, width);
        } else {
            width = (int) (290f + marginFinal.left + marginFinal.right);
            width = Math.min(320, width);
        }
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Landscape replaces the width computed above with 400 plus padding, at most 420dp,
        // whatever the screen class.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (400f + marginFinal.left + marginFinal.right);
            width = Math.min(420, width);
            // h and h2 are both pixels. The height is capped to 420dp only when the app area is
            // taller than that; otherwise it stays WRAP_CONTENT.
            int h = Helper.getAppScreenHeight(window);
            int h2 = Helper.dip2px(getContext(), 420f);
            if(h > h2) {
                height = h2;
            }
            // only set when the landscape screen is not taller than 420dp
            isLandscape = h <= h2;
        }

        // isLandscape is true only in landscape with an app height of at most 420dp, and false in
        // portrait.
        controller = new DialogControllerForMain(this,
                verName, appId, fragment, settings, listener, isLandscape);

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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the controller on every dismissal, including back press.
        controller.onDestroy();
    }
}
