package com.ixtafen.proxy.util

import com.anythink.core.api.ATSDK
import com.ixtafen.debugger.DebuggerDataManager

/**
 * Each entry probes an optional dependency once and records whether it is present.
 */
enum class Lib(
        private val message: String,
        loadClz: () -> Unit
) {
    EwEventSDK("未集成com.ixtafen:ew-analytics-event依赖库", {}),
    EwConfigSDK("未集成com.ixtafen:ew-analytics-config依赖库", {}),
    Adjust("未集成com.adjust.sdk:adjust-android依赖库", {}),
    Yifan("未集成com.fineboost.sdk:dataacqu依赖库", {}),
    Umeng("未集成com.umeng.umsdk:common依赖库", {}),
    /**
     * Referencing the ATSDK class throws if the TopOn library is missing, marking it unsupported
     * (Debugger probes its library the same way); entries with empty lambdas always count as
     * supported.
     */
    TopOn("未集成com.topon.libs:anythink_core依赖库", {
        ATSDK::class.java
    }),
    IxtafenAdCard("未集成com.ixtafen.ad:card依赖库", {}),
    IxtafenFeedback("未集成com.ixtafen.android:feedback依赖库", {}),
    IxtafenRate("未集成com.ixtafen.dialog:rate依赖库", {}),
    Debugger("未集成com.ixtafen.glibrary:debugger依赖库", {
        DebuggerDataManager::class.java
    });

    /**
     * Catches Throwable because a missing class raises NoClassDefFoundError, an Error rather than
     * an Exception.
     */
    private val support = try {
        loadClz()
        true
    } catch (_: Throwable) {
        false
    }

    fun require() {
        // Throws IllegalArgumentException carrying the missing-dependency message.
        require(support) { message }
    }

    fun isSupport() = support
}
