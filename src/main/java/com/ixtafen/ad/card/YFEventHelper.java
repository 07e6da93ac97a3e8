/*
 * Forwards named events and their parameter maps to one shared event agent created by init,
 * logging each sent event; events arriving before init are silently dropped.
 */
package com.ixtafen.ad.card;

import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.Map;

class YFEventHelper {

    private static YFDataAgent mYfDataAgent;

    public static void init() {
        mYfDataAgent = YFDataAgent.sharedInstance("YF_APP_KEY_PLACEHOLDER");
    }

    public static void event(String eventName, Map<String, Object> map) {
        YFDataAgent yfDataAgent = mYfDataAgent;
        if (yfDataAgent != null) {
            yfDataAgent.event(eventName, map);
            IxtafenLog.logEvent("YF-多实例", eventName, map);
        }
    }

}
