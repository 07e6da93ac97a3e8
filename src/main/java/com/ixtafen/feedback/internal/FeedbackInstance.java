/*
 * Keeps one process-wide instance, created lazily through a holder class on the first getInst
 * call. It stores the loaded reasons and tips, the content currently being edited, and the active
 * main and tips dialog controllers. The controllers are held through weak references, so this
 * holder does not keep a closed dialog alive. It also clears the saved feedback image folder, at
 * most once per process.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 单例，缓存反馈选项、对话框、运行时状态。
 */
public final class FeedbackInstance {

    /**
     * Both lists are returned directly by their getters and filled by callers; nothing here copies
     * or replaces them.
     */
    private final List<FeedbackReason> reasons = new ArrayList<>();
    private final List<FeedbackReason> tips = new ArrayList<>();

    private FeedbackContent mainContent;
    /**
     * Held weakly: currentController() returns null once the controller has been collected, as
     * well as after it was cleared with null.
     */
    private WeakReference<DialogControllerForMain> currentMainController;
    private WeakReference<DialogControllerForTips> currentTipsController;
    /**
     * Package-visible with no accessor, so classes in this package read and write it directly.
     */
    String customFeedbackContact;
    /**
     * Set on the first cleanUp call and never reset, so later calls do nothing even if new images
     * were saved since.
     */
    private boolean cleanData;

    private FeedbackInstance() { }

    public static FeedbackInstance getInst() {
        return InstanceHolder.sInst;
    }

    /**
     * True only when reasons have been loaded and a content object is set; either one alone is not
     * enough.
     */
    public boolean existContent() {
        return !reasons.isEmpty() && mainContent != null;
    }

    public void cleanContent() {
        setCurrentContent(null);
    }

    DialogControllerForMain currentController() {
        return currentMainController == null ? null : currentMainController.get();
    }

    void setCurrentController(DialogControllerForMain controller) {
        if (controller == null) {
            currentMainController = null;
        } else {
            currentMainController = new WeakReference<>(controller);
        }
    }

    DialogControllerForTips currentTipsController() {
        return currentTipsController == null ? null : currentTipsController.get();
    }

    void setCurrentTipsController(DialogControllerForTips controller) {
        if (controller == null) {
            currentTipsController = null;
        } else {
            currentTipsController = new WeakReference<>(controller);
        }
    }

    FeedbackContent currentContent() {
        return mainContent;
    }

    void setCurrentContent(FeedbackContent current) {
        this.mainContent = current;
    }

    public List<FeedbackReason> getReasons() {
        return reasons;
    }

    public List<FeedbackReason> getTips() {
        return tips;
    }

    void cleanUp(Context context) {
        if (cleanData) {
            return;
        }
        cleanData = true;
        cleanDirectoryQuietly(Helper.feedbackImageFolder(context));
    }

    /**
     * Deletes depth-first because File.delete removes a directory only once it is empty. Delete
     * results are ignored, so anything that fails to delete stays in place without an error.
     */
    private static void cleanDirectoryQuietly(File file) {
        if (!file.exists()) {
            return;
        }
        File[] list = file.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; in that case
        // only the final delete is tried.
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    cleanDirectoryQuietly(f);
                } else {
                    f.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * Holder idiom: the JVM initializes this nested class on its first use, so the instance is
     * created lazily and once, without explicit locking.
     */
    private static final class InstanceHolder {
        static final FeedbackInstance sInst = new FeedbackInstance();
    }
}
