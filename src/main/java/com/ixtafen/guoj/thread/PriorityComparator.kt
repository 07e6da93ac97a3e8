/*
 * Orders queued runnables by PriorityRunnable comparison, and a PriorityRunnable always sorts
 * ahead of any plain Runnable.
 */
package com.ixtafen.guoj.thread

internal class PriorityComparator : Comparator<Runnable> {
    override fun compare(o1: Runnable, o2: Runnable): Int {
        return if (o1 is PriorityRunnable) {
            o1.compare(o2)
        } else if (o2 is PriorityRunnable) {
            1
        } else {
            0
        }
    }
}
