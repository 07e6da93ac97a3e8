/*
 * Copies the display-relevant parts of a CircleInfo into a lightweight snapshot. The texture id
 * comes from bgType, visibility starts from isTinting, and any circle outside layer 0 is marked
 * visible regardless; showAlpha and isShowFill are left at 0 and false by the constructor.
 */
package com.ixtafen.color.crystal.tinting.info;

/**
 * 返回一个临时的备份圆信息，只保留显示的部分
 */
public class BaseCircleInfo {

    /**
     * 圆心
     */
    public float x;
    public float y;
    public float r;
    /**
     * 显示索引下标
     */
    public int position;
    /**
     * 分层索引下标
     */
    public int layerId;
    public int color;
    public int textureId;
    public int showAlpha;
    public boolean isShowFill;
    public boolean isError;
    public boolean isShow;
    public boolean isTinting;

    public BaseCircleInfo(CircleInfo childInfo) {
        this.x = childInfo.x;
        this.y = childInfo.y;
        this.r = childInfo.r;
        this.color = childInfo.color;
        this.textureId = childInfo.bgType;
        this.isError = childInfo.isError;
        this.isShow = childInfo.isTinting;
        this.isTinting = childInfo.isTinting;
        layerId = childInfo.layerPosition;
        position = childInfo.position;
        //非0层的默认为显示
        if (layerId != 0) {
            this.isShow = true;
        }
    }
}
