/*
 * Checks and requests Android runtime permissions, and treats a permission as granted on API
 * levels where the platform does not require it. The granted* methods only query the current
 * state. The check* methods also open the system request dialog and return PERMISSION_GRANTED,
 * PERMISSION_REQUEST or PERMISSION_DENY. Results of requests started here carry code 609 and are
 * mapped by handleRequestPermissionsResult. SpfHelper keeps a per-permission flag saying it was
 * requested before, which lets a permanent denial be told apart from a first request.
 */
package com.ixtafen.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixtafen.pool.expand.SpfHelper
import kotlin.jvm.JvmStatic

object PermissionsUtil {

    /**
     * Pairs each platform permission string with the SpfHelper key that records whether it has
     * been requested before.
     */
    enum class PermissionEnum(val permission: String, val permissionTag: String) {
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "permission_write_storage"),
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, "permission_external_storage"),
        CAMERA(Manifest.permission.CAMERA, "permission_camera"),
        POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS, "permission_notification"),
        READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, "permission_read_media_images"),
        ;
    }

    const val PERMISSION_GRANTED = 0    // 用户已授权
    const val PERMISSION_REQUEST = 1    // 用户在本次事务中需要发起授权请求
    const val PERMISSION_DENY = 2       // 用户被拒绝授权/不能再申请授权

    const val RESULT_NOT_REQUEST_HERE = 0   // 请求授权事务未在本项目发起
    const val RESULT_GRANTED = 1            // 用户已授权
    const val RESULT_DENY_BY_USER = 2       // 用户本次拒绝授权
    const val RESULT_DENY = 3               // 用户拒绝授权，不能再申请授权了

    /**
     * Request code that handleRequestPermissionsResult uses to recognise results of requests
     * started by checkPermission.
     */
    private const val PERMISSIONS_CODE = 609

    @JvmStatic
    fun grantedWritePermission(activity: Activity): Boolean {
        // Write access to shared storage is only checked up to API 28; newer levels report it as
        // granted.
        return if (Build.VERSION.SDK_INT <= 28) {
            grantedPermission(activity, PermissionEnum.WRITE_EXTERNAL_STORAGE)
        } else true
    }

    @JvmStatic
    @JvmOverloads
    fun grantedReadPermission(activity: Activity, systemSelector: Boolean = true): Boolean {
        // With systemSelector on API 29+, true is returned without a check; otherwise API 33+
        // checks READ_MEDIA_IMAGES and older levels check READ_EXTERNAL_STORAGE.
        return if (!systemSelector && Build.VERSION.SDK_INT >= 33) grantedPermission(activity, PermissionEnum.READ_MEDIA_IMAGES)
        else if (systemSelector && Build.VERSION.SDK_INT >= 29) true
        else grantedPermission(activity, PermissionEnum.READ_EXTERNAL_STORAGE)
    }

    @JvmStatic
    fun grantedNotificationPermission(activity: Activity): Boolean {
        // Notification permission only exists from API 33, so earlier levels count as granted.
        return if (Build.VERSION.SDK_INT >= 33) {
            grantedPermission(activity, PermissionEnum.POST_NOTIFICATIONS)
        } else true
    }

    @JvmStatic
    fun grantedCameraPermission(activity: Activity): Boolean {
        return grantedPermission(activity, Manifest.permission.CAMERA)
    }

    @JvmStatic
    fun grantedPermission(activity: Activity, permission: PermissionEnum): Boolean {
        return grantedPermission(activity, permission.permission)
    }

    @JvmStatic
    fun grantedPermission(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            activity, permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun checkWritePermission(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT <= 28) {
            checkPermission(activity, PermissionEnum.WRITE_EXTERNAL_STORAGE)
        } else PERMISSION_GRANTED
    }

    @JvmStatic
    @JvmOverloads
    fun checkReadPermission(activity: Activity, systemSelector: Boolean = true): Int {
        // Uses the same level choice as grantedReadPermission, but a missing permission is
        // requested instead of just reported.
        return if (!systemSelector && Build.VERSION.SDK_INT >= 33) checkPermission(activity, PermissionEnum.READ_MEDIA_IMAGES)
        else if (systemSelector && Build.VERSION.SDK_INT >= 29) PERMISSION_GRANTED
        else checkPermission(activity, PermissionEnum.READ_EXTERNAL_STORAGE)
    }

    @JvmStatic
    fun getAppDetailSettingIntent(context: Context) {
        // Opens this app's details page in system settings, where a permission that can no longer
        // be requested can be granted by hand.
        val intent = Intent()
        // NEW_TASK is required when context is not an Activity, because startActivity is then
        // called outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    @JvmStatic
    fun checkCameraPermission(activity: Activity): Int {
        return checkPermission(activity, PermissionEnum.CAMERA)
    }

    @JvmStatic
    fun checkNotificationPermission(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= 33) {
            checkPermission(activity, PermissionEnum.POST_NOTIFICATIONS)
        } else PERMISSION_GRANTED
    }

    @JvmStatic
    fun checkPermission(activity: Activity, permission: PermissionEnum): Int {
        return checkPermission(activity, permission.permission, permission.permissionTag)
    }

    @JvmStatic
    @JvmOverloads
    fun checkPermission(activity: Activity, permission: String, permissionTag: String? = null): Int {
        var permissionTag = permissionTag
        var checkPermission = PERMISSION_GRANTED
        // Without an explicit tag, the permission string itself is used as the SpfHelper key.
        if (permissionTag == null) permissionTag = permission
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again, so the stored flag tells these apart: flag set and
        // no rationale gives DENY, and every other case shows the dialog.
        if (ContextCompat.checkSelfPermission(
                activity,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            checkPermission = PERMISSION_GRANTED
        } else if (SpfHelper.getBoolean(permissionTag)
            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        ) {
            checkPermission = PERMISSION_DENY
        } else {
            checkPermission = PERMISSION_REQUEST
            // The flag is stored before the request so that the next call can detect a permanent
            // denial.
            SpfHelper.set(permissionTag, true)
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(permission),
                PERMISSIONS_CODE
            )
        }
        return checkPermission
    }

    @JvmStatic
    fun handleRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Int {
        return if (requestCode == PERMISSIONS_CODE) {
            // Only the first grant result is read, matching the single permission checkPermission
            // requests; an empty array, as delivered for an interrupted request, counts as a
            // denial by the user.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                RESULT_DENY_BY_USER
            } else RESULT_GRANTED
        } else RESULT_NOT_REQUEST_HERE
    }
}
