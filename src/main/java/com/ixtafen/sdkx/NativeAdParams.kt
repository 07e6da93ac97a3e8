package com.ixtafen.sdkx

import android.view.ViewGroup

/**
 * Where and how a native ad is laid over the activity: bottom or top aligned, [marginVertical] from
 * that edge, centred unless [marginStart] is set; [layoutId] is the ad view's layout.
 */
data class NativeAdParams @JvmOverloads constructor(
    val alignBottom: Boolean,
    val marginVertical: Int,
    val marginStart: Int = 0,
    val width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    val layoutId: Int = com.ixtafen.ads.R.layout.ads_native_ad
)
