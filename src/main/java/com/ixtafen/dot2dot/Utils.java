/*
 * Helpers for views and streams: they pick a software layer on some platform levels and close a
 * resource while ignoring I/O errors.
 */
package com.ixtafen.dot2dot;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;

class Utils {
    public static void fixHardwareAccel(View v) {
        fixHardwareAccel(v, null, null);
    }

    /**
     * Below API 18 the layer paint is null. API 18 uses textPaint when it is given, and APIs 21–22
     * use layerPaint when it is given. All other cases leave the layer unchanged.
     */
    public static void fixHardwareAccel(View v, Paint layerPaint, Paint textPaint) {
        if (Build.VERSION.SDK_INT < 18) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if (Build.VERSION.SDK_INT < 19 && textPaint != null) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, textPaint);
        } else if ((Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) && layerPaint != null) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, layerPaint);
        }
    }

    /**
     * A null argument does nothing, and an IOException from close is swallowed.
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ignored) {
        }
    }
}
