// Stand-in for the fineboost online config SDK (com.fineboost.sdk:cconfig), not served to this
// build: with no server it holds no values.
package com.fineboost.sdk.cconfig;

import java.util.HashMap;
import java.util.Map;

public class YFRemoteConfig {
    private static final YFRemoteConfig instance = new YFRemoteConfig();

    private final Map<String, String> values = new HashMap<>();

    public static YFRemoteConfig getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public String getString(String key) {
        return values.get(key);
    }
}
