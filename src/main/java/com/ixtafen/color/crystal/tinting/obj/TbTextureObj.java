/*
 * Public-field holder for one texture image: an id, a source url, a code, the local copied path,
 * the owning group code and a colour. The setters only assign, and the fields can also be written
 * directly.
 */
package com.ixtafen.color.crystal.tinting.obj;

/**
 * 一张材质图：id 为全局序号，path 为复制后的本地文件
 */
public class TbTextureObj {
    public int id;
    public String url;
    public String code;
    public String path;
    public String groupCode;
    public int color;

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }
}
