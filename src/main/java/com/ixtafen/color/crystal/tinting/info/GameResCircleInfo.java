/*
 * Serializable form of a circle: group, id, default colour, radius and centre. One constructor
 * copies from a CircleInfo and toCircleInfo builds a CircleInfo back with the same six fields; the
 * layer position is not part of this form and is set by LayerInfo.valuesTo.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.io.Serializable;

/**
 * 序列化的圆信息
 */
public class GameResCircleInfo implements Serializable {

    /**
     * 图层编号（B组、D组等）
     */
    public int groupId = 0;
    /**
     * 组内id（B1、B2等）
     */
    public int id;
    /**
     * 默认颜色
     */
    public int color = 0;
    /**
     * 圆半径
     */
    public float r = 0;
    /**
     * 圆心x
     */
    public float x = 0;
    /**
     * 圆心y
     */
    public float y = 0;

    public GameResCircleInfo() {
    }

    /**
     * Copies every field, including id.
     */
    public GameResCircleInfo(CircleInfo circleInfo) {
        groupId = circleInfo.groupId;
        id = circleInfo.id;
        color = circleInfo.color;
        r = circleInfo.r;
        x = circleInfo.x;
        y = circleInfo.y;
    }


    public CircleInfo toCircleInfo() {
        // Returns a new object on each call.
        CircleInfo circleInfo = new CircleInfo();
        circleInfo.groupId = groupId;
        circleInfo.color = color;
        circleInfo.x = x;
        circleInfo.y = y;
        circleInfo.r = r;
        circleInfo.id = id;
        return circleInfo;
    }
}
