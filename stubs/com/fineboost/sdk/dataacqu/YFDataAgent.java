// Stand-in for the fineboost data-acquisition SDK (com.fineboost.sdk:dataacqu), which no Maven
// registry serves: keeps the events and user properties it is given in memory.
package com.fineboost.sdk.dataacqu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records every event in one static list, whether it comes from the static call or from any app
 * key's agent.
 */
public class YFDataAgent {

    public static final List<Map.Entry<String, Map<String, Object>>> trackedEvents =
            Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Object> userProperties = Collections.synchronizedMap(new HashMap<>());

    private static final Map<String, YFDataAgent> instances = new HashMap<>();


    public static synchronized YFDataAgent sharedInstance(String appKey) {
        YFDataAgent agent = instances.get(appKey);
        if (agent == null) {
            agent = new YFDataAgent();
            instances.put(appKey, agent);
        }
        return agent;
    }

    public static void trackEvents(String event, Map<String, Object> params) {
        trackedEvents.add(new HashMap.SimpleEntry<>(event, new LinkedHashMap<>(params)));
    }

    public static void trackUserSet(Map<String, ?> properties) {
        userProperties.putAll(properties);
    }

    public void event(String event, Map<String, Object> params) {
        trackEvents(event, params);
    }
}
