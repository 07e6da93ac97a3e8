/*
 * Hosts a swipeable content pager of picture categories, paired with a title strip and a colour
 * background that follow it. PageChangeCallback turns each content scroll into a fake drag of the
 * non-interactive title pager and a colour blend on the host activity's background, while
 * transformPage scales and fades the title pages. Picture clicks go either straight to a module
 * activity or through ContinueImgDialog, whose result comes back through onDialogClick. While bit
 * 0x04 of GlobalVar.OptTutorial is clear, an overlay blocks paging and clicks until a notified
 * value sets that bit.
 */
package com.ixtafen.numbers.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.MainActivity
import com.ixtafen.numbers.activity.TutorialActivity
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.databinding.FragmentSortBinding
import com.ixtafen.numbers.dialog.ContinueImgDialog
import com.ixtafen.numbers.dialog.OnDialogClickListener
import com.ixtafen.numbers.interf.OnItemClickListener
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity
import com.ixtafen.numbers.module.crossstitch.CrossStitchActivity
import com.ixtafen.numbers.module.crossstitch.CrossStitchShareActivity
import com.ixtafen.numbers.module.dot2dot.Dot2DotActivity
import com.ixtafen.numbers.module.dot2dot.Dot2DotShareActivity
import com.ixtafen.numbers.module.nodiamond.NoDiamondActivity
import com.ixtafen.numbers.module.nodiamond.NoDiamondShareActivity
import com.ixtafen.numbers.module.nopaint.NoPaintActivity
import com.ixtafen.numbers.module.nopaint.NoPaintShareActivity
import com.ixtafen.numbers.module.polyart.PolyArtActivity
import com.ixtafen.numbers.module.polyart.PolyArtShareActivity
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.recycler.adapter.SortPagerAdapter
import com.ixtafen.numbers.recycler.adapter.TitlePagerAdapter
import com.ixtafen.numbers.util.AppInfoUtil
import kotlin.math.abs

class SortFragment: Fragment(), OnItemClickListener<Picture>, ViewPager2.PageTransformer, OnDialogClickListener, OnValueChangeListener<Int> {

    private lateinit var mBinding: FragmentSortBinding
    /**
     * Set from the screen width in onViewCreated and used as the page width in onPageScrolled; it
     * stays 0 until the view exists, which activityDialogConfirmedCall checks.
     */
    private var pagerWidth = 0
    /**
     * True while the collect overlay is shown; it blocks item clicks, title clicks and swiping,
     * and controls MainActivity.lockPage in onResume and onPause.
     */
    private var showCollectTutorial = false
    private val pageChangeCallback = PageChangeCallback()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentSortBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * The content pager must have no more pages than COLORS has entries, because its current
     * position indexes COLORS directly.
     */
    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = context?:view.context
        mBinding.viewPager.adapter = SortPagerAdapter(context, this)
        mBinding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        changePagerTouchSlop()

        // Tapping a title moves the content pager, and the title strip then follows through the
        // page callback; taps are ignored while the overlay is shown.
        val adapter = TitlePagerAdapter(context, titles).apply {
            setClickListener { _, position, _ ->
                if(showCollectTutorial) return@setClickListener
                mBinding.viewPager.currentItem = position
            }
        }
        mBinding.titlePager.adapter = adapter
        mBinding.titlePager.setPageTransformer(this)
        mBinding.titlePager.offscreenPageLimit = 3
        // Users cannot swipe the title strip; it moves only by fake drags driven from the content
        // pager.
        mBinding.titlePager.isUserInputEnabled = false

        pagerWidth = context.resources.displayMetrics.widthPixels

        checkCollectLottie()
    }

    // Lowers the touch slop of ViewPager2's internal RecyclerView via reflection
    private fun changePagerTouchSlop() {
        try {
            val field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            field.isAccessible = true
            val mRecyclerView = field.get(mBinding.viewPager) as? RecyclerView?:return
            mRecyclerView.setScrollingTouchSlop(10)
        } catch (e: Exception) {
        }
    }

    /**
     * pagerWidth is nonzero only after onViewCreated has run, so the binding exists before the
     * overlay is touched.
     */
    fun activityDialogConfirmedCall() {
        if(pagerWidth!=0) {
            checkCollectLottie()
        }
    }

    /**
     * Disables swiping at both the pager and the adapter, then registers for value changes so
     * onValueChange can undo this once bit 0x04 is set.
     */
    private fun checkCollectLottie() {
        if (GlobalVar.OptTutorial.value and 0x04 == 0) {
            val context = context?:return
            val isPad = AppInfoUtil.isPad(context)
            if(isPad) {
                mBinding.optLottie.layoutParams.run {
                    this as ConstraintLayout.LayoutParams
                    matchConstraintPercentWidth = 0.33f
                }
            }
            mBinding.optLottie.visibility = View.VISIBLE
            mBinding.tipText.visibility = View.VISIBLE
            mBinding.optLottie.playAnimation()
            showCollectTutorial = true
            mBinding.viewPager.isUserInputEnabled = false
            (mBinding.viewPager.adapter as SortPagerAdapter).scrollable = false
            GlobalVar.OptTutorial.valueNotifier.addListener(this)
        }
    }

    /**
     * Runs on each OptTutorial change but acts only while the overlay is shown and the new value
     * has bit 0x04 set, reversing every step of checkCollectLottie.
     */
    override fun onValueChange(value: Int, tag: Any, vararg extras: Any) {
        if(showCollectTutorial && value and 0x04 != 0) {
            GlobalVar.OptTutorial.valueNotifier.removeListener(this)
            mBinding.optLottie.cancelAnimation()
            mBinding.optLottie.visibility = View.GONE
            mBinding.tipText.visibility = View.GONE
            showCollectTutorial = false
            mBinding.viewPager.isUserInputEnabled = true
            (mBinding.viewPager.adapter as SortPagerAdapter).scrollable = true
            (activity as? MainActivity)?.lockPage = false
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.mBinding?.colorfulBg?.setColors(COLORS[mBinding.viewPager.currentItem])
        if(showCollectTutorial) {
            (activity as? MainActivity)?.lockPage = true
        }
    }

    override fun onPause() {
        super.onPause()
        if(showCollectTutorial) {
            (activity as? MainActivity)?.lockPage = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBinding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        GlobalVar.OptTutorial.valueNotifier.removeListener(this)
    }

    /**
     * A View in the first extra argument is passed to the dialog as a cached image; without a
     * recent work id or an attached view, the module opens directly.
     */
    override fun onItemClick(data: Picture, position: Int, vararg args: Any?) {
        val activity = activity?:return
        if(showCollectTutorial) return
        val view = view
        val cacheImage = if(args.isNotEmpty() && args.first() is View) args.first() as View else null
        if (data.recentId == null || view == null) {
            launchModule(data)
        } else {
            ContinueImgDialog(activity, view)
                .setPicture(data, cacheImage)
                .setOnClickListener(this)
                .show()
        }
    }

    /**
     * Opens the type's module, or TutorialActivity if the tutorial bit for that type is unset. wid
     * overrides the picture's recent work, and newWork suppresses passing any work id.
     */
    private fun launchModule(pic: Picture, wid: Long? = null, newWork: Boolean = false) {
        val activity = activity?:return
        val workId = wid ?: pic.recentId
        // The tutorial bit for a type t is 1 shl t; for t = 2, the mask is 4, and a Tutorial value
        // of 0b0011 gives 0 != 4, so the tutorial is shown.
        val showTutorial = GlobalVar.Tutorial.value and (1 shl pic.type) != 1 shl pic.type
        val intent = if (showTutorial) {
            Intent(activity, TutorialActivity::class.java)
        } else {
            when (pic.type) {
                Picture.TYPE_COLOR_BY_NUMBER -> Intent(activity, ColorByNumberActivity::class.java)
                Picture.TYPE_CROSS_STITCH -> Intent(activity, CrossStitchActivity::class.java)
                Picture.TYPE_DOT_TO_DOT -> Intent(activity, Dot2DotActivity::class.java)
                Picture.TYPE_NO_PAINT -> Intent(activity, NoPaintActivity::class.java)
                Picture.TYPE_NO_DIAMOND -> Intent(activity, NoDiamondActivity::class.java)
                Picture.TYPE_POLY_ART -> Intent(activity, PolyArtActivity::class.java)
                else -> return
            }
        }
        intent.putExtra("open_pic", pic.id)
        // The tutorial receives the type but never a work id; an unknown type has already returned
        // without launching anything.
        if (showTutorial) {
            intent.putExtra("type", pic.type)
        } else if (workId != null && !newWork) {
            intent.putExtra("open_work", workId)
        }
        (activity as MainActivity).startActivity(intent)
    }

    private fun launchShare(pic: Picture, wid: Long? = null) {
        val activity = activity?:return
        // Sharing needs an existing work, so without either id nothing is launched.
        val workId = wid ?: pic.recentId ?: return
        val intent = when (pic.type) {
            Picture.TYPE_COLOR_BY_NUMBER -> Intent(activity, ColorByNumberShareActivity::class.java)
            Picture.TYPE_CROSS_STITCH -> Intent(activity, CrossStitchShareActivity::class.java)
            Picture.TYPE_DOT_TO_DOT -> Intent(activity, Dot2DotShareActivity::class.java)
            Picture.TYPE_NO_PAINT -> Intent(activity, NoPaintShareActivity::class.java)
            Picture.TYPE_NO_DIAMOND -> Intent(activity, NoDiamondShareActivity::class.java)
            Picture.TYPE_POLY_ART -> Intent(activity, PolyArtShareActivity::class.java)
            else -> return
        }
        intent.putExtra("open_pic", pic.id)
        intent.putExtra("open_work", workId)
        startActivity(intent)
    }

    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        // Only these four actions are handled, and only when the first argument is a Picture;
        // every call returns true either way.
        if (which == OnDialogClickListener.CONTINUE_DELETE || which == OnDialogClickListener.CONTINUE_NEW || which == OnDialogClickListener.CONTINUE_WORK || which == OnDialogClickListener.CONTINUE_SHARE) {
            if (args.isNotEmpty() && args.first() is Picture) {
                val pic = args.first() as Picture
                when (which) {
                    // delete the work
                    OnDialogClickListener.CONTINUE_DELETE -> {
                        WorkService().deleteWork(pic)
                    }
                    // start a new work
                    OnDialogClickListener.CONTINUE_NEW -> {
                        launchModule(pic, null, true)
                    }
                    // continue the recent work
                    OnDialogClickListener.CONTINUE_WORK -> {
                        launchModule(pic)
                    }
                    // share the recent work
                    OnDialogClickListener.CONTINUE_SHARE -> {
                        launchShare(pic)
                    }
                }
            }
        }
        return true
    }

    /**
     * Keeps the title strip and background in step with the content pager; lastOffset holds the
     * previous absolute scroll position in pixels.
     */
    inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        private var lastOffset = 0

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // At rest, the page's own colours are used; mid-scroll, they are blended with the next
            // page's colours by the offset fraction, and the last page has no next one to blend.
            if (positionOffset == 0f) {
                (activity as? MainActivity)?.mBinding?.colorfulBg?.setColors(COLORS[position])
            } else {
                if (position < COLORS.size - 1) {
                    (activity as? MainActivity)?.mBinding?.colorfulBg?.setColors(
                        COLORS[position],
                        COLORS[position + 1],
                        positionOffset
                    )
                }
            }
            // Absolute position is the page index times the page width plus the pixel offset. With
            // a width of 1080, moving from 0 to position 0 with offset 540 gives a delta of 0 -
            // 540 = -540 pixels for the title drag.
            val offset = (position * pagerWidth + positionOffsetPixels)
            val delta = lastOffset - offset
            lastOffset = offset
            // A fake drag must already be active for this to move the strip, which
            // onPageScrollStateChanged arranges.
            mBinding.titlePager.fakeDragBy(delta.toFloat())
        }

        /**
         * Begins a fake drag when scrolling starts, whether dragging or settling, and ends it at
         * idle, so every scroll sequence is bracketed by exactly one fake drag.
         */
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                if (mBinding.titlePager.isFakeDragging) {
                    mBinding.titlePager.endFakeDrag()
                }
            } else if (state == ViewPager2.SCROLL_STATE_DRAGGING || state == ViewPager2.SCROLL_STATE_SETTLING) {
                if (!mBinding.titlePager.isFakeDragging) {
                    mBinding.titlePager.beginFakeDrag()
                }
            }
        }

        override fun onPageSelected(position: Int) {
            // Publishes the selected page's colours into slot 1 of MainActivity.COLORS, which
            // other code can read.
            MainActivity.COLORS[1] = COLORS[position]
        }

    }

    /**
     * Only the visible neighbours in [-1, 1] are changed; pages farther out keep their last
     * transform.
     */
    override fun transformPage(page: View, position: Float) {
        if (-1 <= position && position <= 1) {
            //position [-1,0] Left | [0,1] Right
            val scaleFactor = 1 - 0.22f * abs(position)
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
            page.alpha = 1 - 0.7f * abs(position)
            // This pulls neighbours inward by 4/7 of the screen width per page; on a 1080-pixel
            // screen, a page at position 1 shifts by about -617 pixels, so the titles sit closer
            // together.
            page.translationX = -position * page.context.resources.displayMetrics.widthPixels * 4 / 7
        }
    }

    companion object {
        /**
         * There is one colour triple per content page, indexed by pager position; each triple is
         * passed to the background as a whole.
         */
        val COLORS = arrayOf(
            intArrayOf(Color.parseColor("#836BEE"),Color.parseColor("#836BEE"),Color.parseColor("#836BEE")),
            intArrayOf(Color.parseColor("#EE64B2"),Color.parseColor("#EE64B2"),Color.parseColor("#EE64B2")),
            intArrayOf(Color.parseColor("#FE6F74"),Color.parseColor("#FE6F74"),Color.parseColor("#FE6F74")),
        )

        /**
         * These are title string resources, one per page, in the same order as COLORS.
         */
        val titles = intArrayOf(
            R.string.module_color_by_number,
            R.string.module_dot2dot,
            R.string.module_poly_art,
        )
    }
}
