/*
 * Holds a layer id, a visibility flag and the snapshot circles of one layer; add appends and
 * values returns the list itself, so callers' changes affect this layer.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中备份的层级信息
 */
public class BaseLayerInfo {
    /**
     * 层级id
     */
    public int layerId;
    /**
     * 圆列表
     */
    private List<BaseCircleInfo> circleInfoList = new ArrayList<>();
    /**
     * 是否显示当前层
     */
    public boolean isShow;

    public int getCircleNum() {
        return circleInfoList.size();
    }

    public List<BaseCircleInfo> values() {
        return circleInfoList;
    }

    public void add(BaseCircleInfo baseCircleInfo) {
        this.circleInfoList.add(baseCircleInfo);
    }


}
