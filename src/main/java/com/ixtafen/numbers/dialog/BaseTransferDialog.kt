/*
 * Puts a dimmed, full-size overlay with centred content over the activity layout, and flies a copy
 * of a source ImageView into a target image inside the content on show, then back on dismiss. The
 * constructor climbs from the given view to the direct child of the content frame and enables
 * animation only when that child is a FrameLayout or ConstraintLayout. show adds the overlay and
 * starts a 0→1 ValueAnimator; dismiss runs one from the current value back to 0 and removes the
 * overlay when it ends. onAnimationUpdate drives both directions, blending the content's fade and
 * scale and the copy's position and size between stored source and target rectangles. Without
 * content, source and target set before show, the overlay appears with no fly animation.
 */
package com.ixtafen.numbers.dialog

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.numbers.R
import com.ixtafen.numbers.interf.ImpAnimatorListener
import java.util.HashSet

open class BaseTransferDialog constructor(context: Context, root: View): FrameLayout(context), ValueAnimator.AnimatorUpdateListener {

    private val mDismissListenerSet = HashSet<DialogInterface.OnDismissListener>()
    private val mShowListenerSet = HashSet<DialogInterface.OnShowListener>()

    private val frameLayout = FrameLayout(context)
    private val rootView: ViewGroup
    private var contentView: View? = null
    private var srcImage: ImageView? = null
    private var dstImage: ImageView? = null
    private var transferImage: ImageView? = null
    private var srcPosition = FloatArray(4)
    private var dstPosition = FloatArray(4)
    private var transferWidth: Int = 0
    private var transferHeight: Int = 0
    private var animator: ValueAnimator? = null
    /**
     * Starts true so that calling dismiss before show does nothing.
     */
    private var isDismiss = true
    /**
     * True only when the overlay goes into an existing FrameLayout or ConstraintLayout; both
     * animations check it.
     */
    private var canAttach = false
    /**
     * Last animated fraction; hideAnimation starts from it, so a dismiss during the show animation
     * reverses from that point.
     */
    private var animatorValue: Float = 0f
    protected var mClickListener: OnDialogClickListener? = null
    /**
     * Set when dismiss cancels a running show animation, so the show end handler doesn't reveal
     * the target and the hide start handler doesn't move the copy.
     */
    private var showCancel = false
    private var cancelable = true
    private var transferInterpolator: TimeInterpolator
    private var contentInterpolator: TimeInterpolator
    /**
     * Closes only for clicks on the overlay itself; the content view also gets this listener, and
     * since it is not this, clicks inside the content are consumed without closing.
     */
    private var dismissClickListener = View.OnClickListener { view ->
        if (cancelable && view == this) {
            dismiss()
        }
    }

    init {
        // Stops when the parent is android.R.id.content, leaving ref as that frame's direct child;
        // without such an ancestor, ref is the topmost view and parent is the first non-ViewGroup
        // parent or null.
        var ref = root
        var parent = root.parent
        while (parent is ViewGroup) {
            if (parent.id == android.R.id.content) {
                break
            }
            ref = parent
            parent = ref.parent
        }
        if (ref is FrameLayout || ref is ConstraintLayout) {
            rootView = ref as ViewGroup
            canAttach = true
        } else {
            // The content FrameLayout above ref takes the overlay (no animations); a detached one
            // only when there is none.
            rootView = (parent as? FrameLayout) ?: FrameLayout(context)
        }

        val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frameLayout.layoutParams = lp
        // A 70% black scrim: 0xff * 0.7 = 178.5, truncated to alpha 178.
        frameLayout.setBackgroundColor(Color.argb((0xff * 0.7f).toInt(), 0, 0, 0))
        // Starts transparent when animating, because onAnimationUpdate fades it in; otherwise it
        // is fully visible at once.
        frameLayout.alpha = if (canAttach) 0f else 1f
        addView(frameLayout)
        layoutParams = lp
        setOnClickListener(dismissClickListener)
        id = R.id.transfer_dialog

        // Accelerating curves for show; hideAnimation switches to decelerating ones unless it
        // interrupts the show.
        transferInterpolator = AccelerateInterpolator(2f)
        contentInterpolator = AccelerateInterpolator()
    }

    fun setOnClickListener(clickListener: OnDialogClickListener?): BaseTransferDialog {
        mClickListener = clickListener
        return this
    }

    protected fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        addContentView(view,params)
    }

    protected fun addContentView(view: View, params: ViewGroup.LayoutParams?) {
        contentView = view
        view.setOnClickListener(dismissClickListener)
        // Null gives centred wrap-content, FrameLayout params are used unchanged, and any other
        // type keeps only width and height, centred.
        val lp = when (params) {
            null -> {
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
            }
            is FrameLayout.LayoutParams -> {
                params
            }
            else -> {
                FrameLayout.LayoutParams(params.width, params.height).apply {
                    gravity = Gravity.CENTER
                }
            }
        }

        frameLayout.addView(view, lp)
    }

    /**
     * 是否可以点击外部关闭
     * @param cancelable true表示可以点击外部关闭
     */
    protected fun setCanceledOnTouchOutside(cancelable: Boolean = false) {
        this.cancelable = cancelable
    }

    /**
     * 关闭窗口
     * @param animation true则带播放消失动画
     */
    fun dismiss(animation: Boolean = true) {
        if (isDismiss) return
        isDismiss = true
        // Removes the view at once when no animation is wanted or hideAnimation cannot run;
        // otherwise the hide animation's end handler removes it.
        if (!animation || !hideAnimation()) {

            // A non-null animator means showAnimation ran and may have hidden the source behind
            // the copy, so the source is shown again.
            if (animator != null) {
                transferImage?.visibility = View.INVISIBLE
                srcImage?.visibility = View.VISIBLE
            }
            rootView.removeView(this)
        }
    }

    /**
     * 展示窗口，并带播放展开动画
     */
    fun show() {
        rootView.addView(this)
        showAnimation()
        isDismiss = false
    }

    protected fun setTargetImage(imageView: ImageView) {
        dstImage = imageView
    }

    protected fun setTargetImage(@IdRes id: Int) {
        dstImage = contentView?.findViewById(id)
    }

    fun setSrcImage(@NonNull animationImage: ImageView): BaseTransferDialog {
        srcImage = animationImage
        return this
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        animatorValue = animation.animatedValue as Float
        // Content alpha follows the curve, and scale grows from 0.8 at 0 to 1.0 at 1; for example,
        // 0.5 gives 0.9.
        var value = contentInterpolator.getInterpolation(animatorValue)
        frameLayout.alpha = value
        contentView?.scaleX = value * 0.2f + 0.8f
        contentView?.scaleY = value * 0.2f + 0.8f

        value = transferInterpolator.getInterpolation(animatorValue)
        // Blends the source and target centres, then subtracts half the copy's size, because the
        // copy sits at the top left. For example, with centre x 100 → 300, width 80 and value 0.5:
        // 200 − 40 = 160.
        transferImage?.translationX = srcPosition[0] * (1 - value) + dstPosition[0] * value - transferWidth / 2
        transferImage?.translationY = srcPosition[1] * (1 - value) + dstPosition[1] * value - transferHeight / 2
        // The blended size divided by the copy's layout size (the source's), so 1.0 at the source
        // and target width / source width at the end.
        transferImage?.scaleX = (srcPosition[2] * (1 - value) + dstPosition[2] * value) / transferWidth
        transferImage?.scaleY = (srcPosition[3] * (1 - value) + dstPosition[3] * value) / transferHeight
    }

    private fun hideAnimation(): Boolean {
        if (!canAttach || contentView == null) return false
        val srcImage = srcImage ?: return  false
        val dstImage = dstImage ?: return false
        // Cancelling a running show keeps its curves so the reverse continues smoothly; cancel
        // also fires the show end handler, which showCancel now blocks.
        if (animator?.isRunning == true) {
            showCancel = true
            animator?.cancel()
        } else {
            contentInterpolator = DecelerateInterpolator()
            transferInterpolator = DecelerateInterpolator(2f)
        }
        // Runs from the current fraction to 0, so a half-finished show goes back from where it
        // stopped.
        ValueAnimator.ofFloat(animatorValue, 0f).apply {
            duration = 300
            addUpdateListener(this@BaseTransferDialog)
            addListener(object: ImpAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    transferImage?.visibility = View.INVISIBLE
                    srcImage.visibility = View.VISIBLE
                    rootView.removeView(this@BaseTransferDialog)
                }

                override fun onAnimationStart(animation: Animator) {
                    // After a completed show, the target is visible and the copy hidden, so the
                    // copy is placed over the target and swapped in before reversing.
                    if (!showCancel) {
                        transferImage?.translationX = dstPosition[0]
                        transferImage?.translationY = dstPosition[1]
                        transferImage?.scaleX = dstPosition[2] / transferWidth
                        transferImage?.scaleY = dstPosition[3] / transferHeight
                        srcImage.visibility = View.INVISIBLE
                        dstImage.visibility = View.INVISIBLE
                        transferImage?.visibility = View.VISIBLE
                    }
                }
            })
            start()
        }
        return true
    }

    private fun showAnimation() {
        if (!canAttach || contentView == null) return
        val srcImage = srcImage ?: return
        val dstImage = dstImage ?: return
        // The source is measured before layout. The overlay is then measured and laid out to the
        // root's size, so the target inside the content has real coordinates before the first
        // draw.
        getViewPosition(srcImage, srcPosition)
        frameLayout.measure(MeasureSpec.makeMeasureSpec(rootView.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rootView.height, MeasureSpec.EXACTLY))
        frameLayout.layout(0, 0, rootView.width, rootView.height)
        getViewPosition(dstImage, dstPosition)
        // Shares the source's drawable and scale type and stays invisible until the animation
        // starts.
        val transferImage = ImageView(context).apply {
            visibility = View.INVISIBLE
            setImageDrawable(srcImage.drawable)
            scaleType = srcImage.scaleType
        }

        // The copy's layout size matches the source's, which is the base that onAnimationUpdate's
        // scale values divide by.
        transferWidth = srcImage.width
        transferHeight = srcImage.height
        FrameLayout.LayoutParams(srcImage.width, srcImage.height).apply {
            // Top-left placement makes translation equal to position within this overlay.
            gravity = Gravity.TOP or Gravity.LEFT
            addView(transferImage, this)
            this@BaseTransferDialog.transferImage = transferImage
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(this@BaseTransferDialog)
            addListener(object: ImpAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    // On a normal finish, the real target replaces the copy; this is skipped when
                    // dismiss cancelled the show.
                    if (!showCancel) {
                        transferImage.visibility = View.INVISIBLE
                        dstImage.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                    transferImage.translationX = srcPosition[0]
                    transferImage.translationY = srcPosition[1]
                    transferImage.scaleX = srcPosition[2] / transferWidth
                    transferImage.scaleY = srcPosition[3] / transferHeight
                    srcImage.visibility = View.INVISIBLE
                    dstImage.visibility = View.INVISIBLE
                    transferImage.visibility = View.VISIBLE
                }
            })
            duration = 300
            start()
        }
    }

    /**
     * Adds layout left/top up the parent chain, including the offset of the ancestor it stops at
     * (rootView or this overlay). It then stores centre x, centre y, width and height. For
     * example, left 10 in a parent at 20 under a root at 0 gives 30, and half of width 40 gives a
     * centre of 50.
     */
    private fun getViewPosition(view: View, position: FloatArray) {
        var left = view.left
        var top = view.top
        var parent = view.parent as View
        while (true) {
            left += parent.left
            top += parent.top
            if (parent == rootView || parent == this) {
                break
            }
            parent = parent.parent as View
        }
        position[0] = (left + view.measuredWidth / 2).toFloat()
        position[1] = (top + view.measuredHeight / 2).toFloat()
        position[2] = view.measuredWidth.toFloat()
        position[3] = view.measuredHeight.toFloat()
    }
}
