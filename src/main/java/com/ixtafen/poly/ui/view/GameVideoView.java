/*
 * Plays back a polygon picture one shape at a time. readFileData parses a JSON file of SVG paths
 * inside an RxJavaCreate subscription and sends the results as Handler messages. HandlerCallback
 * copies them into mPointsMap (every path), mMergeMap (the ids to play, in order) and
 * mGameContentRect, then sets the pacing and starts play if it was requested. mPlayRunnable
 * reposts itself, each step repainting the offscreen mBgBitmap with outlines and filled shapes
 * while onDraw fades in the newest ones; after the last shape, the bitmap becomes a blurred shadow
 * that an end animation fades in, with a diagonal light sweep when isDone is set. Reading needs a
 * non-zero view size, because the fitting matrix uses mWidth and mHeight.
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
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.poly.model.PolyPlayData;
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;
import com.ixtafen.poly.util.PolyRenderscriptUtils;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameVideoView extends View {

    //线程回调
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;
    /**
     * HandlerCallback handles these codes; readFileData sends CONTENT_RECTF (only when the file
     * has a boxSize), then ALL_POINTS, MERGE_POINTS and READ_FINISH, in that order.
     */
    private static final int HANDLER_MSG_WHAT_MERGE_POINTS = 1005;
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;
    private static final int HANDLER_MSG_WHAT_CONTENT_RECTF = 1008;
    /**
     * Delay before a finished playback restarts, used only when both isPlayVideo and isRepeat are
     * set.
     */
    private static final long PLAY_REPEAT_TIME = 5000;
    /**
     * Divisor for shapes added per step: mDrawNumOnce = size / 300 + 1, so 650 shapes advance 3
     * per frame and 299 or fewer advance 1.
     */
    private static final int DRAW_MAX_NUM_MULTIPLE = 300;
    private static final float DONE_MAX_ALPHA = 0.2f;
    private static final float DONE_MIN_ALPHA = 0.38f;

    //关键数据
    private Map<Integer, Integer> mMergeMap;
    /**
     * Every parsed path keyed by id; outlines come from here and every fill looks its path up
     * here. The mMergeMap above holds the play-data ids found here, key equal to value, in play
     * order.
     */
    private Map<Integer, SvgBaseBean> mPointsMap;
    /**
     * Sweep color cached per path id, so a path keeps the same random alpha on every frame of the
     * done animation; cleared when that animation ends.
     */
    private Map<Integer, Integer> mDoneColorMap;

    //关键变量
    private int mAlphaNum = 20;//参与淡入淡出动画的路径数量.
    /**
     * Set by getSpeed when READ_FINISH arrives; never below 16 ms.
     */
    private long mDrawSpeed = 16;//绘图帧间隔
    private float mWidth;
    private float mHeight;
    /**
     * Reused by drawDoneAnim for each path's bounds, so no RectF is allocated per frame.
     */
    private RectF mIndexesRectF = new RectF();//临时变量,获取poly Path 边界值

    //缓存线程
    private List<Disposable> mDisposables = new ArrayList<>();//RxJava 线程回调
    private Runnable mPlayRunnable;
    /**
     * Count of merge entries treated as played; it runs past the shape count by mAlphaNum + 1 so
     * the last fades can finish.
     */
    private int mPlayIndex = 0;//记录播放下标
    private int mDrawNumOnce = 1;//每次播放增加的绘图poly 数量
    //阴影
    private Bitmap mBgBitmap;
    /**
     * Draws into mBgBitmap; createBitmap replaces both together.
     */
    private Canvas mBgCanvas;
    /**
     * Alpha applied to mBgBitmap in full-draw mode; the end animation ramps it and it is reset to
     * 0xFF afterwards.
     */
    private int mShadowAlpha = 0xFF;
    /**
     * Used both as the downward offset of the blurred copy and as the shadow-layer radius and
     * offset.
     */
    private float SHADOW_SIZE;//阴影大小
    //过关动画
    private ValueAnimator mDoneAnim;
    /**
     * Current sweep position, measured as x + y, driven by the doneIndex value.
     */
    private int mDoneAnimIndex = 0;
    //--flag
    private boolean isDrawBlur = true;//绘制模糊反光
    /**
     * Records that playback was requested, even before data or size exist, so READ_FINISH can
     * start it; isPlaying is true only while the runnable chain is active.
     */
    private boolean isPlayVideo = false;
    private boolean isPlaying = false;//播放动画状态
    private boolean isDoneAnim = false;//播放过关动画
    private boolean isRepeat = false; //定时播放 5秒
    private boolean isDrawNormalBg = true; //绘制背景描边
    private boolean isDone = false; //是否播放过关动画
    /**
     * Chooses which branch onDraw takes.
     */
    private boolean isDrawAll = false; //完全绘图(完成、未开始) 不完全绘图(游戏中)

    //辅助
    private static final int SHADOW_ALPHA = 0x99;
    private Paint mBitmapPaint;

    /**
     * Bound to the constructing thread's looper; parse results reach the view's fields only
     * through this callback, and every runnable runs there too.
     */
    private Handler mHandler = new Handler(new HandlerCallback());
    /**
     * Pixel bounds of the fitted content box, set from CONTENT_RECTF; unchanged when the file has
     * no boxSize.
     */
    private Rect mGameContentRect = new Rect();

    protected GameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        //关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initConfig();
        createObject();
        createPaint();
        initPlayRunnable();
    }

    private void initConfig() {
        SHADOW_SIZE = ScreenUtils.dip2px(8f) * 0.8f;
    }

    public void setDrawNormalBg(boolean drawNormalBg) {
        isDrawNormalBg = drawNormalBg;
    }

    public Rect getGameContentRectF() {
        return mGameContentRect;
    }

    private void createObject() {
        mMergeMap = new LinkedHashMap<>();
        mPointsMap = new LinkedHashMap<>();
        mDoneColorMap = new LinkedHashMap<>();
    }

    private void createPaint() {
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(Color.BLACK);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setTextAlign(Paint.Align.CENTER);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setStrokeWidth(ScreenUtils.dip2px(0.6f));
    }

    /**
     * Fade depth from the shape count: more than 40 shapes fade 20 at a time, 21 to 40 fade 10,
     * and up to 20 fade 4.
     */
    private int getAlphaNum() {
        if (mMergeMap.size() > 40) {
            return 20;
        } else if (mMergeMap.size() > 20) {
            return 10;
        } else {
            return 4;
        }
    }

    /**
     * Delay per frame so that n shapes take roughly a time budget (1.5 s up to 50, 3 s up to 360,
     * 5 s up to 860, 8 s beyond): budget / n minus 16 ms, clamped to at least 16. Examples: 40
     * shapes give (1500 - 640) / 40 = 21 ms; 100 give 14, raised to 16; an empty map gives 1000.
     */
    private long getSpeed() {
        long speed;
        if (mMergeMap.size() == 0) {
            speed = 1000;
        } else if (mMergeMap.size() > 860) {
            speed = (8000 - mMergeMap.size() * 16) / mMergeMap.size();
        } else if (mMergeMap.size() > 360) {
            speed = (5000 - mMergeMap.size() * 16) / mMergeMap.size();
        } else if (mMergeMap.size() > 50) {
            speed = (3000 - mMergeMap.size() * 16) / mMergeMap.size();
        } else {
            speed = (1500 - mMergeMap.size() * 16) / mMergeMap.size();
        }
        return speed < 16 ? 16 : speed;
    }

    private void initPlayRunnable() {
        // Each step repaints the bitmap for the current index, invalidates, advances by
        // mDrawNumOnce and reposts itself after mDrawSpeed. The end test lets the index run
        // mAlphaNum + 1 past the shape count so the last shapes finish fading.
        mPlayRunnable = () -> {
            //绘制动画没完成
            if (mPlayIndex < mMergeMap.size() + mAlphaNum + 1) {
                isDrawBlur = false;
                isDrawAll = false;
                //绘制背景
                if (mPlayIndex == 0) {
                    drawNormalBg(mBgCanvas, mBitmapPaint);
                }
                if (mPlayIndex > -1) {
                    drawUnAnimPoly(mBgCanvas, mBitmapPaint, mPlayIndex);
                }
                //更新绘图
                invalidateDraw();
                mPlayIndex = mPlayIndex + mDrawNumOnce;
                mHandler.postDelayed(mPlayRunnable, mDrawSpeed);
            } else {
                // Full mode is switched on first so drawShadow runs with blur enabled and onDraw
                // composes outlines, shadow and fills.
                isDrawAll = true;
                isDrawBlur = true;
                //创建模糊效果
                drawShadow(mBgCanvas, mBitmapPaint);
                startPlayEndAnimation();
                // Drops every pending callback and message on this handler, including any repost
                // of this runnable, before the repeat is scheduled.
                mHandler.removeCallbacksAndMessages(null);
                if (isPlayVideo && isRepeat) {
                    mPlayIndex = 0;
                    mHandler.postDelayed(mPlayRunnable, PLAY_REPEAT_TIME);
                } else {
                    stop();
                }
            }
        };
    }

    //============================================================================

    public void setVideoConfig(PolyPlayData polyPlayData, String svgPath,
                               boolean isFinish) {
        // Cleared at once, so onDraw draws nothing until the new file's messages arrive.
        mMergeMap.clear();
        mPointsMap.clear();
        isDone = isFinish;
        // The fitting matrix uses mWidth and mHeight, so reading waits for a non-zero layout; the
        // listener removes itself after its first read, so the file is read once.
        if (getWidth() > 0 && getHeight() > 0) {
            readFileData(svgPath, polyPlayData);
        } else {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (getWidth() > 0 && getHeight() > 0) {
                        readFileData(svgPath, polyPlayData);
                        removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    /**
     * 是否定时重复播放
     *
     * @param isRepeat
     */
    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    /**
     * 开始播放
     */
    public void play(long delay) {
        if (isPlaying) {
            return;
        }
        //触发开始后的播放状态
        isPlayVideo = true;
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        mPlayIndex = 0;
        if (mMergeMap.size() > 0) {
            //更新状态
            isPlaying = true;
            // During the start delay full mode shows the freshly cleared bitmap; the first
            // runnable step switches to partial mode.
            isDrawAll = true;
            if (mBgCanvas != null) {
                //清空画板
                mBgCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            // After the delay the runnable is posted once more, so the first step always comes
            // through the queue.
            mHandler.postDelayed(() -> mHandler.post(mPlayRunnable), delay);
        } else {
            // With no shapes to play, only outlines go into the bitmap; drawNormalBg skips a null
            // canvas.
            drawNormalBg(mBgCanvas, mBitmapPaint);
        }
        invalidateDraw();
    }

    /**
     * Restarts from the first shape after 800 ms, only if play was requested and no chain is
     * running; pause keeps isPlayVideo, while stop clears it.
     */
    public void resume() {
        //触发开始后的播放状态
        if (!isPlayVideo) return;
        if (isPlaying) return;
        if (mMergeMap.size() > 0) {
            mPlayIndex = 0;
            //更新状态
            isPlaying = true;
            mHandler.postDelayed(() -> mHandler.post(mPlayRunnable), 800);
        } else {
            invalidateDraw();
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        isPlaying = false;
        // Removing all callbacks and messages also drops any file-load messages still queued.
        mHandler.removeCallbacksAndMessages(null);
        cancelAnim();
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        isPlayVideo = false;
        isPlaying = false;
        mPlayIndex = 0;
    }

    private void cancelAnim() {
        if (mDoneAnim != null && (mDoneAnim.isStarted() || mDoneAnim.isRunning())) {
            // Cancelling also delivers onAnimationEnd, which restores the shadow alpha and clears
            // the sweep colors.
            mDoneAnim.cancel();
            mDoneAnim = null;
        }
    }

    //============================以下动画为 非游戏状态用============================================

    private void startPlayEndAnimation() {
        // A finished picture also animates doneIndex from 0 to twice the larger side. The sweep
        // line x + y = doneIndex must reach w + h to pass the bottom-right corner, and 2 * max(w,
        // h) is at least that; 400 by 600 gives 1200, past 1000.
        if (isDone) {
            PropertyValuesHolder doneIndexHolder = PropertyValuesHolder.
                    ofInt("doneIndex", (int) (Math.max(mHeight * 2, mWidth * 2)));
            mDoneAnim = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.
                    ofInt("sAlpha", 0xFF), doneIndexHolder);
            isDoneAnim = true;
        } else {
            mDoneAnim = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofInt("sAlpha", 0xFF));
        }
        // The shadow fade and the sweep share this one-second run.
        mDoneAnim.setDuration(1000);
        mDoneAnim.addUpdateListener(animation -> {
            //更新阴影透明度
            mShadowAlpha = (int) animation.getAnimatedValue("sAlpha");
            if (isDone) {
                //更新过关效果渐变
                mDoneAnimIndex = (int) animation.getAnimatedValue("doneIndex");
            }
            //每次更新重新绘图
            invalidateDraw();
        });
        mDoneAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs both on completion and on cancel; restores full shadow and clears cached
                // colors so a later sweep draws new ones.
                isDoneAnim = false;
                mShadowAlpha = 0xFF;
                mDoneColorMap.clear();
                invalidateDraw();
            }
        });
        mDoneAnim.start();
    }

    //============================以上动画 为 非游戏状态用============================================


    public void readFileData(final String svgPath, final PolyPlayData polyPlayData) {
        new RxJavaCreate<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                String jsonString = FileUtils.readFile(svgPath);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Returning here, or on a parse exception, sends no message at all, so the
                    // view keeps the empty maps set by setVideoConfig.
                    if (!jsonObject.has("svg")) return;
                    Matrix matrix = new Matrix();
                    // The picture's box is fitted into the view by MatrixUtils, the mapped box is
                    // reported as the content rect, and the same matrix is passed to the path
                    // parser.
                    if (jsonObject.has("boxSize")) {
                        float[] boxSize = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"),
                                500f, 500f);
                        MatrixUtils.setAdapterMatrix(matrix, boxSize, mWidth, mHeight);
                        RectF slice = new RectF(0,0,boxSize[0],boxSize[1]);
                        matrix.mapRect(slice);
                        sendMsg(HANDLER_MSG_WHAT_CONTENT_RECTF, slice);
                    }
                    Map<Integer, SvgBaseBean> pathMap = SvgParserUtils.parserSvg(jsonObject.getInt("version"),
                            jsonObject.getString("svg"), matrix);
                    sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, pathMap);
                    // Without play data no merge message is sent and mMergeMap stays empty, so
                    // play draws only outlines.
                    if (polyPlayData != null) {
                        parserPlayData(pathMap, polyPlayData);
                    }
                    // Sent last; messages are handled in order, so the maps and rect are already
                    // set when READ_FINISH is handled.
                    sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);
                } catch (JSONException e1) {
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.err("onError", e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so destroy can dispose the subscription.
                mDisposables.add(d);
            }
        };
    }

    /**
     * Keeps only play ids that have a parsed path, in play-data order; a repeated id keeps its
     * first position, since LinkedHashMap does not reorder on re-insert.
     */
    private void parserPlayData(Map<Integer, SvgBaseBean> allPoint, final PolyPlayData polyPlayData) {
        Map<Integer, Integer> mergePointIndexes = new LinkedHashMap<>();
        for (int i : polyPlayData.mergeKeys) {
            if (allPoint.containsKey(i)) {
                mergePointIndexes.put(i, i);
            }
        }
        sendMsg(HANDLER_MSG_WHAT_MERGE_POINTS, mergePointIndexes);
    }

    private void sendMsg(int what, Object object) {
        // Taken from the platform's message pool rather than allocated.
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        mHandler.sendMessage(message);
    }

    //============================================================================================

    private class HandlerCallback implements Handler.Callback {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Each map message replaces the view's own map contents with a copy of the sent map.
            if (msg.what == HANDLER_MSG_WHAT_ALL_POINTS) {
                mPointsMap.clear();
                mPointsMap.putAll((Map<Integer, SvgBaseBean>) msg.obj);
            } else if (msg.what == HANDLER_MSG_WHAT_MERGE_POINTS) {
                mMergeMap.clear();
                mMergeMap.putAll((Map<Integer, Integer>) msg.obj);
            } else if(msg.what == HANDLER_MSG_WHAT_CONTENT_RECTF) {
                RectF rectF = (RectF) msg.obj;
                mGameContentRect.set((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
            } else if (msg.what == HANDLER_MSG_WHAT_READ_FINISH) {
                //根据图形池大小 获取刷新最佳帧率
                mAlphaNum = getAlphaNum();
                mDrawSpeed = getSpeed();
                //根据数量计算绘图的poly 数量
                mDrawNumOnce = mMergeMap.size() / DRAW_MAX_NUM_MULTIPLE + 1;
                // Ensures a bitmap of the current size exists before play draws into it.
                createControlInfo((int) mWidth, (int) mHeight);
                isDrawBlur = false;
                if (isPlayVideo) {
                    play(0);
                }
            }
            // Returning false lets Handler.handleMessage run after this callback.
            return false;
        }
    }

    //============================================================================================

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until paths are loaded and the bitmap is usable.
        if (mPointsMap.size() == 0 || !BitmapUtils.isCanUse(mBgBitmap)) {
            return;
        }
        // Full mode draws outlines of unplayed paths, then the bitmap (the shadow) at
        // mShadowAlpha, then the fills, then the sweep on top.
        if (isDrawAll) {
            //完全绘图: 描边 + 阴影 + 填充
            drawSvgBg(canvas, mBitmapPaint);
            mBitmapPaint.setAlpha(mShadowAlpha);
            canvas.drawBitmap(mBgBitmap, 0, 0, mBitmapPaint);
            mBitmapPaint.setAlpha(0xFF);
            drawAllMerge(canvas, mBitmapPaint);
            if (isDone && isDoneAnim) {
                drawDoneAnim(canvas, mBitmapPaint);
            }
        } else {
            //游戏中: 已绘制部分 + 淡入部分
            canvas.drawBitmap(mBgBitmap, 0, 0, null);
            // The bitmap holds outlines and fills up to the previous step's index, and mPlayIndex
            // has already advanced; the overlay fades in the last mAlphaNum + mDrawNumOnce
            // positions below it.
            drawCompletePoly(canvas, mBitmapPaint, mPlayIndex - mAlphaNum - mDrawNumOnce, mPlayIndex);
        }
    }

    /**
     * 绘制发光效果
     *
     * @param canvas
     * @param paint
     */
    private void drawDoneAnim(Canvas canvas, Paint paint) {
        //画笔参数重置
        float[] lineXY = new float[4];
        paint.setStyle(Paint.Style.FILL);
        float downY = mDoneAnimIndex;
        Random random = new Random();
        // For each played shape, lineXY holds where the sweep line x + y = downY meets the shape's
        // top and bottom edges; CalculationUtils.lineInScreen decides from that whether the shape
        // is tinted.
        for (int byPlay : mMergeMap.keySet()) {
            SvgBaseBean pathObj = mPointsMap.get(byPlay);
            pathObj.getPath().computeBounds(mIndexesRectF, false);
            lineXY[0] = downY - mIndexesRectF.top;
            lineXY[1] = mIndexesRectF.top;
            lineXY[2] = downY - mIndexesRectF.bottom;
            lineXY[3] = mIndexesRectF.bottom;
            if (CalculationUtils.lineInScreen(mIndexesRectF, lineXY)) {
                int color;
                if (mDoneColorMap.containsKey(byPlay)) {
                    color = mDoneColorMap.get(byPlay);
                } else {
                    // White with alpha 51 to 95, since nextInt(45) gives 0 to 44.
                    color = CalculationUtils.setColorAlpha(Color.WHITE, random.nextInt(45) + 51);
                    mDoneColorMap.put(byPlay, color);
                }
                paint.setColor(color);
                canvas.drawPath(pathObj.getPath(), paint);
            }
        }

        // Resets alpha on the shared paint so later draws are not faded.
        paint.setAlpha(255);
    }

    //============================================================================================

    /**
     * 绘制 默认描边
     *
     * @param canvas
     * @param paint
     */
    private void drawNormalBg(Canvas canvas, Paint paint) {
        // With no paths the bitmap is still cleared when a canvas exists; a null canvas, meaning
        // no bitmap yet, is skipped.
        if (mPointsMap.size() == 0 || canvas == null) {
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (isDrawNormalBg) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            for (int byPlay : mPointsMap.keySet()) {
                SvgBaseBean item = mPointsMap.get(byPlay);
                if (item != null) {
                    canvas.drawPath(item.getPath(), paint);
                }
            }
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * 通知绘图
     */
    private void invalidateDraw() {
        this.invalidate();
    }

    //============================================================================================

    /**
     * 绘制背景描边
     *
     * @param canvas
     * @param paint
     */
    private void drawSvgBg(Canvas canvas, Paint paint) {
        // Played ids are skipped because drawAllMerge fills them on top.
        if (isDrawNormalBg) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            for (int index : mPointsMap.keySet()) {
                if (mMergeMap.containsKey(index)) {
                    continue;
                }
                SvgBaseBean svgBean = mPointsMap.get(index);
                if (svgBean != null) {
                    canvas.drawPath(svgBean.getPath(), paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * 完全绘图
     *
     * @param canvas
     * @param paint
     */
    private void drawAllMerge(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        for (int index : mMergeMap.keySet()) {
            SvgBaseBean svgBean = mPointsMap.get(index);
            if (svgBean != null) {
                DrawGradientUtils.setPaintShader(null, paint, svgBean.getBaseGradient());
                canvas.drawPath(svgBean.getPath(), paint);
            }
        }
        paint.setShader(null);
    }

    /**
     * 绘制阴影效果
     *
     * @param srcCanvas
     * @param paint
     */
    private void drawShadow(Canvas srcCanvas, Paint paint) {
        // The bitmap is always cleared; with blur off it stays empty.
        srcCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (isDrawBlur) {
            // The RenderScript blur needs a usable bitmap and API 17 or later; otherwise each
            // shape is drawn with a shadow layer at SHADOW_ALPHA.
            if (BitmapUtils.isCanUse(mBgBitmap) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //单线程绘制
                for (int index : mMergeMap.keySet()) {
                    SvgBaseBean svgBean = mPointsMap.get(index);
                    if (svgBean != null) {
                        DrawGradientUtils.setPaintShader(null, paint, svgBean.getBaseGradient());
                        srcCanvas.drawPath(svgBean.getPath(), paint);
                    }
                }
                // Shapes are filled first, then createBlur turns the bitmap's contents into the
                // blurred shadow.
                createBlur(srcCanvas, mBgBitmap, paint);
            } else {
                for (int index : mMergeMap.keySet()) {
                    SvgBaseBean svgBean = mPointsMap.get(index);
                    if (svgBean != null) {
                        DrawGradientUtils.setPaintShader(null, paint, svgBean.getBaseGradient(), SHADOW_ALPHA);
                        paint.setShadowLayer(SHADOW_SIZE, 0, SHADOW_SIZE, paint.getColor());
                        srcCanvas.drawPath(svgBean.getPath(), paint);
                    }
                }
                // Clears the shadow layer so later draws with the shared paint do not carry it.
                paint.setShadowLayer(0, 0, 0, 0);
                paint.setShader(null);
            }
        }
    }

    //============================================================================================

    /**
     * 绘制部分绘图path
     *
     * @param canvas
     * @param paint
     * @param start  绘制起点-包含
     * @param end    绘制终点-包含
     */
    private void drawCompletePoly(Canvas canvas, Paint paint, int start, int end) {
        // Returns only for a null canvas or when both bounds are negative; a negative start alone
        // begins at the first shape.
        if (canvas == null || start < 0 && end < 0) {
            return;
        }
        int index = 0;
        for (int i : mMergeMap.keySet()) {
            // index is the position in play order, not the id; positions at or beyond mPlayIndex
            // are never drawn.
            if (index >= mPlayIndex) break;
            if (index > end) break;
            if (index >= start && mPointsMap.containsKey(i)) {
                SvgBaseBean svgBean = mPointsMap.get(i);
                if (svgBean != null) {
                    DrawGradientUtils.setPaintShader(null, paint, svgBean.getBaseGradient(), getAlpha(index));
                    canvas.drawPath(svgBean.getPath(), paint);
                }
            }
            index++;
        }
        paint.setShader(null);
    }

    /**
     * 创建背景模糊效果
     *
     * @param srcCanvas 源画板
     * @param bitmap    源bitmap
     * @param paint
     */
    private void createBlur(Canvas srcCanvas, Bitmap bitmap, Paint paint) {
        // The copy is needed because the canvas draws into the same bitmap that is cleared next;
        // 25 is the largest radius RenderScript's blur accepts.
        Bitmap destination = bitmap.copy(bitmap.getConfig(), false);
        srcCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        PolyRenderscriptUtils.INSTANCE.rsBlur(getContext(), destination, 25f);
        paint.setAlpha(SHADOW_ALPHA);
        // Drawn shifted down by SHADOW_SIZE at 0x99 alpha, so the blur sits under the fills as a
        // drop shadow.
        srcCanvas.drawBitmap(destination, 0, SHADOW_SIZE, paint);
        paint.setAlpha(0xFF);
        BitmapUtils.recycle(destination);
    }

    //============================================================================================

    /**
     * 仅绘制不需要淡入动画的poly path
     *
     * @param canvas
     * @param paint
     * @param index  未播放的下标
     */
    private void drawUnAnimPoly(Canvas canvas, Paint paint, int index) {
        // list collects the ids of the first index entries of mMergeMap, in play order.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        List<Integer> list = new ArrayList<>();
        int i = 0;
        //记录已经绘制path
        for (int j : mMergeMap.keySet()) {
            if (i >= index) break;
            list.add(j);
            i++;
        }
        if (isDrawNormalBg) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            // Outlines are drawn only for paths not yet played.
            for (int j : mPointsMap.keySet()) {
                //跳过已播放的索引
                if (list.contains(j)) {
                    continue;
                }
                //绘制未播放部分的描边
                canvas.drawPath(mPointsMap.get(j).getPath(), paint);
            }
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int allIndex: list) {
            SvgBaseBean svgBean = mPointsMap.get(allIndex);
            if (svgBean != null) {
                DrawGradientUtils.setPaintShader(null, paint, svgBean.getBaseGradient());
                canvas.drawPath(svgBean.getPath(), paint);
            }
        }
        paint.setShader(null);
    }

    /**
     * The newest shapes are faintest. With mAlphaNum 4 and mPlayIndex 10, position 9 gives 1 / 4 *
     * 200 + 55 = 105, 8 gives 155, 7 gives 205 and 6 gives 255.
     */
    private int getAlpha(int index) {
        return (int) ((float) (mPlayIndex - index) / mAlphaNum * 200f + 55f);
    }

    //============================================================================================

    /**
     * 配置播放所需参数
     *
     * @param width  所绘制图片的宽
     * @param height 所绘制图片的高
     */
    private void createControlInfo(int width, int height) {
        // Zero sizes are ignored. The bitmap is reallocated only on a size change or when
        // unusable, and mWidth and mHeight feed readFileData's matrix and the end animation.
        if (width > 0 && height > 0) {
            if (mWidth != width || mHeight != height || !BitmapUtils.isCanUse(mBgBitmap)) {
                mWidth = width;
                mHeight = height;
                createBitmap(width, height);
            }
        }
    }

    /**
     * 创建bitmap canvas
     *
     * @param width
     * @param height
     */
    private void createBitmap(int width, int height) {
        // The old bitmap is recycled before allocating; on OutOfMemoryError mBgBitmap stays null
        // and onDraw skips drawing.
        BitmapUtils.recycle(mBgBitmap);
        mBgBitmap = null;
        try {
            mBgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBgCanvas = null;
            mBgCanvas = new Canvas(mBgBitmap);
        } catch (OutOfMemoryError e) {
            LogUtils.err(getClass().getName(), e.getMessage());
        }
    }

    public void destroy() {
        // Ends any load subscriptions still open before the data is cleared.
        for (Disposable disposable : mDisposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        stop();
        BitmapUtils.recycle(mBgBitmap);
        mMergeMap.clear();
        mPointsMap.clear();
        mBgCanvas = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Creates the bitmap on first layout and again after size changes.
        createControlInfo(getWidth(), getHeight());
    }
}
