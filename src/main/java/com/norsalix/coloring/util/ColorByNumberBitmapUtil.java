package com.norsalix.coloring.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmaps of a color-by-number picture, whose PNG holds one pixel per cell.
 */
public class ColorByNumberBitmapUtil {

    /**
     * The picture as it looks before play: each opaque pixel in its gray tone (the same 30/59/11
     * luma as the palette's gray), transparent pixels left transparent, scaled to fit width x
     * height with its aspect ratio kept and centered, cells kept as sharp squares. Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        // Empty or negative sizes return null instead of reaching createBitmap.
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap origin = BitmapFactory.decodeFile(path);
        if (origin == null) {
            return null;
        }
        int w = origin.getWidth();
        int h = origin.getHeight();
        // One int per cell; the picture has one pixel per cell.
        int[] pixels = new int[w * h];
        origin.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Any alpha above 0 becomes an opaque gray, the same way play treats a
            // half-transparent pixel as its opaque color.
            if (Color.alpha(pixels[i]) != 0) {
                pixels[i] = toGray(pixels[i]);
            } else {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        Bitmap gray = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawFit(new Canvas(result), gray, width, height, null);
        // Both working bitmaps are freed after drawing; result does not depend on them.
        origin.recycle();
        gray.recycle();
        return result;
    }

    /**
     * Opaque gray of the same brightness, for example (200,100,50) gives (125,125,125).
     */
    public static int toGray(int color) {
        // The weights add up to 100 and +50 rounds to the nearest value. The largest result is
        // (255 * 100 + 50) / 100 = 255, so it stays in range.
        int gray = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11 + 50) / 100;
        return Color.argb(255, gray, gray, gray);
    }

    /**
     * Draws the whole bitmap into a width x height area with its aspect ratio kept and centered,
     * without filtering. paint may be null.
     */
    public static void drawFit(Canvas canvas, Bitmap bitmap, int width, int height, Paint paint) {
        // The smaller ratio fits both sides. Example: 100x50 into 400x400 gives scale 4, 400x200
        // drawn at top 100.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float dw = bitmap.getWidth() * scale;
        float dh = bitmap.getHeight() * scale;
        float left = (width - dw) / 2;
        float top = (height - dh) / 2;
        if (paint == null) {
            paint = new Paint();
        }
        // This also changes a paint the caller passed in. Without filtering, cells scale up as
        // sharp squares instead of blurring.
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(left, top, left + dw, top + dh), paint);
    }
}
