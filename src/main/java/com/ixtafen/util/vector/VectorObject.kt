/*
 * Holds the pooled wrappers for one pool entry: a primary wrapper given at construction, plus an
 * overflow list created on the first add. getFreeVector hands out a free wrapper, checking the
 * primary first, and marks it allocated. free marks a wrapper free again by matching its instance
 * with ==.
 */
package com.ixtafen.util.vector

class VectorObject<T> constructor(value: T) {

    private val vector = Vector(value)
    private var list: ArrayList<Vector<T>>? = null

    /**
     * 获取一个空闲的对象，没有空闲的则返回null
     */
    fun getFreeVector(): Vector<T>? {

        // 原始对象的状态
        return if (!vector.allocated) {
            vector.allocate()
            vector
        } else {
             // The list is searched in insertion order, so earlier entries are reused first. The
             // result is null when the list was never created or every entry is busy.
             list?.find {
                !it.allocated
            }?.also {
                it.allocate()
            }
        }
    }

    /**
     * 添加对象
     */
    fun addVector(value: T) {
        addVector(Vector(value))
    }
    fun addVector(vector: Vector<T>) {
        if (list == null) {
            list = ArrayList()
        }
        list!!.let {
            if (it.isEmpty()) {
                list = it
            }
            it.add(vector)
        }
    }

    /**
     * 释放该类[T]的[value]
     */
    fun free(value: Any) {
        // Only the first wrapper whose instance equals value is freed, even if it is already free;
        // a value that matches nothing is ignored.
        if (value != vector.instance) {
            list?.find { value == it.instance }?.free()
        } else {
            vector.free()
        }
    }
}
