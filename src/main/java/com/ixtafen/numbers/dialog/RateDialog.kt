/*
 * Asks the user to rate the app or send feedback, and passes the choice to mClickListener before
 * closing. The width is 306 dp, or 1.5 times that on tablets.
 */
package com.ixtafen.numbers.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixtafen.numbers.databinding.DialogRateBinding
import com.ixtafen.numbers.util.AppInfoUtil
import com.ixtafen.shared_preferences.SharedPreferencesUtil

class RateDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    private val mBinding = DialogRateBinding.inflate(layoutInflater)
    init {
        mBinding.apply {
            rate.setOnClickListener(this@RateDialog)
            feedback.setOnClickListener(this@RateDialog)
        }

        var scale = context.resources.displayMetrics.density
        if (AppInfoUtil.isPad(context)) {
            scale *= 1.5f
        }
        setContentView(mBinding.root, ViewGroup.LayoutParams((306 * scale).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onClick(v: View?) {
        when {
            v === mBinding.rate -> {
                // Only the rate button stores the "rated" flag, and it does so before notifying
                // the listener; feedback leaves the flag untouched.
                SharedPreferencesUtil.setSharePreferValue(context, "rated", true)
                mClickListener?.onDialogClick(OnDialogClickListener.RATE)
            }

            v === mBinding.feedback -> {
                mClickListener?.onDialogClick(OnDialogClickListener.FEEDBACK)
            }
        }
        // Both buttons close the dialog after their action.
        dismiss()
    }

    companion object
}
