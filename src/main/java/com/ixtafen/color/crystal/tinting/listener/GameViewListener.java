/*
 * Declares the callbacks that carry game events out to a host as plain values: booleans for show
 * and availability flags, ints for group and layer indices, floats for scale and progress, a
 * ColorInfo list on load and a CircleInfo on a fill touch. Every method returns void, so a host
 * cannot refuse an event.
 */
package com.ixtafen.color.crystal.tinting.listener;

import com.ixtafen.color.crystal.tinting.info.CircleInfo;
import com.ixtafen.color.crystal.tinting.info.ColorInfo;

import java.util.List;

public interface GameViewListener {
    /**
     * 赢了
     */
    void onWin();

    /**
     * 改变了UI
     */
    void onTipChange(boolean isShow);

    /**
     * 撤销按钮显示变化
     */
    void onRedoChange(boolean canRedo);

    void onScale(float rate,float alpha);

    /**
     * 背景色发生变化
     */
    void onBgColorChange(boolean isNotTransparent);

    void onTinting(boolean end);
    void onBackChange(boolean hasHistory);

    /**
     * 切换分组
     */
    void onGroupFinish(int group,int layer);

    /**
     * 加载完成，初始化完成
     */
    void onLoadFinish(List<ColorInfo> colorInfoList);

    /**
     * 滑动进度
     */
    void onProgress(int groupId,float pressure,boolean isFinish);

    /**
     * 切换图层
     */
    void onChangeLayer(int layer,boolean isFinish);

    /**
     * 按下
     */
    void onTouchDown();

    void onTouchFillCircle(CircleInfo info);
}
