/*
 * Shows a dimmed overlay dialog inside an activity's view tree and animates a floating copy of a
 * source image flying into a target image inside the dialog's content, then back out on dismissal.
 * The constructor finds the container just below the window content to attach to. show() adds the
 * overlay and starts a 0-to-1 ValueAnimator, and dismiss() runs a reverse animator from wherever
 * the first one reached. Both animators drive onAnimationUpdate, which fades and scales the
 * content and moves the copy between the centre points and sizes captured by getViewPosition. The
 * content view, source image and target image must be set before show(); the animations run only
 * when all three are set and canAttach holds.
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
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.numbers.R
import com.ixtafen.numbers.interf.ImpAnimatorListener
import java.util.HashSet

/**
 * The dialog is itself a full-size FrameLayout holding the dim layer and, while animating, the
 * floating image copy; it also listens to its own animators.
 */
open class ImageTransferDialog(context: Context, root: View): FrameLayout(context), ValueAnimator.AnimatorUpdateListener {
    /**
     * Dim layer that holds the content view; its alpha is the fade driven by the animators.
     */
    private val frameLayout = FrameLayout(context)
    protected var mClickListener: OnDialogClickListener? = null
    private var srcImage: ImageView? = null
    private var dstImage: ImageView? = null
    /**
     * Last animated fraction, from 0 to 1; the hide animator starts from it, so an interrupted
     * show reverses from where it stopped.
     */
    private var animatorValue = 0F
    /**
     * Set when a hide cancels a running show; it stops the show's end callback from revealing the
     * target and the hide's start callback from placing the copy again.
     */
    private var showCancel = false
    /**
     * Source image pixel size captured at show time; it is the copy's layout size, against which
     * interpolated sizes are turned into scale factors.
     */
    private var transferWidth = 0
    private var transferHeight = 0
    private var transferImage: ImageView? = null
    private var contentView: View? = null
    /**
     * True until show() runs and again once dismiss() starts, so repeated dismiss calls, or one
     * made before show, do nothing.
     */
    private var isDismiss = true
    private var cancelable = true
    private val mDismissListenerSet: MutableSet<DialogInterface.OnDismissListener> = HashSet()
    private val mShowListenerSet: MutableSet<DialogInterface.OnShowListener> = HashSet()
    private val rootView: ViewGroup
    private var canAttach = false
    private var transferInterpolator: TimeInterpolator = AccelerateInterpolator(2F)
    private var contentInterpolator: TimeInterpolator = AccelerateInterpolator()
    /**
     * Each holds centre x, centre y, width and height as filled by getViewPosition.
     */
    private val srcPosition = FloatArray(4)
    private val dstPosition = FloatArray(4)
    private var animator: ValueAnimator? = null
    /**
     * Only a tap on the dialog itself, outside the content, dismisses; the content view also gets
     * this listener so its taps are consumed and never reach the dialog.
     */
    private val dismissClickListener = OnClickListener { v ->
        if (cancelable && v === this){
            dismiss()
        }
    }

    init {
        // Walk up from root to the view directly under android.R.id.content, or to the top of a
        // tree without it; e.g. root in a LinearLayout inside a ConstraintLayout under content
        // gives the ConstraintLayout.
        val ext = let {
            var view: View = root
            var parent = view.parent
            while (parent is ViewGroup && parent.id != android.R.id.content) {
                view = parent
                parent = parent.parent
            }
            view
        }
        // Only these layouts accept an overlay child that can sit over the content; otherwise the
        // enclosing content FrameLayout (or a detached one) is used and canAttach stays false, so
        // both animations are skipped.
        if (ext is FrameLayout || ext is ConstraintLayout){
            rootView = ext as ViewGroup
            canAttach = true
        } else {
            rootView = (ext.parent as? FrameLayout) ?: FrameLayout(context)
        }
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frameLayout.layoutParams = params
        // Black at alpha 178 of 255, about 70 percent; when animating it starts fully transparent
        // because the show animation fades it in.
        frameLayout.setBackgroundColor(Color.argb(178, 0, 0, 0))
        frameLayout.alpha = if (canAttach) 0F else 1F
        addView(frameLayout)
        layoutParams = params
        setOnClickListener(dismissClickListener)
        id = R.id.transfer_dialog

    }

    protected fun setContentView(view: View, params: ViewGroup.LayoutParams?){
        addContentView(view, params)
    }

    protected fun addContentView(view: View, params: ViewGroup.LayoutParams?){
        contentView = view
        view.setOnClickListener(dismissClickListener)
        // FrameLayout params are kept as given; null becomes wrap-content and any other type keeps
        // only width and height, both centred in the dim layer.
        val p = when{
            params is LayoutParams -> params
            params == null -> LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
            else -> LayoutParams(params.width, params.height).apply { gravity = Gravity.CENTER }
        }
        frameLayout.addView(view, p)
    }

    /**
     * Calling it without an argument turns tap-outside dismissal off.
     */
    protected fun setCanceledOnTouchOutside(cancelable: Boolean = false){
        this.cancelable = cancelable
    }

    /**
     * With animation, removal is left to the hide animator's end callback; without it, or when
     * hideAnimation declines, the overlay is removed at once, after hiding the copy and showing
     * the source again if a show animation was ever created.
     */
    fun dismiss(animation: Boolean = true){
        if (isDismiss) return
        isDismiss = true
        if (!animation || !hideAnimation()){
            if (animator != null) {
                transferImage?.visibility = View.INVISIBLE
                srcImage?.visibility = View.VISIBLE
            }
            rootView.removeView(this)
        }

    }

    /**
     * The animation starts right after attaching, before any layout pass, which is why
     * showAnimation measures the dim layer itself.
     */
    fun show() {
        rootView.addView(this)
        showAnimation()
        isDismiss = false
    }

    fun setOnClickListener(clickListener: OnDialogClickListener?): ImageTransferDialog{
        mClickListener = clickListener
        return this
    }

    protected fun setTargetImage(imageView: ImageView){
        dstImage = imageView
    }

    /**
     * Resolved against the current content view, so setContentView must come first; an unknown id
     * leaves the target null and the animation off.
     */
    protected fun setTargetImage(@IdRes id: Int){
        dstImage = contentView?.findViewById(id)
    }

    fun setSrcImage(animationImage: ImageView): ImageTransferDialog{
        srcImage = animationImage
        return this
    }

    /**
     * Content fade and the 0.8-to-1 scale use contentInterpolator; the copy's centre and size
     * blend from source to target with transferInterpolator. Example: source 100 px wide centred
     * at x 200, target 300 px wide at x 540, blend 0.5 gives centre 370, translationX 370 - 50 =
     * 320 and scaleX 200 / 100 = 2, scaling about the copy's centre.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Float
        animatorValue = animatedValue
        val va = contentInterpolator.getInterpolation(animatedValue)
        frameLayout.alpha = va
        contentView?.scaleX = 0.8F + 0.2F * va
        contentView?.scaleY = 0.8F + 0.2F * va
        val vb = transferInterpolator.getInterpolation(animatedValue)
        val vc = 1F - vb
        transferImage?.translationX = srcPosition[0] * vc + dstPosition[0] * vb - transferWidth/2
        transferImage?.translationY = srcPosition[1] * vc + dstPosition[1] * vb - transferHeight/2
        transferImage?.scaleX = (srcPosition[2] * vc + dstPosition[2] * vb)/transferWidth
        transferImage?.scaleY = (srcPosition[3] * vc + dstPosition[3] * vb)/transferHeight
    }

    /**
     * Returns false when no reverse animation can run, letting dismiss remove the overlay itself;
     * otherwise it runs from animatorValue down to 0 over 300 ms and removes the overlay in its
     * end callback.
     */
    private fun hideAnimation(): Boolean{
        if (!canAttach) return false
        if (contentView == null) return false
        val srcImage = srcImage ?: return false
        val dstImage = dstImage ?: return false
        // Interrupting a show keeps the accelerate curves so the reverse starts at the same point:
        // at 0.4 the content curve gives 0.16, whereas the decelerate one would give 0.64 and
        // jump. After a finished show the decelerate curves take over.
        if (animator?.isRunning == true){
            showCancel = true
            animator?.cancel()
        } else {
            contentInterpolator = DecelerateInterpolator()
            transferInterpolator = DecelerateInterpolator(2F)
        }
        val animator = ValueAnimator.ofFloat(animatorValue, 0F)
        animator.duration = 300
        animator.addUpdateListener(this)
        animator.addListener(object : ImpAnimatorListener(){
            // After a completed show, both real images are hidden and the copy shown before it
            // travels back; after an interrupted show the copy is already in flight.
            override fun onAnimationStart(animation: Animator) {
                if (!showCancel){
                    transferImage?.translationX = dstPosition[0]
                    transferImage?.translationY = dstPosition[1]
                    transferImage?.scaleX = dstPosition[2]/transferWidth
                    transferImage?.scaleY = dstPosition[3]/transferHeight
                    srcImage.visibility = View.INVISIBLE
                    dstImage.visibility = View.INVISIBLE
                    transferImage?.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                transferImage?.visibility = View.INVISIBLE
                // Only the source is restored; the target lives inside the overlay being removed.
                srcImage.visibility = View.VISIBLE
                rootView.removeView(this@ImageTransferDialog)
            }
        })
        animator.start()
        return true
    }

    private fun showAnimation() {
        if (!canAttach) return
        if (contentView == null) return
        val srcImage = srcImage ?: return
        val dstImage = dstImage ?: return
        // The source lies outside the overlay, so its offsets are summed up to rootView.
        getViewPosition(srcImage, srcPosition)
        // The overlay was just added and not yet laid out, so the dim layer is measured and placed
        // at the root's full size here to give the target its final position and measured size.
        frameLayout.measure(
            MeasureSpec.makeMeasureSpec(rootView.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(rootView.height, MeasureSpec.EXACTLY)
        )
        frameLayout.layout(0, 0, rootView.width, rootView.height)
        getViewPosition(dstImage, dstPosition)
        // The copy takes the source's drawable and scale type, is sized to the source and pinned
        // top-left, so translation alone sets its position.
        val transferImage = ImageView(context)
        transferImage.visibility = View.INVISIBLE
        transferImage.setImageDrawable(srcImage.drawable)
        transferImage.scaleType = srcImage.scaleType
        transferWidth = srcImage.width
        transferHeight = srcImage.height
        val params = LayoutParams(srcImage.width, srcImage.height).apply { gravity = Gravity.LEFT or Gravity.TOP }
        addView(transferImage, params)
        this.transferImage = transferImage
        val animator = ValueAnimator.ofFloat(0F, 1F)
        animator.addUpdateListener(this)
        animator.addListener(object : ImpAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                transferImage.translationX = srcPosition[0]
                transferImage.translationY = srcPosition[1]
                transferImage.scaleX = srcPosition[2]/transferWidth
                transferImage.scaleY = srcPosition[3]/transferHeight
                srcImage.visibility = View.INVISIBLE
                dstImage.visibility = View.INVISIBLE
                transferImage.visibility = View.VISIBLE
            }

            // Cancelling a ValueAnimator also fires onAnimationEnd, so a show cut short by a hide
            // must not reveal the target.
            override fun onAnimationEnd(animation: Animator) {
                if (!showCancel){
                    transferImage.visibility = View.INVISIBLE
                    dstImage.visibility = View.VISIBLE
                }
            }
        })
        animator.duration = 300
        animator.start()
        this.animator = animator
    }

    /**
     * Adds the left and top offsets of the view and of each ancestor up to and including the first
     * that is rootView or this dialog, then stores centre and measured size; e.g. left 40 and
     * width 100 under an ancestor at left 10 give centre x 100.
     */
    private fun getViewPosition(view:View, position:FloatArray){
        var x = view.left;//获取该view左边的偏移量
        var y = view.top;//获取该view顶部的偏移量
        var parentView: View
        var parent = view.parent
        do {
            parentView = parent as View
            x += parentView.left
            y += parentView.top
            parent = parentView.parent;//获取上一层父布局元素
        } while (parentView !== rootView && parentView !== this)
        position[0] = (x + view.measuredWidth / 2).toFloat()
        position[1] = (y + view.measuredHeight / 2).toFloat()
        position[2] = view.measuredWidth.toFloat()//获取该view的宽
        position[3] = view.measuredHeight.toFloat()//获取该view的高
    }
}
