/*
 * A (View) -> Unit that shows a fixed note in an alert dialog on the view's context.
 */
package com.ixtafen.billing

import android.view.View
import androidx.appcompat.app.AlertDialog

internal object DebugConfigMessage : (View) -> Unit {

    override fun invoke(view: View) {
        AlertDialog.Builder(view.context)
            .setMessage("无视实际内购状态，避免内购干扰。比如，测广告")
            .show()
    }
}
