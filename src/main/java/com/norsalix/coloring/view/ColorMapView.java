/*
 * Composites up to three layer bitmaps into an offscreen bitmap the size of the view, copies that
 * onto the screen, and then strokes a black outline over it. The offscreen bitmap and its canvas
 * are created in onLayout, so nothing is composited before the first layout with a non-zero size.
 * updateBitmap supplies the layers, and updateRect places the outline in source-bitmap
 * coordinates. It scales them by the ratio that each draw computes from the first layer. destroy
 * recycles every bitmap, after which drawing skips them.
 */
package com.norsalix.coloring.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorMapView extends AppCompatImageView {

    /**
     * bitmap1 is drawn at half alpha as the base layer, and bitmap2 and bitmap3 are drawn opaque
     * over it. All of them are composited into bitmapHome through canvasHome.
     */
    private Bitmap bitmap1, bitmap2, bitmap3, bitmapHome;
    private Canvas canvasHome;
    private Rect rect = new Rect();
    private RectF rectF = new RectF(), rectFTarget = new RectF();
    private Paint paintRect;
    /**
     * Set to the view width divided by bitmap1's width on each draw that has a live bitmap1. It
     * stays 0 until then, and updateRect ignores calls while it is 0.
     */
    private float scale = 0;
    private Paint grayPaint = new Paint();
    PaintFlagsDrawFilter mFilter;
    DrawFilter mFilterFixBug;

    public ColorMapView(Context context) {
        super(context);
        init();
    }

    public ColorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(Color.BLACK);
        paintRect.setStrokeWidth(2);
        paintRect.setStyle(Paint.Style.STROKE);
        // Adds anti-aliasing and bitmap filtering and clears no flags, and applies only while the
        // offscreen bitmap is copied to the screen.
        mFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0);
        grayPaint.setAlpha(128);
        grayPaint.setFilterBitmap(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the canvas's current draw filter so it can be put back once the copy is done.
        mFilterFixBug = canvas.getDrawFilter();
        canvas.save();
        canvas.setDrawFilter(mFilter);
        // Recomposites on every frame; this returns at once until onLayout has created canvasHome.
        drawBitmap(canvasHome);
        if (isOk(bitmapHome)) {
            canvas.drawBitmap(bitmapHome, 0, 0, null);
        }
        canvas.setDrawFilter(mFilterFixBug);
        canvas.restore();

        // With no outline set yet, or a zero-area one, the outline falls back to the whole view.
        if (rectFTarget.isEmpty()) {
            rectFTarget.set(0, 0, getWidth(), getHeight());
        }
        canvas.drawRect(rectFTarget, paintRect);
    }

    private void drawBitmap(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Clears the previous frame, so old pixels cannot show through transparent parts of the
        // layers.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (isOk(bitmap1)) {
            // Example: a 1080-px-wide view over a 540-px-wide bitmap1 gives a scale of 2, so
            // updateRect(10, 10, 20, 20) outlines 20..40.
            scale = (float) getWidth() / bitmap1.getWidth();
            rect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            rectF.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap1, rect, rectF, grayPaint);
        }
        // bitmap2 and bitmap3 reuse the source and destination rectangles set for bitmap1, so they
        // map as if they had bitmap1's size.
        if (isOk(bitmap2)) {
            canvas.drawBitmap(bitmap2, rect, rectF, null);
        }
        if (isOk(bitmap3)) {
            canvas.drawBitmap(bitmap3, rect, rectF, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A live offscreen bitmap is kept even when the size changes; a new one is made only when
        // none exists or the old one was recycled.
        if (changed && getWidth() != 0 && getHeight() != 0) {
            if (bitmapHome == null || bitmapHome.isRecycled()) {
                bitmapHome = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvasHome = new Canvas(bitmapHome);
            }
        }
    }

    public void updateBitmap(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        this.bitmap1 = bitmap1;
        this.bitmap2 = bitmap2;
        this.bitmap3 = bitmap3;
        // Schedules the redraw for the next animation frame, and the call can be made from any
        // thread.
        postInvalidateOnAnimation();
    }

    public void updateRect(float left, float top, float right, float bottom) {
        // Calls made before the first draw with a valid bitmap1 are dropped, because scale is
        // still 0.
        if (scale != 0) {
            rectFTarget.set(left * scale, top * scale, right * scale, bottom * scale);
            postInvalidateOnAnimation();
        }
    }

    public void destroy() {
        if (isOk(bitmap1)) {
            bitmap1.recycle();
        }
        if (isOk(bitmap2)) {
            bitmap2.recycle();
        }
        if (isOk(bitmap3)) {
            bitmap3.recycle();
        }
        if (isOk(bitmapHome)) {
            // Nulling the canvas makes drawBitmap return early, so it never draws into the
            // recycled bitmap.
            canvasHome = null;
            bitmapHome.recycle();
        }
    }

    private boolean isOk(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
