/*
 * Turns a saved color-by-number grid and its ordered fill history into an MP4 replay. setData must
 * run first: it decodes the picture into a pale copy and a background-colored silhouette, and
 * keeps the grid, palette and fill list. setWithHeight, setPath and setListener supply the frame
 * size, output path and drawing callbacks. startCreate replays the list onto a columns-by-rows
 * bitmap, flood-filling bucket runs, scales each state onto a frame and reports progress in
 * thousandths, then adds glow frames and listener-drawn closing frames. The interrupt flag is
 * shared with cancelCreate: true means idle or cancelled.
 */
package com.norsalix.coloring.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.norsalix.coloring.bean.ColorByNumberData;
import com.norsalix.coloring.bean.PosColor;
import com.norsalix.coloring.bean.Seed;
import com.norsalix.coloring.interf.CreateVideoListener;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class IPixelVideoHelper {

    /**
     * startCreate calls this listener without a null check, so setListener must run before it.
     */
    private CreateVideoListener mListener;

    private static final int ON_START_CREATE = 10000;
    private static final int ON_END_CREATE = 100001;
    private static final int ON_CREATE_ERROR = 100002;
    /**
     * Progress is reported in thousandths: onCreating receives su * 1000 / count, and 1000 once
     * the closing frames are done.
     */
    private static final int totalProgress = 1000;

    private int rows;
    private int columns;
    private char[][] pieces;
    private List<PosColor> orderList;
    private int[][] colors;

    private int totalWidth;
    private int totalHeight;
    /**
     * When false, the per-entry and closing frames draw blankBitmap under the cells instead of the
     * pale picture.
     */
    private boolean showGrayBg = true;
    private String path;
    /**
     * Built by setData at the decoded image size but drawn with the grid matrix, so it lines up
     * with the cells only when the image is columns by rows pixels.
     */
    private Bitmap grayBitmap;
    private Bitmap blankBitmap;
    /**
     * One pixel per grid cell, holding each filled cell's color as setData computed it.
     */
    private Bitmap fillBitmap;
    /**
     * setData reads this when building blankBitmap, so setBgColor must come before setData for the
     * silhouette to match the frame background.
     */
    private int bgColor = Color.WHITE;
    /**
     * True while idle or after cancelCreate; startCreate sets it false for the duration of a run
     * and refuses to start while it is false.
     */
    private boolean interrupt = true;
    /**
     * Entries per plain frame; being static, every instance shares the value startCreate last
     * chose.
     */
    private static int SPEED = 2;
    private Context mContext;

    /**
     * The context is used for display density in startCreate and for RenderScript in createBlur.
     */
    public IPixelVideoHelper(Context context) {
        mContext = context;
    }


    /**
     * Decodes the image at path, derives the pale and silhouette bitmaps from it, and copies the
     * grid, palette, order list and piece arrays out of the data object. If the file cannot be
     * decoded, decodeFile returns null and the width lookup throws.
     */
    public float setData(String path, ColorByNumberData colorByNumberData) {
        rows = colorByNumberData.getRows();
        columns = colorByNumberData.getColumns();
        Bitmap originBitmap = BitmapFactory.decodeFile(path);
        grayBitmap = Bitmap.createBitmap(originBitmap.getWidth(),
                originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        blankBitmap = Bitmap.createBitmap(originBitmap.getWidth(),
                originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint mPaint = new Paint();
        ColorMatrix mSrcColorMatrix = new ColorMatrix();
        // Each of R, G and B becomes about 0.298 times itself plus 179, with alpha unchanged:
        // black maps to 179 and white to about 255, giving a washed-out copy.
        mSrcColorMatrix.set(new float[]{0.29803923f, 0, 0, 0, 179, 0, 0.29803923f, 0, 0,
                179, 0, 0, 0.29803923f, 0, 179, 0, 0, 0, 1, 0});
        mPaint.setColorFilter(new ColorMatrixColorFilter(mSrcColorMatrix));
        Canvas mCanvas = new Canvas(grayBitmap);
        mCanvas.drawBitmap(originBitmap, 0, 0, mPaint);

        mSrcColorMatrix = new ColorMatrix();
        // All color terms are zero and the offsets are bgColor's channels, so every pixel keeps
        // its alpha but takes the background RGB, leaving a silhouette in the background color.
        mSrcColorMatrix.set(new float[]{0, 0, 0, 0, Color.red(bgColor), 0, 0, 0, 0,
                Color.green(bgColor), 0, 0, 0, 0, Color.blue(bgColor), 0, 0, 0, 1, 0});
        mPaint.setColorFilter(new ColorMatrixColorFilter(mSrcColorMatrix));
        mCanvas = new Canvas(blankBitmap);
        mCanvas.drawBitmap(originBitmap, 0, 0, mPaint);

        orderList = colorByNumberData.getOrders();
        colors = colorByNumberData.getColors();
        boolean[][] fills = colorByNumberData.getFills();
        boolean[][] errors = colorByNumberData.getErrors();
        pieces = colorByNumberData.getPieces();
        char[][] errorPieces = colorByNumberData.getErrorPieces();
        fillBitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
        // Cells marked in errors take their palette index from errorPieces instead of pieces;
        // cells not in fills stay transparent.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (fills[i][j]) {
                    int color;
                    if (errors[i][j]) {
                        color = colors[errorPieces[i][j]][0];
                    } else {
                        color = colors[pieces[i][j]][0];
                    }
                    fillBitmap.setPixel(j, i, color);
                }
            }
        }
        // Width-to-height ratio of the grid, e.g. 40 columns by 50 rows gives 0.8.
        return (float) columns / rows;
    }

    public IPixelVideoHelper setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /**
     * Frame size in pixels for the encoder; startCreate fits the grid inside it with a margin, so
     * it must be set first.
     */
    public IPixelVideoHelper setWithHeight(int withPx, int heightPx) {
        totalWidth = withPx;
        totalHeight = heightPx;
        return this;
    }

    public IPixelVideoHelper setShowGrayBg(boolean showGrayBg) {
        this.showGrayBg = showGrayBg;
        return this;
    }

    public void setListener(CreateVideoListener listener) {
        this.mListener = listener;
    }

    /**
     * Only sets the flag. A running startCreate sees it at its next frame checkpoint in the replay
     * loop, ends the encoder and reports onCreateError; during the closing frames it is seen only
     * after encoding, and the temp file is then not renamed.
     */
    public void cancelCreate() {
        interrupt = true;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Runs synchronously on the calling thread until the video is written. It returns at once when
     * setData or setPath has not run, or while a run is in progress.
     */
    public void startCreate() {
        if (orderList == null || path == null || !interrupt) {
            return;
        }
        interrupt = false;
        // Frames go to a temp file beside the target; only a finished, uncancelled run renames it
        // to path.
        String nomalTempPath = path + ".temp";
        File file = new File(nomalTempPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // more filled cells means more cells per written frame
        if (orderList.size() < 72) {
            SPEED = 1;
        } else if (orderList.size() < 200) {
            SPEED = 2;
        } else {
            // Above 200 entries the ratio grows toward 49: 1000 entries give 49000 / 5700 = 8, and
            // 10000 give 490000 / 14700 = 33.
            SPEED = 49 * orderList.size() / (orderList.size() + 4700);
        }
        mListener.onStartCreate();
        // Expected number of plain frames, used as the progress denominator; e.g. 1000 entries at
        // SPEED 8 give 125.
        int count = orderList.size() / SPEED;
        // Leaves 8 dp of margin on each side: at density 3 and a width of 1080, 1080 - 48 = 1032
        // px remain for the grid.
        int withPx = (int) (totalWidth - 2 * 8 * mContext.getResources().getDisplayMetrics().density);
        float totalHeightF = totalHeight - 2 * 8 * mContext.getResources().getDisplayMetrics().density;
        int  heightPx = (int) totalHeightF;
        try {
            FrameEncodeMp4 frameEncodeMp4 = new FrameEncodeMp4.Builder(totalWidth, totalHeight, nomalTempPath).create();
            Bitmap blackBitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
            // Uniform scale that fits the grid in the margin box, with the translation centering
            // it in the full frame; e.g. 1032 by 1032 px for 40 by 50 cells gives min(25.8, 20.64)
            // = 20.64 px per cell.
            float scale = Math.min((float) withPx / columns, (float) heightPx / rows);
            float transX = (totalWidth - scale * columns) / 2;
            float transY = (totalHeight - scale * rows) / 2;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(transX, transY);
            Paint paint = new Paint();
            // Without filtering, each cell scales up as a hard-edged block.
            paint.setFilterBitmap(false);

            int su = 0;
            int Progress = 0;
            // blackBitmap holds one pixel per cell; seeding it with the pale picture keeps
            // unfilled cells showing that picture. Only the top-left columns by rows pixels of
            // grayBitmap land on it.
            if (showGrayBg) {
                new Canvas(blackBitmap).drawBitmap(grayBitmap, 0, 0, null);
            }
            for (int i = 0; i < orderList.size(); i++) {
                PosColor model = orderList.get(i);
                // A start tag opens a bucket run: the bucket-tag entries up to an end tag list the
                // cells of one bucket fill.
                if (model.isStartTag()) {
                    boolean[][] canFill = new boolean[rows][columns];
                    boolean[][] hasFill = new boolean[rows][columns];
                    canFill[model.getRow()][model.getColumn()] = true;
                    PosColor c = model;
                    // j scans ahead; canFill marks the cells the bucket may cover and hasFill
                    // marks those already colored, which are visited but not repainted.
                    int j = i;
                    while (c.isBucketTag() && !c.isEndTag()) {
                        canFill[c.getRow()][c.getColumn()] = true;
                        hasFill[c.getRow()][c.getColumn()] = c.isFilled();
                        j++;
                        if (j >= orderList.size()) {
                            break;
                        }
                        c = orderList.get(j);
                    }
                    // Only a run closed by an end tag is flood-filled; otherwise just the start
                    // cell is painted and i stays put, so the following entries replay one by one.
                    if (c.isEndTag()) {
                        // The end-tag cell is added when it lies in the grid; an out-of-range
                        // index is swallowed.
                        try {
                            canFill[c.getRow()][c.getColumn()] = true;
                        } catch (Exception ignored) {
                        }
                        short column = model.getColumn();
                        short row = model.getRow();
                        int color = colors[model.getColorPos()][0];
                        int speed = 4;
                        // Run length in tenths of the grid: a 1500-entry run on a 50 by 50 grid
                        // gives 15000 / 2500 = 6, so speed 3 and a frame every 3 * SPEED painted
                        // cells; runs of 80% or more keep speed 4.
                        int curSpeed = (j - i + 1) * 10 / (rows * columns);
                        if (curSpeed < 8) {
                            if (curSpeed >= 6) {
                                speed = 3;
                            } else if (curSpeed >= 4) {
                                speed = 2;
                            } else {
                                speed = 1;
                            }
                        }

                        // scanline flood fill of the bucket area, writing a frame every SPEED * speed cells
                        int size = 0;
                        Stack<Seed> stack = new Stack<>();
                        // The edge tests come first so column - 1 and column + 1 stay in range.
                        // Otherwise the start cell is painted here and both neighbors are seeded,
                        // the left one popping first.
                        if (column == 0 || column == columns - 1 || !canFill[row][column - 1] || !canFill[row][column + 1]) {
                            stack.push(new Seed(row, column));
                        } else {
                            // The start cell stays set in canFill, so the scans below visit it
                            // again.
                            blackBitmap.setPixel(column, row, color);
                            stack.push(new Seed(row, column + 1));
                            stack.push(new Seed(row, column - 1));
                            size++;
                            // Uses i + 1 because size is now 1, matching the (i + size) test used
                            // below.
                            if ((i + 1) % (SPEED * speed) == 0) {
                                if (interrupt) {
                                    frameEncodeMp4.end();
                                    file.deleteOnExit();
                                    mListener.onCreateError();
                                    return;
                                }
                                Canvas canvas = frameEncodeMp4.lockCanvas();
                                canvas.drawColor(bgColor);
                                mListener.drawBackGround(canvas);
                                if (showGrayBg) {
                                    canvas.drawBitmap(grayBitmap, matrix, paint);
                                }
                                canvas.drawBitmap(blackBitmap, matrix, paint);
                                mListener.drawWaterMarker(canvas);
                                frameEncodeMp4.unlockCanvas(canvas);

                                // Bucket frames advance su by speed, since each stands for speed
                                // times more cells than a plain frame.
                                su += speed;

                                int Progress2 = su * totalProgress / count;
                                if (Progress2 != Progress) {
                                    mListener.onCreating(Progress2);
                                    Progress = Progress2;
                                }
                            }
                        }

                        while (!stack.isEmpty()) {
                            Seed seed = stack.pop();
                            int row0 = seed.row;
                            // Seeds can be pushed twice or covered by another span first; a
                            // cleared canFill cell makes them no-ops.
                            if (canFill[row0][seed.column]) {
                                // Each seed fills one run in a single direction: leftward to the
                                // run's start when its left neighbor is fillable, otherwise
                                // rightward to the run's end.
                                boolean spanLeft = seed.column - 1 >= 0 && canFill[row0][seed.column - 1];
                                int right, left;
                                if (spanLeft) {
                                    // Walks left to the first non-fillable column; e.g. seed 7
                                    // with columns 4 to 7 fillable stops at 3, giving left 4.
                                    for (right = seed.column - 1; right >= 0 && canFill[row0][right]; right--) {
                                    }
                                    left = right + 1;
                                    right = seed.column;
                                    // The part right of the seed gets its own seed, which scans
                                    // rightward because the seed column will already be cleared.
                                    if (seed.column + 1 < columns && canFill[row0][seed.column + 1]) {
                                        stack.push(new Seed(row0, seed.column + 1));
                                    }
                                } else {
                                    // E.g. seed 4 with columns 4 to 9 fillable stops at 10, giving
                                    // right 9.
                                    for (left = seed.column + 1; left < columns && canFill[row0][left]; left++) {
                                    }
                                    right = left - 1;
                                    left = seed.column;
                                }
                                if (spanLeft) {
                                    int removeRight = right;
                                    while (right >= left) {
                                        // Clearing canFill marks the cell done so no later seed
                                        // covers it. size counts every visited cell, but frames
                                        // are checked only after a paint.
                                        canFill[row0][right] = false;
                                        size++;
                                        if (!hasFill[row0][right]) {
                                            blackBitmap.setPixel(right, row0, color);
                                            if ((i + size) % (SPEED * speed) == 0) {
                                                if (interrupt) {
                                                    frameEncodeMp4.end();
                                                    file.deleteOnExit();
                                                    mListener.onCreateError();
                                                    return;
                                                }
                                                Canvas canvas = frameEncodeMp4.lockCanvas();
                                                canvas.drawColor(bgColor);
                                                mListener.drawBackGround(canvas);
                                                if (showGrayBg) {
                                                    canvas.drawBitmap(grayBitmap, matrix, paint);
                                                }
                                                canvas.drawBitmap(blackBitmap, matrix, paint);
                                                mListener.drawWaterMarker(canvas);
                                                frameEncodeMp4.unlockCanvas(canvas);

                                                su += speed;

                                                int Progress2 = su * totalProgress / count;
                                                if (Progress2 != Progress) {
                                                    mListener.onCreating(Progress2);
                                                    Progress = Progress2;
                                                }
                                            }
                                        }
                                        right--;
                                    }
                                    int start = left;
                                    // left and right are reused as the rows below and above the
                                    // span.
                                    left = row0 + 1;
                                    right = row0 - 1;
                                    if (row0 < rows - 1) {
                                        // Seeds the leftmost cell of each fillable piece of the
                                        // span in the adjacent row, scanning from the span's right
                                        // end; the piece touching start is seeded at start and may
                                        // stretch further left.
                                        for (int i2 = removeRight; i2 > start; i2--) {
                                            if (canFill[left][i2] && !canFill[left][i2 - 1]) {
                                                stack.push(new Seed(left, i2));
                                            }
                                        }
                                        if (canFill[left][start]) {
                                            stack.push(new Seed(left, start));
                                        }
                                    }
                                    if (row0 > 0) {
                                        for (int i3 = removeRight; i3 > start; i3--) {
                                            if (canFill[right][i3] && !canFill[right][i3 - 1]) {
                                                stack.push(new Seed(right, i3));
                                            }
                                        }
                                        if (canFill[right][start]) {
                                            stack.push(new Seed(right, start));
                                        }
                                    }
                                } else {
                                    // Mirror of the branch above: fills left to right, then seeds
                                    // the rightmost cell of each fillable piece in the rows below
                                    // and above, plus end. Those seeds usually have a fillable
                                    // left neighbor and so scan leftward.
                                    int removeLeft = left;
                                    while (left <= right) {
                                        canFill[row0][left] = false;
                                        size++;
                                        if (!hasFill[row0][left]) {
                                            blackBitmap.setPixel(left, row0, color);
                                            if ((i + size) % (SPEED * speed) == 0) {
                                                if (interrupt) {
                                                    frameEncodeMp4.end();
                                                    file.deleteOnExit();
                                                    mListener.onCreateError();
                                                    return;
                                                }
                                                Canvas canvas = frameEncodeMp4.lockCanvas();
                                                canvas.drawColor(bgColor);
                                                mListener.drawBackGround(canvas);
                                                if (showGrayBg) {
                                                    canvas.drawBitmap(grayBitmap, matrix, paint);
                                                }
                                                canvas.drawBitmap(blackBitmap, matrix, paint);
                                                mListener.drawWaterMarker(canvas);
                                                frameEncodeMp4.unlockCanvas(canvas);

                                                su += speed;

                                                int Progress2 = su * totalProgress / count;
                                                if (Progress2 != Progress) {
                                                    mListener.onCreating(Progress2);
                                                    Progress = Progress2;
                                                }
                                            }
                                        }
                                        left++;
                                    }
                                    int end = right;
                                    left = row0 + 1;
                                    right = row0 - 1;
                                    if (row0 < rows - 1) {
                                        for (int i2 = removeLeft; i2 < end; i2++) {
                                            if (canFill[left][i2] && !canFill[left][i2 + 1]) {
                                                stack.push(new Seed(left, i2));
                                            }
                                        }
                                        if (canFill[left][end]) {
                                            stack.push(new Seed(left, end));
                                        }
                                    }
                                    if (row0 > 0) {
                                        for (int i3 = removeLeft; i3 < end; i3++) {
                                            if (canFill[right][i3] && !canFill[right][i3 + 1]) {
                                                stack.push(new Seed(right, i3));
                                            }
                                        }
                                        if (canFill[right][end]) {
                                            stack.push(new Seed(right, end));
                                        }
                                    }
                                }
                            }
                        }
                        // Skips past the end tag: the loop's i++ moves to the entry after it, and
                        // the frame check below runs with i = j.
                        i = j;
                    } else {
                        blackBitmap.setPixel(model.getColumn(), model.getRow(), colors[model.getColorPos()][0]);
                    }
                } else if (model.getRow() >= 0 && model.getColumn() >= 0 && model.getRow() < rows && model.getColumn() < columns) {
                    blackBitmap.setPixel(model.getColumn(), model.getRow(), colors[model.getColorPos()][0]);
                }
                // One frame every SPEED entries by index; e.g. SPEED 8 writes frames at i = 0, 8,
                // 16 and so on.
                if (i % SPEED == 0) {
                    // The encoder is ended, the temp file is only scheduled for deletion at VM
                    // exit, and interrupt stays true so a new run can start.
                    if (interrupt) {
                        frameEncodeMp4.end();
                        file.deleteOnExit();
                        mListener.onCreateError();
                        return;
                    }
                    Canvas canvas = frameEncodeMp4.lockCanvas();
                    canvas.drawColor(bgColor);
                    mListener.drawBackGround(canvas);
                    if (showGrayBg) {
                        canvas.drawBitmap(grayBitmap, matrix, paint);
                    } else {
                        // Unlike bucket frames, plain frames draw the silhouette when the pale
                        // background is off.
                        canvas.drawBitmap(blankBitmap, matrix, paint);
                    }
                    canvas.drawBitmap(blackBitmap, matrix, paint);
                    mListener.drawWaterMarker(canvas);
                    frameEncodeMp4.unlockCanvas(canvas);
                    su += 1;
                    int Progress2 = su * totalProgress / count;
                    if (Progress2 != Progress) {
                        mListener.onCreating(Progress2);
                        Progress = Progress2;
                    }
                }
            }

            Bitmap blurBitmap = null;
            // Below API 18 blurBitmap stays null and the closing frames are drawn without the
            // glow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The grid is scaled to its on-screen size with filtering, then blurred three
                // times for a wide, soft halo.
                Bitmap smallBitmap = Bitmap.createScaledBitmap(blackBitmap, (int) (blackBitmap.getWidth() * scale),
                        (int) (blackBitmap.getHeight() * scale), true);
                blurBitmap = createBlur(createBlur(createBlur(smallBitmap)));
            }
            Paint blurPaint = new Paint();
            // Twenty closing frames: the glow fades in with alpha 142 * x / 10 (0, 14, 28 up to
            // 142) for x = 0 to 10, then holds at 142 for the last nine.
            for (int x = 0; x < 20; x++) {
                Canvas canvas = frameEncodeMp4.lockCanvas();
                canvas.drawColor(bgColor);
                mListener.drawBackGround(canvas);
                if (blurBitmap != null) {
                    if (x <= 10) {
                        blurPaint.setAlpha(142 * x / 10);
                    }
                    // blurBitmap is already at screen scale, so it gets only the centering offset
                    // and sits behind the grid.
                    canvas.drawBitmap(blurBitmap, transX, transY, blurPaint);
                }
                if (showGrayBg) {
                    canvas.drawBitmap(grayBitmap, matrix, paint);
                } else {
                    canvas.drawBitmap(blankBitmap, matrix, paint);
                }
                canvas.drawBitmap(blackBitmap, matrix, paint);
                mListener.drawWaterMarker(canvas);
                frameEncodeMp4.unlockCanvas(canvas);
                su += 1;
                int Progress2 = su * totalProgress / count;
                if (Progress2 != Progress) {
                    mListener.onCreating(Progress2);
                    Progress = Progress2;
                }
            }
            // The listener supplies any further frames itself, drawing onto a canvas already
            // filled with bgColor.
            while (mListener.hasNextFrame()) {
                Canvas canvas = frameEncodeMp4.lockCanvas();
                canvas.drawColor(bgColor);
                mListener.drawFrame(canvas);
                frameEncodeMp4.unlockCanvas(canvas);
            }
            // Progress is set to 1000 here, whatever value su reached.
            mListener.onCreating(totalProgress);
            frameEncodeMp4.end();
        } catch (Exception e) {
            // A failure returns the helper to idle and reports an error without renaming the temp
            // file.
            interrupt = true;
            mListener.onCreateError();
            e.printStackTrace();
            return;
        }
        // interrupt can only be true here if cancelCreate ran during the closing frames; the temp
        // file is then scheduled for deletion instead of being published.
        if (interrupt) {
            file.deleteOnExit();
        } else {
            File f = new File(nomalTempPath);
            // The temp file replaces path, and the helper returns to idle so startCreate can run
            // again.
            f.renameTo(new File(path));
            mListener.onEndCreate();
            interrupt = true;
        }

    }

    /**
     * Blurs the bitmap with RenderScript's intrinsic Gaussian blur at radius 25 into a new
     * ARGB_8888 bitmap of the same size. Each call creates its own RenderScript context and
     * allocations, and the result is copied back from the output allocation.
     */
    private Bitmap createBlur(Bitmap srcBitmap) {
        Bitmap outPutBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rsc = RenderScript.create(mContext);
        Allocation inAllocation = Allocation.createFromBitmap(rsc, srcBitmap);
        Allocation outAllocation = Allocation.createFromBitmap(rsc, outPutBitmap);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rsc, inAllocation.getElement());
        intrinsicBlur.setRadius(25);
        intrinsicBlur.setInput(inAllocation);
        intrinsicBlur.forEach(outAllocation);
        outAllocation.copyTo(outPutBitmap);
        return outPutBitmap;
    }
}
