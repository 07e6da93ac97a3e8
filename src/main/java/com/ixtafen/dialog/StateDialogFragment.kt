/*
 * Hosts a dialog whose content comes from a pluggable DialogCreator, and rebuilds that creator
 * when the framework recreates the fragment. A caller makes an Instance with a tag and a creator
 * factory, builds the fragment with a creator and that Instance, and calls show(), which adds the
 * fragment under the Instance's tag. The process-wide DIALOGS map keeps each Instance by tag. A
 * fragment recreated through the no-argument constructor looks its Instance up by tag, asks the
 * factory for a new creator and lets it restore state. Objects stored in an Instance outlive the
 * fragment until a dismissal that happens before state is saved clears them.
 */
package com.ixtafen.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class StateDialogFragment : DialogFragment {

    /**
     * Callbacks the fragment drives in lifecycle order: restore (only on recreation),
     * createDialog, onDialogShow on start, save, and dismiss.
     */
    interface DialogCreator {

        /**
         * Returning false makes a recreated fragment dismiss itself without showing a dialog.
         */
        fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean =
            true

        /**
         * The returned Bundle is merged into the fragment's saved state, so its keys come back in
         * savedInstanceState on recreation.
         */
        fun onSaveDialogInstanceState(): Bundle? =
            null

        fun createDialog(): Dialog?

        fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
        }

        /**
         * forRebuild is the fragment's isStateSaved, so it is true when dismissal happens after
         * state was saved rather than before.
         */
        fun onDialogDismiss(forRebuild: Boolean, dialog: DialogInterface) {
        }
    }

    companion object {

        /**
         * Shared by every fragment in the process and keyed by fragment tag; recreated fragments
         * find their Instance only through this map.
         */
        val DIALOGS = HashMap<String, Instance>()

        fun addInstance(instance: Instance) {
            // The first registration for a tag wins, so a later Instance with the same tag is not
            // reachable by tag lookup.
            if (DIALOGS.containsKey(instance.tag)) return
            DIALOGS[instance.tag] = instance
        }
    }

    /**
     * Keeps the creator factory and the saved objects for one tag, outside any single fragment.
     */
    class Instance(val tag: String, savedObjSize: Int, internal val createBuilder: (context: Context) -> DialogCreator) {

        private var showingFragment: StateDialogFragment? = null
        var savedObjArray: Array<Any?> = arrayOfNulls(savedObjSize)
        internal fun bindFragment(showingFragment: StateDialogFragment) {
            this.showingFragment = showingFragment
        }

        /**
         * Grows the array to index + 1 when needed, keeping old entries; with size 2 and index 4,
         * the new array has 5 slots and slots 2 and 3 stay null.
         */
        fun saveObj(index: Int, listener: Any?) {
            var array = savedObjArray
            if (index >= array.size) {
                array = kotlin.arrayOfNulls(index + 1)
                for (i in savedObjArray.indices) {
                    array[i] = savedObjArray[i]
                }
            }
            array[index] = listener
            savedObjArray = array
        }

        internal fun setSavedObjs(vararg listeners: Any?) {
            // Copies into the current array without growing it, so passing more values than its
            // size makes arraycopy throw.
            System.arraycopy(listeners, 0, savedObjArray, 0, listeners.size)
        }

        inline fun <reified Obj> getSavedObj(i: Int, all: Obj? = null): Obj? {
            return if (all != null) {
                all
            } else {
                // A slot holding another type yields null instead of throwing, because the reified
                // type makes the safe cast checked at run time.
                savedObjArray[i] as? Obj
            }
        }

        fun getShowingDialogFragment(): StateDialogFragment? {
            // Returns null once showsDialog is false, which onCreate sets when no Instance is
            // found or restoring fails.
            return showingFragment?.takeIf { it.showsDialog }
        }

        fun <C : FragmentActivity> getShowingDialogActivity(default: C): C {
            val f = getShowingDialogFragment()
            // Falls back to default when nothing is showing or the activity is not of default's
            // class (C itself is erased at run time).
            return (f?.activity?.takeIf { default.javaClass.isInstance(it) } as? C) ?: default
        }

        internal fun clearsListeners() {
            showingFragment = null
            // Empties the slots but keeps the array size.
            savedObjArray.fill(null)
        }

    }

    /**
     * True only for framework recreation through the no-argument constructor, and passed to
     * onDialogShow.
     */
    private val rebuild: Boolean

    private var mBuilder: DialogCreator? = null
    private var mInstance: Instance? = null

    internal constructor() : super() {
        rebuild = true
    }

    internal constructor(builder: DialogCreator, instance: Instance) : super() {
        rebuild = false
        mBuilder = builder
        mInstance = instance
        addInstance(instance)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment lacks a creator at this point.
        if (mBuilder == null) {
            val instance = DIALOGS[tag]
            if (instance == null) {
                showsDialog = false
                return
            }
            val context = activity ?: requireContext()
            val builder = instance.createBuilder(context)
            if (!builder.onRestoreDialogInstanceState(savedInstanceState)) {
                showsDialog = false
                dismiss()
                return
            }
            mBuilder = builder
            mInstance = instance
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            mBuilder?.onDialogShow(rebuild, dialog)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Binds before the dialog exists so that getShowingDialogFragment can reach this fragment.
        mInstance?.bindFragment(this)
        val builder = mBuilder
        if (builder != null) {
            val d = builder.createDialog()
            if (d != null) {
                return d
            }
        }
        // A null from createDialog falls back to the default Dialog.
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        mBuilder?.onDialogDismiss(isStateSaved, dialog)
        // Saved objects are kept when state was already saved, so a recreated fragment can still
        // read them.
        if (!isStateSaved) {
            (mInstance ?: DIALOGS[tag])?.clearsListeners()
        }
        super.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val state = mBuilder?.onSaveDialogInstanceState()
        if (state != null) {
            // The creator's keys go in before super adds the fragment's own state.
            outState.putAll(state)
        }
        super.onSaveInstanceState(outState)
    }

    val isShowing: Boolean
        get() = when {
            isDetached -> false
            dialog == null -> false
            // Once state is saved this reports true regardless of the dialog's own flag.
            isStateSaved -> true
            else -> dialog!!.isShowing
        }

    fun dismissOnShowing() {
        if (!isDetached && dialog != null) {
            // Plain dismiss commits a transaction, which FragmentManager rejects after state is
            // saved, so the state-loss variant is used.
            if (isStateSaved) {
                dismissAllowingStateLoss()
            } else {
                dismiss()
            }
        }
    }

    fun show(manager: FragmentManager) {
        if (manager.isDestroyed) return
        if (manager.isStateSaved) {
            manager.beginTransaction().apply {
                // The Instance's tag is what onCreate later uses for the DIALOGS lookup.
                add(this@StateDialogFragment, mInstance?.tag)
                commitAllowingStateLoss()
            }
        } else {
            show(manager, mInstance?.tag)
        }
    }
}
