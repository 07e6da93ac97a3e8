/*
 * Static wrappers that forward bitmap recycling and usability checks to the shared
 * BitmapUtil.INSTANCE object, so Java callers need no instance.
 */
package com.zaldelia.utils;

import android.graphics.Bitmap;

/**
 * 位图工具
 * @see BitmapUtil
 */
public class BitmapUtils {

    /**回收位图*/
    public static void recycle(Bitmap... bitmaps){
        BitmapUtil.INSTANCE.recycle(bitmaps);
    }

    /**判断位图是否可用<br>已回收和空位图都算是不可用，是可用位图说明可以使用*/
    public static boolean isCanUse(Bitmap bitmap){
        return BitmapUtil.INSTANCE.isCanUse(bitmap);
    }

}
