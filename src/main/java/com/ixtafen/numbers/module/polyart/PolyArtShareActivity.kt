/*
 * Replays a finished poly art work and exports it as an image or video for sharing. onCreate stops
 * early when the base class has flagged an error. Otherwise it binds a PolyShareImp to the play
 * view and starts playback. onCreateShare resets progress, then renders a still on the thread pool
 * or encodes a video with PolyEncodeVideo. Both outputs are squares sized to the screen width, and
 * progress goes through updateProgress, ending at 1f on success.
 */
package com.ixtafen.numbers.module.polyart

import android.os.Bundle
import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.numbers.activity.base.BaseShareActivity
import com.ixtafen.numbers.databinding.ActivityPolyArtShareBinding
import com.ixtafen.numbers.encode.DataParse
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.poly.imp.PolyShareImp
import com.ixtafen.poly.imp.PolyVideoEncodeImp
import com.ixtafen.poly.model.PolyPlayData
import com.ixtafen.poly.video.PolyEncodeVideo
import androidx.lifecycle.Lifecycle

class PolyArtShareActivity : BaseShareActivity() {
    private lateinit var mBinding: ActivityPolyArtShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityPolyArtShareBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // With the error flag set, the view is never bound or played.
        if (hasResultFlag(RESULT_ERROR)) return

        mBinding.playView.bingPolyShareImp(object :PolyShareImp(){
            override fun getPlayData(): PolyPlayData {
                // Each call decodes work.data again rather than reusing a stored result.
                return DataParse.decodePolyArtData(work.data)
            }

            override fun getSvgPath(): String {
                return picture.path
            }

            override fun getLifecycle(): Lifecycle {
                return this@PolyArtShareActivity.lifecycle
            }

        })

        mBinding.playView.play()
    }

    override fun getRootView() = mBinding.root

    override fun onCreateShare(shareImage: Boolean) {
        updateProgress(0.0f)
        val width = resources.displayMetrics.widthPixels
        if (shareImage) {
            ThreadPoolHelper.executeTask({
                // Progress is set to 0.3 before rendering and to 1 after, all from the pool
                // thread.
                updateProgress(0.3f)
                // Renders a width-by-width image into imageCachePath, drawing the background only
                // when Setting.ShowShareBg is on.
                mBinding.playView.getPlayImage(
                    picture.path,
                    imageCachePath,
                    width,
                    width,
                    0,
                    Setting.ShowShareBg.value,
                    10f
                )
                updateProgress(1f)
            })
        } else {

            // Encoder progress is forwarded to updateProgress, and onCreateVideoResult reports how
            // the encode ended.
            PolyEncodeVideo(object :PolyVideoEncodeImp(){
                override fun getPlayData(): PolyPlayData {
                    return DataParse.decodePolyArtData(work.data)
                }

                override fun getSvgPath(): String {
                    return picture.path
                }

                override fun onProgressChange(progress: Float) {
                    updateProgress(progress)
                }

                override fun getVideoExportPath(): String {
                    return videoCachePath
                }

                override fun onCreateVideoResult(state: Boolean, e: Throwable?) {
                    // Success completes progress, while failure goes to createShareError.
                    if (state) {
                        updateProgress(1f)
                    } else {
                        createShareError()
                    }
                }

                // The SVG size is ignored, so a 1080-pixel-wide screen always gives a 1080x1080
                // video.
                override fun getVideoSize(svgSize: FloatArray): FloatArray {
                    return floatArrayOf(width.toFloat(),width.toFloat())

                }

            })

        }
    }

    override fun onShowAnimatorBg(show: Boolean) {
        // Shows or hides the play view's background as the base class requests.
        mBinding.playView.setBackgroundState(show)
    }

    override fun onReplay() {
        // Restarts the replay animation from the play view.
        mBinding.playView.replay()
    }

}
