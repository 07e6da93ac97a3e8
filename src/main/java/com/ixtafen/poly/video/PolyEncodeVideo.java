/*
 * Turns a saved SVG drawing into a video. The shapes are filled one by one in a replay order, and
 * a white sweep can optionally run over the finished picture. readFileData parses the JSON file in
 * an RxJava subscription and scales every shape path into the video box. It then posts three
 * messages to mHandler in this order: the full shape map, the replay list, and a finish signal.
 * The finish handler sets the fade length, allocates the offscreen bitmap and calls startEncode.
 * From then on the base encoder drives the draw hooks, getFPS and the progress callbacks. recycle
 * frees the bitmap, pending messages and subscriptions when encoding ends or fails.
 */
package com.ixtafen.poly.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixtafen.poly.imp.PolyVideoEncodeImp;
import com.ixtafen.poly.model.PolyPlayData;
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.FileUtils;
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

public class PolyEncodeVideo extends BaseEncodeVideo {

    /**
     * Blur radius and downward offset of the shadow pass, converted from dp to pixels once.
     */
    private static final float SHADOW_SIZE = ScreenUtils.dip2px(8);
    private static final float DONE_MIN_ALPHA = 0.38f;
    private static final float DONE_MAX_ALPHA = 0.2f;
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;//所有像素点队列
    private static final int HANDLER_MSG_WHAT_MERGE_POINTS = 1005;//需要合并的像素点队列
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;//开始渲染视频
    private final PolyVideoEncodeImp mListener;
    private Paint mBitmapPaint;
    private List<Disposable> mDisposable = new ArrayList<>();
    /**
     * Key order is the fill order for content frames; each value equals its key.
     */
    private Map<Integer, Integer> mMergeMap;//像素点队列(合并像素点)
    private Map<Integer, SvgBaseBean> mPointsMap;//所有像素的对相关数据(像素比例、路径、颜色)---key:像素position
    /**
     * Remembers the random overlay colour of each shape, so a shape swept by the done animation
     * keeps the same alpha across frames.
     */
    private Map<Integer, Integer> mDoneColorMap;
    /**
     * Reused for every shape's bounds so that no rect is allocated per shape per frame.
     */
    private RectF mIndexesRectF = new RectF();
    /**
     * Number of extra content frames a newly filled shape takes to fade in; it is 20 until the
     * finish message replaces it with getAlphaNum.
     */
    private int mAlphaNum = 20;
    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so every map write and
     * startEncode happen on that thread.
     */
    private Handler mHandler = new Handler(new HandlerCall());
    /**
     * Stays {0, 0} when the JSON has no boxSize, which later makes createBitmap fail.
     */
    private float[] mBoxSize;//视频尺寸
    private Canvas mBgCanvas;
    private Bitmap mBgBitmap;
    /**
     * Set by each content frame so the next done-animation frame rebuilds the background snapshot
     * once.
     */
    private boolean isReDrawNormalBg = false;

    /**
     * The maps and the paint are created before readFileData, because the messages it posts fill
     * those maps.
     */
    public PolyEncodeVideo(PolyVideoEncodeImp pEncodeVideoImp) {
        this.mListener = pEncodeVideoImp;
        mBoxSize = new float[2];
        createObject();
        createPaint();
        readFileData(pEncodeVideoImp.getSvgPath(), pEncodeVideoImp.getPlayData());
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
        mBitmapPaint.setStrokeWidth(3f);
    }

    private void readFileData(final String pPath, final PolyPlayData pPolyPlayData) {
        // The mask height is reserved at both top and bottom. For a 1080x1920 video with an offset
        // of 100, the SVG is fitted into 1080x1720 and shifted down to start at y = 100.
        final float offset = mListener.getWatchMaskHeight();
        new RxJavaCreate<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                String lData = FileUtils.readFile(pPath);
                try {
                    JSONObject lJSONObject = new JSONObject(lData);
                    if (lJSONObject.has("svg")) {
                        Matrix matrix = new Matrix();
                        if (lJSONObject.has("boxSize")) {//读取原始svg尺寸
                            float[] boxSize = SvgParserUtils.jsonToBoxSize(lJSONObject.getString("boxSize"), 500f, 500f);
                            mBoxSize = mListener.getVideoSize(boxSize);//视频尺寸
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            //计算适配缩放
                            float height = mBoxSize[1] - offset * 2;
                            MatrixUtils.setAdapterMatrix(matrix, boxSize, mBoxSize[0], height);
                            matrix.postTranslate(0, offset);
                        }
                        //解析像素
                        Map<Integer, SvgBaseBean> pointMap = SvgParserUtils.parserSvg(lJSONObject.getInt("version"), lJSONObject.getString("svg"), matrix);
                        // All three messages go to the same Handler and are handled in send order:
                        // points, then the replay list, then finish.
                        sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, pointMap);//更新像素队列
                        // With no play data no replay list is posted, so mMergeMap stays empty and
                        // getDrawContentCount returns 0.
                        if (pPolyPlayData != null) {
                            parserPlayData(pointMap, pPolyPlayData);
                        }
                        sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);//开始渲染视频
                    }
                } catch (JSONException e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Reports failure to the listener once the base class has handled the error.
                mListener.onCreateVideoResult(false, throwable);
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so that recycle can dispose the load subscription.
                mDisposable.add(d);
            }
        };
    }

    /**
     * Keeps only the replay keys that exist among the parsed shapes, in replay order. A repeated
     * key keeps its first position, because re-putting a key does not move it in a LinkedHashMap.
     */
    private void parserPlayData(Map<Integer, ? extends SvgBaseBean> pAllPoint, final PolyPlayData pPolyPlayData) {
        Map<Integer, Integer> indexMap = new LinkedHashMap<>();//需要回放的像素队列
        for (int key : pPolyPlayData.mergeKeys) {
            if (pAllPoint.containsKey(key)) indexMap.put(key, key);
        }
        sendMsg(HANDLER_MSG_WHAT_MERGE_POINTS, indexMap);//更新渲染列表
    }

    private void sendMsg(int pMsgWhat, Object pObject) {
        // Message.obtain takes a message from the pool instead of allocating one.
        Message lMessage = Message.obtain();
        lMessage.what = pMsgWhat;
        lMessage.obj = pObject;
        mHandler.sendMessage(lMessage);
    }

    /**
     * Runs on both end and error. Removing pending messages stops a queued finish message from
     * starting a second encode after teardown.
     */
    private void recycle() {
        BitmapUtils.recycle(mBgBitmap);
        mBgCanvas = null;
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        for (Disposable disposable : mDisposable) {
            if (!disposable.isDisposed()) disposable.dispose();
        }
    }

    @Override
    protected int getFPS() {
        // The frame rate rises with the number of shapes; for example, 120 shapes give 40 fps.
        if (mMergeMap.size() < 50) {
            //少于50
            return 16;
        } else if (mMergeMap.size() < 100) {
            //少于100
            return 30;
        } else if (mMergeMap.size() < 200) {
            //少于200
            return 40;
        } else {
            //不少于200
            return 60;
        }
    }

    @Override
    protected int getForwardStep() {
        // For example, 450 shapes give 3 and anything under 200 gives 1.
        return mMergeMap.size() / 200 + 1;
    }

    @Override
    protected void onEncodeStart() {
        super.onEncodeStart();
        mListener.onProgressChange(0.0f);
    }

    @Override
    protected boolean isDrawDoneAnim() {
        return mListener.hasFinishAnimation();
    }

    /**
     * A position of 0 or more fills the first position + 1 replay shapes with a fade; -1 draws
     * every replay shape at full strength. All shadows are drawn before any fill, so no shadow
     * lands on a neighbouring shape that is already coloured.
     */
    private void drawCompletePoly(Canvas pCanvas, int pPosition, boolean pClear) {
        int i = 0;
        if (pClear) pCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (pPosition >= 0) {
            //得到当前应该填色的像素列表
            List<Integer> listDrew = new ArrayList<>();
            int n = 0;
            for (Object key : mMergeMap.keySet()) {
                // Once the position passes the list size, every key is taken. The trailing
                // mAlphaNum frames therefore show the whole picture while the last shapes finish
                // fading.
                if (n > pPosition) break;
                listDrew.add((Integer) key);
                n++;
            }
            //先绘制没有的像素
            if (mListener.hasOutline()) {
                // Shapes not yet filled are drawn as black outlines only.
                mBitmapPaint.setColor(Color.BLACK);
                mBitmapPaint.setStyle(Paint.Style.STROKE);
                for (int key : mPointsMap.keySet()) {
                    if (!listDrew.contains(key)) pCanvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
                }
                mBitmapPaint.setStyle(Paint.Style.FILL);
            }
            //绘制阴影
            for (int key : listDrew) {
                DrawGradientUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient());
                // The shadow takes whatever colour setPaintShader left on the paint.
                mBitmapPaint.setShadowLayer(SHADOW_SIZE, 0, SHADOW_SIZE, mBitmapPaint.getColor());
                pCanvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
            }
            // Clears the shadow so that the fill pass and later draws carry none.
            mBitmapPaint.setShadowLayer(0, 0, 0, 0);
            //绘制像素块颜色
            mBitmapPaint.setShader(null);
            for (int key : listDrew) {
                // i counts shapes in fill order, so shapes filled earlier get a larger
                // position-minus-index and come out more opaque.
                DrawGradientUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient(), getAlpha(pPosition, i));
                pCanvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
                i++;
            }
        } else {
            //绘制没有填完的像素点
            if (mListener.hasOutline()) {
                mBitmapPaint.setColor(Color.BLACK);
                mBitmapPaint.setStyle(Paint.Style.STROKE);
                for (int key : mPointsMap.keySet()) {
                    if (!mMergeMap.containsKey(key)) pCanvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
                }
                mBitmapPaint.setStyle(Paint.Style.FILL);
            }
            for (int key : mMergeMap.keySet()) {
                DrawGradientUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient());
                mBitmapPaint.setShadowLayer(SHADOW_SIZE, 0, SHADOW_SIZE, mBitmapPaint.getColor());
                pCanvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
            }
            mBitmapPaint.setShadowLayer(0, 0, 0, 0);
            mBitmapPaint.setShader(null);
            for (int key : mMergeMap.keySet()) {
                // No alpha argument is passed here, unlike the fade pass above.
                DrawGradientUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient());
                pCanvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
            }
        }
        mBitmapPaint.setShader(null);
    }

    @Override
    protected void onDrawHead(Canvas pCanvas) {
        super.onDrawHead(pCanvas);
        // The head frame shows the completed picture before the fill sequence starts.
        drawCompletePoly(pCanvas, -1, false);
    }

    @Override
    protected void onDrawContent(Canvas pCanvas, int pPosition) {
        super.onDrawContent(pCanvas, pPosition);
        drawCompletePoly(pCanvas, pPosition, false);
        // The background snapshot is now stale and must be redrawn before the done animation.
        isReDrawNormalBg = true;
    }

    @Override
    protected void onDrawDoneAnim(Canvas pCanvas, int pTotalFrame, int pPosition) {
        if (isReDrawNormalBg) {
            isReDrawNormalBg = false;
            // mBgBitmap is allocated by the finish message before encoding starts. The full
            // picture is drawn into it once, and each frame then just blits it.
            drawCompletePoly(mBgCanvas, -1, true);
        }
        pCanvas.drawBitmap(mBgBitmap, 0, 0, null);
        float[] lPoints = new float[4];
        mBitmapPaint.setStyle(Paint.Style.FILL);
        // The sweep moves from 0 to 1.5 × width over the total frames; with a width of 1080, frame
        // 50 of 100 gives 810.
        float distance = (pPosition * mBoxSize[0]) * 1.5f / pTotalFrame;
        Random random = new Random();
        for (int key : mMergeMap.keySet()) {
            SvgBaseBean lSvgBaseBean = mPointsMap.get(key);
            lSvgBaseBean.getPath().computeBounds(mIndexesRectF, false);
            // These two points lie on the diagonal x = distance − y at the shape's top and bottom
            // edges. The shape is tinted only while that line crosses its bounds.
            lPoints[0] = distance - mIndexesRectF.top;
            lPoints[1] = mIndexesRectF.top;
            lPoints[2] = distance - mIndexesRectF.bottom;
            lPoints[3] = mIndexesRectF.bottom;
            if (CalculationUtils.lineInScreen(mIndexesRectF, lPoints)) {//扫光线是否经过像素块
                //绘制
                int lColor;
                if (mDoneColorMap.containsKey(key)) {
                    lColor = mDoneColorMap.get(key);
                } else {
                    // The alpha falls in 51 to 95, so the white overlay stays faint.
                    int lAlpha = random.nextInt(45) + 51;
                    lColor = CalculationUtils.setColorAlpha(Color.WHITE, lAlpha);
                    mDoneColorMap.put(key, lColor);
                }
                mBitmapPaint.setColor(lColor);
                pCanvas.drawPath(lSvgBaseBean.getPath(), mBitmapPaint);
            }
        }
    }

    /**
     * More than 40 shapes give 20 fade frames, 21 to 40 give 10, and 20 or fewer give 4.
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
     * With mAlphaNum at 20, a shape just added (position equal to index) gets 55, and one added 10
     * frames earlier gets 155. The value reaches 255 after mAlphaNum frames and keeps growing
     * after that; setPaintShader decides how it is applied.
     */
    private int getAlpha(int pPosition, int pIndex) {
        return (int) ((pPosition - pIndex) / (float) mAlphaNum * 200 + 55);
    }

    @Override
    protected int[] getBoxSize() {
        // The float size is truncated to whole pixels.
        return new int[]{(int) mBoxSize[0], (int) mBoxSize[1]};
    }

    @Override
    protected String getOutPath() {
        return mListener.getVideoExportPath();
    }

    @Override
    protected boolean isDrawHead() {
        return true;
    }

    @Override
    protected boolean isDrawContent() {
        return true;
    }

    @Override
    protected boolean isDrawEnd() {
        return false;
    }

    @Override
    protected int getDrawContentCount() {
        // For example, 30 shapes with a fade of 10 give 40 content frames; an empty list gives 0.
        if (mMergeMap.size() == 0) return 0;
        return mMergeMap.size() + mAlphaNum;
    }

    @Override
    protected void onProgressChange(int pProgress) {
        super.onProgressChange(pProgress);
        // Maps a 0–100 percentage onto 0–1; for example, 50 becomes 0.5.
        mListener.onProgressChange(pProgress * 1f / 100);
    }

    @Override
    protected void onEncodeEnd(String pOutPath) {
        super.onEncodeEnd(pOutPath);
        recycle();
        mListener.onCreateVideoResult(true, null);
    }

    @Override
    protected void onEncodeSubscribe(Disposable pDisposable) {
        mDisposable.add(pDisposable);
    }

    @Override
    protected void onEncodeError(Throwable pThrowable) {
        super.onEncodeError(pThrowable);
        recycle();
        mListener.onCreateVideoResult(false, pThrowable);
    }

    private void createBitmap(int pWidth, int pHeight) {
        // ARGB_8888 keeps an alpha channel, so the CLEAR draw leaves the snapshot transparent
        // where no shape is drawn.
        mBgBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
        mBgCanvas = new Canvas(mBgBitmap);
    }


    /**
     * Receives the loader's messages in send order on the Handler's thread, so the maps are
     * complete before encoding begins.
     */
    private class HandlerCall implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_WHAT_ALL_POINTS) {
                mPointsMap.clear();
                mPointsMap.putAll((Map<Integer, SvgBaseBean>) msg.obj);
            } else if (msg.what == HANDLER_MSG_WHAT_MERGE_POINTS) {
                mMergeMap.clear();
                mMergeMap.putAll((Map<Integer, Integer>) msg.obj);
            } else if (msg.what == HANDLER_MSG_WHAT_READ_FINISH) {
                // Computed here because it depends on the replay list, which the earlier message
                // has just filled.
                mAlphaNum = getAlphaNum();
                try {
                    // Bitmap.createBitmap throws IllegalArgumentException when a side is zero, as
                    // happens when no boxSize was read.
                    createBitmap((int) mBoxSize[0], (int) mBoxSize[1]);
                } catch (IllegalArgumentException e) {
                    mListener.onCreateVideoResult(false, e);
                    return true;
                }
                Log.i("HandlerCallTag", "handleMessage: ");
                startEncode();
            }
            return true;
        }
    }
}
