/*
 * Runs the poly art colouring game. onCreate inflates the layout, matches the thumbnail card to
 * Setting.THUMBNAIL and listens for its changes until onDestroy. It then loads the work through
 * the base class and stops there if that fails. Otherwise initData decodes any saved progress and
 * hands a PolyGameImp callback object to PolyControl, which drives play and calls back for sounds,
 * saving and tip use. Tip clicks, save bytes and preview images all go through mPolyControl, so
 * they depend on initData having run.
 */
package com.ixtafen.numbers.module.polyart

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.numbers.activity.base.BaseGameActivity
import com.ixtafen.numbers.databinding.ActivityPolyArtBinding
import com.ixtafen.numbers.encode.DataParse
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.poly.imp.PolyGameImp
import com.ixtafen.poly.model.PolyPlayData
import com.ixtafen.poly.ui.view.PolyControl
import androidx.lifecycle.Lifecycle

class PolyArtActivity : BaseGameActivity(), OnValueChangeListener<Boolean> {
    /**
     * Assigned only in initData, so it stays unset when loading fails.
     */
    private lateinit var mPolyControl: PolyControl

    private lateinit var mBinding: ActivityPolyArtBinding

    var fillSoundId = -1;
    var recoverSoundId = -1;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityPolyArtBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // Passing the notifier itself as tag satisfies the tag check, so the card matches the
        // current setting before any change arrives.
        onValueChange(Setting.THUMBNAIL.value, Setting.THUMBNAIL.valueNotifier)
        Setting.THUMBNAIL.valueNotifier.addListener(this)

        val loaded = loadingData()
        // A failed load returns before the game and sounds are set up.
        if (!loaded) return

        initData()

        // A sound that fails to load is kept as -1.
        fillSoundId = loadSound("poly_art1.mp3") ?: -1
        recoverSoundId = loadSound("poly_art2.mp3") ?: -1
    }

    private fun initData() {
        // playData stays null when there is no work or the work has no data.
        val data = work?.data
        //设置游戏的转态数据
        val playData: PolyPlayData? = if (data != null) DataParse.decodePolyArtData(data) else null


        val polyLayoutRoot = mBinding.polyLayoutRoot

        //Game回调
        val gameImp = object : PolyGameImp() {
            override fun getPlayData() = playData

            override fun getSvgPath(): String {
                return picture.path
            }

            override fun getLifecycle(): Lifecycle {
                return this@PolyArtActivity.lifecycle
            }

            // Each time the game asks this, the recover sound plays before the vibration setting
            // is returned.
            override fun hasVibrator(): Boolean {
                playSound(recoverSoundId)
                return Setting.VIBRATION.value
            }

            override fun onGameComplete() {
                save(FINISH_SAVE)
            }

            override fun onDoneSingle() {
                // Each filled piece marks the work as unsaved.
                saved = false
                playSound(fillSoundId)
            }

            override fun onFindFinish() {
                // Uses a tip but never goes below zero: 3 becomes 2, 0 stays 0, and -2 is reset to
                // 0.
                if (GlobalVar.TIP.value<=0){
                    GlobalVar.TIP.value=0
                }else{
                    GlobalVar.TIP.value-=1
                }
            }

        }

        //控制器UI
        mPolyControl = PolyControl(polyLayoutRoot, gameImp)
    }


    override fun onValueChange(value: Boolean, tag: Any, vararg extras: Any) {
        if (tag == Setting.THUMBNAIL.valueNotifier) {
            if (value) {
                mBinding.thnCard.visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the card but keeps its layout space.
                mBinding.thnCard.visibility = View.INVISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops the global notifier from calling back into a destroyed
        // activity.
        Setting.THUMBNAIL.valueNotifier.removeListener(this)
    }

    override fun onClickTipTool() {
        mPolyControl.findNext()
    }

    override fun onBottomBannerChange(height: Float) {
        // Lifts the list by the banner height, so a height of 120f gives translationY -120.
        mBinding.polyRecyclerView.translationY = -height
    }

    /**
     * Save bytes are the current game state from PolyControl, encoded.
     */
    override fun getByteData(tag: String) =
        DataParse.encodeData(mPolyControl.getPlayData())

    override fun getPreviewBitmap(width: Int, height: Int): Bitmap =
        mPolyControl.createPreviewImage(width, height)

}
