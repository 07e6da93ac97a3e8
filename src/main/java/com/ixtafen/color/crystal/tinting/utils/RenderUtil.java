/*
 * Produces tinted or shadowed copies of Android bitmaps, drawing each result into a new ARGB_8888
 * bitmap. getRGBImage recolors pixels in software through createRGBImage, then masks the result
 * with a circle. createImageNew tints by drawing through a color-matrix filter: the tint matrix
 * first, then a saturation boost from setSaturation. drawShadow draws a soft circular shadow on a
 * larger canvas and places the image over it. The static Paint and ColorMatrix fields are shared,
 * and every createImageNew call resets and rewrites them.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RenderUtil {
    /**
     * Sets anti-aliasing and bitmap filtering on each canvas it is attached to, so masked and
     * drawn edges are smoothed.
     */
    private static final PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by every createImageNew call, and each call replaces its color filter.
     */
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static ColorMatrix colorMatrix = new ColorMatrix();
    private static ColorMatrix saturationMatrix = new ColorMatrix();
    private static ColorMatrix duibiMatrix = new ColorMatrix();
    private static ColorMatrix allMatrix = new ColorMatrix();

    /**
     * Draws the createRGBImage copy into a same-size bitmap, keeps the part under a circle, and
     * passes the intermediate to ImageUtil.recycled.
     */
    public static Bitmap getRGBImage(Bitmap image, int backgroundColor) {
        Bitmap newBmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        Paint pp = new Paint();
        // Multiplying by white and adding zero leaves colors unchanged, so this draw copies the
        // tinted pixels as they are.
        pp.setColorFilter(new LightingColorFilter(Color.argb(0xFF, 0xff, 0xff, 0xff), 0));
        Bitmap bitmap = createRGBImage(image, backgroundColor);
        canvas.drawBitmap(bitmap, 0, 0, pp);
        pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        pp.setColorFilter(null);
        // DST_IN keeps drawn pixels only where the circle covers them; with the radius equal to
        // the full width, a 100 by 100 bitmap, whose corners are about 71 from the center, loses
        // nothing.
        canvas.drawCircle(newBmp.getWidth() / 2, newBmp.getHeight() / 2, newBmp.getWidth(), pp);
        ImageUtil.recycled(bitmap);
        return newBmp;
    }

    public static Bitmap createImageNew(Bitmap image, int color) {
        if (!ImageUtil.isOk(image)) {
            return null;
        }

        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        // Each output channel is source red plus source green scaled by the tint channel over 255,
        // and alpha is taken from source blue. For example, tint R 128 gives about 0.502 times
        // green added to red.
        float[] color_matrix = {
                1, (float) R / 255, 0, 0, 0,
                1, (float) G / 255, 0, 0, 0,
                1, (float) B / 255, 0, 0, 0,
                0, 0, 1, 0, 0,};
        Bitmap resultBitmap = Bitmap.createBitmap(image.getWidth(),
                image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        colorMatrix.reset();
        colorMatrix.set(color_matrix);
        saturationMatrix.reset();
        setSaturation(saturationMatrix,1.2f);

        duibiMatrix.reset();
        duibiMatrix.set(new float[]{1,0,0,0,-20,0,1,0,0,-20,0,0,1,0,-20,0,0,0,1,0});
        allMatrix.reset();
        // postConcat applies its argument after the matrix so far, so pixels pass through the tint
        // first and the saturation second.
        allMatrix.postConcat(colorMatrix);
        allMatrix.postConcat(saturationMatrix);
        paint.setAntiAlias(true);
        //滤镜
        ColorMatrixColorFilter colorMatrixColorFilter=new ColorMatrixColorFilter(allMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        if (ImageUtil.isOk(image)){
            canvas.drawBitmap(image, 0, 0, paint);
        }else {
            return null;
        }
        return resultBitmap;
    }

    /**
     * 控制图片的饱和度
     * @param paint
     * @param sat
     */
    private static void setSaturation(ColorMatrix paint ,float sat){
        // After the reset the matrix is the identity, so the alpha row and the offsets, which are
        // not written below, stay at identity values.
        paint.reset();//重置
        ColorMatrix mSatMatrix = paint;
        // getArray returns the matrix's own array, so writes to mat change the matrix directly.
        float[] mat = mSatMatrix.getArray();
        float x=0.513f;
        float y=0.715f;
        float z=0.072f;

        // With sat 1.2, 1 - sat is -0.2, giving weights of about -0.1026, -0.143 and -0.0144.
        float rWeight = (1-sat)*x;
        float gWeight = (1-sat)*y;
        float bWeight = (1-sat)*z;

        // Adding sat on the diagonal makes the red row about 1.0974, -0.143, -0.0144, which
        // strengthens red and subtracts some green and blue.
        mat[0] = rWeight + sat;
        mat[1] = gWeight;
        mat[2] = bWeight;

        mat[5] = rWeight;
        mat[6] = gWeight +sat;
        mat[7] = bWeight;

        mat[10] = rWeight;
        mat[11] = gWeight;
        mat[12] = bWeight +sat;
    }


    private static Bitmap createRGBImage(Bitmap oriBmp, int color) {
        int oriWidth = oriBmp.getWidth();
        int oriHeight = oriBmp.getHeight();
        int[] pixels = new int[oriWidth * oriHeight];
        int pat = 0;
        int A, R, G, B;

        int R1 = Color.red(color);
        int G1 = Color.green(color);
        int B1 = Color.blue(color);

        int grey1 = (int) ((double) R1 * 0.299 + (double) G1 * 0.587 + (double) B1 * 0.114);
        // The tint's luminance picks the offset: under 20 gives -150, otherwise -200. A tint of
        // (200, 100, 50) has luminance 124, so it gets -200.
        int tolerance = grey1 < 20 ? -150 : -200;
        for (int y = 0; y < oriHeight; y++) {
            for (int x = 0; x < oriWidth; x++) {
                int color1 = oriBmp.getPixel(x, y);
                A = Color.alpha(color1);
                R = Color.red(color1);
                G = Color.green(color1);
                B = Color.blue(color1);
                // Fully transparent and pure white pixels are copied unchanged, and every other
                // pixel keeps its own alpha.
                if (A == 0) {
                    pixels[pat] = color1;
                } else if (R == 255 && G == 255 && B == 255) {
                    pixels[pat] = color1;
                } else {
                    // With tint (200, 100, 50) and source channel 128, red is 200 + 64.25 - 200,
                    // truncated to 64. Green is 100 + 64.25 - 200 = -35.75, truncated to -35 and
                    // then clamped to 0.
                    R = (int) (Color.red(color) + R * ((float) R / 255) + tolerance);
                    G = (int) (Color.green(color) + G * ((float) G / 255) + tolerance);
                    B = (int) (Color.blue(color) + B * ((float) B / 255) + tolerance);

                    if (R > 255) {
                        R = 255;
                    } else if (R < 0) {
                        R = 0;
                    }

                    if (G > 255) {
                        G = 255;
                    } else if (G < 0) {
                        G = 0;
                    }

                    if (B > 255) {
                        B = 255;
                    } else if (B < 0) {
                        B = 0;
                    }
                    pixels[pat] = Color.argb(A, R, G, B);
                }
                pat++;
            }
        }

        return Bitmap.createBitmap(pixels, oriWidth, oriHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * 添加阴影
     * @param image
     * @param radius
     * @return
     */
    public static Bitmap drawShadow(Bitmap image, float radius) {
        int width = image.getWidth();
        int height = image.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The canvas grows by 16 in each direction; for a width of 100, half is 58.
        float half = (width + 16) / 2.0F;
        // The radius is capped at half, so a request of 80 becomes 58.
        radius = radius > half ? half : radius;
        // The shadow is black at alpha 100 up to 90 percent of the radius and then fades out; for
        // radius 58 the fade runs from 52.2 to 58.
        RadialGradient shader = new RadialGradient(half, half, radius, new int[]{Color.argb(100, 0, 0, 0), Color.argb(0, 0xff, 0xff, 0xff)}, new float[]{0.9F, 1.0F}, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        int nWidth = width + 16;
        int nHeight = height + 16;
        Bitmap newBmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.drawCircle(newBmp.getWidth() / 2, newBmp.getHeight() / 2, radius, paint);
        // The offset leaves 8 pixels on each side of the image and all 16 extra rows below it.
        canvas.drawBitmap(image, 8, 0, null);
        return newBmp;
    }

}
