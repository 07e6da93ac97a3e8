// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), the ad service, which is not rebuilt here:
// the ad a MAX callback reports.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getNetworkName();

    String getAdUnitId();

    /** Revenue of this impression in USD. */
    double getRevenue();

    String getPlacement();

    MaxNativeAd getNativeAd();
}
