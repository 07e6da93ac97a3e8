/*
 * Sends work to one of two fixed-size pools held by a single shared instance. Network tasks go to
 * the slow pool with the network flag set, and all others go to the quick pool. Both pools queue
 * waiting tasks in a PriorityBlockingQueue ordered by PriorityComparator. A task given straight to
 * a newly started core thread skips that ordering. Tasks submitted once a pool is shut down are
 * dropped without notice.
 */
package com.ixtafen.img_loader.thread

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolHelper {

    companion object {


        private val sThreadPoolHelper: ThreadPoolHelper = ThreadPoolHelper()

        @JvmStatic
        fun executeNetTask(runnable: Runnable, priority: Priority) {
            sThreadPoolHelper.executeNetTask(PriorityRunnable(priority, runnable, true))
        }

        @JvmStatic
        fun executeTask(runnable: Runnable, priority: Priority = Priority.RUN_NOW) {
            sThreadPoolHelper.executeTask(PriorityRunnable(priority, runnable))
        }

        /** The form `executeTask { ... }`: a trailing block binds to the last parameter. */
        @JvmStatic
        fun executeTask(priority: Priority = Priority.RUN_NOW, task: () -> Unit) = executeTask(Runnable(task), priority)
    }

    private val mSlowThreadPool: ThreadPoolExecutor
    private val mQuickThreadPool: ThreadPoolExecutor

    init {
        val availableProcessors = Runtime.getRuntime().availableProcessors()

        // 128 is only the initial capacity, because the queue is unbounded. The pool therefore
        // never grows past its core size, and the keep-alive time applies only to threads above
        // core.
        val slowPriorityQueue = PriorityBlockingQueue<Runnable>(128, PriorityComparator())
        val quickPriorityQueue = PriorityBlockingQueue<Runnable>(128, PriorityComparator())

        // With 4 processors there are 8 slow threads and 5 quick threads.
        mSlowThreadPool = ThreadPoolExecutor(availableProcessors * 2, availableProcessors * 2, 10L, TimeUnit.SECONDS, slowPriorityQueue)
        mQuickThreadPool = ThreadPoolExecutor(availableProcessors + 1, availableProcessors + 1, 1L, TimeUnit.SECONDS, quickPriorityQueue)
    }

    fun executeNetTask(runnable: PriorityRunnable) {
        if (!mSlowThreadPool.isShutdown) {
            mSlowThreadPool.execute(runnable)
        }
    }

    fun executeTask(runnable: PriorityRunnable) {
        if (!mQuickThreadPool.isShutdown) {
            mQuickThreadPool.execute(runnable)
        }
    }


}
