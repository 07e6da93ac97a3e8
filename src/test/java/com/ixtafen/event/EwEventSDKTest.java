/*
 * Tests EwEventSDK with only the YIFAN platform and reads what reached it from YFDataAgent's
 * static trackedEvents and userProperties. init clears trackedEvents before initialising, so
 * get(0) in each test is that test's own first event. Defaults added to the platform are merged
 * into each logged event. A removed default is no longer sent, and an event's own value wins over
 * a default with the same key. propertyValue reads user properties back and gives null for a name
 * never set.
 */
package com.ixtafen.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EwEventSDKTest {
    private Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // userProperties is not cleared here, so a property set by one test can still be seen by a
        // later one.
        YFDataAgent.trackedEvents.clear();
        EwEventSDK.initialize(app, new EwEventSDK.EventPlatform[]{EwEventSDK.YIFAN}, true);
    }

    @Test
    public void eventReachesItsPlatformWithTheDefaultParameters() {
        EwEventSDK.getYIFAN().addDefaultEventParameters(app, "ad_id", "level_end");
        Map<String, Object> params = new HashMap<>();
        params.put("ad_type", "video");
        EwEventSDK.logEvent(app, "ad_call", params);

        Map.Entry<String, Map<String, Object>> sent = YFDataAgent.trackedEvents.get(0);
        assertEquals("ad_call", sent.getKey());
        assertEquals("level_end", sent.getValue().get("ad_id"));
        assertEquals("video", sent.getValue().get("ad_type"));
    }

    @Test
    public void removedDefaultIsNoLongerSentAndEventParamsWin() {
        EwEventSDK.YIFAN.addDefaultEventParameters(app, "ad_id", "a");
        // flags is both a default and an event parameter; the event's "has_ad" must be the value
        // sent.
        EwEventSDK.YIFAN.addDefaultEventParameters(app, "flags", "default");
        EwEventSDK.YIFAN.removeDefaultEventParameters(app, "ad_id");
        Map<String, Object> params = new HashMap<>();
        params.put("flags", "has_ad");
        EwEventSDK.YIFAN.logEvent(app, "ad_ok", params);

        Map<String, Object> sent = YFDataAgent.trackedEvents.get(0).getValue();
        assertFalse(sent.containsKey("ad_id"));
        assertEquals("has_ad", sent.get("flags"));
    }

    @Test
    public void userPropertyIsReadBackAndMissingOneIsNull() {
        EwEventSDK.setUserProperty(app, "abtest", "B");
        assertEquals("B", EwEventSDK.propertyValue("abtest"));
        assertEquals("B", YFDataAgent.userProperties.get("abtest"));
        assertNull(EwEventSDK.propertyValue("never_set"));
    }
}
