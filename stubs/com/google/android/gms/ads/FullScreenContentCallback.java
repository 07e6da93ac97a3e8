// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), the AdMob ad service, which is
// not rebuilt here: the full-screen ad callback.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
