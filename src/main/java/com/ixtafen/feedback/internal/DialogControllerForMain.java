/*
 * Runs the main feedback dialog, swapping a start page, a main page for a chosen reason and a
 * finished page inside one FrameLayout with an animation. On construction it registers itself with
 * the FeedbackInstance singleton, reuses any saved FeedbackContent, and builds the FeedbackShared
 * that an in-app dialog also uses. When no reasons are cached it fetches them on the scheduler and
 * refreshes the current page on the main thread. Arguments for a page are stored in a map keyed by
 * layout id, to be read back through getData.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.feedback.FeedbackLifecycleFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DialogControllerForMain implements View.OnClickListener {
    final FeedbackShared shared;
    final FeedbackLifecycleFragment fragment;
    private final FeedbackDialog dialog;
    private final FrameLayout pageLayout;
    private final boolean fillViewport;
    @NonNull
    final List<String> locales;
    /**
     * Keyed by page layout id. switchToMainPage stores Object[]{reason, restored, customInputMode}
     * here.
     */
    private final Map<Integer, Object> data = new ArrayMap<>();
    /**
     * Volatile because it is set in onDestroy and read on the scheduler thread in
     * requestOnlineConfigures.
     */
    private volatile boolean destroyed;
    /**
     * Stays true unless the in-app controller takes over, which sets it false before dismissing
     * this dialog.
     */
    boolean clean = true;

    /**
     * Null until the first switch. switchPage compares its layout id to skip redundant switches.
     */
    private Page<?> currentPage = null;

    public DialogControllerForMain(FeedbackDialog dialog, String uid, String appid, @NonNull FeedbackLifecycleFragment fragment, @NonNull Feedback.Settings settings, Feedback.Listener listener, boolean fillViewport) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.fillViewport = fillViewport;

        locales = Helper.getLocales(dialog.getContext());

        pageLayout = findDialogView(R.id.feedback_page_parent);
        final FeedbackInstance instance = FeedbackInstance.getInst();
        instance.cleanUp(dialog.getContext());
        instance.setCurrentController(this);


        // Non-null only when content was saved by an earlier dialog. Otherwise fresh content is
        // built with a null last argument, where the tips controller passes "tips".
        final FeedbackContent restoredContent = instance.currentContent();
        FeedbackContent feedbackContent = restoredContent;
        if(feedbackContent == null) {
            feedbackContent = new FeedbackContent(dialog.getContext(), appid, uid, null);
        }
        instance.setCurrentContent(feedbackContent);

        shared = new FeedbackShared(listener, settings, appid, feedbackContent);

        findDialogView(R.id.feedback_close).setOnClickListener(this);

        // Reasons are fetched only when the instance holds none, and the returned handle is kept
        // in shared.requestSubmit.
        if(instance.getReasons().isEmpty()) {
            shared.destroyRequestSubmit();
            shared.requestSubmit = shared.scheduler.submit(this::requestOnlineConfigures);
        }

        // A restored feedback with a known type goes straight to the main page
        if(restoredContent != null && instance.getReasons().size() >= 4) {
            final String id = restoredContent.getTypeId();
            if(id != null) {
                final List<FeedbackReason> reasons = instance.getReasons();
                boolean found = false;
                for (FeedbackReason reason : reasons) {
                    if (id.equals(reason.getId())) {
                        switchToMainPage(reason, true, reason.isCustomInputMode());
                        found = true;
                        break;
                    }
                }

                // A saved type id that matches no reason falls back to the start page.
                if (!found) {
                    switchToStartPage();
                }
                return;
            }
        }

        switchToStartPage();
    }

    public void onDestroy() {
        destroyed = true;
        shared.destroyForMain(clean);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    <T> T getData(int pageLayoutId) {
        return (T) data.get(pageLayoutId);
    }

    void switchToStartPage() {
        switchPage(FeedbackStartPage.layoutId(), null);
    }

    void switchToMainPage(FeedbackReason reason, boolean restored, boolean customInputMode) {
        final int layoutId = FeedbackMainPage.layoutId();
        // Stored before switchPage so the page inflated there can find its arguments.
        data.put(layoutId, new Object[]{reason, restored, customInputMode});
        switchPage(layoutId, null);
    }

    void switchToFinishedPage() {
        // The finished page fills the viewport, or copies the main page height, or takes 1.35
        // times the start page height; a 400 px start page gives 540 px.
        switchPage(FeedbackFinishPage.layoutId(), (FeedbackFinishPage page) -> {
            page.getFinishButton().setOnClickListener(this);
            if(fillViewport) {
                ViewGroup.LayoutParams params = page.getLayoutParams();
                //noinspection ConstantConditions
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                page.setLayoutParams(params);
            } else if(currentPage instanceof FeedbackMainPage) {
                ViewGroup.LayoutParams params = page.getLayoutParams();
                //noinspection ConstantConditions
                params.height = ((FeedbackMainPage)currentPage).getHeight();
                page.setLayoutParams(params);
            } else if(currentPage instanceof FeedbackStartPage) {
                ViewGroup.LayoutParams params = page.getLayoutParams();
                //noinspection ConstantConditions
                params.height = (int)(((FeedbackStartPage)currentPage).getHeight() * 1.35f);
                page.setLayoutParams(params);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.feedback_close) {
            dismiss();
        } else if(id == R.id.feedback_finish_button) {
            submit();
        }
    }

    void hide() {
        dialog.hide();
    }

    void dismiss() {
        dialog.dismiss();
    }

    void show() {
        dialog.show();
    }

    @SuppressWarnings("ConstantConditions")
    private void submit() {
        // Submitting is only possible from the finished page.
        if(!(currentPage instanceof FeedbackFinishPage)) return;

        FeedbackFinishPage finishPage = (FeedbackFinishPage) this.currentPage;
        shared.submit(finishPage.getFinishButton(), finishPage.getAnimView(), this::dismiss, false);
    }

    @SuppressWarnings("ConstantConditions")
    private <T extends Page<? extends View>> void switchPage(int layoutId, Consumer<T> consumer) {
        // Switching to the page already shown does nothing, so it is not inflated twice.
        if (currentPage != null && currentPage.getLayoutId() == layoutId) return;

        boolean isStartPage = layoutId == R.layout.feedback_page_start;
        final T page = Helper.inflatePage(dialog.getLayoutInflater(), pageLayout, layoutId, isStartPage);
        if(consumer != null) {
            // The consumer runs before currentPage is replaced, which is why
            // switchToFinishedPage's lambda still sees the outgoing page.
            consumer.accept(page);
        }

        Page<?> currentPage = this.currentPage;
        this.currentPage = page;

        // The outgoing page is null on the first switch.
        Helper.switchAnim(currentPage, page, pageLayout);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    private <T extends View> T findDialogView(@IdRes int id) {
        final View view = dialog.findViewById(id);
        return (T) Objects.requireNonNull(view, "View is null");
    }

    /**
     * destroyed is checked before and after the network call. The reason list is still replaced on
     * the main thread, and only the page refresh is skipped once destroyed. On IOException the
     * trace is printed and requestSubmit is left unchanged.
     */
    @WorkerThread
    private void requestOnlineConfigures() {
        try {
            if(destroyed) return;
            //noinspection ConstantConditions
            final List<FeedbackReason> fetchedReasons = HttpUtils.reasons(shared.client, shared.appId);
            shared.requestSubmit = null;
            if(destroyed) return;

            shared.scheduler.postMainThread(() -> {
                List<FeedbackReason> reasons = FeedbackInstance.getInst().getReasons();
                reasons.clear();
                reasons.addAll(fetchedReasons);
                if(destroyed) return;
                if (currentPage == null) return;
                currentPage.notifyRefresh();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
