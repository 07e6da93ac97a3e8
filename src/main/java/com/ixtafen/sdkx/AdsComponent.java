package com.ixtafen.sdkx;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The ads side of sdkX. A Java interface so that Kotlin callers may write {@code ads.adListener = x}
 * and {@code ads.bannerHeight} while the implementation overrides plain setAdListener/getBannerHeight.
 */
public interface AdsComponent {

    void setAdListener(AdListener adListener);

    /** Write-side pair of setAdListener; the listener itself is held by the implementation. */
    default AdListener getAdListener() {
        return null;
    }

    boolean hasAd(AdType type);

    void showAd(AdType type, Function1<? super AdResult, Unit> callback);

    default void showAd(AdType type) {
        showAd(type, null);
    }

    void showBanner(int gravity);

    void hideBanner();

    int getBannerHeight();

    void showDebugger(Activity activity);

    void showNative(NativeAdParams params);

    void hideNative();
}
