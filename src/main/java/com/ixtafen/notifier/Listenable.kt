package com.ixtafen.notifier

/**
 * Listeners are registered and unregistered by identity of the CALL object.
 */
interface Listenable<CALL: Any> {
    /**
     * 添加監聽對象
     *
     * @param listener
     */
    fun addListener(listener: CALL)

    /**
     * 移除監聽對象
     *
     * @param listener
     */
    fun removeListener(listener: CALL)

}
