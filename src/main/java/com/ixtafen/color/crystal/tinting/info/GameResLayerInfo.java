/*
 * Serializable form of one layer: an id, a declared circle count and a list of GameResCircleInfo.
 * It converts both ways: valuesTo(List) appends converted circles, valuesTo() returns fresh
 * CircleInfo copies, and toLayerInfo builds a LayerInfo whose circles carry this id as their layer
 * position.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 序列化的层级信息
 */
public class GameResLayerInfo implements Serializable {
    /**
     * 该图层的序号
     */
    public int id = 0;
    /**
     * 序列化的图层信息
     */
    private List<GameResCircleInfo> circleInfoList;
    /**
     * 大小
     */
    public int circleNum = 0;

    public GameResLayerInfo() {
        circleInfoList = new ArrayList<>();
    }

    public List<GameResCircleInfo> values() {
        return circleInfoList;
    }

    public List<CircleInfo> valuesTo() {
        List<CircleInfo> circleInfoList = new ArrayList<>();
        for (GameResCircleInfo gameResCircleInfo : this.circleInfoList) {
            // These copies have no layerPosition set; toLayerInfo is the path that tags it.
            circleInfoList.add(gameResCircleInfo.toCircleInfo());
        }
        return circleInfoList;
    }

    public void add(GameResCircleInfo gameResCircleInfo) {
        if (this.circleInfoList != null) {
            this.circleInfoList.add(gameResCircleInfo);
        }
    }

    public void values(List<GameResCircleInfo> gameResCircleInfos) {
        this.circleInfoList = gameResCircleInfos;
    }

    public void valuesTo(List<CircleInfo> gameResLayerInfos) {
        // If values(null) has cleared the list, the input is ignored.
        if (this.circleInfoList != null) {
            for (CircleInfo circleInfo : gameResLayerInfos) {
                this.circleInfoList.add(new GameResCircleInfo(circleInfo));
            }
        }
    }

    public LayerInfo toLayerInfo() {
        LayerInfo layerInfo = new LayerInfo();
        layerInfo.id = id;
        // circleNum is copied as stored, not recounted from the list.
        layerInfo.circleNum = circleNum;
        layerInfo.valuesTo(circleInfoList);
        return layerInfo;
    }
}
