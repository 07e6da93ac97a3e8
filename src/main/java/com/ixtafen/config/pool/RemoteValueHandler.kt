package com.ixtafen.config.pool

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.handler.ValueHandler

/**
 * Loads a pool value from the main remote source of [EwConfigSDK] on each read.
 */
internal class RemoteValueHandler : ValueHandler<String, Any>() {
    override fun loadValue() {
        val first = stateValue.sourceLevel == 0
        EwConfigSDK.mainRemoteSource_.getProxy().updateValueHandler(stateValue, first)
    }
}
