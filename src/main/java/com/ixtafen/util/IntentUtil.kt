/*
 * Builds and launches Android intents for app store pages, checks whether other apps are
 * installed, and composes feedback email. gotoMarket tries three targets in turn: the Play Store
 * app, any handler of market URIs, and the https store page. createToGooglePlayIntent does not
 * launch anything; it returns an https store intent carrying a referrer, pinned to a detected
 * market app only when that app also accepts the URL. feedback fills a subject from a string
 * resource and device data, then opens a mail client or shows a toast if there is none.
 */
package com.ixtafen.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.ixtafen.glibrary.common.R
import java.util.Locale

object IntentUtil {

    /**
     * 跳转到Google市场
     */
    @JvmStatic
    fun gotoMarket(context: Context, pkgName: String) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; this first attempt
        // pins the intent to the Play Store package.
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName")).apply {
            `package` = "com.android.vending"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Same market URI without a package, so any installed store that handles market links
            // can respond.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName")).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Last resort is the web page; if nothing handles it either,
                // ActivityNotFoundException reaches the caller.
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }

        }

    }

    /**
     * 返回第三方应用的启动Intent，若未安装返回null
     * @param pk_name 包名，如com.facebook.katana
     */
    @JvmStatic
    fun isExit(context: Context, pk_name: String): Intent? =
            context.packageManager.getLaunchIntentForPackage(pk_name)

    /**
     * 检查第三方应用是否已安装
     * @param packageName 包名，如com.facebook.katana
     */
    @JvmStatic
    fun checkInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Only whether this call throws matters; the returned PackageInfo is discarded.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 跳转发送邮件
     */
    @JvmStatic
    fun feedback(context: Context, email: Int, appName: Int, versionName: String) {
        // Resolves both string resource ids, then delegates with no extra message.
        feedback(context, context.getString(email), context.getString(appName), versionName)
    }

    /**
     * 跳转发送邮件
     */
    @JvmStatic
    fun feedback(context: Context, email: String, appName: String, versionName: String, msg: String? = null) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$email")
        // Checking for a mailto handler first means startActivity below is only reached when some
        // mail app exists.
        val data = context.packageManager.queryIntentActivities(intent, 0)
        if (data.isNotEmpty()) {
            // With US English defaults the last argument is "US-en", country before language; the
            // other arguments are app name, version, device model and SDK level.
            val content = context.getString(
                    R.string.format_feedback_info,
                    appName,
                    versionName,
                    Build.MODEL,
                    Build.VERSION.SDK_INT,
                    Locale.getDefault().country + '-' + Locale.getDefault().language)



            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            // msg is appended to the subject with no separator, both in EXTRA_SUBJECT and in the
            // mailto subject, and the new data URI replaces the one set earlier.
            if (msg != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, content + msg)
                intent.data = Uri.parse("mailto:$email?subject=$content$msg")
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, content)
                intent.data = Uri.parse("mailto:$email?subject=$content")
            }
            // Unlike gotoMarket, no FLAG_ACTIVITY_NEW_TASK is added here, so context is expected
            // to be an Activity.
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "No mailbox ", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * 创建跳转Google Play的Intent
     * @param packageName 目标应用的包名
     * @return 创建的Intent
     */
    @JvmStatic
    fun createToGooglePlayIntent(context: Context, packageName: String): Intent {
        // For a calling app com.my.app this gives "&referrer=utm_source%3Dcom.my.app", where %3D
        // is an encoded '='.
        val referrer = "&referrer=utm_source%3D" + context.packageName
        var findMarket = false
        var marketPackage = "com.android.vending"
        var intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // Finds the first activity that resolves market URIs and whose package starts with
        // "com.android", and remembers that package.
        val apps = context.packageManager.queryIntentActivities(intent, 0)
        if (apps != null) {
            for (app in apps) {
                if (app.activityInfo != null && app.activityInfo.packageName != null) {
                    if (app.activityInfo.packageName.startsWith("com.android")) {
                        marketPackage = app.activityInfo.packageName
                        intent.setPackage(app.activityInfo.packageName)
                        findMarket = true
                        break
                    }
                }
            }
        }
        // The returned intent always uses the https URL with the referrer; the market URI above
        // only serves to detect a store app.
        intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer"))
        if (findMarket) {
            // The intent stays pinned only if that store also accepts the https URL; otherwise it
            // is rebuilt unpinned so any browser or store can open it.
            intent.setPackage(marketPackage)
            val apps2 = context.packageManager.queryIntentActivities(intent, 0)
            if (apps2 == null || apps2.isEmpty()) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer"))
            }
        }
        return intent
    }

    /**
     * 创建跳转Google Play的Intent
     * @param packageName 目标应用的包名
     * @param imageUrl 图片链接，其最后一段作为utm_content
     * @return 创建的Intent
     */
    @JvmStatic
    fun createToGooglePlayIntent(context: Context, packageName: String, imageUrl: String): Intent {
        val refer: String = context.packageName
        val referrer = "&referrer=utm_source%3D$refer%26utm_content%3D" + imageUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[imageUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]
        var findMarket = false
        var marketPackage = "com.android.vending"
        // Store detection and the https fallback repeat the steps of the overload above; only the
        // referrer differs.
        var intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        val apps = context.packageManager.queryIntentActivities(intent, 0)
        if (apps != null) {
            for (app in apps) {
                if (app.activityInfo != null && app.activityInfo.packageName != null) {
                    if (app.activityInfo.packageName.startsWith("com.android")) {
                        marketPackage = app.activityInfo.packageName
                        intent.setPackage(app.activityInfo.packageName)
                        findMarket = true
                        break
                    }
                }
            }
        }
        intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer"))
        if (findMarket) {
            intent.setPackage(marketPackage)
            val apps2 = context.packageManager.queryIntentActivities(intent, 0)
            // No activity in the detected store accepts the https URL, so the returned intent is
            // left unpinned.
            if (apps2 == null || apps2.isEmpty()) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer"))
            }
        }
        return intent
    }
}
