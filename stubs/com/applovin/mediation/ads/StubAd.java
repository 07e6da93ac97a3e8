// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), the ad service, which is not rebuilt here:
// the served ad of every stand-in format: network AppLovin, 0.05 USD revenue.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.nativeAds.MaxNativeAd;

public final class StubAd implements MaxAd {
    /**
     * Every ad reports this fixed revenue; MAX reports each impression's own.
     */
    public static final double REVENUE = 0.05;

    private final MaxAdFormat format;
    private final String adUnitId;

    public StubAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    @Override public MaxAdFormat getFormat() { return format; }
    @Override public String getNetworkName() { return "AppLovin"; }
    @Override public String getAdUnitId() { return adUnitId; }
    @Override public double getRevenue() { return REVENUE; }
    @Override public String getPlacement() { return null; }
    @Override public MaxNativeAd getNativeAd() { return format == MaxAdFormat.NATIVE ? new MaxNativeAd("AppLovin", null) : null; }
}
