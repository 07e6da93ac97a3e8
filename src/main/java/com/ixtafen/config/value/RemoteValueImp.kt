/*
 * Holds a config value either as one fixed string or as a list of candidate strings, each guarded
 * by a Condition, and converts it to typed results on demand. Typed reads trim and parse the text
 * from asString, so a reset override takes precedence. A STATIC source with no fixed string yields
 * zero, empty or false instead of parsing.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.bean.Condition
import com.ixtafen.config.bean.Entry
import java.util.ArrayList

/**
 * [RemoteValue]内部实现
 */
class RemoteValueImp : InnerRemoteValue {

  private val valueStr: String?

  private val values: ArrayList<Entry<String, Condition>>?

  private var _source: EwConfigSDK.ValueSource

  /**
   * The fixed string wins. Otherwise it takes the key of the first entry whose condition matches,
   * rechecked in list order on every read, or empty text if nothing matches or there is no list.
   */
  private val value: String
    get() = valueStr ?: (values?.find { it.value.isMatch() }?.key ?: "")

  constructor(source: EwConfigSDK.ValueSource, valueStr: String?) : this(source, valueStr, null, null)

  constructor(source: EwConfigSDK.ValueSource, valueStr: String?, defaultValue: String?) : this(source, valueStr, null, defaultValue)

  constructor(source: EwConfigSDK.ValueSource, values: ArrayList<Entry<String, Condition>>) : this(source, null, values, null)

  constructor(source: EwConfigSDK.ValueSource, valueStr: String?, values: ArrayList<Entry<String, Condition>>?, defaultValue: String?) : super() {
    this._source = source
    // A null or empty string is replaced by a non-null default, e.g. ("", "5") stores "5". With a
    // null default the original string stays.
    this.valueStr = if (valueStr.isNullOrEmpty() && defaultValue != null) defaultValue else valueStr
    this.values = values
  }

  fun resetSource(source: EwConfigSDK.ValueSource) {
    _source = source
  }

  override fun asLongImp(): Long {
    // Only the fixed string is checked, so a STATIC value built from a condition list also returns
    // 0 here.
    if (_source == EwConfigSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) return 0L
    val valueAsString = asTrimmedString()
    try {
      // Whitespace is trimmed first, so " 42 " parses as 42. Text like "4.2" fails and is rethrown
      // as IllegalArgumentException naming the text and target type.
      return java.lang.Long.parseLong(valueAsString)
    } catch (e: NumberFormatException) {
      throw IllegalArgumentException(
        String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, valueAsString, "long"), e)
    }

  }

  override fun asIntImp(): Int {
    if (_source == EwConfigSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) return 0
    val valueAsString = asTrimmedString()
    try {
      return Integer.parseInt(valueAsString)
    } catch (e: NumberFormatException) {
      throw IllegalArgumentException(
        String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, valueAsString, "int"), e)
    }

  }

  override fun asDoubleImp(): Double {
    if (_source == EwConfigSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) return 0.0
    val valueAsString = asTrimmedString()
    try {
      return java.lang.Double.parseDouble(valueAsString)
    } catch (e: NumberFormatException) {
      throw IllegalArgumentException(
        String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, valueAsString, "double"), e)
    }

  }

  override fun asFloatImp(): Float {
    if (_source == EwConfigSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) return 0.0f
    val valueAsString = asTrimmedString()
    try {
      return java.lang.Float.parseFloat(valueAsString)
    } catch (e: NumberFormatException) {
      throw IllegalArgumentException(
        String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, valueAsString, "float"), e)
    }

  }

  override fun asStringImp(): String {
    return if (_source == EwConfigSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) ""
    else value
  }

  override fun asBooleanImp(): Boolean {
    if (_source == EwConfigSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) return false
    val valueAsString = asTrimmedString()
    try {
      // parseBoolean gives true only for "true" in any letter case; text such as "yes" or "1"
      // reads as false.
      return java.lang.Boolean.parseBoolean(valueAsString)
    } catch (e: NumberFormatException) {
      throw IllegalArgumentException(
        String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, valueAsString, "boolean"), e)
    }

  }

  override fun getSourceImp(): EwConfigSDK.ValueSource {
    return _source
  }

  private fun asTrimmedString(): String {
    // Uses the public asString, so an override set through resetValue is what gets parsed.
    return asString().trim()
  }

  override fun toString(): String {
    return asString()
  }

  companion object {

    /**
     * An error message that indicates that value cannot be converted to a type.
     */
    private const val ILLEGAL_ARGUMENT_STRING_FORMAT = "[Value: %s] cannot be converted to a %s."
  }

}
