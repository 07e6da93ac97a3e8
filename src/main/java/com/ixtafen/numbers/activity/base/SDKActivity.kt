package com.ixtafen.numbers.activity.base

/**
 * Base of the game, share and tutorial screens: music, transitions and results of the chain
 * below, and a result message carrying the id of the picture or work it concerns.
 */
abstract class SDKActivity : MusicActivity() {

    protected fun addResultMsg(msg: ResultMsg, id: Long?) {
        // The id travels as the message's long value, and a null id is passed on as null.
        addResultMsg(msg, longValue = id)
    }
}
