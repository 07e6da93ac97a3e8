/*
 * Records one undoable step of a kind given by type. Type 0 keeps the old, new and base state of
 * one circle; type 1 keeps the group id, the new background type and that group's circles in a map
 * keyed by layer and id, read back by groupValue. bgTypeOld is set by neither constructor.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史记录实体（用于记录Undo、Redo操作）
 */
public class CircleHistoryInfo {
    /**
     * 记录原来的颜色
     */
    public CircleInfo circleInfoOld;
    /**
     * 记录新颜色
     */
    public CircleInfo circleInfoNew;
    /**
     * 记录初始圆信息
     */
    public CircleInfo circleInfoBase;

    /**
     * 记录该组之前背景的颜色
     */
    private Map<Integer, CircleInfo> circleInfoBGMap = new HashMap<>();
    /**
     * 记录所在分组id
     */
    public int group;
    /**
     * 记录之前的背景信息
     */
    public int bgTypeOld;
    /**
     * 新背景
     */
    public int bgTypeNew;

    /**
     * 圆、新的插色信息、当前涂色的圆信息
     */
    public CircleHistoryInfo(CircleInfo old, CircleInfo nowNew, CircleInfo baseInfo) {
        this.type = 0;
        this.circleInfoOld = old;
        this.circleInfoNew = nowNew;
        this.circleInfoBase = baseInfo;
    }

    /**
     * 圆组、新的插色信息、当前涂色的圆信息
     */
    public CircleHistoryInfo(List<CircleInfo> list, int newBgType) {
        this.type = 1;
        // The group comes from the first circle, so an empty list throws
        // IndexOutOfBoundsException.
        this.group = list.get(0).groupId;
        this.bgTypeNew = newBgType;
        addGroupAll(list);
    }

    public CircleInfo getCircleInfoOld() {
        return circleInfoOld;
    }

    public void setCircleInfoOld(CircleInfo circleInfoOld) {
        this.circleInfoOld = circleInfoOld;
    }

    public CircleInfo getCircleInfoNew() {
        return circleInfoNew;
    }

    public void setCircleInfoNew(CircleInfo circleInfoNew) {
        this.circleInfoNew = circleInfoNew;
    }

    public CircleInfo base() {
        return circleInfoBase;
    }


    /**
     * 0 为result，1为显示组变色
     */
    public int type = 0;

    public CircleInfo groupValue(CircleInfo circleInfo) {
        if (circleInfo.groupId == group) {
            // Layer 2 and id 15 give key 20015; a circle from another group returns null even if
            // its key is stored.
            int key = circleInfo.layerPosition * 10000 + circleInfo.id;
            if (circleInfoBGMap.containsKey(key)) {
                return circleInfoBGMap.get(key);
            }
        }
        return null;
    }

    public void addGroupAll(List<CircleInfo> list) {
        for (CircleInfo circleInfo : list) {
            int key = circleInfo.layerPosition * 10000 + circleInfo.id;
            // A later circle with the same key replaces the earlier one.
            this.circleInfoBGMap.put(key, circleInfo);
        }
    }
}
