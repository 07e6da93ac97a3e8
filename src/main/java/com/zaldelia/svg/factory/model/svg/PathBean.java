/*
 * One path command: its flag letter and the points that go with it.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.PointF;

import java.util.List;

/**
 * svg路径bean
 */
public class PathBean {
    public String flag;//路径指令标志
    public List<PointF> pointFs; //相应的点集合
}
