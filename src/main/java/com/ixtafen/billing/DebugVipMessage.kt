/*
 * A (View) -> Unit that shows a fixed note in an alert dialog on the view's context.
 */
package com.ixtafen.billing

import android.view.View
import androidx.appcompat.app.AlertDialog

internal object DebugVipMessage : (View) -> Unit {

    override fun invoke(view: View) {
        AlertDialog.Builder(view.context)
            .setMessage("使用户处于vip内购/非vip内购状态，不可用于测内购流程")
            .show()
    }
}
