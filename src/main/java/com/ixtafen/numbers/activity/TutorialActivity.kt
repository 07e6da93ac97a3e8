/*
 * Shows a short paged tutorial for one picture type, then either opens that picture's screen or
 * goes back. onCreate picks the pages from the "type" extra and wires the pager, its page callback
 * and the buttons. When a picture is pending, it also sets that type's bit in GlobalVar.Tutorial.
 * Each tap on next moves one page. Past the last page, onClick chooses the target activity, raises
 * some GlobalVar counters, forwards every extra and finishes.
 */
package com.ixtafen.numbers.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.base.SDKActivity
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.databinding.ActivityTutorialBinding
import com.ixtafen.numbers.enums.AdjustEnum
import com.ixtafen.numbers.enums.TutorialEnum
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity
import com.ixtafen.numbers.module.crossstitch.CrossStitchActivity
import com.ixtafen.numbers.module.dot2dot.Dot2DotActivity
import com.ixtafen.numbers.module.nodiamond.NoDiamondActivity
import com.ixtafen.numbers.module.nopaint.NoPaintActivity
import com.ixtafen.numbers.module.polyart.PolyArtActivity
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.recycler.adapter.TutorialAdapter
import androidx.viewpager2.widget.ViewPager2

class TutorialActivity : SDKActivity(), View.OnClickListener {

    private lateinit var mBinding: ActivityTutorialBinding
    /**
     * Pages in display order; its size bounds the next button and the page indicator.
     */
    private lateinit var data: Array<TutorialEnum>
    private var type = Picture.TYPE_COLOR_BY_NUMBER
    /**
     * True when the "open_pic" extra is non-zero. The screen must then end by opening the picture,
     * so close is hidden and back is ignored.
     */
    private var openPicture = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        type = intent.getIntExtra("type", Picture.TYPE_COLOR_BY_NUMBER)
        openPicture = intent.getLongExtra("open_pic", 0) != 0L
        // Only these three types have tutorial pages; any other type goes straight on, as the
        // last "next" does: into the picture, or back.
        data = when (type) {
            Picture.TYPE_COLOR_BY_NUMBER -> arrayOf(
                TutorialEnum.COLOR_BY_NUMBER_ZOOM,
                TutorialEnum.COLOR_BY_NUMBER_FILL,
                TutorialEnum.COLOR_BY_NUMBER_FILLS
            )

            Picture.TYPE_DOT_TO_DOT -> arrayOf(
                TutorialEnum.DOT_TO_DOT_CONNECT,
                TutorialEnum.DOT_TO_DOT_ZOOM
            )

            Picture.TYPE_POLY_ART -> arrayOf(
                TutorialEnum.POLY_ART_ZOOM,
                TutorialEnum.POLY_ART_FILL
            )

            else -> emptyArray()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.type == Picture.TYPE_COLOR_BY_NUMBER) {
                // Colour by number has three pages, so a limit of 2 keeps every page built from
                // any position; the other lists have two pages, so 1 is enough.
                mBinding.viewPager.offscreenPageLimit = 2
            } else {
                mBinding.viewPager.offscreenPageLimit = 1
            }
        }
        mBinding.viewPager.adapter = TutorialAdapter(this, data)
        mBinding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

        if (openPicture) {
            mBinding.close.visibility = View.INVISIBLE
            // Mark the tutorial of this picture type as seen
            val tutorial = GlobalVar.Tutorial.value
            // Each type owns one bit of the stored mask; e.g. a type of 3 gives flag 8. The value
            // is written only while that bit is still clear.
            val flag = 1 shl type
            if (tutorial and flag != flag) {
                GlobalVar.Tutorial.value = tutorial or flag
            }
        } else {
            mBinding.close.setOnClickListener(this)
        }
        mBinding.next.setOnClickListener(this)
        // With no pages this acts like the final next tap at once: nextIndex 1 is not below size
        // 0, so the picture opens or the screen goes back.
        if (data.isEmpty()) onClick(mBinding.next)
    }

    override fun onClick(v: View?) {
        when (v) {
            mBinding.close -> {
                onBackPressed()
            }
            mBinding.next -> {
                // E.g. three pages at item 2: nextIndex 3 is not below 3, so the pager is left and
                // the end-of-tutorial branch runs.
                val nextIndex = mBinding.viewPager.currentItem + 1
                if (nextIndex < data.size) {
                    mBinding.viewPager.setCurrentItem(nextIndex, true)
                } else if (openPicture) {
                    val clazz: Class<*> = when (type) {
                        Picture.TYPE_COLOR_BY_NUMBER -> {
                            // These counters rise every time this branch runs, not only when the
                            // tutorial bit is first set.
                            ++GlobalVar.BOMB.value
                            ++GlobalVar.BUCKET.value
                            AdjustEnum.EVENT1.trackEvent()
                            ColorByNumberActivity::class.java
                        }
                        Picture.TYPE_DOT_TO_DOT -> {
                            GlobalVar.TIP.value += 2
                            AdjustEnum.EVENT2.trackEvent()
                            Dot2DotActivity::class.java
                        }
                        Picture.TYPE_CROSS_STITCH -> CrossStitchActivity::class.java
                        Picture.TYPE_POLY_ART -> {
                            GlobalVar.TIP.value += 2
                            AdjustEnum.EVENT3.trackEvent()
                            PolyArtActivity::class.java
                        }
                        Picture.TYPE_NO_PAINT -> NoPaintActivity::class.java
                        Picture.TYPE_NO_DIAMOND -> NoDiamondActivity::class.java
                        else -> return
                    }
                    // Every extra of this intent, type and open_pic included, is passed on, so the
                    // target receives the same picture data.
                    startActivity(Intent(this, clazz).apply {
                        putExtras(intent)
                    })
                    // Finishing drops the tutorial from the back stack, so back from the picture
                    // does not return here.
                    finish()
                } else {
                    onBackPressed()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mBinding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun onBackPressed() {
        // While a picture is pending back does nothing, and close has no listener, so the screen
        // can only be left through next.
        if (!openPicture) super.onBackPressed()
    }

    /**
     * Initialised at construction, before onCreate registers it, even though it is declared below.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            mBinding.indicator.onItemSelected(position, data.size)
            // Matches onClick: on the last page next leaves the tutorial, so the label switches to
            // tutorial_know.
            mBinding.nextText.setText(if (position != data.size - 1) R.string.tutorial_next else R.string.tutorial_know)
        }
    }
}
