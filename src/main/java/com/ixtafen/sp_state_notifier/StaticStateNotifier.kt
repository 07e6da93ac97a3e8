/*
 * Holds a set of Long bit flags and notifies OnValueChangeListener instances whenever the set
 * actually changes. addState, clearState and restState compute the new value, return early if it
 * equals the current one, and otherwise store it and call onValueChange with it; the query methods
 * only read. The Number overloads required by State convert with toLong, so a fractional flag
 * loses its fraction.
 */
package com.ixtafen.sp_state_notifier

import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.notifier.OnValueChangeListener
import com.ixtafen.sp_state_notifier.state.State

class StaticStateNotifier : ChangeNotifier<OnValueChangeListener<Long>>(), State<Number> {

    private var state: Long = 0

    fun addState(flag: Long) {
        val newState = state or flag
        if (newState == state) return
        state = newState
        notifyListeners { onValueChange(state, this@StaticStateNotifier) }
    }

    override fun addState(flag: Number) {
        addState(flag.toLong())
    }

    fun clearState(flag: Long) {
        // -1L xor flag is the inverse of flag, so only the flag's bits are cleared: state 0b111
        // with flag 0b010 becomes 0b101.
        val newState = state and (-1L xor flag)
        if (newState == state) return
        state = newState
        notifyListeners { onValueChange(state, this@StaticStateNotifier) }
    }

    override fun clearState(flag: Number) {
        clearState(flag.toLong())
    }

    fun containAnyState(flag: Long): Boolean {
        return flag and state != 0L
    }

    override fun containAnyState(flag: Number): Boolean {
        return containAnyState(flag.toLong())
    }

    fun hasState(flag: Long, doAction: () -> Unit): Boolean {
        return (state and flag == flag).also {
            if (it) {
                doAction()
            }
        }
    }

    fun hasState(flag: Long): Boolean {
        return state and flag == flag
    }

    fun noState(flag: Long): Boolean {
        return state and flag != flag
    }

    fun notContainAnyState(flag: Long): Boolean {
        return flag and state == 0L
    }

    fun noState(flag: Long, addAction: () -> Boolean): Boolean {
        // Unlike noState(flag), this is true only if none of flag's bits are set, so with state
        // 0b01 and flag 0b11 it returns false. addAction runs only in the true case, and a true
        // result from it adds the flags and notifies listeners.
        return (state and flag == 0L).also {
            if (it && addAction()) {
                addState(flag)
            }
        }
    }

    override fun restState() {
        if (state == 0L) return
        state = 0
        notifyListeners { onValueChange(state, this@StaticStateNotifier) }
    }

    override fun hasState(flag: Number) = hasState(flag.toLong())
    override fun hasState(flag: Number, doAction: () -> Unit) = hasState(flag.toLong(), doAction)
    override fun noState(flag: Number) = noState(flag.toLong())
    override fun noState(flag: Number, addAction: () -> Boolean) = noState(flag.toLong(), addAction)
    override fun notContainAnyState(flag: Number) = notContainAnyState(flag.toLong())

    override fun value() = state
}
