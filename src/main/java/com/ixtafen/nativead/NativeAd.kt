package com.ixtafen.nativead

/**
 * The native ad component's entry: global variables (the ixtafen app id, the channel) that every
 * native ad request carries.
 */
object NativeAd {

    /**
     * A later set of the same key replaces the earlier value.
     */
    private val globalVariables = HashMap<String, String>()

    @JvmStatic
    fun setGlobalVariable(key: String, value: String) {
        globalVariables[key] = value
    }

    @JvmStatic
    fun getGlobalVariable(key: String): String? = globalVariables[key]
}
