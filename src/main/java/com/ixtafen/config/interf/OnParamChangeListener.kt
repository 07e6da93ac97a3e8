package com.ixtafen.config.interf

import com.ixtafen.config.value.RemoteValue

/**
 * Told when a key is first read without a kept value, and when a remote value differs from the
 * kept one; the value may be replaced there through resetValue.
 */
interface OnParamChangeListener {
    fun onParamInit(key: String, value: RemoteValue)

    fun onParamValueChange(key: String, newValue: RemoteValue, oldValue: RemoteValue)
}
