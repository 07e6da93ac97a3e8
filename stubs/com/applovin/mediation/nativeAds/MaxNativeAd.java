// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), the ad service, which is not rebuilt here:
// the assets of a native ad.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private final String title;
    private final Double starRating;

    public MaxNativeAd(String title, Double starRating) {
        this.title = title;
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public Double getStarRating() {
        return starRating;
    }
}
