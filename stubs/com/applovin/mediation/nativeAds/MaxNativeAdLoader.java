// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), the ad service, which is not rebuilt here:
// the native ad loader: a load succeeds at once (on the main thread); render
// writes the title.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.StubAd;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        StubAd ad = new StubAd(MaxAdFormat.NATIVE, adUnitId);
        main.post(() -> {
            if (listener != null) listener.onNativeAdLoaded(null, ad);
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (view == null || ad == null) return false;
        TextView title = view.findViewById(view.binder.titleTextViewId);
        // Only the title is filled in; the real render also binds body, icon, media, rating,
        // options and call-to-action views.
        if (title != null) title.setText(ad.getNativeAd().getTitle());
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        return true;
    }

    /**
     * Does nothing here; the real loader frees the ad's resources.
     */
    public void destroy(MaxAd ad) {
    }
}
