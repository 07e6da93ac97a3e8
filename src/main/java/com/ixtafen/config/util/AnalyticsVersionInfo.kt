package com.ixtafen.config.util

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import com.ixtafen.config.shared_preferences.AnalyticsSharedPreferencesUtil
import java.util.UUID as JUUID

/**
 * The app's identity as the config conditions see it: package, version, flavor (manifest
 * meta-data "FLAVOR"), a per-install UUID, and the version of the first launch.
 */
object AnalyticsVersionInfo {
    lateinit var APPLICATION_ID: String
    lateinit var VERSION_NAME: String
    var VERSION_CODE: Int = 0
    var FLAVOR: String? = null
    lateinit var UUID: String
    lateinit var firstVersionName: String
    var firstOpen: Boolean = false

    @Throws(PackageManager.NameNotFoundException::class)
    fun initialize(application: Application) {
        val pm = application.packageManager
        val info = pm.getPackageInfo(application.packageName, 0)
        APPLICATION_ID = application.packageName
        VERSION_NAME = info.versionName ?: "0.0.0"
        @Suppress("DEPRECATION")
        VERSION_CODE = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else info.versionCode
        FLAVOR = pm.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("FLAVOR")

        val spf = AnalyticsSharedPreferencesUtil.getSharePrefer(application)
        val editor = spf.edit()
        firstOpen = !spf.contains("first_version_name")
        if (firstOpen) editor.putString("first_version_name", VERSION_NAME)
        firstVersionName = spf.getString("first_version_name", VERSION_NAME)
        UUID = spf.getString("uuid", null) ?: JUUID.randomUUID().toString().also {
            editor.putString("uuid", it)
        }
        editor.apply()
    }
}
