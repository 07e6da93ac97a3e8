/*
 * Replays a recorded coloring sequence on a background thread. It paints into a bitmap with one
 * pixel per grid cell, and onDraw scales that bitmap, centered and letterboxed, into the view,
 * over an optional translucent gray image. setData loads the grid size, the palette and the order
 * list, allocates the bitmap and picks a redraw step, then starts playback. run walks the order
 * list and sets one pixel per plain entry. A start-tag entry goes to handleNormalBucket, which
 * gathers the entries that follow into a mask and scan-line fills it. The playback thread writes
 * mBitmap and reads the replay flag while the UI thread draws and sets them.
 */
package com.norsalix.coloring.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.norsalix.coloring.bean.BasePos;
import com.norsalix.coloring.bean.ColorByNumberData;
import com.norsalix.coloring.bean.PosColor;
import com.norsalix.coloring.bean.Seed;

import java.util.List;
import java.util.Stack;

public class ShareAnimatorView extends View implements Runnable {

    private static final String TAG = "ShareAnimatorView";

    /**
     * Grid size in cells; it is also the pixel size of mBitmap and of the source rectangle.
     */
    private int rows;
    private int columns;
    /**
     * Palette rows indexed by each entry's color position; column 0 holds the pixel color used for
     * painting.
     */
    private int[][] colors;

    private List<? extends BasePos> mOrderList;

    private Paint mPaint;
    private Thread mThread;
    private Bitmap mBitmap, grayBitmap;
    private RectF dstRect;
    private Rect srcRect;
    /**
     * Number of processed entries between 25 ms pauses and redraws; a larger value makes the
     * replay faster.
     */
    private int SPEED = 1;
    /**
     * Set from the UI thread. The playback thread ends the current pass early when it sees the
     * flag, then clears it.
     */
    private boolean replay = false;
    private boolean isShowGray;

    public ShareAnimatorView(Context context) {
        this(context, null);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setFilterBitmap(false);

        dstRect = new RectF();
        srcRect = new Rect();
    }

    public void setData(ColorByNumberData data) {
        // Interrupts any running playback before the fields it reads are replaced. It does not
        // wait for that thread to finish.
        stopPlay();
        rows = data.getRows();
        columns = data.getColumns();
        colors = data.getColors();
        grayBitmap = data.getGrayBitmap();
        mOrderList = data.getOrders();

        requestLayout();

        // The source rectangle covers the whole grid bitmap, one pixel per cell.
        srcRect.set(0, 0, columns, rows);
        mBitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);

        if (mOrderList.size() < 200) {
            SPEED = 1;
        } else {
            // Grows slowly with list length toward 24. Examples: 200 entries give 19600 / 4900 =
            // 4, then / 4 = 1. 5000 entries give 490000 / 9700 = 50, then / 4 = 12. Because the
            // value rises with size, it is at least 1 from 200 entries on.
            SPEED = mOrderList.size() * 98 / (mOrderList.size() + 4700) / 4;
        }

        invalidate();

        // Each call interrupts any earlier thread and starts a new one.
        startPlay();
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public void startPlay() {
        mThread = new Thread(this);
        mThread.start();
    }

    public void replay() {
        replay = true;
    }

    /**
     * Builds the finished picture at once by painting every in-range entry with its palette color,
     * with no flood fill. Each entry is cast to PosColor.
     */
    public Bitmap getFillBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < mOrderList.size(); i++) {
            PosColor posColor = (PosColor) mOrderList.get(i);
            if (posColor.getRow() < 0 || posColor.getColumn() < 0 || posColor.getRow() >= rows || posColor.getColumn() >= columns) {
                continue;
            }
            bitmap.setPixel(posColor.getColumn(), posColor.getRow(), colors[posColor.getColorPos()][0]);
        }
        return bitmap;
    }

    public List<? extends BasePos> getOrderList() {
        return mOrderList;
    }

    public int[][] getColors() {
        return colors;
    }

    public int getBitmapWidth() {
        return columns;
    }

    public int getBitmapHeight() {
        return rows;
    }

    @Override
    public void run() {
        PosColor osc;

        // Repeats the replay forever. It exits only at an interrupt check, or when
        // handleNormalBucket returns -1 after an interrupt.
        while (true) {
            for (int i = 0; i < mOrderList.size(); i++) {

                osc = (PosColor) mOrderList.get(i);

                // The fill returns the index of the last entry it used, so the loop goes on after
                // the bucket run. If it ran to the end of the list, the index equals the size and
                // the pass ends.
                if (osc.isStartTag()) {
                    //找到填充起点
                    i = handleNormalBucket(i);

                    if (i == -1) {
                        return;
                    }
                } else if (osc.getRow() >= 0 && osc.getColumn() >= 0 && osc.getRow() < rows && osc.getColumn() < columns) {
                    //只绘制图内的点
                    mBitmap.setPixel(osc.getColumn(), osc.getRow(), colors[osc.getColorPos()][0]);
                }

                // With SPEED 12 this pauses at i = 0, 12, 24 and so on. A bucket fill that moves i
                // forward can skip some of these multiples.
                if (i % SPEED == 0) {
                    //每SPEED个点重绘一次
                    SystemClock.sleep(25);

                    //判断是否重播，重播会跳出本轮循环
                    if (replay) {
                        break;
                    }
                    // SystemClock.sleep does not throw on interrupt but keeps the interrupted
                    // status, so this check catches a stopPlay that arrived during the pause.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    postInvalidate();
                }
            }

            // A finished pass is shown for 3 seconds before it restarts. A replay skips that pause
            // and clears the flag so the next pass runs normally.
            if (!replay) {
                postInvalidate();
                SystemClock.sleep(3000);
            } else {
                replay = false;
            }

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // Clears the bitmap so the next pass starts from an empty picture.
            new Canvas(mBitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Starts at a start-tag entry and marks the run of bucket-tagged entries after it in a mask,
     * together with which of those cells are already filled. If the run ends at an end tag, it
     * scan-line fills the mask with the start entry's color and returns the end tag's index.
     * Otherwise it paints only the start pixel and returns index unchanged. It returns -1 when
     * interrupted mid-fill.
     */
    private int handleNormalBucket(int index) {
        PosColor startOsc = (PosColor) mOrderList.get(index);

        boolean[][] nodeUnFill = new boolean[rows][columns];     //待填充区域标记为true
        boolean[][] isFilled = new boolean[rows][columns];     //已经填充为true
        int offset;

        //校正越界的起点
        if (startOsc.getRow() >= rows) {
            // Only overflow past the last row or column is clamped; negative coordinates are left
            // as they are.
            startOsc.setRow((short) (rows - 1));
        }
        if (startOsc.getColumn() >= columns) {
            startOsc.setColumn((short) (columns - 1));
        }

        nodeUnFill[startOsc.getRow()][startOsc.getColumn()] = true;

        PosColor posColor = startOsc;
        offset = index;

        // The loop tests startOsc itself first. It stops at the end tag, or at the last entry when
        // the list runs out.
        while (posColor.isBucketTag() && !posColor.isEndTag()) {
            //标记填充/或属于连接范围
            nodeUnFill[posColor.getRow()][posColor.getColumn()] = true;
            isFilled[posColor.getRow()][posColor.getColumn()] = posColor.isFilled();

            offset++;

            if (offset >= mOrderList.size()) {
                break;
            }

            posColor = (PosColor) mOrderList.get(offset);
        }

        if (posColor.isEndTag()) {
            // An end tag whose coordinates fall outside the grid throws here, and that is ignored;
            // the fill still runs.
            try {
                //标记结束点
                nodeUnFill[posColor.getRow()][posColor.getColumn()] = true;
            } catch (Exception e) {
                //结束点越界时忽略
            }

            //PixelMap填充逻辑
            int ls = 2, ps;
            short xx = startOsc.getColumn();
            short yy = startOsc.getRow();
            int fillColor = colors[startOsc.getColorPos()][0];

            //按填充区域占比调整重绘步长
            ps = (offset - index + 1) * 10 / (rows * columns);
            if (ps >= 8) {
                ls = 4;
            } else if (ps >= 6) {
                ls = 3;
            } else if (ps >= 4) {
                ls = 2;
            } else {
                ls = 1;
            }

            Stack<Seed> seedStack = new Stack();
            int tempG = 0;

            // When both horizontal neighbours of the start are masked, the start is painted
            // directly and both sides are seeded. The xx checks keep xx - 1 and xx + 1 inside the
            // row.
            if (xx != 0 && xx != columns - 1 && nodeUnFill[yy][xx - 1] && nodeUnFill[yy][xx + 1]) {
                mBitmap.setPixel(xx, yy, fillColor);
                seedStack.push(new Seed(yy, xx + 1));
                seedStack.push(new Seed(yy, xx - 1));

                // tempG counts the cells processed. Adding index makes the redraw cadence go on
                // from the run's position in the list.
                tempG = 1;

                if ((index + tempG) % (SPEED * ls) == 0) {
                    SystemClock.sleep(25);
                    if (Thread.currentThread().isInterrupted()) {
                        return -1;
                    }
                    postInvalidate();
                }
            } else {
                seedStack.push(new Seed(yy, xx));
            }

            while (true) {
                // When the stack is empty, the first masked cell that is not pre-filled, in
                // row-major order, seeds a new region, so parts of the mask that do not touch are
                // filled too. The fill ends when no such cell is left.
                if (seedStack.isEmpty()) {
                    boolean stop = true;
                    for (int y = 0; y < rows; y++) {
                        for (int x = 0; x < columns; x++) {
                            if (nodeUnFill[y][x] && !isFilled[y][x]) {
                                seedStack.push(new Seed(y, x));
                                stop = false;
                                break;
                            }
                        }
                        if (!stop) {
                            break;
                        }
                    }
                    if (stop) {
                        break;
                    }
                }
                Seed lineSeed = seedStack.pop();
                // A seed may point at a cell that another span has already cleared; such seeds are
                // dropped.
                if (!nodeUnFill[lineSeed.row][lineSeed.column]) {
                    continue;
                }
                int x1;
                int x2;
                int row = lineSeed.row;
                boolean spanUp;

                // A masked cell to the left makes the span grow leftward and end at the seed, with
                // the masked right neighbour pushed for later. Otherwise the span grows rightward
                // from the seed. Example: a masked run of columns 2..6 with a seed at 4 fills 2..4
                // and pushes 5. Seed 5 then finds 4 cleared and fills 5..6.
                spanUp = lineSeed.column - 1 >= 0 && nodeUnFill[row][lineSeed.column - 1];

                if (spanUp) {
                    for (x1 = lineSeed.column - 1; x1 >= 0 && nodeUnFill[row][x1]; --x1) {/* nothing */}
                    ++x1;
                    x2 = lineSeed.column;
                    if (lineSeed.column + 1 < columns && nodeUnFill[row][lineSeed.column + 1]) {
                        seedStack.push(new Seed(row, lineSeed.column + 1));
                    }
                } else {
                    for (x2 = lineSeed.column + 1; x2 < columns && nodeUnFill[row][x2]; ++x2) {/* nothing */}
                    --x2;
                    x1 = lineSeed.column;
                }

                if (spanUp) {
                    for (int xt = x2; xt >= x1; --xt) {
                        // Clearing the mask marks the cell as done. Pre-filled cells are cleared
                        // and counted but not repainted, so they never trigger a pause.
                        nodeUnFill[row][xt] = false;

                        tempG++;

                        if (!isFilled[row][xt]) {
                            mBitmap.setPixel(xt, row, fillColor);
                            if ((index + tempG) % (SPEED * ls) == 0) {
                                SystemClock.sleep(25);
                                if (Thread.currentThread().isInterrupted()) {
                                    return -1;
                                }
                                postInvalidate();
                            }
                        }
                    }
                    if (row < rows - 1) {
                        // Pushes the left end of each masked run in the neighbouring row that
                        // starts inside (x1, x2], plus x1 itself, which covers a run that starts
                        // further left.
                        for (int txx = x2; txx > x1; --txx) {
                            if (nodeUnFill[row + 1][txx] && !nodeUnFill[row + 1][txx - 1]) {
                                seedStack.push(new Seed(row + 1, txx));
                            }
                        }
                        if (nodeUnFill[row + 1][x1]) {
                            seedStack.push(new Seed(row + 1, x1));
                        }
                    }
                    if (row > 0) {
                        for (int txx = x2; txx > x1; --txx) {
                            if (nodeUnFill[row - 1][txx] && !nodeUnFill[row - 1][txx - 1]) {
                                seedStack.push(new Seed(row - 1, txx));
                            }
                        }
                        if (nodeUnFill[row - 1][x1]) {
                            seedStack.push(new Seed(row - 1, x1));
                        }
                    }
                } else {
                    for (int xt = x1; xt <= x2; ++xt) {
                        nodeUnFill[row][xt] = false;

                        tempG++;

                        if (!isFilled[row][xt]) {
                            mBitmap.setPixel(xt, row, fillColor);
                            if ((index + tempG) % (SPEED * ls) == 0) {
                                SystemClock.sleep(25);
                                if (Thread.currentThread().isInterrupted()) {
                                    return -1;
                                }
                                postInvalidate();
                            }
                        }
                    }

                    if (row < rows - 1) {
                        // Mirror of the leftward case: it pushes the right end of each masked run
                        // in the neighbouring row that ends inside [x1, x2), plus x2.
                        for (int txx = x1; txx < x2; ++txx) {
                            if (nodeUnFill[row + 1][txx] && !nodeUnFill[row + 1][txx + 1]) {
                                seedStack.push(new Seed(row + 1, txx));
                            }
                        }
                        if (nodeUnFill[row + 1][x2]) {
                            seedStack.push(new Seed(row + 1, x2));
                        }
                    }
                    if (row > 0) {
                        for (int txx = x1; txx < x2; ++txx) {
                            if (nodeUnFill[row - 1][txx] && !nodeUnFill[row - 1][txx + 1]) {
                                seedStack.push(new Seed(row - 1, txx));
                            }
                        }
                        if (nodeUnFill[row - 1][x2]) {
                            seedStack.push(new Seed(row - 1, x2));
                        }
                    }
                }

            }

            // Returning the end tag's index lets run's i++ continue with the entry after it.
            return offset;
        }

        // With no end tag, the run is treated as a single pixel and its entries are replayed one
        // by one as plain points.
        mBitmap.setPixel(startOsc.getColumn(), startOsc.getRow(), colors[startOsc.getColorPos()][0]);
        return index;
    }

    /**
     * Only sets the interrupt flag. The thread stops at its next check, which comes after a pause
     * or at the end of a pass.
     */
    public void stopPlay() {
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    public void setShowGray(boolean isShowGray) {
        this.isShowGray = isShowGray;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Compares aspect ratios by cross-multiplying. Example: a 1000x400 view with a 100x100
            // grid gives 100000 > 40000, so the image is 400 wide, centered at x 300..700.
            if (width * rows > height * columns) {
                int w = width / 2;
                int v = (int) (columns * height / rows) / 2;
                dstRect.set(w - v, 0, w + v, height);
            } else {
                int h = height / 2;
                int v = (int) (rows * width / columns) / 2;
                dstRect.set(0, h - v, width, h + v);
            }
            // The gray image is drawn at alpha 76 through the same source rectangle, under the
            // replay, so it is read as a grid-sized bitmap. Alpha goes back to 255 for the opaque
            // replay layer.
            if (isShowGray) {
                mPaint.setAlpha(76);
                canvas.drawBitmap(grayBitmap, srcRect, dstRect, mPaint);
                mPaint.setAlpha(255);
            }
            canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
        }
    }

}
