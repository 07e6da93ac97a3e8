/*
 * Evaluates a boolean filter whose rule is read from config and publishes it as this handler's
 * value. loadValue reads the rule text, accepts literal true/false/1/0, or parses a JSON condition
 * tree and walks it through compareCond, which separates logical operators from data keys. Each
 * data key goes to parseJson, which fetches the referenced value from StatePool or shared
 * preferences, subscribes to it, and tests it with compareValue or eq. Changes to a subscribed
 * value mark this handler dirty so the next loadValue evaluates again, while state flag 2 records
 * that a result has been set.
 */
package com.ixtafen.config.pool

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.pool.handler.ValueHandler
import com.ixtafen.pool.intef.ValueObserver
import org.json.JSONArray
import org.json.JSONObject

internal class FilterValueHandler(key: String): ValueHandler<String, Any>() {
    /**
     * Strips every "$ft_" occurrence from the key, so "$ft_vip" reads its rule from config key
     * "vip".
     */
    private val filterKey = key.replace("\$ft_", "")
    /**
     * One observer is shared by every value key the rule refers to; any change logs and marks this
     * handler dirty, which lets the next loadValue pass its guard.
     */
    private val observer = object: ValueObserver<String, Any?> {
        override fun onValueChanged(target: StateValue<String, Any?>, value: Any?, oldValue: Any?) {
            ConfigLog.i?.info(target.key, "ValueChanged", value)
            stateValue.setDirty(true)
        }
    }

    override fun loadValue() {
        // Runs only when no result has been set yet (flag 2 absent) or a watched value has changed
        // since.
        if (stateValue.noState(2) || stateValue.isDirty() ) {
            val filter = EwConfigSDK.getStringValue(filterKey).trim()
            // An empty rule, like an unparsable one below, returns early without setting a value
            // or flag 2, so the check repeats on the next load.
            if (filter.isEmpty()) {
                ConfigLog.i?.info("条件解析失败[${filterKey}]=>[$filter]")
                return
            }
            // Literal flags skip JSON: "TRUE" or "1" give true, "False" or "0" give false; case is
            // ignored only for the words.
            var result = if (filter.equals("true", true) || filter == "1") {
                true
            } else if (filter.equals("false", true) || filter == "0") {
                false
            } else {
                val obj = try {
                    JSONObject(filter)
                } catch (e: Exception) {
                    ConfigLog.i?.info("条件解析失败[${filterKey}]=>[$filter]")
                    return
                }
                // The root object is read as an implicit $and, and values that cannot be found
                // count as not matching because nullable is false.
                compareCond(obj, observer, false)
            }
            ConfigLog.i?.info("${if (result) "" else "不"}满足条件[${filterKey}]=>$filter")
            // Publishes the Boolean through the base handler with 400 as the second argument, then
            // sets flag 2 so later loads reuse it until marked dirty.
            setValue(result, 400)
            stateValue.addState(2)
        }
    }

    /**
     * Tests one data key against its rule: key names the value, and target is either a literal to
     * equal or a JSON object of comparison operators; the result is nullable when no value is
     * found.
     */
    private fun parseJson(key: String, target: Any?, observer: ValueObserver<String, Any?>, nullable: Boolean): Boolean {
        // $log_event rules go to parseSql, and a null from it counts as not matching.
        if (key == "\$log_event") {
            (target as? JSONObject)?.let {
                return parseSql(it) ?: false
            }
            return false
        }

        val value = StatePool.getValue<String, Any>(key, bind = true)
        // Subscription is set up only while this handler lacks flag 4 and the value lacks flag 8;
        // a value carrying flag 4 passes that flag to the handler, which stops later
        // subscriptions, otherwise the shared observer is registered.
        if (stateValue.noState(4) && value.noState(8)) {
            if (value.hasState(4)) {
                stateValue.addState(4)
            } else {
                value.registerObserver(observer)
            }
        }
        var v = value.getValue()
        // Fallback order: pool value, then the default shared preferences under the full key,
        // then, for a key like "user-age" with exactly two non-empty parts, entry "age" of the
        // preferences returned for "user".
        if (v == null) {
            v = SpfHelper.getSpf()?.all?.get(key)
            if (v == null) {
                if (key.contains('-')) {
                    val split = key.split('-')
                    if (split.size == 2 && split[0].isNotEmpty() && split[1].isNotEmpty()) {
                        v = SpfHelper.getSpf(split[0])?.all?.get(split[1])
                    }
                }
            }
        }
        ConfigLog.i?.info("开始匹配[$key:$v]->[$target]")
        // With no value anywhere, plain rules fail here while rules under $null pass.
        if (v ==  null) {
            return nullable
        }
        // An operator object is read as $and and an undecided result counts as false; e.g. value
        // 30 with {"$gte":18,"$lt":60} gives true.
        val result = if (target is JSONObject) {
            val r = compareValue("\$and", v, target) ?: false
            ConfigLog.i?.info("${if (r) "" else "不"}满足匹配规则[$key:$v]->[$target]")
            r
        } else {
            val r = v.eq(target)
            ConfigLog.i?.info("${if (r) "" else "不"}满足匹配规则[$key:$v]->[$target]")
            r
        }
        return result
    }

    /**
     * Reads $count and $eventName (either missing gives null) and gathers name/value pairs from
     * $eventParams, given as one object or an array of objects; pairs with an empty name or value
     * are dropped.
     */
    private fun parseSql(target: JSONObject): Boolean? {
        target.opt("\$count") ?: return null
        target.opt("\$eventName") ?: return null
        val params = target.opt("\$eventParams")
        val list = mutableListOf<Pair<String, String>>()
        when(params) {
            is JSONObject -> {
                val name = params.optString("name")
                val value = params.optString("value")
                if (name.isNotEmpty() && value.isNotEmpty()) {
                    list.add(name to value)
                }
            }
            is JSONArray -> {
                for (i in 0 until params.length()) {
                    val param = params.optJSONObject(i) ?: continue
                    val name = param.optString("name")
                    val value = param.optString("value")
                    if (name.isNotEmpty() && value.isNotEmpty()) {
                        list.add(name to value)
                    }
                }
            }
        }
        // TODO: 获取事件统计结果
        return null
    }



    /**
     * Walks the logical layer of a condition, where opt is the key this target sat under; $and,
     * $or, $not and $null combine nested objects, and any other key is taken as a data key and
     * handed to parseJson.
     */
    private fun compareCond(target: Any?, observer: ValueObserver<String, Any?>, nullable: Boolean, opt: String = "\$and"): Boolean {
        when(opt) {
            "\$and" -> {
                if (target is JSONObject) {
                    var result = false
                    // Every entry must pass; the first failing one ends the loop, and an empty
                    // object yields false because result starts false.
                    for (key in target.keys()) {
                        val r = target.get(key) ?: continue
                        val b = compareCond(r, observer, nullable, key)
                        if (b) {
                            result = true
                        } else {
                            return false
                        }
                    }
                    return result
                }
                return false
            }
            "\$or" -> {
                if (target is JSONObject) {
                    // The first passing entry wins; an empty object or a non-object target gives
                    // false.
                    for (key in target.keys()) {
                        val r = target.get(key) ?: continue
                        val b = compareCond(r, observer, nullable, key)
                        if (b) {
                            return true
                        }
                    }
                }
                return false
            }
            "\$not" -> {
                // $not evaluates its object as an $and and negates it, so {"$not":{"a":1,"b":2}}
                // is true unless both match.
                return compareCond(target, observer, nullable).not()
            }
            "\$null" -> {
                // $null re-evaluates its object as an $and with nullable true, so keys with no
                // stored value count as passing, also at deeper levels.
                return compareCond(target, observer, true)
            }
        }

        return parseJson(opt, target, observer, nullable)
    }

    /**
     * Applies comparison operators to one found value and returns true, false or null for
     * undecided; null comes from unknown operators and from operators given the wrong JSON shape.
     */
    private fun compareValue(opt: String, value: Any, target: Any?): Boolean? {
        when(opt) {
            "\$and" -> {
                if (target is JSONObject) {
                    // Undecided children are skipped: any false gives false, otherwise at least
                    // one true gives true, and all-undecided stays null.
                    var result: Boolean? = null
                    for (key in target.keys()) {
                        val r = target.get(key) ?: continue
                        val b = compareValue(key, value, r)
                        if (b == true) {
                            result = true
                        } else if (b == false) {
                            return false
                        }
                    }
                    return result
                }
                return null
            }
            "\$or" -> {
                if (target is JSONObject) {
                    // Mirror of $and: any true wins, otherwise false if some child failed, and
                    // null if none decided.
                    var result: Boolean? = null
                    for (key in target.keys()) {
                        val r = target.get(key) ?: continue
                        val b = compareValue(key, value, r)
                        if (b == false) {
                            result = false
                        } else if (b == true) {
                            return true
                        }
                    }
                    return result
                }
                return null
            }
            "\$not" -> {
                if (target is JSONObject) {
                    // Any failing child makes $not true; otherwise it is false if some child
                    // passed and null if none decided, so {"$not":{"$eq":5}} is false for 5.
                    var result: Boolean? = null
                    for (key in target.keys()) {
                        val r = target.get(key) ?: continue
                        val b = compareValue(key, value, r)
                        if (b == true) {
                            result = false
                        } else if (b == false) {
                            return true
                        }
                    }
                    return result
                }
                return null
            }
            "\$eq" -> {
                return value eq target
            }
            "\$ne" -> {
                return (value eq target).not()
            }
            "\$in" -> {
                // $in and $notIn need a JSON array and use eq, so 3 matches [3.0, 4] across number
                // types.
                if (target is JSONArray) {
                    var result = false
                    for (i in 0 until target.length()) {
                        val r = target.opt(i) ?: continue
                        if (value eq r) {
                            return true
                        }
                    }
                    return result
                }
                return null
            }
            "\$notIn" -> {
                if (target is JSONArray) {
                    var result = true
                    for (i in 0 until target.length()) {
                        val r = target.opt(i) ?: continue
                        if (value eq r) {
                            return false
                        }
                    }
                    return result
                }
                return null
            }
            "\$between" -> {
                if (target is JSONArray && target.length() == 2) {
                    val r1 = target.opt(0) ?: return null
                    val r2 = target.opt(1) ?: return null
                    // Both bounds are exclusive: 5 with [1,10] passes, 10 does not.
                    return value compareTo r1 > 0 && value compareTo r2 < 0
                }
                return null
            }
            "\$gte" -> {
                // Ordering uses the compareTo extension from FilterValueHandlerKt: numbers compare
                // numerically, other values as versions.
                return value compareTo target >= 0
            }
            "\$gt" -> {
                return value compareTo target > 0
            }
            "\$lte" -> {
                return value compareTo target <= 0
            }
            "\$lt" -> {
                return value compareTo target < 0
            }
            "\$reg" -> {
                // The whole string must match the pattern, not just part of it. An invalid pattern
                // leaves the rule undecided.
                val regex = try {
                    target.toString().toRegex()
                } catch (e: IllegalArgumentException) {
                    return null
                }
                return regex.matches(value.toString())
            }
        }
        return null
    }

}
