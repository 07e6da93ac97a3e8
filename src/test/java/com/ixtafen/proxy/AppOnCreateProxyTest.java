/*
 * Runs the application start-up builder chain the way an app's onCreate does, then checks what
 * each step left behind. It checks the pool bound to the app, the debug flag and channel given to
 * version info, remote config values from the start-up fetch, and events sent to the chosen
 * platform. setUp clears the events recorded in YFDataAgent.trackedEvents so each test reads only
 * its own. It also creates a default Firebase app if none exists, since config depends on one.
 * Values set in the debugger pool before the chain runs override the channel and debug defaults.
 */
package com.ixtafen.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.ixtafen.config.EwConfigSDK;
import com.ixtafen.debugger.DebuggerDataManager;
import com.ixtafen.event.EwEventSDK;
import com.ixtafen.event.exception.EwAnalyticsException;
import com.ixtafen.pool.StatePool;
import com.ixtafen.proxy.base.AppOnCreateProxyBuilder;
import com.ixtafen.util.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import kotlin.Unit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppOnCreateProxyTest {
    private Application app;
    /**
     * Slot 0 receives the debug flag and slot 1 the channel that the version-info step is called
     * with.
     */
    private final Object[] versionCall = new Object[2];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        YFDataAgent.trackedEvents.clear();
        // What Firebase's init provider does at process start, before Application.onCreate.
        if (FirebaseApp.getApps(app).isEmpty()) {
            // The emptiness check keeps this from initializing the default Firebase app a second
            // time, which Firebase refuses.
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build());
        }
    }

    /** The chain App.onCreate runs. */
    private void appOnCreate() {
        // The chain names, in order, the debugger, the sdkX channel, the YIFAN event platform,
        // Firebase config and a version-info callback that records its arguments. initialize then
        // runs the chain.
        new AppOnCreateProxyBuilder(app)
                .enableDebugger()
                .usedSdkX()
                .proxyEwEvent(EwEventSDK.YIFAN)
                .proxyEwConfig(EwConfigSDK.getFIREBASE())
                .proxyVersionInfo((debug, channel) -> {
                    versionCall[0] = debug;
                    versionCall[1] = channel;
                    VersionInfo.initialize(app, debug, channel, false, null, null);
                    return Unit.INSTANCE;
                })
                .initialize();
        // Idling the main looper runs any work the chain posted there before the assertions read
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appBootstrapLeavesPoolConfigAndEventsReady() {
        // The value is staged before start-up so the fetch made during start-up delivers
        // reward_count = 2.
        FirebaseRemoteConfig.getInstance().stageFetchedValues(Collections.singletonMap("reward_count", "2"));
        appOnCreate();

        assertSame(app, StatePool.INSTANCE.getApplication());
        // The sdkX channel reaches the version info; the app is not in debug by default.
        assertEquals(false, versionCall[0]);
        assertEquals("google", versionCall[1]);
        assertEquals("google", VersionInfo.FLAVOR);
        // Config answers with what the start-up fetch brought.
        assertEquals(2, EwConfigSDK.getIntValue("reward_count", 0));
        // Events go to the platform the chain named.
        EwEventSDK.logEvent(app, "level_start", Collections.singletonMap("level", "1"));
        // The most recent tracked event is the one just logged.
        assertEquals("level_start", YFDataAgent.trackedEvents.get(YFDataAgent.trackedEvents.size() - 1).getKey());
    }

    @Test
    public void debuggerChannelAndDebugOverrideTheDefaults() {
        // Debugger pool entries set before start-up are expected to replace the default channel
        // "google" and debug false.
        DebuggerDataManager.INSTANCE.getPOOL().set("app_channel", "amazon");
        DebuggerDataManager.INSTANCE.getPOOL().set("app_debug", true);
        appOnCreate();

        assertEquals(true, versionCall[0]);
        assertEquals("amazon", versionCall[1]);
    }

    @Test(expected = EwAnalyticsException.class)
    public void umengWithoutAManifestKeyIsRefused() {
        // The test expects proxyUmeng itself to throw EwAnalyticsException, because the test
        // application's manifest carries no key for it.
        new AppOnCreateProxyBuilder(app).proxyUmeng();
    }
}
