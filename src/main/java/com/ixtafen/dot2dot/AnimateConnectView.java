/*
 * Animates a dot-to-dot picture being connected segment by segment, and exports the result as a
 * PNG or an MP4. setData parses polylines from an SVG uri, prebuilds gradient shaders, per-segment
 * rotation matrices and two rendered detail bitmaps, then starts playback. startAnimation holds
 * the finished state for 300 ms, then startAnimationInner runs an endlessly repeating
 * ValueAnimator whose every repeat advances lineIndex/currentIndex by one segment, and onDraw
 * renders that progress through doDraw into an offscreen bitmap sized in onSizeChanged. When the
 * last segment is reached, the detail image may fade in, the listener is told, and a replay can be
 * posted. All drawing works in a 2048-unit source space scaled to the target size.
 */
package com.ixtafen.dot2dot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import com.norsalix.coloring.util.FrameEncodeMp4;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AnimateConnectView extends View implements Dot2DotPreview {
    /**
     * Strokes are drawn after the scale matrix is applied, so this width is in 2048-unit source
     * space and shrinks with the view.
     */
    static final int STROKE_WIDTH = 4;

    /**
     * Rotation matrices keyed by ConnectDotView.getMatrixKey(polyline, 4 * segment), applied to a
     * polyline's shader so its gradient turns with each segment; filled in setData and read in
     * doDraw.
     */
    SparseArray<Matrix> matrixes = new SparseArray<>();
    /**
     * Scales the 2048-unit source space to the view width; set in onSizeChanged.
     */
    Matrix matrix = new Matrix();
    /**
     * Draws into the offscreen bitmap; doDraw does not clear it between frames, so strokes
     * accumulate and the bitmap is erased whenever playback restarts.
     */
    Canvas bitmapCanvas = new Canvas();
    Bitmap bitmap;
    /**
     * Stepping animator: each repeat advances the drawing by one segment.
     */
    ValueAnimator valueAnimator;
    /**
     * Short timer that holds the finished picture before stepping starts.
     */
    ValueAnimator valueAnimator2;
    Paint linePaint;
    Paint pointPaint;
    /**
     * Polyline currently being drawn; polylines before it are drawn up to their lastIndexes entry.
     */
    int lineIndex;
    /**
     * Number of segments of the current polyline drawn so far.
     */
    int currentIndex;
    /**
     * Alpha of the current polyline: 50 while stepping, so repeated redraws onto the unclearing
     * bitmap build it up, and 255 while the finished state is shown.
     */
    int initAlpha = 50;
    List<SimpleSVGParser.PolylineData> data;
    Shader[] shaders;
    Uri uri;
    /**
     * Per polyline, the last point index to connect; taken from the data or defaulted in setData
     * to each polyline's final point.
     */
    int[] lastIndexes;
    /**
     * When true, the finished drawing ends with the detail image and lines are drawn black instead
     * of their own color.
     */
    boolean complete;
    boolean drawDetail;
    /**
     * Skips the 300 ms hold and starts stepping at once; also selects a separately tinted copy for
     * detailBitmapColorful.
     */
    boolean forceComplete;
    /**
     * The SVG rendered at size × size; may be gradient-tinted in place, see setData.
     */
    Bitmap detailBitmapNormal;
    Bitmap detailBitmapColorful;
    Runnable replayRunnable;
    int size;
    boolean showDot = true;
    LineAndBgStyle style;
    /**
     * Image faded in over the lines at the end of playback; set by the stepping animator and reset
     * to null when its fade ends, so each replay fades again.
     */
    Bitmap colorBitmap;
    int blackColor;
    /**
     * Carries the fade alpha, ramped 0 to 255 by the fade animator and passed to doDraw.
     */
    Paint fadePaint;
    DotToDotListener listener;
    {
        // The line paint strokes connections with round caps; the point paint draws the remaining
        // dots slightly wider and gets its color per draw from the style.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(STROKE_WIDTH);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(0xFF000000);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setTextAlign(Paint.Align.CENTER);
        pointPaint.setStrokeWidth(STROKE_WIDTH + 0.4f);

        Utils.fixHardwareAccel(this, linePaint, pointPaint);
    }

    public AnimateConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults to a normal, repeating playback.
     */
    public void setData(Dot2DotData data) {
        setData(data, false);
    }

    public void setData(Dot2DotData data, boolean forceComplete) {
        setData(data, forceComplete, true);
    }

    public void setListener(DotToDotListener listener) {
        this.listener = listener;
    }

    /**
     * Only a real style change clears the bitmap to the new background and restarts playback with
     * repeat.
     */
    void setStyle(LineAndBgStyle style) {
        if (this.style != style) {
            this.style = style;
            if (bitmapAvailable()) {
                bitmap.eraseColor(style.isBlack() ? blackColor : 0xFFFFFFFF);
            }
            startAnimation(true);
        }
    }

    public void setData(Dot2DotData data, boolean forceComplete, boolean repeat) {
        this.forceComplete = forceComplete;
        // The stored style is an ordinal into LineAndBgStyle.
        this.style = LineAndBgStyle.values()[data.style];
        this.uri = data.uri;
        this.lastIndexes = data.lastIndexes;
        blackColor = Color.parseColor("#191919");
        try {
            // Any exception from parsing or rendering is caught at the end, leaving fields partly
            // updated and no animation started.
            this.data = SimpleSVGParser.parse(getContext(), data.uri);
            int[] gradientColors = ConnectDotView.getGradientColors(data.gradientOffset);
            // One shader per polyline for per-line gradients, plus a last shared diagonal
            // gradient, repeating every 614.4 source units, for the universal style.
            shaders = new Shader[1 + this.data.size()];
            shaders[shaders.length - 1] = new LinearGradient(0, 0, 614.4f, 614.4f, gradientColors, null, Shader.TileMode.REPEAT);

            // Without saved indexes every polyline is connected through its final point, count() -
            // 1.
            if (lastIndexes == null) {
                lastIndexes = new int[this.data.size()];
                for (int i = 0; i < this.data.size(); i++) {
                    lastIndexes[i] = this.data.get(i).count() - 1;
                }
            }
            complete = forceComplete;
            // Before layout the size is still 0, so the detail bitmaps fall back to the maximum
            // size.
            if (this.size <= 0) {
                this.size = Consts.MAX_SIZE;
            }
            // Renders the SVG, through svgMinStrokeWidth with argument 4, into detailBitmapNormal.
            SVG svgT = SVG.getFromString(SimpleSVGParser.svgMinStrokeWidth(getContext(),
                    uri, 4, false, complete));
            detailBitmapNormal = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(detailBitmapNormal);
            svgT.renderToCanvas(canvas);
            Bitmap bitmap = detailBitmapNormal;
            // Tinting paints the gradient with SRC_ATOP, so only already painted pixels take its
            // colors. With forceComplete the tint goes on a copy and detailBitmapNormal stays
            // plain; without it the tint lands on detailBitmapNormal itself, so both fields then
            // refer to one tinted bitmap. When complete but not forced, no tint is applied.
            if (forceComplete) {
                bitmap = detailBitmapNormal.copy(Bitmap.Config.ARGB_8888, true);
                canvas.setBitmap(bitmap);
            }
            if(!complete|| forceComplete) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                LinearGradient shader = new LinearGradient(0, 0, 614.4f, 614.4f, gradientColors, null, Shader.TileMode.REPEAT);
                paint.setShader (shader);
                canvas.drawPaint(paint);
            }
            detailBitmapColorful = bitmap;
            for (int i = 0; i < this.data.size(); i++) {
                SimpleSVGParser.PolylineData polyline = this.data.get(i);
                float[] pts = polyline.points;
                // The per-polyline gradient starts at the first point and runs along the first
                // segment's direction for 8 * 256 = 2048 units.
                double angle = Math.atan2(pts[3] - pts[1], pts[2] - pts[0]);
                shaders[i] = new LinearGradient(pts[0], pts[1],
                        (float) (pts[0] + 8 * 256 * Math.cos(angle)),
                        (float) (pts[1] + 8 * 256 * Math.sin(angle)),
                        gradientColors, null, Shader.TileMode.REPEAT);

                // Per-segment rotation matrices so the gradient follows each line segment
                matrixes.put(ConnectDotView.getMatrixKey(i, 0), new Matrix());
                // Rotations accumulate: the matrix stored for segment j/4 is the previous one
                // post-rotated by the change in segment angle about that segment's start point.
                // With segments at 90° and then 180°, key 4 rotates by 90° and key 8 adds another
                // 90°, since lastAngle starts at 0.
                Matrix nextMatrix = new Matrix();
                double lastAngle = 0;
                float[] pts2 = polyline.getLinePts();
                int lastIndex = lastIndexes[i];
                // A polyline connected through its final point counts as lastIndex = count, the
                // same adjustment doDraw makes, so every segment gets a matrix.
                if (lastIndex == polyline.count() - 1) {
                    lastIndex = polyline.count();
                }
                // Segment 0 keeps the identity matrix put above, so the loop starts at the second
                // segment.
                for (int j = 4; j < lastIndex * 4; j += 4) {
                    int key = ConnectDotView.getMatrixKey(i, j);
                    double curAngle = Math.atan2(pts2[j + 3] - pts2[j + 1], pts2[j + 2] - pts2[j]);
                    nextMatrix.postRotate((float) Math.toDegrees(curAngle - lastAngle), pts2[j], pts2[j + 1]);
                    matrixes.put(key, new Matrix(nextMatrix));
                    lastAngle = curAngle;
                }
                
            }
            startAnimation(repeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // Maps 2048 source units onto the view width; for w = 1080 the scale is about 0.527.
            float scale = (float) w / 2048f;
            matrix.setScale(scale, scale);
            // The offscreen bitmap never exceeds the maximum size, even on wider views.
            size = Math.min(w, Consts.MAX_SIZE);

            // The bitmap is only reallocated when it is too small; before KitKat it is also
            // reallocated when its width differs, because reconfigure needs API 19.
            if (bitmap == null || bitmap.getWidth() < size
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && bitmap.getWidth() != size)) {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (bitmap.getWidth() > size) {
                    bitmap.reconfigure(size, size, Bitmap.Config.ARGB_8888);
                }
            }
            // style may still be null if layout happens before setData.
            bitmap.eraseColor(style != null && style.isBlack() ? blackColor : 0xFFFFFFFF);
            bitmapCanvas.setBitmap(bitmap);
        }
    }

    /**
     * Clears the bitmap, then either starts stepping at once (forceComplete) or first shows the
     * finished state for 300 ms.
     */
    private void startAnimation(final boolean repeat) {
        if (data == null) {
            return;
        }
        if (bitmapAvailable()) {
            bitmap.eraseColor(style.isBlack() ? blackColor : 0xFFFFFFFF);
        }

        if (forceComplete) {
            startAnimationInner(repeat);
            return;
        }

        if (valueAnimator2 != null) {
            valueAnimator2.cancel();
        }
        // Shows the finished state: last polyline, one segment short of its end, at full alpha,
        // with the detail image when complete.
        lineIndex = lastIndexes.length - 1;
        currentIndex = lastIndexes[lineIndex] - 1;
        drawDetail = complete;
        initAlpha = 255;
        invalidate();

        // The animated value is unused; the animator only provides the 300 ms delay.
        valueAnimator2 = ValueAnimator.ofInt(1);
        valueAnimator2.setDuration(300);
        valueAnimator2.addListener(new AnimatorListenerAdapter() {
            // After the hold, the bitmap is wiped so stepping redraws from empty.
            @Override public void onAnimationEnd(Animator animation) {
                valueAnimator2 = null;
                initAlpha = 50;
                if (bitmapAvailable()) {
                    bitmap.eraseColor(style.isBlack() ? blackColor : 0xFFFFFFFF);
                }
                startAnimationInner(repeat);
            }
        });
        valueAnimator2.start();
    }


    private void startAnimationInner(final boolean repeat) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Resets to the very start: no detail, first polyline, no segments, faint alpha.
        drawDetail = false;
        currentIndex = 0;
        lineIndex = 0;
        initAlpha = 50;

        valueAnimator = ValueAnimator.ofFloat(0, 1);
        // Each frame invalidates so onDraw repaints; onto the unclearing bitmap the current
        // polyline at alpha 50 darkens with every redraw.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Each repeat advances one segment, then moves to the next polyline, then finishes.
            // With lastIndexes {2, 1} the states run (0,0), (0,1), (0,2), (1,0), (1,1) and the
            // next repeat ends playback.
            @Override public void onAnimationRepeat(Animator animation) {
                if (currentIndex < lastIndexes[lineIndex]) {
                    currentIndex++;
                } else if (lineIndex < data.size()-1){
                    lineIndex++;
                    currentIndex = 0;
                } else {
                    // Cancelling stops the endless repeats; this listener has no end callback, so
                    // nothing else runs from it.
                    valueAnimator.cancel();
                    if (complete) {
                        drawDetail = true;
                        boolean clear = false;
                        // Picks the detail bitmap matching the style and marks it to be reset
                        // after the fade.
                        if (colorBitmap == null) {
                            colorBitmap = style == LineAndBgStyle.NORMAL ? detailBitmapNormal : detailBitmapColorful;
                            clear = true;
                        }
                        if (colorBitmap != null) {
                            fadePaint = new Paint();
                            // Fades the detail image in over 2 s through fadePaint, which doDraw
                            // uses when colorBitmap is set.
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255).setDuration(2000);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override public void onAnimationUpdate(ValueAnimator animation) {
                                    int alpha = (int) animation.getAnimatedValue();
                                    fadePaint.setAlpha(alpha);
                                    invalidate();
                                }
                            });
                            if (clear) {
                                valueAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override public void onAnimationEnd(Animator animation) {
                                        colorBitmap = null;
                                    }
                                });
                            }
                            valueAnimator.start();
                        }
                    }
                    initAlpha = 255;
                    invalidate();

                    if (listener != null) {
                        listener.onPlayFinish();
                    }
                    // The replay runnable is kept so onDestroy can remove it before it fires.
                    if (repeat) {
                        replayRunnable = new Runnable() {
                            @Override public void run() {
                                if (bitmapAvailable()) {
                                    bitmap.eraseColor(style.isBlack() ? blackColor : 0xFFFFFFFF);
                                }
                                startAnimationInner(true);
                            }
                        };
                        postDelayed(replayRunnable, 2000);
                    }
                }
            }
        });
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        // A repeat count of -1 means infinite; only the repeat listener ends the pass.
        valueAnimator.setRepeatCount(-1);
        int totalCount = 0;
        for (int i = 0; i < lastIndexes.length; i++) {
            totalCount += lastIndexes[i];
        }
        // The whole pass aims at about 500 ms, split evenly over all segments. Each animator
        // repeat advances one segment, so 100 segments give 5 ms per step. Past 500 segments the
        // integer division gives 0, and max(1, …) keeps the duration at least 1 ms. A total of 0,
        // where every polyline has lastIndex 0, is treated as 1.
        long duration = Math.max(1, 500 / Math.max(1, totalCount));
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Jumps straight to the end state without the fade, the listener call or a replay;
     * currentIndex = count is clamped when drawn.
     */
    public void cancelAnimation() {
        if (valueAnimator.isRunning()) {
            valueAnimator.cancel();
            lineIndex = data.size() - 1;
            currentIndex = data.get(lineIndex).count();
            if (complete) {
                drawDetail = true;
            }
            invalidate();
        }
    }

    public void dispose() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Only the stepping animator is stopped here; the hold animator and a pending replay are left
     * to onDestroy.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dispose();
    }

    /**
     * Renders the end state (last polyline up to its lastIndexes entry) onto a white size × size
     * bitmap, writes it as PNG and returns the bitmap even if writing failed.
     */
    public Bitmap snapshot(File file, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        Canvas canvas = new Canvas(bitmap);
        float scale = (float) size / 2048f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        int lineIndex = data.size() - 1;
        doDraw(canvas, matrix, lineIndex, lastIndexes[lineIndex], drawDetail, null, true);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(outputStream);
        }
        return bitmap;
    }

    /**
     * Encoding runs on a new thread; every listener callback, including onError, is called on that
     * thread.
     */
    public void encodeVideo(final File file, final int size, final Dot2DotVideoListener listener) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    encodeVideoInner(file, size, listener);
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    /**
     * Writes head frames, five frames of the finished state, the stepped drawing, an optional
     * detail fade, a 0.5 s hold and tail frames, reporting progress per frame.
     */
    private void encodeVideoInner(File file, int size, Dot2DotVideoListener listener) {
        Logs.i("encode start");
        long time = System.currentTimeMillis();
        int totalCount = 0;
        for (int i = 0; i < lastIndexes.length; i++) {
            totalCount += lastIndexes[i];
        }
        // Segments per frame, aiming the drawing phase at about 90 frames: 450 segments give step
        // 5, 60 give step 1.
        int step = Math.max(1, totalCount / 90);
        final int fps = 30;
        // 0.5 s of frames at 30 fps, which is 15 frames, held at the end.
        int delay = (int) (0.5f * fps);
        int w = size;
        FrameEncodeMp4 frameEncodeMp4 = new FrameEncodeMp4.Builder(w, w, file.getAbsolutePath()).create();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        while (listener.onHasHead()) {
            Canvas tailCanvas = frameEncodeMp4.lockCanvas();
            listener.onDrawHead(tailCanvas);
            frameEncodeMp4.unlockCanvas(tailCanvas);
        }

        float scale = (float) size / 2048f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // count and doneCount only feed the progress fraction passed to onProgress.
        int count = delay + 5;
        for (int i = 0; i < lastIndexes.length; i++) {
            count += lastIndexes[i] / step;
        }
        int lineIndex = 0;
        if (complete) {
            if (colorBitmap == null) {
                count += 1;
            } else {
                count += (int) (fps * 0.5f);
            }
        }
        int doneCount = count + delay;
        // Picks the last polyline that has any connection for the opening frames.
        for (int i = 0; i < lastIndexes.length; i++) {
            if (lastIndexes[i] > 0) {
                lineIndex = i;
            }
        }
        int currentIndex = lastIndexes[lineIndex] - 1;
        int bgColor = style.isBlack() ? blackColor : 0xFFFFFFFF;
        Canvas colorfulCanvas = canvas;
        Canvas currentCanvas = canvas;
        Bitmap colorBitmap = bitmap;
        boolean bitmapAvailable = bitmapAvailable();
        // With the view's bitmap present, strokes accumulate in a second bitmap that is copied
        // each frame onto the first, which the frames show; otherwise both canvases are the same
        // bitmap and doDraw repaints the background on every call.
        if (bitmapAvailable) {
            colorfulCanvas = new Canvas(bitmap);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            currentCanvas = new Canvas(bitmap);
            bitmap.eraseColor(style.isBlack() ? blackColor : 0xFFFFFFFF);
        }
        Rect rect = new Rect();
        rect.set(0, 0, size, size);

        // The opening frames show the finished picture, with detail when complete.
        doDraw(canvas, matrix, lineIndex, currentIndex, complete, null, true);
        int process = 0;

        for (int i = 0; i < 5; i++) {
            Canvas tailCanvas = frameEncodeMp4.lockCanvas();
            tailCanvas.drawColor(bgColor);
            tailCanvas.drawBitmap(colorBitmap, 0, 0, null);
            listener.onDrawContent(tailCanvas);
            frameEncodeMp4.unlockCanvas(tailCanvas);
            listener.onProgress((float) process / doneCount);
            process++;
        }

        for (int j = 0; j < data.size(); j++) {
            int lastIndex = lastIndexes[j];
            // Advances step segments per frame. The last frame snaps i to lastIndex - 1, or to
            // lastIndex at full alpha when not complete. For lastIndex 10 and step 4, i runs 1, 5,
            // 9 and the loop ends.
            for (int i = 1; i < lastIndex; i += step) {
                colorBitmap.eraseColor(0x00000000);
                int alpha = 40;
                if (i + step >= lastIndex) {
                    i = lastIndex - 1;
                    if (!complete) {
                        i++;
                        alpha = 255;
                    }
                }
                doDraw(currentCanvas, matrix, j, i, false, null, true, alpha);
                if (bitmapAvailable) {
                    colorfulCanvas.drawBitmap(bitmap, 0, 0, null);
                }
                Canvas frameCanvas = frameEncodeMp4.lockCanvas();
                frameCanvas.drawColor(bgColor);
                frameCanvas.drawBitmap(colorBitmap, 0, 0, null);
                listener.onDrawContent(frameCanvas);
                frameEncodeMp4.unlockCanvas(frameCanvas);
                listener.onProgress((float) process / doneCount);
                process++;
            }
        }

        // Without a fade image, one frame shows the detail at once; otherwise 15 frames fade it in
        // with alpha 0, 17, 34 and so on, the last frame forced to 255.
        if (complete) {
            int lineIndex1 = data.size() - 1;
            int index1 = lastIndexes[lineIndex1] - 1;
            if (this.colorBitmap == null) {
                colorBitmap.eraseColor(0x00000000);
                doDraw(currentCanvas, matrix, lineIndex1, index1, true, null, true);
                if (bitmapAvailable) {
                    colorfulCanvas.drawBitmap(bitmap, 0, 0, null);
                }
                Canvas frameCanvas = frameEncodeMp4.lockCanvas();
                frameCanvas.drawColor(bgColor);
                frameCanvas.drawBitmap(colorBitmap, 0, 0, null);
                listener.onDrawContent(frameCanvas);
                frameEncodeMp4.unlockCanvas(frameCanvas);
                listener.onProgress((float) process / doneCount);
                process++;
            } else {
                Paint fadePaint = new Paint();
                int alphaStep = 255 / (int) (fps * 0.5f);

                for (int i = 0; i < (int) (fps * 0.5f); i++) {
                    if(i==(int) (fps * 0.5f)-1) {
                        fadePaint.setAlpha(0xff);
                    } else {
                        fadePaint.setAlpha(alphaStep * i);
                    }
                    colorBitmap.eraseColor(0x00000000);
                    doDraw(currentCanvas, matrix, lineIndex1, index1, true, fadePaint, true);
                    if (bitmapAvailable) {
                        colorfulCanvas.drawBitmap(bitmap, 0, 0, null);
                    }
                    Canvas frameCanvas = frameEncodeMp4.lockCanvas();
                    frameCanvas.drawColor(bgColor);
                    frameCanvas.drawBitmap(colorBitmap, 0, 0, null);
                    listener.onDrawContent(frameCanvas);
                    frameEncodeMp4.unlockCanvas(frameCanvas);
                    listener.onProgress((float) process / doneCount);
                    process++;
                }
            }
        }

        for (int i = 0; i < delay; i++) {
            Canvas frameCanvas = frameEncodeMp4.lockCanvas();
            frameCanvas.drawColor(bgColor);
            frameCanvas.drawBitmap(colorBitmap, 0, 0, null);
            listener.onDrawContent(frameCanvas);
            frameEncodeMp4.unlockCanvas(frameCanvas);
            listener.onProgress((float) process / doneCount);
            process++;
        }

        while (listener.onHasEnd()) {
            Canvas tailCanvas = frameEncodeMp4.lockCanvas();
            listener.onDrawEnd(tailCanvas);
            frameEncodeMp4.unlockCanvas(tailCanvas);
        }

        // Finishes the file before success is reported.
        frameEncodeMp4.end();
        listener.onSuccess();
        Logs.i("encode elapse: " + (System.currentTimeMillis() - time) + "ms");
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            // With the offscreen bitmap, strokes build up there with its own matrix and the bitmap
            // is copied to the screen; without it, the view's canvas transform is kept by
            // concatenating.
            if (bitmapAvailable()) {
                doDraw(bitmapCanvas, matrix, lineIndex, currentIndex, drawDetail, fadePaint, true);
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else {
                doDraw(canvas, matrix, lineIndex, currentIndex, drawDetail, fadePaint, false);
            }
        }
    }

    boolean bitmapAvailable() {
        return bitmap != null && !bitmap.isRecycled();
    }

    private void doDraw(Canvas canvas, Matrix matrix, int lineIndex, int currentIndex, boolean drawDetail, Paint fadePaint, boolean singleMatrix) {
        doDraw(canvas, matrix, lineIndex, currentIndex, drawDetail, fadePaint, singleMatrix, initAlpha);
    }

    // Synchronized: the video export and the snapshot draw on a worker thread with the same
    // paints and shaders that onDraw uses.
    private synchronized void doDraw(Canvas canvas, Matrix matrix, int lineIndex, int currentIndex, boolean drawDetail, Paint fadePaint, boolean singleMatrix, int alpha) {
        // With no offscreen bitmap nothing accumulates, so each call repaints the background and
        // draws at full alpha.
        if (!bitmapAvailable()) {
            canvas.drawColor(style.isBlack() ? blackColor : 0xFFFFFFFF);
            alpha = 255;
        }
        // Dots take the color opposite to the background.
        pointPaint.setColor(!style.isBlack() ? blackColor : 0xFFFFFFFF);

        // The detail image is drawn in pixel coordinates, so a single-matrix canvas is reset
        // first; in NORMAL style it is the whole frame and lines are skipped.
        if (drawDetail) {
            Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            if (singleMatrix) {
                canvas.setMatrix(null);
            }
            if (colorBitmap == null) {
                Bitmap renderedBitmap = style == LineAndBgStyle.NORMAL ? detailBitmapNormal : detailBitmapColorful;
                if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                    canvas.drawBitmap(renderedBitmap, null, rect, null);
                }
                if (style == LineAndBgStyle.NORMAL) {
                    return;
                }
            } else {
                if (!colorBitmap.isRecycled()) {
                    canvas.drawBitmap(colorBitmap, null, rect, fadePaint);
                }
            }
        }

        // Offscreen and export canvases get the scale set outright; the view canvas keeps its own
        // transform.
        if (singleMatrix) {
            canvas.setMatrix(matrix);
        } else {
            canvas.concat(matrix);
        }

        // Polylines after lineIndex show all dots; the others hide dots already connected. Points
        // are two floats each, so lastIndex 3 skips the first 6 floats, and at most one remaining
        // point draws nothing.
        if (showDot) {
            int i = 0;
            for (SimpleSVGParser.PolylineData data : data) {
                if (i > lineIndex) {
                    canvas.drawPoints(data.points, 0, data.points.length, pointPaint);
                } else {
                    int lastIndex = lastIndexes[i];
                    if (lastIndex == data.count() - 1) {
                        lastIndex = data.count();
                    }
                    if (i == lineIndex) {
                        linePaint.setAlpha(alpha);
                        lastIndex = currentIndex;
                    }
                    int startIndex = MathUtils.clamp(lastIndex * 2, 0, data.points.length);
                    if (data.points.length - startIndex > 2) {
                        canvas.drawPoints(data.points, startIndex, data.points.length - startIndex, pointPaint);
                    }
                }
                i++;
            }
        }

        {
            int i = 0;
            // Draws polylines up to lineIndex; the current one stops at currentIndex segments of 4
            // floats each, so currentIndex 3 gives 12 floats, capped at the array length.
            for (SimpleSVGParser.PolylineData data : data) {
                if (i > lineIndex) {
                    break;
                }
                linePaint.setColor(complete ? 0xff000000 : data.color);
                int lastIndex = lastIndexes[i];
                if (lastIndex == data.count() - 1) {
                    lastIndex = data.count();
                }
                if (i == lineIndex) {
                    linePaint.setAlpha(alpha);
                    lastIndex = currentIndex;
                }
                float[] pts = data.getLinePts();
                int len = Math.min(lastIndex * 4, pts.length);
                // NORMAL draws plain lines, the universal style uses the shared diagonal gradient,
                // and per-line gradients draw each segment separately with its rotation matrix on
                // the polyline's shader.
                if (style == LineAndBgStyle.NORMAL || style.line == LineAndBgStyle.LineStyle.GRADIENT_UNIVERSAL) {
                    linePaint.setShader(style == LineAndBgStyle.NORMAL ? null : shaders[shaders.length-1]);
                    if (len > 0) {
                        canvas.drawLines(pts, 0, len, linePaint);
                    }
                } else {
                    if (len > 0) {
                        Shader shader = shaders[i];
                        linePaint.setShader(shader);
                        for (int j = 0;j < len;j+=4){
                            int key = ConnectDotView.getMatrixKey(i, j);
                            shader.setLocalMatrix(matrixes.get(key));
                            canvas.drawLines(pts, j, 4, linePaint);
                        }
                    }
                }
                i++;
            }
        }

        // Leaves the current polyline's shader with the matrix stored under key (lineIndex,
        // currentIndex + 1).
        if (style.line == LineAndBgStyle.LineStyle.GRADIENT_PER_LINE) {
            int key = ConnectDotView.getMatrixKey(lineIndex, currentIndex + 1);
            shaders[lineIndex].setLocalMatrix(matrixes.get(key));
        }
    }

    @Override
    public void onInitData(Dot2DotData data) {
        setData(data);
    }

    @Override
    public void play() {
        startAnimation(true);
    }

    @Override
    public Rect onGetImgRect() {
        Rect rect = new Rect();
        getHitRect(rect);
        return rect;
    }

    /**
     * Only the flag changes; dots appear or vanish at the next redraw.
     */
    @Override
    public void onBgSwitch(boolean isShow) {
        this.showDot = isShow;
    }

    /**
     * Listeners are removed before cancelling the hold animator, because cancel fires
     * onAnimationEnd, which would otherwise start stepping again.
     */
    @Override
    public void onDestroy() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (valueAnimator2 != null) {
            valueAnimator2.removeAllListeners();
            valueAnimator2.cancel();
        }
        if (replayRunnable != null) {
            removeCallbacks(replayRunnable);
        }
    }
}
