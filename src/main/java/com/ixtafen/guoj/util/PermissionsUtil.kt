/*
 * Checks and requests Android runtime permissions from an Activity and interprets the result
 * callback. When checkPermission makes a request, it stores a per-permission flag through
 * SharedPreferencesUtil and records the request code in lastPermissionCode.
 * handleRequestPermissionsResult later matches the callback against that code. After a request,
 * callers must pass the callback's requestCode and grantResults to that method. The stored flags
 * are what tell a permission never asked for apart from one the user has blocked.
 */
package com.ixtafen.guoj.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionsUtil {

    /**
     * 缓存最后一次权限申请码
     */
    var lastPermissionCode = PERMISSIONS_READ_EXTERNAL_STORAGE

    /**
     * 打开手机设置界面
     */
    fun getAppDetailSettingIntent(context: Context) {
        // Opens the system app-details screen for this package, where the user can grant a
        // permission that can no longer be requested. NEW_TASK lets a non-Activity context start
        // it.
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        localIntent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(localIntent)
    }

    /**
     * 检查权限状态
     *
     * @see PERMISSION_GRANTED 有授权
     * @see PERMISSION_REQUEST 无权限需要请求
     * @see PERMISSION_DENY 用户拒绝过 权限请求并且用户点击了不再提示
     *
     */
    fun checkWritePermission(activity: Activity): Int {

        return checkPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PERMISSIONS_WRITE_EXTERNAL_STORAGE,
                "permission_write_storage"
        )
    }

    /**
     * 检查权限状态
     *
     * @see PERMISSION_GRANTED 有授权
     * @see PERMISSION_REQUEST 无权限需要请求
     * @see PERMISSION_DENY 用户拒绝过 权限请求并且用户点击了不再提示
     *
     */
    fun checkReadPermission(activity: Activity): Int {

        return checkPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                PERMISSIONS_READ_EXTERNAL_STORAGE,
                "permission_external_storage"
        )
    }

    /**
     * 检查权限状态
     *
     * @see PERMISSION_GRANTED 有授权
     * @see PERMISSION_REQUEST 无权限需要请求
     * @see PERMISSION_DENY 用户拒绝过 权限请求并且用户点击了不再提示
     *
     */
    fun checkCameraPermission(activity: Activity): Int {

        return checkPermission(
                activity,
                Manifest.permission.CAMERA,
                PERMISSIONS_CAMERA,
                "permission_camera"
        )
    }

    /**
     * 检查权限状态
     *
     * @see PERMISSION_GRANTED 有授权
     * @see PERMISSION_REQUEST 无权限需要请求
     * @see PERMISSION_DENY 用户拒绝过 权限请求并且用户点击了不再提示
     */
    fun checkPermission(
            activity: Activity,
            permission: String,
            permissionCode: Int,
            permissionTag: String? = null
    ): Int {
        // With no tag given, the permission name itself becomes the preference key, so tag is
        // never null at the !! below.
        var tag = permissionTag
        if (permissionTag == null) {
            tag = permission
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_GRANTED
        }
        // shouldShowRequestPermissionRationale is also false before the first request, so the
        // stored flag separates never asked from denied with don't ask again. Only both conditions
        // together return PERMISSION_DENY.
        if (SharedPreferencesUtil.getSharePreferValue(activity, tag!!, false)&&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {//不再提示
            return PERMISSION_DENY
        }
        // The flag is written before the request and never cleared here, so it stays true once any
        // request for this key has been made.
        SharedPreferencesUtil.setSharePreferValue(activity, tag, true)
        ActivityCompat.requestPermissions(activity, arrayOf(permission), permissionCode)
        // Only the most recent code is kept, so when two requests overlap, the earlier one's
        // callback is reported as RESULT_NOT_REQUEST_HERE.
        lastPermissionCode = permissionCode
        return PERMISSION_REQUEST
    }

    /**
     * @see RESULT_NOT_REQUEST_HERE 未作用的回调
     * @see RESULT_GRANTED 授权成功
     * @see RESULT_DENY_BY_USER 拒绝授权
     */
    fun handleRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Int {
        // A matching code counts as denied if grantResults is empty, as in an interrupted request,
        // or if its first entry is not 0. Only grantResults[0] is read, which matches the
        // single-permission requests made above.
        if (requestCode == lastPermissionCode) {
            if (grantResults.isEmpty() || grantResults[0] != PERMISSION_GRANTED) {
                return RESULT_DENY_BY_USER
            }
        } else {
            return RESULT_NOT_REQUEST_HERE
        }
        return RESULT_GRANTED

    }

    /** 写SD卡权限  */
    const val PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0x0261
    /** 读SD卡权限  */
    const val PERMISSIONS_READ_EXTERNAL_STORAGE = 261
    const val PERMISSIONS_CAMERA = 748

    /** 授权 */
    const val PERMISSION_GRANTED = 0
    /** 需要请求 */
    const val PERMISSION_REQUEST = 1
    /** 拒绝 */
    const val PERMISSION_DENY = 2
    /**
     * The RESULT_ values are a separate set from the PERMISSION_ values and reuse the same
     * numbers, so a returned Int must be read against the method that produced it.
     */
    const val RESULT_NOT_REQUEST_HERE = 0
    const val RESULT_GRANTED = 1
    const val RESULT_DENY_BY_USER = 2
    const val RESULT_DENY = 3
}
