/*
 * Runs tasks on two fixed-size executors backed by priority queues: network work on a pool of
 * twice the CPU count, and other work on one of CPU count plus one. The static entry points wrap
 * each Runnable in a PriorityRunnable and hand it to a single eagerly built instance.
 */
package com.ixtafen.guoj.thread

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolHelper {

    private val mSlowThreadPool: ThreadPoolExecutor

    private val mQuickThreadPool: ThreadPoolExecutor

    init {
        val cpuCount = Runtime.getRuntime().availableProcessors()
        val queue = PriorityBlockingQueue<Runnable>(128, PriorityComparator())
        val queue1 = PriorityBlockingQueue<Runnable>(128, PriorityComparator())
        // Core and maximum sizes are equal, so the keep-alive never retires threads. Once every
        // core thread is busy, tasks wait in the unbounded queue ordered by PriorityComparator.
        mSlowThreadPool = ThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 10, TimeUnit.SECONDS, queue)
        mQuickThreadPool = ThreadPoolExecutor(cpuCount + 1, cpuCount + 1, 1, TimeUnit.SECONDS, queue1)
    }

    fun executeNetTask(runnable: PriorityRunnable) {
        // A submission after shutdown is dropped silently rather than rejected.
        if (!mSlowThreadPool.isShutdown) {
            mSlowThreadPool.execute(runnable)
        }
    }

    fun executeTask(runnable: PriorityRunnable) {
        if (!mQuickThreadPool.isShutdown) {
            mQuickThreadPool.execute(runnable)
        }
    }

    companion object {
        private val sThreadPoolHelper = ThreadPoolHelper()

        fun executeNetTask(runnable: Runnable, priority: Int) {
            sThreadPoolHelper.executeNetTask(PriorityRunnable(priority, runnable))
        }

        fun executeTask(runnable: Runnable, priority: Int = PriorityRunnable.RUN_NOW) {
            sThreadPoolHelper.executeTask(PriorityRunnable(priority, runnable))
        }
    }
}
