/*
 * Runs a color-by-number game screen by linking a custom coloring view, a color palette list,
 * bucket and bomb tool buttons and a thumbnail card, and answers the view's callbacks with sounds,
 * vibration, tool counts and saves. On creation, picture data is decoded on a worker thread and
 * handed to the view. A handler message then brings control back to the main thread to build the
 * palette. The bucket and bomb selections are kept exclusive in both button state and view mode,
 * and the bottom banner height is stored so it can be applied again once the palette is ready.
 */
package com.ixtafen.numbers.module.colorbynumber

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View

import com.ixtafen.img_loader.thread.ThreadPoolHelper
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.numbers.activity.base.BaseGameActivity
import com.ixtafen.numbers.databinding.ActivityColorByNumberBinding
import com.ixtafen.numbers.encode.DataParse
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting
import com.norsalix.coloring.interf.ColorByNumberListener
import com.norsalix.coloring.interf.OnItemClickListener
import com.norsalix.coloring.interf.ThumbnailViewListener

class ColorByNumberActivity : BaseGameActivity(), ColorByNumberListener, Handler.Callback, OnItemClickListener, OnValueChangeListener<Boolean>, ThumbnailViewListener {
    companion object {
        /**
         * Message code sent by the background load after the view accepts its data; handleMessage
         * consumes it.
         */
        private const val INIT_RECYCLER_VIEW = 10001
    }

    private lateinit var mBinding: ActivityColorByNumberBinding
    private lateinit var mVibrator: Vibrator
    /**
     * A one-shot 20 ms vibration at amplitude 50, built only on API 26 and later; older devices
     * fall back to the duration-only call in onVibration.
     */
    private val vibrationEffect: VibrationEffect? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        VibrationEffect.createOneShot(20, 50) else null

    /**
     * Sound ids from loadSound, or -1 when loadSound returned null.
     */
    private var oneShotId: Int = -1
    private var multiShotId: Int = -1
    /**
     * Last reported banner height, kept so handleMessage can apply it again after the palette is
     * filled.
     */
    private var adHeight: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityColorByNumberBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        mBinding.colorByNumberView.setListener(this)
        mBinding.colorByNumberView.setThumbnailListener(this)

        mBinding.colorByNumberView.setSinglePointMode(true)
        mBinding.colorRecycler.setOnItemClickListener(this)

        mBinding.bucket.setOnClickListener(this)
        mBinding.bomb.setOnClickListener(this)

        mVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Worker thread: if loadingData fails, the task ends quietly; a null work or data passes
        // null decoded data to setData; if setData rejects the data, finishing is posted to the
        // main thread.
        ThreadPoolHelper.executeTask {
            if (!loadingData()) return@executeTask
            val colorByNumberData = work?.data?.let {
                DataParse.decodeColorByNumberData(it)
            }
            if (!mBinding.colorByNumberView.setData(picture.path, colorByNumberData)) {
                mHandler.post {
                    finishWithError()
                }
                return@executeTask
            }
            // Palette setup goes through the handler so that view updates run on the main thread
            // after setData has succeeded.
            mHandler.sendEmptyMessage(INIT_RECYCLER_VIEW)
        }

        oneShotId = loadSound("color_by_number900.mp3") ?: -1
        multiShotId = loadSound("color_by_number100.mp3") ?: -1
        // Applies the current thumbnail setting once before listening, so the card starts out with
        // the right visibility; the listener is removed in onDestroy.
        onValueChange(Setting.THUMBNAIL.value, Setting.THUMBNAIL.valueNotifier)
        Setting.THUMBNAIL.valueNotifier.addListener(this)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == INIT_RECYCLER_VIEW) {
            mBinding.colorRecycler.setData(mBinding.colorByNumberView.colors,
                mBinding.colorByNumberView.finished)
            mBinding.colorRecycler.onSelectedPos(mBinding.colorByNumberView.curSelected)
            // The card stays invisible until onUpdate supplies an alpha.
            mBinding.thnCard.alpha = 0f
            mBinding.colorByNumberView.initBaseSize()
            // Applies the stored banner height again; onBottomBannerChange resets the view's
            // visible rect only when the recycler has an adapter.
            onBottomBannerChange(adHeight)
            return true
        }
        return super.handleMessage(msg)
    }

    override fun onItemClick(pos: Int) {
        mBinding.colorByNumberView.onSelectedColor(pos.toChar())
    }

    /**
     * Tapping the selected bomb only turns it off; selecting the bomb clears the bucket in both
     * button and view, and onClickBucketTool mirrors this.
     */
    override fun onClickBombTool() {
        if (mBinding.bomb.isSelected) {
            mBinding.bomb.isSelected = false
            mBinding.colorByNumberView.setBombMode(false)
        } else {
            mBinding.bucket.isSelected = false
            mBinding.bomb.isSelected = true
            mBinding.colorByNumberView.setBombMode(true)
            mBinding.colorByNumberView.setBucketMode(false)
        }
    }

    override fun onClickBucketTool() {
        if (mBinding.bucket.isSelected) {
            mBinding.bucket.isSelected = false
            mBinding.colorByNumberView.setBucketMode(false)
        } else {
            mBinding.bucket.isSelected = true
            mBinding.bomb.isSelected = false
            mBinding.colorByNumberView.setBucketMode(true)
            mBinding.colorByNumberView.setBombMode(false)
        }
    }

    override fun onCharFillFinish(pos: Char) {
        mBinding.colorRecycler.onFinishPos(pos.code)
    }

    override fun showRemain(num: Int) {
        // Zero remaining means the picture is done: the view zooms, then a save with FINISH_SAVE
        // follows.
        if (num == 0) {
            mBinding.colorByNumberView.zoom()
            save(FINISH_SAVE)
        }
    }

    override fun autoSave() {
        save()
    }

    override fun subBucketNum() {
        playSound(oneShotId)
        // A count at or below zero is set to 0, otherwise it drops by one: 2 becomes 1, 0 stays 0,
        // -1 becomes 0. The tool then turns off after a single use, and saved=false marks unsaved
        // progress.
        if (GlobalVar.BUCKET.value <= 0) GlobalVar.BUCKET.value = 0
        else GlobalVar.BUCKET.value--
        mBinding.bucket.isSelected = false
        mBinding.colorByNumberView.setBucketMode(false)
        saved = false
    }

    override fun subBombNum() {
        playSound(oneShotId)
        if (GlobalVar.BOMB.value <= 0) GlobalVar.BOMB.value = 0
        else GlobalVar.BOMB.value--
        mBinding.bomb.isSelected = false
        mBinding.colorByNumberView.setBombMode(false)
        saved = false
    }

    override fun onFillPiece() {
        saved = false
        playMultiSound(oneShotId, 900, multiShotId, 100)
    }

    override fun onVibration() {
        if (Setting.VIBRATION.value) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrationEffect != null) {
                mVibrator.vibrate(vibrationEffect)
            } else {
                mVibrator.vibrate(20)
            }
        }
    }

    override fun getByteData(tag: String): ByteArray? {
        return DataParse.encodeData(mBinding.colorByNumberView.data, tag)
    }

    override fun getPreviewBitmap(width: Int, height: Int): Bitmap {
        return mBinding.colorByNumberView.getFillBitmap(width, height)
    }

    override fun onSetData(bgBitmap: Bitmap?, filledBitmap: Bitmap?, errBitmap: Bitmap?) {
        mBinding.thnMap.updateBitmap(bgBitmap, filledBitmap, errBitmap)
    }

    override fun onUpdate(startRow: Float, endRow: Float, startColumn: Float, endColumn: Float, alpha: Int) {
        // updateRect takes the column bounds before the row bounds. Alpha from 0 to 255 maps to 0
        // to 1, so 128 gives about 0.5.
        mBinding.thnMap.updateRect(startColumn, startRow, endColumn, endRow)
        mBinding.thnCard.alpha = alpha / 255f
    }

    override fun onValueChange(value: Boolean, tag: Any, vararg extras: Any) {
        // Only the thumbnail notifier is handled; other tags are ignored.
        if (tag == Setting.THUMBNAIL.valueNotifier) {
            if (value) {
                mBinding.thnCard.visibility = View.VISIBLE
            } else {
                mBinding.thnCard.visibility = View.GONE
            }
        }
    }

    override fun onBottomBannerChange(height: Float) {
        adHeight = height
        // Before the palette exists, only the height and the offset are recorded.
        if (mBinding.colorRecycler.adapter != null) {
            mBinding.colorByNumberView.resetVisibleRect(height.toInt(), true)
        }
        // The palette moves up by the banner height: a height of 150 gives translationY -150.
        mBinding.colorRecycler.translationY = -height
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view's resources are released after the base class's onDestroy.
        mBinding.colorByNumberView.onRelease()
        Setting.THUMBNAIL.valueNotifier.removeListener(this)
    }

    /**
     * Fills both arrays with a square at the origin whose side is the screen width, so a width of
     * 1080 gives [0, 0, 1080, 1080]; index 3 copies index 2. Each array needs at least four slots.
     * The coloring view is returned.
     */
    fun getTargetView(dstPosition: FloatArray, dstImagePosition: FloatArray): View {
        dstPosition[0] = 0f
        dstPosition[1] = 0f
        dstPosition[2] = resources.displayMetrics.widthPixels.toFloat()
        dstPosition[3] = dstPosition[2]
        dstImagePosition[0] = 0f
        dstImagePosition[1] = 0f
        dstImagePosition[2] = resources.displayMetrics.widthPixels.toFloat()
        dstImagePosition[3] = dstPosition[2]
        return mBinding.colorByNumberView
    }
}
