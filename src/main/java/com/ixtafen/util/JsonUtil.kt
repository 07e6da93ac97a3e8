/*
 * Loads JSON text from files or app assets into org.json objects, then flattens localized string
 * tables into integer-keyed maps. The four readers follow one pattern: they decode the stream as
 * UTF-8, concatenate its lines and parse the result. On any exception they print the stack trace
 * and fall back to null, an empty object or an empty array. The two parse methods take an object
 * whose keys are numeric strings and pick a translation by language, then by country, with a "def"
 * fallback at each level. They store that translation beside an identifier derived from the
 * default text.
 */
package com.ixtafen.util

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale

object JsonUtil {
    @JvmStatic
    fun readJson(file: File): JSONObject? {
        // Unlike the other readers, this one returns null when the file is missing, unreadable or
        // not a JSON object.
        try {
            FileInputStream(file).use { inputStream ->
                val sb = StringBuilder()
                BufferedReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                    reader.forEachLine { sb.append(it) }
                }
                return JSONObject(sb.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun readJson(context: Context, assetsName: String): JSONObject {
        try {
            context.assets.open(assetsName).use { inputStream ->
                val sb = StringBuilder()
                BufferedReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                    reader.forEachLine { sb.append(it) }
                }
                return JSONObject(sb.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any failure, including a missing asset, yields an empty object, which callers cannot
        // tell apart from an asset holding {}.
        return JSONObject()
    }

    @JvmStatic
    fun readJsonArray(file: File?): JSONArray {
        try {
            // A null file makes the FileInputStream constructor throw, and the catch turns that
            // into an empty array.
            FileInputStream(file).use { inputStream ->
                val sb = StringBuilder()
                BufferedReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                    reader.forEachLine { sb.append(it) }
                }
                return JSONArray(sb.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return JSONArray()
    }

    @JvmStatic
    fun readJsonArray(context: Context, assetsName: String?): JSONArray {
        try {
            // A null name throws at !!, and that is caught like any other failure.
            context.assets.open(assetsName!!).use { inputStream ->
                val sb = StringBuilder()
                BufferedReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                    reader.forEachLine { sb.append(it) }
                }
                return JSONArray(sb.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return JSONArray()
    }

    /**
     * Fills map with one three-slot entry per key: the first two strings of the chosen array, then
     * an identifier built from the first default string.
     */
    @JvmStatic
    fun parseJsonToArrayMap(jsonObject: JSONObject, map: HashMap<Int, Array<String>>, lng: String, cty: String) {
        try {
            val it = jsonObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                val obj = jsonObject.getJSONObject(key)

                // For example, a first def string "Ice Cream's" becomes "ice_cream's" and then
                // "ice_creams".
                val strArray = arrayOf("", "", (obj.getJSONArray("def").getString(0) ?: "error").replace(" ", "_").lowercase(Locale.ROOT).replace("'", ""))
                // isNull is true both when lng is absent and when it holds JSON null, so either
                // case falls back to the top-level def pair.
                if (obj.isNull(lng)) {
                    val json = obj.getJSONArray("def")
                    strArray[0] = json.getString(0)
                    strArray[1] = json.getString(1)
                } else {
                    val value = obj[lng]
                    if (value is JSONArray) {
                        strArray[0] = value.getString(0)
                        strArray[1] = value.getString(1)
                    } else {
                        // Any type other than an array or an object here throws
                        // ClassCastException, which the JSONException catch does not handle.
                        value as JSONObject
                        if (value.isNull(cty)) {
                            val json = value.getJSONArray("def")
                            strArray[0] = json.getString(0)
                            strArray[1] = json.getString(1)
                        } else {
                            val json = value.getJSONArray(cty)
                            strArray[0] = json.getString(0)
                            strArray[1] = json.getString(1)
                        }
                    }
                }

                // Keys must be integer strings, because toInt throws an uncaught
                // NumberFormatException otherwise. Keys such as "7" and "07" map to the same Int,
                // so the later one overwrites the earlier. A JSONException midway leaves the
                // entries already added in map.
                map[key.toInt()] = strArray
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same lookup as parseJsonToArrayMap but with plain strings, so each entry is
     * [localized text, identifier].
     */
    @JvmStatic
    fun parseJsonToMap(jsonObject: JSONObject, map: HashMap<Int, Array<String>>, lng: String, cty: String) {
        try {
            val it = jsonObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                val obj = jsonObject.getJSONObject(key)

                val strArray = arrayOf("", (obj.getString("def") ?: "error").replace(" ", "_").lowercase(Locale.ROOT).replace("'", ""))
                val localized: String = if (obj.isNull(lng)) {
                    obj.getString("def")
                } else {
                    val value = obj[lng]
                    if (value is String) {
                        value
                    } else {
                        value as JSONObject
                        if (value.isNull(cty)) {
                            value.getString("def")
                        } else {
                            value.getString(cty)
                        }
                    }
                }

                // Slot 1 is filled before the lookup, so the identifier always comes from def,
                // whichever language is chosen.
                strArray[0] = localized
                map[key.toInt()] = strArray
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
