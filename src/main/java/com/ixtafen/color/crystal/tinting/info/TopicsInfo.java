/*
 * Plain record for a topic: title image, title text, background and button colours as strings, two
 * timestamps, a unique name and a nameLanguage value.
 */
package com.ixtafen.color.crystal.tinting.info;

public class TopicsInfo {
    /**
     * 标题图片地址
     */
    public String img;

    /**
     * 标题
     */
    public String title;
    /**
     * 背景色
     */
    public String bgColor;
    /**
     * 按钮文字色
     */
    public String btColor;

    /**
     * 时间戳
     */
    public long createdAt;

    /**
     * 时间戳
     */
    public long updatedAt;

    /**
     * 唯一编号
     */
    public String name;

    public String nameLanguage;
}
