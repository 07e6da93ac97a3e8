/*
 * Holds a bitmap with the row and column it belongs to.
 */
package com.norsalix.coloring.bean;

import android.graphics.Bitmap;

public class PosBitmap {
    public int row;
    public int column;
    public Bitmap bitmap;
}
