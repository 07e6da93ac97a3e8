/*
 * Gives the condition rules type-tolerant equality and ordering: eq and compareTo compare numbers
 * by value across Long, Int, Float and Double, and compareTo falls back to equality and then to
 * semantic version order.
 */
package com.ixtafen.config.pool

import com.vdurmont.semver4j.Semver

/**
 * JSON parsing may give 1 as Int while the other side is Long or Double; both count as equal here,
 * while non-numbers use ==.
 */
infix fun Any?.eq(value: Any?): Boolean {
    if (this is Number && value is Number) {
        return this.compareTo(value) == 0
    }
    return this == value
}

infix fun Any.compareTo(value: Any?): Int {
    if (this is Number && value is Number) {
        return this.compareTo(value)
    }
    if (this eq value) {
        return 0
    }
    // Unequal non-numbers are compared as semantic versions via toString, e.g. "1.10.0" against
    // "1.2.0" gives 1; this branch returns only 1 or -1, never 0.
    return if(Semver(toString()).isGreaterThan(value.toString())) 1 else -1
}

/**
 * Dispatches both sides to Kotlin's primitive compareTo overloads; a Number of any other class on
 * either side gives -1.
 */
private infix fun Number.compareTo(value: Number): Int {
    return when(this) {
        is Long -> {
            when(value) {
                is Long -> this.compareTo(value)
                is Int -> this.compareTo(value)
                is Float -> this.compareTo(value)
                is Double -> this.compareTo(value)
                else -> -1
            }
        }
        is Int -> {
            when(value) {
                is Long -> this.compareTo(value)
                is Int -> this.compareTo(value)
                is Float -> this.compareTo(value)
                is Double -> this.compareTo(value)
                else -> -1
            }
        }
        is Float -> {
            when(value) {
                is Long -> this.compareTo(value)
                is Int -> this.compareTo(value)
                is Float -> this.compareTo(value)
                is Double -> this.compareTo(value)
                else -> -1
            }
        }
        is Double -> {
            when(value) {
                is Long -> this.compareTo(value)
                is Int -> this.compareTo(value)
                is Float -> this.compareTo(value)
                is Double -> this.compareTo(value)
                else -> -1
            }
        }
        else -> -1
    }
}
