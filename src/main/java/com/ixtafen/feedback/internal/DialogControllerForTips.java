/*
 * Runs the tips dialog: one page with reason radio buttons, a free-text box and a submit button.
 * Each construction creates new FeedbackContent tagged "tips" with no restore. Tips are fetched
 * online when none are cached, following the same scheduler-then-main-thread pattern as the main
 * dialog. Submit is enabled once a reason is checked or text is entered, and an untyped submission
 * is filed as "others".
 */
package com.ixtafen.feedback.internal;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackLifecycleFragment;
import com.ixtafen.feedback.FeedbackTipsDialog;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class DialogControllerForTips implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {

    final FeedbackShared shared;
    final FeedbackLifecycleFragment fragment;
    final FeedbackTipsDialog dialog;
    private final FrameLayout pageLayout;
    @NonNull
    final List<String> locales;

    private volatile boolean destroyed;
    private final int textPrimaryColor;
    private final int textSecondaryColor;
    private Page<?> currentPage = null;
    /**
     * Set true on the first checked reason and never reset, so the button stays enabled afterward
     * even with empty text.
     */
    private boolean checked = false;

    public DialogControllerForTips(FeedbackTipsDialog dialog, String uid, String appid, FeedbackLifecycleFragment fragment, @NonNull Feedback.Settings settings, Feedback.Listener listener) {
        this.dialog = dialog;
        this.fragment = fragment;

        locales = Helper.getLocales(dialog.getContext());
        pageLayout = findDialogView(R.id.feedback_page_parent);
        textPrimaryColor = Helper.resolveAttributeColor(dialog.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
        textSecondaryColor = Helper.resolveAttributeColor(dialog.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);
        final FeedbackInstance instance = FeedbackInstance.getInst();
        instance.setCurrentTipsController(this);

        FeedbackContent tipsFeedbackContent = new FeedbackContent(dialog.getContext(), appid, uid, "tips");

        shared = new FeedbackShared(listener, settings, appid, tipsFeedbackContent);
        findDialogView(R.id.feedback_close).setOnClickListener(this);
        // The fetch happens only when the instance holds no tips, and its handle is kept in
        // shared.requestSubmit.
        if(instance.getTips().isEmpty()) {
            shared.destroyRequestSubmit();
            shared.requestSubmit = shared.scheduler.submit(this::requestOnlineConfigures);
        }

        switchToTipsPage();

        // currentPage is the tips page just inflated by switchToTipsPage, so this cast holds.
        final FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        page.userInput.addTextChangedListener(this);
        page.submit.setOnClickListener(this);

    }

    public void onDestroy() {
        destroyed = true;
        shared.destroyForTips(true);
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.feedback_close) {
            dismiss();
        } else if(id == R.id.feedback_submit) {
            FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
            // With no reason chosen, the type defaults to "others".
            if(shared.feedbackContent.getTypeId() == null) {
                //noinspection ConstantConditions
                shared.feedbackContent.typeId("others", true);
            }
            final String description = page.userInput.getText().toString();
            //noinspection ConstantConditions
            shared.feedbackContent.description(description.isEmpty() ? null : description);
            shared.submit(page.submit, page.animView, dialog::dismiss, !description.isEmpty());
        }
    }

    void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setChecked(false) calls below come back here with isChecked false and stop at this
        // return, giving one checked button at a time.
        if(!isChecked) return;

        final FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        if(page.userInput.isFocused()) {
            page.userInput.clearFocus();
            Helper.hideKeyboard(page.userInput);
        }

        //noinspection ConstantConditions
        shared.feedbackContent.typeId((String) buttonView.getTag(), true);
        checked = true;
        applyButton();
        for (AppCompatRadioButton button : page.reasonViews) {
            if(button != buttonView) {
                button.setChecked(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String editString = s.toString();
        applyButton();

        //noinspection ConstantConditions
        shared.feedbackContent.description(editString);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only EditText views are recolored: primary color while focused, secondary otherwise.
        if(!(v instanceof EditText)) return;
        ((EditText)v).setTextColor(hasFocus ? textPrimaryColor : textSecondaryColor);
    }

    void applyButton() {
        final FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        // With no reason checked and empty text the button is disabled, and typing one character
        // enables it.
        page.submit.setEnabled(checked || page.userInput.getText().length() > 0);
    }

    private void switchToTipsPage() {
        switchPage(FeedbackTipsPage.layoutId());
    }

    @SuppressWarnings("ConstantConditions")
    private <T extends Page<? extends View>> void switchPage(int layoutId) {
        if (currentPage != null && currentPage.getLayoutId() == layoutId) return;

        // Always inflated with true, the same flag the main controller uses only for its start
        // page.
        final T newPage = Helper.inflatePage(dialog.getLayoutInflater(), pageLayout, layoutId, true);

        Page<?> currentPage = this.currentPage;
        this.currentPage = newPage;

        Helper.switchAnim(currentPage, newPage, pageLayout);

    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    private <T extends View> T findDialogView(@IdRes int id) {
        final View view = dialog.findViewById(id);
        return (T) Objects.requireNonNull(view, "View is null");
    }

    @WorkerThread
    private void requestOnlineConfigures() {
        try {
            if (destroyed) return;
            //noinspection ConstantConditions
            final List<FeedbackReason> fetchedReasons = HttpUtils.tips(shared.client, shared.appId);
            shared.requestSubmit = null;
            if (destroyed) return;

            shared.scheduler.postMainThread(() -> {
                List<FeedbackReason> reasons = FeedbackInstance.getInst().getTips();
                reasons.clear();
                reasons.addAll(fetchedReasons);
                if (destroyed) return;
                if (currentPage == null) return;
                currentPage.notifyRefresh();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
