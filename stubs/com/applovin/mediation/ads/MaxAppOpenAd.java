// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), the ad service, which is not rebuilt here:
// the app-open ad.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

public final class MaxAppOpenAd extends FullscreenStub {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(MaxAdFormat.APP_OPEN, adUnitId);
    }
}
