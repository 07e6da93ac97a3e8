/*
 * Shows an in-app promotional card dialog from a config that is downloaded remotely and parsed
 * into a weight-sorted ad list, or read from a bundled asset if the download or parse fails. init
 * runs one-time setup once, and it keeps retrying the remote fetch until a config parses. The show
 * methods go through the async hasAd check, which answers on the main thread. Resume-triggered
 * displays must also pass an offset, cooldown and total-cap gate held in static counters. Dialog
 * callbacks pass through a wrapper that reports call, show, click and cancel events, merged with
 * shared global variables, when the event library is present.
 */
package com.ixtafen.ad.card;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixtafen.ad.card.dialog.NativeAdCardDialog;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.ad.core.IxtafenAdConfig;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.FileUtil;
import com.ixtafen.ad.core.LogUtil;
import com.ixtafen.ad.core.TranslateUtil;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.message.IxtafenMessage;
import com.ixtafen.lib.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxtafenAdCard {

    private static final String TAG = "IxtafenAdCard";
    private static final String AD_ID_CARD = "ew_card";
    private static final String SHARED_KEY_IS_DEBUG = "ixtafen_ad_is_debug";
    private static final String SHARED_KEY_IS_TEST = "ixtafen_ad_is_test";

    /**
     * Shared downloader used only to prefetch the top-weighted ad assets after a successful parse;
     * the remote config fetch uses its own instance.
     */
    private static final FileDownloader mFileDownloader = new FileDownloader();

    /**
     * Both flags are computed once when the class loads; event reporting and the console switches
     * are skipped when the matching class is absent.
     */
    private static final boolean hasYFEvent;

    /**
     * Name of the AB test group from the last remote config lookup, or null outside a test; added
     * to each event as abtest when non-empty.
     */
    private static String abTest;

    private static final boolean hasConsole;
    static {
        hasYFEvent = containsClass("com.fineboost.sdk.dataacqu.YFDataAgent");
        hasConsole = containsClass("com.ixtafen.lib.console.IxtafenConsole");
    }

    /**
     * Extra parameters copied into every reported event; access is guarded by locking on the map
     * itself.
     */
    private static final Map<String, Object> globalVariableMap = new HashMap<>();
    private static ConfigInfo mConfigInfo;
    /**
     * Set only when a remotely downloaded config parses; a bundled config fills mConfigInfo but
     * leaves this false, so init keeps retrying the remote fetch.
     */
    public static boolean isConfigSuccess = false;
    /**
     * A lastShowTime of 0 means nothing was shown yet, which bypasses the cooldown; allShowNum
     * starts at -1 and grows by one per display.
     */
    private static long lastShowTime = 0;
    private static int allShowNum = -1;
    private static int showNum = 0;
    /**
     * Ensures the one-time setup in init runs at most once, even with concurrent callers.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Main-thread handler, so the posted hasAd callbacks, and with them dialog creation in show,
     * run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 设置eyewindAppId和渠道后初始化
     * @param ixtafenAppId APP的eyewindAppId
     * @param channel      渠道ID
     */
    public static void init(Context context, String ixtafenAppId, String channel) {
        // Stores the id and channel before the shared init, so its empty-value warning sees them.
        IxtafenCore.getSdkLocalConfig()
                .setIxtafenAppId(ixtafenAppId)
                .setChannel(channel);
        init(context);
    }

    /**
     * 初始化函数，并在配置未成功时获取在线配置
     */
    public static void init(Context context) {
        // getAndSet lets only the first caller run setup; later calls go straight to the config
        // retry.
        if (!isInit.getAndSet(true)) {
            String ixtafenAppId = IxtafenCore.getIxtafenAppId();
            String channel = IxtafenCore.getChannel();
            // An empty id or channel is only logged; setup still continues.
            if (ixtafenAppId == null || ixtafenAppId.isEmpty() || channel == null || channel.isEmpty()) IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            IxtafenCore.getSdkLocalConfig().getPluginConfig().setYFEvent(true);
            IxtafenAdConfig.init(context);
            registerSwitch();
        }
        // Runs on every call until a remote config parses, so repeated init or hasAd calls retry
        // the fetch.
        if (!isConfigSuccess) {
            IxtafenAdConfig.getUrl("card", new IxtafenAdConfig.Callback() {
                @Override
                public void onCallback(ValueInfo info) {
                    if (info != null) {
                        abTest = info.isABTest ? info.abTestName : null;
                        new FileDownloader().download(info.getString(), new FileDownloader.OnDownloadCallback() {
                            @Override
                            public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                                // 2: 下载完成，-1: 下载失败
                                if (result.state == 2) {
                                    String text = FileUtil.Reader.readToText(fileInfo.path);
                                    // An unreadable file is removed, and the null text makes
                                    // initConfig return false, which sends control to the bundled
                                    // asset.
                                    if (text == null) FileUtil.delFileIfExists(fileInfo.path);
                                    if (initConfig(context, text)) {
                                        isConfigSuccess = true;
                                    } else {
                                        readLocalConfig(context);
                                    }
                                } else if (result.state == -1) {
                                    readLocalConfig(context);
                                }
                            }
                        });
                    } else {
                        // No remote entry for the card config, so the bundled config is used.
                        readLocalConfig(context);
                    }
                }
            });
        }
    }

    /**
     * Events are delivered only after this runs, because the helper drops events until its agent
     * exists; the hasYFEvent guard keeps the helper, which links against the agent library, from
     * loading when that library is absent.
     */
    public static void initYFDataAgent() {
        if (hasYFEvent) YFEventHelper.init();
    }

    /**
     * 设置广告事件的全局变量
     * @param key 变量名
     * @param value 变量值，为null时移除
     */
    public synchronized static void setGlobalVariable(String key, Object value) {
        // Locking the map matches the snapshot taken in eventAd, so a copy never sees a
        // half-applied change.
        synchronized (globalVariableMap) {
            if (value == null) {
                globalVariableMap.remove(key);
            } else {
                globalVariableMap.put(key, value);
            }
        }
    }

    private static void readLocalConfig(Context context) {
        try {
            // Never replaces a config that already parsed, so the bundled file cannot overwrite a
            // remote one; an IOException such as a missing asset leaves mConfigInfo unchanged.
            if (mConfigInfo != null) return;
            AssetManager am = context.getAssets();
            InputStream inputStream = am.open("ixtafen_ad_card_config.json");
            String json = FileUtil.Reader.readToText(inputStream);
            initConfig(context, json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean getSaveInstanceShowing() {
        return NativeAdCardDialog.mSaveInstanceShowing;
    }

    /**
     * Builds a new ConfigInfo and publishes it to mConfigInfo only if the whole parse succeeds; a
     * missing required key or wrong type throws, is logged, and returns false with the previous
     * config kept. Example: ads weighted 5, 10 and 1 end up ordered 10, 5, 1, and the first two
     * asset URLs are prefetched.
     */
    private static boolean initConfig(Context context, String data) {
        if (data == null) {
            IxtafenLog.logLibError(TAG, "配置为null");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Global title and button text, used for each ad unless its translated locale entry
            // has its own.
            String title = TranslateUtil.translateToString(jsonObject.getJSONObject("title"));
            String btn = TranslateUtil.translateToString(jsonObject.getJSONObject("button"));
            int cdTime = jsonObject.getInt("cdTime");
            boolean isOpen = jsonObject.getBoolean("isOpen");
            int offset = jsonObject.getInt("offset");
            int maxShow = jsonObject.getInt("maxShow");
            int loopCount = jsonObject.getInt("loopCount");
            int closeStartDelay = jsonObject.getInt("closeStartDelay");
            ConfigInfo configInfo = new ConfigInfo();
            configInfo.isOpen = isOpen;
            configInfo.title = title;
            configInfo.cdTime = cdTime;
            configInfo.offset = offset;
            configInfo.maxShow = maxShow;
            configInfo.loopCount = loopCount;
            configInfo.closeStartDelay = closeStartDelay;
            JSONArray configs = jsonObject.getJSONArray("configs");
            int count = configs.length();
            for (int i = 0; i < count; i++) {
                JSONObject adObj = configs.getJSONObject(i);
                int weight = adObj.getInt("weight");
                String adId = adObj.getString("ad_id");
                String link = adObj.has("link") ? adObj.getString("link") : null;
                // Links with the checked host prefix that already carry a query string get the
                // current channel appended, so a link ending in ?a=1 with channel x ends in
                // ?a=1&creative=x; other links stay as given.
                if (!TextUtils.isEmpty(link)) {
                    String channel = IxtafenCore.getAppInfo().getNowChannel();
                    if (!TextUtils.isEmpty(channel)) {
                        if (link.startsWith("https://app.adjust.com") && link.contains("?")) {
                            link += "&creative=" + channel;
                        }
                    }
                }
                String pkg = adObj.has("pkg") ? adObj.getString("pkg") : null;
                // Entries without a package are skipped, as are those with no translation for the
                // current locale.
                if (pkg != null && !pkg.isEmpty()) {
                    JSONObject locales = adObj.getJSONObject("locales");
                    JSONObject defObj = TranslateUtil.getDefObj(locales);
                    JSONObject translateObj = TranslateUtil.translateToJsonObj(locales);
                    if (translateObj == null) continue;
                    String caption = translateObj.getString("caption");
                    String desc = translateObj.getString("alternativeText");
                    String mime = translateObj.getString("mime");
                    String url = translateObj.getString("url");
                    AdInfo info = new AdInfo();
                    info.adId = adId;
                    info.url = url;
                    info.ad_group_id = adObj.getString("adgroup_id");
                    // Prefers a per-locale file_id; the ad-level file_id is read eagerly as the
                    // fallback argument, so it must exist even when the locale has its own.
                    info.ad_material_id = translateObj.optString("file_id", adObj.getString("file_id"));
                    info.adType = adObj.getString("ad_type");
                    info.caption = caption;
                    info.desc = desc;
                    info.pkg = pkg;
                    info.link = link;
                    info.weight = weight;
                    info.mime = mime;
                    info.hash = translateObj.getString("hash");
                    // defHash keeps the default locale's hash next to the translated one.
                    if (defObj != null) info.defHash = defObj.getString("hash");
                    if (adObj.has("localFirst")) info.localFirst = adObj.getBoolean("localFirst");
                    // A mime containing image marks an image ad (type 1); anything else is a video
                    // (type 0), whose still image comes from previewUrl, else thumbnail, else
                    // stays unset.
                    if (mime.contains("image")) {
                        info.img = url;
                        info.type = 1;
                    } else {
                        info.video = url;
                        info.type = 0;
                        if (translateObj.has("previewUrl")) {
                            info.img = translateObj.getString("previewUrl");
                        } else if (translateObj.has("thumbnail")) {
                            info.img = translateObj.getString("thumbnail");
                        }
                    }
                    String tempT = title;
                    String tempB = btn;
                    if (translateObj.has("button")) tempB = translateObj.getString("button");
                    if (translateObj.has("title")) tempT = translateObj.getString("title");
                    info.button = tempB;
                    info.title = tempT;

                    configInfo.addAdInfo(context, info);
                }
            }
            // Arguments are compared in swapped order, so higher weights come first; equal weights
            // keep their input order because Collections.sort is stable.
            Collections.sort(configInfo.adList, new Comparator<AdInfo>() {
                @Override
                public int compare(AdInfo adInfo, AdInfo t1) {
                    return Integer.compare(t1.weight, adInfo.weight);
                }
            });
            // 预下载权重最高的两个广告素材
            for (int i = 0; i < 2; i++) {
                // The bound check covers lists with fewer than two ads.
                if (i < configInfo.adList.size()) {
                    AdInfo info = configInfo.adList.get(i);
                    mFileDownloader.download(info.url);
                }
            }
            // Assigned only once the list is built and sorted, so readers see either the previous
            // config or the complete new one.
            mConfigInfo = configInfo;
            if (IxtafenCore.isDebug()) LogUtil.i(TAG, "解析配置成功:"+GsonCache.get().toJson(mConfigInfo));
            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError(TAG, "解析配置失败", e);
        }
        return false;
    }

    /**
     * 此函数作用为设置是否开启详细日志
     * @param is 是否开启详细日志
     */
    public static void setDebug(boolean is) {
        IxtafenAdConfig.setDebug(is);
    }

    /**
     * 此函数作用为设置是否是测试广告
     * @param is 是否是测试广告
     */
    public static void setTest(boolean is) {
        IxtafenAdConfig.setTest(is);
    }

    /**
     * 显示广告
     * @param context 上下文
     * @return 始终为true，是否显示在异步判断后决定
     */
    public static boolean show(Context context) {
        // Self-triggered, so the offset, cooldown and cap gate is skipped and the index of -1 is
        // never checked.
        return show(context, true, -1, null);
    }

    /**
     * 销毁内推广告
     */
    public static void destroy() {
        IxtafenMessage.sendMessage(new Message(TAG, "destroy"));
    }

    /**
     * 显示广告
     * @param context 上下文
     * @param onNativeAdCardListener 内推广告回调
     * @return 始终为true，是否显示在异步判断后决定
     */
    public static boolean show(Context context, OnNativeAdCardListener onNativeAdCardListener) {
        return show(context, true, -1, onNativeAdCardListener);
    }

    /**
     * 显示广告
     * @param context 上下文
     * @return 始终为true，是否显示在异步判断后决定
     */
    public static boolean showOnResume(Context context, int index) {
        // Resume-triggered: besides having an ad, the index must reach the config offset and the
        // cooldown and cap must allow it.
        return show(context, false, index, null);
    }

    /**
     * 显示广告
     * @param context 上下文
     * @param onNativeAdCardListener 内推广告回调
     * @return 始终为true，是否显示在异步判断后决定
     */
    public static boolean showOnResume(Context context, int index, OnNativeAdCardListener onNativeAdCardListener) {
        return show(context, false, index, onNativeAdCardListener);
    }

    /**
     * @return 是否有广告
     */
    public static boolean hasAd(Context context) {
        // Answers only from a remote config; until one parses, this triggers init and returns
        // false even if the bundled config is loaded.
        if (isConfigSuccess && mConfigInfo != null) {
            return mConfigInfo.canShow(context);
        } else {
            init(context);
        }
        return false;
    }

    /**
     * @param callback 回调是否有广告
     */
    public static void hasAd(Context context, HasAdCallback callback) {
        // With a remote config the callback runs at once on the caller's thread. Otherwise the
        // bundled asset is read on a pool thread, the answer is posted to the main thread from
        // whatever config exists then, and init is called to retry the remote fetch.
        if (isConfigSuccess) {
            callback.callback(mConfigInfo.canShow(context));
        } else {
            SdkThreadPool.run(() -> {
                readLocalConfig(context);
                handler.post(() -> {
                    ConfigInfo configInfo = mConfigInfo;
                    if (configInfo != null) {
                        callback.callback(configInfo.canShow(context));
                    } else {
                        callback.callback(false);
                    }
                    init(context);
                });
            });
        }
    }

    public interface HasAdCallback {
        void callback(boolean hasAd);
    }

    /**
     * Example: with offset 2, cdTime 30 and maxShow 3, index 1 fails. Index 2 passes if nothing
     * was shown yet or more than 30000 ms have passed, and while allShowNum is below 3.
     * mConfigInfo is set here because hasAd reports true only with a config.
     */
    private static boolean canShow(int index) {
        return index >= mConfigInfo.offset
                && (0 == lastShowTime || System.currentTimeMillis() - lastShowTime > mConfigInfo.cdTime * 1000L)
                && allShowNum < mConfigInfo.maxShow;
    }

    /**
     * Always returns true, because the decision is made later in the hasAd callback; each outcome
     * is reported as an ad_call event flagged has_ad or no_ad.
     */
    private static boolean show(Context context, boolean triggerBySelf, int index, OnNativeAdCardListener onNativeAdCardListener) {
        hasAd(context, hasAd -> {
            IxtafenLog.logLibInfo(TAG, "hasAd=" + hasAd);
            if (hasAd && (triggerBySelf || canShow(index))) {
                eventAd(context, "ad_call", true, null);

                NativeAdCardDialog nativeAdCardDialog = new NativeAdCardDialog(context, mConfigInfo);
                nativeAdCardDialog.setOnNativeAdCardListener(new MyOnNativeAdCardListener(context, onNativeAdCardListener));
                nativeAdCardDialog.show();

                // Time and counters update after the dialog is asked to show, so the next resume
                // check measures cooldown and cap from this display.
                lastShowTime = System.currentTimeMillis();
                ++showNum;
                ++allShowNum;
            } else {
                eventAd(context, "ad_call", false, null);
            }
        });
        return true;
    }

    /**
     * Reports each dialog callback as an event before forwarding it to the caller's listener,
     * which may be null. onShow reports ad_show without an ad, so ad_id becomes card, while
     * onAdSelect reports ad_show with the selected ad's details.
     */
    private static class MyOnNativeAdCardListener implements OnNativeAdCardListener {

        private final Context context;
        private final OnNativeAdCardListener onNativeAdCardListener;

        private MyOnNativeAdCardListener(Context context, OnNativeAdCardListener onNativeAdCardListener) {
            this.context = context;
            this.onNativeAdCardListener = onNativeAdCardListener;
        }

        @Override
        public void onShow() {
            eventAd(context, "ad_show", true, null);
            if (onNativeAdCardListener != null) onNativeAdCardListener.onShow();
        }

        @Override
        public void onAdClick(AdInfo adInfo) {
            eventAd(context, "ad_click", true, adInfo);
            if (onNativeAdCardListener != null) onNativeAdCardListener.onAdClick(adInfo);
        }

        @Override
        public void onAdSelect(AdInfo adInfo) {
            eventAd(context, "ad_show", true, adInfo);
            if (onNativeAdCardListener != null) onNativeAdCardListener.onAdSelect(adInfo);
        }

        @Override
        public void onClose() {
            eventAd(context, "ad_cancel", true, null);
            if (onNativeAdCardListener != null) onNativeAdCardListener.onClose();
        }

    }

    /**
     * Copies the global variables under the lock so later changes don't affect this event, then
     * adds common fields. Call events get flags, show and click events get the ad's ids, and other
     * events such as ad_cancel carry only the common fields.
     */
    private static void eventAd(Context context, String event, boolean hasAd, AdInfo adInfo) {
        if (!hasYFEvent) return;
        Map<String, Object> temp;
        synchronized (globalVariableMap) {
            temp = new HashMap<>(globalVariableMap);
        }
        temp.put("ad_type", "ew_card");
        temp.put("app_id", IxtafenCore.getIxtafenAppId());
        if (abTest != null && !abTest.isEmpty()) temp.put("abtest", abTest);
        if (event.equals("ad_call")) {
            temp.put("flags", hasAd ? "has_ad" : "no_ad");
        } else if (event.equals("ad_show") || event.equals("ad_click")) {
            if (adInfo != null) {
                temp.put("ad_id", adInfo.adId);
                temp.put("ad_material_type", adInfo.ad_material_type);
                // Materials whose type contains local are reported with the id local instead of
                // the configured material id.
                if (adInfo.ad_material_type.contains("local"))
                    temp.put("ad_material_id", "local");
                else
                    temp.put("ad_material_id", adInfo.ad_material_id);
                temp.put("ad_group_id", adInfo.ad_group_id);
            } else {
                temp.put("ad_id", "card");
            }
        }
        YFEventHelper.event(event, temp);
    }

    /**
     * 此函数作用为判断是否包含类
     * @param className 类名
     * @return boolean 是否包含类
     */
    private static boolean containsClass(String className) {
        // LinkageError is caught too, so a class that is present but fails to link or initialize
        // counts as absent.
        boolean result;
        try {
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException | LinkageError e) {
            result = false;
        }
        return result;
    }

    /**
     * Adds two console toggles, for test ads and verbose logging; each change applies at once and
     * saves true or false as text in shared preferences, while the shown state is read live from
     * the ad config.
     */
    private static void registerSwitch() {
        if (!hasConsole) return;
        IxtafenConsole.registerSwitch("内推卡片广告测试模式", new SwitchCallback() {
            @Override
            public void onChange(boolean is) {
                IxtafenAdConfig.setTest(is);
                SharedPreferencesHelper.setValue(SHARED_KEY_IS_TEST, String.valueOf(is));
            }
            @Override
            public boolean onGet() {
                return IxtafenAdConfig.isTest();
            }
        });
        IxtafenConsole.registerSwitch("内推卡片广告详细日志", new SwitchCallback() {
            @Override
            public void onChange(boolean is) {
                IxtafenAdConfig.setDebug(is);
                SharedPreferencesHelper.setValue(SHARED_KEY_IS_DEBUG, String.valueOf(is));
            }
            @Override
            public boolean onGet() {
                return IxtafenAdConfig.isDebug();
            }
        });
    }

}
