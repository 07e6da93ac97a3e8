/*
 * Shows a prop offer dialog for one of three kinds (TIP, BUCKET, BOMB), where the user can watch a
 * reward video or pick premium to get the prop. setType fills in the button text and image, picks
 * the matching RewardVideo, and enables the ad button only when that video reports an ad. If no ad
 * is ready yet, the dialog listens to AdNotifier until it is dismissed. Each click forwards a code
 * to mClickListener and then closes the dialog, so setType should be called before show.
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
import com.ixtafen.numbers.databinding.DialogPropBinding
import com.ixtafen.numbers.util.AppInfoUtil
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdType
import com.ixtafen.util.MemoryHandler

class PropDialog(context: Context) : BaseDialog(context), View.OnClickListener, AdListener {
    companion object {
        const val TIP = 1
        const val BUCKET = 2
        const val BOMB = 3
    }

    private val mBinding = DialogPropBinding.inflate(LayoutInflater.from(context))
    /**
     * Starts as BUCKET, so a dialog shown without setType reports AD_BUCKET when its ad button is
     * clicked.
     */
    private var type = BUCKET

    init {
        mBinding.apply {
            ad.setOnClickListener(this@PropDialog)
            premium.setOnClickListener(this@PropDialog)
            close.setOnClickListener(this@PropDialog)
        }

        // Width is 306 dp, and 1.5 times that on tablets: at density 2.0 it is 612 px, or 918 px
        // on a pad.
        var scale = context.resources.displayMetrics.density
        if (AppInfoUtil.isPad(context)) {
            scale *= 1.5f
        }
        setContentView(mBinding.root, ViewGroup.LayoutParams((306 * scale).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setType(type: Int): PropDialog {
        this.type = type

        val video: RewardVideo
        // Any value other than TIP or BOMB takes the else branch and is shown as a bucket, but
        // type keeps the raw value.
        when (type) {
            TIP -> {
                video = RewardVideo.TIP
                mBinding.btnText.text = "${context.getString(R.string.video_for_tip)}x1"
                mBinding.img.setImageResource(R.drawable.ic_dialog_tip)
            }

            BOMB -> {
                video = RewardVideo.BOMB
                mBinding.btnText.text = "${context.getString(R.string.video_for_bomb)}x1"
                mBinding.img.setImageResource(R.drawable.ic_dialog_bomb)
            }

            else -> {
                video = RewardVideo.BUCKET
                mBinding.btnText.text = "${context.getString(R.string.video_for_bucket)}x1"
                mBinding.img.setImageResource(R.drawable.ic_dialog_bucket)
            }
        }
        // hasAd() is compared with true, so a null result counts as no ad and leaves the button
        // disabled.
        mBinding.ad.isEnabled = video.hasAd() == true
        if (!mBinding.ad.isEnabled) {
            // Wait for a video ad to load, then enable the button
            AdNotifier.addListener(this)
            // This replaces any dismiss listener set earlier, so the AdNotifier registration is
            // always dropped when the dialog closes.
            setOnDismissListener {
                AdNotifier.removeListener(this)
            }
        }
        return this
    }

    override fun onAdLoaded(ad: Ad) {
        // Any loaded video ad enables the button; it does not check that the ad belongs to the
        // selected RewardVideo.
        if (ad.type == AdType.VIDEO) {
            MemoryHandler.post {
                mBinding.ad.isEnabled = true
            }
        }
    }

    override fun onClick(v: View?) {
        when {
            // A type outside TIP, BUCKET and BOMB matches no branch here, so the ad button then
            // only dismisses.
            v === mBinding.ad -> when (type) {
                TIP -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.AD_TIP)
                }

                BUCKET -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.AD_BUCKET)
                }

                BOMB -> {
                    mClickListener?.onDialogClick(OnDialogClickListener.AD_BOMB)
                }
            }

            v === mBinding.premium -> {
                mClickListener?.onDialogClick(OnDialogClickListener.PREMIUM)
            }
        }
        // Close and any other view fall through to here, so every click closes the dialog.
        dismiss()
    }
}
