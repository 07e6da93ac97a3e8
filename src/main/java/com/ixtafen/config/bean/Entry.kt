package com.ixtafen.config.bean

/**
 * A key with its value, e.g. a config value with the condition it applies under.
 */
data class Entry<K, V>(val key: K, val value: V)
