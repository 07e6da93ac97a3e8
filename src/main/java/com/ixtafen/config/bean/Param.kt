/*
 * Builds a Param from a JSON object by reading optional change, binding and AbTest flags and a map
 * from filter strings to conditional values. getInstance reads each key, treating an absent key
 * and JSON null alike as a default. It passes each conditional entry to conditionValuesParse,
 * which writes into the one map that getInstance created.
 */
package com.ixtafen.config.bean

import androidx.collection.ArrayMap
import org.json.JSONArray
import org.json.JSONObject

class Param(
        val changeValue: Boolean?,
        val bindProperty: String?,
        /**
         * 是否仅第一次绑定有效
         */
        val bindOnlyFirst: Boolean,
        val appendAbTest: Boolean,
        val conditionMap: ArrayMap<String, String>?) {

    companion object {
        fun getInstance(jsonObject: JSONObject): Param {

            var changeValue: Boolean? = null
            var bindProperty: String? = null
            var bindOnlyFirst = false
            var appendAbTest = false
            var conditionMap: ArrayMap<String, String>? = null

            try {
                // A present value that is neither a boolean nor a "true"/"false" string becomes
                // false, not null.
                changeValue = if (jsonObject.isNull("change_value")) null else jsonObject.optBoolean("change_value", false)

                bindProperty = if (jsonObject.isNull("bind_property")) null else jsonObject.optString("bind_property")

                bindOnlyFirst = !jsonObject.isNull("bind_OnlyFirst") && jsonObject.optBoolean("bind_OnlyFirst")

                appendAbTest = if (jsonObject.isNull("append_AbTest")) false else jsonObject.optBoolean("append_AbTest")

                // The key may hold an array of condition objects or one object; any other type
                // leaves the map null.
                val tempO = jsonObject.opt("conditional_Values")
                if (tempO is JSONArray) {
                    val array = tempO
                    conditionMap = ArrayMap(2)
                    for (i in 0 until array.length()) {
                        // Array entries that are not objects are skipped.
                        val conditionJson = array.optJSONObject(i) ?: continue
                        conditionValuesParse(conditionJson, conditionMap)
                    }
                } else if (tempO is JSONObject) {
                    conditionMap = ArrayMap(1)
                    conditionValuesParse(tempO, conditionMap)
                } else conditionMap = null
            } catch (e: Exception) {
                // values parsed before the failure are kept, the rest stay at their defaults
            }
            return Param(changeValue, bindProperty, bindOnlyFirst, appendAbTest, conditionMap)
        }

        /**
         * Entries without value or filters add nothing, and a repeated filter keeps the last
         * value. For example, {"value":3,"filters":["a","b"]} maps both "a" and "b" to "3".
         */
        private fun conditionValuesParse(conditionJson: JSONObject, toMap: ArrayMap<String, String>) {
            val value = conditionJson.opt("value") ?: return
            val filters = conditionJson.opt("filters") ?: return
            if (filters is JSONArray) {
                for (i in 0 until filters.length()) toMap.put(filters.getString(i) ?: continue, value.toString())
            } else if (filters is String) toMap.put(filters, value.toString())
        }
    }
}
