/*
 * Runs a single picture puzzle screen: it loads the picture and any saved work named in the launch
 * intent, saves progress off the main thread, and manages the tool counters and the ads around the
 * game. Subclasses draw the game and supply the preview bitmap and the serialized progress that
 * save writes into the work row and its image files. One Handler on the main looper drives the
 * rest: the finish animation, leaving the screen, and a timed "watch an ad for a reward" popup
 * that slides in, counts down ten seconds and returns 30 seconds later. The save executor,
 * isBackPressed and saved together make sure back presses, finishes and auto saves do not overlap.
 */
package com.ixtafen.numbers.activity.base

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.billing.BillingHelperGoogle
import com.ixtafen.img_loader.ImageLoader
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.numbers.R
import com.ixtafen.numbers.activity.PremiumActivity
import com.ixtafen.numbers.ad.AdListener
import com.ixtafen.numbers.ad.AdNotifier
import com.ixtafen.numbers.ad.Banner
import com.ixtafen.numbers.ad.RewardVideo
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.model.Work
import com.ixtafen.numbers.database.service.PictureService
import com.ixtafen.numbers.database.service.WorkService
import com.ixtafen.numbers.dialog.OnDialogClickListener
import com.ixtafen.numbers.dialog.PropDialog
import com.ixtafen.numbers.dialog.SettingDialog
import com.ixtafen.numbers.enums.AdjustEnum
import com.ixtafen.numbers.enums.Music
import com.ixtafen.numbers.helper.PopupVideo
import com.ixtafen.numbers.interf.ImpAnimatorListener
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberActivity
import com.ixtafen.numbers.module.colorbynumber.ColorByNumberShareActivity
import com.ixtafen.numbers.module.crossstitch.CrossStitchShareActivity
import com.ixtafen.numbers.module.dot2dot.Dot2DotActivity
import com.ixtafen.numbers.module.dot2dot.Dot2DotShareActivity
import com.ixtafen.numbers.module.nodiamond.NoDiamondShareActivity
import com.ixtafen.numbers.module.nopaint.NoPaintShareActivity
import com.ixtafen.numbers.module.polyart.PolyArtActivity
import com.ixtafen.numbers.module.polyart.PolyArtShareActivity
import com.ixtafen.numbers.notifier.addWork
import com.ixtafen.numbers.notifier.updateWork
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.numbers.notifier.Setting
import com.ixtafen.numbers.util.AppInfoUtil
import com.ixtafen.numbers.util.FileUtil
import com.ixtafen.numbers.widget.CircleProgressBar
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.shared_preferences.SharedPreferencesUtil

import java.io.File
import java.util.concurrent.Executors

/**
 * 游戏基础页面
 *
 */
abstract class BaseGameActivity : SDKActivity(), View.OnClickListener, Handler.Callback, OnDialogClickListener, AdListener {

    /**
     * FINISH is a Handler message code, while AUTO_SAVE through FINISH_SAVE are save types; they
     * share numbers, but save types are only compared inside save.
     */
    companion object {
        const val FINISH = 1
        const val AUTO_SAVE = 1
        const val USER_SAVE = 2
        const val BACK_SAVE = 3
        const val NO_AD_SAVE = 4
        const val FINISH_SAVE = 5

        /**
         * Handler message codes read by handleMessage.
         */
        const val BACK = 2
        const val SHOW_WATCH_AD = 3
        const val CHECK_VIDEO_STATE = 4
        const val CANCEL_AD = 5
        const val DELAY_AD = 6

        /**
         * Reward video kinds; showVideoBanner chooses among the three popup kinds in bucket, bomb,
         * tip order to pick the popup icon.
         */
        const val VIDEO_FOR_TIP = 1
        const val VIDEO_FOR_BUCKET = 2
        const val VIDEO_FOR_BOMB = 3
        const val VIDEO_FOR_MUSIC = 4
        const val VIDEO_FOR_POPUP_TIP = 5
        const val VIDEO_FOR_POPUP_BUCKET = 6
        const val VIDEO_FOR_POPUP_BOMB = 7

        /**
         * Shared by every game screen, so the popup's reward rotates across screens; it moves
         * forward only after a rewarded popup video and is read modulo 3.
         */
        private var videoTypeIndex = 0

        /** Saves run one at a time: they share the work row, its files and the preview bitmap. */
        private val saveExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * Set by a back press or a finish save and cleared only when the finish animation ends; while
     * set, further back presses and finish saves are ignored.
     */
    private var isBackPressed = false

    /**
     * The sliding reward popup; setContentView requires it, and the popup code reads its
     * visibility to know whether it is on screen.
     */
    protected lateinit var watchAdView: View
    private var tipText:TextView? = null
    private var bucketText:TextView? = null
    private var bombText:TextView? = null

    lateinit var picture: Picture
        protected set
    protected var work:Work? = null
    /**
     * Main-looper handler whose messages go to handleMessage; saves on the background thread post
     * their UI work through it.
     */
    protected var mHandler = Handler(Looper.getMainLooper(), this)

    /**
     * True when nothing needs saving; a save sets it to true as soon as it starts running.
     */
    var saved = true

    /**
     * Wires every shared button that the layout has, since findViewById may return null, and
     * caches the three counter labels.
     */
    override fun setContentView(view: View) {
        super.setContentView(view)
        view.findViewById<View>(R.id.back)?.setOnClickListener(this)
        view.findViewById<View>(R.id.done)?.setOnClickListener(this)
        view.findViewById<View>(R.id.setting)?.setOnClickListener(this)
        view.findViewById<View>(R.id.bucket)?.setOnClickListener(this)
        view.findViewById<View>(R.id.bomb)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tip)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tip)?.setOnClickListener(this)
        view.findViewById<View>(R.id.watch_ad)?.setOnClickListener(this)

        bucketText = view.findViewById(R.id.bucket_tip)
        bombText = view.findViewById(R.id.bomb_tip)
        tipText = view.findViewById(R.id.tip_tip)
        // Pushes the current counter values through the listener so the labels are right before
        // any change arrives.
        valueChangeListener.onValueChange(GlobalVar.BUCKET.value, GlobalVar.BUCKET.valueNotifier)
        valueChangeListener.onValueChange(GlobalVar.BOMB.value, GlobalVar.BOMB.valueNotifier)
        valueChangeListener.onValueChange(GlobalVar.TIP.value, GlobalVar.TIP.valueNotifier)
        // The layout must contain a watch_ad view, or this line throws.
        watchAdView = view.findViewById(R.id.watch_ad)!!
    }

    /**
     * getPreviewBitmap renders the finished-looking image at the requested size; getByteData
     * serializes the game progress under the given tag, which save always derives from the work's
     * creation time.
     */
    abstract fun getPreviewBitmap(width: Int, height: Int): Bitmap?
    abstract fun getByteData(tag: String): ByteArray?
    open fun onBottomBannerChange(height: Float) {}
    /**
     * Called only when the matching counter is above zero; otherwise onClick offers the purchase
     * dialog instead.
     */
    open fun onClickTipTool() {}
    open fun onClickBombTool() {}
    open fun onClickBucketTool() {}

    /**
     * Registration paired with removal in onDestroy, so the labels follow counter changes made
     * anywhere in the app.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GlobalVar.BUCKET.valueNotifier.addListener(valueChangeListener)
        GlobalVar.BOMB.valueNotifier.addListener(valueChangeListener)
        GlobalVar.TIP.valueNotifier.addListener(valueChangeListener)
    }

    /**
     * Returns false when the screen cannot open, and the caller should stop setting up. On success
     * picture is set, and work is set too when a matching work was requested. A missing "open_pic"
     * extra reads as id 0.
     */
    protected fun loadingData():Boolean {
        val picId = intent.getLongExtra("open_pic", 0)
        val pictureService = PictureService()
        val picture = pictureService.load(picId)
        // The picture must exist and its type must match this subclass, e.g. a dot-to-dot picture
        // is only accepted by Dot2DotActivity.
        if (picture == null
            || !when (picture.type) {
                Picture.TYPE_COLOR_BY_NUMBER -> this is ColorByNumberActivity
                Picture.TYPE_DOT_TO_DOT -> this is Dot2DotActivity
                Picture.TYPE_POLY_ART -> this is PolyArtActivity
                else -> false
        }) {
            // Posted so that finishing runs after the current lifecycle call has returned.
            mHandler.post { finishWithError() }
            return false
        }

        this.picture = picture
        // The opened flag is written once, the first time the picture is shown.
        if (!picture.isOpened) {
            picture.setOpened()
            PictureService().update(picture)
        }

        // A requested work is ignored unless it belongs to this picture, so a mismatched id starts
        // a new work instead.
        if (intent.hasExtra("open_work")) {
            val workId = intent.getLongExtra("open_work", 0)
            val workService = WorkService()
            val work = workService.load(workId)
            if (work != null && work.picId == picture.id) {
                this.work = work
                // A finished work shows the done button in place of settings; this is posted
                // because the content view may not be set yet.
                if (work.isFinished) {
                    mHandler.post {
                        findViewById<View>(R.id.setting)!!.visibility = View.INVISIBLE
                        findViewById<View>(R.id.done)!!.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Only non-subscribers register for ad events and get the first reward popup, due 30
        // seconds from now.
        if (!BillingHelperGoogle.isSubscribeUser()) {
            AdNotifier.addListener(this)
            showBannerTime = SystemClock.uptimeMillis() + 30_000
            mHandler.sendEmptyMessageAtTime(SHOW_WATCH_AD, showBannerTime)
            if (Banner.hasAd()) {
                mHandler.post {
                    onBottomBannerChange(Banner.height.toFloat())
                    bannerShowing = true
                    Banner.showAd()
                }
            }
        }
        return true
    }

    /**
     * Open so subclasses can widen what counts as saved; save and onBackPressed both decide
     * through it.
     */
    open fun saved(): Boolean {
        return saved
    }

    /**
     * AUTO_SAVE is dropped when nothing changed; every other type always writes. A finish save
     * also shows the finish animation afterwards, and a back save leaves the screen afterwards.
     */
    fun save(saveType: Int = AUTO_SAVE) {
        if (saved() && saveType == AUTO_SAVE)
            return
        // A finish save runs at most once: it sets isBackPressed, so a back press is ignored until
        // the finish animation ends, and the finish flow moves on through the FINISH message.
        if (saveType == FINISH_SAVE) {
            if (isBackPressed)
                return
            isBackPressed = true
        }
        // The check is repeated on the executor because an earlier queued save may already have
        // written this state by the time this one runs.
        saveExecutor.execute {
            if (saved() && saveType == AUTO_SAVE)
                return@execute
            // Set before writing, so edits made while this save runs mark the screen unsaved again
            // and the next auto save picks them up.
            saved = true
            val now = System.currentTimeMillis()
            val workService = WorkService()
            val finalWork: Work
            val path: String
            val thnPath: String
            // First save of this play-through: creates the work row and chooses the file names.
            if (work == null) {
                val type = when (picture.type) {
                    Picture.TYPE_COLOR_BY_NUMBER -> "color_by_number"
                    Picture.TYPE_CROSS_STITCH -> "cross_stitch"
                    Picture.TYPE_DOT_TO_DOT -> "dot2dot"
                    Picture.TYPE_NO_PAINT -> "no_paint"
                    Picture.TYPE_NO_DIAMOND -> "no_diamond"
                    Picture.TYPE_POLY_ART -> "poly_art"
                    else -> { saved = false; return@execute }
                }
                // Files go under the app's private files directory, one work folder per game type,
                // e.g. files/dot2dot/work.
                val root = filesDir.absolutePath + File.separator + type + File.separator + "work"
                val rootFile = File(root)
                if (!rootFile.exists()) {
                    rootFile.mkdirs()
                }

                // Both names come from the same millisecond stamp, e.g. 1700000000000.png and
                // 1700000000000_thn.png, and that stamp also becomes createTime.
                path = rootFile.path + File.separator + now + ".png"
                thnPath = rootFile.path + File.separator + now + "_thn.png"
                finalWork = Work()
                finalWork.createTime = now
                finalWork.lastUpdateTime = now
                finalWork.setPicId(picture.id)
                finalWork.preview = path
                finalWork.thumbnail = thnPath
                // Play time adds the time since the last save or screen start to the playTime
                // carry-over.
                finalWork.useTime = System.currentTimeMillis() - lastTime + playTime
                // The data tag is the creation stamp; the update branch passes createTime, so one
                // work keeps the same tag across saves.
                finalWork.data = getByteData(now.toString())

                if (saveType == FINISH_SAVE) {
                    finalWork.setFinished()
                }

                // Reloaded after insert, so the work kept in the activity carries its id.
                val workId = workService.insert(finalWork)
                val savedWork = workService.load(workId)

                // The picture points at this work as its most recent one, so lists can show its
                // preview.
                picture.recentId = workId
                picture.recentPreview = path
                picture.recentThn = thnPath
                PictureService().update(picture)

                if (savedWork != null) {
                    this.work = savedWork

                    // Notifying listeners is posted to the main thread; the result message tells
                    // the caller a work was added.
                    mHandler.post { addWork(savedWork, picture) }
                    addResultMsg(ResultActivity.ResultMsg.WORK_ADD, id = savedWork.id)
                }
            } else {
                // Later saves reuse the existing preview and thumbnail paths, so the files are
                // overwritten in place.
                finalWork = work!!
                path = finalWork.preview
                thnPath = finalWork.thumbnail
                finalWork.data = getByteData(finalWork.createTime.toString())

                finalWork.lastUpdateTime = now
                finalWork.useTime += System.currentTimeMillis() - lastTime + playTime
                if (saveType == FINISH_SAVE) {
                    finalWork.setFinished()
                }
                workService.update(finalWork)

                // The picture row is written only when it pointed to another work.
                if (picture.recentId != finalWork.id) {
                    picture.recentId = finalWork.id
                    picture.recentPreview = path
                    picture.recentThn = thnPath
                    PictureService().update(picture)
                }

                mHandler.post { updateWork(finalWork, picture) }
                addResultMsg(ResultActivity.ResultMsg.WORK_CHANGE, id = finalWork.id)
            }

            // Starts the next stretch of play-time counting from this save.
            playTime = 0
            lastTime = System.currentTimeMillis()

            // Thumbnail width fits two columns on phones or three on tablets with 18dp gaps; e.g.
            // a 1080px screen at density 3 gives gap 54 and (1080 - 3 * 54) / 2 = 459px.
            val width = resources.displayMetrics.widthPixels
            val interval: Float
            val count: Float
            if (AppInfoUtil.isPad(this)) {
                interval = 18 * resources.displayMetrics.density
                count = ((width - interval * 4) / 3).toInt().toFloat()
            } else {
                interval = 18 * resources.displayMetrics.density
                count = ((width - interval * 3) / 2).toInt().toFloat()
            }
            val thnWidth = count.toInt()
            // The preview is always rendered as a square the width of the screen; if the subclass
            // returns null, nothing after this is done, and saved is set back to false.
            val bitmap = getPreviewBitmap(width, width) ?: run { saved = false; return@execute }
            FileUtil.saveBitmapToFile(bitmap, File(path))
            // Only the latest preview is kept in memory; the previous one is recycled before it is
            // replaced.
            if (tempFinishBitmap != null && !tempFinishBitmap!!.isRecycled)
                tempFinishBitmap!!.recycle()
            tempFinishBitmap = bitmap

            // Only downscaled when wider than the thumbnail; a smaller preview is saved as is.
            val dstBitmap = if (bitmap.width > thnWidth)
                Bitmap.createScaledBitmap(bitmap, thnWidth, thnWidth, true)
            else
                bitmap

            FileUtil.saveBitmapToFile(dstBitmap, File(thnPath))
            ImageLoader.putCache(thnPath, dstBitmap)

            ImageLoader.removeCache(path)
            ImageLoader.removeCache(thnPath)
            addResultMsg(ResultActivity.ResultMsg.PICTURE_CHANGE, id = picture.id)

            // Only finish and back saves have a follow-up: the finish animation one second later,
            // or leaving the screen.
            when (saveType) {
                FINISH_SAVE -> mHandler.sendEmptyMessageDelayed(FINISH, 1_000)
                AUTO_SAVE -> {}
                USER_SAVE -> {}
                NO_AD_SAVE -> {}
                BACK_SAVE -> mHandler.sendEmptyMessage(BACK)
            }
        }
    }

    /**
     * tempFinishBitmap holds the latest saved preview. lastTime and playTime feed a work's
     * useTime, and save resets both.
     */
    private var tempFinishBitmap:Bitmap? = null
    private var lastTime = System.currentTimeMillis()
    private var playTime = 0L
    /**
     * Handles the shared top bar, tool buttons and the reward popup.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.done -> {
                // Done does nothing until a work exists; otherwise it opens the share screen for
                // the picture's type with both ids.
                val workId = work?.id ?: return
                val intent = when (picture.type) {
                    Picture.TYPE_COLOR_BY_NUMBER -> Intent(this, ColorByNumberShareActivity::class.java)
                    Picture.TYPE_CROSS_STITCH -> Intent(this, CrossStitchShareActivity::class.java)
                    Picture.TYPE_DOT_TO_DOT -> Intent(this, Dot2DotShareActivity::class.java)
                    Picture.TYPE_NO_PAINT -> Intent(this, NoPaintShareActivity::class.java)
                    Picture.TYPE_NO_DIAMOND -> Intent(this, NoDiamondShareActivity::class.java)
                    Picture.TYPE_POLY_ART -> Intent(this, PolyArtShareActivity::class.java)
                    else -> return
                }
                val picId: Long = picture.id
                intent.putExtra("open_pic", picId)
                intent.putExtra("open_work", workId)
                startActivity(intent)
            }
            R.id.back -> onBackPressed()
            // Settings need the music helper that MusicActivity holds; without it the tap is
            // ignored.
            R.id.setting -> {
                val musicsHelper = MusicActivity.musicsHelper ?: return
                SettingDialog(this, musicsHelper).setOnClickListener(this).show()
            }
            // Each tool runs the subclass hook while its counter is positive, otherwise it opens a
            // dialog for getting more of it.
            R.id.bomb -> {
                if (GlobalVar.BOMB.value > 0) {
                    onClickBombTool()
                } else {
                    PropDialog(this).setType(PropDialog.BOMB).setOnClickListener(this).show()
                }
            }
            R.id.bucket -> {
                if (GlobalVar.BUCKET.value > 0) {
                    onClickBucketTool()
                } else {
                    PropDialog(this).setType(PropDialog.BUCKET).setOnClickListener(this).show()
                }
            }
            R.id.tip -> {
                if (GlobalVar.TIP.value > 0) {
                    onClickTipTool()
                } else {
                    PropDialog(this).setType(PropDialog.TIP).setOnClickListener(this).show()
                }
            }
            // Uses the same rotation as showVideoBanner, so the reward matches the icon on the
            // popup: 0 bucket, 1 bomb, 2 tip.
            R.id.watch_ad -> {
                // This local copy is the one captured by the callback; the shared index is moved
                // forward explicitly through Companion.
                val videoTypeIndex = (videoTypeIndex % 3)
                val video = when (videoTypeIndex) {
                    0 -> RewardVideo.POPUP_BUCKET
                    1 -> RewardVideo.POPUP_BOMB
                    else -> RewardVideo.POPUP_TIP
                }

                // showAd returns true when a video actually starts. Its callback clears the
                // playing flag, and on a reward adds the popup's rewardCount on the main thread.
                if (video.showAd { adResult ->
                        isVideoPlaying = false
                        if (adResult == AdResult.REWARD) {
                            mHandler.post {
                                when (videoTypeIndex) {
                                    0 -> {
                                        GlobalVar.BUCKET.value += rewardCount
                                        Adjust.trackEvent(AdjustEvent("9puobp"))
                                        // Moves the rotation on, so the next popup offers the next
                                        // tool.
                                        ++Companion.videoTypeIndex
                                    }
                                    1 -> {
                                        GlobalVar.BOMB.value += rewardCount
                                        Adjust.trackEvent(AdjustEvent("c424m9"))
                                        ++Companion.videoTypeIndex
                                    }
                                    else -> {
                                        GlobalVar.TIP.value += rewardCount
                                        Adjust.trackEvent(AdjustEvent("3ejxp3"))
                                        ++Companion.videoTypeIndex
                                    }
                                }
                            }
                        }
                        // Whatever the outcome, the popup comes back 30 seconds after the video
                        // ends.
                        mHandler.removeMessages(SHOW_WATCH_AD)
                        showBannerTime = SystemClock.uptimeMillis() + 30_000
                        mHandler.sendEmptyMessageAtTime(SHOW_WATCH_AD, showBannerTime)
                    } == true) {
                    // While a video plays, SHOW_WATCH_AD is ignored and CANCEL_AD hides the popup
                    // with no time set.
                    isVideoPlaying = true
                    mHandler.sendEmptyMessage(CANCEL_AD)
                }
            }
        }
    }

    /**
     * The track the player asked to unlock; it is kept until the reward callback runs.
     */
    private var videoForMusic = Music.MUSIC3

    /**
     * Repeated back presses are ignored. An unsaved screen is saved first, and the BACK message
     * finishes it once the save is done. A saved screen also leaves through BACK, queued behind any
     * save still running, since a save marks the screen saved when it starts.
     */
    override fun onBackPressed() {
        if (isBackPressed)
            return
        isBackPressed = true
        if (saved()) {
            saveExecutor.execute { mHandler.sendEmptyMessage(BACK) }
        } else {
            save(BACK_SAVE)
        }
    }

    /**
     * Does nothing while the popup is visible. Picks the popup's reward, sets its icon and count,
     * then slides it in.
     */
    private fun showVideoBanner() {
        if (watchAdView.visibility != View.VISIBLE) {
            // The popup stops 20dp short of fully visible.
            val translationPickX = -20 * resources.displayMetrics.density
            val rewardCountText = watchAdView.findViewById<TextView>(R.id.reward_count)
            val rewardCountImg = watchAdView.findViewById<ImageView>(R.id.reward_icon)
            val cacheList = intArrayOf(VIDEO_FOR_POPUP_BUCKET, VIDEO_FOR_POPUP_BOMB, VIDEO_FOR_POPUP_TIP)
            val textCacheList = arrayOf(bucketText, bombText, tipText)
            var type:Int? = null
            var textCacheIndex = 0
            // Starting at the shared index, it takes the first tool whose counter label exists;
            // e.g. index 1 with no bomb label but a tip label picks tip and stores index 2.
            for (i in 0 until 3) {
                textCacheIndex = (videoTypeIndex + i) % 3
                if (textCacheList[textCacheIndex] != null) {
                    type = cacheList[textCacheIndex]
                    videoTypeIndex = textCacheIndex
                    break
                }
            }
            if (type == null)
                return
            when (type) {
                VIDEO_FOR_POPUP_BUCKET -> rewardCountImg!!.setImageResource(R.drawable.ic_bucket)
                VIDEO_FOR_POPUP_BOMB -> rewardCountImg!!.setImageResource(R.drawable.ic_bomb)
                VIDEO_FOR_POPUP_TIP -> rewardCountImg!!.setImageResource(R.drawable.ic_tip)
            }
            // A zero reward count is shown and granted as 1, and the popup helper is told about
            // the error.
            rewardCount = PopupVideo.instance.getRewardCount()
            if (rewardCount == 0) {
                rewardCount = 1
                PopupVideo.instance.onError(this)
            }
            rewardCountText!!.text = "+$rewardCount"

            watchAdView.findViewById<CircleProgressBar>(R.id.reward_progress)!!.setProgress(1f)

            // Slides from fully off screen at the left; when it ends, the countdown starts, and if
            // it is cancelled, the popup slides back out.
            val showAdAnim = ObjectAnimator.ofFloat(watchAdView, "translationX", -watchAdView.measuredWidth.toFloat(), translationPickX)
            showAdAnim.interpolator = DecelerateInterpolator(2f)
            showAdAnim.addListener(object : ImpAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    updateAdProgress()
                }

                override fun onAnimationCancel(animation: Animator) {
                    hideVideoBanner()
                }
            })
            watchAdView.visibility = View.VISIBLE
            showAdAnim.start()
            videoAnimator = showAdAnim
        }
    }

    /**
     * Drains the progress ring from full to empty over 10 seconds; when it finishes, DELAY_AD
     * hides the popup and books the next one in 30 seconds.
     */
    private fun updateAdProgress() {
        val progress = findViewById<CircleProgressBar>(R.id.reward_progress)
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 10_000
        animator.addUpdateListener { valueAnimator -> progress!!.setProgress(valueAnimator.animatedValue as Float) }
        animator.addListener(object : ImpAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                mHandler.sendEmptyMessage(DELAY_AD)
            }

            override fun onAnimationCancel(animation: Animator) {
                hideVideoBanner()
            }
        })
        animator.start()
        videoAnimator = animator
    }

    /**
     * Holds the popup animation running now, so a subscription found mid-show can cancel it, and
     * the cancel listener hides the popup.
     */
    private var videoAnimator: ValueAnimator? = null
    /**
     * Slides the popup from where it is back off screen and hides it at the end.
     */
    private fun hideVideoBanner() {
        val animator = ObjectAnimator.ofFloat(watchAdView, "translationX", watchAdView.translationX, -watchAdView.measuredWidth.toFloat())
        animator.interpolator = DecelerateInterpolator(2f)
        animator.addListener(object : ImpAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                watchAdView.visibility = View.INVISIBLE
            }
        })
        animator.start()
    }

    /**
     * Removes the listeners registered in onCreate and loadingData so the shared notifiers and ad
     * events do not call into this screen after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.finish_lottie)?.cancelAnimation()
        AdNotifier.removeListener(this)
        GlobalVar.BUCKET.valueNotifier.removeListener(valueChangeListener)
        GlobalVar.BOMB.valueNotifier.removeListener(valueChangeListener)
        GlobalVar.TIP.valueNotifier.removeListener(valueChangeListener)
    }

    /**
     * Returns true for the codes handled here and false for any other code.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Plays the finish animation, swaps settings for done, and counts the finish.
            FINISH -> {
                val finishLottie = findViewById<LottieAnimationView>(R.id.finish_lottie)
                finishLottie!!.visibility = View.VISIBLE
                finishLottie!!.addAnimatorListener(object : ImpAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The back guard is cleared when the animation ends, and the share screen
                        // is opened by simulating a tap on done.
                        isBackPressed = false
                        onClick(findViewById(R.id.done))
                    }
                })
                finishLottie!!.playAnimation()

                findViewById<View>(R.id.setting)!!.visibility = View.INVISIBLE
                findViewById<View>(R.id.done)!!.visibility = View.VISIBLE

                AdjustEnum.onFinish(picture.type)
                // The rate prompt is flagged when the finish count reaches 1, 2, 4, 8 or 16 (1 shl
                // 0 through 1 shl 4) and the user has not rated yet; e.g. the 8th finish matches
                // when i is 3.
                GlobalVar.FinishCount.value = GlobalVar.FinishCount.value + 1
                val rated = SharedPreferencesUtil.getSharePreferValue(this, "rated", false)
                if (!rated) {
                    for (i in 0..4) {
                        if (GlobalVar.FinishCount.value == 1 shl i) {
                            addResultFlag(RESULT_SHOW_RATE)
                            break
                        }
                    }
                }
            }
            // Sent after a back save, or behind pending saves, so the screen only closes once its
            // state has been written.
            BACK -> super.onBackPressed()
            // Fires when the popup is due; skipped while a video is playing.
            SHOW_WATCH_AD -> {
                if (isVideoPlaying)
                    return true
                // A user who subscribed while the screen was open loses the popup: a running
                // animation is cancelled, and its cancel listener hides the popup.
                if (BillingHelperGoogle.isSubscribeUser()) {
                    if (watchAdView.visibility == View.VISIBLE) {
                        if (videoAnimator != null && videoAnimator!!.isRunning)
                            videoAnimator!!.cancel()
                        else
                            hideVideoBanner()
                    }
                    return true
                }
                // With a popup video ready it is shown; if not, any visible popup is hidden and
                // the video state check is sent.
                if (RewardVideo.POPUP.hasAd() == true) {
                    showVideoBanner()
                } else {
                    if (watchAdView.visibility == View.VISIBLE) {
                        hideVideoBanner()
                    }
                    mHandler.sendEmptyMessage(CHECK_VIDEO_STATE)
                }
                return true
            }
            // Both hide the popup. DELAY_AD books it again in 30 seconds, while CANCEL_AD clears
            // the due time until a video callback books it again.
            CANCEL_AD, DELAY_AD -> {
                mHandler.removeMessages(SHOW_WATCH_AD)
                hideVideoBanner()
                if (msg.what == DELAY_AD) {
                    showBannerTime = SystemClock.uptimeMillis() + 30_000
                    mHandler.sendEmptyMessageAtTime(SHOW_WATCH_AD, showBannerTime)
                } else {
                    showBannerTime = Long.MAX_VALUE
                }
                return true
            }
            else -> return false
        }
        return true
    }

    /**
     * Uptime at which the popup is next due; Long.MAX_VALUE means none is booked.
     */
    private var showBannerTime = Long.MAX_VALUE
    private var isVideoPlaying = false
    /**
     * Reward granted by the popup video, set each time the popup is shown.
     */
    private var rewardCount = 1
    /**
     * Handles dialog buttons: premium opens the purchase screen, and the ad buttons play the
     * matching reward video. Every path returns true.
     */
    override fun onDialogClick(which: Int, vararg args: Any?): Boolean {
        if (which == OnDialogClickListener.PREMIUM) {
            startActivity(PremiumActivity::class.java)
            return true
        }
        if (which == OnDialogClickListener.AD_MUSIC) {
            // A music request without a Music argument is dropped.
            if (args.isEmpty() || args[0] !is Music) {
                return true
            }
            videoForMusic = args[0] as Music
        }
        // Only the four ad buttons lead to a video; any other button stops here.
        val video = when (which) {
            OnDialogClickListener.AD_BUCKET -> RewardVideo.BUCKET
            OnDialogClickListener.AD_BOMB -> RewardVideo.BOMB
            OnDialogClickListener.AD_TIP -> RewardVideo.TIP
            OnDialogClickListener.AD_MUSIC -> RewardVideo.MUSIC
            else -> return true
        }
        // Same flow as the popup video, but each dialog reward adds exactly 1 rather than
        // rewardCount.
        if (video.showAd { adResult ->
                isVideoPlaying = false
                if (adResult == AdResult.REWARD) {
                    mHandler.post {
                        when (which) {
                            OnDialogClickListener.AD_BUCKET -> {
                                GlobalVar.BUCKET.value += 1
                                Adjust.trackEvent(AdjustEvent("dmjx31"))
                            }
                            OnDialogClickListener.AD_BOMB -> {
                                GlobalVar.BOMB.value += 1
                                Adjust.trackEvent(AdjustEvent("38c70u"))
                            }
                            OnDialogClickListener.AD_TIP -> {
                                GlobalVar.TIP.value += 1
                                if (this is Dot2DotActivity) {
                                    Adjust.trackEvent(AdjustEvent("g5wk7o"))
                                } else if (this is PolyArtActivity) {
                                    Adjust.trackEvent(AdjustEvent("uawap1"))
                                }
                            }
                            OnDialogClickListener.AD_MUSIC -> {
                                Adjust.trackEvent(AdjustEvent("fny4nw"))

                                // Unlocks the chosen track, selects it by its enum position, turns
                                // music on and plays it.
                                val index = Music.values().indexOf(videoForMusic)
                                videoForMusic.enable = true
                                GlobalVar.MUSIC_INDEX.value = index
                                Setting.MUSIC.value = true
                                playMusic(index)
                            }
                        }
                    }
                }
                mHandler.removeMessages(SHOW_WATCH_AD)
                showBannerTime = SystemClock.uptimeMillis() + 30_000
                mHandler.sendEmptyMessageAtTime(SHOW_WATCH_AD, showBannerTime)
            } == true) {
            isVideoPlaying = true
            mHandler.sendEmptyMessage(CANCEL_AD)
        }
        return true
    }

    /**
     * Set once a banner is shown, so later banner loads do not show it again.
     */
    private var bannerShowing = false
    /**
     * Ad events are ignored for subscribers.
     */
    override fun onAdLoaded(ad: Ad) {
        if (BillingHelperGoogle.isSubscribeUser())
            return
        when (ad.type) {
            AdType.VIDEO -> {
                // A video that loads after the popup was already due, but could not show then,
                // triggers it at once.
                if (showBannerTime < SystemClock.uptimeMillis()) {
                    mHandler.sendEmptyMessage(SHOW_WATCH_AD)
                }
            }
            AdType.BANNER -> {
                if (!bannerShowing && Banner.hasAd()) {
                    mHandler.post {
                        onBottomBannerChange(Banner.height.toFloat())
                        bannerShowing = true
                        Banner.showAd()
                    }
                }
            }
            else -> { }
        }
    }

    /**
     * A closed banner gives its space back to the subclass layout.
     */
    override fun onAdClosed(ad: Ad) {
        if (ad.type == AdType.BANNER) {
            mHandler.post { onBottomBannerChange(0f) }
        }
    }

    /**
     * Keeps each counter label in step with its notifier on the main thread: values of zero or
     * less hide the label, others show the number, and notifiers without a label here are ignored.
     */
    private val valueChangeListener = object : OnValueChangeListener<Int> {
        override fun onValueChange(value: Int, tag: Any, vararg extras: Any) {
            mHandler.post {
                val view = when (tag) {
                    GlobalVar.TIP.valueNotifier -> tipText
                    GlobalVar.BUCKET.valueNotifier -> bucketText
                    GlobalVar.BOMB.valueNotifier -> bombText
                    else -> return@post
                } ?: return@post
                if (value <= 0) {
                    view.visibility = View.INVISIBLE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = value.toString()
                }
            }
        }
    }
}
