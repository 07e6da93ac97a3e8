/*
 * Serializable data holder for one circle in the puzzle: centre, radius, colour group, layer and
 * fill order, plus the player's fill state (material id, fill colour, filled and error flags).
 * copy overwrites the fields from another instance so an existing object can be reused instead of
 * allocating a new one.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.io.Serializable;

/**
 * 游戏中的圆信息：位置、分组、所在层，以及玩家的填充状态
 */
public class CircleInfo implements Serializable {

    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 3326412917054387211L;

    /**
     * 圆心与半径
     */
    public float x;
    public float y;
    public float r;
    /**
     * 组内id
     */
    public int id;
    /**
     * 颜色组
     */
    public int groupId;
    /**
     * 目标颜色
     */
    public int color;
    /**
     * 所在层
     */
    public int layerPosition;
    /**
     * 填充顺序
     */
    public int position;
    /**
     * 填充所用的材质id，-1 表示未填充
     */
    public int bgType = -1;
    /**
     * 填充时所用的颜色
     */
    public int tintingColor;
    /**
     * 是否已填充
     */
    public boolean isTinting;
    /**
     * 是否填错
     */
    public boolean isError;
    /**
     * 是否可能与同层的圆相交，查找后不相交时清除
     */
    public boolean isIntersect = true;

    /**
     * 将另一个圆的全部数据复制到当前圆
     *
     * @return 当前圆
     */
    public CircleInfo copy(CircleInfo circleInfo) {
        // Fields are copied one by one. A field added to the class must also be added here, or
        // copies will keep their own value for it.
        this.x = circleInfo.x;
        this.y = circleInfo.y;
        this.r = circleInfo.r;
        this.id = circleInfo.id;
        this.groupId = circleInfo.groupId;
        this.color = circleInfo.color;
        this.layerPosition = circleInfo.layerPosition;
        this.position = circleInfo.position;
        this.bgType = circleInfo.bgType;
        this.tintingColor = circleInfo.tintingColor;
        this.isTinting = circleInfo.isTinting;
        this.isError = circleInfo.isError;
        this.isIntersect = circleInfo.isIntersect;
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getColor() {
        return color;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setTinting(boolean tinting) {
        isTinting = tinting;
    }
}
