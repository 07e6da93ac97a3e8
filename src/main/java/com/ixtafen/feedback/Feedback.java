/*
 * Public entry point for the feedback module. The static show and showTips calls check their
 * arguments, fall back to a default Settings, and open FeedbackDialog or FeedbackTipsDialog on the
 * given activity. Before the main dialog, show asks FeedbackInstance whether saved content exists;
 * if it does, FeedbackRecoveryDialog opens first, and a click on it opens the main dialog. Each
 * dialog gets the caller's Settings and optional Listener, plus a headless
 * FeedbackLifecycleFragment that requireFragment finds or adds. Settings is a chainable holder
 * whose package-private fields the dialog classes read directly.
 */
package com.ixtafen.feedback;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Objects;

/**
 * 一个独立且简单的反馈用户意见的模块
 * <pre>
 *     // Usage
 *     Feedback.show({Activity}, {String}, {String});
 * </pre>
 */
@Keep
public final class Feedback {

    @Keep
    public static final String IN_APP_MODE_ID = "xd45kd8jfn661jqa";
    @Keep
    public static final String IN_APP_SCENE_ID = "i75prmjxx42t7mya";
    @Keep
    public static final int STATE_SUBMITTED = 0;
    @Keep
    public static final int STATE_NOT_SUBMITTED = 1;
    /**
     * Source-only int annotation that limits a State value to STATE_SUBMITTED or
     * STATE_NOT_SUBMITTED.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_SUBMITTED, STATE_NOT_SUBMITTED})
    public @interface State {}

    /**
     * Passed unchanged to the dialog controllers and may be null, since the short overloads of
     * show and showTips pass null.
     */
    @Keep
    public interface Listener {
        @Keep
        void feedback(@State int state);
    }

    /**
     * Private constructor, because the class only offers static methods.
     */
    private Feedback() {}

    /**
     * 显示反馈弹窗
     * @param activity 用于显示弹窗的Activity
     * @param verName 表示app的版本，如1.3.1，4.5.0之类
     * @param appId app的ID
     */
    @Keep
    public static void show(FragmentActivity activity, String verName, String appId) {
        // Delegates with null settings and listener, so the longer overload builds a default
        // Settings and no listener is set.
        show(activity, verName, appId, null, null);
    }

    /**
     * 显示反馈弹窗，允许自定义设置
     * @param activity 用于显示弹窗的Activity
     * @param verName 表示app的版本，如1.3.1，4.5.0之类
     * @param appId app的ID
     * @param settings 弹窗的自定义设置
     * @param listener 关闭弹窗的监听器
     */
    @Keep
    public static void show(FragmentActivity activity, String verName, String appId,
                            Settings settings, Listener listener) {
        // The activity is checked first, and verName and appId after the settings default. Any
        // null throws NullPointerException before a dialog or fragment is created.
        Objects.requireNonNull(activity, "Activity must be non-null.");
        if(settings == null) {
            settings = new Settings();
        }

        Objects.requireNonNull(verName);
        Objects.requireNonNull(appId);

        // With stored content, the main dialog and its requireFragment call happen only inside the
        // recovery dialog's click callback, not now.
        if(FeedbackInstance.getInst().existContent()) {
            // The copy is needed because settings is reassigned above, so the lambda cannot
            // capture it as an effectively final variable.
            Settings finalSettings = settings;
            new FeedbackRecoveryDialog(activity, settings, v -> {
                FeedbackDialog dialog = new FeedbackDialog(activity, verName, appId,
                        finalSettings, requireFragment(activity), listener);
                dialog.show();
            }).show();
        } else {
            // With no stored content, the main dialog opens directly.
            FeedbackDialog dialog = new FeedbackDialog(activity, verName, appId,
                    settings, requireFragment(activity), listener);
            dialog.show();
        }
    }


    /**
     * 显示提示弹窗
     * @param activity 用于显示弹窗的Activity
     * @param verName 表示app的版本，如1.3.1，4.5.0之类
     * @param appId app的ID
     */
    @Keep
    public static void showTips(FragmentActivity activity, String verName, String appId) {
        showTips(activity, verName, appId, null, null);
    }

    /**
     * 显示提示弹窗，允许自定义设置
     * @param activity 用于显示弹窗的Activity
     * @param verName 表示app的版本，如1.3.1，4.5.0之类
     * @param appId app的ID
     * @param settings 弹窗的自定义设置
     * @param listener 关闭弹窗的监听器
     */
    @Keep
    public static void showTips(FragmentActivity activity, String verName, String appId,
                            Settings settings, Listener listener) {
        Objects.requireNonNull(activity, "Activity must be non-null.");
        if(settings == null) {
            settings = new Settings();
        }

        Objects.requireNonNull(verName);
        Objects.requireNonNull(appId);

        // The tips dialog opens directly, without the stored-content check that show makes.
        FeedbackTipsDialog dialog = new FeedbackTipsDialog(activity, verName, appId,
                settings, requireFragment(activity), listener);
        dialog.show();
    }

    /**
     * Returns the FeedbackLifecycleFragment already attached to the activity, or adds a new
     * headless one under TAG. If several are attached, the loop keeps the last one in getFragments
     * order.
     */
    private static FeedbackLifecycleFragment requireFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FeedbackLifecycleFragment fragment = null;
        for (Fragment child : fm.getFragments()) {
            if(child instanceof FeedbackLifecycleFragment) {
                fragment = (FeedbackLifecycleFragment) child;
            }
        }
        if(fragment == null) {
            fragment = FeedbackLifecycleFragment.newInstance();
            // commitAllowingStateLoss does not throw after the activity has saved its state. The
            // commit runs asynchronously, so the returned fragment may not be created yet, and its
            // launch returns false until its onCreate registers the launcher.
            fm.beginTransaction()
                    .add(fragment, FeedbackLifecycleFragment.TAG)
                    .commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * 对话框的配置
     */
    @Keep
    @SuppressWarnings("unused")
    public static final class Settings {

        /**
         * Padding in dp for the dialogs' root layout when Helper.isSW600dp is false. Each dialog
         * converts it with Helper.dip2px and also adds its left and right values to the window
         * width.
         */
        @Keep
        final Margin paddings = new Margin();
        /**
         * Used in place of paddings when Helper.isSW600dp is true.
         */
        @Keep
        final Margin sw600dpPaddings = new Margin();
        /**
         * Stored as passed to setParams and returned as is by getParams. It stays null until set.
         */
        @Keep
        Map<String, Object> params = null;

        /**
         * Passed as the theme to each dialog's Dialog constructor.
         */
        int themeId = R.style.FeedbackDefaultStyle;
        /**
         * When true, the main, recovery and tips dialogs show their debug border view.
         */
        boolean debug = false;

        @Keep
        public Settings() {
        }

        @Keep
        public Settings setPaddingLeft(float paddingDp, float paddingDpWhenSW600dp) {
            paddings.left = paddingDp;
            sw600dpPaddings.left = paddingDpWhenSW600dp;
            return this;
        }

        @Keep
        public Settings setPaddingRight(float paddingDp, float paddingDpWhenSW600dp) {
            paddings.right = paddingDp;
            sw600dpPaddings.right = paddingDpWhenSW600dp;
            return this;
        }

        @Keep
        public Settings setPaddingTop(float paddingDp, float paddingDpWhenSW600dp) {
            paddings.top = paddingDp;
            sw600dpPaddings.top = paddingDpWhenSW600dp;
            return this;
        }

        @Keep
        public Settings setPaddingBottom(float paddingDp, float paddingDpWhenSW600dp) {
            paddings.bottom = paddingDp;
            sw600dpPaddings.bottom = paddingDpWhenSW600dp;
            return this;
        }

        @Keep
        public Settings setPaddings(float leftDp, float topDp, float rightDp, float bottomDp,
                                    float sw600DPLeftDp, float sw600DPTopDp, float sw600DPRightDp,
                                    float sw600DPBottomDp) {
            // Sets all four sides of both variants at once, replacing values from earlier
            // single-side calls.
            paddings.set(leftDp, topDp, rightDp, bottomDp);
            sw600dpPaddings.set(sw600DPLeftDp, sw600DPTopDp, sw600DPRightDp, sw600DPBottomDp);
            return this;
        }

        @Keep
        public Settings setTheme(@StyleRes int themeId) {
            this.themeId = themeId;
            return this;
        }

        @Keep
        public Settings setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        @Keep
        public Settings setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        @Keep
        public Map<String, Object> getParams() {
            return params;
        }
    }
}
