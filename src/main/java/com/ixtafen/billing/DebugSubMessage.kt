/*
 * A (View) -> Unit that shows a fixed note in an alert dialog on the view's context.
 */
package com.ixtafen.billing

import android.view.View
import androidx.appcompat.app.AlertDialog

internal object DebugSubMessage : (View) -> Unit {

    override fun invoke(view: View) {
        AlertDialog.Builder(view.context)
            .setMessage("使用户处于订阅/非订阅状态，不可用于测订阅流程")
            .show()
    }
}
