/*
 * Progress, error and drawing callbacks for creating a video; each draw method receives the Canvas
 * to paint on.
 */
package com.norsalix.coloring.interf;

import android.graphics.Canvas;

public interface CreateVideoListener {
    boolean hasNextFrame();

    void onStartCreate();
    void onEndCreate();
    void onCreating(int currentFrame);
    void onCreateError();

    void drawWaterMarker(Canvas canvas);
    void drawBackGround(Canvas canvas);

    void drawFrame(Canvas canvas);
}
