/*
 * Checks the ad-listener proxy builders. Each builder wraps an app listener, passes every callback
 * through to it and, with proxyYifanEvent, also logs analytics events. Taichi30 revenue reporting
 * is checked on its own. setUp binds the pool, initializes the event SDK with only the YIFAN
 * platform and clears the recorded events. wrapped collects, in order, what the app-side listener
 * received, and event(index) reads the index-th tracked event as a name/parameters entry.
 */
package com.ixtafen.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.StubAd;
import com.chartboost.heliumsdk.HeliumImpressionData;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.ixtafen.event.EwEventSDK;
import com.ixtafen.pool.StatePool;
import com.ixtafen.proxy.builder.ATRewardVideoListenerProxyBuilder;
import com.ixtafen.proxy.builder.HeliumIlrdObserverProxyBuilder;
import com.ixtafen.proxy.builder.MaxAdRevenueListenerProxyBuilder;
import com.ixtafen.proxy.call.Taichi30;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProxyEventTest {
    private Application app;
    private final List<String> wrapped = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StatePool.bindApplication(app);
        EwEventSDK.initialize(app, new EwEventSDK.EventPlatform[]{EwEventSDK.YIFAN}, true);
        YFDataAgent.trackedEvents.clear();
    }

    private Map.Entry<String, Map<String, Object>> event(int index) {
        return YFDataAgent.trackedEvents.get(index);
    }

    @Test
    public void topOnRewardedVideoReachesTheAppAndYifanAndIsOkOnlyAfterAReward() {
        // RewardRecorder stands in for the app's own listener; create returns the proxy that both
        // forwards to it and logs events.
        ATRewardVideoListener listener = new ATRewardVideoListenerProxyBuilder(new RewardRecorder())
                .proxyYifanEvent(app).create();
        // The test expects network firm id 12 to be reported with ad_provider "unity".
        ATAdInfo unity = new ATAdInfo(12, "placement");

        listener.onRewardedVideoAdPlayStart(unity);
        listener.onReward(unity);
        listener.onRewardedVideoAdClosed(unity);
        listener.onRewardedVideoAdPlayStart(unity);
        listener.onRewardedVideoAdClosed(unity);

        // All five callbacks reached the app listener unchanged and in the same order.
        assertEquals(List.of("start", "reward", "closed", "start", "closed"), wrapped);
        assertEquals("ad_show", event(0).getKey());
        assertEquals("unity", event(0).getValue().get("ad_provider"));
        assertEquals("video", event(0).getValue().get("ad_type"));
        // Trace: the first start logs ad_show (0). The reward itself logs nothing, and the close
        // after it logs ad_ok (1). The second start logs another ad_show (2), and its close
        // without a reward logs ad_cancel (3).
        assertEquals("ad_ok", event(1).getKey());
        assertEquals("ad_cancel", event(3).getKey());
    }

    @Test
    public void maxRevenueGoesToYifanUnderItsFormatAndANullAdOnlyToTheApp() {
        MaxAdRevenueListenerProxyBuilder builder = new MaxAdRevenueListenerProxyBuilder(ad -> wrapped.add(String.valueOf(ad)))
                .proxyYifanEvent(app);
        // An APP_OPEN ad is tracked with ad_type "splash", and its revenue is passed through as
        // the revenue parameter.
        builder.create().onAdRevenuePaid(new StubAd(MaxAdFormat.APP_OPEN, "unit"));
        // A null ad still reaches the app listener but logs no event, which gives 2 wrapped calls
        // against 1 tracked event.
        builder.create().onAdRevenuePaid(null);

        assertEquals(2, wrapped.size());
        assertEquals(1, YFDataAgent.trackedEvents.size());
        assertEquals("ad_revenue", event(0).getKey());
        assertEquals("splash", event(0).getValue().get("ad_type"));
        assertEquals(StubAd.REVENUE, event(0).getValue().get("revenue"));
    }

    @Test
    public void heliumImpressionWithoutRevenueIsNotTrackedButStillReachesTheApp() throws Exception {
        HeliumIlrdObserverProxyBuilder observer = new HeliumIlrdObserverProxyBuilder(imp -> wrapped.add(imp.getPlacementId()))
                .proxyYifanEvent(app).create2();
        // An impression with no ad_revenue field is passed to the app but not tracked.
        observer.onImpression(new HeliumImpressionData("no_revenue", new JSONObject().put("placement_type", "rewarded")));
        assertEquals(0, YFDataAgent.trackedEvents.size());

        observer.onImpression(new HeliumImpressionData("paid", new JSONObject()
                .put("ad_revenue", 0.02).put("placement_type", "rewarded").put("network_name", "vungle")));
        assertEquals(List.of("no_revenue", "paid"), wrapped);
        // A "rewarded" placement_type is tracked as ad_type "video", and network_name becomes
        // ad_provider.
        assertEquals("video", event(0).getValue().get("ad_type"));
        assertEquals("vungle", event(0).getValue().get("ad_provider"));
    }

    @Test
    public void taichiReportsOnlyOnceTheSumPassesTheThresholdThenStartsAgain() {
        // Trace: 0.04 stays below the threshold, and adding 0.0 keeps the sum at 0.04. Adding 0.07
        // brings it to 0.11, which reports true and starts the sum again. The next 0.07 alone does
        // not report, so the threshold lies above 0.07 and at or below 0.11.
        assertFalse(Taichi30.onAdRevenue(app, 0.04));
        assertFalse(Taichi30.onAdRevenue(app, 0.0));
        assertTrue(Taichi30.onAdRevenue(app, 0.07));
        assertFalse(Taichi30.onAdRevenue(app, 0.07));
    }

    /**
     * Each callback appends its own name to wrapped, so a test can check both that it was
     * forwarded and where it came in the order.
     */
    private class RewardRecorder implements ATRewardVideoListener {
        @Override public void onRewardedVideoAdLoaded() { wrapped.add("loaded"); }
        @Override public void onRewardedVideoAdFailed(AdError error) { wrapped.add("failed"); }
        @Override public void onRewardedVideoAdPlayStart(ATAdInfo info) { wrapped.add("start"); }
        @Override public void onRewardedVideoAdPlayEnd(ATAdInfo info) { wrapped.add("end"); }
        @Override public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo info) { wrapped.add("play_failed"); }
        @Override public void onRewardedVideoAdClosed(ATAdInfo info) { wrapped.add("closed"); }
        @Override public void onRewardedVideoAdPlayClicked(ATAdInfo info) { wrapped.add("clicked"); }
        @Override public void onReward(ATAdInfo info) { wrapped.add("reward"); }
    }
}
