/*
 * Shows share progress on a scale of 0 to 1000 as a bar and a whole percent. It cannot be closed
 * by touching outside or by keys. Reaching 1000 plays a Lottie animation that hides the percent
 * text and dismisses the dialog when it ends.
 */
package com.ixtafen.numbers.dialog

import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixtafen.numbers.databinding.DialogShareProgressBinding
import com.ixtafen.numbers.interf.ImpAnimatorListener

class ShareProgressDialog(context: Context) : BaseDialog(context) {
    private val mBinding = DialogShareProgressBinding.inflate(layoutInflater)
    /**
     * Holds the last value passed to updateProgress, on the 0 to 1000 scale, not a percent.
     */
    var progress = 0
    private var percent = 0

    init {
        setCanceledOnTouchOutside(false)
        // Consume every key event so the dialog can't be closed while sharing
        setOnKeyListener { _, _, _ -> true }

        setContentView(mBinding.root, ViewGroup.LayoutParams(-2, -2))
    }

    fun updateProgress(progress1000: Int) {
        // A repeated value is ignored, so the bar and text change only when progress moves.
        if (progress1000 != progress) {
            progress = progress1000
            mBinding.progress.setProgress(progress1000)

            // Integer division drops the last digit: 537 gives 53%, and values 530 to 539 all show
            // 53%.
            val p = progress1000 / 10
            if (p != percent) {
                percent = p
                mBinding.progressText.text = "$p%"
                // Only an input of 1000 gives 100, which starts the closing animation.
                if (p == 100) {
                    mBinding.lottie.visibility = View.VISIBLE
                    // Dismissal is left to the end of the animation, so the dialog stays up until
                    // it has finished playing.
                    mBinding.lottie.addAnimatorListener(object : ImpAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            dismiss()
                        }

                        override fun onAnimationStart(animation: Animator) {
                            mBinding.progressText.visibility = View.INVISIBLE
                        }
                    })
                    mBinding.lottie.playAnimation()
                }
            }
        }
    }
}
