/*
 * Plain metadata record held in GameResConfigInfo.extras, with defaults of version 1, zero layers,
 * theme "Default", free, video allowed and unlocked; it has no behaviour.
 */
package com.ixtafen.color.crystal.tinting.info;

public class ExtrasInfo {
    /**
     * 版本号
     */
    public int version = 1;
    /**
     * 分层总数
     */
    public int layerNum = 0;
    /**
     * 分类
     */
    public String theme = "Default";
    /**
     * 元素编码
     */
    public String name;
    /**
     * 是否免费
     */
    public boolean isFree = true;
    /**
     * 是否看视频
     */
    public boolean canVideo = true;
    /**
     * 是否锁定
     */
    public boolean isLock = false;
    /**
     * 锁定类型
     */
    public String lockType;
    /**
     * 时间戳
     */
    public long createdAt;
    /**
     * 时间戳
     */
    public long updateAt;
    /**
     * 缩略图
     */
    public String img;
}
