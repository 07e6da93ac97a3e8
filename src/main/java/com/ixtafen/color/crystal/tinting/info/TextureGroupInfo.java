/*
 * Plain record for a texture group: code, name, pricing, width, an isNull flag and its list of
 * TbTextureObj entries.
 */
package com.ixtafen.color.crystal.tinting.info;

import com.ixtafen.color.crystal.tinting.obj.TbTextureObj;

import java.util.List;

public class TextureGroupInfo {
    public String code;
    public String name;
    public boolean isFree = false;
    public float price;
    public float width = 0;
    public boolean isNull = false;
    public List<TbTextureObj> textures;
}
