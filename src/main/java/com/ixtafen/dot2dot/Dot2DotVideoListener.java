/*
 * Callbacks for a drawing job: success, error and progress reports, plus drawing the content. Head
 * and end sections stay off unless overridden, since the defaults return false and draw nothing.
 */
package com.ixtafen.dot2dot;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

public interface Dot2DotVideoListener {
  void onSuccess();
  void onError(Throwable e);
  void onProgress(float progress);

  void onDrawContent(@NonNull Canvas canvas);

  default boolean onHasHead() {return false;}
  default void onDrawHead(@NonNull Canvas canvas) {}

  default boolean onHasEnd() {return false;}
  default void onDrawEnd(@NonNull Canvas canvas) {}
}
