/*
 * Reports whether an ad or data platform SDK can be used in the app. Each call to isPlatformSdkIn
 * first re-reads the LOAD_ADS_PLATFORM manifest metadata into the shared arrayList. It then
 * answers from a per-platform tri-state int. For most platforms, the first decision probes a
 * marker class with classExists only when the name is in the list or the metadata is missing or
 * empty; otherwise it stores -1 without probing. Once a state leaves 0 it is never reset, so the
 * first answer lasts for the process. All state is static and unsynchronized.
 */
package com.ew.sdk.nads;

import android.text.TextUtils;

import com.fineboost.core.plugin.AppStart;
import com.fineboost.utils.DLog;

import java.util.ArrayList;

/**
 * Only static members: platform name constants plus cached detection results, with no instance
 * state.
 */
public class AdPlatform {

    /**
     * These strings are matched exactly, case included, against both the switch argument and the
     * comma-separated metadata entries.
     */
    public final static String NAME_FINEBOOST = "fineboost";
    public static final String NAME_SMAATO = "smaato";

    // 平台名称
    public final static int NAME_ADBOOST_HASH = -235455898;
    /**
     * The manifest list is not consulted for this name; see its case below.
     */
    public final static String NAME_ADBOOST = "fineadboost";//媒介sdk的平台名字
    public final static String NAME_FACEBOOK = "facebook";
    public final static String NAME_APPLOVIN = "applovin";
    public final static String NAME_ADMOB = "admob";
    public final static String NAME_UNITY = "unityads";
    public final static String NAME_VUNGLE = "vungle";
    public final static String NAME_NVUNGLE = "nvungle";
    public final static String NAME_ADNATIVE = "adnative";
    public final static String NAME_SEN = "sen";
    public final static String NAME_ADCOLONY = "adcolony";
    public final static String NAME_IRONSOURCE = "ironsrc";
    public final static String NAME_MOBVISTA = "mobvista";
    public final static String NAME_CHARTBOOST = "chartboost";
    public final static String NAME_FBIDDING = "fbidding";
    public final static String NAME_INMOBI = "inmobi";
    public final static String NAME_DATA = "fine_data"; // 数据平台
    public final static String NAME_TOUTIAO = "toutiao"; // 头条平台

    /**
     * Each xxxState field is a tri-state cache: 0 means not yet decided, 1 means the SDK class was
     * found, and -1 means it is absent or excluded by the manifest list. Only the branches below
     * move a state off 0, and none moves it back.
     */
    private static int fineDataState =0;//数据
    private static int admobState =0;
    private static int facebookState = 0;
    private static int fbiddingState = 0;
    private static int applovinState = 0;
    private static int senState = 0;
    private static int vungleState = 0;
    private static int unityAdsState = 0;
    private static int adColonyState = 0;
    private static int ironSourceState = 0;
    private static int mobvistaState = 0;
    private static int chartboostState = 0;
    private static int inmobiState = 0;
    /**
     * Separate from adboostState: "fineboost" and "fineadboost" are distinct names with distinct
     * probe classes and distinct list rules.
     */
    private static int fineboostState = 0;
    private static int adboostState = 0;
     private static int smaatoState = 0;
     private static int toutiaoState = 0;



    /**
     * Holds the most recent raw metadata value. Null or empty counts as no list configured, which
     * lets every platform go straight to reflection on its first check.
     */
    private static String platformConfig;

    /**
     * Public and mutable, rebuilt from platformConfig on each call. It is shared across threads
     * without locking, so concurrent calls may see it between clear and refill.
     */
    public static ArrayList<String> arrayList = new ArrayList<>();

    /**
     * Returns true only when the named SDK's marker class was found. The metadata parse runs on
     * every call, even when the answer is already cached, because the first-time decisions below
     * read both arrayList and platformConfig.
     */
    public static boolean isPlatformSdkIn(String name) {
        /**
         * AndroidManifest 配置
         * name:LOAD_ADS_PLATFORM
         * value:(fineadboost,facebook,admob,nvungle,unityads,toutiao...）需要用到哪些就写哪些，多个以英文逗号隔开
         */
        try {
            // If this throws, the catch logs it and detection continues with whatever
            // platformConfig and arrayList held from an earlier call.
            platformConfig = AdManager.getInstance().getAppMetaData(AppStart.mApp, "LOAD_ADS_PLATFORM");
            if (platformConfig != null) {
                if (!TextUtils.isEmpty(platformConfig)) {
                    // Split on commas with no trimming, so "admob, facebook" stores " facebook",
                    // which never equals "facebook" and counts as not listed.
                    String[] platformConfigArray = platformConfig.split(",");
                    if (null != platformConfigArray){
                        // When the metadata is null or empty this whole block is skipped, so
                        // arrayList keeps the entries from an earlier read.
                        if (!arrayList.isEmpty()) {
                            arrayList.clear();
                        }
                        for (String str : platformConfigArray) {
                            arrayList.add(str);
                        }
                    }
                }
            }
        } catch (Exception e){
            DLog.e(e);
        }
        try {
            // A null name makes the string switch throw NullPointerException, which the outer
            // catch logs before the method returns false. Names matching no case return false and
            // cache nothing, so they are re-evaluated on every call.
            switch (name) {
                // "fineadboost" ignores the list. Even when LOAD_ADS_PLATFORM is set and omits it,
                // a loadable SelfAgent class makes this return true.
                case NAME_ADBOOST:
                    if (adboostState == 0){
                        if (DLog.isDebug()){
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_ADBOOST+" Start reflection detection.....");
                        }
                        if (adboostState == 0) {
                            adboostState = classExists("com.ew.sdk.adboost.SelfAgent") ? 1 : -1;
                        }
                        return adboostState == 1;
                    }
                    return adboostState == 1;
                // "fine_data" likewise ignores the list and probes DataAgent on its first check.
                case NAME_DATA:
                    if (fineDataState == 0){
                        if (DLog.isDebug()){
                            DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_DATA+" Start reflection detection.....");
                        }
                        if (fineDataState == 0) {
                            fineDataState = classExists("com.ew.sdk.data.DataAgent") ? 1 : -1;
                        }
                        return fineDataState == 1;
                    }
                    return fineDataState == 1;
                // "adnative" falls through into the admob branch and shares admobState. Only
                // "admob" in the list enables it, so a list naming "adnative" but not "admob"
                // stores -1 for both names.
                case NAME_ADNATIVE:
                case NAME_ADMOB:
                    if (admobState == 0) {
                        // Example: with metadata "facebook,unityads" the value is non-empty and
                        // lacks "admob", so the else branch stores -1 without probing. With no
                        // metadata at all, the AdActivity class is probed instead.
                        if (arrayList.contains(NAME_ADMOB) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_ADMOB+"(adnative)  Start reflection detection.....");
                            }
                            if (admobState == 0) {
                                admobState = classExists("com.google.android.gms.ads.AdActivity") ? 1 : -1;
                            }
                            return admobState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_ADMOB+"(adnative)  No reflection detection is required.....");
                            }
                            // The exclusion is cached. This branch is only entered while the state
                            // is 0, so later calls keep returning false even if the metadata later
                            // lists admob.
                            admobState = -1;
                            return admobState == 1;
                        }
                    }
                    return admobState == 1;
                // Same rule as admob: listed or unconfigured means probe the class, otherwise
                // store -1.
                case NAME_FACEBOOK:
                    if (facebookState == 0) {
                        if (arrayList.contains(NAME_FACEBOOK) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_FACEBOOK+" Start reflection detection.....");
                            }
                            if (facebookState == 0) {
                                facebookState = classExists("com.facebook.ads.Ad") ? 1 : -1;
                            }
                            return facebookState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_FACEBOOK+" No reflection detection is required.....");
                            }
                            facebookState = -1;
                            return facebookState == 1;
                        }
                    }
                    return facebookState == 1;
                // Has its own state and list entry. Listing "facebook" does not enable "fbidding",
                // nor the reverse.
                case NAME_FBIDDING:
                    if (fbiddingState == 0) {
                        if (arrayList.contains(NAME_FBIDDING) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_FBIDDING+" Start reflection detection.....");
                            }
                            if (fbiddingState == 0) {
                                fbiddingState = classExists("com.facebook.bidding.FBAdBidRequest") ? 1 : -1;
                            }
                            return fbiddingState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_FBIDDING+" No reflection detection is required.....");
                            }
                            fbiddingState = -1;
                            return fbiddingState == 1;
                        }
                    }
                    return fbiddingState == 1;
                case NAME_VUNGLE:
                // "nvungle" shares vungle's state, and either name in the list enables both of
                // them.
                case NAME_NVUNGLE:
                    if (vungleState == 0) {
                        // Example: a list holding only "nvungle" passes this test. A later call
                        // with "vungle" then returns the same cached result without re-checking.
                        if (arrayList.contains(NAME_VUNGLE) || arrayList.contains(NAME_NVUNGLE) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_VUNGLE+"(nvungle) Start reflection detection.....");
                            }
                            if (vungleState == 0) {
                                vungleState = classExists("com.vungle.warren.Vungle") ? 1 : -1;
                            }
                            return vungleState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_VUNGLE+"(nvungle) No reflection detection is required.....");
                            }
                            vungleState = -1;
                            return vungleState == 1;
                        }
                    }
                    return vungleState == 1;
                // The list entry must be "unityads", the constant's value, not "unity".
                case NAME_UNITY:
                    if (unityAdsState == 0) {
                        if (arrayList.contains(NAME_UNITY) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_UNITY+" Start reflection detection.....");
                            }
                            if (unityAdsState == 0) {
                                unityAdsState = classExists("com.unity3d.ads.UnityAds") ? 1 : -1;
                            }
                            return unityAdsState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_UNITY+" No reflection detection is required.....");
                            }
                            unityAdsState = -1;
                            return unityAdsState == 1;
                        }
                    }
                    return unityAdsState == 1;
                case NAME_ADCOLONY:
                    if (adColonyState == 0) {
                        if (arrayList.contains(NAME_ADCOLONY) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_ADCOLONY+" Start reflection detection.....");
                            }
                            if (adColonyState == 0) {
                                adColonyState = classExists("com.adcolony.sdk.AdColony") ? 1 : -1;
                            }
                            return adColonyState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_ADCOLONY+" No reflection detection is required.....");
                            }
                            adColonyState = -1;
                            return adColonyState == 1;
                        }
                    }
                    return adColonyState == 1;
                // The list entry checked is "ironsrc". The class probed sits under an ironsource
                // adapters package, so the probe succeeds only when that adapter is bundled.
                case NAME_IRONSOURCE:
                    if (ironSourceState == 0) {
                        if (arrayList.contains(NAME_IRONSOURCE) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_IRONSOURCE+" Start reflection detection.....");
                            }
                            if (ironSourceState == 0) {
                                ironSourceState = classExists("com.ironsource.adapters.supersonicads.SupersonicConfig") ? 1 : -1;
                            }
                            return ironSourceState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_IRONSOURCE+" No reflection detection is required.....");
                            }
                            ironSourceState = -1;
                            return ironSourceState == 1;
                        }
                    }
                    return ironSourceState == 1;
                // Enabled by the list entry "mobvista", but detected through a class in the
                // mintegral package, so the list name and the probed package differ.
                case NAME_MOBVISTA:
                    if (mobvistaState == 0) {
                        if (arrayList.contains(NAME_MOBVISTA) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_MOBVISTA+" Start reflection detection.....");
                            }
                            if (mobvistaState == 0) {
                                mobvistaState = classExists("com.mintegral.msdk.MIntegralConstans") ? 1 : -1;
                            }
                            return mobvistaState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_MOBVISTA+" No reflection detection is required.....");
                            }
                            mobvistaState = -1;
                            return mobvistaState == 1;
                        }
                    }
                    return mobvistaState == 1;
                // Same list-then-probe rule, with "chartboost" as the list entry and the
                // Chartboost class as the probe.
                case NAME_CHARTBOOST:
                    if (chartboostState == 0) {
                        if (arrayList.contains(NAME_CHARTBOOST) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_CHARTBOOST+" Start reflection detection.....");
                            }
                            if (chartboostState == 0) {
                                chartboostState = classExists("com.chartboost.sdk.Chartboost") ? 1 : -1;
                            }
                            return chartboostState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_CHARTBOOST+" No reflection detection is required.....");
                            }
                            chartboostState = -1;
                            return chartboostState == 1;
                        }
                    }
                    return chartboostState == 1;
                // The "(alnative)" text in these log lines is log text only; the list test checks
                // "applovin" alone.
                case NAME_APPLOVIN:
                    if (applovinState == 0) {
                        if (arrayList.contains(NAME_APPLOVIN) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_APPLOVIN+"(alnative) Start reflection detection.....");
                            }
                            if (applovinState == 0) {
                                applovinState = classExists("com.applovin.sdk.AppLovinSdk") ? 1 : -1;
                            }
                            return applovinState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_APPLOVIN+"(alnative) No reflection detection is required.....");
                            }
                            applovinState = -1;
                            return applovinState == 1;
                        }
                    }
                    return applovinState == 1;
                // Same rule with the list entry "sen". Its logs also carry the "(alnative)"
                // suffix, which affects nothing but the message.
                case NAME_SEN:
                    if (senState == 0) {
                        if (arrayList.contains(NAME_SEN) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_SEN+"(alnative) Start reflection detection.....");
                            }
                            if (senState == 0) {
                                senState = classExists("com.sen.sdk.sen.SEN") ? 1 : -1;
                            }
                            return senState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_SEN+"(alnative) No reflection detection is required.....");
                            }
                            senState = -1;
                            return senState == 1;
                        }
                    }
                    return senState == 1;
                // List entry "inmobi"; a listed but unbundled SDK still ends at -1 because the
                // probe fails.
                case NAME_INMOBI:
                    if (inmobiState == 0) {
                        if (arrayList.contains(NAME_INMOBI) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_INMOBI+" Start reflection detection.....");
                            }
                            if (inmobiState == 0) {
                                inmobiState = classExists("com.inmobi.sdk.InMobiSdk") ? 1 : -1;
                            }
                            return inmobiState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_INMOBI+" No reflection detection is required.....");
                            }
                            inmobiState = -1;
                            return inmobiState == 1;
                        }
                    }
                    return inmobiState == 1;
                // Unlike "fineadboost", "fineboost" is subject to the list rule, so a configured
                // list that omits it stores -1 even when FineSdk is present.
                case NAME_FINEBOOST:
                    if (fineboostState == 0) {
                        if (arrayList.contains(NAME_FINEBOOST) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_FINEBOOST+" Start reflection detection.....");
                            }
                            if (fineboostState == 0) {
                                fineboostState = classExists("com.fineboost.ads.FineSdk") ? 1 : -1;
                            }
                            return fineboostState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_FINEBOOST+" No reflection detection is required.....");
                            }
                            fineboostState = -1;
                            return fineboostState == 1;
                        }
                    }
                    return fineboostState == 1;
                // List entry "toutiao"; a present TTAdSdk class gives 1, otherwise -1.
                case NAME_TOUTIAO:
                    if (toutiaoState == 0) {
                        if (arrayList.contains(NAME_TOUTIAO) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_TOUTIAO+" Start reflection detection.....");
                            }
                            if (toutiaoState == 0) {
                                toutiaoState = classExists("com.bytedance.sdk.openadsdk.TTAdSdk") ? 1 : -1;
                            }
                            return toutiaoState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_TOUTIAO+" No reflection detection is required.....");
                            }
                            toutiaoState = -1;
                            return toutiaoState == 1;
                        }
                    }
                    return toutiaoState == 1;

                // Last case. The constants hold distinct strings, so each name reaches at most one
                // branch.
                case NAME_SMAATO:
                    if (smaatoState == 0) {
                        if (arrayList.contains(NAME_SMAATO) || platformConfig == null || platformConfig.equals("")){
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no need to detect that the list is not configured in the file: " + NAME_SMAATO+" Start reflection detection.....");
                            }
                            if (smaatoState == 0) {
                                smaatoState = classExists("com.smaato.sdk.core.SmaatoSdk") ? 1 : -1;
                            }
                            return smaatoState == 1;
                        }else {
                            if (DLog.isDebug()){
                                DLog.d("AndroidManifest.xml There is no configuration required to detect the list in the file: " + NAME_SMAATO+" No reflection detection is required.....");
                            }
                            smaatoState = -1;
                            return smaatoState == 1;
                        }
                    }
                    return smaatoState == 1;

            }
        } catch (Exception exception) {
            // Reached mainly through a null name. The exception is logged and control falls to the
            // final return.
            DLog.e(exception);
        }
        // Reached for unknown names or after a logged exception. The result is false in both
        // cases, and no state is stored for them.
        return false;
    }

    // 反射检测类是否存在
    private static boolean classExists(String className) {
        // Class.forName also runs the class's static initialisers. ClassNotFoundException and
        // linkage errors both map to false.
        try {
            // The one-argument form loads through AdPlatform's own class loader, so a class
            // visible only to some other loader counts as absent.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
