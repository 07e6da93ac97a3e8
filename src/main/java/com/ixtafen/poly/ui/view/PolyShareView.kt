/*
 * Share-screen container that hosts a GameVideoView. bingPolyShareImp must be called first: it
 * sets the lateinit imp, registers this view as a lifecycle observer and configures the video from
 * the imp's play data, SVG path and flags. Lifecycle resume and pause forward to the video view,
 * and destroy releases it and unregisters the observer. getPlayImage renders a still share image
 * through PolyImageUtils from the bound imp's play data.
 */
package com.ixtafen.poly.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ixtafen.poly.imp.PolyShareImp
import com.ixtafen.poly.util.PolyImageUtils

class PolyShareView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0), LifecycleObserver {

    /**
     * Set only by bingPolyShareImp; getPlayImage and onDestroy throw if it was never bound.
     */
    private lateinit var mPolyShareImp: PolyShareImp

    private val mVideoView by lazy {
        GameVideoView(context, attrs)
    }

    init {
        // -1 is MATCH_PARENT, so the video view fills this frame in both directions.
        addView(mVideoView, LayoutParams(-1, -1))
    }

    fun bingPolyShareImp(imp: PolyShareImp) {
        mPolyShareImp = imp
        imp.getLifecycle().addObserver(this)
        mVideoView.setVideoConfig(imp.getPlayData(), imp.getSvgPath(), imp.isFirstStateIsFinish())
        mVideoView.setRepeat(imp.isRepeat())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        mVideoView.resume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        mVideoView.pause()
    }


    fun getPlayImage(
        svgPath: String,
        dstPath: String,
        width: Int,
        height: Int,
        waterMarkHeight: Int,
        hasBG: Boolean,
        shadowSize: Float
    ): Boolean {
        return PolyImageUtils.createShareImage(
            mPolyShareImp.getPlayData(),
            svgPath,
            dstPath,
            width,
            height,
            waterMarkHeight,
            hasBG,
            shadowSize
        )
    }

    fun play() = mVideoView.play(0)

    /**
     * Stops the current playback before calling play(0) again.
     */
    fun replay() {
        mVideoView.stop()
        mVideoView.play(0)
    }


    fun getImgContentRect(): Rect = mVideoView.getGameContentRectF()

    fun setBackgroundState(open: Boolean) {
        mVideoView.setDrawNormalBg(open)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        mVideoView.destroy()
        mPolyShareImp.getLifecycle().removeObserver(this)
    }

}
