/*
 * Shows a confirmation, with no Back or outside-touch exit, that lets the user either go back to
 * real-name authentication or leave. The Builder's create builds a click handler that captures the
 * show bundle. The dialog's onClick runs that handler first and then dismisses, through the owning
 * StateDialogFragment or directly. Continue reopens RealNameAuthDialog with the same listener,
 * provider and bundle. Exit may record the unauthenticated mode, then notifies the listener and
 * clears the saved slots. The listener and provider survive recreation through savedObjArray slots
 * 2 and 3.
 */
package com.ixtafen.policy.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider

internal class ExitConfirmDialog @SuppressLint("InflateParams")
private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var dialogFragment: StateDialogFragment? = null
    private var clickListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consume every key event so the dialog can't be closed with Back
        setOnKeyListener { _, _, _ -> true }
    }

    /**
     * The handler from the builder runs before dismissal, so it acts while the dialog is still up.
     * dismiss() is called directly when no fragment is attached or when dismissOnShowing() yields
     * null.
     */
    override fun onClick(v: View?) {
        clickListener?.onClick(v)
        dialogFragment?.dismissOnShowing() ?: dismiss()
    }

    class Builder(context: Context) : DFBuilder(context,DialogEnum.exitConfirm) {

        private var onExitListener: OnPolicySupervisionDialogClickListener? = null

        fun setListener(clickListener: OnPolicySupervisionDialogClickListener?): Builder {
            onExitListener = clickListener
            return this
        }
        private var provider: OnlineAuthControlProvider? = null
        fun setProvider(provider: OnlineAuthControlProvider?): Builder {
            this.provider = provider
            return this
        }

        override fun create(bundle: Bundle): ExitConfirmDialog {
            // The exit listener is captured here, when the dialog is created, while provider is
            // read from the builder only when the click happens.
            val exitListener = onExitListener
            val clickListener = View.OnClickListener {
                when (it?.id) {
                    R.id.ew_policy_continue -> {
                        DialogEnum.realNameAuth.isShowing = false
                        val builder = RealNameAuthDialog.Builder(context)
                        if (exitListener != null) {
                            builder.setListener(exitListener)
                        }
                        provider?.let { builder.setProvider(it) }
                        builder.putBundle(bundle).show()
                    }
                    R.id.ew_policy_exit -> {
                        // Skipped only when the bundle carries CloseAuthMode set to true. A
                        // missing key counts as false, so by default the auth_mode property is set
                        // to UnAuth.
                        if (!bundle.getBoolean("CloseAuthMode", false)) {
                            EwEventSDK.YIFAN
                                .setUserProperty(context,"auth_mode", EwPolicySDK.AuthMode.UnAuth.name)
                        }
                        exitListener?.onExit()
                        // Clears every saved slot, including the listener and provider stored at
                        // save time, so a later restore finds nothing to reattach.
                        dialogInstance.savedObjArray.fill(null)
                        DialogEnum.realNameAuth.isShowing = false
                    }
                }
            }
            return ExitConfirmDialog(context).apply {
                dialogFragment = this@Builder.dialogFragment
                this.clickListener = clickListener
            }
        }

        override fun onSaveDialogInstanceState(): Bundle {
            // onRestoreDialogInstanceState reads these same indices with safe casts, so the two
            // methods must agree, and a slot holding another type is ignored.
            dialogInstance.savedObjArray[2] = onExitListener
            dialogInstance.savedObjArray[3] = provider
            return super.onSaveDialogInstanceState()
        }
        @Suppress("UNCHECKED_CAST")
        override fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
            (dialogInstance.savedObjArray[2] as? OnPolicySupervisionDialogClickListener)?.let { setListener(it) }
            (dialogInstance.savedObjArray[3] as? OnlineAuthControlProvider)?.let { setProvider(it) }
            return super.onRestoreDialogInstanceState(savedInstanceState)
        }
    }
}
