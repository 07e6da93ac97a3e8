// Stand-in for Verve HyBid (net.pubnative:hybid.sdk), an ad network, which is not rebuilt here: the
// interstitial skip offsets it is given.
package net.pubnative.lite.sdk;

public final class HyBid {
    /**
     * Stored only and never read here, whereas HyBid uses it for interstitial skip timing.
     */
    private static Integer videoInterstitialSkipOffset;
    private static Integer htmlInterstitialSkipOffset;

    private HyBid() {
    }

    public static void setVideoInterstitialSkipOffset(Integer seconds) {
        videoInterstitialSkipOffset = seconds;
    }

    public static void setHtmlInterstitialSkipOffset(Integer seconds) {
        htmlInterstitialSkipOffset = seconds;
    }
}
