// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), the ad service, which is not rebuilt here:
// the load/show cycle shared by the full-screen formats: a load succeeds at once,
// a show pays revenue, displays, rewards (rewarded only) and hides; callbacks run on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenStub {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final MaxAdFormat format;
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile boolean ready;

    FullscreenStub(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Unlike MAX, which requests an ad over the network and may report onAdLoadFailed, a load here
     * always succeeds and sets ready before the posted onAdLoaded.
     */
    public void loadAd() {
        ready = true;
        MAIN.post(() -> {
            if (listener != null) listener.onAdLoaded(new StubAd(format, adUnitId));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The whole show runs in one main-thread post with a fixed reward of 1, whereas the real SDK
     * opens a full-screen ad and calls these as the user watches it.
     */
    public void showAd() {
        if (!ready) return;
        ready = false;
        StubAd ad = new StubAd(format, adUnitId);
        MAIN.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            if (listener instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
                rewarded.onRewardedVideoStarted(ad);
                rewarded.onRewardedVideoCompleted(ad);
                rewarded.onUserRewarded(ad, new MaxReward() {
                    @Override public String getLabel() { return "reward"; }
                    @Override public int getAmount() { return 1; }
                });
            }
            listener.onAdHidden(ad);
        });
    }
}
