/*
 * Shows a health-system notice that Back and outside touches cannot close; both of its buttons
 * simply dismiss it, with no listener or saved state.
 */
package com.ixtafen.policy.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import com.ixtafen.policy.R

@Deprecated("废弃了，如有使用，请告知")
class HealthSystemDialog @SuppressLint("InflateParams")
private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    init {
        setContentView(R.layout.ew_policy_dialog_health_system)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consume every key event so the dialog can't be closed with Back
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        dismiss()
    }

    class Builder(context: Context) {

        /**
         * The dialog is built as soon as the Builder is constructed, and create() returns that
         * same instance on every call.
         */
        private val dialog = HealthSystemDialog(context)

        fun create(): HealthSystemDialog = dialog
    }
}
