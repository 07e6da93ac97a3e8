/*
 * Shows a star-rating dialog that plays a looping hand animation sweeping across the stars until
 * the user first touches the bar. The rate button reports the star count to the listener. Low
 * ratings then open Feedback, and higher ones open the Play in-app review or the store page,
 * depending on release mode and whether the review library is on the classpath. Builder copies its
 * settings into a new dialog through the internal setters, and every dismissal drops the listener.
 */
package com.ixtafen.dialog.rate

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.ixtafen.feedback.Feedback

class IxtafenRateDialog private constructor(private val activity: FragmentActivity) : Dialog(activity, R.style.IxtafenRateDialog) {
    private val ratingBar by lazy { findViewById<RatingBar>(R.id.ratingBar)!! }
    private val ivHand by lazy { findViewById<ImageView>(R.id.ivHand)!! }
    private val tvTip by lazy { findViewById<TextView>(R.id.tvTip)!! }
    private val btRate by lazy { findViewById<TextView>(R.id.btRate)!! }
    private var onRateDialogListener: OnRateDialogListener? = null
    private var isReleaseVersion = false
    /**
     * A rating at or below this goes to feedback; with 3, three stars open Feedback and four open
     * the store path.
     */
    private var customProgress = 3f
    private var ixtafenAppId = ""

    /**
     * When false, the button only reports the rating and the dialog stays open.
     */
    private var enableJump = true

    /**
     * Makes the first touch the only one that hides the tip, reveals the button and stops the
     * animation.
     */
    private var isTouchRatingBar = false

    internal fun setCustomProgress(progress: Float): IxtafenRateDialog {
        customProgress = progress
        return this
    }

    internal fun enableJump(enableJump: Boolean): IxtafenRateDialog {
        this@IxtafenRateDialog.enableJump = enableJump
        return this
    }

    internal fun setReleaseVersion(isReleaseVersion: Boolean): IxtafenRateDialog {
        this.isReleaseVersion = isReleaseVersion
        return this
    }

    internal fun setAppId(ixtafenAppId: String): IxtafenRateDialog {
        this.ixtafenAppId = ixtafenAppId
        return this
    }

    fun setListener(onRateDialogListener: OnRateDialogListener?): IxtafenRateDialog {
        this.onRateDialogListener = onRateDialogListener
        return this
    }

    override fun dismiss() {
        super.dismiss()
        onRateDialogListener = null
    }

    private var handler = Handler(Looper.getMainLooper())

    /**
     * Runs from 1 to 6 so that truncating to Int gives stars 1 through 5 for equal stretches, with
     * 6 reached only at the very end.
     */
    private val valueAnimator = ValueAnimator.ofFloat(1f, 6f)
    private var isFirstStart = true

    init {
        setContentView(R.layout.ixtafen_lib_rate_layout)
        // Consume clicks on the content area
        findViewById<View>(R.id.conLayout)!!.setOnClickListener { }
        findViewById<View>(R.id.ivClose)!!.setOnClickListener {
            if (Tools.cantOnClick()) return@setOnClickListener
            valueAnimator.cancel()
            dismiss()
        }
        // With back press also ignored, only the close button and the rate button paths close the
        // dialog.
        setCancelable(false)
        ratingBar.stepSize = 1f
        ratingBar.setIsIndicator(false)
        btRate.visibility = View.INVISIBLE
        ivHand.visibility = View.INVISIBLE
        ratingBar.setOnTouchListener { _, _ ->
            if (!isTouchRatingBar) {
                isTouchRatingBar = true
                tvTip.visibility = View.INVISIBLE
                btRate.visibility = View.VISIBLE
                ivHand.visibility = View.INVISIBLE
                valueAnimator.cancel()
            }
            // Returning false lets the RatingBar still handle the touch and change its rating.
            false
        }
        btRate.setOnClickListener {
            if (Tools.cantOnClick()) return@setOnClickListener
            if (ratingBar.progress.toFloat() <= customProgress) {
                onRateDialogListener?.onRate(ratingBar.progress)
                if (enableJump) {
                    Feedback.show(activity, verName, ixtafenAppId)
                    dismiss()
                }
            } else {
                onRateDialogListener?.onRate(ratingBar.progress)
                if (isReleaseVersion) {
                    // The Play Core review class is checked by name, so the dialog works when that
                    // library is absent.
                    if (Tools.containsClass("com.google.android.play.core.review.ReviewManager")) {
                        if (enableJump) {
                            GoogleReview.rate(activity)
                            // Dismissal is delayed 2000 ms on the main looper rather than done at
                            // once.
                            handler.postDelayed({ dismiss() }, 2000)
                        }
                    } else {
                        if (enableJump) {
                            Tools.rateGoogle(activity)
                            dismiss()
                        }
                    }
                } else {
                    // Non-release builds always go to the store page.
                    if (enableJump) {
                        Tools.rateGoogle(activity)
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs only on the first focus gain, when the layout has been measured and ratingBar.width
        // is usable.
        if (isFirstStart && hasFocus) {
            isFirstStart = false
            ivHand.visibility = View.VISIBLE
            valueAnimator.duration = 1200
            valueAnimator.repeatCount = ValueAnimator.INFINITE
            valueAnimator.repeatMode = ValueAnimator.RESTART
            valueAnimator.addUpdateListener { animation: ValueAnimator ->
                ratingBar.progress = (animation.animatedValue as Float).toInt()
                // Maps 1..6 to 0..width; at 3.5 the progress is 3 and the hand sits at half the
                // bar's width.
                ivHand.translationX = ((animation.animatedValue as Float - 1f) / 5f) * ratingBar.width
            }
            valueAnimator.start()
        }
    }

    interface OnRateDialogListener {
        fun onRate(star: Int)
    }

    class Builder {
        private var customProgress = 3f
        private var enableJump = true
        fun setCustomProgress(progress: Int): Builder {
            customProgress = progress.toFloat()
            return this
        }

        fun enableJump(enableJump: Boolean): Builder {
            this.enableJump = enableJump
            return this
        }

        /**
         * Applies every builder setting plus the app id and release flag before returning the
         * dialog.
         */
        fun build(activity: FragmentActivity, ixtafenAppId: String, isReleaseVersion: Boolean): IxtafenRateDialog {
            val dialog = IxtafenRateDialog(activity)
            dialog.setCustomProgress(customProgress)
            dialog.setReleaseVersion(isReleaseVersion)
            dialog.setAppId(ixtafenAppId)
            dialog.enableJump(enableJump)
            return dialog
        }
    }

    private val verName: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName!!

    override fun onBackPressed() {}
}
