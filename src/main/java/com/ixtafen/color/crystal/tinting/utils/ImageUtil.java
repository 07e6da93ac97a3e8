/*
 * Bitmap helpers: the usability check and recycling are delegated to BitmapUtils, and the rest
 * decode from a file path, scale to an exact size, or recolour through a colour filter.
 * matrixBitmap and tintBitmap return a new bitmap and leave the source alone, or return null when
 * the source is not usable.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.zaldelia.utils.BitmapUtils;

/**
 * 位图工具
 */
public class ImageUtil {

    /**
     * 位图不为空且未回收
     */
    public static boolean isOk(Bitmap bitmap) {
        return BitmapUtils.isCanUse(bitmap);
    }

    public static void recycled(Bitmap bitmap) {
        if (bitmap != null) {
            BitmapUtils.recycle(bitmap);
        }
    }

    /**
     * 从文件读取位图，读取失败返回 null
     */
    public static Bitmap getBitmap(String path) {
        if (path == null) return null;
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 缩放到指定大小，返回新的位图
     */
    public static Bitmap matrixBitmap(Bitmap bitmap, float width, float height) {
        if (!isOk(bitmap)) return null;
        Matrix matrix = new Matrix();
        // The x and y factors are separate, so the aspect ratio is not kept: a 100x50 bitmap
        // scaled to 200x200 uses factors 2 and 4. The final true argument enables filtering.
        matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 用指定颜色替换位图不透明部分的颜色（保留透明度）
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (!isOk(bitmap)) return null;
        // Always ARGB_8888, whatever the source config, so the result has an alpha channel.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // SRC_IN paints the given colour wherever the source has alpha, with output alpha equal to
        // the colour's alpha times the pixel's alpha. A fully opaque colour therefore keeps the
        // source's transparency exactly.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
