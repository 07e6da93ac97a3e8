package com.ixtafen.config.interf

/**
 * Told when a remote source has finished loading its values.
 */
interface OnParamsLoadedListener {
    fun onParamsLoaded()
}
