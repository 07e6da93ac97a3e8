/*
 * Holds a version and a list of colour palettes, each with an id, declared counts, its colour
 * strings and background styles; values returns the live list.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Color and Background are non-static inner classes, so creating one needs an existing
 * ColorConfigInfo instance.
 */
public class ColorConfigInfo {

    /**
     * 版本号
     */
    public int version = 1;
    /**
     * colorSize and bgSize are separate fields; nothing here keeps them in step with colors or
     * backgrounds.
     */
    private List<Color> colorList = new ArrayList<>();


    public List<Color> values() {
        return colorList;
    }

    public void add(Color color) {
        colorList.add(color);
    }


    /**
     * 颜色色板
     */
    public class Color {
        /**
         * 颜色编号
         */
        public int id;
        /**
         * 颜色数量
         */
        public int colorSize;
        /**
         * 背景数量
         */
        public int bgSize;
        /**
         * 颜色列表
         */
        public String[] colors;
        /**
         * 背景样式（Android暂时保留）
         */
        public List<Background> backgrounds = new ArrayList<>();
    }

    /**
     * 背景信息（Android保留，暂时用不到）
     */
    public class Background {
        /**
         * 样式id
         */
        public int type;
        /**
         * 背景颜色索引(如0，2表示：colors[0]+colors[2])
         */
        public String color;
        /**
         * 渐变头颜色索引
         */
        public String head;
        /**
         * 渐变脚颜色索引
         */
        public String foot;
    }
}
