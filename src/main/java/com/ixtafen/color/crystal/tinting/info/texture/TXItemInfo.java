/*
 * Mutable record for one item, tied to a group through groupCode and unlocked initially.
 */
package com.ixtafen.color.crystal.tinting.info.texture;

public class TXItemInfo {
    public String groupCode;
    public int id;
    public int color;
    public boolean isLock =false;
    public boolean isSelect;
    public String lockType;

}
