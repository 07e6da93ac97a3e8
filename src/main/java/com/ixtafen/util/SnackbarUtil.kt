package com.ixtafen.util

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtafen.glibrary.common.R
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.JvmStatic

/**
 * Shows long-duration snackbars for permission messages, with colors given as packed ARGB ints and
 * message text allowed up to three lines.
 */
object SnackbarUtil {

    @JvmStatic
    @JvmOverloads
    fun showPermissionSnackbar(context: Context, view: View, msg: Int, actionTextColor: Int = -0xce6f01, bgColor: Int = -0xf0f10, textColor: Int = -0xdddde) {
        val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
        // The action opens this app's settings page, so a permanently denied permission can be
        // granted there.
        snackbar.setAction(R.string.permission_setting) {
            PermissionsUtil.getAppDetailSettingIntent(context)
        }
        snackbar.setActionTextColor(actionTextColor)
        snackbar.view.setBackgroundColor(bgColor)
        // The message view is looked up by the Material library's id so that its lines and color
        // can be restyled.
        val textView = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.maxLines = 3
        textView.setTextColor(textColor)
        snackbar.show()
    }

    @JvmStatic
    @JvmOverloads
    fun showPermissionDenyToast(view: View, msg: Int, actionTextColor: Int = -0xce6f01, bgColor: Int = -0xf0f10, textColor: Int = -0xdddde) {
        val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
        // The empty listener still shows an OK button; tapping it only dismisses the snackbar.
        snackbar.setAction("OK") {

        }
        snackbar.setActionTextColor(actionTextColor)
        snackbar.view.setBackgroundColor(bgColor)
        val textView = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
        textView.maxLines = 3
        textView.setTextColor(textColor)
        snackbar.show()
    }

}
