/*
 * Runs the dot-to-dot game. It restores saved Dot2DotData for the picture, or starts new data, and
 * hands it to dotToDotView. It then reacts to the view's callbacks for hints, progress sounds and
 * completion. Together, finding and freeTipCount decide when a hint is shown automatically and
 * when it costs a tip. The activity also follows the THUMBNAIL setting: it registers in onCreate
 * and unregisters in onDestroy.
 */
package com.ixtafen.numbers.module.dot2dot

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.ixtafen.dot2dot.Dot2DotData
import com.ixtafen.dot2dot.DotToDotListener
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.numbers.activity.base.BaseGameActivity
import com.ixtafen.numbers.databinding.ActivityDot2dotBinding
import com.ixtafen.numbers.encode.DataParse
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting
import java.io.File

class Dot2DotActivity : BaseGameActivity(), DotToDotListener, OnValueChangeListener<Boolean> {

    /**
     * A restored game keeps 1, so its first completion only lowers the count. A new game is raised
     * to 2 in initData, so its first completion shows one automatic hint (2 → 1), and the next
     * completion brings the count to 0.
     */
    private var freeTipCount = 1
    private lateinit var mBinding: ActivityDot2dotBinding
    /**
     * Set when a find is requested and cleared on the next progress change. It blocks repeated
     * tip-tool requests, and at count 0 it marks a completion that came from the tip tool.
     */
    private var finding = false
    private var gameSoundId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityDot2dotBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mBinding.dotToDotView.setListener(this)
        // Applies the current value once so the view matches the setting before any change
        // notification arrives.
        onValueChange(Setting.THUMBNAIL.value, Setting.THUMBNAIL.valueNotifier)
        Setting.THUMBNAIL.valueNotifier.addListener(this)

        // If loading fails, setup stops here, so there is no data and no sound.
        if (!loadingData()) { return }
        initData()
        // -1 stands for "no sound" when loadSound returns null.
        gameSoundId = loadSound("dot2dot.mp3") ?: -1
    }

    private fun initData() {
        // Either a null work or a failed decode leads to new data that points at the picture file.
        var data = work?.data?.let {
            DataParse.decodeDot2DotData(picture.path, it)
        }
        if (data == null) {
            freeTipCount ++
            data = Dot2DotData()
            data.uri = Uri.fromFile(File(picture.path))
        }
        mBinding.dotToDotView.onInitData(data)
    }

    override fun onValueChange(value: Boolean, tag: Any, vararg extras: Any) {
        if (tag == Setting.THUMBNAIL.valueNotifier) {
            mBinding.dotToDotView.setOverviewShow(value)
        }
    }

    override fun onClickTipTool() {
        if (!finding) {
            mBinding.dotToDotView.find()
            finding = true
        }
    }

    override fun onProgressChange(progress: Float) {
        finding = false
        playSound(gameSoundId)
    }

    override fun onCompleteOne() {
        // The view calls this after every centring. At 2 or more, a hint is shown automatically
        // 400 ms later and the count goes down by one. At 1, the count just goes down. At 0, a
        // hint asked for with the tip tool takes one tip from GlobalVar.TIP, which never drops
        // below 0; the view's own move to the next line, once one is finished, is free.
        when (freeTipCount) {
            0 -> {
                if (!finding) return
                if (GlobalVar.TIP.value <= 0) {
                    GlobalVar.TIP.value = 0
                } else {
                    GlobalVar.TIP.value -= 1
                }
            }
            1 -> freeTipCount--
            else -> {
                mHandler.postDelayed({
                    mBinding.dotToDotView.find()
                    finding = true
                }, 400)
                freeTipCount--
            }
        }
    }

    override fun onFinish() {}

    /**
     * A save is written only when there is no work record yet or the work isn't finished, so
     * replaying a finished picture saves nothing.
     */
    override fun onPlayFinish() {
        val work = work
        if (work == null || !work.isFinished()) {
            save(FINISH_SAVE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Setting.THUMBNAIL.valueNotifier.removeListener(this)
    }

    override fun saved(): Boolean {
        // Reported as saved exactly when the view has no unsaved changes.
        return !mBinding.dotToDotView.isModify
    }

    override fun getByteData(tag: String): ByteArray {
        // The tag is ignored. If the view has nothing to save, an empty Dot2DotData for the
        // picture file is encoded instead.
        return DataParse.encodeData(mBinding.dotToDotView.save() ?: Dot2DotData().apply {
            uri = Uri.fromFile(File(picture.path))
        })
    }

    override fun getPreviewBitmap(width: Int, height: Int): Bitmap {
        // With no work record, the preview is drawn as unfinished.
        return mBinding.dotToDotView.getPreviewBitmap(width, height, work?.isFinished() ?: false)
    }
}
