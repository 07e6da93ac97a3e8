package com.ixtafen.sp_state_notifier.state

/**
 * Bit-flag state contract; flags are masks, and one call may test or change several bits.
 */
interface State<T: Number> {

    /**
     * 添加某个状态
     */
    fun addState(flag: T)

    /**
     * 清除某个状态
     */
    fun clearState(flag: T)

    /**
     * 是否包含多个状态其中一种
     * @param flag 需要判断的状态值
     */
    fun containAnyState(flag: T): Boolean

    /**
     * 是否有某个状态
     * @param flag 需要判断的状态
     */
    fun hasState(flag: T): Boolean

    /**
     * 是否有某个状态
     * @param flag 需要判断的状态
     * @param doAction 如果存在则执行
     * @return 是否存在状态
     */
    fun hasState(flag: T, doAction: () -> Unit): Boolean

    /**
     * 是否无某个状态
     * @param flag 需要判断的状态
     */
    fun noState(flag: T): Boolean

    /**
     * 是否没有存在某个状态
     * @param flag 需要判断的状态
     * @param addAction 如果不存在则执行，增加需要的状态
     * @return 是否不存在状态
     */
    fun noState(flag: T, addAction: () -> Boolean): Boolean

    /**
     * 是否不包含某几个状态
     * @param flag 需要判断的状态值
     */
    fun notContainAnyState(flag: T): Boolean

    /**
     * 设置状态为0
     */
    fun restState()

    /**
     * 获取状态值
     */
    fun value(): T
}
