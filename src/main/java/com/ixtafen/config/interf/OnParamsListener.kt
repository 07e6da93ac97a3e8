package com.ixtafen.config.interf

import com.ixtafen.config.value.RemoteValue

/**
 * The older form of [OnParamChangeListener].
 */
interface OnParamsListener {
    fun onParamsInit(key: String, value: RemoteValue)

    fun onParamsChange(key: String, newValue: RemoteValue, oldValue: RemoteValue)
}
