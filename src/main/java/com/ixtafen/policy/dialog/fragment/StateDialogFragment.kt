/*
 * Hosts a dialog whose construction and lifecycle callbacks are handed to a DialogCreator, and
 * rebuilds it after recreation by finding a shared Instance through the fragment tag. When shown
 * through the internal constructor, the Instance is registered in DIALOGS and its tag becomes the
 * fragment tag. When the system recreates the fragment through the no-arg constructor, onCreate
 * looks the Instance up by tag, makes a new creator with createBuilder and asks it to restore
 * itself. If restore fails, the dialog is dropped. Instance keeps the bound fragment and an object
 * array for values a Bundle cannot carry, and both are cleared on a real dismissal.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class StateDialogFragment : DialogFragment {

    companion object {

        /**
         * addInstance only adds. The first Instance registered for a tag wins, so a later one with
         * the same tag is ignored and the earlier createBuilder is used on rebuild.
         */
        val DIALOGS = HashMap<String, Instance>()

        fun addInstance(instance: Instance) {
            if (DIALOGS.containsKey(instance.tag)) return
            DIALOGS[instance.tag] = instance
        }
    }

    private var mBuilder: DialogCreator? = null
    private var mInstance: Instance? = null
    /**
     * True only for the no-arg constructor, which the system uses when recreating the fragment.
     */
    private val rebuild: Boolean

    constructor() {
        rebuild = true
    }

    internal constructor(obj: DialogCreator, instance: Instance) {
        mBuilder = obj
        mInstance = instance
        rebuild = false
        addInstance(instance)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null builder means the fragment was recreated by the system. With no registered
        // Instance, or a creator that refuses the saved state, showsDialog is turned off so no
        // dialog is built.
        if (mBuilder == null) {
            val instance = tag?.let { DIALOGS[it] }
            if (instance != null) {
                // Uses the new activity when attached, otherwise the fragment's context.
                val builder = instance.createBuilder.invoke(activity ?: requireContext())
                if (!builder.onRestoreDialogInstanceState(savedInstanceState)) {
                    showsDialog = false
                    dismissOnShowing()
                    return
                }
                mBuilder = builder
                mInstance = instance
            } else showsDialog = false
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog is null when showsDialog was turned off in onCreate, and then no callback is
        // sent.
        val dialog = dialog ?: return
        mBuilder?.onDialogShow(rebuild, dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Binding lets Instance.showingDialogFragment and getShowingDialogActivity reach this
        // fragment. Without a creator, a default Dialog is returned.
        mInstance?.bindFragment(this)
        return mBuilder?.createDialog() ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // isStateSaved is true during teardown for recreation. In that case the shared data is
        // kept for the next fragment, and otherwise it is cleared. The lookup by tag covers
        // fragments whose onCreate never set mInstance.
        mBuilder?.onDialogDismiss(isStateSaved, dialog)
        if (!isStateSaved) {
            (mInstance ?: tag?.let(DIALOGS::get))?.clearsListeners()
        }
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The creator's Bundle is merged into outState, and it comes back as savedInstanceState in
        // the recreated fragment's onCreate.
        val bundle = mBuilder?.onSaveDialogInstanceState()
        bundle?.let(outState::putAll)
        super.onSaveInstanceState(outState)
    }

    fun isShowing(): Boolean {
        if (isDetached) return false
        val dialog = dialog ?: return false
        // A fragment whose state is saved still counts as showing, because its dialog will be
        // rebuilt.
        return isStateSaved || dialog.isShowing
    }

    fun dismissOnShowing() {
        if (isDetached || dialog == null) return
        // After state is saved, a plain dismiss would throw, so state loss is allowed.
        if (isStateSaved) dismissAllowingStateLoss()
        else dismiss()
    }

    fun show(manager: FragmentManager) {
        if (manager.isDestroyed) return
        // show() throws once the manager's state is saved, so the fragment is added with
        // commitAllowingStateLoss instead. Either way the Instance tag is used, so onCreate can
        // find it again.
        if (manager.isStateSaved) {
            manager.beginTransaction()
                    .add(this, mInstance?.tag)
                    .commitAllowingStateLoss()
        } else show(manager, mInstance?.tag)
    }

    interface DialogCreator {
        /**
         * 创建对话框
         */
        fun createDialog(): Dialog

        /**
         * Dialog显示调用
         * @param rebuild 是否为重建
         */
        fun onDialogShow(rebuild: Boolean, dialog: Dialog) {}

        /**
         * Dialog消失调用
         * @param forRebuild 是否为重建时调用
         */
        fun onDialogDismiss(forRebuild: Boolean, dialog: DialogInterface) {}

        /**
         * 如果没有特殊需求可以不实现
         */
        fun onRestoreDialogInstanceState(savedInstanceState: Bundle?) = true

        /**
         * 如果没有特殊需求可以不实现
         */
        fun onSaveDialogInstanceState(): Bundle? = null
    }

    /**
     * The array length is fixed at construction to savedObjSize.
     */
    class SavedData(savedObjSize: Int) {

        /**
         * 方便在重建对话框时，保存一些数据并传递给回调参数中
         */
        var savedObjArray: Array<Any?> = arrayOfNulls(savedObjSize)

        var showingFragment: StateDialogFragment? = null

    }

    class Instance(
            val tag: String,
            savedObjSize: Int,
            internal val createBuilder: (context: Context) -> DialogCreator) {

        var savedData = SavedData(savedObjSize)

        var isShowing: Boolean = false
        /**
         * When false, savedObjArray keeps its contents after a real dismissal.
         */
        var clearSaved: Boolean = true

        val savedObjArray: Array<Any?>
            get() {
                val data = savedData
                return data.savedObjArray
            }

        val showingDialogFragment: StateDialogFragment?
            get() {
                val fragment = savedData.showingFragment
                // Null when no fragment is bound or the bound one had showsDialog turned off.
                return if (fragment != null && fragment.showsDialog) fragment else null
            }

        internal fun bindFragment(showingFragment: StateDialogFragment) {
            savedData.showingFragment = showingFragment
        }

        internal fun clearsListeners() {
            val data = savedData
            data.showingFragment = null
            if (clearSaved) savedObjArray.fill(null)
        }

        fun <C : FragmentActivity> getShowingDialogActivity(default: C): C {
            val ctx = showingDialogFragment?.activity
            // Example: if default is a given activity subclass and the bound fragment sits in an
            // activity of another class, default is returned.
            @Suppress("UNCHECKED_CAST")
            return if (ctx != null && default.javaClass.isInstance(ctx)) ctx as C else default
        }

        internal fun setSavedObjs(vararg listeners: Any?) {
            // Copies from index 0. Passing more values than savedObjSize throws.
            System.arraycopy(listeners, 0, savedObjArray, 0, listeners.size)
        }

        inline fun <reified T> getSavedObj(index: Int, o: T? = null): T? {
            // An explicit value wins. Otherwise the slot is cast, and null is returned when the
            // stored type does not match.
            if (o != null) return o
            val obj = savedObjArray[index]
            return obj as? T
        }
    }
}
