package com.ixtafen.lib.core.config;

import android.content.Context;

import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地基础配置
 * <p>安卓SDK支持json配置初始化，配置文件存放在assets下，名称为：ixtafen_sdk_init_config.json</p>
 * <pre>
 * json配置属性对应：
 * 一、插件开关：
 *  1、pluginConfig;
 *
 * 二、日志开关：
 *  1、logCatConfig；
 *  2、isDebug;
 *  3、isAutoEvent；
 *
 * 三、配置相关：
 *  1、ixtafenAppId；
 *  2、configMode；
 *
 * 四、打点相关：
 *  1、umengKey；
 *  2、umengPushSecret；
 *  3、adjustKey；
 *  4、ltvAdjustToken；
 *  5、channel；
 *
 * 五、初始化(sdk初始化、云配置、打点初始化)：
 *  1、canInitEvent；
 *  2、canInitConfig；
 *
 * 其他：
 *  1、inChina；
 * </pre>
 */
public class SdkLocalConfig {

    public static final String SHARED_KEY_ADMIN = "sdk_local_config_admin";
    /**
     * 插件开关配置
     */
    private final PluginConfig pluginConfig = new PluginConfig();
    /**
     * 日志开关配置
     */
    private final LogCatConfig logCatConfig = new LogCatConfig();
    /***
     * 自定义配置
     */
    private final Map<String, String> customConfig = new HashMap<>();

    /**
     * 友盟key
     */
    private String umengKey;
    /**
     * 友盟推送配置
     */
    private String umengPushSecret;
    /**
     * adjust key
     */
    private String adjustKey;
    /**
     * appId
     */
    private String ixtafenAppId;
    /**
     * LTV打点token
     */
    private String ltvAdjustToken;
    /**
     * 云配置类型
     */
    private String configMode;
    /**
     * 渠道
     */
    private String channel;
    /**
     * 是否在国内
     */
    private boolean inChina = false;
    /**
     * 是否打印日志
     */
    private boolean isDebug = false;
    /**
     * 是否自动初始化打点插件
     */
    private boolean isAutoEvent = true;
    /**
     * 是否可以初始化打点插件
     */
    private boolean canInitEvent = true;
    /**
     * 是否可以初始化配置插件
     */
    private boolean canInitConfig = true;
    /**
     * 是否自动联网初始化
     */
    private boolean isAutoCheckNetwork = false;

    private boolean isEnableJsonConfig = false;

    /**
     * 初始化插件
     * @param context 上下文
     */
    public void init(Context context){

        JSONObject object = null;
        // The assets file is only read after enableJsonConfig has been called, so that call must
        // come before init.
        if(isEnableJsonConfig) object = initFromAssets(context);
        // Keys absent from the JSON keep the values set in code; keys present overwrite them, even
        // code-set ones.
        if (object != null) {
            umengKey = optString(object, "umengKey", umengKey);
            umengPushSecret = optString(object, "umengPushSecret", umengPushSecret);
            adjustKey = optString(object, "adjustKey", adjustKey);
            ixtafenAppId = optString(object, "ixtafenAppId", ixtafenAppId);
            ltvAdjustToken = optString(object, "ltvAdjustToken", ltvAdjustToken);
            configMode = optString(object, "configMode", configMode);
            channel = optString(object, "channel", channel);

            inChina = optBoolean(object, "inChina", inChina);
            isDebug = optBoolean(object, "isDebug", isDebug);
            isAutoEvent = optBoolean(object, "isAutoEvent", isAutoEvent);
            canInitEvent = optBoolean(object, "canInitEvent", canInitEvent);
            canInitConfig = optBoolean(object, "canInitConfig", canInitConfig);
            isAutoCheckNetwork = optBoolean(object, "isAutoCheckNetwork", isAutoCheckNetwork);


            JSONObject pluginConfigObject = object.optJSONObject("pluginConfig");
            if (pluginConfigObject != null) {
                // Plugin switches in JSON override the automatic enabling done by setUmengKey and
                // setAdjustKey, including turning them off.
                pluginConfig.umeng = optBoolean(pluginConfigObject, "umeng", pluginConfig.umeng);
                pluginConfig.adjust = optBoolean(pluginConfigObject, "adjust", pluginConfig.adjust);
                pluginConfig.ars = optBoolean(pluginConfigObject, "ars", pluginConfig.ars);
                pluginConfig.billing = optBoolean(pluginConfigObject, "billing", pluginConfig.billing);
                pluginConfig.firebase = optBoolean(pluginConfigObject, "firebase", pluginConfig.firebase);
                pluginConfig.yfEvent = optBoolean(pluginConfigObject, "yfEvent", pluginConfig.yfEvent);
                pluginConfig.taichi = optBoolean(pluginConfigObject, "taichi", pluginConfig.taichi);
                pluginConfig.aro = optBoolean(pluginConfigObject, "aro", pluginConfig.aro);
                pluginConfig.ltvAd = optBoolean(pluginConfigObject, "ltvAd", pluginConfig.ltvAd);
            }

            JSONObject logCatConfigObject = object.optJSONObject("logCatConfig");
            if (logCatConfigObject != null) {
                // The setters are used here rather than the fields so the IxtafenLog switches
                // change along with the stored flags.
                logCatConfig.setAdLog(optBoolean(logCatConfigObject, "adLog", logCatConfig.adLog));
                logCatConfig.setConfigLog(optBoolean(logCatConfigObject, "configLog", logCatConfig.configLog));
                logCatConfig.setBillingLog(optBoolean(logCatConfigObject, "billingLog", logCatConfig.billingLog));
                logCatConfig.setEventLog(optBoolean(logCatConfigObject, "eventLog", logCatConfig.eventLog));
                logCatConfig.setLibLog(optBoolean(logCatConfigObject, "libLog", logCatConfig.libLog));
                logCatConfig.setSdkLog(optBoolean(logCatConfigObject, "sdkLog", logCatConfig.sdkLog));
            }
        }

        //本地缓存开关设置
        SdkLocalConfig config = initFromAdmin();
        // A config saved by saveToAdmin takes priority over the JSON and code values for debug and
        // all log switches.
        if(config != null){
            // Only debug and the log switches are taken from the cached copy; keys, channel and
            // plugin switches stay as already set.
            setDebug(config.isDebug);
            logCatConfig.setAdLog(config.logCatConfig.canAdLog());
            logCatConfig.setBillingLog(config.logCatConfig.canBillingLog());
            logCatConfig.setSdkLog(config.logCatConfig.canSdkLog());
            logCatConfig.setEventLog(config.logCatConfig.canEventLog());
            logCatConfig.setConfigLog(config.logCatConfig.canConfigLog());
            logCatConfig.setLibLog(config.logCatConfig.canLibLog());
        }else{
            //从系统属性读取调试开关
            try {
                // debug.ixtafen.sdk.debug is checked first; debug.ixtafen.log is only consulted
                // when it is missing or empty, and there "true" or "1" turns debug on.
                String value = getSystemProperty("debug.ixtafen.sdk.debug");
                if(value == null || value.isEmpty()){
                    String s = getSystemProperty("debug.ixtafen.log");
                    boolean bool = "true".equals(s ) || "1".equals(s );
                    // When neither property is set this keeps the debug value from code or JSON.
                    setDebug(isDebug || bool);
                }else setDebug(Boolean.parseBoolean(value));

            }catch (Exception e){
                IxtafenLog.e("解析SystemProperty失败", e);
            }
        }
        //设置云配置类型
        if(configMode == null || configMode.isEmpty()){
            // Only fills in a mode that is null or empty; the field starts as null, so an
            // untouched config follows inChina.
            if(isInChina()) configMode = "umeng";
            else configMode = "firebase";
        }

    }

    /**
     * 保存配置到本地，key为{@link #SHARED_KEY_ADMIN}
     */
    public void saveToAdmin(){
        IxtafenLog.i("【debug】saveToAdmin");
        // The whole object is serialized, including keys, plugin switches and custom config,
        // though initFromAdmin only reads back the debug and log values.
        SharedPreferencesHelper.setValue(SHARED_KEY_ADMIN, GsonCache.get().toJson(this));
    }
    /**
     * 获取插件开关配置
     * @return 插件开关配置
     */
    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }
    /**
     * 获取日志开关配置
     * @return 日志开关配置
     */
    public LogCatConfig getLogCatConfig() {
        return logCatConfig;
    }

    /**
     * 支持json配置初始化，配置文件放在assets下，名称为: ixtafen_sdk_init_config.json
     */
    public void enableJsonConfig(){
        isEnableJsonConfig = true;
    }

    /**
     * 从本地缓存初始化配置
     * @return sdk本地配置
     */
    private SdkLocalConfig initFromAdmin(){
        String json = SharedPreferencesHelper.getValue(SHARED_KEY_ADMIN, null);
        // A corrupt cached string is swallowed and treated as no cache, so init falls back to the
        // system properties.
        if(json != null && !json.isEmpty()){
            //将本地配置加载出来
            try {
                return GsonCache.get().fromJson(json, SdkLocalConfig.class);
            }catch (Exception e){
            }
        }
        return null;
    }

    /**
     * 从assets里json初始化配置，文件名：ixtafen_sdk_init_config.json
     * @param context 上下文
     * @return JSonObject
     */
    private JSONObject initFromAssets(Context context){
        InputStream is = null;
        ByteArrayOutputStream bao = null;
        JSONObject jObject = null;
        try {
            is = context.getAssets().open("ixtafen_sdk_init_config.json");
            if (is != null) {
                bao = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    bao.write(buf, 0, len);
                }
                // Decoded with the platform default charset.
                String jsonS = bao.toString();
                // An empty file yields null rather than a parse error.
                if(!jsonS.isEmpty()) jObject = new JSONObject(jsonS);
            }
        } catch (IOException e) {
            //ignore(IOException)
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("解析Json配置出错", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jObject;
    }

    /**
     * 配置：友盟key，key不为空自动开启插件
     * @param umengKey 友盟key
     * @return this
     */
    public SdkLocalConfig setUmengKey(String umengKey) {
        this.umengKey = umengKey;
        // A non-empty key turns the umeng plugin on, but a null or empty key never turns it off.
        if(umengKey != null && !umengKey.isEmpty()){
            pluginConfig.setUmeng(true);
        }
        return this;
    }

    /**
     * 配置：友盟推送
     * @param umengPushSecret messageSecret
     * @return this
     */
    public SdkLocalConfig setUmengPushSecret(String umengPushSecret) {
        this.umengPushSecret = umengPushSecret;
        return this;
    }

    /**
     * 配置：adjust key，key不为空自动开启插件
     * @param adjustKey adjust key
     * @return this
     */
    public SdkLocalConfig setAdjustKey(String adjustKey){
        this.adjustKey = adjustKey;
        // A non-empty key turns the adjust plugin on, but a null or empty key never turns it off.
        if(adjustKey != null && !adjustKey.isEmpty()){
            pluginConfig.setAdjust(true);
        }
        return this;
    }

    /**
     * 配置渠道
     * @param channel 渠道
     * @return this
     */
    public SdkLocalConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * 配置：是否在国内
     * @param inChina 是否在国内
     * @return this
     */
    public SdkLocalConfig setInChina(boolean inChina){
        this.inChina = inChina;
        return this;
    }

    /**
     * 配置：是否打开debug，默认关闭日志
     * @param isDebug 是否打印日志
     * @return this
     */
    public SdkLocalConfig setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        // Pushes the flag to IxtafenLog right away so logging follows the stored value.
        IxtafenLog.setDebug(isDebug);
        return this;
    }

    /**
     * 配置：是否在使用网络的时候才去初始化sdk
     * @param isAutoCheckNetwork 是否自动检查
     * @return this
     */
    public SdkLocalConfig setIsAutoCheckNetwork(boolean isAutoCheckNetwork) {
        this.isAutoCheckNetwork = isAutoCheckNetwork;
        return this;
    }

    /**
     * 是否自动检查网络
     * @return 是否自动检查网络
     */
    public boolean isAutoCheckNetwork() {
        return isAutoCheckNetwork;
    }

    /**
     * 配置：是否自动调取初始化打点，默认打开
     * @param isAutoEvent 是否自动初始化打点
     * @return this
     */
    public SdkLocalConfig setAutoEvent(boolean isAutoEvent) {
        this.isAutoEvent = isAutoEvent;
        return this;
    }

    /**
     * 配置：appId
     * @param ixtafenAppId ixtafenAppId
     * @return this
     */
    public SdkLocalConfig setIxtafenAppId(String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    /**
     * 配置：LTV广告打点token
     * @param ltvAdjustToken token
     * @return SdkLocalConfig
     */
    public SdkLocalConfig setLtvAdjustToken(String ltvAdjustToken){
        this.ltvAdjustToken = ltvAdjustToken;
        return this;
    }

    /**
     * 自定义配置，方便快速初始化依赖配置
     * @param key key
     * @param value value
     * @return this
     */
    public SdkLocalConfig putCustomConfig(String key, String value){
        customConfig.put(key, value);
        return this;
    }

    /**
     * 配置：云配置类型
     * <pre>
     *     1、支持firebase,umeng等;
     *     2、未设置时，如果是海外包，默认firebase，如果是国内包，默认umeng;
     * </pre>
     * @param mode the config mode:
     * @return this
     */
    public SdkLocalConfig setConfigMode(String mode){
        this.configMode = mode;
        return this;
    }

    /**
     * 自定义配置，方便快速初始化依赖配置
     * @param key key 对应{@link #putCustomConfig(String, String)}
     * @return value or null
     */
    public String getCustomConfig(String key){
        return customConfig.get(key);
    }

    /**
     * 返回友盟key
     * @return 友盟key
     */
    public String getUmengKey() {
        return umengKey;
    }

    /**
     * 返回友盟推送配置
     * @return messageSecret
     */
    public String getUmengPushSecret() {
        return umengPushSecret;
    }

    /**
     * 返回adjust key
     * @return adjust key
     */
    public String getAdjustKey() {
        return adjustKey;
    }

    /**
     * 返回渠道
     * @return 自定义渠道
     */
    public String getChannel(){
        return channel;
    }

    /**
     * 返回是否在国内
     * @return 是否在国内
     */
    public boolean isInChina(){
        return inChina;
    }

    /**
     * 返回是否打印日志，默认关闭
     * @return 是否打印日志
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 是否自动初始化打点
     * @return 是否自动初始化打点
     */
    public boolean isAutoEvent(){
        return isAutoEvent;
    }

    /**
     * 是否能初始化打点
     * @return 是否可以初始化打点插件
     */
    public boolean canInitEvent(){
        return canInitEvent;
    }
    /**
     * 是否可以初始化配置
     * @return 是否可以初始化配置插件
     */
    public boolean canInitConfig(){
        return canInitConfig;
    }

    /**
     * 配置：是否可以初始化打点插件，默认可以。
     * @param canInitEvent 是否可以初始化打点插件
     * @return this
     */
    public SdkLocalConfig canInitEvent(boolean canInitEvent){
        this.canInitEvent = canInitEvent;
        return this;
    }

    /**
     *  配置：是否可以初始化配置插件，默认可以。
     * @param canInitConfig 是否可以初始化
     * @return this
     */
    public SdkLocalConfig canInitConfig(boolean canInitConfig){
        this.canInitConfig = canInitConfig;
        return this;
    }

    /**
     * 获取云配置类型
     * @return 云配置类型
     */
    public String getConfigMode(){
        return configMode;
    }

    /**
     * 获取appId
     * @return appId
     */
    public String getIxtafenAppId(){
        return ixtafenAppId;
    }

    /**
     * 获取LTV广告打点token
     * @return token
     */
    public String getLtvAdjustToken(){
        return ltvAdjustToken;
    }

    /**
     * 插件开关配置
     */
    public static class PluginConfig{
        private boolean umeng = false;
        private boolean adjust = false;
        private boolean firebase = false;
        private boolean yfEvent = false;
        private boolean ars = false;
        private boolean billing = false;
        /**
         * taichi, aro and ltvAd default to on; the other plugins stay off until enabled.
         */
        private boolean taichi = true;
        private boolean aro = true;
        private boolean ltvAd = true;

        /**
         * 开关：友盟，注意，如果key不为null，自动打开插件
         * @param umeng 友盟
         * @return PluginConfig
         */
        public PluginConfig setUmeng(boolean umeng) {
            this.umeng = umeng;
            return this;
        }

        /**
         * 开关：firebase打点
         * @param firebase firebase打点
         * @return PluginConfig
         */
        public PluginConfig setFirebase(boolean firebase) {
            this.firebase = firebase;
            return this;
        }

        /**
         * 开关：adjust打点，注意，如果key不为null，自动打开插件
         * @param adjust adjust打点
         * @return PluginConfig
         */
        public PluginConfig setAdjust(boolean adjust) {
            this.adjust = adjust;
            return this;
        }

        /**
         * 开关：YF打点
         * @param yfEvent YF打点
         * @return PluginConfig
         */
        public PluginConfig setYFEvent(boolean yfEvent) {
            this.yfEvent = yfEvent;
            return this;
        }

        /**
         * 开关：Taichi中台
         * @param taichi Taichi中台
         * @return PluginConfig
         */
        public PluginConfig setTaichi(boolean taichi) {
            this.taichi = taichi;
            return this;
        }

        /**
         * 开关：广告配置观察器
         * @param ars 广告配置观察器
         * @return PluginConfig
         */
        public PluginConfig setArs(boolean ars){
            this.ars = ars;
            return this;
        }

        /**
         * 开关：LTV广告打点
         * @param ltvAd ltv广告打点
         * @return PluginConfig
         */
        public PluginConfig setLtvAd(boolean ltvAd) {
            this.ltvAd = ltvAd;
            return this;
        }

        /**
         * 开关：交易核对插件
         * @param billing 交易核对插件
         * @return PluginConfig
         */
        public PluginConfig setBilling(boolean billing) {
            this.billing = billing;
            return this;
        }

        /**
         * 开关：广告方舟
         * @param aro 广告方舟插件
         * @return PluginConfig
         */
        public PluginConfig setAro(boolean aro) {
            this.aro = aro;
            return this;
        }

        /**
         * 是否使用了友盟打点
         * @return 是否打开插件
         */
        public boolean canUmeng() {
            return umeng;
        }
        /**
         * 是否使用了adjust插件
         * @return 是否使用adjust插件
         */
        public boolean canAdjust() {
            return adjust;
        }
        /**
         * 是否使用了firebase插件
         * @return 是否使用firebase
         */
        public boolean canFirebase() {
            return firebase;
        }

        /**
         * 是否打开YF插件
         * @return 是否打开插件
         */
        public boolean canYFEvent() {
            return yfEvent;
        }

        /**
         * 是否打开Taichi
         * @return 是否打开插件
         */
        public boolean canTaichi() {
            return taichi;
        }
        /**
         * 是否打开Ars
         * @return 是否打开插件
         */
        public boolean canArs(){
            return ars;
        }

        /**
         * 是否打开LTV广告打点
         * @return 是否打开插件
         */
        public boolean canLtvAd(){
            return ltvAd;
        }

        /**
         * 是否打开交易核对
         * @return   whether or not to open the plugin
         */
        public boolean canBilling() {
            return billing;
        }

        /**
         * 是否打开广告方舟
         * @return 是否打开插件
         */
        public boolean canAro(){
            return aro;
        }
    }

    /**
     * 日志开关配置
     * <pre>
     *      1、默认adLog、sdkLog为true,其他false;
     * </pre>
     */
    public static class LogCatConfig{
        /**
         * Defaults: only ad and sdk logs are on.
         */
        private boolean adLog = true;
        private boolean billingLog = false;
        private boolean sdkLog = true;
        private boolean eventLog = false;
        private boolean configLog = false;
        private boolean libLog = false;

        /**
         * 配置：广告中台的日志(不包含第三方广告SDK)
         * @param adLog 广告中台的日志
         * @return this
         */
        public LogCatConfig setAdLog(boolean adLog) {
            this.adLog = adLog;
            IxtafenLog.setAdLog(adLog);
            return this;
        }

        /**
         * 配置：交易核对插件日志
         * @param billingLog 交易核对插件日志
         * @return this
         */
        public LogCatConfig setBillingLog(boolean billingLog) {
            this.billingLog = billingLog;
            IxtafenLog.setBillingLog(billingLog);
            return this;
        }

        /**
         * 配置：sdk日志
         * @param sdkLog sdk的日志
         * @return this
         */
        public LogCatConfig setSdkLog(boolean sdkLog) {
            this.sdkLog = sdkLog;
            IxtafenLog.setSdkLog(sdkLog);
            return this;
        }

        /**
         * 配置：打点插件的日志
         * @param eventLog 打点插件的日志
         * @return this
         */
        public LogCatConfig setEventLog(boolean eventLog) {
            this.eventLog = eventLog;
            IxtafenLog.setEventLog(eventLog);
            return this;
        }

        /**
         * 配置：配置中台的日志(包含第三方)
         * @param configLog 配置中台日志
         * @return this
         */
        public LogCatConfig setConfigLog(boolean configLog) {
            this.configLog = configLog;
            IxtafenLog.setConfigLog(configLog);
            return this;
        }

        /**
         * 配置：lib日志
         * @param libLog lib日志
         * @return this
         */
        public LogCatConfig setLibLog(boolean libLog) {
            this.libLog = libLog;
            IxtafenLog.setLibLog(libLog);
            return this;
        }

        /**
         * 是否允许打印中台内部日志
         * @return 是否允许中台内部日志
         */
        public boolean canAdLog() {
            return adLog;
        }
        /**
         * 是否允许打印billing日志
         * @return 是否允许billing日志
         */
        public boolean canBillingLog() {
            return billingLog;
        }
        /**
         * 是否允许打印核心库层日志
         * @return 是否允许core日志
         */
        public boolean canSdkLog() {
            return sdkLog;
        }
        /**
         * 是否允许打印打点插件日志
         * @return 是否允许打点插件日志
         */
        public boolean canEventLog() {
            return eventLog;
        }
        /**
         * 是否允许打印配置中台层日志
         * @return 是否允许配置日志
         */
        public boolean canConfigLog() {
            return configLog;
        }
        /**
         * 是否允许打印lib日志
         * @return 是否允许lib日志
         */
        public boolean canLibLog() {
            return libLog;
        }
    }

    private String optString(JSONObject json, String key, String defValue){
        // Returns defValue when the key is missing or its value cannot be read as a string; JSON
        // null also comes back here rather than defValue.
        if(json.has(key)){
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }
    private boolean optBoolean(JSONObject json, String key, boolean defValue){
        // Returns defValue when the key is missing or the value is not a boolean or a
        // "true"/"false" string.
        if(json.has(key)){
            try {
                return json.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    private static String getSystemProperty(String key){
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection; any
            // reflection failure returns null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getMethod("get", String.class);
            // null receiver because get is a static method.
            Object obj = getMethod.invoke(null, key);
            if(obj != null) return obj.toString();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
