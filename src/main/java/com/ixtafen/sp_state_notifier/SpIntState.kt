/*
 * Stores a set of Int bit flags under one preference key through an SpValue, rereading the stored
 * value on every query and writing it back on every change.
 */
package com.ixtafen.sp_state_notifier

import android.content.Context

import com.ixtafen.shared_preferences.SpValue
import com.ixtafen.sp_state_notifier.state.State

class SpIntState(spName: String?, key: String, default: Int): State<Int> {

    @Deprecated("无需context", ReplaceWith("SpIntState(key, default)", "com.ixtafen.sp_state_notifier.SpIntState"))
    constructor(context: Context, key:String, default:Int = 0): this(null, key, default)

    constructor(key: String, default: Int = 0): this(null, key, default)
    private val state = SpValue(spName, key, default, null, null)
    override fun value(): Int = state.value
    /**
     * Resets to 0, not to the constructor's default, so a default of 5 is lost after restState.
     */
    override fun restState() {state.value = 0}
    override fun addState(flag: Int) { state.value = state.value or flag }
    override fun clearState(flag: Int) { state.value = state.value and flag.inv() }
    override fun containAnyState(flag: Int): Boolean = (state.value and flag) != 0
    override fun hasState(flag: Int, doAction: ()->Unit): Boolean = ((state.value and flag) == flag)
            .also { if(it) doAction() }
    override fun hasState(flag: Int): Boolean = (state.value and flag) == flag
    /**
     * True when any bit of flag is missing, unlike noState(flag, addAction) below, which needs all
     * of them missing: with value 0b01 and flag 0b11 this returns true while that one returns
     * false.
     */
    override fun noState(flag: Int): Boolean = (state.value and flag) != flag
    override fun notContainAnyState(flag: Int): Boolean = (state.value and flag) == 0
    override fun noState(flag:Int, addAction:()->Boolean): Boolean = ((state.value and flag) == 0)
            .also { if(it && addAction()) addState(flag) }

}
