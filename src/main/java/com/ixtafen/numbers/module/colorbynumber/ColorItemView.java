/*
 * A palette swatch for one color in a horizontal list. It draws a tinted background bitmap, a
 * rounded color square with a darker outline, and the color's number in the center. setData
 * recolors a private copy of the shared source bitmap, picks the text and ring shade from the
 * color's brightness, and jumps selection progress straight to 0 or 1. onSelectedChange animates
 * progress through the "progress" property instead. setProgress resizes the layout params, and
 * onDraw grows the square and fades in an inner ring as progress goes from 0 (unselected) to 1
 * (selected).
 */
package com.ixtafen.numbers.module.colorbynumber;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ColorItemView extends View {

    private Paint mPaint;

    private RectF rect;

    /**
     * Selection state from 0 to 1. It drives both the layout size and the drawn square.
     */
    private float progress = 0;

    private int color;

    private int boardColor;

    private boolean isDarkColor;

    private int pos;

    float density;

    private Paint textPaint;//数字画笔

    private float textOffset;

    /**
     * Per-view copy of srcBgBitmap, recolored to this swatch's color on every setData.
     */
    private Bitmap bgBitmap;

    private Bitmap srcBgBitmap;

    private RecyclerView.LayoutParams mParams;

    private Rect srcR;
    private Rect dstR;

    public ColorItemView(Context context, Bitmap srcBgBitmap) {
        super(context, null, 0);
        this.srcBgBitmap = srcBgBitmap;
        init();
    }

    private void init() {
        srcR = new Rect(0, 0, srcBgBitmap.getWidth(), srcBgBitmap.getHeight());
        dstR = new Rect();

        bgBitmap = Bitmap.createBitmap(srcBgBitmap.getWidth(), srcBgBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        density = getResources().getDisplayMetrics().density;

        // The item is a 68dp square. Top and bottom margins pad it to an 84dp slot: at density 2,
        // (168 - 136) / 2 = 16px each. The negative side margins let neighbours overlap by 6dp on
        // each side.
        mParams = new RecyclerView.LayoutParams((int) (68 * density), (int) (68 * density));
        int margin = ((int) (84 * density) - mParams.width) / 2;
        int sideMargin = (int) (-6 * density);
        mParams.setMargins(sideMargin, margin, sideMargin, margin);

        setLayoutParams(mParams);

        textPaint = new Paint();
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative, so textOffset is negative. Subtracting it in onDraw moves the
        // baseline below the center so the digits appear vertically centered.
        textOffset = (fontMetrics.ascent + fontMetrics.leading) * 3 / 8;

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        rect = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Forces anti-aliasing and bitmap filtering for every draw on this canvas, smoothing the
        // stretched background.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        dstR.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(bgBitmap, srcR, dstR,null);
        int px = canvas.getWidth() / 2;
        int py = canvas.getHeight() / 2;
        // The square's side grows from 43dp at progress 0 to 56dp at 1. Its corner radius grows
        // from 3dp to 6dp.
        float width = (43F + 13F * progress) * density;
        float ro = (3F + 3F * progress) * density;
        rect.set(px - width / 2, py - width / 2, px + width / 2, py + width / 2);
        mPaint.setColor(this.color);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, ro, ro, mPaint);

        mPaint.setColor(boardColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        canvas.drawRoundRect(rect, ro, ro, mPaint);
        if (progress != 0f) {
            // The inner ring's side is 34/56 of the square, so it is 34dp at progress 1. It fades
            // in with progress: white on dark colors, black on light ones.
            rect.set(px - 34F * width / 56F / 2, py - 34F * width / 56F / 2, px + 34F * width / 56F / 2, py + 34F * width / 56F / 2);
            ro = density * 3;
            int c = isDarkColor ? 0xff : 0;

            mPaint.setColor(Color.argb((int) (progress * 255), c, c, c));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(density * 3);
            canvas.drawRoundRect(rect, ro, ro, mPaint);
        }
        canvas.drawText(pos + "", canvas.getWidth() / 2, canvas.getHeight() / 2 - textOffset, textPaint);

    }

    public void setData(int color, int pos, boolean isSelected) {
        this.pos = pos;
        this.color = color;
        // Weighted brightness (30/59/11 percent of R/G/B, +50 for rounding) is compared against
        // 224. Pure red gives 7650 + 50 = 7700 < 22400, so it is dark. Yellow 0xFFFF00 gives 7650
        // + 15045 + 50 = 22745, so it is light.
        isDarkColor = (color >> 16 & 0xff) * 30 + (color >> 8 & 0xff) * 59 + (color & 0xff) * 11 + 50 < 0xe0 * 100;
        // The outline is the swatch color with each channel cut to 90%, e.g. 200 becomes 180.
        boardColor = Color.rgb((color >> 16 & 0xff) * 9 / 10, (color >> 8 & 0xff) * 9 / 10, (color & 0xff) * 9 / 10);
        textPaint.setColor(isDarkColor ? 0xffffffff : 0xff000000);

        // The matrix replaces every pixel's RGB with the swatch color and keeps the source alpha.
        // The result is a color-tinted silhouette of the shadow bitmap.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                0, 0, 0, 0, Color.red(color),
                0, 0, 0, 0, Color.green(color),
                0, 0, 0, 0, Color.blue(color),
                0, 0, 0, 1, 0
        });
        Paint copyPaint = new Paint();
        copyPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        Canvas canvas = new Canvas(bgBitmap);
        // bgBitmap is reused across rebinds, so it is cleared first. Otherwise the previous tint
        // would show through the new one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(srcBgBitmap, 0, 0, copyPaint);

        // Rebinding snaps to the final state without animation. This keeps recycled views from
        // keeping a stale size.
        if (isSelected && progress != 1f) {
            setProgress(1f);
        } else if (!isSelected && progress != 0f) {
            setProgress(0f);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The slot grows from 68dp to 81dp while the margins shrink to keep the 84dp height. At
        // density 2 and progress 1, width is 162 and margin is (168 - 162) / 2 = 3.
        mParams.width = (int) (density * (68 + 13 * progress));
        mParams.height = (int) (density * (68 + 13 * progress));
        int margin = ((int) (density * 84) - mParams.width) / 2;
        mParams.topMargin = margin;
        mParams.bottomMargin = margin;
        requestLayout();
    }

    public void onSelectedChange(boolean isSelected) {
        if ((isSelected && progress == 1f) || (!isSelected && progress == 0f)) return;
        // ObjectAnimator calls setProgress by reflection each frame, running from the opposite end
        // value to the target over 160ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", isSelected ? 0 : 1, isSelected ? 1 : 0);
        animator.setDuration(160);
        animator.start();
    }

}
