package com.ixtafen.policy

import com.ixtafen.pool.expand.SpfHelper

/**
 * The policy SDK's clock. Only the server time is here (the rest belongs to the policy part):
 * it works before any initialise, as the device time plus the stored offset of the server clock,
 * which is zero until the SDK stores one.
 */
object EwPolicySDK {
    private const val SERVER_TIME_OFFSET = "ew_policy_server_time_offset"

    @JvmStatic
    fun curServerTime(): Long = System.currentTimeMillis() + SpfHelper.getLong(SERVER_TIME_OFFSET, 0L)
}
