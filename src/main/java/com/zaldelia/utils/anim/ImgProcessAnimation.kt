/*
 * Shows an image zooming between two screen regions above the existing children of a root
 * ViewGroup. with(src, dest) creates an AttributeBean, which is configured through chained
 * setters; setImagePath() returns the bean's AnimationControl, and its start() passes every
 * setting to startProcessAnimation(). That method adds a full-screen background view and the image
 * view, then loads the image. Only once the load succeeds does it build and start the
 * AnimationSet, and when the set ends it may schedule close(). The two views, the current bean and
 * one shared Glide listener are state reused by every run.
 */
package com.zaldelia.utils.anim

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ViewAnimationUtils
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * 放大缩小效果的实现的动画类
 */
class ImgProcessAnimation(private val mContext: Context, private val mRootView: ViewGroup) {

    /**
     * Holds the bean of the current run. setImagePath() reads its background colour with !!, so
     * the bean must be set before a run starts. onAnimationEnd reads its auto-close flag, and
     * close() resets it to null.
     */
    private var mAttributeBean: AttributeBean? = null //最终显示相关数据

    private val mBgView = View(mContext) //背景View
    private val mAnimationView = AppCompatImageView(mContext) //显示效果View
    /**
     * One listener instance serves every String load. Each loadImage() call overwrites its
     * callbacks, so a newer load replaces the callbacks of a load that is still pending.
     */
    private val mLoadImgListener =
        OnLoadImageListener() //glide处理图片加载完成状态，主要用于主要功能

    init {
        // The empty listener makes the background clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        mBgView.setOnClickListener {}
        mAnimationView.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * Loads into the image view without adding views or starting an animation. For a String it
     * also replaces the shared listener's callbacks with no-ops.
     */
    fun reLoadImg(any: Any) {
        loadImage(any, {}, {})
    }

    /**
     * Each call creates a fresh bean and makes it current, so a previously returned bean is no
     * longer the one close() or onAnimationEnd sees.
     */
    fun with(src: IntArray, dest: IntArray): AttributeBean {
        mAttributeBean = AttributeBean(src, dest, this)
        return mAttributeBean!!
    }

    /**
     * 当前是否正在 处理放大缩小的Animation
     *
     * @return 返回
     */
    fun isShowing(): Boolean {
        // This is true from the moment setImagePath() attaches the image view until close()
        // removes it, including after the animation has ended.
        return mRootView.indexOfChild(mAnimationView) != -1
    }

    /**
     * This removes both views, so the next run re-adds them and reapplies the background colour.
     * Clearing the bean means a pending end-of-animation check finds null.
     */
    fun close() {
        mAttributeBean = null
        mRootView.removeView(mBgView)
        mRootView.removeView(mAnimationView)
        mAnimationView.visibility = View.GONE
        mBgView.visibility = View.GONE
    }

    private fun loadImage(
        any: Any,
        loadErr: () -> Unit,
        loadEnd: () -> Unit
    ) {
        // An Int is treated as a drawable resource and set synchronously, so loadEnd runs before
        // this method returns. A String goes through Glide asynchronously. Any other type fires
        // neither callback, so no animation starts.
        if (any is Int) {
            mAnimationView.setImageResource(any)
            loadEnd()
        } else if (any is String) {
            // These options give the request high priority, fit the image to the view's centre and
            // skip the disk cache.
            val options = RequestOptions().priority(Priority.HIGH)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            // The callbacks are stored before the request is issued, so they are already in place
            // if the listener fires.
            mLoadImgListener.setFunLoadEnd(loadEnd)
            mLoadImgListener.setFunLoadErr(loadErr)
            GlideUtil.load(
                mContext, any,
                mAnimationView, options, mLoadImgListener
            )
        }
    }

    private fun setImagePath(
        viewWidth: Int, viewHeight: Int, any: Any,
        loadErr: () -> Unit, loadEnd: () -> Unit
    ) {
        // The background is added only if it is missing, above all existing children and filling
        // the parent. Its colour is applied only at this point, so a colour set on a later bean
        // takes effect only after close() has removed the view.
        if (mRootView.indexOfChild(mBgView) == -1) {
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            mRootView.addView(mBgView, mRootView.childCount, params)
            mBgView.setBackgroundColor(mAttributeBean!!.getBgColor())
        }
        val params = ViewGroup.LayoutParams(viewWidth, viewHeight)
        // The image view is stacked above the background at the requested size. If it is already
        // attached but its laid-out size differs, it is re-added so the new params apply. A view
        // that has not yet been laid out reports 0×0 and is re-added as well.
        if (mRootView.indexOfChild(mAnimationView) == -1) {
            mRootView.addView(mAnimationView, mRootView.childCount, params)
        } else {
            if (mAnimationView.width != viewWidth
                || mAnimationView.height != viewHeight
            ) {
                mRootView.removeView(mAnimationView)
                mRootView.addView(mAnimationView, mRootView.childCount, params)
            }
        }
        // Clears the previous set, whose fillAfter would otherwise keep its final transform on the
        // view.
        mAnimationView.clearAnimation()

        mBgView.visibility = View.VISIBLE
        mAnimationView.visibility = View.VISIBLE
        loadImage(any, loadErr, loadEnd)
    }

    private fun startProcessAnimation(
        width: Int, height: Int, path: Any,
        srcIntArray: IntArray, destIntArray: IntArray,
        duration: Long, startDelay: Long, closeDelay: Long,
        concatAnimation: Animation?,
        imageErr: () -> Unit, loadEnd: () -> Unit, animationEnd: () -> Unit
    ) {
        // A start while the previous set is still running returns without calling any callback. By
        // this point start() has already made the new bean current.
        if (mAnimationView.animation != null && !mAnimationView.animation.hasEnded()) {
            return
        }
        // The trailing lambda is the load-success callback, so the set is built only after the
        // image is available. For a resource id this happens immediately.
        setImagePath(width, height, path, imageErr) {
            // The view's own region from its origin. With the default size this is [0, 0, 350,
            // 350].
            val screenLocation = intArrayOf(0, 0, width, height)
            // With false, each child keeps its own interpolator, so the decelerate curve is not
            // replaced. The set's duration and fillAfter are pushed down to the children, and
            // fillAfter keeps the final transform once the set ends.
            val set = AnimationSet(false)
            val viewProcessAnimation =
                ViewAnimationUtils.getViewProcessAnimation(screenLocation, srcIntArray, destIntArray)
            viewProcessAnimation.setInterpolator(DecelerateInterpolator())
            set.fillAfter = true
            set.duration = duration
            set.startOffset = startDelay
            set.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationRepeat(animation: Animation?) {
                    super.onAnimationRepeat(animation)
                }

                override fun onAnimationStart(animation: Animation?) {
                    super.onAnimationStart(animation)
                    //设置完成
                    mRootView.postDelayed({
                        // Alpha returns to 1 about one frame after the animation starts. Because
                        // alpha was set to 0 before startAnimation, the image is not drawn before
                        // the animation is running.
                        mAnimationView.alpha = 1f
                    }, 16)
                    // The caller's load-end callback fires here, at animation start, not at the
                    // moment the load finishes.
                    loadEnd()
                }

                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    animationEnd()
                    // Close is skipped only when the current bean has auto-close off and the delay
                    // is at most 0. With auto-close off and a delay of 500, close still runs 500
                    // ms later. A null bean, left by an earlier close(), compares unequal to
                    // false, so close is scheduled.
                    if (mAttributeBean?.isAutoClose() == false && closeDelay <= 0) {
                        return
                    }
                    mRootView.postDelayed({
                        close()
                    }, closeDelay)
                }
            })
            // The extra animation is added before the zoom animation, and both run under the set's
            // duration and start offset.
            concatAnimation?.let {
                set.addAnimation(concatAnimation)
            }
            set.addAnimation(viewProcessAnimation)
            mAnimationView.alpha = 0f
            mAnimationView.startAnimation(set)
        }
    }

    /**
     * Builder for one run. Defaults are 350×350, 320 ms duration, no delays, a white background
     * and auto-close on. Its values are read only when AnimationControl.start() runs.
     */
    class AttributeBean(
        srcIntArray: IntArray,
        destIntArray: IntArray,
        imgProcessAnimation: ImgProcessAnimation
    ) {

        /**
         * Created once per bean, so every setImagePath() call returns the same control, bound to
         * this bean and its src/dest arrays.
         */
        private val mAnimationControl = AnimationControl(
            srcIntArray, destIntArray,
            imgProcessAnimation, this
        )
        private var mWidth = 350 //加载的最终的图片宽
        private var mHeight = 350 //加载的最终的图片高
        private var mImagePath: Any? = null //图片路径
        private var mDuration = 320L //效果显示时间
        private var mStartDelay = 0L //开始缩放时间
        private var mDelayClose = 0L //缩放完成，触发关闭效果延时
        private var mFunImageErr: (() -> Unit)? = null //图片加载失败
        private var mFunLoadEnd: (() -> Unit)? = null //图片加载成功
        private var mFunAnimationEnd: (() -> Unit)? = null //动画结束
        private var mBgColor = Color.WHITE //显示放大效果图控件的背景色
        private var isAutoClose = true //缩放完成，触发关闭效果
        private var mAnimation: Animation? = null //其余的Animation效果

        /**
         * @param mWidth  图片的宽度
         * @param mHeight 图片的高度
         */
        fun setSize(mWidth: Int, mHeight: Int): AttributeBean {
            this.mWidth = mWidth
            this.mHeight = mHeight
            return this
        }

        /**
         * 设置是否缩放完成，触发关闭效果
         *
         * @param autoClose true表示，缩放完成，触发关闭效果
         * @return AttributeBean
         */
        fun setAutoClose(autoClose: Boolean): AttributeBean {
            isAutoClose = autoClose
            return this
        }

        fun isAutoClose(): Boolean {
            return isAutoClose
        }

        fun getBgColor(): Int {
            return mBgColor
        }

        fun setConcatAnimation(animation: Animation): AttributeBean {
            mAnimation = animation
            return this
        }

        fun getConcatAnimation(): Animation? {
            return mAnimation
        }

        /**
         * 设置显示放大效果图控件的背景色
         *
         * @param color 背景色
         * @return AttributeBean
         */
        fun setBgColor(@ColorInt color: Int): AttributeBean {
            mBgColor = color
            return this
        }

        fun getWidth(): Int {
            return mWidth
        }

        fun getHeight(): Int {
            return mHeight
        }

        /**
         * 设置图片路径
         *
         * @param imgPath 图片路径
         * @return AnimationControl
         */
        fun setImagePath(imgPath: Any): AnimationControl {
            mImagePath = imgPath
            return mAnimationControl
        }

        /**
         * 设置图放大缩小效果显示时间
         *
         * @param duration 动画显示时间
         * @return AttributeBean
         */
        fun setDuration(duration: Long): AttributeBean {
            mDuration = duration
            return this
        }

        /**
         * 设置多久后开始放大或缩小图片
         *
         * @param startDelay 延时时间
         * @return AttributeBean
         */
        fun setStartDelay(startDelay: Long): AttributeBean {
            mStartDelay = startDelay
            return this
        }

        /**
         * 设置，图片显示放大缩小完成后，多久动画隐藏效果
         * 前提setAutoClose(true) 或 延时时间大于0，
         * 才会触发隐藏动画
         *
         * @param delayClose 延时时间
         * @return AttributeBean
         */
        fun setDelayClose(delayClose: Long): AttributeBean {
            mDelayClose = delayClose
            return this
        }

        /**
         * 加载图片出现异常的回调
         *
         * @param funImageErr 方法回调
         * @return AttributeBean
         */
        fun setFunImageErr(funImageErr: () -> Unit): AttributeBean {
            mFunImageErr = funImageErr
            return this
        }

        /**
         * 图片加载成功的回调监听
         *
         * @param funLoadEnd
         * @return AttributeBean
         */
        fun setFunImageLoadEnd(funLoadEnd: () -> Unit): AttributeBean {
            mFunLoadEnd = funLoadEnd
            return this
        }

        /**
         * 图片动画完成的回调监听
         *
         * @param funAnimationEnd
         * @return AttributeBean
         */
        fun setFunAnimationEnd(funAnimationEnd: () -> Unit): AttributeBean {
            mFunAnimationEnd = funAnimationEnd
            return this
        }

        fun getImagePath(): Any? {
            return mImagePath
        }

        fun getDuration(): Long {
            return mDuration
        }

        fun getStartDelay(): Long {
            return mStartDelay
        }

        fun getDelayClose(): Long {
            return mDelayClose
        }

        /**
         * Missing callbacks are replaced with no-op lambdas, so startProcessAnimation always
         * receives callable functions.
         */
        fun getFunLoadEnd(): () -> Unit {
            return mFunLoadEnd ?: {}
        }

        fun getFunImageErr(): () -> Unit {
            return mFunImageErr ?: {}
        }

        fun getFunAnimationEnd(): () -> Unit {
            return mFunAnimationEnd ?: {}
        }
    }

    /**
     * 图片的动画控件类
     *
     */
    class AnimationControl(
        private val mSrcIntArray: IntArray,
        private val mDestIntArray: IntArray,
        private val mImgProcessAnimation: ImgProcessAnimation,
        private val attributeBean: AttributeBean
    ) {

        /**
         * 开始放大缩小动画
         */
        fun start() {
            // Makes this bean current again. A bean kept from an earlier with() can therefore be
            // restarted, and its colour and auto-close settings are the ones read during the run.
            mImgProcessAnimation.mAttributeBean = attributeBean
            mImgProcessAnimation.startProcessAnimation(
                attributeBean.getWidth(), attributeBean.getHeight(),
                attributeBean.getImagePath()!!,
                mSrcIntArray, mDestIntArray,
                attributeBean.getDuration(),
                attributeBean.getStartDelay(),
                attributeBean.getDelayClose(),
                attributeBean.getConcatAnimation(),
                attributeBean.getFunImageErr(),
                attributeBean.getFunLoadEnd(),
                attributeBean.getFunAnimationEnd()
            )
        }
    }

    /**
     * 用于处理图片异步加载成功和失败的回调
     *
     */
    class OnLoadImageListener : RequestListener<Bitmap> { //图片加载完成回调

        private var mFunLoadEnd: (() -> Unit)? = null
        private var mFunLoadErr: (() -> Unit)? = null

        fun setFunLoadEnd(funLoadEnd: () -> Unit) {
            mFunLoadEnd = funLoadEnd
        }

        fun setFunLoadErr(funLoadErr: () -> Unit) {
            mFunLoadErr = funLoadErr
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Glide calls the listener before delivering the bitmap to the target. Returning false
            // lets Glide then set the bitmap on the view as usual.
            mFunLoadEnd?.invoke()
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false leaves Glide's normal failure handling on the target in place after
            // the error callback has run.
            mFunLoadErr?.invoke()
            return false
        }
    }
}
