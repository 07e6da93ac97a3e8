/*
 * Holds pure bit-flag helpers on Long: each takes the current state and a flag and returns the new
 * state or a test result, leaving storage to the caller; @JvmStatic lets Java call them
 * statically.
 */
package com.ixtafen.sp_state_notifier.state

object StateUtil {

    @JvmStatic
    fun addState(state: Long, flag: Long): Long =  state or flag

    @JvmStatic
    fun clearState(state: Long, flag: Long): Long =  state and (-1L xor flag)

    @JvmStatic
    fun containAnyState(state: Long, flag: Long): Boolean =  flag and state != 0L

    @JvmStatic
    fun hasState(state: Long, flag: Long): Boolean =  state and flag == flag

    @JvmStatic
    fun noState(state: Long, flag: Long): Boolean =  state and flag != flag

    @JvmStatic
    fun notContainAnyState(state: Long, flag: Long): Boolean =  flag and state == 0L

}
