/*
 * Plays a looping reveal animation of a picture made of circles, drawn scaled to fit the view.
 * Game data comes from AppConstantUtil.onNoDiamondListener. The data is reordered so that smaller
 * overlapping circles draw after larger ones, and is then fitted to the view size. Whichever of
 * data loading and first layout happens last starts the inner TimerTask. That task changes the
 * shared circle state (isShowFill, showAlpha, layer isShow) between sleeps and asks for redraws,
 * and onDraw reads the same fields to choose between a textured fill, a white-filled outline or
 * nothing for each circle.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.color.crystal.tinting.info.BaseCircleInfo;
import com.ixtafen.color.crystal.tinting.info.BaseConfigInfo;
import com.ixtafen.color.crystal.tinting.info.BaseLayerInfo;
import com.ixtafen.color.crystal.tinting.info.GameConfigInfo;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.color.crystal.tinting.utils.BaseTimerTask;
import com.ixtafen.color.crystal.tinting.utils.Equation;
import com.ixtafen.color.crystal.tinting.utils.GameResTextureUtil;
import com.ixtafen.color.crystal.tinting.utils.ImageUtil;
import com.ixtafen.color.crystal.tinting.utils.LogUtil;

import java.util.Collections;

public class GamePlayNewView extends View {

    private Paint paintCircleFill;
    private Paint paintCircleStroke;
    private BaseConfigInfo configInfo;
    private boolean isShowWater;
    private boolean isShowBg;
    private Bitmap bitmapWatermark;
    /**
     * Offset of the fitted picture inside the view, and the factor from box units to pixels; set
     * by initCanvas and applied in onDraw.
     */
    private float canvasLeft, canvasTop, canvasScale;
    // 水印右边和底部的留白
    private static final int marginWatermark = 0;
    /**
     * onDraw paints only when both flags are true; initData clears both, so a new configuration
     * waits until initCanvas has run again.
     */
    private boolean isInitData;// 是否初始化数据
    private boolean isInitCanvas;// 是否初始化画布
    /**
     * Last non-zero size stored by onLayout; it stays 0 until the first layout, which is how
     * initData knows whether it can fit the picture yet.
     */
    private int viewWidth, viewHeight;

    private Paint paintTemp = null;
    private Matrix matrixShow = null;

    /**
     * A single task is reused for every start; destroy stops it.
     */
    private TimerTask timerTask = new TimerTask();
    public GamePlayNewView(Context context) {
        this(context,null);
    }

    public GamePlayNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GamePlayNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initValue();
    }

    private void initValue() {
        paintCircleFill = new Paint();
        paintCircleFill.setAntiAlias(true);
        paintCircleFill.setStyle(Paint.Style.FILL);
        paintCircleFill.setStrokeWidth(1.5F);
        paintCircleFill.setColor(Color.WHITE);

        paintCircleStroke = new Paint();
        paintCircleStroke.setAntiAlias(true);
        paintCircleStroke.setStyle(Paint.Style.STROKE);
        paintCircleStroke.setStrokeWidth(1.5F);
        paintCircleStroke.setColor(Color.BLACK);

        isShowBg = true;

        paintTemp = new Paint();
        paintTemp.setAntiAlias(true);

        isShowWater = false;
        isInitData = false;
        isInitCanvas = false;
    }

    /**
     * The data argument is never read; the configuration comes from the listener. A thrown
     * exception is logged and, like a null result, leaves the current data untouched.
     */
    public void initGameData(String data) {
        GameConfigInfo gameConfigInfo = null;
        try {
            gameConfigInfo = AppConstantUtil.onNoDiamondListener.onGetGameConfig();
        } catch (Exception e) {
            LogUtil.exception(e);
        }
        if (gameConfigInfo != null) {
            initData(new BaseConfigInfo(gameConfigInfo));
        }

    }

    /**
     * Both ready flags are reset first, so onDraw stops painting while positions are rewritten.
     * The order matters: sort adjusts the position values, and only afterwards is each layer's
     * list reordered by them. If onLayout has already stored a size, the picture is fitted now;
     * otherwise onLayout does it later.
     */
    private void initData(BaseConfigInfo configInfo) {
        isInitCanvas = false;
        isInitData = false;
        this.configInfo = configInfo;

        // 按顺序排序
        sort();

        for (int i = 0; i < configInfo.layerNum; i++) {
            Collections.sort(configInfo.getLayerCircleInfo(i), (o1, o2) -> Integer.compare(o1.position, o2.position));
        }
        isInitData = true;
        if (viewWidth != 0 && viewHeight != 0) {
            // 启动动画
            initCanvas();
        }
    }

    /**
     * Makes one pass per layer, comparing every shown circle with every shown circle, itself
     * included; equal radii change nothing. When two circles intersect, the smaller one's position
     * is pushed past the larger one's, so the following sort draws it on top. Example: base r=10
     * at position 2, intersecting a circle with r=30 at position 5, moves to position 6.
     */
    private void sort() {
        for (int i = 0; i < configInfo.layerNum; i++) {
            for (BaseCircleInfo base : configInfo.getLayerCircleInfo(i)) {
                if (base.isShow) {
                    for (BaseCircleInfo circleInfo : configInfo.getLayerCircleInfo(i)) {
                        if (circleInfo.isShow && checkIntersect(base, circleInfo)) {
                            if (base.r < circleInfo.r) {
                                if (base.position < circleInfo.position) {
                                    base.position = circleInfo.position + 1;
                                }
                            } else if (base.r > circleInfo.r) {
                                if (base.position > circleInfo.position) {
                                    circleInfo.position = base.position + 1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // 校验是否相交
    private boolean checkIntersect(BaseCircleInfo circle1, BaseCircleInfo circle2) {
        float d = (float) Equation.getDistanceBy2Dot(circle1.x, circle1.y, circle2.x, circle2.y);
        float r = d - Math.max(circle1.r, circle2.r);
        return r < 0;
    }

    /**
     * Fits the box to the view while keeping its aspect ratio: it tries full width first and falls
     * back to full height if the result is too tall. Example: a 1000x1500 box in a 1080x1400 view
     * gives height 1620 > 1400, so the size becomes 933.3x1400, with canvasLeft 73.3, canvasTop 0
     * and canvasScale 0.933. Without data it returns with isInitCanvas still false, so a later
     * onLayout tries again.
     */
    private void initCanvas(){
        if (configInfo == null) {
            return ;
        }
        // 宽度
        float boxWidth = configInfo.boxWidth;
        // 高度
        float boxHeight = configInfo.boxHeight;
        // 图片需要展示的宽度
        float newWidth = viewWidth;
        // 展示图片的高度
        float newHeight = newWidth * boxHeight / boxWidth;
        // 满足图片完整显示，修改图片高度和宽度
        if (newHeight > viewHeight) {
            newHeight = viewHeight;
            newWidth = newHeight * boxWidth / boxHeight;
        }
        // 偏移，让图片水平垂直居中展示
        canvasLeft = (viewWidth - newWidth) / 2f;
        canvasTop = (viewHeight - newHeight) / 2f;

        // 转化比例
        canvasScale = newWidth / (float) boxWidth;

        isInitCanvas = true;
        // The timer starts only once data is also ready; when data arrives later, initData calls
        // this method again and starts it then.
        if (isInitData) {
            // 启动动画
            timerTask.startTimer();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInitData || !isInitCanvas) return;

        // 优化绘制
        canvas.setDrawFilter(AppConstantUtil.paintFlagsDrawFilter);
        if (isShowBg) {
            canvas.drawColor(configInfo.bgColor);
        }
        // Circle coordinates are in box units multiplied by canvasScale, so this translation
        // places them inside the centred picture area.
        canvas.translate(canvasLeft, canvasTop);

        // isError circles are skipped. Shown circles that are being revealed get their texture, or
        // an outline when textureId is -1. Layer 0 circles that are hidden or not yet filled still
        // get an outline, while other layers draw nothing for them. Circles visited later paint
        // over earlier ones.
        for (BaseLayerInfo info : configInfo.values()) {
            for (BaseCircleInfo item : info.values()) {
                if (item.isError) continue;
                if (item.isShow) {
                    if (item.isShowFill) {
                        if (item.textureId != -1) {
                            drawCircleFill(canvas, item, canvasScale);
                        } else {
                            drawCircleStroke(canvas, item, canvasScale);
                        }
                    } else if (info.layerId == 0) {
                        drawCircleStroke(canvas, item, canvasScale);
                    }
                } else if (info.layerId == 0) {
                    drawCircleStroke(canvas, item, canvasScale);
                }
            }
        }


        // 绘制水印
        if (ImageUtil.isOk(bitmapWatermark)) {
            // The canvas is still translated, so subtracting canvasLeft and canvasTop puts the
            // watermark's bottom-right corner at the view's bottom-right corner, less
            // marginWatermark.
            int left = (int) (viewWidth - canvasLeft - marginWatermark - bitmapWatermark.getWidth());
            int top = (int) (viewHeight - canvasTop - bitmapWatermark.getHeight() - marginWatermark);
            canvas.drawBitmap(bitmapWatermark, left, top, null);
        }
    }

    // 绘制空心圆
    private void drawCircleStroke(Canvas canvas, BaseCircleInfo base, float scale) {
        if (canvas == null || !isShowBg) return;

        float x = base.x * scale;
        float y = base.y * scale;
        float r = base.r * scale;
        paintCircleFill.setAlpha(base.showAlpha);
        paintCircleStroke.setAlpha(base.showAlpha);
        canvas.drawCircle(x, y, r, paintCircleFill);
        canvas.drawCircle(x, y, r, paintCircleStroke);
    }

    // 绘制图形
    private void drawCircleFill(Canvas canvas, BaseCircleInfo base, float scale) {
        if (canvas == null) return;

        // Created once and reused for every textured circle on every frame.
        if (matrixShow == null) {
            matrixShow = new Matrix();
        }

        float x = base.x * scale;
        float y = base.y * scale;
        float r = base.r * scale * 1.10526315789f;
        float w = 128;
        float h = 128;
        Bitmap bitmap = GameResTextureUtil.getBitmap(base.textureId, base.color, w, h);
        if (!ImageUtil.isOk(bitmap)) return;

        float widthScale = 2 * r / bitmap.getWidth();
        float heightScale = 2 * r / bitmap.getHeight();
        // Taking the smaller ratio keeps a non-square bitmap inside the square without distortion,
        // and scaling about the square's top-left keeps the translated corner fixed.
        float scaleRate = Math.min(widthScale, heightScale);
        matrixShow.setTranslate(x - r, y - r);
        matrixShow.postScale(scaleRate, scaleRate, x - r, y - r);

        paintTemp.setAlpha(base.showAlpha);
        canvas.drawBitmap(bitmap, matrixShow, paintTemp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();
        // Only the first non-zero layout records the size, or the first layout after initData
        // clears isInitCanvas; later resizes keep the earlier fit.
        if (width == 0 || height == 0 || isInitCanvas) return;

        viewWidth = width;
        viewHeight = height;
        initCanvas();
    }

    /**
     * Redraws at once because onDraw uses this flag for the background colour and for every
     * outline.
     */
    public void setShowBg(boolean isShowBg) {
        this.isShowBg = isShowBg;
        invalidate();
    }

    public void setShowWater(boolean isShowWater) {
        this.isShowWater = isShowWater;
    }

    public void destroy() {
        timerTask.stopTimer();
    }

    /**
     * Runs the animation loop until isCancel is set: reset, pause 0.8 s, reveal the shown circles
     * one at a time, finish fading them in, hold 1 s, then repeat. It only writes the fields
     * onDraw reads and requests redraws through postInvalidateOnAnimation, which Android allows
     * from any thread.
     */
    private class TimerTask extends BaseTimerTask {
        @Override
        public void run() {
            if (configInfo == null) {
                return;
            }

            // Read once per run, so the number of reveal steps stays fixed for that run.
            int showCircleNum = configInfo.getShowCircleNum();
            // With no circle shown, the divisor is taken as 1. The step length is capped at 40 ms,
            // so for example 50 circles give 100, capped to 40.
            int spaceTime = 5000 / Math.max(1, showCircleNum);
            int spaceTimeMax = 40;
            if (spaceTime > spaceTimeMax) {
                spaceTime = spaceTimeMax;
            }

            while (!isCancel) {
                // Reset: shown circles lose their fill, every alpha returns to full, and only the
                // first layer is flagged shown.
                int index = 0;
                for (BaseLayerInfo info : configInfo.values()) {
                    for (BaseCircleInfo item : info.values()) {
                        if (item.isShow) {
                            item.isShowFill = false;
                        }
                        item.showAlpha = 255;
                    }
                    info.isShow = index == 0;
                    index++;
                }

                postInvalidateOnAnimation();

                // The 800 ms pause is split into 100 ms sleeps so a cancel is noticed within one
                // step.
                for (int i = 0; i < 8; i++) {
                    if (isCancel) return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Step i fills the first i+1 shown circles in walk order. A newly filled circle is
                // set to 100 and at once gains 30, so it appears at 130; circles filled earlier
                // gain 30 per step up to 255. Once count passes i, the break leaves the current
                // layer, and every later layer breaks on its first circle. Only a step that filled
                // something redraws and sleeps 100 ms.
                for (int i = 0; i < showCircleNum; i++) {
                    boolean isEvent = false;
                    int count = 0;
                    for (BaseLayerInfo info : configInfo.values()) {
                        for (BaseCircleInfo item : info.values()) {
                            if (count <= i) {
                                if (item.isShow) {
                                    info.isShow = true;
                                    if (!item.isShowFill) {
                                        item.isShowFill = true;
                                        item.showAlpha = 100;
                                        isEvent = true;
                                    }
                                    item.showAlpha += 30;
                                    if (item.showAlpha > 255) {
                                        item.showAlpha = 255;
                                    }
                                    count++;
                                }
                            } else {
                                // On the final step, every layer reached after all shown circles
                                // are filled is also flagged shown.
                                if (i == showCircleNum - 1) {
                                    if (!info.isShow) {
                                        info.isShow = true;
                                        isEvent = true;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    if (isCancel) return;
                    if (isEvent) {
                        postInvalidateOnAnimation();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Six steps of +30 bring the last revealed circle from 130 up to the 255 cap (130
                // + 180 = 310), with spaceTime between steps.
                for (int i = 0; i < 6; i++) {
                    for (BaseLayerInfo info : configInfo.values()) {
                        for (BaseCircleInfo item : info.values()) {
                            if (item.isShow) {
                                item.showAlpha += 30;
                                if (item.showAlpha > 255) {
                                    item.showAlpha = 255;
                                }
                            }
                        }
                    }

                    if (isCancel) return;
                    postInvalidateOnAnimation();
                    try {
                        Thread.sleep(spaceTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Holds the finished picture for about 1 s in cancel-checked steps before the loop
                // resets.
                for (int i = 0; i < 10; i++) {
                    if (isCancel) return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
