/*
 * Iterates with an action whose true result stops the loop early, optionally passing a zero-based
 * index.
 */
package com.zaldelia.utils

inline fun <T : Any?> Iterable<T>.toEach(action: (T) -> Boolean) {
    for (element in this) if (action(element)) break
}


inline fun <T : Any?> Iterable<T>.toEach(action: (index: Int, T) -> Boolean) {
    var index = 0
    for (element in this) {
        if (action(index++, element)) {
            break
        }
    }
}
