// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), the AdMob ad service, which is
// not rebuilt here: an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
