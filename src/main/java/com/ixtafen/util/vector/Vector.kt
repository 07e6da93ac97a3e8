/*
 * Wraps a pooled instance with a flag marking it as in use or free.
 */
package com.ixtafen.util.vector

data class Vector<T> constructor(val instance: T) {

    var allocated = true

    /**
     * 释放对象
     */
    fun free() {
        allocated = false
    }

    /**
     * 分配对象
     */
    fun allocate() {
        allocated = true
    }
}
