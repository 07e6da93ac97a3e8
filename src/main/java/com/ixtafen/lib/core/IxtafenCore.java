/*
 * Static entry point that holds the SDK's process-wide state: a shared SdkLocalConfig that most
 * getters and setters forward to, an AppInfo, the saved Context and a privacy-consent flag kept
 * through SharedPreferencesHelper. init runs its body once. It stores the context, prepares the
 * preferences helper, asks the current UserDefiner whether the user is new, passes that answer to
 * AppInfo and then loads LocalConfig. Because of that order, setUserDefiner and enableJsonConfig
 * only take effect when called before init.
 */
package com.ixtafen.lib.core;

import android.content.Context;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.helper.EwPolicyHelper;
import com.ixtafen.lib.core.info.AppInfo;
import com.ixtafen.lib.core.listener.UserDefiner;
import com.ixtafen.lib.core.manager.SdkManager;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 核心库
 * <p>提供的功能有：</p>
 * <pre>
 * 1、记录本地初始配置{@link SdkLocalConfig}；
 * 2、用户定义，新用户逻辑{@link #isNewUser()}，老用户逻辑{@link #isAgreePrivacy()}；
 * 3、提供需要用到的上下文{@link #getContext()}；
 * 4、应用信息{@link #getAppInfo()}；
 * 5、是否打印日志{@link #setDebug(boolean)}；
 * </pre>
 */
public class IxtafenCore {

    /**
     * 本地初始配置
     */
    public static final SdkLocalConfig LocalConfig = new SdkLocalConfig();
    private static final AppInfo appInfo = new AppInfo();
    private static String adSdk;
    private static Context mContext;
    /**
     * Set on the first init call and never cleared, so init's body can run at most once per
     * process.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    private static final String SHARE_KEY_IS_AGREE_PRIVACY = "is_agree_privacy";
    /**
     * 初始化必须方法，否则无法工作
     * @param context 上下文
     */
    public static void init(Context context){
        // getAndSet flips the flag before the body runs, so repeated or concurrent calls skip the
        // body and later contexts are ignored; if the body throws, later calls will not retry it.
        if(!isInit.getAndSet(true)) {
            IxtafenLog.logSdkInfo("【核心库】初始化成功");
            mContext = context;
            // Must run before appInfo.init, because the default definer reads the consent flag
            // through SharedPreferencesHelper.
            SharedPreferencesHelper.init(context);
            // The new-user answer comes from whichever definer is set at this moment.
            appInfo.init(context, mUserDefiner.isNewUser());
            // Reads the JSON-enable flag, so enableJsonConfig has to be called before init.
            LocalConfig.init(context);
        }
    }

    /**
     * 获取上下文
     * @return Context
     */
    public static Context getContext() {
        // Null until init has run.
        return mContext;
    }

    /**
     * 设置是否打印日志
     * @param isDebug 是否打印日志
     */
    public static void setDebug(boolean isDebug) {
        LocalConfig.setDebug(isDebug);
    }

    /**
     * 返回是否是debug模式
     * @return debug模式
     */
    public static boolean isDebug(){
        return LocalConfig.isDebug();
    }

    /**
     * 返回SDK配置
     * @return SdkLocalConfig
     */
    public static SdkLocalConfig getSdkLocalConfig(){
        return LocalConfig;
    }

    /**
     * 返回应用信息
     * @return AppInfo
     */
    public static AppInfo getAppInfo(){
        return appInfo;
    }

    /**
     * 用户是否同意隐私协议，如果有政策插件则同时参考其结果
     * @return 老用户是否同意
     */
    public static boolean isAgreePrivacy(){
        // With the policy plugin present, either source is enough; e.g. plugin not accepted but
        // saved flag true gives true.
        if(SdkManager.hasEwPolicy()){
            //如果存在政策插件
            return EwPolicyHelper.isAcceptedPrivatePolicy(mContext) || SharedPreferencesHelper.getValue(SHARE_KEY_IS_AGREE_PRIVACY, false);
        }else{
            //如果不存在政策插件
            return SharedPreferencesHelper.getValue(SHARE_KEY_IS_AGREE_PRIVACY, false);
        }
    }

    /**
     * 备份是否同意隐私协议
     * @param isAgree 是否同意
     */
    public static void setAgreePrivacy(boolean isAgree) {
        // When the policy plugin is present, saving false does not override the plugin's
        // acceptance in isAgreePrivacy.
        SharedPreferencesHelper.setValue(SHARE_KEY_IS_AGREE_PRIVACY, isAgree);
    }

    /**
     * 是否是新增用户
     * @return 是否是新增用户
     */
    public static boolean isNewUser(){
        return appInfo.isNewUser();
    }

    /**
     * Default rule: a user counts as new until privacy is agreed; e.g. no plugin and no saved flag
     * reads the default false, so isNewUser is true.
     */
    private static UserDefiner mUserDefiner = new MyNewUserDefiner();
    private static class MyNewUserDefiner implements UserDefiner{
        @Override
        public boolean isNewUser() {
            return !isAgreePrivacy();
        }
    }

    /**
     * 设置用户定义，如果有特殊逻辑可实现该接口，需在{@link #init(Context)}前调用
     * @param userDefiner 定义接口
     */
    public static void setUserDefiner(UserDefiner userDefiner) {
        // Replacing the definer after init does not change the value AppInfo already received.
        IxtafenCore.mUserDefiner = userDefiner;
    }

    /**
     * 设置渠道
     * @param channel 渠道
     */
    public static void setChannel(String channel){
        LocalConfig.setChannel(channel);
    }

    /**
     * 返回渠道
     * @return 自定义渠道
     */
    public static String getChannel(){
        return LocalConfig.getChannel();
    }

    /**
     * 是否在国内
     * @param inChina 是否在国内
     */
    public static void setInChina(boolean inChina){
        LocalConfig.setInChina(inChina);
    }
    /**
     * 返回是否在国内
     */
    public static boolean isInChina(){
        return LocalConfig.isInChina();
    }
    /**
     * 获取AppId
     * @return appid
     */
    public static String getIxtafenAppId(){
        return LocalConfig.getIxtafenAppId();
    }
    /**
     * 设置AppId
     * @param ixtafenAppId appId
     */
    public static void setIxtafenAppId(String ixtafenAppId){
        LocalConfig.setIxtafenAppId(ixtafenAppId);
    }

    /**
     * 设置友盟key，参考{@link SdkLocalConfig#setUmengKey(String)}
     * @param umengKey key
     */
    public static void setUmengKey(String umengKey) {
        LocalConfig.setUmengKey(umengKey);
    }
    /**
     * 设置adjust key，参考{@link SdkLocalConfig#setAdjustKey(String)}
     * @param adjustKey key
     */
    public static void setAdjustKey(String adjustKey){
        LocalConfig.setAdjustKey(adjustKey);
    }
    /**
     * 设置LTV打点token，参考{@link SdkLocalConfig#setLtvAdjustToken(String)}
     * @param ltvAdjustToken token
     */
    public static void setLtvAdjustToken(String ltvAdjustToken){
        LocalConfig.setLtvAdjustToken(ltvAdjustToken);
    }

    /**
     * 云配置类型
     * <pre>
     *     1、支持firebase,umeng等;
     *     2、未设置时，如果是海外包，默认firebase，如果是国内包，默认umeng;
     * </pre>
     * @param configMode 类型
     */
    public static void setConfigMode(String configMode){
        // A null or empty mode is replaced in LocalConfig.init with "umeng" when inChina is set,
        // otherwise "firebase".
        LocalConfig.setConfigMode(configMode);
    }
    /**
     * 获取云配置类型
     * @return 云配置类型
     */
    public static String getConfigMode(){
        return LocalConfig.getConfigMode();
    }
    /**
     * 获取广告平台名
     * @return 广告平台
     */
    public static String getAdSdk(){
        // Computed on the first call and cached in a static field; the checks run in a fixed
        // priority, so with both MAX and AdMob present the result is "MAX".
        if(adSdk == null) {
            if (SdkManager.hasMax()) {
                adSdk = "MAX";
            } else if (SdkManager.hasAdmob()) {
                adSdk = "AdMob";
            } else if (SdkManager.hasTopOn()) {
                adSdk = "TopON";
            } else if (SdkManager.hasHuaweiAds()) {
                adSdk = "Huawei";
            } else {
                // Used when none of the four checks match, so the method never returns null.
                adSdk = "Other";
            }
        }
        return adSdk;
    }

    /**
     * 开启json配置
     */
    public static void enableJsonConfig(){
        // Only sets a flag that LocalConfig.init reads, so it must precede init.
        LocalConfig.enableJsonConfig();
    }
    /**
     * 初始化配置(空实现)
     */
    public static void initConfig(Context context){

    }
}
