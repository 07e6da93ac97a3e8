// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), the AdMob ad service, which is
// not rebuilt here: a load error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
