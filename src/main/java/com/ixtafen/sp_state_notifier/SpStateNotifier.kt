/*
 * Offers the same Long bit-flag operations as SpState, but backed by an SpValueNotifier so callers
 * can also register value-change listeners. Listener calls are passed straight to that notifier,
 * and every flag change is written through its value property.
 */
package com.ixtafen.sp_state_notifier

import com.ixtafen.notifier.Listenable
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.sp_state_notifier.state.State

class SpStateNotifier(spName: String?, key: String, default: Long):
        State<Long>, Listenable<OnValueChangeListener<Long>> {

    constructor(key: String, default: Long = 0): this(spName = null, key, default)
    private val state = SpValueNotifier(spName, key, default, null, null)
    override fun addListener(listener: OnValueChangeListener<Long>) = state.addListener(listener)
    override fun removeListener(listener: OnValueChangeListener<Long>) = state.removeListener(listener)
    override fun value(): Long = state.value
    override fun restState() {state.value = 0L}
    override fun addState(flag: Long) { state.value = state.value or flag }
    override fun clearState(flag: Long) { state.value = state.value and flag.inv() }
    override fun containAnyState(flag: Long): Boolean = (state.value and flag) != 0L
    /**
     * Checks that every bit of flag is set and runs doAction only then. The result is returned
     * either way, so hasState(0b11, action) on value 0b01 returns false without running action.
     */
    override fun hasState(flag: Long, doAction: ()->Unit): Boolean = ((state.value and flag) == flag)
            .also { if(it) doAction() }
    override fun hasState(flag: Long): Boolean = (state.value and flag) == flag
    override fun noState(flag: Long): Boolean = (state.value and flag) != flag
    override fun notContainAnyState(flag: Long): Boolean = (state.value and flag) == 0L
    override fun noState(flag:Long, addAction:()->Boolean): Boolean = ((state.value and flag) == 0L)
            .also { if(it && addAction()) addState(flag) }

}
