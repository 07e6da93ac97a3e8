/*
 * Holds a group code and a mutable list of TXItemInfo that addItem appends to and clear empties in
 * place.
 */
package com.ixtafen.color.crystal.tinting.info.texture;

import java.util.ArrayList;
import java.util.List;

public class TXGroupInfo {
    public List<TXItemInfo> items=new ArrayList<>();
    public String code;

    /**
     * 添加元素
     */
    public void addItem(TXItemInfo txItemInfo) {
        items.add(txItemInfo);
    }
    /**
     * 清空元素
     */
    public void clear(){
        items.clear();
    }
}
