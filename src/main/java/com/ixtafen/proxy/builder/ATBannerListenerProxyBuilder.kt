/*
 * Builds an ATBannerListener for TopOn banners that passes every banner callback to the listeners
 * kept by BaseBuilder, starting from an optional listener given to the constructor. Extra tracking
 * listeners, one for Yifan events and one for Adjust ad LTV tracking, are added through chained
 * calls before create.
 */
package com.ixtafen.proxy.builder

import android.content.Context

import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.proxy.imp.TopOnBannerTrackAdjustAdLtvImp
import com.ixtafen.proxy.imp.TopOnBannerYifanEventImp

class ATBannerListenerProxyBuilder internal constructor(listener: ATBannerListener?) : BaseBuilder<ATBannerListener>(listener) {

    /**
     * apply returns this builder, so both additions can be chained; each call adds one more
     * listener.
     */
    fun proxyYifanEvent(context: Context) = apply { addListener(TopOnBannerYifanEventImp(context)) }
    fun proxyAdjustAdLtv(adjustLtvToken: String) = apply { addListener(TopOnBannerTrackAdjustAdLtvImp(adjustLtvToken)) }

    //将每个回调转发给所有监听器
    override fun create(): ATBannerListener = object : ATBannerListener {
        override fun onBannerLoaded() = notifyListeners { onBannerLoaded() }
        override fun onBannerFailed(p0: AdError?) = notifyListeners { onBannerFailed(p0) }
        override fun onBannerClicked(p0: ATAdInfo?) = notifyListeners { onBannerClicked(p0) }
        override fun onBannerShow(p0: ATAdInfo?) = notifyListeners { onBannerShow(p0) }
        override fun onBannerClose(p0: ATAdInfo?) = notifyListeners { onBannerClose(p0) }
        override fun onBannerAutoRefreshed(p0: ATAdInfo?) = notifyListeners { onBannerAutoRefreshed(p0) }
        override fun onBannerAutoRefreshFail(p0: AdError?) = notifyListeners { onBannerAutoRefreshFail(p0) }
    }
}
