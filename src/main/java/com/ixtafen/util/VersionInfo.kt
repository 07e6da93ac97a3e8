/*
 * Records the app's version identity and install history at startup and exposes it as static
 * fields. initialize reads the package info and compares its version code with the
 * "currentVersion" stored through SpfHelper, which classifies the launch as first open, upgrade or
 * unchanged. It also marks the running code in a bitset of installed versions, which isUsedVersion
 * later queries. initialize must run before the other members, since it fills the lateinit fields
 * and versionCodes, and applyVersionInfo persists the new version keys.
 */
package com.ixtafen.util

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.BoolValueInfo
import com.ixtafen.debugger.item.SimpleInfo
import com.ixtafen.glibrary.common.R
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.expand.SpfHelper
import kotlin.jvm.JvmStatic

/**
 * app的信息管理
 */
object VersionInfo {
    @JvmStatic
    lateinit var VERSION_NAME: String

    @JvmStatic
    var VERSION_CODE: Int = 0

    @JvmStatic
    lateinit var FLAVOR: String

    /**
     * 是否初次开启app
     */
    @JvmStatic
    var firstOpen: Boolean = false

    /**
     * 更新前的版本，如果是初次安装则是当前版本
     */
    @JvmStatic
    var upgradeFromVersion: Int = 0

    @JvmStatic
    var firstVersion: Int = 0

    @JvmStatic
    var DEBUG = true

    @JvmStatic
    lateinit var APPLICATION_ID: String

    /**
     * Bitset of version codes seen on this install, one bit per code and 64 codes per Long, sized
     * and loaded from preferences by getRecordVersions.
     */
    var versionCodes: LongArray = LongArray(1)

    /**
     * @param context       the ApplicationContext
     * @param debug         the debug mode
     * @param flavor        the flavor name
     * @param autoApply     apply 'first version' & 'current version' data to the shared preferences
     * @param firstOpenCall called when the app is opened for the first time
     * @param upgradeCall   called when the app has been upgraded
     */
    @JvmStatic
    fun initialize(
        context: Context,
        debug: Boolean,
        flavor: String,
        autoApply: Boolean = true,
        firstOpenCall: ((Int, String) -> Unit)? = null,
        upgradeCall: ((Int, Int) -> Unit)? = null,
    ){
        DEBUG = debug
        FLAVOR = flavor
        val packageInfo = context.run {
            packageManager.getPackageInfo(packageName, 0)
        }
        val versionName = packageInfo.versionName ?: ""
        val versionCode = packageInfo.versionCode
        val packageName = context.packageName
        //初始化
        APPLICATION_ID = packageName
        // VERSION_CODE must be assigned before getRecordVersions and addRecordCurVersion, because
        // both size and index the bitset from it.
        VERSION_CODE = versionCode
        VERSION_NAME = versionName
        //设置版本信息
        val spf = SpfHelper.getSpf()!!
        // -1 marks a missing key: no version was ever stored, so the launch counts as first open.
        val currentVersion = spf.getInt("currentVersion", -1)
        val edit = spf.edit()
        // Loads the bitset before any branch marks the current version; slots missing from
        // preferences are queued as zero on the same editor and written when addRecordCurVersion
        // applies it.
        getRecordVersions(spf, edit)
        if (currentVersion == -1) {
            //初次开启
            firstOpen = true
            firstVersion = versionCode
            upgradeFromVersion = versionCode
            addRecordCurVersion(edit)
            firstOpenCall?.invoke(versionCode, versionName)
        } else if (currentVersion != versionCode) {
            //更新
            firstOpen = false
            // Falls back to the stored previous version when no "firstVersion" key exists.
            firstVersion = spf.getInt("firstVersion", currentVersion)
            upgradeFromVersion = currentVersion
            addRecordCurVersion(edit)
            upgradeCall?.invoke(versionCode, currentVersion)
        } else {
            firstOpen = false
            firstVersion = spf.getInt("firstVersion", currentVersion)
            // Making this equal to VERSION_CODE lets applyVersionInfo skip writing on an unchanged
            // launch.
            upgradeFromVersion = versionCode
        }

        StatePool.set("firstVersionCode", firstVersion)
        StatePool.set("firstOpen", firstOpen)
        StatePool.set("channel", flavor)

        // With autoApply false the caller must call applyVersionInfo itself, or the next launch
        // sees the same first-open or upgrade state again.
        if (autoApply)
            applyVersionInfo()

        // Entries are added only when an "appInfo" group exists; the debug switch and flavor
        // editor store their values under "app_debug" and "app_channel" in
        // DebuggerDataManager.POOL, and their texts say these take effect after a restart.
        DebuggerDataManager.get("appInfo")?.also {
            it.add(SimpleInfo("首装版本", firstVersion.toString()))
            it.add(BoolValueInfo("Debug开关", debug) { c: Context, v: Boolean, _: Boolean ->
                DEBUG = v
                DebuggerDataManager.POOL.set("app_debug", DEBUG)
                Toast.makeText(c, "重启后" + (if (DEBUG) "开启" else "关闭") + " Debug", Toast.LENGTH_SHORT).show()
                v
            })
            it.add(SimpleInfo("变体", flavor, false) { c: Context ->
                val et = LayoutInflater.from(c).inflate(R.layout.debugger_edit_dialog, null) as EditText
                et.setText(flavor)
                AlertDialog.Builder(c)
                    .setTitle("修改变体-重启后生效")
                    .setView(et)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("修改") { _: DialogInterface, _: Int -> DebuggerDataManager.POOL.set("app_channel", et.text.toString()) }
                    .show()
            })
        }
    }

    private fun getRecordVersions(spf: SharedPreferences, edit: SharedPreferences.Editor) {
        // One Long holds 64 version flags. For example, VERSION_CODE 130 gives 130/64+1 = 3
        // slots.
        val verSize: Int = VERSION_CODE / 64 + 1
        versionCodes = LongArray(verSize)
        for (i in 0 until verSize) {
            if (spf.contains("version_codes$i")) {
                versionCodes[i] = spf.getLong("version_codes$i", 0L)
            } else {
                edit.putLong("version_codes$i", 0)
            }
        }
    }

    /**
     * Sets the bit for VERSION_CODE; for example 130 gives slot 130/64 = 2 and bit 130%64-1 = 1,
     * so slot 2 is ORed with 2 and stored as "version_codes2", then the editor, including slots
     * queued by getRecordVersions, is applied.
     */
    private fun addRecordCurVersion(edit: SharedPreferences.Editor) {
        val vs = VERSION_CODE / 64
        val vc = (VERSION_CODE % 64) - 1
        if (vs < versionCodes.size) {
            versionCodes[vs] = versionCodes[vs] or (1L shl vc)
            edit.putLong("version_codes$vs", versionCodes[vs])
        }
        edit.apply()
    }

    /**
     * 设置初次打开app信息
     */
    @JvmStatic
    fun applyVersionInfo(){
        // Uses a null check instead of the !! in initialize, so a missing preferences object just
        // skips the write.
        val edit = SpfHelper.getSpf()?.edit() ?: return
        if (firstOpen) {
            edit.putInt("firstVersion", firstVersion)
            edit.putInt("currentVersion", VERSION_CODE)
        } else if (VERSION_CODE != upgradeFromVersion) {
            edit.putInt("firstVersion", firstVersion)
            edit.putInt("currentVersion", VERSION_CODE)
        } else {
            return
        }
        edit.apply()
    }

    /**
     * 某个版本是否被安装过
     */
    @JvmStatic
    fun isUsedVersion(versionCode: Int): Boolean {
        // Same slot and bit mapping as addRecordCurVersion; a code whose slot lies beyond the
        // loaded array returns false.
        val vs = versionCode / 64
        val vc = (versionCode % 64) - 1
        return vs < versionCodes.size && (versionCodes[vs] and (1L shl vc)) != 0L
    }
}
