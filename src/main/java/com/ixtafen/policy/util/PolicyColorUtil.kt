package com.ixtafen.policy.util

/**
 * Colours for the policy pages' CSS.
 */
object PolicyColorUtil {
    /** An ARGB colour as CSS: "#RRGGBB" when opaque, else "rgba(r,g,b,a)"; 0x3D3D3D (no alpha) is "#3D3D3D". */
    fun transferColor(color: Int): String {
        // ushr keeps alpha in 0..255, where shr would turn alphas of 0x80 and above negative.
        val alpha = color ushr 24
        val rgb = color and 0xFFFFFF
        // Alpha 0 is written as opaque. 0x80FF0000 gives rgba(255,0,0,0.50).
        return if (alpha == 0 || alpha == 0xFF) String.format("#%06X", rgb)
        else "rgba(${rgb shr 16},${(rgb shr 8) and 0xFF},${rgb and 0xFF},${"%.2f".format(java.util.Locale.US, alpha / 255f)})"
    }
}
