/*
 * Keeps one VectorObject per Class key in a process-wide map. allocate reuses a free wrapper for
 * the class. The variant with an initializer otherwise builds a new wrapper, adds it to the
 * existing entry or makes it the primary of a new entry, and returns it already allocated.
 */
package com.ixtafen.util.vector

@Suppress("UNCHECKED_CAST")
object VectorPool {

    private val pool = HashMap<Class<*>, VectorObject<*>>()

    /**
     * 获取空闲的[T]实例，没有则返回null
     */
    @JvmStatic
    fun <T> allocate(cls: Class<T>):Vector<T>? {
        val list = pool[cls] as VectorObject<T>?
        return list?.getFreeVector()
    }

    /**
     * 获取空闲的[T]实例，没有则根据[initializer]创建一个
     */
    @JvmStatic
    fun <T> allocate(cls: Class<T>, initializer: () -> T):Vector<T> {
        (pool[cls] as VectorObject<T>?)?.also {
            var vector = it.getFreeVector()
            if (vector == null) {
                vector = Vector(initializer())
                it.addVector(vector)
            }
            return vector
        }

        // 对象池中没有对应的类型
        return Vector(initializer()).also {
            pool[cls] = VectorObject(it)
        }
    }

    /**
     * 释放该类[T]的[value]
     */
    @JvmStatic
    fun free(value: Any) {
        // The runtime class is the key, so a value allocated under a supertype or interface key is
        // not found and stays allocated.
        val cls = value::class.java
        pool[cls]?.free(value)
    }
}
