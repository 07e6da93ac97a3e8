/*
 * Builds an AdsListener that passes each callback to the constructor's listener and to any added
 * by proxyYifanEvent.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.ixtafen.proxy.imp.MixCoreYifanEventImp
import com.ixtafen.quantum.mixcore.core.listener.AdsListener

class AdsListenerProxyBuilder(listener: AdsListener?) : BaseBuilder<AdsListener>(listener) {

    fun proxyYifanEvent(context: Context): AdsListenerProxyBuilder {
        addListener(MixCoreYifanEventImp(context))
        return this
    }

    override fun create(): AdsListener {
        // Listeners are read on each callback, so ones added after create still receive it.
        return AdsListener {
            notifyListeners { listener ->
                listener.onAdsListener(it)
            }
        }
    }

}
