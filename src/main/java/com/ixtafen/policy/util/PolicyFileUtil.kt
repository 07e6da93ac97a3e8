package com.ixtafen.policy.util

import android.content.Context
import androidx.annotation.RawRes

object PolicyFileUtil {
    /** The raw resource as UTF-8 text, or null when it cannot be read. */
    fun readRawFile(context: Context, @RawRes resId: Int): String? = try {
        context.resources.openRawResource(resId).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: Exception) {
        // Any exception, a missing resource included, gives null here.
        null
    }
}
