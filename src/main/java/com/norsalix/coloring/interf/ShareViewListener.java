/*
 * Two drawing hooks, each painting onto the Canvas passed in.
 */
package com.norsalix.coloring.interf;

import android.graphics.Canvas;

public interface ShareViewListener {
    void drawWaterMarker(Canvas canvas);
    void drawBackGround(Canvas canvas);
}
