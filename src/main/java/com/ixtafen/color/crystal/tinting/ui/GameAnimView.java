/*
 * Wraps a GameAnimUtil in a View. Every constructor path creates the util and binds this view as
 * its listener, and setup and teardown calls are passed straight through to it. Drawing runs in a
 * loop: the util's onUpdate callback requests a redraw, and onDraw hands the canvas back to the
 * util. setStop only blocks the drawing and does not pause or destroy the util.
 */
package com.ixtafen.color.crystal.tinting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.color.crystal.tinting.info.GameConfigInfo;
import com.ixtafen.color.crystal.tinting.utils.GameAnimUtil;

/**
 * 动画View
 */
public class GameAnimView extends View implements GameAnimUtil.onGameAnimListener {

    private GameAnimUtil gameAnimUtil;
    private boolean isStop = false;

    /**
     * This constructor is used when the view is created in code; it also runs onInitView so that
     * gameAnimUtil is ready for init, destroy, setColorBg and parameter.
     */
    public GameAnimView(Context context) {
        super(context);
        onInitView(context, null, 0);
    }

    public GameAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitView(context, attrs, defStyleAttr);
    }

    /**
     * 初始化View
     */
    private void onInitView(Context context, AttributeSet attrs, int defStyle) {
        gameAnimUtil = new GameAnimUtil();
        gameAnimUtil.setOnGameAnimListener(this);
    }

    /**
     * 数据初始化
     */
    public void init(GameConfigInfo gameConfigInfo) {
        gameAnimUtil.init(gameConfigInfo);
    }

    /**
     * 数据销毁
     */
    public void destroy() {
        gameAnimUtil.destroy();
    }

    /**
     * 设中背景色
     */
    public void setColorBg(int colorBg) {
        gameAnimUtil.setColorBg(colorBg);
    }

    /**
     * 传递参数
     */
    public void parameter(float translationX, float translationY, float scaleHome) {
        gameAnimUtil.parameter(translationX, translationY, scaleHome);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStop && gameAnimUtil != null) {
            gameAnimUtil.onDraw(canvas);
        }
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    @Override
    public void onUpdate() {
        // postInvalidate, unlike invalidate, may be called from any thread, so updates raised off
        // the UI thread still schedule a draw.
        postInvalidate();
    }
}
