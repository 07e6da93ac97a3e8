/*
 * Wraps a task with a priority and its creation time, so a priority queue can order it. After the
 * task runs, it logs how long it took. Network and local tasks are logged apart, and long local
 * tasks are logged as errors.
 */
package com.ixtafen.img_loader.thread

import com.ixtafen.debugger.util.LogHelper
import com.ixtafen.util.LogUtil

class PriorityRunnable(
        private val priority: Priority,
        private val runnable: Runnable,
        private val networkRequest: Boolean = false
) : Runnable {

    companion object {
        private val Log = LogHelper("ThreadLog", "线程")
    }

    private val time = System.currentTimeMillis()

    // Higher priority value runs first; equal priorities are ordered by creation time as priority.order says
    fun compare(o: Any) = if (o !is PriorityRunnable) -1 else {
        if (o.priority != priority) {
            // With this value 5 and the other's 3, the result is -2, so this task is taken first.
            o.priority.value - priority.value
        } else {
            (if (priority.order) {
                // When order is true, the older task has the smaller time and gives a negative
                // result, so equal priorities run first-in first-out.
                time - o.time
            } else {
                o.time - time
            }).toInt()
        }
    }

    override fun run() {
        val startTime = if (LogUtil.logEnable) System.currentTimeMillis() else 0
        runnable.run()
        Log.i?.apply {
            val time = System.currentTimeMillis() - startTime
            // Durations are reported in whole seconds by integer division. A local task over 5000
            // ms is logged as an error.
            if (time > 5000 && !networkRequest) {
                error("占用超时", time / 1000, runnable)
            } else if (networkRequest) {
                info("网络用时", time / 1000, runnable)
            } else {
                info("本地用时", time / 1000, runnable)
            }
        }
    }
}
