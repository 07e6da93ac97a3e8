/*
 * Receives three thumbnail bitmaps, and through onUpdate the visible rectangle's four edges and
 * its width.
 */
package com.norsalix.coloring.interf;

import android.graphics.Bitmap;

public interface ThumbnailViewListener {
    void onSetData(Bitmap originThumb, Bitmap coloredThum, Bitmap outlineThumb);

    void onUpdate(float left, float top, float right, float bottom, int visRectWidth);
}
