/*
 * Loads a JSON object from a file or from the app's assets, then turns a table of levels in it
 * into a map keyed by integer id. Both readers join the text line by line and catch every
 * exception. On any failure the file reader returns null and the asset reader returns an empty
 * object, so neither throws. The two parse methods walk each top-level key and pick text for a
 * language and country, falling back to "def" entries. They also add a lowercase underscore slug
 * built from the default text.
 */
package com.ixtafen.guoj.util

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtil {

    /**
     * 从 sdcard 读取 json文件
     * @param file json文件
     * @return JSONObject 解析后的Json 实体
     */
    fun readJson(file: File): JSONObject? {
        // Stays null unless the whole file is read and parsed, so a missing file and malformed
        // JSON give the same null result.
        var jsonResult: JSONObject? = null
        var fileInputStream: FileInputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            fileInputStream = FileInputStream(file)
            isr = InputStreamReader(fileInputStream, "UTF-8")
            br = BufferedReader(isr)
            val sb = StringBuilder()
            // readLine drops line terminators and lines are appended with nothing between them;
            // JSON whitespace does not need them, but a string value split across lines would be
            // joined.
            var mimeTypeLine: String? = br.readLine()
            while (mimeTypeLine != null) {
                sb.append(mimeTypeLine)
                mimeTypeLine = br.readLine()
            }
            jsonResult = JSONObject(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each close has its own try so that an IOException from one does not skip the rest.
            try {
                fileInputStream?.close()
            } catch (e: IOException) {}
            try {
                isr?.close()
            } catch (e: IOException) {}
            try {
                br?.close()
            } catch (e: IOException) {}
        }
        return jsonResult
    }

    /**
     * 从assets 读取 json文件
     * @param context
     * @param assetsName assets文件夹下文件名
     * @return Json
     */
    fun readJson(context: Context, assetsName: String): JSONObject {
        // Starts as an empty object and is replaced only after a full successful parse, so a
        // missing asset returns {} rather than null.
        var jsonResult = JSONObject()
        var `is`: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            `is` = context.assets.open(assetsName)
            isr = InputStreamReader(`is`, "UTF-8")
            br = BufferedReader(isr)
            val sb = StringBuilder()
            var mimeTypeLine: String? = br.readLine()
            while (mimeTypeLine != null) {
                sb.append(mimeTypeLine)
                mimeTypeLine = br.readLine()
            }
            jsonResult = JSONObject(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `is`?.close()
            } catch (e: IOException) {}
            try {
                isr?.close()
            } catch (e: IOException) {}
            try {
                br?.close()
            } catch (e: IOException) {}
        }
        return jsonResult
    }

    /**
     * 解析成Map
     * @param jsonObject
     * @param lng
     * @param cty
     * @param map
     */
    fun parseJsonToArrayMap(jsonObject: JSONObject, map: HashMap<Int, Array<String>>, lng: String, cty: String) {
        try {
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()//levelid
                val itemJson = jsonObject.getJSONObject(key)//30_animals:{}
                // The slug comes from the first element of the item's "def" array: spaces become
                // underscores, then the text is lowercased, then apostrophes are removed, so
                // "Baker's Dozen" becomes "bakers_dozen".
                var eng_prj = itemJson.getJSONArray("def").getString(0) ?: "error"
                eng_prj = eng_prj.replace(" ", "_").lowercase(Locale.ROOT).replace("'", "")
                // Layout is {text 0, text 1, slug}; the first two slots are filled from whichever
                // array the lookup below selects.
                val strs = arrayOf("", "", eng_prj)
                // Lookup order: a missing or JSON-null lng entry falls back to the item's "def"
                // array, an array under lng is used as is, and an object under lng is searched for
                // cty, then for its own "def". For example, with lng "fr", cty "CA" and
                // {"fr":{"def":[a,b]}}, the result is a and b.
                if (itemJson.isNull(lng)) {//没有该语言的地区
                    val array = itemJson!!.getJSONArray("def")
                    strs[0] = array.getString(0)
                    strs[1] = array.getString(1)
                } else {
                    val langJsonObject = itemJson!!.get(lng)//有该语言
                    if (langJsonObject is JSONArray) {//不支持对应国家
                        strs[0] = langJsonObject.getString(0)
                        strs[1] = langJsonObject.getString(1)
                    } else {
                        //支持对应国家
                        if ((langJsonObject as JSONObject).isNull(cty)) {
                            val array = langJsonObject.getJSONArray("def")
                            strs[0] = array.getString(0)
                            strs[1] = array.getString(1)
                        } else {
                            val array = langJsonObject.getJSONArray(cty)
                            strs[0] = array.getString(0)
                            strs[1] = array.getString(1)
                        }
                    }
                }
                // Keys must be decimal integers: toInt throws NumberFormatException, which the
                // JSONException catch below does not handle. An id already in the map is
                // overwritten.
                map[key.toInt()] = strs//存入map
            }

        } catch (e: JSONException) {
            // A JSONException on any item ends the walk, and entries stored for earlier keys stay
            // in the map.
            e.printStackTrace()
        }
    }

    /**
     * 解析成Map
     * @param jsonObject
     * @param lng
     * @param cty
     * @param map 数据结构 String[]{主title，引导语}
     */
    fun parseJsonToMap(jsonObject: JSONObject, map: HashMap<Int, Array<String>>, lng: String, cty: String) {
        try {
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()//levelid
                // Same walk as parseJsonToArrayMap, except each language entry is a single string,
                // or an object of country strings, instead of a two-element array.
                val itemJson = jsonObject.getJSONObject(key)//def:"",en:""
                var eng_prj = itemJson.getString("def") ?: "error"
                eng_prj = eng_prj.replace(" ", "_").lowercase(Locale.ROOT).replace("'", "")
                // Layout is {name, slug}; slot 0 is set only after the lookup below has chosen the
                // name.
                val strs = arrayOf("", eng_prj)
                val name: String
                if (itemJson.isNull(lng)) {//没有该语言
                    name = itemJson.getString("def")

                } else {
                    val nameObj = itemJson.get(lng)
                    if (nameObj is String) {//不支持对应国家
                        name = nameObj
                    } else {
                        //支持对应国家
                        if ((nameObj as JSONObject).isNull(cty)) {
                            name = nameObj.getString("def")
                        } else {
                            name = nameObj.getString(cty)
                        }
                    }

                }
                strs[0] = name
                map[key.toInt()] = strs//存入map
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


}
