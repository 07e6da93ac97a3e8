/*
 * Base for config values that can be overridden at run time. Each public typed read first checks
 * for an override and otherwise calls the subclass's Imp method. An override is set only through
 * resetValue while resetAble is true. It is stored as a string, parsed back on read, and removed
 * with clearProxyValue.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK

/**
 * 内部远程值基类，负责对“Reset在方法”的统一管理
 */
abstract class InnerRemoteValue : RemoteValue() {
    /**
     * Must be set true before resetValue does anything; because it defaults to false, overrides
     * are refused until then.
     */
    @Suppress("ProtectedInFinal")
    var resetAble = false
    /**
     * Source given to each override created afterwards; changing it does not alter an override
     * already stored.
     */
    @Suppress("ProtectedInFinal")
    var resetValueSource = EwConfigSDK.ValueSource.LOCAL

    private var proxyValue: InnerRemoteValue? = null

    /**
     * Returns the current override, or null if none, and drops it so reads fall back to the
     * subclass's own value.
     */
    fun clearProxyValue(): InnerRemoteValue? {
        val tmp = proxyValue
        proxyValue = null
        return tmp
    }

    @Throws(IllegalArgumentException::class)
    final override fun asLong(): Long = proxyValue?.asLong() ?: asLongImp()
    @Throws(IllegalArgumentException::class)
    final override fun asInt(): Int = proxyValue?.asInt() ?: asIntImp()
    @Throws(IllegalArgumentException::class)
    final override fun asDouble(): Double = proxyValue?.asDouble() ?: asDoubleImp()
    @Throws(IllegalArgumentException::class)
    final override fun asFloat(): Float = proxyValue?.asFloat() ?: asFloatImp()
    @Throws(IllegalArgumentException::class)
    final override fun asString(): String = proxyValue?.asString() ?: asStringImp()
    @Throws(IllegalArgumentException::class)
    final override fun asBoolean(): Boolean = proxyValue?.asBoolean() ?: asBooleanImp()
    final override fun getSource(): EwConfigSDK.ValueSource = proxyValue?.getSource() ?: getSourceImp()

    override fun resetAble(): Boolean = resetAble

    override fun resetValue(value: String): Boolean {
        if (resetAble()) {
            proxyValue = RemoteValueImp(resetValueSource, value)
            return true
        }
        return false
    }

    /**
     * The numeric and boolean overloads store the text form, e.g. 2.5 becomes "2.5" and true
     * becomes "true", which the override parses back on typed reads.
     */
    override fun resetValue(value: Int): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Long): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Float): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Double): Boolean {
        return resetValue(value.toString())
    }

    override fun resetValue(value: Boolean): Boolean {
        return resetValue(value.toString())
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun asLongImp(): Long
    @Throws(IllegalArgumentException::class)
    protected abstract fun asIntImp(): Int
    @Throws(IllegalArgumentException::class)
    protected abstract fun asDoubleImp(): Double
    @Throws(IllegalArgumentException::class)
    protected abstract fun asFloatImp(): Float
    protected abstract fun asStringImp(): String
    @Throws(IllegalArgumentException::class)
    protected abstract fun asBooleanImp(): Boolean
    protected abstract fun getSourceImp(): EwConfigSDK.ValueSource

}
