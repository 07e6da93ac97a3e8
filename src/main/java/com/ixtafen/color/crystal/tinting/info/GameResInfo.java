/*
 * Serializable description of one picture, holding its layers plus catalogue fields such as size,
 * price, lock state and background. The constructor creates the layer list; values returns that
 * list itself, and addLayer appends to it in order.
 */
package com.ixtafen.color.crystal.tinting.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 序列化的游戏信息
 */
public class GameResInfo implements Serializable {


    /**
     * A fixed id keeps earlier serialized instances readable; changing it makes Java
     * deserialization of them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8961474334571451511L;
    /**
     * Not kept in step with layerNum; nothing here sets that field from the list.
     */
    private List<GameResLayerInfo> layerList;

    public String category = "default";

    /**
     * 分类，List可以用逗号分割更多分类
     */
    public String theme = "default";

    /**
     * 分层总数
     */
    public int layerNum = 0;

    /**
     * 编号
     */
    public String code = "";

    /**
     * 宽度
     */
    public float width = 0;
    /**
     * 高度
     */
    public float height =0;

    /**
     * 缩略图片
     */
    public String imagePath = "";

    /**
     * 是否免费
     */
    public boolean isFree = true;

    /**
     * 消耗的钻石数，若是免费图片则无
     */
    public float price = 0;

    /**
     * 版本号
     */
    public int version = 0;

    /**
     * 是否加密
     */
    public boolean isEncryption = false;

    /**
     * 加密类型
     */
    public String encryptionType = "";


    /**
     * 发布的日期(查询最新的图片使用)
     */
    public String date = "";

    /**
     * 背景类型 IconType或者BgType
     */
    public int bgType = 0;

    /**
     * 背景色（bgType==0,则为背景色）
     */
    public int bgColor = 0;


    public boolean canVideo = true;
    /**
     *  背景图片
     */
    public String bgImage = "";

    /**
     * 颜色组
     */
    public int colorGroupSize = 0;
    /**
     * 是否看视频解锁
     * */
    public boolean isLock;
    /**
     * 解锁类型
     */
    public String lockType;

    public GameResInfo() {
        layerList = new ArrayList<>();
    }

    public List<GameResLayerInfo> values() {
        return layerList;
    }


    /**
     * Accepts null and duplicates, as ArrayList.add does.
     */
    public void addLayer(GameResLayerInfo gameResLayerInfo) {
        layerList.add(gameResLayerInfo);
    }

}
