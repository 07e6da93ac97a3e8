/*
 * Bean for one texture group: a name, a code, purchase and free flags stored as ints, and a price.
 */
package com.ixtafen.color.crystal.tinting.obj;

/**
 * 一组材质（对应 assets/game_res_texture 下的一个目录）
 */
public class TbTextureGroupObj {
    private String name;
    private String code;
    /**
     * Int flags rather than booleans; nothing shown here interprets their values.
     */
    private int isBuy;
    private int isFree;
    private float price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public float getPrice() {
        return price;
    }
}
