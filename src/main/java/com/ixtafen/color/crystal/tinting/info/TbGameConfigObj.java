/*
 * Flat record of one game's stored state: code, state, relative paths, background settings, circle
 * count, preview, play time, progress, and first and last entry times. Every field is public and
 * also has a plain getter and setter, so both access styles read and write the same value.
 */
package com.ixtafen.color.crystal.tinting.info;

public class TbGameConfigObj implements Cloneable {
    /**
     * 编号
     */
    public String code;
    /**
     * 游戏状态：<br>
     * 0：未下载；<br>
     * 1：以下载；<br>
     * 2：已在进行时；
     * 3：已完成；
     * 4：新增，已删除<br>
     */
    public int state;


    /**
     * 图片生效路径，相对路径
     */
    public String path;

    /**
     * 图片颜色路径，相对路径
     */
    public String colors;


    /**
     * 背景色
     */
    public String bgColor;

    /**
     * 背景图片路径
     */
    public String bgImage;

    /**
     * 渐变头样式
     * */
    public String bgGradient_head;

    /**
     * 渐变脚样式
     * */
    public String bgGradient_foot;

    /**
     * 背景类型
     */
    public int bgType;

    /**
     * 圆圈总数
     */
    public int circleNum;

    /**
     * 预览图路径
     */
    public String indexPath;

    /**
     * 缩略图编号[数字]（预览图片保存在images文件夹下）
     */
    public String imageCode;

    /**
     * 游戏时长
     */
    public int gameTime;

    /**
     * 游戏进度
     */
    public float gameProgress;

    /**
     * 首次进入游戏时间，类型为格式化时间“yyyy-MM-dd HH:mm:ss”
     */
    public String firstTime;

    /**
     * 最后一次进入游戏时间，类型为格式化时间“yyyy-MM-dd HH:mm:ss”
     */
    public String changeTime;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getState() {
        return state;
    }

    /**
     * No check is made; any int is stored, including values outside the listed states 0 to 4.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getCircleNum() {
        return circleNum;
    }

    /**
     * Stored as given; it is not derived from any layer list here.
     */
    public void setCircleNum(int circleNum) {
        this.circleNum = circleNum;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public String getImageCode() {
        return imageCode;
    }

    /**
     * Kept as a String even though it holds a number; nothing converts or checks it here.
     */
    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public int getGameTime() {
        return gameTime;
    }

    /**
     * Stored as given; no unit conversion or range check happens here.
     */
    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public float getGameProgress() {
        return gameProgress;
    }

    /**
     * Not clamped; the float is stored as given.
     */
    public void setGameProgress(float gameProgress) {
        this.gameProgress = gameProgress;
    }

    public String getFirstTime() {
        return firstTime;
    }

    /**
     * The string is not parsed, so nothing enforces the yyyy-MM-dd HH:mm:ss format.
     */
    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public String getPath() {
        return path;
    }

    /**
     * Stored as given; nothing here resolves it against a base directory.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getBgGradient_head() {
        return bgGradient_head;
    }

    public void setBgGradient_head(String bgGradient_head) {
        this.bgGradient_head = bgGradient_head;
    }

    public String getBgGradient_foot() {
        return bgGradient_foot;
    }

    public void setBgGradient_foot(String bgGradient_foot) {
        this.bgGradient_foot = bgGradient_foot;
    }

    public int getBgType() {
        return bgType;
    }

    /**
     * Any int is stored; nothing here ties it to bgImage or the gradient fields.
     */
    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field; since they are ints, floats and immutable Strings, the
        // clone can be changed without affecting the original, and because the class is Cloneable
        // the declared exception is not thrown.
        return super.clone();
    }
}
