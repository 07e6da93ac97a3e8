/*
 * Detects the notch through a vendor system feature flag. Notch window flags are unsupported, so
 * both calls return false. Height and width are fixed constants that do not depend on the context
 * or the device.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context

object OPPONotch : BaseNotch() {
    override fun isNotchPhone(context: Context): Boolean {
        return context.packageManager
            .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    override fun isNotchMode(context: Context): Boolean {
        return isNotchPhone(context)
    }

    override fun setWindowNotchMode(activity: Activity): Boolean {
        return false
    }

    override fun clearWindowNotchMode(activity: Activity): Boolean {
        return false
    }

    override fun getNotchHeight(context: Context): Int {
        return 80
    }

    override fun getNotchWidth(context: Context): Int {
        return 324
    }
}
