/*
 * Secondary question-and-answer dialog that is opened with the main dialog's controller. It
 * inflates feedback_in_app_dialog and builds a DialogControllerForInApp linked to that parent.
 * Padding and width follow the main dialog's rules, but the height always wraps content, even in
 * landscape, and there is no debug view. The child controller is released when the dialog is
 * dismissed.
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
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.DialogControllerForInApp;
import com.ixtafen.feedback.internal.DialogControllerForMain;
import com.ixtafen.feedback.internal.Helper;

/**
 * 独立的反馈问答弹窗
 */
public class FeedbackInAppDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Controller of the main dialog, passed unchanged to the child controller.
     */
    private final DialogControllerForMain parentController;
    private DialogControllerForInApp controller;
    private final Feedback.Settings settings;

    public FeedbackInAppDialog(@NonNull Context context,
                               DialogControllerForMain parentController,
                               Feedback.Settings settings) {
        // The theme comes from the same Settings the main dialog uses.
        super(context, settings.themeId);
        this.parentController = parentController;
        this.settings = settings;
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_in_app_dialog);
        // The controller is built before the window check, so it exists even when getWindow
        // returns null and sizing is skipped.
        controller = new DialogControllerForInApp(this, parentController);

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
        ViewGroup inflate = findViewById(R.id.feedback_root_layout);
        inflate.setPadding(
                Helper.dip2px(getContext(), marginFinal.left),
                Helper.dip2px(getContext(), marginFinal.top),
                Helper.dip2px(getContext(), marginFinal.right),
                Helper.dip2px(getContext(), marginFinal.bottom));
        // Forces the root layout height to WRAP_CONTENT, overriding the layout file, so the
        // window's wrap height follows the content.
        ViewGroup.LayoutParams lp = inflate.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        inflate.setLayoutParams(lp);

        int width;
        if(Helper.isSW600dp(getContext())) {
            width = (int) (350f + marginFinal.left + marginFinal.right);
            width = Math.min(380, width);
        } else {
            width = (int) (290f + marginFinal.left + marginFinal.right);
            width = Math.min(320, width);
        }
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Example: 16dp left and right padding in landscape gives 400+32=432, which is capped to
        // 420dp.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (400f + marginFinal.left + marginFinal.right);
            width = Math.min(420, width);
        }
        //noinspection SuspiciousNameCombination
        window.setLayout(Helper.dip2px(getContext(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
        if(Build.VERSION.SDK_INT >= 21) {
            window.setBackgroundDrawable(null);
        } else {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the child controller on every dismissal.
        controller.onDestroy();
    }
}
