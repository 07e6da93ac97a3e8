/*
 * Holds a source uri with lastIndexes, style and gradientOffset, compares them by value and offers
 * two copy helpers.
 */
package com.ixtafen.dot2dot;

import android.net.Uri;

import java.util.Arrays;

public class Dot2DotData {
  public Uri uri;
  public int[] lastIndexes;
  public int style = 0;
  public int gradientOffset = 0;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Dot2DotData data = (Dot2DotData) o;

    if (style != data.style) return false;
    if (gradientOffset != data.gradientOffset) return false;
    // uri must be non-null here and in hashCode, or both throw NullPointerException.
    if (!uri.equals(data.uri)) return false;
    return Arrays.equals(lastIndexes, data.lastIndexes);
  }

  @Override
  public int hashCode() {
    int result = uri.hashCode();
    result = 31 * result + Arrays.hashCode(lastIndexes);
    result = 31 * result + style;
    result = 31 * result + gradientOffset;
    return result;
  }

  public Dot2DotData copy() {
    Dot2DotData r = new Dot2DotData();
    r.uri = uri;
    // The array is shared, not cloned, so changes to its elements show in both objects.
    r.lastIndexes = lastIndexes;
    r.style = style;
    r.gradientOffset = gradientOffset;
    return r;
  }

  /**
   * Takes the three user fields and keeps this object's uri; the array is again shared.
   */
  public void copyUserData(Dot2DotData from) {
    lastIndexes = from.lastIndexes;
    style = from.style;
    gradientOffset = from.gradientOffset;
  }
}
