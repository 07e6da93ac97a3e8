package com.ixtafen.guoj.listenable

open class ChangeNotifier<CALL> : Listenable<CALL> {
    /**
     * A set, so adding the same listener twice registers it once.
     */
    private val listeners = HashSet<CALL>()

    override fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    override fun removeListener(listener: CALL) {
        listeners.remove(listener)
    }

    protected fun hasListeners() = listeners.isNotEmpty()

    fun notifyListeners(call: (CALL) -> Unit) {
        if (listeners.isEmpty()) return

        // iterate over a copy so listeners may be added or removed during the callbacks
        HashSet<CALL>().also {
            it.addAll(listeners)
        }.forEach {
            // Skips listeners removed by an earlier callback in this pass.
            if (listeners.contains(it)) call.invoke(it)
        }
    }
}
