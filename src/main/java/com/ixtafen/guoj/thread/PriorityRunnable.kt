/*
 * Wraps a Runnable with a priority and a creation time so that a priority queue can order it, with
 * higher numbers first.
 */
package com.ixtafen.guoj.thread

class PriorityRunnable internal constructor(private val priority: Int, private val runnable: Runnable) : Runnable {
    private val time: Long

    init {
        time = System.currentTimeMillis()
    }

    fun compare(o: Any): Int {//priority asc:true desc:false
        return if (o is PriorityRunnable) {
            // Example: priorities 5 and 1 give 1 - 5 = -4, so the priority-5 task comes first.
            // Ties use asc, indexed by priority (so it must be 0..5): oldest first when true,
            // newest first when false.
            if (o.priority != priority) o.priority - priority else if (asc[priority])
                (time - o.time).toInt()
            else
                (o.time - time).toInt()
        } else {
            -1
        }
    }

    override fun run() {
        runnable.run()
    }

    companion object {
        const val HTTP_UPLOAD_TASK = 0
        const val HTTP_TASK = 1
        const val HTTP_IMG_TASK = 2
        const val FIREBASE_TASK = 3
        const val LOCAL_IMG_TASK = 4
        const val RUN_NOW = 5
        val asc = booleanArrayOf(true, true, false, false, false, true)
    }
}
