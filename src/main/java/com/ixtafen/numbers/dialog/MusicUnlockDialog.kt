/*
 * Offers to unlock a music track by watching a reward video or going premium, reporting the choice
 * through the click listener and closing on any button. The video button starts enabled only when
 * a music reward video is ready; otherwise the dialog registers with AdNotifier, enables the
 * button when a video ad loads and unregisters on dismissal.
 */
package com.ixtafen.numbers.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtafen.numbers.R
import com.ixtafen.numbers.ad.AdListener
import com.ixtafen.numbers.ad.AdNotifier
import com.ixtafen.numbers.ad.RewardVideo
import com.ixtafen.numbers.databinding.DialogMusicUnlockBinding
import com.ixtafen.numbers.enums.Music
import com.ixtafen.numbers.util.AppInfoUtil
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdType
import com.ixtafen.util.MemoryHandler

class MusicUnlockDialog(context: Context): BaseDialog(context), View.OnClickListener, AdListener {
    private val mBinding = DialogMusicUnlockBinding.inflate(LayoutInflater.from(context))
    private var music: Music = Music.MUSIC3

    init {
        mBinding.ad.setOnClickListener(this)
        mBinding.premium.setOnClickListener(this)
        mBinding.close.setOnClickListener(this)
        // hasAd() may yield null, which counts as no ad.
        mBinding.ad.isEnabled = RewardVideo.MUSIC.hasAd() == true
        mBinding.btnText.text = context.getString(R.string.video_for_music) + "x1"
        if (!mBinding.ad.isEnabled) {
            AdNotifier.addListener(this)
            setOnDismissListener { AdNotifier.removeListener(this) }
        }
        // Example: density 3 gives 918 px; on a pad, density 2 becomes 3 and also gives 918 px.
        // The -2 height is wrap-content.
        val scale = context.resources.displayMetrics.density.let {
            if (AppInfoUtil.isPad(context)) it * 1.5F else it
        }
        setContentView(mBinding.root, ViewGroup.LayoutParams((306 * scale).toInt(), -2))
    }

    fun setMusic(music: Music): MusicUnlockDialog{
        this.music = music
        mBinding.img.setImageResource(music.drawable)
        return this
    }

    /**
     * Any loaded ad of video type enables the button; other types are ignored.
     */
    override fun onAdLoaded(ad: Ad) {
        if (ad.type == AdType.VIDEO) MemoryHandler.post {
            mBinding.ad.isEnabled = true
        }
    }

    /**
     * Every click, close included, dismisses; only the ad and premium buttons report, the ad one
     * with the current track, which is MUSIC3 unless setMusic was called.
     */
    override fun onClick(v: View?) {
        if (v === mBinding.ad) {
            mClickListener?.onDialogClick(OnDialogClickListener.AD_MUSIC, music)
        } else if (v === mBinding.premium) {
            mClickListener?.onDialogClick(OnDialogClickListener.PREMIUM)
        }
        dismiss()
    }
}
