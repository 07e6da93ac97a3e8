/*
 * Builds and shows long-duration Snackbars for permission messages, coloured with caller-supplied
 * values for the action text, the background and the message text. One variant's action calls
 * PermissionsUtil.getAppDetailSettingIntent with the given context; the other shows an "OK" action
 * that does nothing itself.
 */
package com.ixtafen.guoj.util

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.ixtafen.guoj.R
import com.google.android.material.snackbar.Snackbar

object SnackbarUtil {

    /**
     * 显示权限对话条
     * @param context
     * @param view 显示的view
     * @param msg
     */
    fun showPermissionSnackbar(context: Context, view: View, @StringRes msg: Int, actionTextColor: Int = -0xce6f01, bgColor: Int = -0xf0f10, textColor: Int = -0xddddde) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).apply {
            // The lambda only runs when the user taps the action, so the context is used then, not
            // when the Snackbar is built.
            setAction(R.string.permission_setting) { PermissionsUtil.getAppDetailSettingIntent(context)}
            setActionTextColor(actionTextColor)
            this.view.setBackgroundColor(bgColor)
            (this.view.findViewById<View>(R.id.snackbar_text) as TextView).apply {
                // Lets longer permission messages wrap onto up to three lines.
                maxLines = 3
                setTextColor(textColor)
            }
        }.show()

    }

    /**
     * 显示拒绝操作
     * @param view 显示的view
     * @param msg
     */
    fun showPermissionDenyToast(view: View, @StringRes msg: Int, actionTextColor: Int = -0xce6f01, bgColor: Int = -0xf0f10, textColor: Int = -0xddddde) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).apply {
            // Even an empty handler makes the button appear, and tapping any Snackbar action
            // dismisses it.
            setAction("OK") { }
            setActionTextColor(actionTextColor)
            this.view.setBackgroundColor(bgColor)
            (this.view.findViewById<View>(R.id.snackbar_text) as TextView).apply {
                maxLines = 3
                setTextColor(textColor)
            }
        }.show()

    }

}
