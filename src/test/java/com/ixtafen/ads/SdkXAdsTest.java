/*
 * Runs the ad SDK's launch flow under Robolectric and checks loading, showing, revenue tracking
 * and failure paths against stub mediation ads. Before each test, setUp clears the Ads object's
 * static fields by reflection, builds a fresh activity and installs a Recorder. The Recorder turns
 * listener calls into strings such as "shown video" and keeps revenue ads in a list of their own.
 * Settings are written into the sdkX shared preferences before launch, so the flow reads them.
 * Loads report back through the main looper, so loadAll alternates short sleeps with looper
 * idling, and show idles once so its callback lands before the result is read.
 */
package com.ixtafen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.applovin.mediation.ads.StubAd;
import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdListener;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.AdsComponent;
import com.ixtafen.sdkx.LaunchAction;
import com.ixtafen.sdkx.SdkX;
import com.ixtafen.sdkx.SdkXKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class SdkXAdsTest {
    private Activity activity;
    /**
     * Strings logged by Recorder, in call order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Ads passed to onAdRevenue, kept apart from events.
     */
    private final List<Ad> revenues = new ArrayList<>();
    /**
     * The launch callback's action and goOn, appended as a pair on each call.
     */
    private final List<Object> launch = new ArrayList<>();
    private final AdsComponent ads = SdkXKt.getAds();

    @Before
    public void setUp() throws Exception {
        // Ads is a process-wide object: each test starts it afresh.
        for (String name : new String[]{"inited", "isInitComplete", "showBannerWhenInit"}) set(name, false);
        for (String name : new String[]{"rewardedAd", "interstitialAd", "bannerAd", "splashAd2", "splashAd",
                "hotInterstitialAd", "nativeAd"}) set(name, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads.setAdListener(new Recorder());
    }

    private static void set(String name, Object value) throws Exception {
        Field field = Ads.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works here only because these fields are static.
        field.set(null, value);
    }

    private void configure(String key, String value) {
        // commit writes synchronously, so the value is in place before launch reads it.
        activity.getSharedPreferences("sdkX", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void launch() {
        // Records what the flow hands its callback, and returns Unit because the callback is a
        // Kotlin function.
        SdkX.INSTANCE.launchFlow(activity, (action, goOn) -> {
            launch.add(action);
            launch.add(goOn);
            return Unit.INSTANCE;
        });
    }

    /** Runs the posted loads, waits for the network thread, then delivers the load callbacks. */
    private void loadAll() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 250 times at 20 ms, about 5 seconds, and stops early once both video and
        // interstitial report an ad; a test whose interstitial can never load runs the full wait.
        for (int i = 0; i < 250 && !(ads.hasAd(AdType.VIDEO) && ads.hasAd(AdType.INTERSTITIAL)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AdResult show(AdType type) {
        // A one-slot array lets the lambda store the result; it stays null if the callback has not
        // run by the end of the idle.
        AdResult[] result = new AdResult[1];
        ads.showAd(type, r -> {
            result[0] = r;
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void launchFlowStartsAdsAndLetsTheStartGoOn() throws Exception {
        launch();
        assertEquals(LaunchAction.FIRST_LAUNCH, launch.get(0));
        // goOn being true lets the app continue its start.
        assertEquals(true, launch.get(1));
        loadAll();
        assertTrue(ads.hasAd(AdType.VIDEO));
        assertTrue(ads.hasAd(AdType.INTERSTITIAL));
        assertTrue(events.contains("loaded video"));
    }

    @Test
    public void rewardedAdEndsInRewardThroughTheListenerChainAndRevenueWrappers() throws Exception {
        launch();
        loadAll();
        assertEquals(AdResult.REWARD, show(AdType.VIDEO));
        assertTrue(events.containsAll(java.util.Arrays.asList("shown video", "rewarded video", "closed video")));
        // Compared with a 1e-9 tolerance because revenue is a double.
        assertEquals(StubAd.REVENUE, revenues.get(0).getRevenue().getValue(), 1e-9);
        // The 0.1 Taichi layer keeps 0.05 toward its threshold; the 0.01 layer passed its threshold and reset.
        SharedPreferences taichi = activity.getSharedPreferences(".taichi", Context.MODE_PRIVATE);
        assertEquals(0.05f, taichi.getFloat("total", -1f), 1e-6);
        assertEquals(0f, taichi.getFloat("total001", -1f), 1e-6);
        // The closed ad reloads for the next show.
        loadAll();
        assertTrue(ads.hasAd(AdType.VIDEO));
    }

    @Test
    public void revenueIsNotTrackedWhenConfiguredOff() throws Exception {
        // A comma-separated list naming the trackers to leave out.
        configure("sdkX_ads_revenue_not_track", "Taichi,ARO");
        launch();
        loadAll();
        assertEquals(AdResult.REWARD, show(AdType.VIDEO));
        // The listener still gets its single revenue call; only the Taichi store stays untouched
        // and has no total key.
        assertEquals(1, revenues.size());
        assertFalse(activity.getSharedPreferences(".taichi", Context.MODE_PRIVATE).contains("total"));
    }

    @Test
    public void withoutUnitIdOrBeforeLoadTheShowFails() throws Exception {
        // An empty interstitial id leaves that type unable to load at all.
        configure("sdkX_interstitialId", "");
        configure("sdkX_videoId", "not_yet_loaded_unit");
        launch();
        // Init is complete but the loads have not run yet.
        assertFalse(ads.hasAd(AdType.VIDEO));
        assertEquals(AdResult.FAIL, show(AdType.VIDEO));
        loadAll();
        assertFalse(ads.hasAd(AdType.INTERSTITIAL));
        // This show runs without idling the looper, so result[0] is set only if the FAIL answer
        // arrives synchronously.
        AdResult[] result = new AdResult[1];
        ads.showAd(AdType.INTERSTITIAL, r -> {
            result[0] = r;
            return Unit.INSTANCE;
        });
        assertEquals(AdResult.FAIL, result[0]);
        assertFalse(events.contains("shown video"));
    }

    @Test
    public void nativeShowAnswersItsCallback() throws Exception {
        configure("sdkX_nativeId", "native_unit");
        launch();
        assertEquals(AdResult.FAIL, show(AdType.NATIVE));
        // loadAll waits only on video and interstitial, so the COMPLETE below relies on the native
        // load having finished by then too.
        loadAll();
        assertEquals(AdResult.COMPLETE, show(AdType.NATIVE));
        assertTrue(events.contains("shown native"));
    }

    private class Recorder implements AdListener {
        private void add(String what, Ad ad) {
            // Type names are lowercased, so events read like "loaded video".
            events.add(what + " " + ad.getType().toString().toLowerCase());
        }

        @Override public void onAdLoaded(Ad ad) { add("loaded", ad); }
        @Override public void onAdFailedToLoad(Ad ad, Exception e) { add("loadFailed", ad); }
        @Override public void onAdFailedToShow(Ad ad, Exception e) { add("showFailed", ad); }
        @Override public void onAdShown(Ad ad) { add("shown", ad); }
        @Override public void onAdClicked(Ad ad) { add("clicked", ad); }
        @Override public void onAdClosed(Ad ad) { add("closed", ad); }
        @Override public void onAdRewarded(Ad ad) { add("rewarded", ad); }
        @Override public void onAdRevenue(Ad ad) { revenues.add(ad); }
    }
}
