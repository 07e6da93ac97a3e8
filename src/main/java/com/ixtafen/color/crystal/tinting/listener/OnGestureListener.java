package com.ixtafen.color.crystal.tinting.listener;

/**
 * 手势回调（GestureUtil 发出），坐标均为屏幕像素；子类只覆盖关心的事件
 */
public abstract class OnGestureListener {

    /**
     * 单击（抬起时确认，未移动也未长按）
     */
    public void onDown(float x, float y) {
    }

    /**
     * 长按
     */
    public void onDownLong(float x, float y) {
    }

    /**
     * 长按后移动
     *
     * @param ox, oy 与上一次的偏移
     */
    public void onDownLongMove(float curX, float curY, float downX, float downY, float ox, float oy) {
    }

    /**
     * 拖动填充
     */
    public void onDrag(float curX, float curY, float downX, float downY, float ox, float oy) {
    }

    /**
     * 单指移动
     *
     * @param ox, oy 与上一次的偏移
     */
    public void onSingleMove(float x, float y, float ox, float oy) {
    }

    /**
     * 双指缩放
     *
     * @param cx, cy 两指中心
     * @param ox, oy 中心与上一次的偏移
     * @param os     与上一次相比的缩放倍数
     * @param rs     两指间距
     */
    public void onPointerScale(float cx, float cy, float ox, float oy, float os, float rs) {
    }

    /**
     * 惯性滑动的每一帧
     *
     * @param xv, yv 当前速度(像素/秒)
     * @param ox, oy 本帧的偏移
     */
    public void onFling(float xv, float yv, float ox, float oy) {
    }

    /**
     * 惯性滑动结束
     */
    public void onFlingEnd(int action) {
    }

    /**
     * 手指全部抬起
     */
    public void onTouchUp(int action) {
    }

    /**
     * 取消动画
     */
    public void onCancelAnim() {
    }
}
