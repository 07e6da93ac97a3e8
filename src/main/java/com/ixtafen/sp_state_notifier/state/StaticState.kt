/*
 * Keeps a Long of bit flags for callers that need no change notifications. The methods match
 * StaticStateNotifier's, and the Number overloads convert with toLong before delegating to the
 * Long versions.
 */
package com.ixtafen.sp_state_notifier.state

class StaticState : State<Number> {

    private var state: Long = 0

    fun addState(flag: Long) {
        state = state or flag
    }

    override fun addState(flag: Number) = addState(flag.toLong())

    fun clearState(flag: Long) {
        state = state and (-1L xor flag)
    }

    override fun clearState(flag: Number) = clearState(flag.toLong())

    fun containAnyState(flag: Long) = flag and state != 0L

    override fun containAnyState(flag: Number) = containAnyState(flag.toLong())

    /**
     * A flag of 0 always counts as present, since state and 0 equals 0, so doAction then runs.
     */
    fun hasState(flag: Long, doAction: () -> Unit): Boolean {
        return (state and flag == flag).also {
            if (it) {
                doAction()
            }
        }
    }

    fun hasState(flag: Long): Boolean = (state and flag == flag)

    fun noState(flag: Long): Boolean {
        return (state and flag != flag)
    }

    fun notContainAnyState(flag: Long): Boolean {
        return (flag and state == 0L)
    }

    fun noState(flag: Long, addAction: () -> Boolean): Boolean {
        // Requires every bit of flag to be clear, unlike noState(flag), which is true once any bit
        // is missing; addAction runs only when the flag is absent, and its true result adds the
        // flag.
        return (state and flag == 0L).also {
            if (it && addAction()) {
                addState(flag)
            }
        }
    }

    override fun hasState(flag: Number) = hasState(flag.toLong())
    override fun hasState(flag: Number, doAction: () -> Unit) = hasState(flag.toLong(), doAction)
    override fun noState(flag: Number) = noState(flag.toLong())
    override fun noState(flag: Number, addAction: () -> Boolean) = noState(flag.toLong(), addAction)
    override fun notContainAnyState(flag: Number) = notContainAnyState(flag.toLong())

    override fun restState() {
        state = 0
    }

    override fun value(): Long {
        return state
    }
}
