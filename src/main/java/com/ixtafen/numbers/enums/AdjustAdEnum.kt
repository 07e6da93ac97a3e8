/*
 * Lists one constant per pairing of ad format and ad network, giving each an AdType, a lowercase
 * network name and a six-character event token.
 */
package com.ixtafen.numbers.enums

import com.ixtafen.sdkx.AdType

/**
 * 广告展示事件
 */
enum class AdjustAdEnum(private val type: AdType, private val platform: String, private val event: String) {

    /**
     * Fourteen video networks; the interstitial and banner groups repeat the same networks in the
     * same order, 42 constants in all.
     */
    VIDEO_ADMOB(AdType.VIDEO, "admob", "w7t282"),
    VIDEO_APPNEXT(AdType.VIDEO, "appnext", "qd8hir"),
    VIDEO_FACEBOOK(AdType.VIDEO, "facebook", "bt4kes"),
    VIDEO_VUNGLE(AdType.VIDEO, "vungle", "ogn6tu"),
    VIDEO_ADCOLONY(AdType.VIDEO, "adcolony", "dkynsg"),
    VIDEO_UNITYADS(AdType.VIDEO, "unityads", "jy1eyo"),
    VIDEO_MOBVISTA(AdType.VIDEO, "mobvista", "quixpo"),
    VIDEO_TAPJOY(AdType.VIDEO, "tapjoy", "lzqb6w"),
    VIDEO_IRONSRC(AdType.VIDEO, "ironsrc", "2qlafk"),
    VIDEO_APPLOVIN(AdType.VIDEO, "applovin", "mjon9z"),
    VIDEO_TOUTIAO(AdType.VIDEO, "toutiao", "359stn"),
    VIDEO_CHARTBOOST(AdType.VIDEO, "chartboost", "wdvfl8"),
    VIDEO_INMOBI(AdType.VIDEO, "inmobi", "g807dm"),
    VIDEO_SEN(AdType.VIDEO, "sen", "cii1jl"),

    /**
     * Interstitial group: same network order as video, so constants line up by position across
     * groups.
     */
    INTERSTITIAL_ADMOB(AdType.INTERSTITIAL, "admob", "b6eo30"),
    INTERSTITIAL_APPNEXT(AdType.INTERSTITIAL, "appnext", "7ohku2"),
    INTERSTITIAL_FACEBOOK(AdType.INTERSTITIAL, "facebook", "xl5foj"),
    INTERSTITIAL_VUNGLE(AdType.INTERSTITIAL, "vungle", "53q7pr"),
    INTERSTITIAL_ADCOLONY(AdType.INTERSTITIAL, "adcolony", "nkzpwv"),
    INTERSTITIAL_UNITYADS(AdType.INTERSTITIAL, "unityads", "do5pkq"),
    INTERSTITIAL_MOBVISTA(AdType.INTERSTITIAL, "mobvista", "i3h9xr"),
    INTERSTITIAL_TAPJOY(AdType.INTERSTITIAL, "tapjoy", "j5ndy7"),
    INTERSTITIAL_IRONSRC(AdType.INTERSTITIAL, "ironsrc", "gzsibr"),
    INTERSTITIAL_APPLOVIN(AdType.INTERSTITIAL, "applovin", "4c6rg4"),
    INTERSTITIAL_TOUTIAO(AdType.INTERSTITIAL, "toutiao", "gdyaox"),
    INTERSTITIAL_CHARTBOOST(AdType.INTERSTITIAL, "chartboost", "p6rkxc"),
    INTERSTITIAL_INMOBI(AdType.INTERSTITIAL, "inmobi", "6jumpr"),
    INTERSTITIAL_SEN(AdType.INTERSTITIAL, "sen", "t7x1ix"),

    /**
     * Banner group, in the same network order again.
     */
    BANNER_ADMOB(AdType.BANNER, "admob", "y03x0z"),
    BANNER_APPNEXT(AdType.BANNER, "appnext", "ehlawg"),
    BANNER_FACEBOOK(AdType.BANNER, "facebook", "hfg1ay"),
    BANNER_VUNGLE(AdType.BANNER, "vungle", "wtwi9m"),
    BANNER_ADCOLONY(AdType.BANNER, "adcolony", "psnhxl"),
    BANNER_UNITYADS(AdType.BANNER, "unityads", "aipgml"),
    BANNER_MOBVISTA(AdType.BANNER, "mobvista", "of27nm"),
    BANNER_TAPJOY(AdType.BANNER, "tapjoy", "s3g3kg"),
    BANNER_IRONSRC(AdType.BANNER, "ironsrc", "6mv3sm"),
    BANNER_APPLOVIN(AdType.BANNER, "applovin", "te1ztc"),
    BANNER_TOUTIAO(AdType.BANNER, "toutiao", "yrtkq9"),
    BANNER_CHARTBOOST(AdType.BANNER, "chartboost", "amq2l0"),
    BANNER_INMOBI(AdType.BANNER, "inmobi", "alwhrr"),
    /**
     * The semicolon ends the constant list so the class body can follow.
     */
    BANNER_SEN(AdType.BANNER, "sen", "w82f3f");

    /**
     * The empty companion object gives a receiver for extension functions declared on
     * AdjustAdEnum.Companion.
     */
    companion object
}
