/*
 * Runs a zoomable, pannable puzzle board made of numbered pieces read from an SVG-based JSON file.
 * readFileData parses the file on a background subscription and posts each result through sendMsg;
 * HandlerCallback copies the results into the view's fields on the Handler's thread, and the
 * READ_FINISH message, posted last, sets the piece count that enables drawing. Merged pieces are
 * drawn filled, either from a cached bitmap or as vector paths, while unmerged pieces are drawn as
 * black outlines with digit labels. Touch goes to FullDispatchEvent, which reports scale and
 * offset back through setTouchValue; that rebuilds mPolyMatrix, which every draw helper uses.
 * ValueAnimators for hints, flashes, merges and completion write progress fields that onDraw
 * reads. The listener given to setOnGestureListener is called without null checks from loading,
 * touch and merge paths, so it must be set before any of them run.
 */
package com.ixtafen.poly.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.ixtafen.poly.constant.GameConstant;
import com.zaldelia.utils.event.FullDispatchEvent;
import com.zaldelia.utils.event.FullEventDetector;
import com.ixtafen.poly.model.PolyPlayData;
import com.ixtafen.poly.util.PolyCalUtil;
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;
import com.ixtafen.polyart.R;
import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.PointInPolygon;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.SystemUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyPlayView extends View {

    /**
     * Added to each digit cell's width, with half of it added to the draw x, so at zero the digits
     * of a label sit edge to edge.
     */
    private static final float TEXT_SPACE = 0;                   //序号文本多个时中间间距
    /**
     * RGB value without alpha; CalculationUtils.setColorAlpha adds the alpha before the flash fill
     * and the hint outline and rings are drawn.
     */
    private static final int FLASH_COLOR = 0xFFC800;
    /**
     * Lower zoom bound passed to setScaleConfig; the upper bound comes from the largest label
     * scale in the MAX_SCALE message.
     */
    private static final float SCALE_MIN = 1.0f;                 //游戏里的最小缩放限制
    /**
     * Message codes posted by sendMsg and matched in HandlerCallback; the code only needs them to
     * be distinct.
     */
    private static final int HANDLER_MSG_TEXT_INFO = 1013;
    private static final int HANDLER_MSG_UN_MERGE_PATH = 1012;
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;
    private static final int HANDLER_MSG_WHAT_OFFSET = 1006;
    private static final int HANDLER_MSG_WHAT_MERGE_POINTS = 1005;
    private static final int HANDLER_MSG_WHAT_MAX_SCALE = 1003;
    private static final int HANDLER_MSG_WHAT_DRAW_LINES_ARR = 1008;
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;
    private static final int HANDLER_MSG_GAME_RECT = 1014;
    /**
     * Starting value of mUseSysCanvasScale, used until the MAX_SCALE message replaces it.
     */
    private static final float USE_SYS_CANVAS_SCALE = 1000f;                 //当度小于这个值的时候始终使用原来的方式
    /**
     * Pre-Lollipop devices use a bitmap cache for outlines, a transparent merge cache, bitmap
     * scale 1 and no merge shimmer.
     */
    private static final boolean isLowDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    /**
     * True from API 28 up, which selects the bitmap-based merge shimmer (startMergeSingleAnimP and
     * drawMergeAnimBitmap) over the saveLayer version drawn in drawMergeFlashAnim.
     */
    private static final boolean isSdkMoreO = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    /**
     * Opaque fill used by drawTipAreaPath for the neighbourhood highlight.
     */
    private static final int TIP_AREA_COLOR = CalculationUtils.setColorAlpha(0xE7E7E7, 255);
    private static final float DONE_MIN_ALPHA = 0.38f;
    private static final float DONE_MAX_ALPHA = 0.2f;
    /**
     * Filled from dp values in initConfig; the ratio TEXT_MAX_SIZE / TEXT_MIN_SIZE (about 16) sets
     * how far a piece must be zoomed before its label reaches full size.
     */
    private float TEXT_MAX_SIZE;
    private float TEXT_MIN_SIZE;
    private float FALL_POINT_MIN_SIZE;
    /**
     * Resolution multiplier of mMergeBitmap, 1, 2 or 3. Field initialisers run after the View
     * super constructor, so getContext() already works here.
     */
    private final float BITMAP_SCALE_SIZE = isLowDevice ? 1 : getBitmapScale();

    /**
     * Animated from 0 to 255 by transformBy and subtracted from the label alpha while
     * isDrawShareState is set, fading labels out.
     */
    private int mIndexAlpha = 0;

    /**
     * Base outline width in pixels; getStrokeWidth widens it with zoom.
     */
    private float mPaintWidth = ScreenUtils.dip2px(0.6f);
    /**
     * Zoom level under which onDraw shows the cached merge bitmap; above it merged pieces are
     * drawn as paths so they stay sharp.
     */
    private float mUseSysCanvasScale = USE_SYS_CANVAS_SCALE;
    /**
     * Offscreen image of every merged fill at view size times BITMAP_SCALE_SIZE, rebuilt only by
     * invalidateDraw(true).
     */
    private Bitmap mMergeBitmap;
    /**
     * Ten cells indexed by digit 0 to 9, rendered once per load and shared by every
     * TextBitmapInfo.
     */
    private Bitmap[] mBitmapTexts;
    /**
     * Low-device cache of the unmerged outlines, drawn under everything else in onDraw.
     */
    private Bitmap mBitmapLine;
    /**
     * Piece-sized shimmer frame redrawn on each update of startMergeSingleAnimP.
     */
    private Bitmap mMergeAnimBitmap;                    //进行合拼动画显示的bitmap
    /**
     * Maps board coordinates (already fitted to the view when parsed) to screen: scale by mScale
     * about the origin, then translate by the offsets.
     */
    private Matrix mPolyMatrix;
    /**
     * Reused for two jobs, rendering into the cache at BITMAP_SCALE_SIZE and drawing the cache at
     * mScale / BITMAP_SCALE_SIZE, so each user sets it fully first.
     */
    private Matrix mSingleMatrix;
    private float mScale = 1;
    private float mOffsetX = 0;
    private float mOffsetY = 0;

    /**
     * Merge animation progress, 0 to 2 while running; -100 marks it idle.
     */
    private float mMergeAnimIndex = -100;                            //合并时开始之前的动画
    /**
     * Hint ring progress, 0 to 2 while running; -1 tells drawTipRippleAnim to draw the outline
     * without rings.
     */
    private float mTipAnimIndex = 0;                                 //合并时提示动画
    /**
     * Cleared during clueMoveFragmentAnim so the zoom it drives is not echoed to onScaleChange on
     * every frame.
     */
    private boolean isFeedbackScale = true;//反馈当前的缩放

    private float mWidth;
    private float mHeight;
    /**
     * Pieces keyed by position. Insertion order is the parse order and sets the order of drawing,
     * cheat filling and the refill queue.
     */
    private Map<Integer, SvgBaseBean> mPointsMap;                                      //路径集合
    /**
     * Used as a set of merged keys; each key maps to itself.
     */
    private Map<Integer, Integer> mMergeMap;
    /**
     * Per-piece white shade for the completion sweep, kept so a piece does not flicker between
     * frames; cleared when the sweep ends.
     */
    private Map<Integer, Integer> mDoneColorMap;
    private OnCompletePolyListener mListener;
    /**
     * Shuffled queue of unmerged pieces not yet handed to the listener's list, filled by
     * refreshAllPoint and drained by addNextPoint.
     */
    private List<SvgBaseBean> mPointsList;
    /**
     * Four floats per edge (x1, y1, x2, y2) for every unmerged polygon piece, in board
     * coordinates, mapped to screen on each frame.
     */
    private float[] mDrawUnMergeLines;
    /**
     * Total piece count, set on READ_FINISH; while it is zero onDraw draws nothing and isComplete
     * is false.
     */
    private int mPointsSize;

    /**
     * Alpha of the hint flash; swings between 40 and 200 and goes back to 200 when the flash ends.
     */
    private int mFlashAlpha = 200;                                        //提示闪烁效果
    /**
     * Most pieces the listener's list should hold at once.
     */
    private int mListMaxVisible = 4;
    /**
     * Wraps mMergeBitmap; stays null until createBitmap runs, and until then invalidateDraw(true)
     * has no cache to rebuild.
     */
    private Canvas mMergeCanvas;
    private Canvas mCanvasLine;
    private Paint mBitmapPaint;
    private int mDoneAnimIndex = 0;
    private boolean isFlashAnim = false;
    private boolean isDoneAnim = false;
    /**
     * Set when transformBy starts so labels fade with mIndexAlpha; only resetValue clears it.
     */
    private boolean isDrawShareState = false;
    /**
     * Forces onDraw to use the cached merge bitmap while merge or reset animations run.
     */
    private boolean isUseBitmapDraw = false;

    //滑动相关
    private int mFocusPosition = -1;        //当前点中的点
    /**
     * Piece playing the merge animation; -1 when none.
     */
    private int mCurMergePosition = -1;     //这个点在进行停靠动画
    /**
     * Bounds on how many neighbours showTipAreaPath highlights; set by initTipMinBlocks from the
     * piece count.
     */
    private int mTipMinBlocks = 0;
    private int mTipMaxBlocks = 0;
    /**
     * Piece being hinted; -1 when none. The flash and hint animators cancel themselves when it
     * returns to -1.
     */
    private int mCurTipKey = -1;              //提示的key
    /**
     * Part of the view above the top of mBottomHideRectF; used to fit the board on load and to
     * skip labels outside it.
     */
    private RectF mScreenVisibleRectF;        //可视区域
    /**
     * Whole view bounds; inScreen tests transformed shapes against it.
     */
    private RectF mScreenRectF;
    private FullDispatchEvent mFullDispatchEvent;
    /**
     * Keys to highlight, nearest neighbours first and the hinted piece last.
     */
    private List<Integer> mTipPathList;                     //key的集合
    /**
     * Outlines of unmerged pieces that are not polygon type, stroked as paths instead of lines.
     */
    private List<Path> mUnMergePath;
    /**
     * Pending cache allocation, kept so a newer layout can cancel it before the 50 ms delay ends.
     */
    private Runnable mBitmapRunnable;
    private ValueAnimator mMergeAnim;
    private ValueAnimator mClueAnim;
    private ValueAnimator mFlashAnim;
    /**
     * Only its top is read, as the bottom edge of the visible area.
     */
    private RectF mBottomHideRectF;
    private Handler mHandler;
    /**
     * Load subscriptions, disposed in destroy.
     */
    private List<Disposable> mDisposable = new ArrayList<>();
    /**
     * Board rectangle in view pixels after fitting boxSize, truncated to ints.
     */
    private Rect mRectGameContent = new Rect();
    /**
     * Turns on bitmap filtering for scaled cache and digit drawing.
     */
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    /**
     * DST_IN keeps existing pixels only where the next source is opaque; used to clip shimmer
     * stripes to a piece's shape.
     */
    private Xfermode mPorterDuff = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public PolyPlayView(Context context) {
        super(context);
        init(context);
    }

    public PolyPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PolyPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor. The Handler binds to the looper of the constructing thread, and
     * the collections and paint built here are used by every later method.
     */
    private void init(Context context) {
        setId(R.id.poly_play_view);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mHandler = new Handler(new HandlerCallback());
        initConfig();
        createObject();
        createPaint();
        initListener();
    }

    /**
     * Converts dp to pixels once per instance.
     */
    private void initConfig() {
        TEXT_MAX_SIZE = ScreenUtils.dip2px(16f);
        TEXT_MIN_SIZE = ScreenUtils.dip2px(1f);
        FALL_POINT_MIN_SIZE = ScreenUtils.dip2px(70f);
        mPaintWidth = ScreenUtils.dip2px(0.6f);
    }

    /**
     * Single-finger moves and pinches both report the detector's resulting total scale and offset,
     * which go through setTouchValue before the detector's default handling.
     */
    private void initListener() {
        mFullDispatchEvent = new FullDispatchEvent(new FullEventDetector() {
            @Override
            public boolean onSingleMove(float resultScale, float offsetX, float offsetY) {
                setTouchValue(resultScale, offsetX, offsetY);
                return super.onSingleMove(resultScale, offsetX, offsetY);
            }

            @Override
            public boolean onScaleAndMove(float resultScale, float offsetX, float offsetY) {
                setTouchValue(resultScale, offsetX, offsetY);
                return super.onScaleAndMove(resultScale, offsetX, offsetY);
            }
        });
    }


    public Map<Integer, SvgBaseBean> getPointMap() {
        return mPointsMap;
    }

    public Map<Integer, Integer> getMergeMap() {
        return mMergeMap;
    }

    public List<Integer> getTipPathList() {
        return mTipPathList;
    }

    /**
     * Returns 2 when the system reports low memory. Otherwise, when total memory in GB is known,
     * returns 3 from 2 GB up and 2 below. When it is unknown (-1), returns 3 if getMaxMemory() /
     * 128 is above 2, for example 384 gives 3.0, so 3.
     */
    public float getBitmapScale() {
        if (SystemUtils.isLowMemory(getContext())) {
            return 2;
        } else {
            float devTotalMemory_G = SystemUtils.getDevTotalMemory_G(getContext());
            if (devTotalMemory_G != -1) {
                return (devTotalMemory_G >= 3 || devTotalMemory_G >= 2) ? 3 : 2;
            } else {
                float maxMemory = SystemUtils.getMaxMemory();
                return maxMemory / 128f > 2 ? 3 : 2;
            }

        }
    }

    /**
     * Under 50 pieces: 5 and 15; 50 to 99: 8 and 20; 100 or more: 8 and 30. With 40 pieces
     * showTipAreaPath needs more than 3 neighbours and stops after 14.
     */
    private void initTipMinBlocks() {
        mTipMinBlocks = mPointsSize < 50 ? 5 : 8;
        mTipMaxBlocks = mPointsSize < 50 ? 15 : (mPointsSize < 100 ? 20 : 30);
    }

    /**
     * For example 30 merged out of 120 gives 0.25; the zero check avoids dividing by zero before a
     * load finishes.
     */
    public float getGameProgress() {
        if (mPointsSize > 0) {
            return mMergeMap.size() * 1f / mPointsSize;
        }
        return 0f;
    }

    public int getPolyCount() {
        return mPointsSize;
    }

    public Rect getRectGameContent() {
        return mRectGameContent;
    }


    /**
     * Returns the view to its unloaded state; resetOffset makes the next gesture start from scale
     * 1 and no offset.
     */
    private void resetValue() {
        mPaintWidth = ScreenUtils.dip2px(0.6f);
        mBitmapPaint.setStrokeWidth(mPaintWidth);
        mBitmapPaint.setTextSize(TEXT_MIN_SIZE);
        mFocusPosition = -1;
        mPointsSize = 0;
        mCurMergePosition = -1;
        isDrawShareState = false;
        mScale = 1;
        mOffsetX = 0;
        mOffsetY = 0;
        mFullDispatchEvent.resetOffset(1, 0, 0);
        mPointsMap.clear();
        mMergeMap.clear();
        mUnMergePath.clear();
        mTextInfoMap.clear();
        mTipPathList.clear();
    }

    /**
     * Ten digit slots, one per decimal digit, filled by readFileData.
     */
    private void createObject() {
        mMergeMap = new LinkedHashMap<>();
        mPointsMap = new LinkedHashMap<>();
        mDoneColorMap = new LinkedHashMap<>();
        mTextInfoMap = new Hashtable<>();
        mTipPathList = new ArrayList<>();
        mUnMergePath = new ArrayList<>();
        mPointsList = new ArrayList<>();

        mPolyMatrix = new Matrix();
        mSingleMatrix = new Matrix();
        mScreenVisibleRectF = new RectF();
        mScreenRectF = new RectF();
        mBottomHideRectF = new RectF();
        mBitmapTexts = new Bitmap[10];
    }

    /**
     * The one Paint shared by all draw helpers; each helper sets the style, colour, shader or
     * stroke it needs and most restore what they changed.
     */
    private void createPaint() {
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(Color.BLACK);
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setTextAlign(Paint.Align.CENTER);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mPaintWidth = ScreenUtils.dip2px(0.6f);
        mBitmapPaint.setStrokeWidth(mPaintWidth);
        mBitmapPaint.setTextSize(TEXT_MIN_SIZE);
    }

    /**
     * 作弊模式
     */
    public void cheatingMode(final int residualCount) {
        // Marks all but residualCount pieces as merged, taking keys in mPointsMap order. With 100
        // pieces and residualCount 3, 97 are merged. The size check runs after each insert, so at
        // least one piece is merged even when residualCount is not below the piece count.
        new RxJavaCreate<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) {

                final Map<Integer, Integer> map = new Hashtable<>();
                for (int integer : mPointsMap.keySet()) {
                    map.put(integer, integer);
                    if (map.size() >= mPointsSize - residualCount) {
                        break;
                    }
                }
                // Three values are emitted, each told apart by type in onNext: the merge map, the
                // line array and the path list.
                e.onNext(map);
                e.onNext(getUnMergeLines(mPointsMap, map));
                e.onNext(getUnMergePath(mPointsMap, map));
                e.onComplete();
            }

            @Override
            public void onComplete() {
                // Refills the list and rebuilds the merge cache because mMergeMap changed.
                super.onComplete();
                refreshAllPoint();
                invalidateDraw(true);
            }

            @Override
            public void onNext(Object o) {

                // Dispatch by runtime type; a float[] is neither a Map nor a List, so the branch
                // order does not matter.
                if (o instanceof Map) {
                    mMergeMap.clear();
                    mMergeMap.putAll((Map<Integer, Integer>) o);
                } else if (o instanceof float[]) {
                    mDrawUnMergeLines = (float[]) o;
                } else if (o instanceof List) {
                    mUnMergePath.clear();
                    mUnMergePath.addAll((List) o);
                }
            }
        };
    }

    public void setListMaxVisible(int mListMaxVisible) {
        this.mListMaxVisible = mListMaxVisible;
    }

    /**
     * Queues every unmerged piece in random order, hands up to mListMaxVisible of them to the
     * listener and keeps the rest for addNextPoint. With 20 unmerged and a limit of 4, 4 are sent
     * and 16 stay queued.
     */
    private void refreshAllPoint() {
        mPointsList.clear();
        for (Integer integer : mPointsMap.keySet()) {
            if (!mMergeMap.containsKey(integer)) {
                mPointsList.add(mPointsMap.get(integer));
            }
        }

        // Once every piece is merged nothing is sent and the listener is not called.
        if (mPointsList.size() > 0) {
            Collections.shuffle(mPointsList);
            List<SvgBaseBean> svgPathBeanArrayList = new ArrayList<>(mPointsList.subList(0, Math.min(mPointsList.size(), mListMaxVisible)));
            mPointsList.removeAll(svgPathBeanArrayList);
            mListener.onRefreshScreenPoint(svgPathBeanArrayList);
        }
    }


    /**
     * Keeps unmerged pieces whose type is non-empty and not "xpg". This is the exact complement of
     * the filter in getUnMergeLines, so each unmerged non-null piece is drawn by exactly one of
     * the two.
     */
    private List<Path> getUnMergePath(Map<Integer, SvgBaseBean> allMap, Map<Integer, Integer> mergeMap) {
        List<Path> list = new ArrayList<>();
        for (Integer integer : allMap.keySet()) {
            if (!mergeMap.containsKey(integer)) {
                SvgBaseBean baseBean = allMap.get(integer);
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getSvgType()) && !"xpg".equals(baseBean.getSvgType())) {
                    list.add(baseBean.getPath());
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private float[] getUnMergeLines(Map<Integer, SvgBaseBean> allMap, Map<Integer, Integer> mergeMap) {
        List<PointLine> pointLineList = new ArrayList<>();
        for (Integer integer : allMap.keySet()) {
            if (!mergeMap.containsKey(integer)) {
                SvgBaseBean baseBean = allMap.get(integer);
                if (baseBean != null && (TextUtils.isEmpty(baseBean.getSvgType()) || "xpg".equals(baseBean.getSvgType()))) {
                    pointLineList.addAll(((SvgPolygonBean) baseBean).getLineList());
                }
            }
        }

        int index = 0;
        // Four floats per edge, so shifting left by 2 multiplies by 4: 3 edges give 12 floats.
        float[] floats = new float[pointLineList.size() << 2];
        for (PointLine pointLine : pointLineList) {
            floats[index << 2] = pointLine.point1.x;      //start1
            floats[(index << 2) + 1] = pointLine.point1.y;      //start2
            floats[(index << 2) + 2] = pointLine.point2.x;      //end1
            floats[(index << 2) + 3] = pointLine.point2.y;      //end2
            index++;
        }

        return floats;
    }

    /**
     * Label text to digit bitmaps, filled by the TEXT_INFO message and read by
     * drawUnMergePathText.
     */
    private Map<String, TextBitmapInfo> mTextInfoMap;

    public void readFileData(final String jsonPath, final PolyPlayData polyPlayData) {
        new RxJavaCreate<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                // The work happens inside subscribe; results reach the fields only through
                // sendMsg, so the Handler's thread sees them in posting order: points, merges,
                // offset, lines, paths, max scale, text info, then READ_FINISH.
                String data = FileUtils.readFile(jsonPath);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A file without "svg" posts nothing, so READ_FINISH never arrives and the
                    // view stays empty.
                    if (jsonObject.has("svg")) {
                        Matrix matrix = new Matrix();
                        // boxSize (default 500 x 500) is fitted into the visible area, or the
                        // whole view when that area is still empty. Without boxSize the matrix
                        // stays identity and mRectGameContent keeps its old value.
                        if (jsonObject.has("boxSize")) {
                            float[] boxSize = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"), 500f, 500f);
                            MatrixUtils.setAdapterMatrix(matrix, boxSize, mScreenVisibleRectF.isEmpty() ? mWidth : mScreenVisibleRectF.width(), mScreenVisibleRectF.isEmpty() ? mHeight : mScreenVisibleRectF.height());

                            RectF gameRectF = new RectF();
                            float w = boxSize[0];
                            float h = boxSize[1];
                            gameRectF.set(0, 0, w, h);
                            matrix.mapRect(gameRectF);
                            sendMsg(HANDLER_MSG_GAME_RECT, gameRectF);
                        }
                        // The version selects the parser and the label sizing: 1 fits text inside
                        // the polygon shape, 2 uses each piece's text width.
                        int version = jsonObject.getInt("version");
                        Map<Integer, SvgBaseBean> pointsMap = SvgParserUtils.parserSvg(version, jsonObject.getString("svg"), matrix);
                        sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, pointsMap);

                        // With saved progress, parserPlayData posts the merged keys and an OFFSET
                        // message; without it only the OFFSET message is posted.
                        Map<Integer, Integer> map = null;
                        if (polyPlayData != null) {
                            map = parserPlayData(pointsMap, polyPlayData);
                        } else {
                            float[] floats = new float[]{1, 0, 0};
                            sendMsg(HANDLER_MSG_WHAT_OFFSET, floats);
                        }

                        // A missing merge map means nothing is merged.
                        if (map == null) {
                            map = new Hashtable<>();
                        }


                        // Built from the local maps, so the Handler's thread receives ready-made
                        // arrays instead of computing them.
                        float[] drawUnMergeLines = getUnMergeLines(pointsMap, map);
                        sendMsg(HANDLER_MSG_WHAT_DRAW_LINES_ARR, drawUnMergeLines);

                        List<Path> unMergePaths = getUnMergePath(pointsMap, map);
                        sendMsg(HANDLER_MSG_UN_MERGE_PATH, unMergePaths);

                        // Digits are rendered at TEXT_MAX_SIZE and only ever scaled down when
                        // drawn, keeping them crisp.
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(TEXT_MAX_SIZE);

                        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

                        BitmapUtils.recycle();
                        // Every cell gets the width measured for "0" plus TEXT_SPACE, and the
                        // height from ascent to descent.
                        int bitmapWidth = (int) (paint.measureText(String.valueOf(0)) + TEXT_SPACE);
                        int bitmapHeight = fontMetricsInt.descent - fontMetricsInt.ascent;

                        Bitmap.Config config = isLowDevice ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_8888;

                        // One bitmap per digit, centred horizontally at half the width and
                        // vertically through getTextBaselineY.
                        for (int i = 0; i < mBitmapTexts.length; i++) {
                            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
                            mBitmapTexts[i] = bitmap;
                            Canvas canvas = new Canvas(bitmap);

                            canvas.drawText(String.valueOf(i), TEXT_SPACE / 2 + bitmapWidth / 2f, PolyCalUtil.INSTANCE.getTextBaselineY(paint, bitmapHeight / 2f), paint);
                        }

                        Map<String, TextBitmapInfo> textInfoMap = new Hashtable<>();
                        // Version 1 measures at TEXT_MAX_SIZE and version 2 at TEXT_MIN_SIZE; each
                        // overload of setDisplayTextMinScale expects its text width at that size.
                        paint.setTextSize(version == 1 ? TEXT_MAX_SIZE : TEXT_MIN_SIZE);
                        //记录多边形的代号
                        float maxScale = 2;
                        // Holds the scale returned for the current piece; maxScale starts at 2 and
                        // keeps the largest one. A version other than 1 or 2 leaves the previous
                        // value.
                        float offsetX = 0;
                        for (SvgBaseBean bean : pointsMap.values()) {
                            float textWidth = paint.measureText(bean.getTip());
                            if (version == 1) {
                                offsetX = setDisplayTextMinScale((SvgPolygonBean) bean, textWidth, paint);
                            } else if (version == 2) {
                                offsetX = setDisplayTextMinScale(matrix, textWidth, bean, paint);
                            }

                            // Labels are keyed by their text, so repeated tips share one entry
                            // with identical content.
                            TextBitmapInfo info = new TextBitmapInfo(mBitmapTexts, bean.getTip(), bitmapWidth, bitmapHeight);
                            textInfoMap.put(bean.getTip(), info);

                            if (maxScale < offsetX) {
                                maxScale = offsetX;
                            }
                        }
                        // The largest label scale sets the zoom limit and the vector-drawing
                        // threshold in HandlerCallback.
                        sendMsg(HANDLER_MSG_WHAT_MAX_SCALE, maxScale);
                        sendMsg(HANDLER_MSG_TEXT_INFO, textInfoMap);
                        sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);

                    }
                } catch (JSONException e1) {
                    // Messages already posted stay in effect, but READ_FINISH is never sent, so
                    // the piece count stays zero.
                    LogUtils.err("JSONException222", e1.getMessage());
                }

                // Completes after a parse error as well.
                e.onComplete();
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so destroy can dispose a load that is still running.
                mDisposable.add(d);
            }
        };
    }

    /**
     * 解析play数据
     */
    @SuppressWarnings("unchecked")
    private Map<Integer, Integer> parserPlayData(Map<Integer, SvgBaseBean> polygonBeanMap, final PolyPlayData polyPlayData) {
        // Saved keys missing from the parsed map are dropped: saved [3, 7, 99] with no piece 99
        // restores {3, 7}. Map order follows the saved order.
        Map<Integer, Integer> map = null;

        if (polyPlayData.mergeKeys != null) {
            map = new LinkedHashMap<>();
            for (int mergeKey : polyPlayData.mergeKeys) {
                if (polygonBeanMap.containsKey(mergeKey)) {
                    map.put(mergeKey, mergeKey);
                }
            }

            sendMsg(HANDLER_MSG_WHAT_MERGE_POINTS, map);
        }
        // The OFFSET handler does not read this array; it sets scale 1 and offsets 0.
        float[] floats = {polyPlayData.mScale, polyPlayData.mOffsetX, polyPlayData.mOffsetY};
        sendMsg(HANDLER_MSG_WHAT_OFFSET, floats);
        return map;
    }

    /**
     * 根据文字长度,获取能显示此文字的最大字体
     */
    private float setDisplayTextMinScale(SvgPolygonBean polygonBean, float textWidth, Paint paint) {
        // A text box of textWidth by font height, centred on the piece's centre point.
        float fontHeight = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
        RectF rectF = new RectF();
        rectF.set(polygonBean.getGCenterPoint().x - textWidth / 2,
                polygonBean.getGCenterPoint().y - fontHeight / 2,
                polygonBean.getGCenterPoint().x + textWidth / 2,
                polygonBean.getGCenterPoint().y + fontHeight / 2);


        float[] lts = new float[polygonBean.getLinePoints().length];
        float[] px = new float[polygonBean.getLinePoints().length >> 1];
        float[] py = new float[polygonBean.getLinePoints().length >> 1];
        float[] rectPoints = CalculationUtils.getRectFPoints(rectF);
        Matrix matrix = new Matrix();
        float scale = 1.1f;
        // Grows the polygon about its centre in steps of 0.5 from 1.1 until all four corners of
        // the text box are inside. A fit at scale s means the full-size label fits once the piece
        // is s times larger, so the minimum text size is TEXT_MAX_SIZE / s. A fit at 2.1 gives a
        // display scale of about 16 / 2.1 = 7.6.
        for (; scale < 100; scale += 0.5f) {
            matrix.setScale(scale, scale, polygonBean.getGCenterPoint().x, polygonBean.getGCenterPoint().y);
            matrix.mapPoints(lts, polygonBean.getLinePoints());
            boolean isBool = false;
            for (int i = 0; i < px.length; i++) {
                // Any NaN coordinate stops the search with text size 1 and display scale 10, and
                // returns 1.
                if (!Float.isNaN(lts[i << 1]) && !Float.isNaN((lts[(i << 1) + 1]))) {
                    px[i] = lts[i << 1];
                    py[i] = lts[(i << 1) + 1];
                } else {
                    polygonBean.setTextMinSize(1);
                    polygonBean.setDisplayTextMinScale(10);
                    return 1;
                }
            }

            // pnpoly is checked for each corner and stops at the first corner outside.
            for (int i = 0; i < rectPoints.length; i += 2) {
                isBool = PointInPolygon.pnpoly(px, py, rectPoints[i], rectPoints[i + 1]);
                if (!isBool) {
                    break;
                }
            }

            if (isBool) {
                polygonBean.setTextMinSize(TEXT_MAX_SIZE / scale);
                polygonBean.setDisplayTextMinScale((TEXT_MAX_SIZE / TEXT_MIN_SIZE) / scale);
                break;
            }
        }

        // With no fit the loop ends with scale just above 100 and this sets the sizes from that;
        // for fits at 50 or above it writes the same values again.
        if (scale >= 50) {
            polygonBean.setTextMinSize(TEXT_MAX_SIZE / scale);
            polygonBean.setDisplayTextMinScale((TEXT_MAX_SIZE / TEXT_MIN_SIZE) / scale);
        }

        return scale;
    }


    /**
     * 设置文字的最小字体和显示缩放
     */
    private float setDisplayTextMinScale(Matrix fixeMatrix, float textWidth, SvgBaseBean bean, Paint paint) {
        // The piece's text width is in SVG units; multiplying by the fit matrix's X scale converts
        // it to view pixels.
        float matrixSx = MatrixUtils.getMatrixValue(fixeMatrix, Matrix.MSCALE_X);
        float textMaxWidth = bean.getTextMaxWidth() * matrixSx;
        float fontHeight = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
        // Using at least the font height sizes short labels such as "1" as a square.
        textWidth = Math.max(textWidth, fontHeight);
        // The font size at which the label fills the available width, capped at TEXT_MAX_SIZE.
        // With TEXT_MIN_SIZE 3, measured width 4 and available width 20, it is 15; with
        // TEXT_MAX_SIZE 48 the display scale is 3.2.
        float minFontSize = Math.min((textMaxWidth * TEXT_MIN_SIZE) / textWidth, TEXT_MAX_SIZE);
        bean.setTextMinSize(minFontSize);
        float scale = TEXT_MAX_SIZE / minFontSize;
        bean.setDisplayTextMinScale(scale);
        return scale;
    }


    public void startDoneAnim() {
        // Ignores calls while a sweep is already running.
        if (isDoneAnim) return;
        isDoneAnim = true;
        // A single value makes the animator run from 0 to the larger view side over one second;
        // that value is the position of the sweep line.
        int max = (int) Math.max(mHeight, mWidth);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(max).setDuration(1000);
        valueAnimator.addUpdateListener(animation -> {
            mDoneAnimIndex = (int) animation.getAnimatedValue();
            invalidateDraw(false);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the shades so the next sweep picks new ones, then notifies the listener.
                super.onAnimationEnd(animation);
                isDoneAnim = false;
                mDoneColorMap.clear();
                invalidateDraw(false);
                mListener.onDoneAnimResult();
            }
        });
        valueAnimator.start();
    }

    /**
     * Merge order follows mMergeMap's insertion order; parserPlayData reads this shape back on
     * load.
     */
    public PolyPlayData getPlayData() {
        PolyPlayData playData = new PolyPlayData();
        playData.mergeKeys = new LinkedList<>(mMergeMap.keySet());
        playData.mOffsetX = mOffsetX;
        playData.mOffsetY = mOffsetY;
        playData.mScale = mScale;
        return playData;
    }

    /**
     * Three passes: strokes for unmerged pieces, then merged pieces with FILL_AND_STROKE at half
     * width so neighbours overlap at their seams, then a plain FILL. get(key, -1) returns -1 for
     * an absent key, and keys map to themselves.
     */
    private void drawThumbnail(Canvas canvas, int w, int h, Map<Integer, SvgBaseBean> pointsMap, SparseIntArray mergerArray, Paint paint) {
        paint.setStrokeWidth(GameConstant.INSTANCE.getLineWidth(w, h));
        for (int integer : pointsMap.keySet()) {
            if (mergerArray.get(integer, -1) == -1) {
                SvgBaseBean svgPathBean = pointsMap.get(integer);
                if (svgPathBean != null) {
                    canvas.drawPath(svgPathBean.getPath(), paint);
                }
            }
        }

        paint.setStrokeWidth(GameConstant.INSTANCE.getLineWidth(w, h) / 2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (int integer : pointsMap.keySet()) {
            if (mergerArray.get(integer, -1) != -1) {
                SvgBaseBean svgPathBean = pointsMap.get(integer);
                if (svgPathBean != null) {
                    DrawGradientUtils.setPaintShader(null, paint, svgPathBean.getBaseGradient());
                    canvas.drawPath(svgPathBean.getPath(), paint);
                }
            }
        }


        paint.setStyle(Paint.Style.FILL);
        for (int integer : pointsMap.keySet()) {
            if (mergerArray.get(integer, -1) != -1) {
                SvgBaseBean svgPathBean = pointsMap.get(integer);
                if (svgPathBean != null) {
                    DrawGradientUtils.setPaintShader(null, paint, svgPathBean.getBaseGradient());
                    canvas.drawPath(svgPathBean.getPath(), paint);
                }
            }
        }

        // Clears the gradient shader left by the last merged piece.
        paint.setShader(null);

    }

    /**
     * Reads and parses synchronously on the calling thread and fits the board into w x h. The
     * view's current mMergeMap marks which pieces are filled, and keys absent from this file are
     * skipped. Returns null for an empty path, a file without "svg", or a failure before the
     * bitmap is created.
     */
    public Bitmap createPreviewImage(String jsonPath, int w, int h) {
        if (TextUtils.isEmpty(jsonPath)) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            String data = FileUtils.readFile(jsonPath);
            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.has("svg")) {
                return null;
            }
            // Unlike readFileData, a missing boxSize falls back to 500 x 500 here instead of an
            // identity matrix.
            float[] boxSize = new float[]{500f, 500f};
            Matrix matrix = new Matrix();
            if (jsonObject.has("boxSize")) {
                boxSize = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"), 500f, 500f);
            }
            MatrixUtils.setAdapterMatrix(matrix, boxSize, w, h);
            Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(jsonObject.getInt("version"), jsonObject.getString("svg"), matrix);

            SparseIntArray mergeArray = new SparseIntArray();
            for (int integer : mMergeMap.keySet()) {
                if (map.containsKey(integer)) {
                    mergeArray.put(integer, integer);
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setFilterBitmap(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);

            drawThumbnail(canvas, w, h, map, mergeArray, paint);
        } catch (JSONException | OutOfMemoryError e) {
            // a partly drawn bitmap is still returned
        }
        return bitmap;
    }

    public float getCurScale() {
        // Equals mScale after resetMatrixValue, because that matrix only scales uniformly and
        // translates.
        return MatrixUtils.getMatrixValue(mPolyMatrix, Matrix.MSCALE_X);
    }

    public boolean isComplete() {
        // False while nothing is loaded, even though both counts are zero then.
        return mPointsSize > 0 && mPointsSize == mMergeMap.size();

    }

    public void setOnGestureListener(OnCompletePolyListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Last cumulative x and y of the running clue or transform animator; both animators share them
     * and post only the change since the previous frame.
     */
    private float mIndexes1;
    private float mIndexes2;

    public void setHideRectF(float left, float top, float right, float bottom) {
        // Only the top is used, and it takes effect the next time createControlInfo passes its
        // size check.
        mBottomHideRectF.set(left, top, right, bottom);
    }

    public float[] getFragmentCenter() {
        // Screen position of the focused piece's centre, or [0, 0] when no piece is focused or its
        // key is unknown.
        float[] floats = new float[2];
        //拖动的点坐标
        if (mFocusPosition != -1) {
            SvgBaseBean bean = mPointsMap.get(mFocusPosition);
            if (bean != null) {
                mPolyMatrix.mapPoints(floats, new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y});
            }
        }

        return floats;
    }

    private void setTouchValue(float scale, float offsetX, float offsetY) {
        // Stores the values, notifies the listener, rebuilds the matrix and redraws; onScaleChange
        // is skipped during clueMoveFragmentAnim.
        mScale = scale;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mListener.onEventChange(scale, offsetX, offsetY);
        resetMatrixValue();
        invalidateDraw(false);
        if (isFeedbackScale) {
            mListener.onScaleChange(scale);
        }
    }

    private float getStrokeWidth(float maxScale) {
        //随着缩放的变大,与动画波纹的线条宽度也增大.但是最小仍然为单个多边形线条宽度
        return Math.max(mPaintWidth * maxScale * 0.1f, mPaintWidth);
    }

    private void resetMatrixValue() {
        // A board point p maps to p * mScale + offset, matching what FullDispatchEvent reports.
        mPolyMatrix.setScale(mScale, mScale);
        mPolyMatrix.postTranslate(mOffsetX, mOffsetY);
    }

    //region 移动拖动片段
    public void setMovePointPosition(int position) {
        // Focus key read by isRule, mergeFocusPosition and endMovePoint.
        this.mFocusPosition = position;
    }

    public float[] getScreenCenter() {
        // Centre of the whole view, not of the visible area.
        return new float[]{mScreenRectF.centerX(), mScreenRectF.centerY()};
    }
    //endregion

    //region 提示效果
    static class DistanceBean {
        /**
         * Neighbour key and its centre distance, used for sorting in showTipAreaPath.
         */
        int position;
        float distance;

        DistanceBean(int position, float distance) {
            this.position = position;
            this.distance = distance;
        }
    }

    public void showTipAreaPath(int position) {
        // Highlights unmerged pieces near the given one. Distances are between centres in fitted
        // board coordinates, limited to a third of the screen width, and nothing is shown unless
        // more than mTipMinBlocks - 2 neighbours qualify.
        mTipPathList.clear();
        SvgBaseBean bean = mPointsMap.get(position);
        if (bean != null) {
            PointF pointF = bean.getGCenterPoint();
            List<DistanceBean> beanList = new ArrayList<>();
            float minDistance = (ScreenUtils.getScreenWidth() / 3f);
            for (SvgBaseBean pathBean : mPointsMap.values()) {
                if (!mMergeMap.containsKey(pathBean.getPosition()) && position != pathBean.getPosition()) {
                    float distance = getPointFDistance(pointF, pathBean.getGCenterPoint());
                    if (distance < minDistance) {
                        beanList.add(new DistanceBean(pathBean.getPosition(), distance));
                    }
                }
            }

            if (beanList.size() > mTipMinBlocks - 2) {
                // Sorts nearest first by the sign of the difference.
                Collections.sort(beanList, (o1, o2) -> {
                    if (o1.distance - o2.distance < 0) {
                        return -1;
                    } else if (o1.distance - o2.distance > 0) {
                        return 1;
                    }
                    return 0;
                });

                // Stops once the list exceeds mTipMaxBlocks - 2; the given piece is then appended,
                // for at most mTipMaxBlocks keys.
                for (DistanceBean distanceBean : beanList) {
                    mTipPathList.add(distanceBean.position);
                    if (mTipPathList.size() > mTipMaxBlocks - 2) {
                        break;
                    }
                }

                mTipPathList.add(position);
                invalidateDraw(false);
            }
        }
    }

    private float getPointFDistance(PointF pointF, PointF pointF2) {
        return (float) Math.abs(Math.sqrt(Math.pow((pointF.x - pointF2.x), 2) + Math.pow(pointF.y - pointF2.y, 2)));
    }

    private List<Integer> getTipPathList(List<List<Integer>> list) {
        Collections.shuffle(list);
        List<Integer> integerList = null;
        Map<Integer, List<Integer>> map = new Hashtable<>();
        for (List<Integer> integers : list) {
            if (integers.size() > mTipMinBlocks - 2 && integers.size() < mTipMaxBlocks + 1) {
                List<Integer> integers1 = map.get(0);
                if (integers1 == null || integers1.size() < integers.size()) {
                    map.remove(0);
                    map.put(0, integers);
                }
            } else {
                if (integers.size() > mTipMaxBlocks) {
                    if (!map.containsKey(1)) {
                        map.put(1, integers);
                    }
                }
            }
        }

        if (map.containsKey(0)) {
            integerList = map.get(0);
        } else if (map.containsKey(1)) {
            integerList = map.get(1);
        }

        return integerList;
    }

    private RectF getOffsetRectF(RectF srcRectF, float offsetX, float offsetY) {
        RectF dstRectF = new RectF();
        Matrix matrix = new Matrix();
        matrix.setTranslate(offsetX, offsetY);
        matrix.mapRect(dstRectF, srcRectF);
        return dstRectF;
    }

    public long getClueAnimationCurrentPlayTime() {
        // Returns 0 when no clue animation is running.
        if (mClueAnim != null && mClueAnim.isRunning()) {
            return mClueAnim.getCurrentPlayTime();
        }
        return 0;
    }

    public void clueMoveFragmentAnim(int position, long duration, AnimatorListenerAdapter animatorListener) {
        // Pans so the piece's centre moves to the view centre while zooming to the scale where its
        // label reaches full size. mCurTipKey is set before the early return, so the hint effects
        // still target the piece when the animation is skipped.
        mCurTipKey = position;
        float[] screenCenter = new float[]{mScreenRectF.centerX(), mScreenRectF.centerY()};
        SvgBaseBean baseBean = mPointsMap.get(position);
        if (baseBean == null || baseBean.getGCenterPoint().x <= 0 || baseBean.getGCenterPoint().y <= 0) return;

        float[] src = new float[]{baseBean.getGCenterPoint().x, baseBean.getGCenterPoint().y};
        float[] floats = new float[2];
        mPolyMatrix.mapPoints(floats, src);

        RectF rectF = new RectF();
        baseBean.getPath().computeBounds(rectF, false);
        // With a minimum text size of 12 px and TEXT_MAX_SIZE 48 px, the target zoom is 4; the
        // listener hears this target once, before feedback is switched off.
        float maxScale = TEXT_MAX_SIZE / baseBean.getTextMinSize();
        mListener.onScaleChange(maxScale);

        isFeedbackScale = false;

        // Animated values are totals from 0; the scale change is added to curScale captured at the
        // start.
        PropertyValuesHolder scaleValuesHolder = PropertyValuesHolder.ofFloat("scale", maxScale - mScale);
        PropertyValuesHolder xPropertyHolder = PropertyValuesHolder.ofFloat("x", screenCenter[0] - floats[0]);
        PropertyValuesHolder yPropertyHolder = PropertyValuesHolder.ofFloat("y", screenCenter[1] - floats[1]);
        mClueAnim = ValueAnimator.ofPropertyValuesHolder(xPropertyHolder, yPropertyHolder, scaleValuesHolder).setDuration(duration);
        mClueAnim.setInterpolator(new LinearInterpolator());
        float curScale = mScale;

        mIndexes1 = mIndexes2 = 0;
        float[] floats2 = new float[2];
        mClueAnim.addUpdateListener(animation -> {
            float x = (float) animation.getAnimatedValue("x");
            float y = (float) animation.getAnimatedValue("y");
            float scale = (float) animation.getAnimatedValue("scale") + curScale;
            mPolyMatrix.mapPoints(floats2, src);
            // Passes the current scale, the piece centre's present screen position and only this
            // frame's movement, because x and y are cumulative.
            mFullDispatchEvent.postOffsetAndCall(scale, floats2[0], floats2[1], x - mIndexes1, y - mIndexes2);
            mIndexes1 = x;
            mIndexes2 = y;
        });

        mClueAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A running merge animation is stopped and its state cleared. Its listeners are
                // removed first, so its end callback does not run.
                if (mCurMergePosition != -1 && mMergeAnim != null && mMergeAnim.isRunning()) {
                    mCurMergePosition = -1;
                    mMergeAnimIndex = -100;
                    mMergeAnim.removeAllUpdateListeners();
                    mMergeAnim.removeAllListeners();
                    mMergeAnim.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores scale feedback, then forwards the end to the caller's listener, which
                // must not be null.
                isFeedbackScale = true;
                animatorListener.onAnimationEnd(animation);
            }
        });

        mClueAnim.start();
    }

    public void startTipAnimation(long duration) {
        // Runs 0 to 2 over duration and cancels itself once the hint key is cleared; the end value
        // -1 stops the rings.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(2).setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
            if (mCurTipKey != -1) {
                mTipAnimIndex = (float) animation.getAnimatedValue();
                invalidateDraw(false);
            } else {
                animation.cancel();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mTipAnimIndex = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mTipAnimIndex = -1;
                invalidateDraw(false);
            }
        });
        valueAnimator.start();
    }

    public void startFlashAnimation() {
        startFlashAnimator();
    }


    private void startFlashAnimator() {
        // Alpha swings between 40 and 200 every 500 ms, with six reversing repeats: seven passes,
        // 3.5 s in all.
        isFlashAnim = true;
        mFlashAnim = ValueAnimator.ofInt(40, 200);
        mFlashAnim.setDuration(500);
        mFlashAnim.setRepeatCount(6);
        mFlashAnim.setRepeatMode(ValueAnimator.REVERSE);
        mFlashAnim.setInterpolator(new LinearInterpolator());
        mFlashAnim.addUpdateListener(animation -> {
            if (mCurTipKey != -1) {
                mFlashAlpha = (int) animation.getAnimatedValue();
                invalidateDraw(false);
            } else {
                animation.cancel();
            }
        });
        mFlashAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isFlashAnim = false;
                mFlashAlpha = 200;
                invalidateDraw(false);
            }
        });
        mFlashAnim.start();
    }

    public boolean endMovePoint() {
        // Called when a drag ends. The drop counts only if mergeFocusPosition already added the
        // focused key; the result reports that.
        boolean isContains = mMergeMap.containsKey(mFocusPosition);
        int position = -1;
        if (isContains) {
            position = mFocusPosition;
        }
        mFocusPosition = -1;
        mCurTipKey = -1;
        boolean hadTip = mTipPathList.size() > 0;
        mTipPathList.clear();
        if (isContains) {
            // A successful drop stops the hint flash.
            if (mFlashAnim != null && mFlashAnim.isRunning()) {
                mFlashAnim.cancel();
                mFlashAnim.removeAllListeners();
                mFlashAnim.removeAllUpdateListeners();
            }
            mCurMergePosition = -1;
            mMergeAnimIndex = -100;
            mListener.onMergeChange();
            // Rebuilds the merge cache so it contains the newly merged piece.
            invalidateDraw(true);
        } else if (hadTip) {
            invalidateDraw(false);
        }

        // No merge effect for the last piece. Low devices only notify, API 28 and up use the
        // bitmap shimmer, and others use the saveLayer shimmer.
        if (position != -1 && !isComplete()) {
            if (isLowDevice) {
                mListener.onStartMergeSingleAnimation();
            } else if (isSdkMoreO) {
                startMergeSingleAnimP(position);
            } else {
                startMergeSingleAnim(position);
            }
        }

        return isContains;
    }

    private void startMergeSingleAnim(int position) {
        // Drives mMergeAnimIndex from 0 to 2 in 600 ms for drawMergeFlashAnim and
        // drawMergeRippleAnim, and keeps onDraw on the cached bitmap until it ends.
        if (mMergeAnim != null && mMergeAnim.isRunning()) {
            mMergeAnim.removeAllUpdateListeners();
            mMergeAnim.removeAllListeners();
            mMergeAnim.cancel();
        }
        isUseBitmapDraw = true;
        mCurMergePosition = position;
        mMergeAnim = ValueAnimator.ofFloat(2).setDuration(600);
        mMergeAnim.setInterpolator(new LinearInterpolator());
        mMergeAnim.addUpdateListener(animation1 -> {
            if (mCurMergePosition != -1) {
                mMergeAnimIndex = (float) animation1.getAnimatedValue();
                invalidateDraw(false);
            }
        });
        mMergeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mListener.onStartMergeSingleAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCurMergePosition = -1;
                isUseBitmapDraw = false;
                invalidateDraw(false);
            }
        });

        mMergeAnim.start();
    }

    private void startMergeSingleAnimP(int position) {
        if (mMergeAnim != null && mMergeAnim.isRunning()) {
            mMergeAnim.removeAllUpdateListeners();
            mMergeAnim.removeAllListeners();
            mMergeAnim.cancel();
        }
        // Recycles the previous frame bitmap before a new one is made.
        BitmapUtils.recycle(mMergeAnimBitmap);
        SvgBaseBean svgPathBean = mPointsMap.get(position);
        if (svgPathBean == null) {
            // Without the piece or its mask the listener is notified at once, so the caller's flow
            // continues without the effect.
            mListener.onStartMergeSingleAnimation();
            return;
        }

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap sourceBitmap = getSvgPathBitmap(position, bitmapPaint);
        if (sourceBitmap == null) {
            mListener.onStartMergeSingleAnimation();
            return;
        }

        RectF rectF = new RectF();
        svgPathBean.getPath().computeBounds(rectF, false);
        // Bitmaps are at least 1 x 1, because Bitmap.createBitmap rejects zero sizes for very thin
        // pieces.
        mMergeAnimBitmap = Bitmap.createBitmap(Math.max((int) rectF.width(), 1), Math.max((int) rectF.height(), 1), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(mMergeAnimBitmap);
        bitmapCanvas.setDrawFilter(mPaintFlagsDrawFilter);

        Matrix matrix = new Matrix();
        matrix.setTranslate(-rectF.left, -rectF.top);
        Bitmap flashBitmap = getFlashRectBitmap(position, bitmapPaint);
        isUseBitmapDraw = true;
        mCurMergePosition = position;
        // Each update clears the frame, draws the stripe pair at dx, then applies the white piece
        // mask with DST_IN so only the stripe inside the shape survives. dx runs from -F at index
        // 0 to W at index 2: with W 120 and F 50, index 1 gives 35.
        mMergeAnim = ValueAnimator.ofFloat(2).setDuration(350);
        mMergeAnim.addUpdateListener(animation1 -> {
            if (mCurMergePosition != -1) {
                mMergeAnimIndex = (float) animation1.getAnimatedValue();
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The layer limits DST_IN to the stripes drawn in this frame.
                int sc = bitmapCanvas.saveLayer(0, 0, mMergeAnimBitmap.getWidth(), mMergeAnimBitmap.getHeight(), bitmapPaint, Canvas.ALL_SAVE_FLAG);
                float dx = mMergeAnimIndex * ((mMergeAnimBitmap.getWidth() + flashBitmap.getWidth()) / 2f) - flashBitmap.getWidth();
                bitmapCanvas.drawBitmap(flashBitmap, dx, 0, bitmapPaint);
                bitmapPaint.setXfermode(mPorterDuff);
                bitmapCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
                bitmapCanvas.restoreToCount(sc);
                bitmapPaint.setXfermode(null);
                invalidateDraw(false);
            }
        });

        mMergeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mListener.onStartMergeSingleAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCurMergePosition = -1;
                isUseBitmapDraw = false;
                // The frame, mask and stripe bitmaps are recycled; drawMergeAnimBitmap checks the
                // frame with isCanUse before drawing.
                BitmapUtils.recycle(mMergeAnimBitmap, sourceBitmap, flashBitmap);
                invalidateDraw(false);
            }
        });

        mMergeAnim.start();
    }

    private Bitmap getFlashRectBitmap(int position, Paint paint) {
        // Builds two white bars from the piece's width W: a thin bar of dl/2, a gap of dl/2, then
        // a bar of dl, where dl is W/6. With W 120 the bars span 0 to 10 and 20 to 40, giving a 40
        // x h bitmap.
        SvgBaseBean svgPathBean = mPointsMap.get(position);
        Bitmap bitmap = null;
        if (svgPathBean != null) {
            RectF rectF1 = new RectF();
            RectF rectF2 = new RectF();
            svgPathBean.getPath().computeBounds(rectF1, false);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-rectF1.left, -rectF1.top);
            matrix.mapRect(rectF1);
            int dl = Math.max((int) (rectF1.width() / 6), 1);
            int zj = Math.max((int) (dl / 2f), 1);
            int h = Math.max(Math.abs((int) (rectF1.bottom - rectF1.top)), 1);

            rectF2.set(0, 0, zj, h);
            rectF1.set(rectF2.right + zj, 0, rectF2.right + zj + dl, h);

            int w = Math.max(Math.abs((int) (rectF1.right - rectF2.left)), 1);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(rectF2, paint);
            canvas.drawRect(rectF1, paint);
        }
        return bitmap;
    }

    private Bitmap getSvgPathBitmap(int position, Paint paint) {
        // The piece, translated so its bounds start at the origin and filled white, is used as an
        // alpha mask. It is in board coordinates; drawMergeAnimBitmap applies the view matrix.
        SvgBaseBean svgPathBean = mPointsMap.get(position);
        Bitmap bitmap = null;
        if (svgPathBean != null) {
            RectF rectF = new RectF();
            svgPathBean.getPath().computeBounds(rectF, false);
            int w = (int) rectF.width();
            int h = (int) rectF.height();
            bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-rectF.left, -rectF.top);
            Path path = new Path();
            svgPathBean.getPath().transform(matrix, path);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawPath(path, paint);
            paint.setShader(null);
        }
        return bitmap;
    }

    public void mergeFocusPosition() {
        // Merges the focused key without a hit test of its own, so callers check isRule first. The
        // line and path sets are rebuilt from scratch, and the last merge starts the completion
        // reset.
        mMergeMap.put(mFocusPosition, mFocusPosition);
        mDrawUnMergeLines = getUnMergeLines(mPointsMap, mMergeMap);
        mUnMergePath.clear();
        mUnMergePath.addAll(getUnMergePath(mPointsMap, mMergeMap));
        mListener.onGameProgressChange(mPointsSize, mMergeMap.size());
        if (isComplete()) {
            resetState();
        }
    }


    public void addNextPoint() {
        // Tops up the list to mListMaxVisible from the front of the queue: with a limit of 4 and 2
        // shown, 2 are handed over.
        if (mPointsList.size() > 0) {
            int listCurrentVisibleCount = mListener.geListCurrentVisibleCount();
            int count = mListMaxVisible - listCurrentVisibleCount;
            if (count > 0) {
                List<SvgBaseBean> svgPathBeanArrayList = new ArrayList<>(count);
                svgPathBeanArrayList.addAll(mPointsList.subList(0, Math.min(mPointsList.size(), count)));
                mPointsList.removeAll(svgPathBeanArrayList);
                mListener.onAddNextPoint(svgPathBeanArrayList);
            }
        }
    }

    public void resetState() {
        // Zooms back over the listener's completion time and then reports the finished board.
        long completeAnimationTime = mListener.getCompleteAnimationTime();
        resetLocation(completeAnimationTime, () -> mListener.onMergeDoneAnim(true, true));
    }

    public void resetLocation(long duration, FullDispatchEvent.OnResetMatrixListener mResetListener) {
        // onDraw uses the cached bitmap while the detector animates back, until the reset callback
        // clears the flag.
        isUseBitmapDraw = true;
        mFullDispatchEvent.reset(duration, () -> {
            isUseBitmapDraw = false;
            if (mResetListener != null) {
                mResetListener.onResetResult();
            }
        });
    }

    private float[] getGameVisibleSize() {
        // Falls back to the whole view while the visible area is empty, for example before
        // setHideRectF has a non-zero top.
        return new float[]{mScreenVisibleRectF.isEmpty() ? mWidth : mScreenVisibleRectF.width(),
                mScreenVisibleRectF.isEmpty() ? mHeight : mScreenVisibleRectF.height()};
    }


    public void transformBy(float clickX, float clickY, float lastScale, long animation, Animator.AnimatorListener listener) {
        // The visible-area centre is treated as a board point; its current screen position is
        // moved to (clickX, clickY) while zoom goes to lastScale and label alpha fades from 0 to
        // 255.
        float[] gameVisibleSize = getGameVisibleSize();
        float[] srcPath = new float[]{clickX, clickY};
        float[] selfPath = new float[]{gameVisibleSize[0] / 2, gameVisibleSize[1] / 2};
        float[] viewPath = new float[2];
        mPolyMatrix.mapPoints(viewPath, selfPath);

        PropertyValuesHolder scaleValuesHolder = PropertyValuesHolder.ofFloat("scale", lastScale - mScale);
        PropertyValuesHolder xPropertyHolder = PropertyValuesHolder.ofFloat("x", srcPath[0] - viewPath[0]);
        PropertyValuesHolder yPropertyHolder = PropertyValuesHolder.ofFloat("y", srcPath[1] - viewPath[1]);
        PropertyValuesHolder translucentColor = PropertyValuesHolder.ofInt("alpha", 255);

        ValueAnimator mFinalAnim = ValueAnimator.ofPropertyValuesHolder(xPropertyHolder, yPropertyHolder, scaleValuesHolder, translucentColor).setDuration(animation);
        float curScale = mScale;

        mIndexes1 = mIndexes2 = 0;
        float[] floats2 = new float[2];
        mFinalAnim.addUpdateListener(animation1 -> {
            mIndexAlpha = (int) animation1.getAnimatedValue("alpha");
            float x = (float) animation1.getAnimatedValue("x");
            float y = (float) animation1.getAnimatedValue("y");
            float scale = (float) animation1.getAnimatedValue("scale") + curScale;
            mPolyMatrix.mapPoints(floats2, selfPath);
            mFullDispatchEvent.postOffsetAndCall(scale, floats2[0], floats2[1], x - mIndexes1, y - mIndexes2, 0, mFullDispatchEvent.getMaxScale());
            mIndexes1 = x;
            mIndexes2 = y;
        });

        mFinalAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mFinalAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Turns on label fading; it stays on after the animation until resetValue.
                isDrawShareState = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });

        mFinalAnim.start();
    }

    public boolean isRule(float x, float y) {
        // Hit test for the focused piece at screen coordinates.
        return inRule(mFocusPosition, x, y);
    }

    private boolean inRule(int position, float x, float y) {
        SvgBaseBean svgPathBean = mPointsMap.get(position);
        if (svgPathBean != null) {
            //根据屏幕缩放更改面积
            Path path = new Path();
            // The piece is mapped to screen first, so the hit area follows the current zoom.
            svgPathBean.getPath().transform(mPolyMatrix, path);
            return roughPointInPath(path, x, y);
        }
        return false;
    }

    private boolean roughPointInPath(Path path, float x, float y) {
        // Enlarges the bounds about their centre to at least FALL_POINT_MIN_SIZE per side: a 30 x
        // 100 box with a 210 px minimum becomes 210 x 210. A zero-width or zero-height box yields
        // NaN and never contains the point.
        RectF rectF = new RectF();
        path.computeBounds(rectF, false);
        float xRatio = 1;
        float yRatio = 1;
        if (FALL_POINT_MIN_SIZE > rectF.width()) {
            xRatio = FALL_POINT_MIN_SIZE / rectF.width();
        }

        if (FALL_POINT_MIN_SIZE > rectF.height()) {
            yRatio = FALL_POINT_MIN_SIZE / rectF.height();
        }

        float width = rectF.width() * xRatio / 2;
        float height = rectF.height() * yRatio / 2;

        rectF.set(rectF.centerX() - width, rectF.centerY() - height,
                rectF.centerX() + width, rectF.centerY() + height);
        return rectF.contains(x, y);
    }
    //endregion

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers go bottom to top: outline cache, merged fills, hint area, labels, outlines,
        // flash, merge shimmer, rings, completion sweep.
        super.onDraw(canvas);
        if (mPointsSize > 0) {
            canvas.setDrawFilter(mPaintFlagsDrawFilter);
            if (isLowDevice && BitmapUtils.isCanUse(mBitmapLine)) {
                canvas.drawBitmap(mBitmapLine, 0, 0, null);
            }

            // The cached bitmap is used on low devices, during animations or below the zoom
            // threshold; vector paths are used otherwise or when the cache cannot be used.
            if ((isLowDevice || isUseBitmapDraw || mScale < mUseSysCanvasScale) && BitmapUtils.isCanUse(mMergeBitmap)) {
                drawMergeBitmap(canvas);
            } else {
                drawMergePath(canvas, mPolyMatrix, mBitmapPaint, false);
            }

            drawTipAreaPath(canvas, mBitmapPaint, mPolyMatrix);
            drawUnMergePathText(canvas, mPolyMatrix, mBitmapPaint);
            // Low devices draw outlines from mBitmapLine instead.
            if (!(isLowDevice && BitmapUtils.isCanUse(mBitmapLine))) {
                drawUnMergeLines(canvas, mBitmapPaint, mPolyMatrix);
            }
            drawFlashPath(canvas, mBitmapPaint, mPolyMatrix);
            if (isSdkMoreO) {
                drawMergeAnimBitmap(canvas, mPolyMatrix);
            } else {
                drawMergeFlashAnim(canvas, mBitmapPaint, mPolyMatrix);
            }
            drawMergeRippleAnim(canvas, mBitmapPaint, mScale, mOffsetX, mOffsetY);
            drawTipRippleAnim(canvas, mPolyMatrix, mBitmapPaint, mScale, mOffsetX, mOffsetY);
            drawDoneAnim(canvas, mBitmapPaint, mPolyMatrix);
        }
    }

    private void drawMergeAnimBitmap(Canvas canvas, Matrix matrix) {
        // Positions the frame at the piece's top-left in board coordinates, then applies the view
        // matrix so it scales with zoom.
        if (mCurMergePosition != -1 && BitmapUtils.isCanUse(mMergeAnimBitmap)) {
            SvgBaseBean svgPathBean = mPointsMap.get(mCurMergePosition);
            if (svgPathBean != null) {
                Matrix newMatrix = new Matrix();
                RectF rectF = new RectF();
                svgPathBean.getPath().computeBounds(rectF, false);
                newMatrix.setTranslate(rectF.left, rectF.top);
                newMatrix.postConcat(matrix);
                canvas.drawBitmap(mMergeAnimBitmap, newMatrix, null);
            }
        }
    }

    private void drawFlashPath(Canvas canvas, Paint paint, Matrix matrix) {
        // Fills the hinted piece with the pulsing alpha, using whatever style earlier helpers left
        // on the paint.
        if (isFlashAnim && mCurTipKey != -1) {
            Path path = new Path();
            SvgBaseBean svgPathBean = mPointsMap.get(mCurTipKey);
            if (svgPathBean != null && inScreen(matrix, svgPathBean.getPath(), path)) {
                int color = CalculationUtils.setColorAlpha(FLASH_COLOR, mFlashAlpha);
                paint.setColor(color);
                canvas.drawPath(path, paint);
                paint.setShader(null);
                paint.setColor(Color.BLACK);
            }
        }
    }

    private void drawDoneAnim(Canvas canvas, Paint paint, Matrix matrix) {
        // Builds a diagonal line x = sweep - y across each merged piece's screen bounds: at sweep
        // 500, a piece spanning y 100 to 200 gives (400, 100) to (300, 200). Pieces that
        // CalculationUtils.lineInScreen reports as touched get a white shade with alpha 51 to 95.
        if (isDoneAnim) {
            float[] floats = new float[4];
            paint.setStyle(Paint.Style.FILL);
            float yPosition = mDoneAnimIndex;
            Random random = new Random();
            Path newPath = new Path();
            RectF rectF = new RectF();
            for (int pos : mMergeMap.keySet()) {
                SvgBaseBean baseBean = mPointsMap.get(pos);
                if (baseBean == null) continue;
                newPath.reset();
                baseBean.getPath().transform(matrix, newPath);
                newPath.computeBounds(rectF, false);
                floats[0] = yPosition - rectF.top;
                floats[1] = rectF.top;
                floats[2] = yPosition - rectF.bottom;
                floats[3] = rectF.bottom;
                if (CalculationUtils.lineInScreen(rectF, floats)) {
                    Integer color;
                    // A stored null is also replaced with a new shade.
                    if (mDoneColorMap.containsKey(pos)) {
                        color = mDoneColorMap.get(pos);
                        if (color == null) {
                            color = CalculationUtils.setColorAlpha(Color.WHITE, random.nextInt(45) + 51);
                            mDoneColorMap.put(pos, color);
                        }
                    } else {
                        color = CalculationUtils.setColorAlpha(Color.WHITE, random.nextInt(45) + 51);
                        mDoneColorMap.put(pos, color);
                    }


                    paint.setColor(color);
                    canvas.drawPath(newPath, paint);
                }
            }
        }
    }

    private void invalidateDraw(boolean mustDraw) {

        // Rebuilding redraws every merged piece at BITMAP_SCALE_SIZE resolution. Low devices clear
        // to transparent so the outline cache shows beneath; others clear to white.
        if (mustDraw && mMergeCanvas != null) {
            mSingleMatrix.setScale(BITMAP_SCALE_SIZE, BITMAP_SCALE_SIZE);
            if (isLowDevice) {
                mMergeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else {
                mMergeCanvas.drawColor(Color.WHITE);
            }
            drawMergePath(mMergeCanvas, mSingleMatrix, mBitmapPaint, true);
        }

        // The low-device outline cache is redrawn with the current matrix on every call, not only
        // on full rebuilds.
        if (isLowDevice && mCanvasLine != null) {
            mCanvasLine.drawColor(Color.WHITE);
            drawUnMergeLines(mCanvasLine, mBitmapPaint, mPolyMatrix);
        }

        invalidate();
    }

    private void drawTipRippleAnim(Canvas canvas, Matrix matrix, Paint paint, float resultScale, float offsetX, float offsetY) {
        // Outlines the hinted piece at double width, then draws three growing rings about its
        // centre. Ring i's alpha is 200 - index * 300 / (i + 1), clamped to 0..255: at index 0.5
        // this gives 50, 125 and 150.
        if (mCurTipKey != -1) {
            SvgBaseBean bean = mPointsMap.get(mCurTipKey);
            if (bean != null) {
                float strokeWidth = paint.getStrokeWidth();
                Paint.Style style = paint.getStyle();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(mPaintWidth * 2f);
                Path newPath = new Path();
                bean.getPath().transform(matrix, newPath);
                paint.setColor(CalculationUtils.setColorAlpha(FLASH_COLOR, 255));
                canvas.drawPath(newPath, paint);
                if (mTipAnimIndex != -1) {
                    paint.setStrokeWidth(getStrokeWidth(resultScale * 2));
                    float[] floats = new float[2];
                    Matrix newMatrix = new Matrix();
                    Matrix mapMatrix = new Matrix();
                    newMatrix.setScale(resultScale, resultScale);
                    newMatrix.postTranslate(offsetX, offsetY);
                    newMatrix.mapPoints(floats, new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y});
                    float curInt = mTipAnimIndex;
                    for (int i = 0; i < 3; i++) {
                        // The ring scale comes from CalculationUtils.postScale with the target
                        // resultScale * (1 + index / (i + 1)) and bounds 1 and 20.
                        float curScale = CalculationUtils.postScale(resultScale, curInt * resultScale / (i + 1) + resultScale, 1, 20f);
                        int triangleA = (int) (curInt * 200 * 3 / 2f / (i + 1));
                        triangleA = 200 - triangleA;
                        triangleA = triangleA < 0 ? 0 : Math.min(triangleA, 255);

                        mapMatrix.set(newMatrix);
                        mapMatrix.postScale(curScale, curScale, floats[0], floats[1]);
                        paint.setColor(CalculationUtils.setColorAlpha(FLASH_COLOR, triangleA));
                        newPath.reset();
                        bean.getPath().transform(mapMatrix, newPath);
                        canvas.drawPath(newPath, paint);
                    }
                }

                // Restores colour, shader, stroke and style for the helpers that follow.
                paint.setColor(Color.BLACK);
                paint.setShader(null);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(style);
            }
        }
    }

    private void drawMergeRippleAnim(Canvas canvas, Paint paint, float resultScale, float offsetX, float offsetY) {
        // Same three-ring maths as the hint, driven by mMergeAnimIndex and drawn with the piece's
        // gradient at the ring's alpha.
        if (mCurMergePosition != -1) {
            SvgBaseBean bean = mPointsMap.get(mCurMergePosition);
            if (bean != null) {
                float strokeWidth = paint.getStrokeWidth();
                Paint.Style style = paint.getStyle();
                Path newPath = new Path();
                paint.setStrokeWidth(getStrokeWidth(resultScale * 2));
                paint.setStyle(Paint.Style.STROKE);
                float[] floats = new float[2];
                Matrix newMatrix = new Matrix();
                Matrix mapMatrix = new Matrix();
                newMatrix.setScale(resultScale, resultScale);
                newMatrix.postTranslate(offsetX, offsetY);
                newMatrix.mapPoints(floats, new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y});
                float curInt = mMergeAnimIndex;
                for (int i = 0; i < 3; i++) {
                    float curScale = CalculationUtils.postScale(resultScale, curInt * resultScale / (i + 1) + resultScale, 1, 20f);
                    int triangleA = (int) (curInt * 200 * 3 / 2f / (i + 1));
                    triangleA = 200 - triangleA;
                    triangleA = triangleA < 0 ? 0 : Math.min(triangleA, 255);

                    mapMatrix.set(newMatrix);
                    mapMatrix.postScale(curScale, curScale, floats[0], floats[1]);
                    DrawGradientUtils.setPaintShader(mapMatrix, paint, bean.getBaseGradient(), triangleA);
                    newPath.reset();
                    bean.getPath().transform(mapMatrix, newPath);
                    canvas.drawPath(newPath, paint);
                }

                paint.setColor(Color.BLACK);
                paint.setShader(null);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(style);
            }
        }
    }


    private void drawMergeFlashAnim(Canvas canvas, Paint paint, Matrix matrix) {
        // Sweeps a bar of width dl (a sixth of the piece's screen width) with a thin bar of dl/2
        // trailing by dl, clipped to the piece through DST_IN in a layer. With width 120, index 1
        // puts the main bar at left+150 to left+170 and the thin bar at left+120 to left+130.
        if (mCurMergePosition != -1) {
            SvgBaseBean bean = mPointsMap.get(mCurMergePosition);
            if (bean != null) {
                Path newPath = new Path();
                bean.getPath().transform(matrix, newPath);
                RectF mRectF1 = new RectF();
                RectF mRectF2 = new RectF();
                newPath.computeBounds(mRectF1, false);
                int sc = canvas.saveLayer(mRectF1, paint, Canvas.ALL_SAVE_FLAG);
                int dl = (int) (mRectF1.width() / 6);
                dl = dl < 0 ? 1 : dl;
                int zj = (int) (dl / 2f);
                zj = zj < 0 ? 1 : zj;
                float xposition = mRectF1.left - dl + mMergeAnimIndex * (mRectF1.width() + dl * 2 + zj);
                mRectF1.set(xposition, mRectF1.top, xposition + dl, mRectF1.bottom);
                mRectF2.set(mRectF1.left - mRectF1.width() - zj, mRectF1.top, mRectF1.left - mRectF1.width(), mRectF1.bottom);
                paint.setColor(Color.WHITE);
                canvas.drawRect(mRectF1, paint);
                canvas.drawRect(mRectF2, paint);
                paint.setXfermode(mPorterDuff);
                canvas.drawPath(newPath, paint);
                canvas.restoreToCount(sc);
                paint.setXfermode(null);
                paint.setShader(null);
            }
        }
    }


    private void drawMergeBitmap(Canvas canvas) {
        // The cache is BITMAP_SCALE_SIZE times larger, so it is drawn at mScale /
        // BITMAP_SCALE_SIZE: cache scale 3 at zoom 6 draws at 2.
        mSingleMatrix.setScale(mScale / BITMAP_SCALE_SIZE, mScale / BITMAP_SCALE_SIZE);
        mSingleMatrix.postTranslate(mOffsetX, mOffsetY);
        canvas.drawBitmap(mMergeBitmap, mSingleMatrix, null);
    }

    private void drawMergePath(Canvas canvas, Matrix matrix, Paint paint, boolean mustDraw) {
        Path newPath = new Path();
        // Cache rebuilds first fill and stroke every merged piece so hairline gaps between
        // neighbours close; the return value of inScreen is ignored and it only supplies the
        // transformed path.
        if (mustDraw) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (Integer pos : mMergeMap.keySet()) {
                SvgBaseBean baseBean = mPointsMap.get(pos);
                if (baseBean != null) {
                    newPath.reset();
                    inScreen(matrix, baseBean.getPath(), newPath);
                    DrawGradientUtils.setPaintShader(matrix, paint, baseBean.getBaseGradient());
                    canvas.drawPath(newPath, paint);
                }
            }
        }

        paint.setStyle(Paint.Style.FILL);
        for (int pos : mMergeMap.keySet()) {
            SvgBaseBean svgPathBean = mPointsMap.get(pos);
            newPath.reset();
            // Live drawing skips pieces outside the view; cache rebuilds draw all, since the cache
            // is panned later.
            if (svgPathBean != null && (inScreen(matrix, svgPathBean.getPath(), newPath) || mustDraw)) {
                DrawGradientUtils.setPaintShader(matrix, paint, svgPathBean.getBaseGradient());
                canvas.drawPath(newPath, paint);
            }
        }
        paint.setShader(null);

    }

    private void drawUnMergePathText(Canvas canvas, Matrix matrix, Paint paint) {
        // Labels are drawn only for unmerged pieces whose mapped centre is in the visible area.
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        if (isDrawShareState) {
            paint.setAlpha(255 - mIndexAlpha);
        }
        float[] floats = new float[2];
        Matrix textBitMapMatrix = new Matrix();
        for (SvgBaseBean bean : mPointsMap.values()) {
            if (!mMergeMap.containsKey(bean.getPosition())) {
                matrix.mapPoints(floats, new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y});
                if (!mScreenVisibleRectF.contains(floats[0], floats[1])) {
                    continue;
                }

                // Size grows with zoom; under 7 px it is skipped and it is capped at
                // TEXT_MAX_SIZE.
                float textSize = bean.getTextMinSize() * mScale;

                if (textSize < 7) continue;  //文字太小时不做绘制
                textSize = Math.min(textSize, TEXT_MAX_SIZE);
                paint.setTextSize(textSize);
                TextBitmapInfo textInfo = mTextInfoMap.get(bean.getTip());
                if (textInfo == null) {
                    // Falls back to plain text when no digit bitmaps exist for this label.
                    canvas.drawText(bean.getTip(), floats[0], PolyCalUtil.INSTANCE.getTextBaselineY(paint, floats[1]), paint);
                } else {
                    int bitmapWidth = textInfo.bitmapWidth;
                    int bitmapHeight = textInfo.bitmapHeight;
                    float scale = textSize / TEXT_MAX_SIZE;
                    //计算首个Rect的起始位置
                    float offsetX = -(bitmapWidth) * textInfo.numberLength / 2f;
                    offsetX += floats[0];

                    float offsetY = -bitmapHeight / 2f;
                    offsetY += floats[1];

                    for (int i = 0; i < textInfo.numberLength; i++) {
                        float scaleX = offsetX + bitmapWidth * i;
                        float scaleY = offsetY;
                        textBitMapMatrix.setTranslate(scaleX, scaleY);
                        textBitMapMatrix.postScale(scale, scale, floats[0], floats[1]);
                        canvas.drawBitmap(textInfo.bitmaps[i], textBitMapMatrix, paint);
                    }
                }
            }
        }

        // Undoes any fade alpha set for isDrawShareState.
        paint.setAlpha(255);
    }

    private void drawUnMergeLines(Canvas canvas, Paint paint, Matrix matrix) {
        paint.setShader(null);

        // Skipped once every piece is merged; the stroke widens with zoom through getStrokeWidth.
        if (mMergeMap.size() != mPointsSize) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            float mPaintWidth = getStrokeWidth(mScale);
            paint.setStrokeWidth(mPaintWidth);

            if (mDrawUnMergeLines != null) {
                // A mapped copy each frame keeps the board-coordinate array unchanged.
                float[] floats = new float[mDrawUnMergeLines.length];
                matrix.mapPoints(floats, mDrawUnMergeLines);
                canvas.drawLines(floats, paint);
            }

            Path newPath = new Path();
            for (Path path : mUnMergePath) {
                newPath.reset();
                if (inScreen(matrix, path, newPath)) {
                    canvas.drawPath(newPath, paint);
                }
            }

            paint.setStyle(Paint.Style.FILL);
        }


    }

    private void drawTipAreaPath(Canvas canvas, Paint paint, Matrix matrix) {
        // Fills the highlighted neighbours, leaving the paint style at FILL.
        if (mTipPathList.size() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(TIP_AREA_COLOR);
            Path newPath = new Path();
            for (Integer position : mTipPathList) {
                SvgBaseBean baseBean = mPointsMap.get(position);
                if (baseBean != null) {
                    newPath.reset();
                    if (inScreen(matrix, baseBean.getPath(), newPath)) {
                        canvas.drawPath(newPath, paint);
                    }
                }
            }
        }
    }

    private boolean inScreen(Matrix matrix, Path path, Path newPath) {
        // Always writes the transformed path into newPath, even when returning false;
        // drawMergePath relies on this.
        RectF rectF = new RectF();
        path.transform(matrix, newPath);
        newPath.computeBounds(rectF, false);
        return CalculationUtils.inScreen(mScreenRectF, rectF);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector and is consumed.
        mFullDispatchEvent.onTouch(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each layout pass may resize the caches through createControlInfo.
        super.onLayout(changed, left, top, right, bottom);
        createControlInfo(getWidth(), getHeight());
    }

    public void createControlInfo(int w, int h) {
        // Rebuilds only when the view grew or the cache cannot be used, so shrinking keeps the
        // larger cache. Before setHideRectF sets a top, the visible area has zero height and
        // counts as empty.
        if (w > 0 && h > 0 && (mWidth < w || mHeight < h || !BitmapUtils.isCanUse(mMergeBitmap))) {
            mWidth = w;
            mHeight = h;
            mScreenRectF.set(0, 0, mWidth, mHeight);
            mScreenVisibleRectF.set(0, 0, mWidth, mBottomHideRectF.top);
            mFullDispatchEvent.setBounds(getLeft(), getTop(), mWidth, mHeight);
            createBitmapRunnable(w, h);
        }
    }

    private void createBitmap(float w, float h, Bitmap.Config config) {
        // For a 1080 x 1920 view at scale 3 the merge cache is 3240 x 5760. Low devices also get a
        // view-sized RGB_565 outline cache.
        BitmapUtils.recycle(mMergeBitmap, mBitmapLine);
        mMergeBitmap = Bitmap.createBitmap((int) (w * BITMAP_SCALE_SIZE), (int) (h * BITMAP_SCALE_SIZE), config);
        mMergeCanvas = new Canvas(mMergeBitmap);
        if (isLowDevice) {
            mBitmapLine = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.RGB_565);
            mCanvasLine = new Canvas(mBitmapLine);
        }
    }

    private void createBitmapRunnable(float w, float h) {
        // Cancels a pending allocation so only the latest layout's size is used.
        if (mBitmapRunnable != null) {
            removeCallbacks(mBitmapRunnable);
        }
        postDelayed(mBitmapRunnable = () -> {
            // Low devices need alpha because their cache is cleared to transparent; others clear
            // to white, so RGB_565 is enough.
            Bitmap.Config config = isLowDevice ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            try {
                createBitmap(w, h, config);
            } catch (OutOfMemoryError e) {
                // Retries once after a GC; a second failure is swallowed and drawing goes on
                // without a fresh cache.
                try {
                    Runtime.getRuntime().gc();
                    createBitmap(w, h, config);
                } catch (OutOfMemoryError e1) {

                }
            }
            if (mPointsMap.size() > 0) {
                invalidateDraw(true);
            }
        }, 50);
    }

    public void destroy() {
        // Resets state first, so the cache is redrawn empty, then drops pending allocation and
        // messages, recycles bitmaps and disposes loads.
        resetValue();
        invalidateDraw(true);

        if (mBitmapRunnable != null) {
            removeCallbacks(mBitmapRunnable);
        }

        BitmapUtils.recycle(mMergeBitmap, mMergeAnimBitmap, mBitmapLine);
        BitmapUtils.recycle(mBitmapTexts);
        mMergeCanvas = null;
        mBitmapLine = null;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mMergeAnim != null && mMergeAnim.isRunning()) {
            mMergeAnim.cancel();
        }

        for (Disposable disposable : mDisposable) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    private void sendMsg(int what, Object object) {
        // Uses a pooled Message; a null object is allowed, as for READ_FINISH.
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        mHandler.sendMessage(message);
    }

    /**
     * Applies background load results on the Handler's thread; returning false also lets
     * Handler.handleMessage run, which does nothing by default.
     */
    private class HandlerCallback implements Handler.Callback {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_WHAT_ALL_POINTS) {
                mPointsMap.clear();
                mPointsMap.putAll((Map<Integer, SvgBaseBean>) msg.obj);
            } else if (msg.what == HANDLER_MSG_WHAT_DRAW_LINES_ARR) {
                mDrawUnMergeLines = (float[]) msg.obj;
            } else if (msg.what == HANDLER_MSG_WHAT_MAX_SCALE) {
                // The zoom limit is 5/8 of the largest label scale, at least 2: 16 gives 10. If
                // that exceeds the cache resolution on a non-low device, paths take over at
                // BITMAP_SCALE_SIZE times 3 on tablets or 1.6 otherwise (4.8 for scale 3 on a
                // phone); otherwise the threshold is 10000.
                float scale = ((float) msg.obj) * 5 / 8f;
                mUseSysCanvasScale = scale > BITMAP_SCALE_SIZE && !isLowDevice ? BITMAP_SCALE_SIZE * (ScreenUtils.isPad() ? 3f : 1.6f) : 10000f;
                scale = Math.max(scale, 2f);
                mFullDispatchEvent.setScaleConfig(SCALE_MIN, scale);
            } else if (msg.what == HANDLER_MSG_WHAT_MERGE_POINTS) {
                mMergeMap.clear();
                mMergeMap.putAll((Map<Integer, Integer>) msg.obj);
            } else if (msg.what == HANDLER_MSG_WHAT_OFFSET) {
                // Ignores the posted array and resets to scale 1 and no offset.
                mScale = 1;
                mOffsetX = 0;
                mOffsetY = 0;
                mFullDispatchEvent.resetOffsetAndCall(mScale, mOffsetX, mOffsetY);
            } else if (msg.what == HANDLER_MSG_WHAT_READ_FINISH) {
                // Arrives last, so the other results are already in place. Setting the count
                // enables onDraw, then the cache and list are built and the listener is notified.
                mPointsSize = mPointsMap.size();
                initTipMinBlocks();
                invalidateDraw(true);
                refreshAllPoint();
                mListener.onLoadSvgDataDone();
            } else if (msg.what == HANDLER_MSG_UN_MERGE_PATH) {
                mUnMergePath.addAll((List) msg.obj);
            } else if (msg.what == HANDLER_MSG_TEXT_INFO) {
                mTextInfoMap.clear();
                mTextInfoMap.putAll((Map) msg.obj);
            } else if (msg.what == HANDLER_MSG_GAME_RECT) {
                RectF rectF = (RectF) msg.obj;
                // Coordinates are truncated toward zero.
                mRectGameContent.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            }

            return false;
        }
    }

    /**
     * One label as a row of shared digit bitmaps, all cells the same size.
     */
    private static class TextBitmapInfo {
        private int bitmapWidth;
        private int bitmapHeight;
        private int numberLength = 0;
        private Bitmap[] bitmaps;

        private TextBitmapInfo(Bitmap[] allTextBitmap, String text, int bitmapWidth, int bitmapHeight) {
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;

            // Each character must be a digit 0 to 9, otherwise parseInt throws: "305" maps to
            // cells 3, 0 and 5.
            numberLength = text.length();
            bitmaps = new Bitmap[numberLength];
            for (int i = 0; i < numberLength; i++) {
                int number = Integer.parseInt(text.substring(i, i + 1));
                bitmaps[i] = allTextBitmap[number];
            }
        }
    }

    /**
     * Callbacks from the view. Most are called on the main thread without null checks, so an
     * implementation must be set before loading.
     */
    public interface OnCompletePolyListener {
        /**
         * Reports zoom on touch changes, except during a clue animation, and reports the target
         * zoom when a clue animation starts.
         */
        void onScaleChange(float scale);

        void onEventChange(float scale, float offsetX, float offsetY);

        void onMergeChange();

        void onLoadSvgDataDone();

        /**
         * Total pieces and merged count after each merge.
         */
        void onGameProgressChange(int size, int mergeSize);

        /**
         * Called with true, true once the reset after the final merge finishes.
         */
        void onMergeDoneAnim(boolean isPointNoView, boolean isUserTouch);

        void onDoneAnimResult();

        /**
         * First shuffled batch of up to mListMaxVisible pieces, sent after a load or a cheat fill.
         */
        void onRefreshScreenPoint(List<SvgBaseBean> svgPathBeanArrayList);

        void onAddNextPoint(List<SvgBaseBean> svgPathBeanArrayList);

        /**
         * Number of pieces the list shows now; addNextPoint fills the gap up to mListMaxVisible.
         */
        int geListCurrentVisibleCount();

        /**
         * Called when a merge effect starts, or at once when none can run.
         */
        void onStartMergeSingleAnimation();

        /**
         * Duration of the zoom-out after the final merge.
         */
        long getCompleteAnimationTime();
    }
}
