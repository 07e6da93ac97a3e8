/*
 * Keeps Int bit flags with the same operations as StaticState but without listeners. Each Number
 * overload converts with toInt, which keeps only the low 32 bits, so a Long flag such as 1L shl 40
 * becomes 0.
 */
package com.ixtafen.sp_state_notifier.state

class StaticIntState : State<Number> {

    private var state: Int = 0

    fun addState(flag: Int) {
        state = state or flag
    }

    override fun addState(flag: Number) = addState(flag.toInt())

    fun clearState(flag: Int) {
        // 0.inv() xor flag is the inverse of flag, so only flag's bits are cleared.
        state = state and (0.inv() xor flag)
    }

    override fun clearState(flag: Number) = clearState(flag.toInt())

    fun containAnyState(flag: Int) = flag and state != 0

    override fun containAnyState(flag: Number) = containAnyState(flag.toInt())

    fun hasState(flag: Int, doAction: () -> Unit) = (flag and state == flag).also {
        if (it) {
            doAction()
        }
    }

    fun hasState(flag: Int): Boolean = (flag and state == flag)

    fun noState(flag: Int): Boolean = (flag and state != flag)

    fun notContainAnyState(flag: Int): Boolean = (flag and state == 0)

    /**
     * True only if no bit of flag is set, which is stricter than noState(flag); addAction is
     * called only in that case, and a true result sets the flags.
     */
    fun noState(flag: Int, addAction: () -> Boolean): Boolean = (flag and state == 0).also {
        if (it && addAction()) {
            addState(flag)
        }
    }

    override fun hasState(flag: Number) = hasState(flag.toInt())
    override fun hasState(flag: Number, doAction: () -> Unit) = hasState(flag.toInt(), doAction)
    override fun noState(flag: Number) = noState(flag.toInt())
    override fun noState(flag: Number, addAction: () -> Boolean) = noState(flag.toInt(), addAction)
    override fun notContainAnyState(flag: Number) = notContainAnyState(flag.toInt())

    override fun restState() {
        state = 0
    }

    override fun value(): Int {
        return state
    }
}
