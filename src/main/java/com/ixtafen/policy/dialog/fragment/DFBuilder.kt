/*
 * Builds a dialog from options collected in a Bundle, either as a plain Dialog or through a
 * StateDialogFragment that can rebuild it after the activity is recreated. Subclasses supply
 * create(bundle), and createDialog wraps it by applying the collected window flags. The fragment
 * drives this class as its DialogCreator: show and dismiss callbacks keep dialogInstance.isShowing
 * current. On save, the two listeners go into the shared Instance's object array, because a Bundle
 * cannot hold them, while the Bundle goes into the fragment state. Restore reads both back, but
 * only when the saved Bundle has the instance-state flag set.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

abstract class DFBuilder(val context: Context, val dialogInstance: StateDialogFragment.Instance) : StateDialogFragment.DialogCreator {

    protected var dialogFragment: StateDialogFragment? = null

    protected var onDismissListener: DialogInterface.OnDismissListener? = null
    protected var onShowListener: DialogInterface.OnShowListener? = null

    /**
     * addFlags and clearFlags never share a bit, because each setter removes the given bits from
     * the other set.
     */
    private var addFlags: Int = 0
    private var clearFlags: Int = 0

    val bundle = Bundle()

    /**
     * 内部使用
     */
    internal fun putBundle(bundle: Bundle): DFBuilder {
        this.bundle.putAll(bundle)
        return this
    }

    /**
     * 为支持屏幕旋转，方法已废弃
     */
    @Deprecated("为支持屏幕旋转，方法已废弃", ReplaceWith("show()"))
    fun create(): Dialog = this.create(bundle)


    fun setSupportInstanceState(support: Boolean = true): DFBuilder {
        bundle.putBoolean(supportInstanceStateTag, support)
        return this
    }

    /**
     * Example: addWindowFlags(0x3) and then clearWindowFlags(0x1) leaves add = 0x2 and clear =
     * 0x1, so the last call wins for each bit.
     */
    fun addWindowFlags(flags: Int): DFBuilder {
        addFlags = addFlags or flags
        clearFlags = clearFlags and flags.inv()
        bundle.putInt(addWindowFlagsTag, addFlags)
        bundle.putInt(clearWindowFlagsTag, clearFlags)
        return this
    }

    fun clearWindowFlags(flags: Int): DFBuilder {
        clearFlags = clearFlags or flags
        addFlags = addFlags and flags.inv()
        bundle.putInt(addWindowFlagsTag, addFlags)
        bundle.putInt(clearWindowFlagsTag, clearFlags)
        return this
    }

    /**
     * False by default, because the flag defaults to false until setSupportInstanceState or
     * show(manager) sets it.
     */
    fun isSupportInstanceState(): Boolean {
        return context is FragmentActivity
                && bundle.getBoolean(supportInstanceStateTag, false)
    }

    /**
     * Prefers the activity of the fragment bound to dialogInstance while it still shows a dialog,
     * so callers get the recreated activity after a rebuild rather than the builder's original
     * context.
     */
    fun getShowingDialogContext(): Context {
        val dialog = dialogInstance.showingDialogFragment
        return if (dialog != null)
            dialog.activity ?: dialog.requireContext()
        else context
    }

    fun show() {
        if (context is FragmentActivity) {
            // With the flag off, every call adds a new fragment. With it on, the call is skipped
            // while the instance counts as showing, so a rebuilt screen does not get a second
            // copy.
            if (!bundle.getBoolean(supportInstanceStateTag, false) || !dialogInstance.isShowing) {
                dialogFragment = StateDialogFragment(this, dialogInstance)
                dialogFragment!!.show(context.supportFragmentManager)
            }
        } else {
            // Without a FragmentActivity the dialog bypasses StateDialogFragment, so nothing here
            // saves or restores it.
            createDialog().show()
        }
    }

    /**
     * Turns the flag on for any context and always adds a new fragment, without the isShowing
     * check.
     */
    fun show(manager: FragmentManager) {
        setSupportInstanceState()
        dialogFragment = StateDialogFragment(this, dialogInstance)
        dialogFragment!!.show(manager)
    }

    override fun createDialog(): Dialog {
        val dialog = this.create(bundle)

        // getInt returns 0 when the key is absent, and 0 means no flags to change. The window may
        // be null, in which case nothing is applied.
        val addFlags = bundle.getInt(addWindowFlagsTag)
        if (addFlags != 0) dialog.window?.addFlags(addFlags)

        val clearFlags = bundle.getInt(clearWindowFlagsTag)
        if (clearFlags != 0) dialog.window?.clearFlags(clearFlags)

        return dialog
    }

    protected open fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): DFBuilder {
        this.onDismissListener = onDismissListener
        return this
    }

    protected open fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): DFBuilder {
        this.onShowListener = onShowListener
        return this
    }

    /**
     * forRebuild is true when the dismissal comes from teardown for recreation. The listener is
     * then skipped and isShowing stays true, so show() will not duplicate the dialog.
     */
    override fun onDialogDismiss(forRebuild: Boolean, dialog: DialogInterface) {
        if (!forRebuild) {
            onDismissListener?.onDismiss(dialog)
            dialogInstance.isShowing = false
        }
    }

    /**
     * Runs on every fragment start, including after a rebuild, so the listener can fire more than
     * once for one logical dialog.
     */
    override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
        onShowListener?.onShow(dialog)
        dialogInstance.isShowing = true
    }

    /**
     * Needs savedObjArray to hold at least 2 entries, or these writes throw. The slots match
     * DISMISS_INDEX and SHOW_INDEX.
     */
    override fun onSaveDialogInstanceState(): Bundle {
        dialogInstance.savedObjArray[0] = onDismissListener
        dialogInstance.savedObjArray[1] = onShowListener
        return bundle
    }

    override fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
        // Returns false when there is no saved state or the flag was off, and the fragment then
        // drops the dialog. Listeners are restored through the open setters, so subclass overrides
        // apply.
        if (savedInstanceState != null && savedInstanceState.getBoolean(supportInstanceStateTag, false)) {
            (dialogInstance.savedObjArray[0] as? DialogInterface.OnDismissListener)?.let(::setOnDismissListener)
            (dialogInstance.savedObjArray[1] as? DialogInterface.OnShowListener)?.let(::setOnShowListener)
            // Saved values overwrite any keys that the freshly built builder put in its Bundle.
            bundle.putAll(savedInstanceState)
            return true
        }
        return false
    }

    /**
     * 创建对话框
     * @param bundle 保存的参数数据
     */
    internal abstract fun create(bundle: Bundle): Dialog

    companion object {
        const val supportInstanceStateTag = "supportInstanceStateTag"
        const val addWindowFlagsTag = "addWindowFlagsTag"
        const val clearWindowFlagsTag = "clearWindowFlagsTag"

        const val DISMISS_INDEX = 0
        const val SHOW_INDEX = 1
    }
}
