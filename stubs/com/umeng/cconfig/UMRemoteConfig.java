// Stand-in for Umeng online config (com.umeng.umsdk:cconfig), not served to this build: with no
// server it holds no values.
package com.umeng.cconfig;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static final UMRemoteConfig instance = new UMRemoteConfig();

    private final Map<String, String> values = new HashMap<>();

    public static UMRemoteConfig getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public String getConfigValue(String key) {
        return values.get(key);
    }
}
