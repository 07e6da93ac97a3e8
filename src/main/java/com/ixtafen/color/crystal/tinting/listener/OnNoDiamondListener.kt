/*
 * Declares the callbacks an implementer supplies: getters and setters for tint mode, game config,
 * tip count and texture id, plus texture lookup by id, device size, preview bitmap saving, a
 * no-tip notice and VIP status.
 */
package com.ixtafen.color.crystal.tinting.listener

import android.graphics.Bitmap

import com.ixtafen.color.crystal.tinting.info.GameConfigInfo
import com.ixtafen.color.crystal.tinting.obj.TbTextureObj

/** 钻石不足回调 */
interface OnNoDiamondListener {
    fun isTintModel(): Boolean
    fun setTintModel(b: Boolean)
    fun onGetGameConfig(): GameConfigInfo?
    fun onSaveGameConfig(info: GameConfigInfo)
    fun onGetTipNum(): Int
    fun onSetTipNum(num: Int)
    fun onGetTextureId(): Int
    fun onSaveTextureId(id: Int)
    fun onGetTexture(id: Int): TbTextureObj?
    fun onGetDeviceSize(): IntArray
    fun onSavePreBitmap(bitmap: Bitmap)
    fun onNoTip()
    fun isVip(): Boolean
}
