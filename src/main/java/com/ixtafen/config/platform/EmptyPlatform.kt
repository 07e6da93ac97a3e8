/*
 * A Platform that supplies no values: get returns null for any key, and canChangeValue gives no
 * verdict.
 */
package com.ixtafen.config.platform

import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.pool.StateValue

class EmptyPlatform : Platform() {
    override fun update(stateValue: StateValue<String, Any>, level: Int?): Boolean {
        TODO("Not yet implemented")
    }

    override fun afterUpdate(stateValue: StateValue<String, Any>, firstGet: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * Does nothing after a value is read.
     */
    override fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean) {

    }

    override val name: String
        get() = "empty"
    override val spTag: String
        get() = "empty_config_data"

    /**
     * Returns null rather than true or false, giving no answer for any key.
     */
    override fun canChangeValue(key: String): Boolean? = null

    override fun get(key: String): InnerRemoteValue? {
        return null
    }
}
