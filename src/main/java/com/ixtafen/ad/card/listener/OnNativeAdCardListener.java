package com.ixtafen.ad.card.listener;

import com.ixtafen.ad.card.info.AdInfo;

public interface OnNativeAdCardListener {
    /**
     * Called after the dialog window is shown.
     */
    void onShow();

    void onAdClick(AdInfo adInfo);

    /** Another ad became the current card. */
    void onAdSelect(AdInfo adInfo);

    /**
     * Called once per dismiss, after the adapter is released.
     */
    void onClose();
}
