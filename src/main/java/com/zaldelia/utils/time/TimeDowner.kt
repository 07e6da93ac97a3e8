/*
 * Wraps Android's CountDownTimer to pass each tick and the finish to a TimeListener, with an
 * option to drop the first tick. Each start cancels any running timer before making a new one, and
 * the inner timer clears the outer isCallBack flag, so only the first tick after a start is
 * skipped.
 */
package com.zaldelia.utils.time

import android.os.CountDownTimer

class TimeDowner(private val mListener: TimeListener){
    private var mTimer: CountTimer?=null
    private var isCallBack: Boolean = true
    private var isRemoveFirst: Boolean = false
    private var isStart: Boolean = false
    fun removeFirstOnce(){
        isRemoveFirst = true
    }

    /**
     * @param time 总时间毫秒
     * @param once 每一次的时间间隔
     */
    fun start(time: Long, once: Long) {
        // Reuses the flag from removeFirstOnce(), which stays set until a start call passes false.
        start(time, once, isRemoveFirst)
    }

    /**
     * @param time 总时间毫秒
     * @param once 每一次的时间间隔
     * @param removeFirstOnce 第一次是否执行， true不执行
     */
    fun start(time: Long, once: Long, removeFirstOnce: Boolean){
        isRemoveFirst = removeFirstOnce
        if (removeFirstOnce){
            isCallBack = false
        }
        if (mTimer != null){
            mTimer!!.cancel()
        }
        // The timer keeps the total, so each onTimeChange gets the total and the time left.
        mTimer = CountTimer(time, once)
        mTimer!!.start()
        isStart = true
    }

    fun stop(){
        isStart = false
        mTimer?.cancel()
    }
    fun isStart(): Boolean{
        return isStart
    }
    inner class CountTimer : CountDownTimer{
        private var countTime: Long = 0
        constructor(millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval) {
            this.countTime = millisInFuture
        }

        override fun onFinish() {
            mListener.onTimeFinish()
            // This runs after the listener, so isStart() still returns true inside onTimeFinish.
            isStart = false
        }

        override fun onTick(millisUntilFinished: Long) {
            if (isCallBack) {
                mListener.onTimeChange(countTime, millisUntilFinished)
            } else {
                // Turns callbacks back on, so only the one suppressed tick is lost.
                isCallBack = true
            }
        }
    }
}
