/*
 * Sorts queued tasks so PriorityRunnable ones precede plain runnables, which tie.
 */
package com.ixtafen.img_loader.thread

class PriorityComparator : Comparator<Runnable> {
    override fun compare(o1: Runnable, o2: Runnable) = (o1 as? PriorityRunnable)?.compare(o2) ?: if (o2 is PriorityRunnable) 1 else 0
}
