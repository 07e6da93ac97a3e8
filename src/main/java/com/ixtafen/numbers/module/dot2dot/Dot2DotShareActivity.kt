/*
 * Replays a dot-to-dot work and exports it as a snapshot image or a video. The play view does both
 * exports itself inside a thread-pool task. This activity only reports progress and forwards
 * Dot2DotVideoListener results to the base class. The image path reports fractions from 0f to 1f.
 * The video path starts at 1 and passes 1000 on success or raises a share error on failure.
 */
package com.ixtafen.numbers.module.dot2dot

import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import com.ixtafen.dot2dot.Dot2DotVideoListener
import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.numbers.activity.base.BaseShareActivity
import com.ixtafen.numbers.databinding.ActivityDotToDotShareBinding
import com.ixtafen.numbers.encode.DataParse
import java.io.File

class Dot2DotShareActivity : BaseShareActivity(), Dot2DotVideoListener {

    private lateinit var mBinding: ActivityDotToDotShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityDotToDotShareBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // The binding exists before this return, so getRootView works even when no data was
        // loaded.
        if (hasResultFlag(RESULT_ERROR)) { return }
        mBinding.playView.setData(
            DataParse.decodeDot2DotData(picture.path, work.data),
            true
        )
    }

    override fun getRootView(): View {
        return mBinding.root
    }

    override fun onCreateShare(shareImage: Boolean) {
        updateProgress(0f)
        ThreadPoolHelper.executeTask {
            val maxSize = resources.displayMetrics.widthPixels
            if (shareImage) {
                updateProgress(0.3f)
                // The snapshot is written straight to the image cache path, at the screen width.
                mBinding.playView.snapshot(File(imageCachePath), maxSize)
                updateProgress(1f)
            } else {
                updateProgress(1)
                mBinding.playView.encodeVideo(File(videoCachePath), maxSize, this)
            }
        }
    }

    override fun onShowAnimatorBg(show: Boolean) {
        mBinding.playView.onBgSwitch(show)
    }

    override fun onDestroy() {
        super.onDestroy()
        mBinding.playView.onDestroy()
    }

    override fun onDrawContent(canvas: Canvas) {}

    override fun onProgress(progress: Float) {updateProgress(progress)}

    override fun onSuccess() {updateProgress(1000)}

    override fun onError(t: Throwable?) {createShareError()}

    /**
     * Tears down the current playback before calling play again.
     */
    override fun onReplay() {
        mBinding.playView.onDestroy()
        mBinding.playView.play()
    }
}
