/*
 * Builds or starts Android intents that open a store page, check whether a package is installed,
 * or compose a feedback email. gotoMarket starts activities itself and falls back through three
 * targets, while createToGooglePlayIntent only builds an Intent for the caller to start. Both
 * checks ask PackageManager about the given package name, and feedback first confirms that some
 * app handles mailto before starting one. No state is kept between calls.
 */
package com.ixtafen.guoj.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.ixtafen.guoj.R
import java.util.Locale

object IntentUtil {
    fun gotoMarket(context: Context, pkgName: String) {
        var intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$pkgName"))
        intent.setPackage("com.android.vending")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$pkgName"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(intent)
            } catch (e1: ActivityNotFoundException) {
                intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$pkgName"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

    }

    /**
     * Returns the package's launch intent, or null when PackageManager has none for that name.
     */
    fun isExit(context: Context, pk_name: String): Intent? {
        val pckMan = context.packageManager
        return pckMan.getLaunchIntentForPackage(pk_name)
    }

    /**
     * Returns true unless PackageManager throws NameNotFoundException for the name.
     */
    fun checkInstalled(context: Context, packageName: String): Boolean {
        var isInstalled = true
        try {
            context.packageManager
                    .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            isInstalled = false
        }
        return isInstalled
    }

    /**
     * Resolves the two string resource ids and delegates to the String overload.
     */
    fun feedback(context: Context, email: Int, appName: Int, versionName: String) {
        val emailStr = context.getString(email)
        val appNameStr = context.getString(appName)
        feedback(context, emailStr, appNameStr, versionName)
    }

    fun feedback(context: Context, email: String, appName: String, versionName: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$email")
        // The lookup decides whether startActivity is called at all. When no app handles mailto, a
        // toast is shown instead.
        val mails = context.packageManager.queryIntentActivities(intent, 0)

        if (mails.isNotEmpty()) {
            // The subject is filled from format_feedback_info with the app name, version, device
            // model, SDK level and "country-language", for example "US-en".
            val subject = context.getString(R.string.format_feedback_info,
                    appName,
                    versionName,
                    Build.MODEL,
                    Build.VERSION.SDK_INT,
                    Locale.getDefault().country + "-" + Locale.getDefault().language)
            // The subject goes into the mailto URI exactly as built and is also sent as
            // EXTRA_SUBJECT.
            intent.data = Uri.parse("mailto:$email?subject=$subject")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "No mailbox ", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Returns an https Play intent whose referrer names the calling app. For caller com.a and
     * target com.b, the link is ...details?id=com.b&referrer=utm_source%3Dcom.a.
     */
    fun createToGooglePlayIntent(context: Context, packageName: String): Intent {
        val utmSourceStr = "&referrer=utm_source%3D" + context.packageName
        val marketLink = "market://details?id=$packageName"
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketLink))

        var canUseGooglePlay = false

        val marketList = context.packageManager.queryIntentActivities(marketIntent, 0)
        var googlePlay: String = "com.android.vending"

        if (marketList != null) {
            // The first market handler whose package starts with "com.android" is remembered in
            // googlePlay, and the search stops there.
            for (info in marketList) {
                if (info.activityInfo != null
                        && info.activityInfo.packageName != null
                        && info.activityInfo.packageName.startsWith("com.android")) {
                    googlePlay = info.activityInfo.packageName
                    marketIntent.setPackage(info.activityInfo.packageName)
                    canUseGooglePlay = true
                    break
                }
            }
        }

        val webLink = "https://play.google.com/store/apps/details?id=$packageName$utmSourceStr"
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webLink))
        // When such a handler was found, the web intent is pinned to it. If that package cannot
        // open the https link, a fresh unpinned intent with the same URL is returned instead. With
        // no handler found, the unpinned webIntent is returned.
        if (canUseGooglePlay) {
            webIntent.setPackage(googlePlay)
            val activities = context.packageManager.queryIntentActivities(webIntent, 0)
            if (activities == null || activities.size <= 0) {
                val link = "https://play.google.com/store/apps/details?id=$packageName$utmSourceStr"
                return Intent(Intent.ACTION_VIEW, Uri.parse(link))
            }
        }
        return webIntent
    }

    /**
     * Works like the overload above, except that the referrer also carries utm_content taken from
     * the last path segment of imageUrl.
     */
    fun createToGooglePlayIntent(context: Context, packageName: String, imageUrl: String): Intent {
        val appPackageName = context.packageName
        val imageName = imageUrl.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // %26 encodes the ampersand, so utm_content stays inside the single referrer value, for
        // example utm_source%3Dcom.a%26utm_content%3Db.png.
        val utmSourceStr = "&referrer=utm_source%3D" +
                appPackageName + "%26" +
                "utm_content%3D" +
                imageName[imageName.size - 1]
        val marketLink = "market://details?id=$packageName"
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketLink))

        var canUseGooglePlay = false

        val marketList = context.packageManager.queryIntentActivities(marketIntent, 0)
        var googlePlay: String = "com.android.vending"

        if (marketList != null) {
            for (info in marketList) {
                if (info.activityInfo != null
                        && info.activityInfo.packageName != null
                        && info.activityInfo.packageName.startsWith("com.android")) {
                    googlePlay = info.activityInfo.packageName
                    marketIntent.setPackage(info.activityInfo.packageName)
                    canUseGooglePlay = true
                    break
                }
            }
        }
        val webLink = "https://play.google.com/store/apps/details?id=$packageName$utmSourceStr"
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webLink))
        if (canUseGooglePlay) {
            webIntent.setPackage(googlePlay)
            val activities = context.packageManager.queryIntentActivities(webIntent, 0)
            if (activities == null || activities.size <= 0) {
                val link = "https://play.google.com/store/apps/details?id=$packageName$utmSourceStr"
                return Intent(Intent.ACTION_VIEW, Uri.parse(link))
            }
        }

        return webIntent
    }

}
