/*
 * Shows a picture as a fitted, centred image and animates it by stamping circle textures one by
 * one onto an offscreen bitmap. Game data comes from AppConstantUtil.onNoDiamondListener. Once the
 * view has a width, initCanvas computes the fit, paints layer 0 outlines into bitmapBg, sorts each
 * layer by position, allocates bitmapCanvas and starts MyTimeTask. onDraw stacks a background
 * rectangle, bitmapBg, bitmapCanvas, the optional GameAnimUtil overlay and a watermark. The task
 * and destroy share canvasHome under a lock on the view, so stamping and recycling do not overlap.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.color.crystal.tinting.info.BaseCircleInfo;
import com.ixtafen.color.crystal.tinting.info.BaseConfigInfo;
import com.ixtafen.color.crystal.tinting.info.BaseLayerInfo;
import com.ixtafen.color.crystal.tinting.info.GameConfigInfo;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.color.crystal.tinting.utils.BaseTimerTask;
import com.ixtafen.color.crystal.tinting.utils.GameAnimUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResTextureUtil;
import com.ixtafen.color.crystal.tinting.utils.ImageUtil;

import java.util.Collections;

public class GamePlayView extends View implements GameAnimUtil.onGameAnimListener {

    private Paint paint;
    /**
     * bitmapBg holds the static layer 0 outlines; bitmapCanvas, drawn through canvasHome, receives
     * the textures and is cleared on each cycle. Both are the size of the fitted picture, not the
     * whole view.
     */
    private Bitmap bitmapBg, bitmapCanvas;
    private Canvas canvasHome;

    /**
     * Pixel offset of the fitted picture; together with scale it is set by initCanvas.
     */
    private float left;
    private float top;
    private float scale;
    private RectF rectF;
    private Bitmap bitmapWatermark;
    // 水印右边和底部的留白
    private static final int marginWatermark = 0;
    private Paint paintCircleFill;
    /**
     * Public flag read by onDraw; even when it is set, the watermark appears only for users who
     * are not VIP.
     */
    public boolean isShowWate = false;
    private boolean isShowBg;
    private Paint paintTextBgFill;
    private Paint paintCircleStroke;

    private Matrix matrixShow = null;
    private GameAnimUtil gameAnimUtil;
    /**
     * True while no configuration has been obtained; initCanvas does nothing while it is set.
     */
    private boolean isError = false;
    private MyTimeTask timeTask = new MyTimeTask();
    /**
     * Copy of the config's shown-circle count, used by MyTimeTask to pace the reveal.
     */
    private int showCircleNum;
    // 默认背景为白色
    private int bgColor = Color.WHITE;
    private BaseConfigInfo gameConfigInfo;
    /**
     * Lets only the first onMeasure call initCanvas.
     */
    private boolean isMeasure = true;

    public GamePlayView(Context context) {
        this(context, null);
    }


    public GamePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    public GamePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {

        paintCircleStroke = new Paint();
        paintCircleStroke.setAntiAlias(true);
        paintCircleStroke.setStyle(Paint.Style.STROKE);
        paintCircleStroke.setStrokeWidth(1.5f);
        paintCircleStroke.setColor(Color.BLACK);

        paintTextBgFill = new Paint();
        paintTextBgFill.setAntiAlias(true);
        paintTextBgFill.setStyle(Paint.Style.FILL);

        paintCircleFill = new Paint();
        paintCircleFill.setAntiAlias(true);
        paintCircleFill.setStyle(Paint.Style.FILL);
        paintCircleFill.setStrokeWidth(1f);

        isShowBg = true;
    }

    /**
     * The path argument is never read. isError stays true while the listener is called, and an
     * exception is swallowed and treated like a null result.
     */
    public void initGameData(String gameInfoFilePath) {
        isError = true;
        GameConfigInfo gameConfigInfo = null;
        try {
            gameConfigInfo = AppConstantUtil.onNoDiamondListener.onGetGameConfig();
        } catch (Exception e) {
        }
        isError = gameConfigInfo == null;
        if (!isError) {
            initData(new BaseConfigInfo(gameConfigInfo));
        }
    }

    /**
     * bgType 0 uses the configured colour; any other value keeps the current one, which is white
     * unless set earlier. If bitmapBg already exists, the canvas is not rebuilt, so sizes,
     * outlines and per-layer sorting are not redone for the new data.
     */
    private void initData(BaseConfigInfo gameConfigInfo) {
        this.gameConfigInfo = gameConfigInfo;
        paint = new Paint();
        paint.setAntiAlias(true);
        // 背景类型为0时使用配置的背景色
        if (this.gameConfigInfo.bgType == 0) {
            bgColor = gameConfigInfo.bgColor;
        }
        paint.setColor(bgColor);
        showCircleNum = gameConfigInfo.getShowCircleNum();
        // 背景未创建时才初始化画布
        if (!ImageUtil.isOk(bitmapBg)) {
            initCanvas();
        }

    }

    /**
     * Returns early without a config or before layout provides a width; onMeasure, onSizeChanged
     * and initData call it again while bitmapBg is missing. Example: a 1000x1500 box in a
     * 1080x1920 view keeps width 1080 and height 1620, with left 0, top 150 and scale 1.08.
     */
    public void initCanvas() {
        if (isError || gameConfigInfo == null) return;
        if (getWidth() == 0) return;
        // 宽度
        float boxWidth = gameConfigInfo.boxWidth;
        // 高度
        float boxheight = gameConfigInfo.boxHeight;
        // 图片需要展示的宽度
        float newWidth = getWidth();
        // 展示图片的高度
        float newHeight = newWidth * boxheight / boxWidth;
        // 满足图片完整显示，修改图片高度和宽度
        if (newHeight > getHeight()) {
            newHeight = getHeight();
            newWidth = newHeight * boxWidth / boxheight;
        }
        // 偏移，让图片水平垂直居中展示
        left = (getWidth() - newWidth) / 2f;
        top = (getHeight() - newHeight) / 2f;

        // Area in view coordinates that onDraw paints with the background colour.
        rectF = new RectF(left, top, left + newWidth, top + newHeight);
        // 转化比例
        scale = newWidth / (float) (boxWidth);

        // The bitmaps are exactly the fitted size and are drawn at (left, top), so circles go at
        // box position times scale with no offset.
        bitmapBg = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bitmapBg);
        for (BaseCircleInfo circleInfo : gameConfigInfo.getLayerCircleInfo(0)) {
            if (!circleInfo.isError) {
                drawCircleStroke(temp, circleInfo, scale);
            }
        }
        //背景提前绘制
        invalidate();

        //对每层数据进行排序
        for (int i = 0; i < gameConfigInfo.layerNum; i++) {
            Collections.sort(gameConfigInfo.getLayerCircleInfo(i), (o1, o2) -> {
                if (o1.position > o2.position) {
                    return 1;
                }else if (o1.position < o2.position) {
                    return -1;
                }
                return 0;
            });
        }
        if (gameAnimUtil != null) {
            // The overlay gets the offset converted to box units by dividing by scale, plus the
            // scale itself.
            gameAnimUtil.parameter(left / scale, top / scale, scale);
        }

        bitmapCanvas = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
        canvasHome = new Canvas(bitmapCanvas);

        //开启动画
        play();
    }

    /**
     * Layer 0 circles first get a disc of the background colour at their true radius, which on
     * bitmapCanvas hides the outline from bitmapBg beneath. The 128x128 texture is then drawn over
     * a square of side 2r, with r enlarged by the constant factor, scaled from the square's
     * top-left by the smaller ratio.
     */
    private void drawCircleFill(Canvas canvas, BaseCircleInfo base, float scale) {
        if (canvas == null) return;
        if (matrixShow == null) {
            matrixShow = new Matrix();
        }

        float x = base.x * scale;
        float y = base.y * scale;
        float r = base.r * scale * 1.10526315789f;
        if (base.layerId == 0) {
            paintTextBgFill.setColor(bgColor);
            canvas.drawCircle(x, y, base.r * scale, paintTextBgFill);
        }
        float w = 128;
        float h = 128;
        Bitmap bitmap = GameResTextureUtil.getBitmap(base.textureId, base.color, w, h);
        if (!ImageUtil.isOk(bitmap)) return;

        float widthScale = 2 * r / (float) bitmap.getWidth();
        float heightScale = 2 * r / (float) bitmap.getHeight();
        float scaleRate = Math.min(widthScale, heightScale);
        matrixShow.setTranslate(x - r, y - r);
        matrixShow.postScale(scaleRate, scaleRate, x - r, y - r);

        canvas.drawBitmap(bitmap, matrixShow, null);
    }

    /**
     * A white disc with the black ring drawn 1.5 px inside the radius; since a 1.5 px stroke is
     * centred on its path, its outer edge stays within the disc.
     */
    private void drawCircleStroke(Canvas canvas, BaseCircleInfo base, float scale) {
        if (canvas == null) return;

        float x = base.x * scale;
        float y = base.y * scale;
        float r = base.r * scale;
        paintCircleFill.setColor(Color.WHITE);
        canvas.drawCircle(x, y, r, paintCircleFill);
        canvas.drawCircle(x, y, r - 1.5f, paintCircleStroke);
    }

    public void play() {
        this.timeTask.startTimer();
    }


    @Override
    public void onUpdate() {
        // Uses postInvalidate, which Android allows from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until initCanvas has run, rectF is null and no part of the picture is drawn.
        if (rectF != null) {
            canvas.drawRect(rectF, paint);

            if (isShowBg && ImageUtil.isOk(bitmapBg)) {
                canvas.drawBitmap(bitmapBg, left, top, null);
            }

            if (ImageUtil.isOk(bitmapCanvas)) {
                canvas.drawBitmap(bitmapCanvas, left, top, null);
            }
        }

        if (gameAnimUtil != null) {
            gameAnimUtil.onDraw(canvas);
        }
        // 绘制水印
        if (!AppConstantUtil.onNoDiamondListener.isVip() && isShowWate && ImageUtil.isOk(bitmapBg)
                && ImageUtil.isOk(bitmapWatermark)) {
            // Places the watermark's bottom-right corner at the bottom-right of the fitted
            // picture, less marginWatermark.
            int left = (int) (this.left + bitmapBg.getWidth() - bitmapWatermark.getWidth() - marginWatermark);
            int top = (int) (this.top + bitmapBg.getHeight() - bitmapWatermark.getHeight() - marginWatermark);
            canvas.drawBitmap(bitmapWatermark, left, top, null);
        }
    }

    /**
     * Only the first measure triggers setup. If the width is still 0 at that point, the bitmaps
     * are created once the view has been given its size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isMeasure) {
            isMeasure = false;
            initCanvas();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Covers the case where the first measure happened before a width existed.
        if (!ImageUtil.isOk(bitmapBg)) {
            initCanvas();
        }
    }

    public interface OnAnimListener {
        void onStop();
    }

    private OnAnimListener onAnimListener;

    public void setOnAnimListener(OnAnimListener onAnimListener) {
        this.onAnimListener = onAnimListener;
    }

    public boolean isShowBg() {
        return isShowBg;
    }

    public void setShowBg(boolean setShowBg) {
        this.isShowBg = setShowBg;

        invalidate();
    }

    public void destroy() {
        // Uses the same lock as MyTimeTask's stamping, so canvasHome is cleared and its bitmaps
        // recycled only between draws; the task's null check inside the lock then stops it.
        synchronized (this) {
            canvasHome = null;
            ImageUtil.recycled(bitmapBg);
            ImageUtil.recycled(bitmapCanvas);
        }
        ImageUtil.recycled(bitmapWatermark);
        if (timeTask != null) {
            timeTask.stopTimer();
        }
        if (gameAnimUtil != null) {
            gameAnimUtil.destroy();
        }
        GameResTextureUtil.removeAll();

    }

    /**
     * Makes one reveal pass per run, then calls startTimer on itself to run again unless
     * cancelled.
     */
    private class MyTimeTask extends BaseTimerTask {
        @Override
        public void run() {
            if (canvasHome == null) return;
            if (gameAnimUtil != null) {
                gameAnimUtil.setAllHide();
            }
            synchronized (GamePlayView.this) {
                // Checked again inside the lock because destroy can null canvasHome between the
                // first check and here.
                if (canvasHome == null) return;
                canvasHome.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            postInvalidate();

            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Guards the division, and also writes 1 back to the shared field. Example: 50 circles
            // give 100 ms, capped to 60; 200 circles give 25 ms.
            if (showCircleNum == 0) {
                showCircleNum = 1;
            }
            int time = 5000 / showCircleNum;
            int maxSpaceTime = 60;
            if (time > maxSpaceTime) {
                time = maxSpaceTime;
            }
            if (isCancel) return;
            int num = 0;
            // 显示每个圆
            for (BaseLayerInfo info : gameConfigInfo.values()) {
                for (BaseCircleInfo item : info.values()) {
                    if (item.isShow && !item.isError) {
                        num++;
                        if (isCancel) return;
                        synchronized (GamePlayView.this) {
                            drawCircleFill(canvasHome, item, scale);
                        }
                        postInvalidate();
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (gameAnimUtil != null) {
                            gameAnimUtil.show(num);
                        }
                    }
                }
            }

            // Holds the finished picture for 4 s in cancel-checked 100 ms steps before restarting.
            for (int i = 0; i < 40; i++) {
                if (isCancel) return;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (timeTask == null || isCancel) return;
            timeTask.startTimer();
        }
    }
}
