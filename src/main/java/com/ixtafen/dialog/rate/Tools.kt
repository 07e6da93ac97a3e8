package com.ixtafen.dialog.rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.SystemClock

/**
 * Helpers of the rate dialog: click debounce, class presence check and opening the store listing.
 */
object Tools {
    private const val CLICK_INTERVAL = 500L
    /**
     * 0 means no click has been accepted yet. Being in an object, it is shared by every caller in
     * the process.
     */
    private var lastClickTime = 0L

    /** True when a click comes within [CLICK_INTERVAL] ms of the previous accepted one. */
    @JvmStatic
    fun cantOnClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime is monotonic, so changing the clock cannot open or close the window.
        // Rejected clicks leave the time unchanged, so the window counts from the last accepted
        // click.
        if (lastClickTime != 0L && now - lastClickTime < CLICK_INTERVAL) return true
        lastClickTime = now
        return false
    }

    @JvmStatic
    fun containsClass(className: String): Boolean = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: LinkageError) {
        false
    }

    /** Opens this app's store page in the Play Store, or in a browser when the store is absent. */
    @JvmStatic
    fun rateGoogle(activity: Activity) {
        val pkg = activity.packageName
        try {
            // setPackage limits the intent to the Play Store app; without it the market link could
            // open in some other handler.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
                .setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // This fallback is not caught, so a device with no browser either throws here.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
