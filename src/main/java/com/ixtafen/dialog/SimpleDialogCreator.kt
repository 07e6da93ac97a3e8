/*
 * Shows a ready-made Dialog through StateDialogFragment without keeping any dialog state. The
 * static showDialog overloads wrap the dialog in a creator, pair it with the shared simpleInstance
 * and show the fragment on the given manager. The base class answers the state callbacks with
 * nothing saved and nothing restored.
 */
package com.ixtafen.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentManager

abstract class SimpleDialogCreator: StateDialogFragment.DialogCreator {

    /**
     * Returns false and keeps nothing, matching onSaveDialogInstanceState, which saves no bundle.
     */
    override fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
        return false
    }

    override fun onSaveDialogInstanceState(): Bundle? {
        return null
    }

    companion object {
        @JvmStatic
        val simpleInstance = StateDialogFragment.Instance("SimpleTag", 0) {
            InnerDialog(Dialog(it))
        }

        @JvmStatic
        fun showDialog(dialog: Dialog, manager: FragmentManager): StateDialogFragment {
            return StateDialogFragment(InnerDialog(dialog), simpleInstance)
                .also { it.show(manager) }
        }

        @JvmStatic
        fun showDialog(dialog: Dialog, manager: FragmentManager, dismissListener: (() -> Unit)?): StateDialogFragment {
            // Passing null for a listener skips that callback, because InnerListenerDialog invokes
            // each one through a safe call.
            return StateDialogFragment(InnerListenerDialog(dialog, dismissListener, null), simpleInstance)
                .also { it.show(manager) }
        }

        @JvmStatic
        fun showDialog(dialog: Dialog, manager: FragmentManager, dismissListener: (() -> Unit)?, showListener: (() -> Unit)?): StateDialogFragment {
            return StateDialogFragment(InnerListenerDialog(dialog, dismissListener, showListener), simpleInstance)
                .also { it.show(manager) }
        }

        @JvmStatic
        fun showDialog(dialogCreator: SimpleDialogCreator, manager: FragmentManager): StateDialogFragment {
            return StateDialogFragment(dialogCreator, simpleInstance).also { it.show(manager) }
        }
    }

    class InnerDialog(private val dialog: Dialog): SimpleDialogCreator() {
        override fun createDialog(): Dialog {
            return dialog
        }
    }
    class InnerListenerDialog(
        private val dialog: Dialog,
        private val dismissListener: (() -> Unit)?,
        private val showListener: (() -> Unit)?,
    ): SimpleDialogCreator() {
        override fun createDialog(): Dialog {
            return dialog
        }

        /**
         * Runs the listener whatever forRebuild says, so it also fires on dismissals made for a
         * rebuild.
         */
        override fun onDialogDismiss(forRebuild: Boolean, dialog: DialogInterface) {
            dismissListener?.invoke()
        }

        override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
            showListener?.invoke()
        }
    }
}
