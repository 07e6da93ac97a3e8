/*
 * Hosts the main screen, which has tab buttons over a `ViewPager2` that the user cannot swipe, so
 * pages change only through tab clicks. A tab index maps to a pager page through `page = tab - 1`.
 * `PageChangeCallback` keeps the other tabs' Lottie icons reset and sets the background colours
 * from `COLORS`. `onCreate` also sets up billing, ads, the launch flow, remote config and an
 * Adjust event. Dialog callbacks and result flags are routed from here to the rating, feedback,
 * interstitial and fragment handlers.
 */
package com.ixtafen.numbers.activity

import android.animation.Animator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.adjust.sdk.Adjust
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.billing.BillingHelperGoogle
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.base.MusicActivity
import com.ixtafen.numbers.ad.AdNotifier
import com.ixtafen.numbers.ad.Interstitial
import com.ixtafen.numbers.databinding.ActivityMainBinding
import com.ixtafen.numbers.dialog.OnDialogClickListener
import com.ixtafen.numbers.dialog.RateDialog
import com.ixtafen.numbers.enums.AdjustEnum
import com.ixtafen.numbers.enums.Commodity
import com.ixtafen.numbers.fragment.ExploreFragment
import com.ixtafen.numbers.fragment.MineFragment
import com.ixtafen.numbers.fragment.SettingFragment
import com.ixtafen.numbers.fragment.SortFragment
import com.ixtafen.numbers.helper.PopupVideo
import com.ixtafen.numbers.helper.TimerHelper
import com.ixtafen.numbers.interf.ImpAnimatorListener
import com.ixtafen.numbers.interf.OnDialogConfirmedListener
import com.ixtafen.numbers.widget.ColorfulBgView
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.ixtafen.util.IntentUtil
import com.ixtafen.util.MemoryHandler
import com.ixtafen.util.VersionInfo
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlin.math.abs
import kotlin.system.exitProcess

class MainActivity : MusicActivity(), View.OnClickListener,
    ViewPager2.PageTransformer, OnDialogClickListener, OnDialogConfirmedListener {
    lateinit var mBinding: ActivityMainBinding
    /**
     * While true, `onClick` ignores every tab press.
     */
    var lockPage: Boolean = false
    /**
     * Time in milliseconds of the last back press that showed the exit toast; `canFinish` compares
     * against it.
     */
    private var exitTime: Long = 0L
    private lateinit var homeAdapter: HomePagerAdapter
    /**
     * Held in a field so that the same instance can be unregistered in `onDestroy`.
     */
    private val pageChangeCallback = PageChangeCallback()

    /**
     * Each `COLORS` entry is a colour triple for `ColorfulBgView`, indexed by tab: 0 explore, 1
     * sort, 2 mine, 3 advanced.
     */
    companion object {
        private val EXPLORE_COLORS =
            intArrayOf(Color.parseColor("#539DE8"), Color.parseColor("#539DE8"), Color.parseColor("#539DE8"))
        private var SORT_COLORS = SortFragment.COLORS[0]
        private val MINE_COLORS =
            intArrayOf(Color.WHITE, Color.WHITE, Color.WHITE)
        private val ADVANCED_COLORS =
            intArrayOf(Color.WHITE, Color.WHITE, Color.WHITE)
        val COLORS = arrayOf(EXPLORE_COLORS, SORT_COLORS, MINE_COLORS, ADVANCED_COLORS)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BillingHelperGoogle.build(this, Commodity.skuValues())

        mBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        homeAdapter = HomePagerAdapter(this)
        mBinding.viewPager.adapter = homeAdapter
        mBinding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        mBinding.viewPager.isUserInputEnabled = false
        // With a limit of 4, all three pages stay created instead of being rebuilt when they leave
        // the screen.
        mBinding.viewPager.offscreenPageLimit = 4
        mBinding.viewPager.setPageTransformer(this)
        mBinding.explore.setOnClickListener(this)
        mBinding.sort.setOnClickListener(this)
        mBinding.mine.setOnClickListener(this)
        mBinding.advanced.setOnClickListener(this)
        // The sort icon starts fully played because page 0 is the sort tab (tab 1).
        mBinding.sortLottie.progress = 1f
        ads.adListener = AdNotifier
        // When the callback reports `diedOnPoly` as false, the activity finishes and the whole
        // process exits.
        sdkX.launchFlow(this) { _: LaunchAction, diedOnPoly: Boolean ->
            if (!diedOnPoly) {
                finish()
                exitProcess(0)
            }
        }
        initRemoteConfig()
        AdjustEnum.EVENT0.trackEvent()
        window.setBackgroundDrawableResource(R.color.white)
        if (VersionInfo.DEBUG) {
            MemoryHandler.postDelayed({ ads.showDebugger(this) }, 2000)
        }
    }

    override fun onClick(v: View?) {
        if (lockPage) {
            return
        }
        when (v) {
            mBinding.explore -> {
                playLottieAnimation(mBinding.exploreLottie, 0)
            }
            mBinding.sort -> {
                playLottieAnimation(mBinding.sortLottie, 1)
            }
            mBinding.mine -> {
                playLottieAnimation(mBinding.mineLottie, 2)
            }
            mBinding.advanced -> {
                playLottieAnimation(mBinding.advancedLottie, 3)
            }
            else -> {
            }
        }
    }

    /**
     * Switches to page `pos - 1` and plays the tab icon. The switch animates only when the target
     * page is next to the current one. For example, from page 0, mine (pos 2, page 1) scrolls
     * smoothly, while advanced (pos 3, page 2) jumps straight there.
     */
    private fun playLottieAnimation(lottieView: LottieAnimationView, pos: Int) {
        if (mBinding.viewPager.currentItem == pos - 1) {
            return
        }
        mBinding.viewPager.setCurrentItem(pos - 1, abs(pos - 1 - mBinding.viewPager.currentItem) == 1)
        lottieView.addAnimatorListener(object : ImpAnimatorListener() {
            // If another page was chosen while the animation ran, the icon is rewound so it does
            // not stay highlighted.
            override fun onAnimationEnd(animation: Animator) {
                if (mBinding.viewPager.currentItem != pos - 1) {
                    lottieView.progress = 0f
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                lottieView.progress = 0f
            }
        })
        lottieView.playAnimation()
    }

    /**
     * Every dialog event counts as handled, including `which` values that no branch matches.
     */
    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        when (which) {
            OnDialogClickListener.RATE -> {
                IntentUtil.gotoMarket(this, VersionInfo.APPLICATION_ID)
            }
            OnDialogClickListener.FEEDBACK -> {
                IntentUtil.feedback(
                    this, getString(R.string.feedback_email), getString(R.string.app_name),
                    VersionInfo.VERSION_NAME
                )
            }
        }
        return true
    }

    /**
     * Passes the confirmation to each explore or sort fragment currently attached to the fragment
     * manager; other fragments are skipped.
     */
    override fun OnDialogConfirmed() {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is ExploreFragment) {
                fragment.activityDialogConfirmedCall()
            } else if (fragment is SortFragment) {
                fragment.activityDialogConfirmedCall()
            }
        }
    }

    override fun handleActivityResult(): Boolean {
        // The rate flag is checked first, so when both flags are set only the rate dialog is
        // shown. The method returns false in every branch.
        if (hasResultFlag(RESULT_SHOW_RATE)) {
            RateDialog(this).setOnClickListener(this).show()
        } else if (hasResultFlag(RESULT_CHANGE_WORK)) {
            Interstitial.PAGE_SWITCH.showAd(this, true)
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        Adjust.onResume()
    }

    override fun onPause() {
        super.onPause()
        Adjust.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mBinding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        TimerHelper.Timer?.release()
    }

    /**
     * Gives a shrink-and-fade in place: `translationX` cancels the pager's horizontal offset. For
     * example, at position 0.5 the scale is 0.89 and the alpha is 0.5, and the page is shifted
     * back by half the screen width.
     */
    override fun transformPage(page: View, position: Float) {
        if (position > -1 && position < 1) {
            val scale = 1 - 0.22f * abs(position)
            page.scaleX = scale
            page.scaleY = scale
            page.alpha = 1 - abs(position)
            page.translationX = -position * page.context.resources.displayMetrics.widthPixels

        } else {
            // Pages outside the visible range get their default transform back, so recycled views
            // do not keep earlier values.
            page.scaleX = 1f
            page.scaleY = 1f
            page.alpha = 1f
            page.translationX = 0f
        }
    }

    inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {

        /**
         * `pos` is the tab index of the selected page. The other tabs' icons are cancelled if they
         * are playing, otherwise rewound to 0.
         */
        override fun onPageSelected(position: Int) {
            val pos = position + 1
            val lotties = arrayOf(
                mBinding.exploreLottie, mBinding.sortLottie,
                mBinding.mineLottie, mBinding.advancedLottie
            )
            for (i in lotties.indices) {
                val lottie = lotties[i]
                if (i != pos) {
                    if (lottie.isAnimating) {
                        lottie.cancelAnimation()
                    } else {
                        lottie.progress = 0f
                    }
                }
            }
            // Page 1 (mine) is skipped here. For any other page, the colour triple at tab index
            // `currentItem + 1` is applied.
            if (mBinding.viewPager.currentItem != 1) {
                mBinding.colorfulBg.setColors(COLORS[mBinding.viewPager.currentItem + 1])
            }
        }

        /**
         * When the pager has settled (offset 0) on page 0, the sort colours are applied. When
         * `pos` is 0 and the pager is mid-scroll, `COLORS[0]` is blended into `COLORS[1]` by
         * `positionOffset`.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val pos = position + 1
            if (positionOffset == 0f) {
                if (pos < 2) {
                    mBinding.colorfulBg.setColors(COLORS[pos])
                }
            } else {
                if (pos == 0) {
                    mBinding.colorfulBg.setColors(COLORS[pos], COLORS[pos + 1], positionOffset)
                }
            }
        }

    }

    inner class HomePagerAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {

        /**
         * Three pages, created by `createFragment` at tab index `position + 1`: 1 sort, 2 mine,
         * and anything else the setting fragment.
         */
        override fun getItemCount(): Int {
            return 3
        }

        override fun createFragment(position: Int): Fragment {
            return when (position + 1) {
                0 -> {
                    ExploreFragment()
                }
                1 -> {
                    SortFragment()
                }
                2 -> {
                    MineFragment()
                }
                else -> {
                    SettingFragment()
                }
            }
        }
    }

    /**
     * Double back press to exit. A first press at time t shows the toast and returns false.
     * Another press at t+1500 returns true, while one at t+2500 shows the toast again.
     */
    override fun canFinish(): Boolean {
        val time = System.currentTimeMillis()
        return if (time - exitTime > 2000) {
            Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show()
            exitTime = time
            false
        } else {
            true
        }
    }

    /**
     * Remote config fetches at most once per hour (3600 s) and falls back to the XML defaults.
     * `PopupVideo` is built right away from the values already available, then rebuilt after each
     * successful fetch-and-activate.
     */
    @Suppress("SpellCheckingInspection")
    private fun initRemoteConfig() {
        Firebase.remoteConfig.apply {
            setConfigSettingsAsync(remoteConfigSettings {
                minimumFetchIntervalInSeconds = 60 * 60
            })
            setDefaultsAsync(R.xml.remote_config_defaults)
        }
        PopupVideo.build()
        Firebase.remoteConfig.fetchAndActivate().addOnSuccessListener {
            PopupVideo.build()
        }
    }

}
