/*
 * A read-only text entry. Its View callback shows a toast, using toastTip or a default message,
 * and copies the value. Its Context callback opens a dialog titled with the content that shows
 * dialogMessage, or the value if there is none.
 */
package com.ixtafen.debugger.item

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixtafen.debugger.DebuggerHelper
import org.json.JSONObject

class SimpleDisplayInfo(
    content: String,
    value: String? = null,
    private val toastTip: String? = null,
    private val dialogMessage: String? = null
) : SimpleInfo(
    content,
    value,
    false,
    Listener@{ view: View ->
        Toast.makeText(view.context, toastTip ?: "值已复制", Toast.LENGTH_SHORT).show()
        DebuggerHelper.copy(view.context, value)
    },
    Long@{ context: Context ->
        (dialogMessage ?: value)?.let {
            AlertDialog.Builder(context)
                .setTitle(content)
                .setMessage(it)
                .show()
        }
    }
) {
    override fun toJson(parent: JSONObject) {
        // With no extras the plain SimpleInfo form is written. Otherwise an object holding only
        // the non-null fields is stored under the content key.
        if (toastTip == null && dialogMessage == null) {
            super.toJson(parent)
        } else {
            JSONObject().also {
                if (value != null) it.put("value", value)
                if (toastTip != null) it.put("toastTip", toastTip)
                if (dialogMessage != null) it.put("dialogMessage", dialogMessage)
                parent.put(content, it)
            }
        }
    }
}
