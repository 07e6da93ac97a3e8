package com.zaldelia.utils.notch

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/**
 * 刘海屏工具类，设置刘海属性以及获取刘海相关信息
 */
object NotchUtil {

    /**
     * 刘海屏全屏显示，仅 Android P 及以上生效。
     * Android P 原生支持
     */
    fun setDisplayNotchMode(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Set whether or not the decor view is attached yet; a window without a cutout
            // ignores the mode.
            val lp = activity.window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // The attributes must be assigned back for the window to apply the new cutout
            // mode.
            activity.window.attributes = lp
        }
    }

    /**
     * 获取刘海的高度，支持部分刘海屏厂商。
     * 当前不处理横屏的情况。
     *
     * Android P 有公开的api可以查询刘海的高度
     *
     * #androidx.core.view.DisplayCutoutCompat#getSafeInsetTop()
     * [android.view.WindowInsets#getDisplayCutout()].[android.view.DisplayCutout#getSafeInsetTop()]
     *
     * @param activity 刘海屏手机所在的上下文 Activity。
     */
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On P and above, a missing inset or cutout falls through to 0, and the vendor checks
            // are never tried.
            activity.window.decorView.rootWindowInsets?.displayCutout?.let {
                return it.safeInsetTop
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Vendors are checked in this order and the first match wins. Below O, 0 is
                // returned.
                when {
                    // 华为
                    HuaWeiNotch.isNotchPhone(activity) -> {
                        return HuaWeiNotch.getNotchHeight(activity)
                    }
                    // 小米
                    MIUINotch.isNotchPhone(activity) -> {
                        // When MIUI hides the notch, no later vendor is tried and 0 is returned.
                        if (!MIUINotch.isHideNotch(activity)) {
                            return MIUINotch.getNotchHeight(activity)
                        }
                    }
                    // Oppo
                    OPPONotch.isNotchPhone(activity) -> {
                        return OPPONotch.getNotchHeight(activity)
                    }
                    // VIVO
                    VIVONotch.isNotchPhone(activity) -> {
                        return VIVONotch.getNotchHeight(activity)
                    }
                }
            }
        }
        return 0
    }
}
