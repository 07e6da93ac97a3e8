/*
 * Sets THUMB_SIZE and MAX_SIZE once, when the class loads, from the shorter side of the system
 * display.
 */
package com.ixtafen.dot2dot;

import android.content.res.Resources;
import android.util.DisplayMetrics;

class Consts {
  public static boolean TEST = false;
  public static int THUMB_SIZE;
  public static int MAX_SIZE;
  public static final String SCHEMA_CONTENT = "content";
  public static final String SCHEMA_FILE = "file";
  public static final String SCHEMA_ASSET = "asset";

  static {
    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
    // The shorter side picks the tier: a 1080x2340 screen gives 1080, which falls in the 720 tier,
    // so THUMB_SIZE is 640 and MAX_SIZE is 1536.
    int w = Math.min(dm.widthPixels, dm.heightPixels);
    if (w >= 1440) {
      THUMB_SIZE = 700;
      MAX_SIZE = 1680;
    } else if (w >= 720) {
      THUMB_SIZE = 640;
      MAX_SIZE = 1536;
    } else {
      THUMB_SIZE = 420;
      MAX_SIZE = 1024;
    }
  }
}
