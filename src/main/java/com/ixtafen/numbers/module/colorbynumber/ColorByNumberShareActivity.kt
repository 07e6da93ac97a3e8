/*
 * Replays a color-by-number work in the play view and exports it either as a square still image or
 * as a video. onCreate gives the play view the decoded work data, and onCreateShare runs the
 * export on a thread-pool task. The image path reports progress as fractions from 0f to 1f. The
 * video path reports whole numbers from 1 up to 1000. For video, IPixelVideoHelper calls back into
 * this activity as its CreateVideoListener, both with progress and to draw the background, frames
 * and watermark.
 */
package com.ixtafen.numbers.module.colorbynumber

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.numbers.activity.base.BaseShareActivity
import com.ixtafen.numbers.databinding.ActivityColorByNumberShareBinding
import com.ixtafen.numbers.encode.DataParse
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.numbers.util.FileUtil
import com.norsalix.coloring.interf.CreateVideoListener
import com.norsalix.coloring.util.IPixelVideoHelper
import java.io.File

class ColorByNumberShareActivity: BaseShareActivity(), CreateVideoListener {

    private lateinit var mBinding: ActivityColorByNumberShareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityColorByNumberShareBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // The binding is inflated before this check, so getRootView still works when the share
        // screen opened with an error. The play view is simply left without data.
        if (hasResultFlag(RESULT_ERROR)) { return }
        mBinding.playView.setData(DataParse.decodeColorByNumberData(work.data))
    }

    override fun getRootView(): View {
        return mBinding.root
    }

    override fun onCreateShare(shareImage: Boolean) {
        updateProgress(0f)
        ThreadPoolHelper.executeTask {
            // The screen width is the side of the square output. For example, 1080 px gives a
            // 1080×1080 ARGB_8888 bitmap of 1080×1080×4 = 4,665,600 bytes.
            val maxSize = resources.displayMetrics.widthPixels
            if (shareImage) {
                updateProgress(0.1f)
                val bitmap = BitmapFactory.decodeFile(work.preview)
                // A missing or unreadable preview file decodes to null, which ends the task with a
                // share error before any bitmap is allocated.
                if (bitmap == null) {
                    createShareError()
                    return@executeTask
                }
                val dstBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888)
                updateProgress(0.3f)
                val canvas = Canvas(dstBitmap)
                // Anti-aliasing and bitmap filtering are turned on because the whole preview is
                // stretched to fill the square, whatever its own size.
                canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), RectF(0f, 0f, maxSize.toFloat(), maxSize.toFloat()), null)
                updateProgress(0.7f)
                FileUtil.saveBitmapToFile(dstBitmap, File(imageCachePath))
                updateProgress(1f)
            } else {
                val helper = IPixelVideoHelper(this)
                helper.setShowGrayBg(Setting.ShowShareBg.value)
                helper.setWithHeight(maxSize, maxSize)
                helper.setData(picture.path, DataParse.decodeColorByNumberData(work.data))
                helper.setListener(this)
                helper.setPath(videoCachePath)
                // From here the helper drives progress and errors through the listener callbacks
                // below, not through this task.
                helper.startCreate()
            }
        }

    }

    override fun onShowAnimatorBg(show: Boolean) {
        mBinding.playView.setShowGray(show)
    }

    override fun onDestroy() {
        super.onDestroy()
        mBinding.playView.stopPlay()
    }

    override fun onReplay() {
        mBinding.playView.replay()
    }

    override fun onStartCreate() { updateProgress(1) }

    override fun onCreating(progress: Int) {
        // Values of 1000 or more are capped at 999, so only onEndCreate reports 1000.
        if (progress >= 1000) {
            updateProgress(999)
        } else {
            updateProgress(progress)
        }
    }

    override fun onEndCreate() { updateProgress(1000) }

    override fun onCreateError() { createShareError() }

    /**
     * This activity supplies only a plain white background. hasNextFrame always returns false, and
     * it draws no extra frames and no watermark.
     */
    override fun drawBackGround(canvas: Canvas?) {
        canvas?.drawColor(Color.WHITE)
    }

    override fun hasNextFrame(): Boolean = false

    override fun drawFrame(canvas: Canvas?) {}

    override fun drawWaterMarker(canvas: Canvas?) {}

}
