/*
 * Callbacks for one completed step, progress changes, end of playback and finishing.
 */
package com.ixtafen.dot2dot;

public interface DotToDotListener {
  void onCompleteOne();

  void onProgressChange(float progress);

  void onPlayFinish();

  void onFinish();
}
