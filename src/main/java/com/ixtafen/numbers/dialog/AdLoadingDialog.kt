/*
 * Shows a 3, 2, 1 countdown one second apart, then hides it and shows a loading animation in its
 * place. The user cannot close the dialog by touching outside it or by pressing a key. When the
 * dialog is dismissed, the animation is cancelled if it is still running.
 */
package com.ixtafen.numbers.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.ixtafen.numbers.databinding.DialogAdLoadingBinding

class AdLoadingDialog(context: Context) : BaseDialog(context) {

    private val mBinding = DialogAdLoadingBinding.inflate(layoutInflater)

    init {
        mBinding.countdown.text = "3"
        mBinding.countdown.postDelayed({
            mBinding.countdown.text = "2"
        }, 1000)
        mBinding.countdown.postDelayed({
            mBinding.countdown.text = "1"
        }, 2000)
        mBinding.countdown.postDelayed({
            mBinding.countdown.visibility = View.INVISIBLE
            mBinding.lottieLoading.visibility = View.VISIBLE
        }, 3000)
        setOnDismissListener {
            if (mBinding.lottieLoading.isAnimating) mBinding.lottieLoading.cancelAnimation()
        }
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key, Back included, so only code can close this dialog.
        setOnKeyListener { _, _, _ -> true }
        addContentView(mBinding.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    }
}
