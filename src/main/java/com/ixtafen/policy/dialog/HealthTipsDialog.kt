/*
 * Shows a health tip that Back and outside touches cannot close; both of its buttons notify an
 * OnExitListener and then close the dialog. The Builder, a DFBuilder for DialogEnum.healthTips,
 * passes its fragment and listener into each dialog it creates. It keeps the listener in
 * savedObjArray slot 2 across recreation and logs a popup event only on a show that is not a
 * rebuild.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.interf.OnExitListener
import kotlin.ReplaceWith

class HealthTipsDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var dialogFragment: StateDialogFragment? = null
    private var listener: OnExitListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consume every key event so the dialog can't be closed with Back
        setOnKeyListener { _, _, _ -> true }
    }

    /**
     * Both buttons take the same path: the listener is notified before the dialog closes.
     * dismiss() is used directly when no fragment is attached or when dismissOnShowing() yields
     * null.
     */
    override fun onClick(v: View?) {
        listener?.onExit()
        dialogFragment?.dismissOnShowing() ?: dismiss()
    }

    class Builder : DFBuilder {

        private var listener: OnExitListener? = null

        @Deprecated("为支持屏幕旋转，方法已废弃", ReplaceWith("(activity)"))
        constructor(context: Context) : super(context,DialogEnum.healthTips)

        constructor(context: FragmentActivity) : super(context,DialogEnum.healthTips)

        public fun setListener(listener: OnExitListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Each call builds a new dialog and copies the builder's current fragment and listener
         * into it.
         */
        override fun create(bundle: Bundle): Dialog {
            return HealthTipsDialog(context).apply {
                dialogFragment = this@Builder.dialogFragment
                this.listener = this@Builder.listener
            }
        }

        override fun onSaveDialogInstanceState(): Bundle {
            dialogInstance.savedObjArray[2] = listener
            return super.onSaveDialogInstanceState()
        }
        @Suppress("UNCHECKED_CAST")
        override fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
            (dialogInstance.savedObjArray[2] as? OnExitListener)?.let { setListener(it) }
            return super.onRestoreDialogInstanceState(savedInstanceState)
        }

        /**
         * The event is skipped when rebuild is true, so a dialog that is recreated is not logged
         * as a second popup.
         */
        override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
            if (!rebuild) EwEventSDK.YIFAN.logEvent(context,"popup_window", mapOf("popup_id" to "non_gametime"))
            super.onDialogShow(rebuild, dialog)
        }
    }
    companion object {
        var hasShowingDialog = DialogEnum.healthTips.isShowing
    }
}
