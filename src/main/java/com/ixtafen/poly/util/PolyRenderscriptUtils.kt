/*
 * Blurs a bitmap in place with RenderScript's ScriptIntrinsicBlur and returns that same bitmap.
 */
package com.ixtafen.poly.util

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object PolyRenderscriptUtils {

    /**
     * Renderscript模糊
     */
    fun rsBlur(context: Context, source: Bitmap, radius: Float): Bitmap? {
        // A new RenderScript context is created and destroyed on every call.
        val rs = RenderScript.create(context.applicationContext)
        val input = Allocation.createFromBitmap(rs, source)
        val output = Allocation.createTyped(rs, input.type)

        val instance = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        instance.setInput(input)
        // ScriptIntrinsicBlur accepts a radius only in (0, 25] and throws otherwise.
        instance.setRadius(radius)
        instance.forEach(output)

        // Overwrites the source pixels, so the caller's bitmap must be mutable.
        output.copyTo(source)
        rs.destroy()
        return source
    }
}
