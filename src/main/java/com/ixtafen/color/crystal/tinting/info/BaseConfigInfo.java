/*
 * Builds an in-memory snapshot of a GameConfigInfo: one BaseLayerInfo per source layer, in the
 * same order, each filled with BaseCircleInfo copies of its circles. Box size, background type and
 * code are copied directly, and the background colour string is parsed into an int. Layer
 * visibility is not carried over, so each snapshot layer keeps isShow false.
 */
package com.ixtafen.color.crystal.tinting.info;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏备份在内存中的游戏信息
 */
public class BaseConfigInfo {

    /**
     * 编号
     */
    public String code;
    /**
     * 图片边框的宽度
     */
    public float boxWidth;
    /**
     * 图片边框的高度
     */
    public float boxHeight;
    /**
     * 背景类型
     */
    public int bgType;
    /**
     * 分层数组切事备份分层数组，结晶层的层级为0
     */
    private List<BaseLayerInfo> layerInfoList = new ArrayList<>();
    /**
     * 背景色
     */
    public int bgColor;
    /**
     * 层级总数
     */
    public int layerNum;
    /**
     * 背景图片路径
     */
    public String bgImage;

    public BaseConfigInfo(GameConfigInfo gameConfigInfo) {
        for (LayerInfo layerInfo : gameConfigInfo.values()) {
            BaseLayerInfo baseLayerInfo = new BaseLayerInfo();
            baseLayerInfo.layerId = layerInfo.id;
            for (CircleInfo circleInfo : layerInfo.values()) {
                baseLayerInfo.add(new BaseCircleInfo(circleInfo));
            }
            layerInfoList.add(baseLayerInfo);
        }


        boxWidth = gameConfigInfo.boxWidth;
        boxHeight = gameConfigInfo.boxHeight;
        bgType = gameConfigInfo.bgType;
        try {
            // Any exception from parsing, such as a malformed or missing colour string, falls back
            // to white.
            bgColor = Color.parseColor(gameConfigInfo.bgColor);
        } catch (Exception e) {
            bgColor = Color.WHITE;
        }
        // Counts the layers actually built, so it equals the size of the source's layer list.
        this.layerNum = layerInfoList.size();
        code = gameConfigInfo.code;
    }


    /**
     * Sums real list sizes, unlike GameConfigInfo.getCircleNum, which adds each layer's stored
     * circleNum field.
     */
    public int getCircleNum() {
        int sum = 0;
        for (BaseLayerInfo layerInfo : layerInfoList) {
            sum += layerInfo.getCircleNum();
        }
        return sum;
    }

    public int getShowCircleNum() {
        int sum = 0;
        for (BaseLayerInfo layerInfo : layerInfoList) {
            for (BaseCircleInfo circleInfo : layerInfo.values()) {
                if (circleInfo.isShow) {
                    sum++;
                }
            }
        }
        return sum;
    }

    public List<BaseLayerInfo> values() {
        return layerInfoList;
    }


    public List<BaseCircleInfo> getLayerCircleInfo(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from ArrayList.get; no null is
        // returned.
        return layerInfoList.get(position).values();
    }

    public List<BaseCircleInfo> valuesAll() {
        // Builds a new flat list on each call; the circle objects themselves are shared with the
        // layers.
        List<BaseCircleInfo> list = new ArrayList<>();
        for (BaseLayerInfo layerInfo : layerInfoList) {
            list.addAll(layerInfo.values());
        }
        return list;
    }


}
