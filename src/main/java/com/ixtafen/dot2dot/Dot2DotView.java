/*
 * Contract for a dot view: loading and saving Dot2DotData, finding the next point, overview
 * toggling, preview bitmaps, counts and progress.
 */
package com.ixtafen.dot2dot;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface Dot2DotView {
  void onInitData(Dot2DotData data);

  void find();

  boolean isModify();

  Dot2DotData save();

  void setOverviewShow(boolean isShow);

  Bitmap getPreviewBitmap(int size, int imgSize);



  int onGetResCount();
  Rect onGetGameRect();

  float onGetProgress();

  void setListener(DotToDotListener listener);
}
