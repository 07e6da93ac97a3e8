/*
 * Turns a remote configuration JSON into a map from config name to a list of candidate values,
 * each paired with the condition that must hold on this device. The conditions array is filtered
 * first: parseCondition checks application, flavor, platform, version rules, locale, request time
 * windows and a random hit rate, and only passing conditions are kept, keyed by cond_version. Each
 * config's values then point at conditions by number, and a value whose condition did not pass is
 * dropped. conditionRandomMap is both read and written, so a caller passing the same object back
 * gets the same random outcome for each condition id.
 */
package com.ixtafen.config.util

import com.ixtafen.config.bean.Condition
import com.ixtafen.config.bean.Entry
import com.vdurmont.semver4j.Semver
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

object CustomConfigParse {

    /**
     * 解析自定义数据
     * @param json JSONObject 原始数据
     * @param conditionRandomMap JSONObject 随机倍率缓存
     * @return HashMap<String, ArrayList<Entry<String, Condition>>>? null解析失败
     */
    fun parse(json: JSONObject, conditionRandomMap: JSONObject): HashMap<String, ArrayList<Entry<String, Condition>>>? {
        val switch = json.optBoolean("switch")
        // A missing or false switch makes the whole result null, as does a missing configs array
        // further down.
        if (!switch) return null
        val conditionsJson = json.optJSONArray("conditions") ?: JSONArray()
        val application = AnalyticsVersionInfo.APPLICATION_ID
        val versionName = Semver(AnalyticsVersionInfo.VERSION_NAME)
        val firstVersionName = Semver(AnalyticsVersionInfo.firstVersionName)
        val versionCode = AnalyticsVersionInfo.VERSION_CODE
        val abTestRandomMap: HashMap<String, Double> = hashMapOf()
        // Keyed by cond_version, so a later passing condition with the same number replaces an
        // earlier one.
        val conditionMap: HashMap<Int, Condition> = hashMapOf()
        for (i in 0..<conditionsJson.length()) {
            conditionsJson.optJSONObject(i)?.let { conditionJson ->
                parseCondition(
                    conditionJson,
                    application,
                    versionName,
                    versionCode,
                    firstVersionName,
                    conditionRandomMap,
                    abTestRandomMap
                )?.let { condition ->
                    conditionMap[condition.version] = condition
                }
            }
        }
        // Built with only the version -1 and used for values forced by a UUID match.
        val defCondition = Condition(-1)
        val configsJson = json.optJSONArray("configs") ?: return null
        val configs: HashMap<String, ArrayList<Entry<String, Condition>>> = hashMapOf()
        configLoop@ for (i in 0..<configsJson.length()) {
            val configJson = configsJson.optJSONObject(i) ?: continue
            val key = configJson.optString("name")
            if (key.isEmpty()) continue
            // 追加控制uuid
            val devices = configJson.optJSONObject("devices")
            // When this device's UUID is listed in devices.uuids, devices.value becomes the only
            // entry for the key and the values array is ignored.
            if (devices != null) {
                val uuids = devices.optJSONArray("uuids")
                if (uuids != null) {
                    for (k in 0..<uuids.length()) {
                        if (uuids.optString(k) == AnalyticsVersionInfo.UUID) {
                            val value = devices.optString("value")
                            configs[key] = arrayListOf(Entry(value, defCondition))
                            continue@configLoop
                        }
                    }
                }
            }
            val entries: ArrayList<Entry<String, Condition>> = arrayListOf()
            configJson.optJSONArray("values")?.let { values ->
                for (k in 0..<values.length()) {
                    val valueJson = values.optJSONObject(k) ?: continue
                    // Missing or JSON-null values are skipped, so optString never turns a null
                    // into text.
                    if (valueJson.isNull("value")) continue
                    val value = valueJson.optString("value")
                    // optInt gives 0 when condition is absent, so such a value binds to a passing
                    // condition numbered 0, if there is one.
                    val condition = conditionMap[valueJson.optInt("condition")]
                    if (condition != null) {
                        entries.add(Entry(value, condition))
                    }
                }
            }
            // Sorted by descending condition version, so versions 3, 7, 5 become 7, 5, 3 and the
            // highest-numbered matching condition comes first.
            entries.sortWith { e1, e2 -> e2.value.version - e1.value.version }
            // The key is stored even when no value matched, as an empty list.
            configs[key] = entries
        }
        return configs
    }

    private fun parseCondition(
        condition: JSONObject,
        application: String,
        versionName: Semver,
        versionCode: Int,
        firstVersionName: Semver,
        conditionRandomMap: JSONObject,
        abTestRandomMap: HashMap<String, Double>
    ): Condition? {
        val id = condition.optInt("cond_version")
        // Absent application, flavor or platform fields default to this app's own values, so they
        // always match; a null FLAVOR counts as an empty string on both sides.
        if (condition.optString("application", application) != application) return null
        if (condition.optString("flavor", AnalyticsVersionInfo.FLAVOR ?: "") != (AnalyticsVersionInfo.FLAVOR
                ?: "")) return null
        if (condition.optString("platform", "android") != "android") return null
        // Each version rule that is present must pass; absent rules do not restrict.
        condition.optJSONObject("version_code")?.let {
            if (!compare(it, versionCode)) return null
        }
        condition.optJSONObject("version_name")?.let {
            if (!compare(it, versionName)) return null
        }
        condition.optJSONObject("first_version_name")?.let {
            if (!compare(it, firstVersionName)) return null
        }
        // The language must equal one array item exactly; an empty array rejects the condition
        // because allow stays false.
        condition.optJSONArray("languages")?.let {
            val lan = Locale.getDefault().language
            var allow = false
            for (i in 0..<it.length()) {
                val l = it.optString(i)
                if (l.equals(lan)) allow = true
            }
            if (!allow) return null
        }
        condition.optJSONArray("countries")?.let {
            val country = Locale.getDefault().country
            var allow = false
            for (i in 0..<it.length()) {
                val c = it.optString(i)
                if (c.equals(country)) allow = true
            }
            if (!allow) return null
        }
        // Stays null without a properties array but becomes a map, possibly empty, when one
        // exists; pairs with an empty name or value are left out.
        var userProperties: HashMap<String, String>? = null
        condition.optJSONArray("properties")?.let {
            val properties: HashMap<String, String> = hashMapOf()
            userProperties = properties
            for (i in 0..<it.length()) {
                val obj = it.getJSONObject(i)
                if (obj != null) {
                    val name = obj.optString("name")
                    val value = obj.optString("value")
                    if (name.isNotEmpty() && value.isNotEmpty()) {
                        properties[name] = value
                    }
                }
            }
        }
        var requestBeforeTimeEnabled: Boolean? = null
        var requestTime = 0L
        // time is in seconds; when gmt is false the local raw offset is subtracted, so with time
        // 3600 and a +2h zone, tt = 3,600,000 − 7,200,000 = −3,600,000 ms. Once that moment has
        // passed, the condition is rejected.
        condition.optJSONObject("request_before_time")?.let {
            val gmt = it.optBoolean("gmt")
            var tt = it.optInt("time") * 1000L
            if (!gmt) {
                val timeZone = TimeZone.getDefault()
                tt -= timeZone.rawOffset.toLong()
            }
            if (System.currentTimeMillis() > tt) return null
            requestBeforeTimeEnabled = true
            requestTime = tt
        }
        // Unlike the before-time check this never rejects: if the moment is still ahead it records
        // false and that time, overriding any before-time values.
        condition.optJSONObject("request_after_time")?.let {
            val gmt = it.optBoolean("gmt")
            var tt = it.optInt("time") * 1000L
            if (!gmt) {
                val timeZone = TimeZone.getDefault()
                tt -= timeZone.rawOffset.toLong()
            }
            if (System.currentTimeMillis() < tt) {
                requestBeforeTimeEnabled = false
                requestTime = tt
            }
        }
        // 随机策略
        val abTest = condition.optString("ab_test")
        // optDouble yields NaN when random_per is missing, so both comparisons fail and no random
        // gate applies; values outside (0, 1) never gate either.
        val per = condition.optDouble("random_per")
        if (per > 0 && per < 1) {
            // The first time an id is seen it is rolled and the hit stored; afterwards only the
            // stored boolean decides.
            if (conditionRandomMap.isNull(id.toString())) {
                if (abTest.isEmpty()) {
                    val random = Random.Default
                    val currRandom = random.nextDouble()
                    val isHit = currRandom < per
                    conditionRandomMap.put(id.toString(), isHit)
                    if (!isHit) return null
                } else {
                    // Conditions sharing one ab_test name share one draw per parse call: a hit
                    // sets it to 100.0 so later ones in the group miss, and a miss subtracts per.
                    // For example, draw 0.5 with per 0.3 misses and leaves 0.2, and a next
                    // condition with per 0.4 then hits. The draw is thereby cut into consecutive
                    // slices, so among conditions rolled in one call at most one in a group hits.
                    val random =
                        abTestRandomMap[abTest] ?: Random.nextDouble()
                    val isHit = random < per
                    abTestRandomMap[abTest] = if (isHit) {
                        100.0
                    } else {
                        random - per
                    }
                    conditionRandomMap.put(id.toString(), isHit)
                    if (!isHit) return null
                }
            } else if (!conditionRandomMap.optBoolean(id.toString()))
                return null
        }
        return Condition(id, requestBeforeTimeEnabled, requestTime, userProperties)
    }

    // 版本比较
    private fun compare(json: JSONObject, versionName: Semver): Boolean {
        // A missing or unknown rule lets the condition pass.
        val rule = json.optString("rule")
        val value = json.optString("value")
        return when (rule) {
            "eq" -> versionName.isEqualTo(value)
            "neq" -> !versionName.isEqualTo(value)
            "gt" -> versionName.isGreaterThan(value)
            "gte" -> versionName.isGreaterThanOrEqualTo(value)
            "lt" -> versionName.isLowerThan(value)
            "lte" -> versionName.isLowerThanOrEqualTo(value)
            "reg" -> value.toRegex().containsMatchIn(versionName.value)
            "in" -> value.split(",").contains(versionName.value)
            "nin" -> !value.split(",").contains(versionName.value)
            else -> true
        }
    }

    // 版本号比较
    private fun compare(json: JSONObject, versionCode: Int): Boolean {
        val rule = json.optString("rule")
        val value = json.optString("value")
        // Items that are not integers are skipped, so for the value "10, 12" the item " 12" fails
        // toInt and code 12 counts as not listed.
        if (rule == "in" || rule == "nin") {
            for (s in value.split(",")) {
                try {
                    if (s.toInt() == versionCode) {
                        return rule == "in"
                    }
                } catch (_: Exception) {
                }
            }
            return rule != "in"
        }
        if (rule == "reg") {
            return value.toRegex().containsMatchIn(versionCode.toString())
        }
        // A non-numeric value makes the comparison pass rather than fail.
        val code = try { value.toInt() } catch (_: Exception) { return true }
        return when (rule) {
            "eq" -> versionCode == code
            "neq" -> versionCode != code
            "gt" -> versionCode > code
            "gte" -> versionCode >= code
            "lt" -> versionCode < code
            "lte" -> versionCode <= code
            else -> true
        }
    }

}
