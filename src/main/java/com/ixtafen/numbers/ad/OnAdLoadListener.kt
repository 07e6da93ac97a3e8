/*
 * Load result callbacks; both default to no-ops, so implementers override either.
 */
package com.ixtafen.numbers.ad

interface OnAdLoadListener {
    fun onAdLoadFail(isVideo: Boolean, isInterstitial: Boolean, type: String) {}

    fun onAdLoadSuccess(isVideo: Boolean, isInterstitial: Boolean, type: String) {}
}
