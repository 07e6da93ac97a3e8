/*
 * Mutable state for one colour group in the picker: its colour, group id, selection, chosen
 * material and per-layer completion flags.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择列表中的一个颜色组
 */
public class ColorInfo {
    public int color;
    public int group;
    public boolean isSelect;
    /**
     * 当前组使用的材质id
     */
    public int bgType = -1;
    /**
     * 每层的该组是否已完成，按层id索引
     */
    public boolean[] isFinish = new boolean[0];
    /**
     * 该颜色出现的层
     */
    public List<Integer> layerPosition = new ArrayList<>();

    public ColorInfo(int color, int group) {
        this.color = color;
        this.group = group;
    }

    /**
     * Out-of-range layers are ignored silently. isFinish starts empty, so nothing is recorded
     * until the array is replaced with one sized to the layer count.
     */
    public void setIsFinish(boolean finish, int layer) {
        if (layer >= 0 && layer < isFinish.length) {
            isFinish[layer] = finish;
        }
    }
}
