package com.norsalix.coloring.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.norsalix.coloring.bean.ColorByNumberData;
import com.norsalix.coloring.bean.OnePiece;
import com.norsalix.coloring.bean.PosColor;
import com.norsalix.coloring.bean.Seed;
import com.norsalix.coloring.interf.ColorByNumberListener;
import com.norsalix.coloring.interf.ThumbnailViewListener;
import com.norsalix.coloring.util.ColorByNumberBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * The color-by-number play view. A picture PNG has one pixel per cell: a transparent pixel is a
 * blank cell, and each distinct opaque color becomes a palette number from 1, in the order the
 * colors first appear row by row. A tap fills the touched cell with the selected number; a wrong
 * number paints the cell but marks it as an error until the right number covers it. The bucket
 * fills the connected region of the touched cell's number, the bomb the cells around the touch,
 * both with their right numbers. Every paint is appended to the fill order as a PosColor, a bucket
 * as a run from a start tag to an end tag, so the share replay and the video can play it back.
 * <p>
 * setData may run on a worker thread; everything else runs on the main thread.
 */
public class ColorByNumberView extends View {

    /** Grid limits that the PosColor packing can hold: 10 bits per position, 8 for the number. */
    public static final int MAX_CELLS = 1023;
    /**
     * Palette index 0 is the blank, so a board holds up to MAX_COLORS + 1 palette entries.
     */
    public static final int MAX_COLORS = 255;
    /** The bomb fills a square of (2 * BOMB_RADIUS + 1) cells a side around the touched cell. */
    public static final int BOMB_RADIUS = 2;
    /** Painted taps between two auto-saves. */
    public static final int AUTO_SAVE_STEP = 10;

    /**
     * Semi-transparent red laid over a wrong cell's painted color.
     */
    private static final int ERROR_COLOR = 0x99FF0000;
    /**
     * Upper zoom limit: a cell is at most the larger of twice the fit size and this many dp.
     */
    private static final float MAX_PIECE_DP = 64f;
    /**
     * Below this cell size, in dp, numbers and grid lines are not drawn.
     */
    private static final float DETAIL_PIECE_DP = 14f;

    private ColorByNumberListener listener;
    private ThumbnailViewListener thumbnailListener;
    private boolean singlePointMode = true;
    private boolean bucketMode;
    private boolean bombMode;

    private int rows;
    private int columns;
    /**
     * Palette number of each cell as [row][column]; 0 is a blank cell.
     */
    private char[][] pieces;
    private boolean[][][] rowLines;
    private boolean[][][] columnLines;
    /**
     * colors[i][0] is the opaque display color, colors[i][1] the first raw pixel seen for it;
     * entry 0 is the transparent blank.
     */
    private int[][] colors;
    /**
     * Per number, the cells not yet filled right.
     */
    private int[] colorRemains;
    /**
     * fills marks a cell that shows any color, right or wrong; errors marks one that shows a wrong
     * number, and errorPieces holds which one.
     */
    private boolean[][] fills;
    private boolean[][] errors;
    private char[][] errorPieces;
    /**
     * Cells not yet right; 0 means the picture is done.
     */
    private int remainNum;
    private int totalNum;
    private int errorNum;
    private int curSelected;
    /**
     * Every access holds this list's lock, because setData can run off the main thread and getData
     * copies it.
     */
    private final ArrayList<PosColor> orders = new ArrayList<>();
    private OnePiece[] onePieces;
    private boolean[] finished;
    /**
     * The decimal digits of 0..N run together. With 12 entries it is "01234567891011", where
     * number 10 starts at index 10 and is 2 chars long; drawText reads each number's span through
     * its OnePiece.
     */
    private char[] labels;
    private Bitmap grayBitmap;
    private Bitmap fillBitmap;
    private Bitmap errorBitmap;
    /**
     * Written last in setData, on a worker thread; the main thread reads it before touching the
     * board.
     */
    private volatile boolean hasData;
    private int paintsSinceSave;

    /**
     * On-screen cell size in pixels; offsetX and offsetY are the picture's top left in view
     * coordinates.
     */
    private float pieceSize;
    private float baseSize;
    private float maxSize;
    private float offsetX;
    private float offsetY;
    /**
     * Height at the bottom covered by a banner. It is kept out of fitting and panning limits.
     */
    private int bottomOffset;

    private final Paint bitmapPaint = new Paint();
    private final Paint grayPaint = new Paint();
    private final Paint selectPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public ColorByNumberView(Context context) {
        this(context, null);
    }

    public ColorByNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorByNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bitmapPaint.setFilterBitmap(false);
        grayPaint.setFilterBitmap(false);
        // The unplayed gray picture shows faintly under the painted cells.
        grayPaint.setAlpha(90);
        selectPaint.setColor(0x55000000);
        linePaint.setColor(0x33000000);
        linePaint.setStrokeWidth(1);
        outlinePaint.setColor(0x99000000);
        outlinePaint.setStrokeWidth(2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF424242);
        // A plain OnGestureListener, not a double-tap one: quick taps in a row must each fill.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps outside the picture do nothing.
                int[] cell = cellAt(e.getX(), e.getY());
                if (cell != null) {
                    onTapPiece(cell[0], cell[1]);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch is running, scroll events are swallowed so the picture does not
                // pan as well.
                if (scaleDetector.isInProgress()) {
                    return true;
                }
                // Without single-point mode one finger paints along its path; two fingers pan.
                if (!singlePointMode && !bucketMode && !bombMode && e2.getPointerCount() == 1) {
                    int[] cell = cellAt(e2.getX(), e2.getY());
                    if (cell != null) {
                        onTapPiece(cell[0], cell[1]);
                    }
                    return true;
                }
                // distanceX and distanceY are the last position minus the new one, so subtracting
                // makes the picture follow the finger; onTransformChanged clamps the result.
                offsetX -= distanceX;
                offsetY -= distanceY;
                onTransformChanged();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setListener(ColorByNumberListener listener) {
        this.listener = listener;
    }

    public void setThumbnailListener(ThumbnailViewListener listener) {
        this.thumbnailListener = listener;
    }

    public void setSinglePointMode(boolean enabled) {
        this.singlePointMode = enabled;
    }

    public void setBucketMode(boolean bucketMode) {
        this.bucketMode = bucketMode;
    }

    public void setBombMode(boolean bombMode) {
        this.bombMode = bombMode;
    }

    /**
     * Loads the saved data when given, else builds a new board from the picture PNG at path.
     * Returns false when neither gives a playable board.
     */
    public boolean setData(String path, ColorByNumberData data) {
        // Building from the PNG reads every pixel, which is why setData may run on a worker
        // thread.
        if (data == null) {
            data = buildData(path);
        }
        if (data == null || !loadData(data)) {
            return false;
        }
        // Set only after loadData has filled every field, so draws and touches never see a
        // half-loaded board.
        hasData = true;
        if (thumbnailListener != null) {
            // The listener gets the view's own bitmaps, not copies; onRelease later recycles the
            // fill and error bitmaps.
            thumbnailListener.onSetData(grayBitmap, fillBitmap, errorBitmap);
        }
        // postInvalidate, because this may run off the main thread.
        postInvalidate();
        return true;
    }

    /**
     * A new board from a picture PNG, or null when the file does not decode, is larger than
     * MAX_CELLS a side, has more than MAX_COLORS colors or has no opaque pixel.
     */
    static ColorByNumberData buildData(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int columns = bitmap.getWidth();
        int rows = bitmap.getHeight();
        // Checked before reading pixels, so every row and column fits the PosColor packing.
        if (columns > MAX_CELLS || rows > MAX_CELLS) {
            return null;
        }
        // At most 1023 x 1023 ints, about 4 MB.
        int[] pixels = new int[columns * rows];
        bitmap.getPixels(pixels, 0, columns, 0, 0, columns, rows);
        bitmap.recycle();

        HashMap<Integer, Integer> indexOf = new HashMap<>();
        ArrayList<int[]> palette = new ArrayList<>();
        // Index 0 is reserved for the blank cell; every entry is {display color, raw pixel}.
        palette.add(new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
        char[][] pieces = new char[rows][columns];
        int total = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int pixel = pixels[r * columns + c];
                if (Color.alpha(pixel) == 0) {
                    continue;
                }
                // A half-transparent pixel plays as its opaque color.
                int color = pixel | 0xFF000000;
                // Pixels that differ only in alpha share one number, and the palette keeps the
                // first raw pixel seen.
                Integer index = indexOf.get(color);
                if (index == null) {
                    // With the blank plus MAX_COLORS entries already in the palette, one more
                    // color rejects the picture.
                    if (palette.size() > MAX_COLORS) {
                        return null;
                    }
                    index = palette.size();
                    indexOf.put(color, index);
                    palette.add(new int[]{color, pixel});
                }
                pieces[r][c] = (char) index.intValue();
                total++;
            }
        }
        // A fully transparent picture has nothing to play.
        if (total == 0) {
            return null;
        }
        int[][] colors = palette.toArray(new int[0][]);
        // colorRemains[0] stays 0; blanks are never counted.
        int[] colorRemains = new int[colors.length];
        for (char[] row : pieces) {
            for (char piece : row) {
                if (piece != 0) {
                    colorRemains[piece]++;
                }
            }
        }
        boolean[][][] rowLines = new boolean[2][][];
        boolean[][][] columnLines = new boolean[2][][];
        buildOutlines(pieces, rowLines, columnLines);
        // A fresh board: cell size 0 so the first layout fits the picture, number 1 selected, no
        // fill order, every cell remaining, no errors, and no gray bitmap so loadData draws one.
        return new ColorByNumberData(rows, columns, pieces, rowLines, columnLines, colors, colorRemains,
                new boolean[rows][columns], new boolean[rows][columns], new char[rows][columns],
                0f, 0, 0, 1, new ArrayList<PosColor>(), total, total, 0, null);
    }

    /**
     * Region outlines: rowLines[0][r][c] / rowLines[1][r][c] mark a border above / below cell
     * (r,c), columnLines[0] / columnLines[1] one left / right of it. A numbered cell has a border
     * on each side where the neighbour has another number, is blank or lies outside the picture.
     */
    static void buildOutlines(char[][] pieces, boolean[][][] rowLines, boolean[][][] columnLines) {
        int rows = pieces.length;
        // Needs at least one row; all callers pass a non-empty grid.
        int columns = pieces[0].length;
        for (int k = 0; k < 2; k++) {
            rowLines[k] = new boolean[rows][columns];
            columnLines[k] = new boolean[rows][columns];
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                char piece = pieces[r][c];
                if (piece == 0) {
                    continue;
                }
                // The edge test comes first, so row -1 is never read; the same holds for the other
                // three sides.
                rowLines[0][r][c] = r == 0 || pieces[r - 1][c] != piece;
                rowLines[1][r][c] = r == rows - 1 || pieces[r + 1][c] != piece;
                columnLines[0][r][c] = c == 0 || pieces[r][c - 1] != piece;
                columnLines[1][r][c] = c == columns - 1 || pieces[r][c + 1] != piece;
            }
        }
    }

    private boolean loadData(ColorByNumberData data) {
        int rows = data.getRows();
        int columns = data.getColumns();
        char[][] pieces = data.getPieces();
        int[][] colors = data.getColors();
        int[] colorRemains = data.getColorRemains();
        // Everything is checked before any field is assigned, so a rejected board leaves the
        // current one in place.
        if (rows <= 0 || columns <= 0 || rows > MAX_CELLS || columns > MAX_CELLS
                || !isGrid(pieces, rows, columns) || !isGrid(data.getFills(), rows, columns)
                || !isGrid(data.getErrors(), rows, columns) || !isGrid(data.getErrorPieces(), rows, columns)
                || colors == null || colors.length < 2 || colors.length > MAX_COLORS + 1
                || colorRemains == null || colorRemains.length != colors.length) {
            return false;
        }
        for (char[] row : pieces) {
            for (char piece : row) {
                // char is never negative, so this bound keeps every lookup into colors and
                // colorRemains in range.
                if (piece >= colors.length) {
                    return false;
                }
            }
        }
        this.rows = rows;
        this.columns = columns;
        this.pieces = pieces;
        this.colors = colors;
        this.colorRemains = colorRemains;
        fills = data.getFills();
        errors = data.getErrors();
        errorPieces = data.getErrorPieces();
        rowLines = data.getRowLines();
        columnLines = data.getColumnLines();
        // Outlines missing from the saved data are rebuilt from the cells.
        if (rowLines == null || columnLines == null || rowLines.length != 2 || columnLines.length != 2) {
            rowLines = new boolean[2][][];
            columnLines = new boolean[2][][];
            buildOutlines(pieces, rowLines, columnLines);
        }
        remainNum = data.getRemainNum();
        totalNum = data.getTotalNum();
        errorNum = data.getErrorNum();
        curSelected = data.getColorPos();
        // colors.length is at least 2 here, so number 1 always exists.
        if (curSelected < 0 || curSelected >= colors.length) {
            curSelected = 1;
        }
        pieceSize = data.getPieceSize();
        offsetX = data.getOffsetX();
        offsetY = data.getOffsetY();
        synchronized (orders) {
            orders.clear();
            List<PosColor> saved = data.getOrders();
            if (saved != null) {
                orders.addAll(saved);
            }
        }
        onePieces = data.getOnePieces();
        // The blank counts as finished, so it is never picked as the selection.
        finished = new boolean[colors.length];
        finished[0] = true;
        for (int i = 1; i < colors.length; i++) {
            finished[i] = colorRemains[i] <= 0;
        }
        // A finished number leaves the palette, so a saved selection of one moves to the first
        // open number.
        if (finished[curSelected]) {
            // When every number is finished, the selection stays as it was.
            for (int i = 1; i < colors.length; i++) {
                if (!finished[i]) {
                    curSelected = i;
                    break;
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < colors.length; i++) {
            builder.append(i);
        }
        labels = builder.toString().toCharArray();

        grayBitmap = data.getGrayBitmap();
        // A missing gray bitmap, or one whose size does not match the grid, is drawn again from
        // the cells.
        if (grayBitmap == null || grayBitmap.getWidth() != columns || grayBitmap.getHeight() != rows) {
            grayBitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    if (pieces[r][c] != 0) {
                        grayBitmap.setPixel(c, r, onePieces[pieces[r][c]].getGrayColor());
                    }
                }
            }
        }
        // Fill and error layers are always rebuilt from the grids, one pixel per cell, so they
        // match fills and errors.
        fillBitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
        errorBitmap = Bitmap.createBitmap(columns, rows, Bitmap.Config.ARGB_8888);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (errors[r][c]) {
                    // A wrong cell shows the color of the number painted there, not its own.
                    fillBitmap.setPixel(c, r, colors[errorPieces[r][c]][0]);
                    errorBitmap.setPixel(c, r, ERROR_COLOR);
                } else if (fills[r][c]) {
                    fillBitmap.setPixel(c, r, colors[pieces[r][c]][0]);
                }
            }
        }
        return true;
    }

    /**
     * Accepts only a char or boolean grid of exactly rows x columns with no null row; null gives
     * false.
     */
    private static boolean isGrid(Object array, int rows, int columns) {
        if (array instanceof char[][]) {
            char[][] grid = (char[][]) array;
            if (grid.length != rows) return false;
            for (char[] row : grid) if (row == null || row.length != columns) return false;
            return true;
        }
        if (array instanceof boolean[][]) {
            boolean[][] grid = (boolean[][]) array;
            if (grid.length != rows) return false;
            for (boolean[] row : grid) if (row == null || row.length != columns) return false;
            return true;
        }
        return false;
    }

    /**
     * The current state, sharing the view's arrays; the order list is copied.
     */
    public ColorByNumberData getData() {
        List<PosColor> orderCopy;
        synchronized (orders) {
            orderCopy = new ArrayList<>(orders);
        }
        return new ColorByNumberData(rows, columns, pieces, rowLines, columnLines, colors, colorRemains,
                fills, errors, errorPieces, pieceSize, (int) offsetX, (int) offsetY, curSelected,
                orderCopy, remainNum, totalNum, errorNum, grayBitmap);
    }

    /**
     * Display color of each palette number; index 0 is the blank.
     */
    public int[] getColors() {
        // A fresh array; changing it does not affect the board.
        int[] result = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            result[i] = colors[i][0];
        }
        return result;
    }

    /**
     * Per palette number, whether every cell of it is filled right; the blank counts as finished.
     */
    public boolean[] getFinished() {
        // The live array, updated as numbers finish.
        return finished;
    }

    public int getCurSelected() {
        return curSelected;
    }

    public void onSelectedColor(char colorPos) {
        curSelected = colorPos;
        invalidate();
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getErrorNum() {
        return errorNum;
    }

    /**
     * The picture as played so far, fitted into width x height: the gray picture faintly under the
     * painted cells.
     */
    public Bitmap getFillBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Before data is loaded, an empty bitmap of the requested size is returned.
        if (!hasData) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha(76);
        ColorByNumberBitmapUtil.drawFit(canvas, grayBitmap, width, height, paint);
        ColorByNumberBitmapUtil.drawFit(canvas, fillBitmap, width, height, null);
        return bitmap;
    }

    // ---------------------------------------------------------------- play

    private void onTapPiece(int row, int column) {
        if (bombMode) {
            bomb(row, column);
        } else if (bucketMode) {
            bucket(row, column);
        } else {
            fillOne(row, column);
        }
    }

    private void fillOne(int row, int column) {
        // With no number selected, a tap does nothing.
        if (curSelected <= 0) {
            return;
        }
        char colorPos = (char) curSelected;
        int result = paint(row, column, colorPos);
        if (result == 0) {
            return;
        }
        // Wrong paints are recorded too, so the replay shows the mistakes and their corrections.
        addOrder(new PosColor((short) row, (short) column, colorPos));
        if (result > 0) {
            // The listener is called without a null check. onRelease clears it together with
            // hasData, and touches are ignored after that.
            listener.onFillPiece();
            checkFinish(colorPos);
        } else {
            listener.onVibration();
            listener.showMistake(errorNum);
        }
        afterPaint(false);
    }

    /**
     * Fills the 4-connected region of the touched cell's number with that number. The fill order
     * gets the touched cell with the start tag, the region's other cells with the bucket tag
     * (marked filled when they already were right) and the end tag on the last one.
     */
    private void bucket(int row, int column) {
        char piece = pieces[row][column];
        if (piece == 0) {
            return;
        }
        boolean[][] inRegion = new boolean[rows][columns];
        ArrayList<Seed> region = new ArrayList<>();
        Stack<Seed> stack = new Stack<>();
        stack.push(new Seed(row, column));
        inRegion[row][column] = true;
        boolean changes = false;
        while (!stack.isEmpty()) {
            Seed seed = stack.pop();
            region.add(seed);
            // A region whose cells are all right already changes nothing; it uses up no bucket and
            // records nothing.
            changes |= !isRight(seed.row, seed.column);
            pushSame(stack, inRegion, seed.row - 1, seed.column, piece);
            pushSame(stack, inRegion, seed.row + 1, seed.column, piece);
            pushSame(stack, inRegion, seed.row, seed.column - 1, piece);
            pushSame(stack, inRegion, seed.row, seed.column + 1, piece);
        }
        if (!changes) {
            return;
        }
        ArrayList<PosColor> run = new ArrayList<>();
        for (Seed seed : region) {
            run.add(new PosColor((short) seed.row, (short) seed.column, piece, PosColor.TAG_BUCKET,
                    isRight(seed.row, seed.column)));
        }
        run.get(0).setStartTag();
        // For a one-cell region, a second entry for the same cell carries the end tag, so every
        // run holds both tags.
        if (run.size() == 1) {
            run.add(new PosColor((short) row, (short) column, piece, PosColor.TAG_BUCKET_END));
        } else {
            run.get(run.size() - 1).setEndTag();
        }
        // Painting happens after the run is built, so the run's filled flags show the cells' state
        // before the bucket.
        for (Seed seed : region) {
            paint(seed.row, seed.column, piece);
        }
        // The whole run is added under one lock, so a copy never holds half a bucket.
        synchronized (orders) {
            orders.addAll(run);
        }
        listener.subBucketNum();
        listener.onFillPiece();
        checkFinish(piece);
        afterPaint(true);
    }

    private void pushSame(Stack<Seed> stack, boolean[][] inRegion, int row, int column, char piece) {
        if (row >= 0 && row < rows && column >= 0 && column < columns && !inRegion[row][column]
                && pieces[row][column] == piece) {
            inRegion[row][column] = true;
            stack.push(new Seed(row, column));
        }
    }

    /**
     * Fills every numbered cell within BOMB_RADIUS of the touched cell with its right number.
     */
    private void bomb(int row, int column) {
        boolean[] touched = new boolean[colors.length];
        boolean changes = false;
        // The square is clipped at the picture's edges. A touch at (0,0) covers only the 3 x 3
        // corner cells.
        for (int r = Math.max(0, row - BOMB_RADIUS); r <= Math.min(rows - 1, row + BOMB_RADIUS); r++) {
            for (int c = Math.max(0, column - BOMB_RADIUS); c <= Math.min(columns - 1, column + BOMB_RADIUS); c++) {
                char piece = pieces[r][c];
                // Each cell gets its own number; blank cells and cells already right return 0 and
                // are not recorded.
                if (paint(r, c, piece) > 0) {
                    addOrder(new PosColor((short) r, (short) c, piece));
                    touched[piece] = true;
                    changes = true;
                }
            }
        }
        if (!changes) {
            return;
        }
        listener.subBombNum();
        listener.onFillPiece();
        // Starts at 1; the blank is never checked for finishing.
        for (int i = 1; i < touched.length; i++) {
            if (touched[i]) {
                checkFinish((char) i);
            }
        }
        afterPaint(true);
    }

    private boolean isRight(int row, int column) {
        return fills[row][column] && !errors[row][column];
    }

    /**
     * Paints one cell with a number. Returns 1 when the cell turned right, -1 when it now shows a
     * wrong number, 0 when nothing changed (blank cell, already right, or the same wrong number).
     */
    private int paint(int row, int column, char colorPos) {
        char piece = pieces[row][column];
        // Blank cells and cells already right never change, and number 0 never paints.
        if (piece == 0 || colorPos == 0 || isRight(row, column)) {
            return 0;
        }
        if (piece == colorPos) {
            // The right number over a wrong one clears the error and lowers the error count.
            if (errors[row][column]) {
                errors[row][column] = false;
                errorPieces[row][column] = 0;
                errorNum--;
                errorBitmap.setPixel(column, row, Color.TRANSPARENT);
                if (errorNum == 0) {
                    listener.hideMistake();
                }
            }
            fills[row][column] = true;
            remainNum--;
            colorRemains[piece]--;
            onePieces[piece].subtractRemainNum();
            fillBitmap.setPixel(column, row, colors[piece][0]);
            invalidate();
            return 1;
        }
        // The same wrong number again changes nothing and adds no second record.
        if (errors[row][column] && errorPieces[row][column] == colorPos) {
            return 0;
        }
        // A wrong number over a different wrong number keeps the error count unchanged.
        if (!errors[row][column]) {
            errors[row][column] = true;
            errorNum++;
        }
        // fills is set for wrong cells too; isRight needs fills without errors.
        fills[row][column] = true;
        errorPieces[row][column] = colorPos;
        fillBitmap.setPixel(column, row, colors[colorPos][0]);
        errorBitmap.setPixel(column, row, ERROR_COLOR);
        invalidate();
        return -1;
    }

    private void addOrder(PosColor posColor) {
        synchronized (orders) {
            orders.add(posColor);
        }
    }

    private void checkFinish(char colorPos) {
        // A number finishes at most once; OnePiece decides when.
        if (!finished[colorPos] && onePieces[colorPos].notifyFinish()) {
            finished[colorPos] = true;
            listener.onCharFillFinish(colorPos);
        }
    }

    /**
     * Reports the remaining count (0 finishes the picture) and asks for an auto-save after a tool
     * use or every AUTO_SAVE_STEP paints; a finished picture is saved by its host instead.
     */
    private void afterPaint(boolean toolUsed) {
        listener.showRemain(remainNum);
        paintsSinceSave++;
        // The paint that finishes the picture never auto-saves. The counter keeps rising while
        // remainNum is 0 and resets only when a save is asked for.
        if (remainNum > 0 && (toolUsed || paintsSinceSave >= AUTO_SAVE_STEP)) {
            paintsSinceSave = 0;
            listener.autoSave();
        }
    }

    // ---------------------------------------------------------------- view port

    /**
     * The cell under a view point as {row, column}, or null outside the picture.
     */
    private int[] cellAt(float x, float y) {
        if (!hasData || pieceSize <= 0) {
            return null;
        }
        // Example: x 130, offsetX 10, pieceSize 40 gives column 3.0, cell 3.
        float column = (x - offsetX) / pieceSize;
        float row = (y - offsetY) / pieceSize;
        // Checked as floats, because casting -0.5 to int would give 0 and land a touch just
        // outside on the first cell.
        if (column < 0 || row < 0 || column >= columns || row >= rows) {
            return null;
        }
        return new int[]{(int) row, (int) column};
    }

    /**
     * Sizes the cells so the whole picture fits above the bottom offset; a saved zoom that still
     * fits the new limits is kept.
     */
    public void initBaseSize() {
        if (!hasData || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A cell size at the old fit size (within 0.1% for float error) counts as fitted and is
        // fitted again to the new size.
        boolean wasFit = baseSize > 0 && pieceSize <= baseSize * 1.001f;
        // Example: a 1080 x 1600 view with a 200 px banner and a 100 x 50 grid gives min(10.8, 28)
        // = 10.8 px.
        baseSize = Math.min((float) getWidth() / columns, (float) visibleHeight() / rows);
        maxSize = Math.max(baseSize * 2, MAX_PIECE_DP * getResources().getDisplayMetrics().density);
        // A new board's cell size of 0 is below baseSize, so it always gets fitted here.
        if (wasFit || pieceSize < baseSize || pieceSize > maxSize) {
            zoom();
        } else {
            onTransformChanged();
        }
    }

    /**
     * Zooms out to show the whole picture, centered above the bottom offset.
     */
    public void zoom() {
        if (baseSize <= 0) {
            return;
        }
        pieceSize = baseSize;
        offsetX = (getWidth() - columns * pieceSize) / 2;
        offsetY = (visibleHeight() - rows * pieceSize) / 2;
        onTransformChanged();
    }

    /**
     * size is the height at the bottom covered by a banner; with needReset the cell size and
     * position are fitted again.
     */
    public void resetVisibleRect(int size, boolean needReset) {
        bottomOffset = size;
        if (needReset) {
            initBaseSize();
        }
    }

    private int visibleHeight() {
        // At least 1, so the fitting and clamping sizes never go to zero or below.
        return Math.max(1, getHeight() - bottomOffset);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (baseSize <= 0) {
            return;
        }
        // Zoom stays between the fitted size and maxSize.
        float size = Math.max(baseSize, Math.min(maxSize, pieceSize * factor));
        // Keeps the cell under the focus in place. Example: focus 500, offset 100, size 10 to 20
        // gives offset -300, and the cell stays 40.
        offsetX = focusX - (focusX - offsetX) * size / pieceSize;
        offsetY = focusY - (focusY - offsetY) * size / pieceSize;
        pieceSize = size;
        onTransformChanged();
    }

    /**
     * Keeps the picture on screen (centered on an axis where it is smaller than the view) and
     * reports the visible cells to the thumbnail: rows first, then columns, with alpha 0 while
     * the whole picture is in view.
     */
    private void onTransformChanged() {
        float width = columns * pieceSize;
        float height = rows * pieceSize;
        // A picture wider than the view can pan only until an edge reaches the view's edge, so no
        // gap opens beside it.
        offsetX = width <= getWidth() ? (getWidth() - width) / 2 : Math.max(getWidth() - width, Math.min(0, offsetX));
        offsetY = height <= visibleHeight() ? (visibleHeight() - height) / 2
                : Math.max(visibleHeight() - height, Math.min(0, offsetY));
        if (thumbnailListener != null) {
            float startRow = Math.max(0, -offsetY / pieceSize);
            // Measured against the visible height, so rows under the banner count as out of view.
            float endRow = Math.min(rows, (visibleHeight() - offsetY) / pieceSize);
            float startColumn = Math.max(0, -offsetX / pieceSize);
            float endColumn = Math.min(columns, (getWidth() - offsetX) / pieceSize);
            boolean whole = startRow <= 0 && startColumn <= 0 && endRow >= rows && endColumn >= columns;
            thumbnailListener.onUpdate(startRow, endRow, startColumn, endColumn, whole ? 0 : 255);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture, or keeps a user zoom that is still in range.
        initBaseSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before data and a layout exist, touches are left to other views.
        if (!hasData || pieceSize <= 0) {
            return false;
        }
        // The scale detector runs first, so isInProgress is already current when onScroll checks
        // it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData || pieceSize <= 0) {
            return;
        }
        // The whole bitmap is the source: one pixel per cell, stretched to pieceSize.
        srcRect.set(0, 0, columns, rows);
        dstRect.set(offsetX, offsetY, offsetX + columns * pieceSize, offsetY + rows * pieceSize);
        // Order matters: faint gray first, then the painted cells, then the error tint on top.
        canvas.drawBitmap(grayBitmap, srcRect, dstRect, grayPaint);
        canvas.drawBitmap(fillBitmap, srcRect, dstRect, bitmapPaint);
        canvas.drawBitmap(errorBitmap, srcRect, dstRect, bitmapPaint);
        // Cell details only once the cells are big enough to read, which also bounds the loop.
        if (pieceSize < DETAIL_PIECE_DP * getResources().getDisplayMetrics().density) {
            return;
        }
        int r0 = Math.max(0, (int) (-offsetY / pieceSize));
        // Rows under the banner are still drawn, which is why getHeight is used here and not
        // visibleHeight.
        int r1 = Math.min(rows - 1, (int) ((getHeight() - offsetY) / pieceSize));
        int c0 = Math.max(0, (int) (-offsetX / pieceSize));
        int c1 = Math.min(columns - 1, (int) ((getWidth() - offsetX) / pieceSize));
        textPaint.setTextSize(pieceSize * 0.5f);
        // ascent is negative, so this shifts the baseline down to centre the number vertically.
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int r = r0; r <= r1; r++) {
            float top = offsetY + r * pieceSize;
            for (int c = c0; c <= c1; c++) {
                char piece = pieces[r][c];
                if (piece == 0) {
                    continue;
                }
                float left = offsetX + c * pieceSize;
                // A right cell shows only its color and its region outline.
                if (!isRight(r, c)) {
                    if (piece == curSelected) {
                        canvas.drawRect(left, top, left + pieceSize, top + pieceSize, selectPaint);
                    }
                    // Only the top and left edges are drawn; the next cell's own lines close the
                    // grid.
                    canvas.drawLine(left, top, left + pieceSize, top, linePaint);
                    canvas.drawLine(left, top, left, top + pieceSize, linePaint);
                    OnePiece onePiece = onePieces[piece];
                    textPaint.setColor(errors[r][c] ? Color.RED : 0xFF424242);
                    canvas.drawText(labels, onePiece.getCharIndex(), onePiece.getCharCount(),
                            left + pieceSize / 2, top + pieceSize / 2 + textOffset, textPaint);
                }
                if (rowLines[0][r][c]) canvas.drawLine(left, top, left + pieceSize, top, outlinePaint);
                if (rowLines[1][r][c]) canvas.drawLine(left, top + pieceSize, left + pieceSize, top + pieceSize, outlinePaint);
                if (columnLines[0][r][c]) canvas.drawLine(left, top, left, top + pieceSize, outlinePaint);
                if (columnLines[1][r][c]) canvas.drawLine(left + pieceSize, top, left + pieceSize, top + pieceSize, outlinePaint);
            }
        }
    }

    /**
     * Drops the board and its bitmaps; the view draws nothing afterwards.
     */
    public void onRelease() {
        // Cleared first, so draws and touches stop before the bitmaps are recycled.
        hasData = false;
        listener = null;
        thumbnailListener = null;
        if (fillBitmap != null) {
            fillBitmap.recycle();
        }
        if (errorBitmap != null) {
            errorBitmap.recycle();
        }
    }
}
