/*
 * Live game state: a list of LayerInfo, each holding CircleInfo circles, plus background settings,
 * progress, the shown layer and the chosen group. valuesTo fills the list from GameResLayerInfo
 * objects; index lookups return null or false, and setShow does nothing, when the index is out of
 * range. The default list is synchronized, but values(List) can replace it with any list.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 游戏配置信息
 */
public class GameConfigInfo implements Cloneable {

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
     * 背景图片路径
     */
    public String bgImage;
    /**
     * 背景颜色
     */
    public String bgColor;
    /**
     * 渐变背景头
     */
    public String bgGradient_head;
    /**
     * 渐变背景尾
     */
    public String bgGradient_foot;
    /**
     * 颜色组
     */
    public String bgColorArray;


    /**
     * 已经涂色完成数量
     */
    public int finishNum = 0;


    /**
     * 素材包ID
     */
    public int textureId = 1;
    /**
     * 分层数组切事分层数组，结晶层的层级为0
     */
    private List<LayerInfo> layerInfoList = Collections.synchronizedList(new ArrayList<LayerInfo>());
    public float progress;

    /**
     * 当前显示层
     */
    public int layerPosition = 1;

    /**
     * 当前选中的颜色
     */
    public int chooseGroup = 0;

    public List<LayerInfo> values() {
        return layerInfoList;
    }

    /**
     * 添加一个图层（圆圈为空）
     *
     * @param layerInfo
     */
    public void add(LayerInfo layerInfo) {
        // Guards the case where values(null) has cleared the list; the layer is then dropped
        // silently.
        if (this.layerInfoList != null) {
            this.layerInfoList.add(layerInfo);
        }
    }

    public void values(List<LayerInfo> layerInfoList) {
        this.layerInfoList = layerInfoList;
    }


    public void valuesTo(List<GameResLayerInfo> gameResLayerInfos) {
        for (GameResLayerInfo gameResLayerInfo : gameResLayerInfos) {
            // Each layer is converted with toLayerInfo, which also tags its circles with the
            // layer's id as layerPosition.
            add(gameResLayerInfo.toLayerInfo());
        }
    }

    public List<CircleInfo> getNowLayerCircleList() {
        if (layerPosition >= 0 && layerPosition < layerInfoList.size()) {
            return layerInfoList.get(layerPosition).values();
        } else {
            return null;
        }
    }

    public List<CircleInfo> getLayerCircleList(int layerPosition) {
        if (layerPosition >= 0 && layerPosition < layerInfoList.size()) {
            return layerInfoList.get(layerPosition).values();
        } else {
            return null;
        }
    }

    public int getCircleNum() {
        //圈圈数量
        int circleNum = 0;

        for (LayerInfo layerInfo : values()) {
            // Adds each layer's stored circleNum, not its list size, so the total can differ from
            // the number of circles held.
            circleNum += layerInfo.circleNum;
        }
        return circleNum;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the copy shares the same layer list and circle objects, so
        // changes to circles show in both.
        return super.clone();
    }

    public boolean isShow(int position) {
        if (position >= 0 && position < layerInfoList.size()) {
            return layerInfoList.get(position).isShow;
        } else {
            return false;
        }
    }

    public void setShow(int position, boolean isShow) {
        if (position >= 0 && position < layerInfoList.size()) {
            layerInfoList.get(position).isShow = isShow;
        }
    }

    public List<CircleInfo> valuesAll() {
        List<CircleInfo> list = new ArrayList<>();
        for (LayerInfo layerInfo : values()) {
            list.addAll(layerInfo.values());
        }
        return list;
    }
}
