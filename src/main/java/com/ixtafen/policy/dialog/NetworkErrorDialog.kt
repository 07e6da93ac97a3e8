/*
 * Tells the user the network is unavailable and offers to open system settings. Unlike the other
 * policy dialogs, it keeps Dialog's default cancel behaviour, so Back or an outside touch closes
 * it without calling the listener. The Builder creates each dialog with its fragment and
 * OnNetworkErrorClickListener, and logs a popup event on any show that is not a rebuild. It stores
 * the listener in savedObjArray slot 2 for recreation. isNetworkAvailable checks connectivity and
 * shows the dialog when there is none.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.interf.OnNetworkErrorClickListener
import com.ixtafen.policy.util.PolicyHttpUtil
import kotlin.ReplaceWith

class NetworkErrorDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var dialogFragment: StateDialogFragment? = null
    private var listener: OnNetworkErrorClickListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
    }

    /**
     * Only the two bound button ids reach this method. The settings branch logs the click,
     * launches the system Settings screen and then notifies the listener, all before the dialog
     * closes.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_i_know -> listener?.onClickIKnow()
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.YIFAN.logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
                listener?.onGotoSetting()
            }
        }
        dialogFragment?.dismissOnShowing() ?: dismiss()
    }

    class Builder : DFBuilder {

        private var listener: OnNetworkErrorClickListener? = null

        @Deprecated("为支持屏幕旋转，方法已废弃", ReplaceWith("(activity)"))
        constructor(context: Context) : super(context,DialogEnum.networkError)

        constructor(context: FragmentActivity) : super(context,DialogEnum.networkError)

        public fun setListener(listener: OnNetworkErrorClickListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Overridden only to narrow the return type to Builder, so calls can be chained without a
         * cast.
         */
        override fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): Builder{
            super.setOnShowListener(onShowListener)
            return this
        }
        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder{
            super.setOnDismissListener(onDismissListener)
            return this
        }

        override fun create(bundle: Bundle): Dialog {
            return NetworkErrorDialog(context).apply {
                dialogFragment = this@Builder.dialogFragment
                this.listener = this@Builder.listener
            }
        }

        override fun onDialogDismiss(forRebuild: Boolean, dialog: DialogInterface) {
            super.onDialogDismiss(forRebuild, dialog)
        }

        override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
            if (!rebuild) EwEventSDK.YIFAN.logEvent(context,"popup_window", mapOf("popup_id" to "networkError"))
            super.onDialogShow(rebuild, dialog)
        }

        /**
         * Returns true when PolicyHttpUtil reports a connection. Otherwise it calls the builder's
         * show() as a side effect and returns false, so a caller can stop early when the result is
         * false.
         */
        fun isNetworkAvailable(): Boolean {
            return if (PolicyHttpUtil.getNetworkState(context)) true else {
                show()
                false
            }
        }
        /**
         * Slot 2 must match the index that onRestoreDialogInstanceState reads back.
         */
        override fun onSaveDialogInstanceState(): Bundle {
            dialogInstance.savedObjArray[2] = listener
            return super.onSaveDialogInstanceState()
        }
        @Suppress("UNCHECKED_CAST")
        override fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
            (dialogInstance.savedObjArray[2] as? OnNetworkErrorClickListener)?.let { setListener(it) }
            return super.onRestoreDialogInstanceState(savedInstanceState)
        }
    }

    companion object {
        internal var available: Boolean = false
        internal var hasShowingDialog:Boolean = DialogEnum.networkError.isShowing
    }
}
