/*
 * Callbacks for a preview: data setup, teardown, image bounds, background switching and playback.
 */
package com.ixtafen.dot2dot;

import android.graphics.Rect;

public interface Dot2DotPreview {
  void onInitData(Dot2DotData data);
  void onDestroy();
  Rect onGetImgRect();
  void onBgSwitch(boolean black);
  void play();
}
