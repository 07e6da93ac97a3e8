/*
 * Builds ACTION_SEND intents for images, videos, text or a database file and launches them through
 * a system chooser, optionally pinned to one target app. shareClick maps the SHARE_TYPE constants
 * to a package name, and shareIntent picks a MIME type, attaches a FileProvider content URI and
 * looks for an activity from that package before starting the chooser.
 */
package com.ixtafen.numbers.util

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.core.content.FileProvider

import com.ixtafen.numbers.R

import java.io.File

object ShareUtil {
    const val SHARE_TYPE_DOWNLOAD = 1
    const val SHARE_TYPE_INS = 2
    const val SHARE_TYPE_TWI = 3
    const val SHARE_TYPE_FB = 4
    const val SHARE_TYPE_MORE = 5

    fun shareClick(type: Int, context: Context, imgPath: String? = null,  videoPath: String? = null, text: String? = null): Boolean {
        when (type) {
            // The download type starts nothing and falls through to return false.
            SHARE_TYPE_DOWNLOAD -> {

            }
            SHARE_TYPE_INS -> return shareIntent("com.instagram.android", R.string.ins_not_install, context, imgPath, videoPath, null)
            SHARE_TYPE_TWI -> return shareIntent("com.twitter.android", R.string.ins_not_install, context, imgPath, videoPath, null)
            SHARE_TYPE_FB -> return shareIntent("com.facebook.katana", R.string.ins_not_install, context, imgPath, videoPath, null)
            // Only this branch forwards text, and its null package skips the installed-app check.
            SHARE_TYPE_MORE -> return shareIntent(null, 0, context, imgPath, videoPath, text)
        }
        return false;
    }

    /**
     * 分享模式
     */
    fun shareIntent(pkg: String, resId: Int, context: Context, path: String): Boolean {
        return shareIntent(pkg, resId, context, path, null, null)
    }
    fun shareIntent(pkg: String?, resId: Int, context: Context, imgPath: String?, videoPath: String?, text: String?): Boolean {
        val share = Intent(Intent.ACTION_SEND)
        // When both paths are given, the video wins for both the MIME type and the attached
        // stream.
        if (imgPath == null && videoPath == null) {
            share.type = "text/plain"
        } else if (text == null) {
            if (videoPath != null) {
                share.type = "video/mp4"
            } else {
                share.type = "image/png"
            }
        } else {
            if (videoPath != null) {
                share.type = "video/mp4;text/plain"
            } else {
                share.type = "image/png;text/plain"
            }
        }
        if (imgPath != null || videoPath != null) {
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for that provider authority.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.resources.getString(R.string.authorities), File(videoPath ?: imgPath!!)))
        }
        if (text != null) {
            share.putExtra(Intent.EXTRA_TEXT, text)
        }

        var install = pkg == null
        if (pkg != null) {
            val resInfo = context.packageManager.queryIntentActivities(share, 0)
            if (!resInfo.isEmpty()) {
                for (info in resInfo) {
                    // Matching is a substring test on the lowercased package or activity name; the
                    // first hit pins the intent to that package, so the chooser offers only it.
                    if (info.activityInfo.packageName.toLowerCase().contains(pkg)
                            || info.activityInfo.name.toLowerCase().contains(pkg)) {
                        share.`package` = info.activityInfo.packageName
                        install = true
                        break
                    }
                }
            }
        }

        if (install) {
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_work)))
            return true
        } else {
            // With no matching activity, the resId message is shown and false is returned.
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
        }
        return false
    }


    fun shareDB(context: Context, file: File): Boolean {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.resources.getString(R.string.authorities), file))
        context.startActivity(Intent.createChooser(share, "share DB:"))
        return true
    }
}
