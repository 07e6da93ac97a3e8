package com.ixtafen.img_loader.thread

/**
 * Task priorities of the thread pools (the values of the older int constants): a higher value
 * runs first; among equal priorities, order true runs the oldest first, false the newest first
 * (the image last asked for is the one on screen).
 */
enum class Priority(val value: Int, val order: Boolean) {
    /**
     * Network images rank below local ones, and both run newest first.
     */
    HTTP_IMG_TASK(2, false),
    LOCAL_IMG_TASK(4, false),
    /**
     * Outranks both image tasks and runs oldest first.
     */
    RUN_NOW(5, true)
}
