/*
 * Long counterpart of SpIntState: keeps bit flags under one preference key through an SpValue
 * whose Long default makes it read with asLong.
 */
package com.ixtafen.sp_state_notifier

import android.content.Context

import com.ixtafen.shared_preferences.SpValue
import com.ixtafen.sp_state_notifier.state.State

class SpState(spName: String?, key: String, default: Long): State<Long> {

    @Deprecated("无需context", ReplaceWith("SpState(key, default)", "com.ixtafen.sp_state_notifier.SpState"))
    constructor(context: Context, key: String, default: Long = 0): this(null, key, default)

    constructor(key: String, default: Long = 0): this(null, key, default)
    private val state = SpValue(spName, key, default, null, null)
    override fun value(): Long = state.value
    override fun restState() {state.value = 0L}
    /**
     * Reads, then writes: with value 0b0101, addState(0b0010) stores 0b0111, and
     * clearState(0b0100) then leaves 0b0011.
     */
    override fun addState(flag: Long) { state.value = state.value or flag }
    override fun clearState(flag: Long) { state.value = state.value and flag.inv() }
    override fun containAnyState(flag: Long): Boolean = (state.value and flag) != 0L
    override fun hasState(flag: Long, doAction: ()->Unit): Boolean = ((state.value and flag) == flag)
            .also { if(it) doAction() }
    override fun hasState(flag: Long): Boolean = (state.value and flag) == flag
    override fun noState(flag: Long): Boolean = (state.value and flag) != flag
    override fun notContainAnyState(flag: Long): Boolean = (state.value and flag) == 0L
    /**
     * Adds flag only when none of its bits are set and addAction returns true. The returned
     * Boolean reflects the check before any add, so it stays true even if addAction declined.
     */
    override fun noState(flag:Long, addAction:()->Boolean): Boolean = ((state.value and flag) == 0L)
            .also { if(it && addAction()) addState(flag) }

}
