// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), the ad service, which is not rebuilt here:
// the banner view: a load succeeds at once (on the main thread); a loaded banner pays its impression
// revenue when it is put on screen (auto refresh started).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, Object> extras = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = false;
    private StubAd loaded;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extras.put(key, value);
    }

    public void loadAd() {
        StubAd ad = new StubAd(MaxAdFormat.BANNER, adUnitId);
        FullscreenStub.MAIN.post(() -> {
            loaded = ad;
            if (listener != null) listener.onAdLoaded(ad);
            if (autoRefresh) paid();
        });
    }

    /**
     * No timed refresh happens here, unlike MAX, whose banners reload on an interval while auto
     * refresh is on.
     */
    public void startAutoRefresh() {
        if (autoRefresh) return;
        autoRefresh = true;
        if (loaded != null) paid();
    }

    private void paid() {
        if (revenueListener != null) revenueListener.onAdRevenuePaid(loaded);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }
}
