/*
 * Base dialog built on the app's Dialog style. Subclasses get a click-listener slot that they
 * report their actions to, and both setters return the dialog so calls can be chained. The window
 * is made fullscreen when the dialog is created, and it is given dim and animation settings on
 * every show().
 */
package com.ixtafen.numbers.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.ixtafen.numbers.R

open class BaseDialog(context: Context): Dialog(context, R.style.Dialog) {

    protected var mClickListener: OnDialogClickListener? = null

    fun setOnClickListener(clickListener: OnDialogClickListener?): BaseDialog {
        mClickListener = clickListener
        return this
    }

    private fun applyCompat() {
        // Below API 19 the window keeps its default, non-fullscreen flags.
        if (Build.VERSION.SDK_INT < 19) {
            return
        }
        getWindow()?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyCompat()
        super.onCreate(savedInstanceState)
    }

    fun setOnDialogDismissListener(listener: DialogInterface.OnDismissListener?): BaseDialog {
        super.setOnDismissListener(listener)
        return this
    }

    override fun show() {
        window?.run {
            decorView.setPadding(0,0,0,0)
            attributes?.run {
                // The dim flag is OR-ed in so existing flags are kept; dimAmount runs from 0 (no
                // dim) to 1 (fully dark).
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                dimAmount = 0.7f
                windowAnimations = R.style.dialogWindowAnim
                // The edited attributes are assigned back so the window applies them before
                // super.show() displays it.
                window?.attributes = this
            }
        }
        super.show()
    }
}
