/*
 * A game layer: id, visibility (shown by default), declared circle count and a synchronized list
 * of CircleInfo; valuesTo converts serialized circles, stamping each with this layer's id, and
 * appends them.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 游戏中的层级信息
 */
public class LayerInfo implements Serializable {

    private static final long serialVersionUID = 1241911607444837978L;
    /**
     * 层级id
     */
    public int id = 0;
    /**
     * 圆列表
     */
    private List<CircleInfo> circleInfoList;
    /**
     * 圆数量
     */
    public int circleNum = 0;
    /**
     * 是否显示当前层
     */
    public boolean isShow = true;

    public LayerInfo() {
        circleInfoList = Collections.synchronizedList(new ArrayList<CircleInfo>());
    }

    public List<CircleInfo> values() {
        return circleInfoList;
    }

    public void add(CircleInfo circleInfo) {
        // Guards a list cleared by values(null); the circle is then dropped.
        if (this.circleInfoList != null) {
            this.circleInfoList.add(circleInfo);
        }
    }

    public void values(List<CircleInfo> circleInfos) {
        // The given list replaces the synchronized one as is, so later access is only as
        // thread-safe as that list.
        this.circleInfoList = circleInfos;
    }

    public void valuesTo(List<GameResCircleInfo> resCircleInfoList) {
        for (GameResCircleInfo gameResCircleInfo : resCircleInfoList) {
            CircleInfo circleInfo = gameResCircleInfo.toCircleInfo();
            // Uses the current id, so id must be set before this call, as
            // GameResLayerInfo.toLayerInfo does.
            circleInfo.layerPosition = this.id;
            circleInfo.id = gameResCircleInfo.id;
            add(circleInfo);
        }
    }
}
