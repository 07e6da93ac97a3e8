package com.ixtafen.config.interf

/**
 * Supplies the custom online config (the JSON read by CustomConfigParse) for the SDKX source.
 */
interface OnlineParamsProvider {
    fun getOnlineParams(): String
}
