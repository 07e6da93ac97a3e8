/*
 * Combines a native-ad event listener with optional tracking handlers. The wrapped listener goes
 * to BaseBuilder. The two proxy methods each add one handler via addListener and return this for
 * chaining. create returns a listener that routes each of its five callbacks through
 * notifyListeners with the arguments it received.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.ixtafen.proxy.imp.TopOnNativeTrackAdjustAdLtvImp
import com.ixtafen.proxy.imp.TopOnNativeYifanEventImp

class ATNativeEventListenerProxyBuilder(listener: ATNativeEventListener) :
    BaseBuilder<ATNativeEventListener>(listener) {

    /**
     * 使用TopOnNativeYifanEventImp记录事件上报
     */
    fun proxyYifanEvent(context: Context): ATNativeEventListenerProxyBuilder {
        addListener(TopOnNativeYifanEventImp(context))
        return this
    }

    /**
     * 使用TopOnNativeTrackAdjustAdLtvImp代理监听器以监听Adjust广告Ltv事件
     */
    fun proxyAdjustAdLtv(adjustLtvToken: String): ATNativeEventListenerProxyBuilder {
        addListener(TopOnNativeTrackAdjustAdLtvImp(adjustLtvToken))
        return this
    }

    /**
     * Only the impression, click and three video callbacks are overridden here, and nullable views
     * and ad info are passed on without checks.
     */
    override fun create(): ATNativeEventListener {
        return object : ATNativeEventListener {
            override fun onAdImpressed(p0: ATNativeAdView?, p1: ATAdInfo?) {
                notifyListeners {
                    onAdImpressed(p0, p1)
                }
            }

            override fun onAdClicked(p0: ATNativeAdView?, p1: ATAdInfo?) {
                notifyListeners {
                    onAdClicked(p0, p1)
                }
            }

            override fun onAdVideoStart(p0: ATNativeAdView?) {
                notifyListeners {
                    onAdVideoStart(p0)
                }
            }

            override fun onAdVideoEnd(p0: ATNativeAdView?) {
                notifyListeners {
                    onAdVideoEnd(p0)
                }
            }

            /**
             * The progress Int is forwarded as received, with no range check or conversion.
             */
            override fun onAdVideoProgress(p0: ATNativeAdView?, p1: Int) {
                notifyListeners {
                    onAdVideoProgress(p0, p1)
                }
            }
        }
    }
}
