/*
 * Static values shared across the app: a canvas draw filter, a texture scale factor, a fixed key
 * string and a listener any caller can set.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.ixtafen.color.crystal.tinting.listener.OnNoDiamondListener;

public class AppConstantUtil {
    /**
     * Clears no paint flags (first argument 0) and adds anti-aliasing and bitmap filtering to any
     * canvas it is set on.
     */
    public static final PaintFlagsDrawFilter paintFlagsDrawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public static final float TEXTURE_SCALE = 1.1052631F;

    public static final String KEY = getKey();

    public static String getKey() {
        return "1dji97bcd0p,z9jn";
    }

    public static OnNoDiamondListener onNoDiamondListener;
}
