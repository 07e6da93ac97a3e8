/*
 * Robolectric tests of the config SDK reading Firebase Remote Config together with the state pool.
 * init binds the pool, registers a Firebase app with minimal options when none exists, activates
 * an empty fetch and only then initializes the SDK, so each test starts with no server values. The
 * tests check the source order default, server value, then a "debug.config." system property that
 * forces a value. They also check conditional values: params_config points a key at a named
 * filter, and the filter's condition is evaluated against pool values that the pool reports under
 * "$ft_" plus the filter name.
 */
package com.ixtafen.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.config.value.RemoteValue;
import com.ixtafen.pool.StatePool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EwConfigSDKTest {
    private Application app;

    @Before
    public void init() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StatePool.bindApplication(app);
        // Registered once only, while no app exists for this context yet.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build());
        }
        // Runs before the SDK is initialized, so it starts from this empty fetch.
        remote(Collections.emptyMap());
        EwConfigSDK.initialize(app, EwConfigSDK.RemoteSource.FIREBASE);
    }

    @After
    public void clearProps() {
        // Drops forced properties so they cannot reach a later test.
        ShadowSystemProperties.reset();
    }

    /** The values a fetch brings, activated as at app start. */
    private static void remote(Map<String, String> values) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.stageFetchedValues(values);
        config.fetchAndActivate();
        // Runs the fetch and activation callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void valueGoesFromDefaultToRemoteToForcedAndBack() {
        // Nothing has been fetched, so the caller's default 30 is returned and the value's source
        // is LOCAL.
        assertEquals(30, EwConfigSDK.getIntValue("ad_interval", 30));
        RemoteValue kept = EwConfigSDK.get("ad_interval");
        assertEquals(EwConfigSDK.ValueSource.LOCAL, kept.getSource());
        assertEquals(30, kept.asInt());

        remote(Collections.singletonMap("ad_interval", "45"));
        RemoteValue fromServer = EwConfigSDK.get("ad_interval");
        assertEquals(EwConfigSDK.ValueSource.REMOTE, fromServer.getSource());
        assertEquals(45, fromServer.asInt());

        // A "debug.config.<key>" system property overrides the server value, with source
        // FORCE_ADB.
        ShadowSystemProperties.override("debug.config.ad_interval", "60");
        RemoteValue forced = EwConfigSDK.get("ad_interval");
        assertEquals(EwConfigSDK.ValueSource.FORCE_ADB, forced.getSource());
        assertEquals(60, forced.asInt());

        // With the property gone the server value 45 returns, not the default.
        ShadowSystemProperties.reset();
        assertEquals(45, EwConfigSDK.getIntValue("ad_interval", 30));
    }

    @Test
    public void missingKeyGivesTheDefaultAndNoOnlineParam() {
        RemoteValue missing = EwConfigSDK.get("never_configured");
        // A key known nowhere gives source STATIC and an empty string.
        assertEquals(EwConfigSDK.ValueSource.STATIC, missing.getSource());
        assertEquals("", missing.asString());
        assertFalse(EwConfigSDK.getBooleanValue("never_configured_flag", false));
        assertNull(EwConfigSDK.getOnlineParam("never_configured"));

        remote(Collections.singletonMap("welcome", "hi"));
        assertEquals("hi", EwConfigSDK.getOnlineParam("welcome"));
    }

    @Test
    public void filteredValueFollowsThePoolValueItsConditionReads() {
        Map<String, String> values = new HashMap<>();
        // reward is 3 when filter "vip" holds and plain 1 otherwise; "vip" requires user_level of
        // at least 5.
        values.put("params_config", "{\"reward\":{\"conditional_Values\":{\"value\":\"3\",\"filters\":\"vip\"}}}");
        values.put("vip", "{\"user_level\":{\"$gte\":5}}");
        values.put("reward", "1");
        remote(values);

        StatePool.INSTANCE.set("user_level", 6);
        // The default is the opposite of the expected answer, so a true result must come from the
        // condition itself.
        assertTrue(StatePool.getBoolean("$ft_vip", false));
        assertEquals(3, EwConfigSDK.getIntValue("reward", 0));

        // Level 2 fails the condition, so reward falls back to its plain value 1.
        StatePool.INSTANCE.set("user_level", 2);
        assertFalse(StatePool.getBoolean("$ft_vip", true));
        assertEquals(1, EwConfigSDK.getIntValue("reward", 0));
    }

    @Test
    public void versionConditionComparesAsSemanticVersions() {
        Map<String, String> values = new HashMap<>();
        values.put("params_config", "{\"tip\":{\"conditional_Values\":{\"value\":\"new\",\"filters\":\"new_app\"}}}");
        values.put("new_app", "{\"app_version\":{\"$gt\":\"1.9.0\"}}");
        remote(values);

        // As versions 1.10.0 exceeds 1.9.0 because 10 > 9, although plain text order would rank
        // "1.10.0" first.
        StatePool.INSTANCE.set("app_version", "1.10.0");
        assertTrue(StatePool.getBoolean("$ft_new_app", false));
        StatePool.INSTANCE.set("app_version", "1.2.0");
        assertFalse(StatePool.getBoolean("$ft_new_app", true));
    }

    @Test
    public void conditionWithAnInvalidPatternIsNotMet() {
        Map<String, String> values = new HashMap<>();
        values.put("params_config", "{\"tip\":{\"conditional_Values\":{\"value\":\"x\",\"filters\":\"named\"}}}");
        // "[" is not a valid pattern, and the test expects the condition then to come out false
        // rather than fail.
        values.put("named", "{\"user_name\":{\"$reg\":\"[\"}}");
        remote(values);

        StatePool.INSTANCE.set("user_name", "abc");
        assertFalse(StatePool.getBoolean("$ft_named", true));
    }
}
