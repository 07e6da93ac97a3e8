package com.ixtafen.numbers.ad

interface OnAdCloseListener {
    /**
     * 广告关闭时的回调
     * @param reward 是否有奖励产生
     * @param isVideo 是否是视频广告
     * @param isInterstitial 是否是插页式广告
     */
    fun onAdClose(reward: Boolean, isVideo: Boolean, isInterstitial: Boolean, type: String)
}
