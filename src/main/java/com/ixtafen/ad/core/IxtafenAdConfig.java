/*
 * Loads ad routing rules. init restores the test and debug flags and cached entries from shared
 * preferences, copies bundled asset files into the download folder, then fetches
 * "<appId>/ads.json" through FileDownloader on a background thread. The JSON is handed to
 * RuleConfig. getUrl registers a callback per tag that receives "ad_<tag>_url" at once when rules
 * are loaded, or when a download ends. configState goes from WAITING to DOWNLOADING and then
 * COMPLETED or FAILED; from FAILED a later getUrl retries, within MAX_RETRY_NUM attempts per
 * process.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import com.ixtafen.ad.core.info.AdConfigCache;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class IxtafenAdConfig {
    /**
     * Upper bound on downloadAdConfig attempts, counted in retryNum.
     */
    private static final int MAX_RETRY_NUM = 5;
    private static final String SHARED_KEY_IS_TEST = "ixtafen_ad_is_test";
    private static final String SHARED_KEY_IS_DEBUG = "ixtafen_ad_is_debug";
    private static final String TAG = "IxtafenAd";

    private static final Map<String, AdConfigCache> adConfigCacheMap = new HashMap<>();
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Milliseconds; with the default zero, an existing ads.json is stale once any time has passed.
     * Example: setConfigCacheTime(600) gives 600000.
     */
    private static long configCacheTime = 0;
    private static ConfigState configState = ConfigState.WAITING;
    private static boolean mIsTest = false;
    private static int retryNum = 0;
    private static boolean mIsDebug = false;
    /**
     * One callback per tag; registering the same tag again replaces the earlier one, and entries
     * are never removed.
     */
    private static final Map<String, Callback> callbackMap = new HashMap<>();

    /**
     * getAndSet makes repeat calls no-ops. FileDownloader.init must come before initAdResCache,
     * which builds paths from getHomePath.
     */
    public static void init(final Context context) {
        if (!isInit.getAndSet(true)) {
            IxtafenCore.init(context);
            FileDownloader.init(context);

            // Flags are stored as strings; a missing key keeps the default, and any text other
            // than "true" (ignoring case) parses as false.
            String value = SharedPreferencesHelper.getValue(SHARED_KEY_IS_TEST, null);
            if (value != null) {
                mIsTest = Boolean.parseBoolean(value);
            }

            value = SharedPreferencesHelper.getValue(SHARED_KEY_IS_DEBUG, null);
            if (value != null) {
                mIsDebug = Boolean.parseBoolean(value);
            }

            initAdConfigCache();
            // Asset copying runs before the download on the same background thread, so bundled
            // files are in place first.
            SdkThreadPool.run(() -> {
                initAdResCache(context);
                downloadAdConfig();
            });
        }
    }

    /**
     * The callback stays registered after it fires. While WAITING or DOWNLOADING nothing is called
     * here; the download outcome delivers the value later.
     */
    public static void getUrl(final String tag, Callback callback) {
        synchronized (callbackMap) {
            callbackMap.put(tag, callback);
        }
        if (configState == ConfigState.COMPLETED) {
            callback.onCallback(RuleConfig.getValue("ad_" + tag + "_url"));
        } else if (configState == ConfigState.FAILED) {
            // A retry from FAILED; the callback fires when that download ends.
            downloadAdConfig();
        }
    }

    /**
     * Converts seconds to milliseconds.
     */
    public static void setConfigCacheTime(int time) {
        configCacheTime = time * 1000L;
    }

    public static void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public static void setTest(boolean isTest) {
        mIsTest = isTest;
    }

    public static boolean isTest() {
        return mIsTest;
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    /**
     * Starts only from WAITING or FAILED, so no second fetch begins while one is DOWNLOADING.
     * retryNum rises before the appId check, so a missing appId also uses up an attempt.
     */
    private static void downloadAdConfig() {
        if (!(retryNum < MAX_RETRY_NUM)) return;
        if (configState == ConfigState.WAITING || configState == ConfigState.FAILED) {
            ++retryNum;
            final String appId = IxtafenCore.getIxtafenAppId();
            if (appId != null && !appId.isEmpty()) {
                final String url = "https://cdn.sample-host.example/apps/" + appId + "/ads.json";
                if (mIsDebug) {
                    IxtafenLog.logLibInfo(TAG, url);
                }
                final FileDownloader fileDownloader = new FileDownloader();
                // Returning true discards the cached file: always in test or core debug mode, and
                // for ads.json only once it is older than configCacheTime.
                fileDownloader.setCacheFactory((url1, file) -> {
                    if (isTest()) {
                        return true;
                    }
                    if (IxtafenCore.isDebug()) {
                        return true;
                    } else if (url1.endsWith("ads.json")) {
                        return System.currentTimeMillis() - file.lastModified() > configCacheTime;
                    } else {
                        return true;
                    }
                });
                // Set before download, which can call back synchronously when a valid cached file
                // exists.
                configState = ConfigState.DOWNLOADING;
                fileDownloader.download(url, new FileDownloader.OnDownloadCallback() {
                    @Override
                    public void onDownload(FileDownloader.FileInfo file, FileDownloader.Result result) {
                        if (result.state == FileDownloader.State.COMPLETE) {
                            String ruleJson = FileUtil.Reader.readToText(file.path);
                            // A parse failure is only logged; the state still becomes COMPLETED
                            // and callbacks get whatever RuleConfig then returns.
                            formRuleJson(ruleJson, mIsTest);

                            configState = ConfigState.COMPLETED;
                            // Iterates over a copy, so a callback that registers a tag does not
                            // change the map being looped over.
                            final Map<String, Callback> map = new HashMap<>(callbackMap);
                            for (String tag : map.keySet()) {
                                ValueInfo value = RuleConfig.getValue("ad_" + tag + "_url");
                                String urlValue = value != null ? value.getString() : null;
                                Callback callback = map.get(tag);
                                if (callback != null) {
                                    callback.onCallback(value);
                                }
                            }
                            IxtafenLog.logLibInfo(TAG, "解析内推广告路由成功");
                            saveAdConfigCache();
                        } else if (result.state == FileDownloader.State.ERROR) {
                            // Every registered callback receives null so callers waiting on the
                            // first fetch get an answer.
                            configState = ConfigState.FAILED;
                            final Map<String, Callback> map = new HashMap<>(callbackMap);
                            for (String s : map.keySet()) {
                                Callback callback = callbackMap.get(s);
                                if (callback != null) {
                                    callback.onCallback(null);
                                }
                            }
                        }
                    }
                });
            } else {
                IxtafenLog.logLibError(TAG, "IxtafenAppId不能为空");
                configState = ConfigState.FAILED;
                for (String s : new HashMap<>(callbackMap).keySet()) {
                    Callback callback = callbackMap.get(s);
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            }
        }
    }

    /**
     * Copies each file under the "ads" asset folder only when it is missing locally, so files
     * already there are kept. An IOException stops the remaining copies.
     */
    private static void initAdResCache(Context context) {
        try {
            String[] names = context.getAssets().list("ads");
            if (names != null) {
                for (String name : names) {
                    String localPath = FileDownloader.getHomePath() + name;
                    if (!FileUtil.exists(localPath)) {
                        InputStream is = context.getAssets().open("ads/" + name);
                        if (is != null) {
                            FileUtil.copyFile(is, localPath);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a JSON object mapping names to {url, urlTest, time, timeTest}; absent fields become
     * null or 0. Malformed JSON stops the loop, keeping entries read before it.
     */
    private static void initAdConfigCache() {
        if (adConfigCacheMap.isEmpty()) {
            String s = SharedPreferencesHelper.getValue("ixtafen_ad_config_cache", null);
            if (s != null && !s.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(s);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String name = keys.next();
                        JSONObject urlJson = json.getJSONObject(name);
                        String url = getString(urlJson, "url");
                        String urlTest = getString(urlJson, "urlTest");
                        long time = getLong(urlJson, "time");
                        long timeTest = getLong(urlJson, "timeTest");
                        AdConfigCache cache = new AdConfigCache(name);
                        cache.url = url;
                        cache.urlTest = urlTest;
                        cache.time = time;
                        cache.timeTest = timeTest;
                        adConfigCacheMap.put(name, cache);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * These helpers return a default (null, 0 or false) when the key is absent or holds a value of
     * the wrong type.
     */
    private static String getString(JSONObject json, String name) {
        if (json.has(name)) {
            try {
                return json.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static long getLong(JSONObject json, String name) {
        if (json.has(name)) {
            try {
                return json.getLong(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static int getInt(JSONObject json, String name) {
        if (json.has(name)) {
            try {
                return json.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static boolean getBoolean(JSONObject json, String name) {
        if (json.has(name)) {
            try {
                return json.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes the shape initAdConfigCache reads back; org.json drops a key whose value is null,
     * which reads back as null.
     */
    private static synchronized void saveAdConfigCache() {
        JSONObject json = new JSONObject();
        for (String name : adConfigCacheMap.keySet()) {
            AdConfigCache cache = adConfigCacheMap.get(name);
            if (cache != null) {
                JSONObject urlJson = new JSONObject();
                try {
                    urlJson.put("url", cache.url);
                    urlJson.put("urlTest", cache.urlTest);
                    urlJson.put("time", cache.time);
                    urlJson.put("timeTest", cache.timeTest);
                    json.put(name, urlJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SharedPreferencesHelper.setValue("ixtafen_ad_config_cache", json.toString());
    }


    /**
     * Null text leaves RuleConfig as it was.
     */
    private static void formRuleJson(String json, boolean isTest) {
        if (json == null) {
            IxtafenLog.logLibError(TAG, "空的内推广告规则配置");
            return;
        }
        try {
            RuleConfig.init(new JSONObject(json), isTest);
        } catch (Exception e) {
            IxtafenLog.logLibError(TAG, "解析内推广告规则配置失败", e);
        }
    }

    /**
     * Type names not listed are returned unchanged.
     */
    private static String getAdTypeName(String type) {
        switch (type) {
            case "icon":
                return "图标";
            case "banner":
                return "banner";
            case "card":
                return "卡片";
            case "interstitial":
                return "插屏";
            case "video":
                return "激励";
            case "list_block":
                return "列表方块";
            case "list_banner":
                return "列表横幅";
            default:
                return type;
        }
    }

    private enum ConfigState {
        WAITING, DOWNLOADING, COMPLETED, FAILED
    }

    /**
     * The value is null when the config download failed or the appId is missing.
     */
    public interface Callback {
        void onCallback(ValueInfo value);
    }
}
