/*
 * Reports the position reached when the top card moves back or forward.
 */
package com.ixtafen.numbers.interf

interface OnCardTopChangeListener {

    fun onBackToLast(pos: Int)

    fun onGotoNext(pos: Int)
}
