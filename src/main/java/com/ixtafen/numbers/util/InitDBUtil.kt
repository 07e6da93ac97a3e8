/*
 * Seeds the picture table from a local.json config, one block per picture type, by inserting
 * numbered Picture rows in batches. insertData works from a copy kept under filesDir/config and
 * adds the next batch on top of what is stored, while createDatabase drops and recreates the
 * picture and work tables before parsing the bundled asset. Both go through parseJsonData, which
 * hands each type's block to handleModule.
 */
package com.ixtafen.numbers.util

import android.content.Context

import com.ixtafen.numbers.App
import com.ixtafen.numbers.database.MigrationHelper
import com.ixtafen.numbers.database.dao.PictureDao
import com.ixtafen.numbers.database.dao.WorkDao
import com.ixtafen.numbers.database.model.Picture
import com.ixtafen.numbers.database.service.PictureService
import com.ixtafen.util.JsonUtil

import java.io.File

import org.json.JSONException
import org.json.JSONObject

object InitDBUtil {
    fun insertData(context: Context): Boolean {
        val appConfig = File(context.filesDir, "config")
        val local = File(appConfig, "local.json")
        // The asset is copied only on first use, so later runs read the stored copy even if the
        // bundled file changes.
        if (!local.exists()) {
            FileUtil.copyAssetsFile(context, "local.json", local)
        }
        val jsonRoot = JsonUtil.readJson(local) ?: return false
        return parseJsonData(jsonRoot)
    }

    fun createDatabase(context: Context) {
        val jsonRoot = JsonUtil.readJson(context, "local.json")
        val db = App.instance.mDaoSession.database
        MigrationHelper.dropAllTables(db, false, PictureDao::class.java, WorkDao::class.java)
        MigrationHelper.createAllTables(db, true, PictureDao::class.java, WorkDao::class.java)
        parseJsonData(jsonRoot)
    }

    @Throws(JSONException::class)
    private fun parseJsonData(root: JSONObject): Boolean {
        var hasInsertData = false
        // getJSONObject throws JSONException when a key is absent, and that propagates out of both
        // public entry points. Kotlin's or evaluates both sides, so every module is handled even
        // after one returns true.
        val colorByNumberJson = root.getJSONObject("colorByNum")
        hasInsertData = hasInsertData or handleModule(colorByNumberJson, Picture.TYPE_COLOR_BY_NUMBER)

        val crossStitchJson = root.getJSONObject("crossStitch")
        hasInsertData = hasInsertData or handleModule(crossStitchJson, Picture.TYPE_CROSS_STITCH)

        val dot2dotJson = root.getJSONObject("dot2dot")
        hasInsertData = hasInsertData or handleModule(dot2dotJson, Picture.TYPE_DOT_TO_DOT)

        val noPaintJson = root.getJSONObject("noPaint")
        hasInsertData = hasInsertData or handleModule(noPaintJson, Picture.TYPE_NO_PAINT)

        val noDiamondJson = root.getJSONObject("noDiamond")
        hasInsertData = hasInsertData or handleModule(noDiamondJson, Picture.TYPE_NO_DIAMOND)

        val polyArtJson = root.getJSONObject("polyArt")
        hasInsertData = hasInsertData or handleModule(polyArtJson, Picture.TYPE_POLY_ART)
        return hasInsertData
    }

    @Throws(JSONException::class)
    private fun handleModule(ja: JSONObject, type: Int): Boolean {
        val innerCount = ja.getString("innerCount").toInt()
        val totalCount = ja.getString("totalCount").toInt()
        val list = ArrayList<Picture>(totalCount)
        val service = PictureService()
        // Numbering resumes after the highest stored number for this type, and each call inserts
        // at most 101 rows: with none stored and totalCount 250, calls insert 1..101, 102..202,
        // 203..250, then return false once start exceeds total.
        val startNumber = service.getMaxNum(type) + 1
        val endNumber = Math.min(startNumber + 100, totalCount)
        if (startNumber > endNumber) {
            return false
        }
        for (i in startNumber..endNumber) {
            val picture = Picture()
            picture.number = i
            picture.type = type
            // Only the first innerCount numbers get the VISIBLE and INNER flags; the rest keep the
            // default state.
            if (i <= innerCount) {
                picture.state = Picture.VISIBLE or Picture.INNER
            }
            picture.visibleDate = i
            list.add(picture)
        }
        service.insertInTx(list)
        return true
    }
}
