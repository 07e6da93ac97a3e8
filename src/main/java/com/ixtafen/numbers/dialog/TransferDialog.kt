/*
 * Full-screen overlay dialog that attaches itself above an existing view tree and animates its
 * content in and out. The constructor picks a host ViewGroup; show adds the overlay and runs a 0→1
 * ValueAnimator whose update listener dims the background, fades the content and, when a source
 * view and target image are set, flies a copy of the source's image to the target. With a CardView
 * source, CardAnimationUpdate also writes bgRect and bgRadius, which DialogTransferDrawable reads
 * to paint a white rounded card that grows from the source card's bounds. dismiss plays the same
 * listener back from the current value to 0, then removes the overlay. Set the content first, then
 * the target image by id and the source view, and only then call show.
 */
package com.ixtafen.numbers.dialog

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.ixtafen.numbers.R
import com.ixtafen.numbers.interf.ImpAnimatorListener
import com.ixtafen.numbers.util.ViewUtil

import java.util.HashSet

/**
 * root is any view in the activity; its ancestor chain decides where the overlay is attached.
 */
@SuppressLint("ViewConstructor")
open class TransferDialog @JvmOverloads constructor(context: Context, root: View) : FrameLayout(context) {

    private val rootView: ViewGroup
    /**
     * True only when the host is a FrameLayout or ConstraintLayout; the show and hide animations
     * both return early without it.
     */
    private var canAttach: Boolean = false
    private var contentView: View? = null
    /**
     * Shared with CardAnimationUpdate, which writes it each frame, and DialogTransferDrawable,
     * which draws it. It stays empty for the other update types, so only the dim colour shows
     * then.
     */
    private val bgRect: RectF by lazy { RectF() }
    /**
     * The listener from the last show; hideAnimation reuses it for the reverse run, and the
     * drawable reads its color.
     */
    private var updateListenerImp: SimpleAnimationUpdate? = null
    /**
     * Non-null once a show animation has started; dismiss and hideAnimation use that to tell
     * whether there is anything to reverse or restore.
     */
    private var animator: ValueAnimator? = null
    private var srcView: View? = null
    private var dstImage: ImageView? = null
    /**
     * Corner radius the card morph ends at; it starts at the source CardView's radius.
     */
    private var dstRadius: Float = 0f
    /**
     * Current corner radius of bgRect, written by CardAnimationUpdate and read by the drawable.
     */
    private var bgRadius: Float = 0f
    protected var mClickListener: OnDialogClickListener? = null
    /**
     * Starts true, so dismiss before show does nothing; show clears it after the overlay is added.
     */
    private var isDismiss = true
    private var cancelable = true
    /**
     * Set when dismiss cancels a show that is still running, so the show's end handler and the
     * hide's start handler leave the current visibilities alone and the reverse run continues from
     * the current frame.
     */
    internal var showCancel: Boolean = false
    /**
     * The content view gets this listener too, but the view == this check means only taps on the
     * bare overlay dismiss. Taps on the content are consumed and do not dismiss.
     */
    private var dismissClickListener: OnClickListener = OnClickListener { view ->
        if (cancelable && view == this) dismiss()
    }
    private val mDismissListenerSet: Set<DialogInterface.OnDismissListener> by lazy { HashSet<DialogInterface.OnDismissListener>() }
    private val mShowListenerSet: Set<DialogInterface.OnShowListener> by lazy { HashSet<DialogInterface.OnShowListener>() }

    init {
        // Walk up to the topmost ancestor below the activity's content view
        var parent: View = root
        var lParent: ViewParent? = parent.parent
        while(lParent is ViewGroup && lParent.id != android.R.id.content) {
            parent = lParent
            lParent = lParent.parent
        }
        // Only FrameLayout or ConstraintLayout ancestors accept the full-size overlay; otherwise the
        // content FrameLayout (or a detached one when there is none) is used and canAttach stays
        // false, which disables both animations.
        if(parent is FrameLayout || parent is ConstraintLayout) {
            this.rootView = parent as ViewGroup
            canAttach = true
        } else {
            this.rootView = (lParent as? FrameLayout) ?: FrameLayout(context)
        }
        // Filling the host makes every tap outside the content land on the overlay itself.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setOnClickListener(dismissClickListener)
        id = R.id.transfer_dialog
    }

    protected fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        addContentView(view, params)
    }

    /**
     * Layout params become FrameLayout params. Null gives a centred wrap_content view. Any other
     * type keeps only width and height, for example a 300×WRAP_CONTENT MarginLayoutParams becomes
     * a centred 300×WRAP_CONTENT view without its margins.
     */
    protected fun addContentView(view: View, params: ViewGroup.LayoutParams?) {
        contentView = view
        view.setOnClickListener(dismissClickListener)
        var lp: LayoutParams? = null
        if(params is LayoutParams) {
            lp = params
        } else if(params == null) {
            lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER
        } else {
            lp = LayoutParams(params.width, params.height)
            lp.gravity = Gravity.CENTER
        }
        addView(view, lp)
    }

    protected fun setCanceledOnTouchOutside(cancelable: Boolean = false) {
        this.cancelable = cancelable
    }

    /**
     * When animation is false, or hideAnimation cannot run, the overlay is removed at once.
     * Otherwise hideAnimation removes it when its reverse animation ends.
     */
    fun dismiss(animation: Boolean = true) {
        if(isDismiss) {
            return
        }
        isDismiss = true
        if(!animation || !hideAnimation()) {
            // A non-null animator means show may have hidden the source view and left the flying
            // copy visible; both are put back before removal.
            if(animator != null) {
                if(updateListenerImp is ImageAnimationUpdate) {
                    (updateListenerImp as ImageAnimationUpdate).transferImage.visibility = View.INVISIBLE
                }
                srcView?.visibility = View.VISIBLE
            }
            rootView.removeView(this@TransferDialog)
        }
    }

    /**
     * The overlay must be in the host before showAnimation measures it and reads positions
     * relative to rootView.
     */
    fun show() {
        rootView.addView(this)
        showAnimation(srcView)
        isDismiss = false
    }

    protected fun setTargetImage(imageView: ImageView, radius: Float = 0f) {
        dstImage = imageView
        dstRadius = radius
    }

    /**
     * Looks the id up in the current content view, so call it after setContentView; before that
     * the target stays null and the plain fade is used.
     */
    protected fun setTargetImage(@IdRes id: Int, radius: Float = 0f) {
        dstImage = contentView?.findViewById(id)
        dstRadius = radius
    }

    fun setOnClickListener(clickListener: OnDialogClickListener): TransferDialog {
        mClickListener = clickListener
        return this
    }

    fun setSrcImage(animationCard: View): TransferDialog {
        srcView = animationCard
        return this
    }

    /**
     * Chooses one of three update listeners. Without both a target image and a source view, the
     * content only fades in over the dim. With a CardView source the content card morphs as well.
     * Any other source gives only the flying image copy.
     */
    private fun showAnimation(srcView: View?) {
        if(!canAttach) {
            return
        }
        // Local copies let the null checks smart-cast them inside the listeners created below.
        val dstImage = dstImage
        val contentView = contentView
        if(contentView == null) return
        background = DialogTransferDrawable()
        var update: SimpleAnimationUpdate
        val listener: Animator.AnimatorListener
        if(dstImage != null && srcView != null) {
            // The source view must contain an ImageView with id R.id.img; otherwise the !! throws.
            val img = srcView.findViewById<ImageView>(R.id.img)!!
            val srcPosition: FloatArray = FloatArray(4)
            val dstPosition: FloatArray = FloatArray(4)
            // Measures and lays out the overlay at the host's size right away, so target positions
            // can be read before the first real layout pass.
            measure(MeasureSpec.makeMeasureSpec(rootView.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rootView.height, MeasureSpec.EXACTLY))
            layout(0, 0, rootView.width, rootView.height)
            ViewUtil.getViewPosition(srcView, srcPosition, rootView)
            // The flying copy shows the source image's drawable and scale type. It is pinned
            // top-left and placed only through translation and scale, and stays invisible until
            // the animation starts.
            val imageView = ImageView(context)
            imageView.visibility = View.INVISIBLE
            imageView.setImageDrawable(img.drawable)
            imageView.scaleType = img.scaleType
            addView(imageView, LayoutParams(img.width, img.height).apply {
                gravity = Gravity.TOP or Gravity.LEFT
            })
            if(srcView is CardView && img != null) {
                // The content's own background is cleared because DialogTransferDrawable paints
                // the white card behind it.
                contentView.background = null
                val scrBgRadius = (srcView as CardView).radius
                val srcImagePosition: FloatArray = FloatArray(4)
                val dstImagePosition: FloatArray = FloatArray(4)
                ViewUtil.getViewPosition(contentView, dstPosition, rootView)
                ViewUtil.getViewPositionInTarget(img, srcView, srcImagePosition)
                ViewUtil.getViewPositionInTarget(dstImage, contentView, dstImagePosition)
                update = CardAnimationUpdate(contentView, imageView, srcPosition, dstPosition,
                        srcImagePosition, dstImagePosition, floatArrayOf(scrBgRadius, dstRadius))
            } else {
                ViewUtil.getViewPosition(dstImage, dstPosition, rootView)
                update = ImageAnimationUpdate(contentView, imageView, srcPosition, dstPosition)
            }
            // At start the source and target are hidden while the copy moves. In the card case the
            // content also stays hidden until CardAnimationUpdate reveals it in the second half.
            listener = object : ImpAnimatorListener() {
                override fun onAnimationStart(animation: Animator) {
                    update.update(0f)
                    srcView.visibility = View.INVISIBLE
                    if(srcView is CardView && img != null) {
                        contentView.visibility = View.INVISIBLE
                    } else {
                        contentView.visibility = View.VISIBLE
                    }
                    dstImage.visibility = View.INVISIBLE
                    imageView.visibility = View.VISIBLE
                    invalidate()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // When the show ended normally, the copy is swapped for the real target image.
                    // After a cancel the copy stays visible for the reverse run.
                    if(!showCancel) {
                        imageView.visibility = View.INVISIBLE
                        dstImage.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            update = SimpleAnimationUpdate(contentView)
            listener = object : ImpAnimatorListener() {
                override fun onAnimationStart(animation: Animator) {
                    update.update(0f)
                    contentView.visibility = View.VISIBLE
                    invalidate()
                }

                override fun onAnimationEnd(animation: Animator) {
                    update.update(1f)
                    srcView?.visibility = View.VISIBLE
                    invalidate()
                }
            }
        }
        // 400 ms with DecelerateInterpolator(2f); the interpolator is set on the listener, not the
        // animator, so each update class applies it itself.
        animator = ValueAnimator.ofFloat(0f, 1f)
        val animator = animator!!
        animator.addUpdateListener(update)
        animator.addListener(listener)
        animator.duration = 400
        update.interpolation = DecelerateInterpolator(2f)
        animator.start()
        updateListenerImp = update
    }

    /**
     * Returns false when nothing was shown with animation, and dismiss then removes the overlay
     * directly. Returns true once a reverse animation has started.
     */
    private fun hideAnimation(): Boolean {
        if(!canAttach || contentView == null) {
            return false
        }
        if(animator == null) {
            return false
        }
        val animator = animator!!
        val anim: ValueAnimator
        // Cancelling a running show keeps its decelerating curve; a completed show switches to
        // AccelerateInterpolator(2f) for the way out.
        if(animator.isRunning) {
            showCancel = true
            animator.cancel()

        } else if(updateListenerImp != null) {
            updateListenerImp!!.interpolation = AccelerateInterpolator(2f)
        }
        // Reverses from wherever the show stopped. Dismissing at value 0.6 runs 0.6→0 but still
        // takes the full 400 ms.
        anim = ValueAnimator.ofFloat(animator.animatedValue as Float, 0f)
        anim.duration = 400
        anim.addUpdateListener(updateListenerImp)
        anim.addListener(object : ImpAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                // CardAnimationUpdate extends ImageAnimationUpdate, so card dismissals also hide
                // the copy and restore the source view here.
                if(updateListenerImp == null || updateListenerImp is ImageAnimationUpdate) {
                    (updateListenerImp as ImageAnimationUpdate?)?.transferImage?.visibility = View.INVISIBLE
                    srcView?.visibility = View.VISIBLE
                }
                rootView.removeView(this@TransferDialog)
            }
            override fun onAnimationStart(animation: Animator) {
                // After a completed show, the real target image is swapped back for the flying
                // copy and the frame is snapped to 1 before reversing.
                if(!showCancel) {
                    if(updateListenerImp == null || updateListenerImp is ImageAnimationUpdate) {
                        srcView?.visibility = View.INVISIBLE
                        dstImage?.visibility = View.INVISIBLE
                        (updateListenerImp as ImageAnimationUpdate?)?.transferImage?.visibility = View.VISIBLE
                    }
                    updateListenerImp?.update(1f)
                }
            }
        })
        anim.start()
        return true
    }

    /**
     * Base listener for the plain fade. Each frame it reads the animator value and applies the
     * optional interpolator. It then sets the dim colour and the content alpha and redraws the
     * overlay.
     */
    open inner class SimpleAnimationUpdate(protected var dstView: View)
            : ValueAnimator.AnimatorUpdateListener {
        var color: Int = 0
        var interpolation: TimeInterpolator? = null
        override fun onAnimationUpdate(animator: ValueAnimator) {
            val value = animator.animatedValue as Float
            update(value)
        }

        open fun update(value: Float) {
            val fraction: Float = value
            var valueRadio: Float = fraction
            if(interpolation != null) {
                valueRadio = interpolation!!.getInterpolation(fraction)
            }
            // Dim alpha peaks at 70% of 255: a value of 1 gives 178 (178.5 truncated), and an
            // uninterpolated 0.5 gives 89.
            color = Color.argb((0.7f * 255f * valueRadio).toInt(), 0, 0, 0)
            dstView.alpha = valueRadio
            invalidate()
        }
    }


    /**
     * Adds the flying copy, moved and scaled from srcPosition to dstPosition. The arithmetic reads
     * indices 0 and 1 as an offset from the overlay's centre and indices 2 and 3 as width and
     * height.
     */
    open inner class ImageAnimationUpdate
    constructor(dstView: View, transferImage: ImageView, srcPosition: FloatArray, dstPosition: FloatArray)
        : SimpleAnimationUpdate(dstView) {

        var transferImage: ImageView
        protected var srcPosition: FloatArray
        protected var dstPosition: FloatArray

        init {
            this.transferImage = transferImage
            this.srcPosition = srcPosition
            this.dstPosition = dstPosition
        }

        override fun update(value: Float) {
            val fraction: Float = value
            var valueRadio: Float = fraction
            if(interpolation != null) {
                valueRadio = interpolation!!.getInterpolation(fraction)
            }
            color = Color.argb((0.7f * 255f * valueRadio).toInt(), 0, 0, 0)
            val startRatio = 1 - valueRadio
            // Linear blend between source and target size. With source width 100, target 300 and
            // value 0.5, the width is 200, so scaleX is 2.
            val srcImgWidth = srcPosition[2] * startRatio + dstPosition[2] * valueRadio
            val srcImgHeight = srcPosition[3] * startRatio + dstPosition[3] * valueRadio
            val x = srcPosition[0] * startRatio + dstPosition[0] * valueRadio + width / 2f
            val y = srcPosition[1] * startRatio + dstPosition[1] * valueRadio + height / 2f
            transferImage.scaleX = srcImgWidth / srcPosition[2]
            transferImage.scaleY = srcImgHeight / srcPosition[3]
            // Subtracts half the source size, measured against the view's default centre pivot, so
            // the scaled copy stays centred on x, y.
            transferImage.setTranslationX(x - srcPosition[2] / 2f)
            transferImage.translationY =  y - srcPosition[3] / 2f

            dstView.alpha = valueRadio
            invalidate()
        }
    }

    inner class CardAnimationUpdate
    constructor(dstView: View, transferImage: ImageView, srcPosition: FloatArray, dstPosition: FloatArray, private var srcImagePosition: FloatArray, private var dstImagePosition: FloatArray, private var radiusArray: FloatArray)
        : ImageAnimationUpdate(dstView, transferImage, srcPosition, dstPosition) {

        // Splits the run at fraction 0.5. The first half morphs the card shape with the content
        // hidden. In the second half the content fades in linearly, for example alpha 0.5 at
        // fraction 0.75.
        override fun update(value: Float) {
            val fraction: Float = value
            var valueRadio: Float = fraction
            // First half morphs the card shape, second half fades the content in
            if(fraction < 0.5f) {
                valueRadio = if(interpolation != null) interpolation!!.getInterpolation(fraction * 2f) else fraction * 2f
                dstView.visibility = View.INVISIBLE
            } else {
                dstView.visibility = View.VISIBLE
                dstView.alpha = 2 * fraction - 1f
                valueRadio = 1f
            }
            color = Color.argb((0.7f * 255f * (if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction)).toInt(), 0, 0, 0)

            // Position, size, radius and dim all use the interpolated whole fraction; valueRadio
            // only controls how the card's height blends.
            val startRatio = 1 - if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            bgRadius = radiusArray[0] * startRatio + radiusArray[1] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            val srcImgWidth = srcPosition[2] * startRatio + dstPosition[2] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            val srcImgWidth2 = srcImagePosition[2] * startRatio + dstImagePosition[2] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            val srcImgHeight = srcImagePosition[3] * startRatio + dstImagePosition[3] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            val x = srcPosition[0] * startRatio + dstPosition[0] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            val y = srcPosition[1] * startRatio + dstPosition[1] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction

            val x2 = srcImagePosition[0] * startRatio + dstImagePosition[0] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            val y2 = srcImagePosition[1] * startRatio + dstImagePosition[1] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            var tempHeight = srcPosition[3] * startRatio + dstPosition[3] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            // While valueRadio is 0 the card keeps the source's aspect ratio at the current width:
            // a 100×50 source drawn 200 wide is 100 tall. At 1 the height is the plain blend, and
            // in between the two heights are mixed.
            if(valueRadio == 0f) {
                tempHeight = srcPosition[3] * srcImgWidth / srcPosition[2]
            } else if(valueRadio == 1f) {
                tempHeight = srcPosition[3] * startRatio + dstPosition[3] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
            } else {
                tempHeight = srcPosition[3] * startRatio + dstPosition[3] * if(interpolation != null) interpolation!!.getInterpolation(fraction) else fraction
                val h2 = srcPosition[3] * srcImgWidth / srcPosition[2]
                tempHeight = h2 * (1 - valueRadio) + tempHeight * valueRadio
            }
            // The rect is centred on the overlay's centre plus the offset x, y, matching the
            // offset convention in the position arrays.
            bgRect.set(x - srcImgWidth / 2 + width / 2f, y - tempHeight / 2 + height / 2f, x + srcImgWidth / 2 + width / 2f, y + tempHeight / 2 + height / 2f)
            // The content is scaled against its own final size, so it fills bgRect exactly and
            // reaches scale 1 at the end.
            dstView.scaleX = srcImgWidth / dstPosition[2]
            dstView.scaleY = tempHeight / dstPosition[3]
            dstView.setTranslationX(x)
            dstView.setTranslationY(y)
            transferImage.scaleX = srcImgWidth2 / srcImagePosition[2]
            transferImage.scaleY = srcImgHeight / srcImagePosition[3]
            // The copy is placed relative to bgRect's centre, so it travels with the card while
            // moving from its spot in the source card to the target's spot in the content.
            transferImage.translationX = (x2 - srcImagePosition[2] / 2 + bgRect.centerX())
            transferImage.translationY = (y2 - srcImagePosition[3] / 2 + bgRect.centerY())
            invalidate()
        }

    }

    /**
     * Overlay background: fills with the current dim colour from updateListenerImp, transparent
     * before any update exists, then draws the white rounded card.
     */
    inner class DialogTransferDrawable : Drawable() {
        private val paint: Paint = Paint()
        init {
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
        }
        override fun draw(canvas: Canvas) {
            canvas.drawColor(updateListenerImp?.color ?: Color.TRANSPARENT)
            canvas.drawRoundRect(bgRect, bgRadius, bgRadius, paint)
        }

        /**
         * Alpha and colour filter requests are ignored; the drawable's appearance comes only from
         * the dim colour, bgRect and bgRadius.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(filter: ColorFilter?) {}

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }
}
